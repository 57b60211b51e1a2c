/*
 * Builds an education course from the DocTypes row of one type id. The row is joined with a
 * duration attribute and with program, course and test nodes from DS_Forest, and the first pass
 * document found for that type is then attached. getParameters supplies the placeholders in the
 * order they appear in getFetchQuery, so the two must change together.
 */
package ru.pelraro.android.optimum.logic.persistent.mappers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.InvalidClassException;
import java.util.ArrayList;

import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.database.persistent.ReflectionMapper;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.docs.Documents;
import ru.pelraro.android.optimum.logic.edu.EducationCourse;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;

public class EducationCourseMapper extends ReflectionMapper<EducationCourse> {

    public EducationCourseMapper() throws SecurityException, NoSuchMethodException, InvalidClassException {
        super();
    }

    @Override
    protected Object[] getParameters(Object id) {
        // Values fill the placeholders top to bottom. First comes -1, the TestID used when no test
        // row joins, then the duration AttrID. Next are the program DictID and its two TreeIDs,
        // then the course DictID, TreeID and required program TreeID, then the test DictID and
        // TreeID, and finally the type id.
        return new Object[] {
            -1,
            // duration attribute
            1613,

            // program
            9,
            226,
            230,

            // course
            9,
            230,
            226,

            // test
            9,
            230,
            id
        };
    }

    @Override
    public EducationCourse fetchObject(Cursor cursor, SQLiteDatabase db) {
        EducationCourse result = super.fetchObject(cursor, db);

        // Column 0 is DocTypeID. Only the first id returned by the pass-documents operation is
        // used, and nothing is set when the list is empty.
        DbOperation op = DbOperations.getPassDocumentsByType(cursor.getInt(0));
        ArrayList<Document.ID> ids = PersistentFacade.getInstance().
        getCollection(Document.ID.class, op);

        if (ids.size() > 0) {
            result.setLastPassDocument(Documents.createDocument(ids.get(0)));
        }

        return result;
    }

    @Override
    protected String getFetchQuery() {
        StringBuilder query = new StringBuilder("SELECT ");
        query.append("DocTypes.DocTypeID, ");
        query.append("0 AS DocumentRole, ");
        query.append("DocTypes.DocTypeName, ");
        query.append("0 AS AllocationType, ");
        query.append("\"\" AS Allocation, ");
        // Start and end dates are both the current Julian day.
        query.append("julianday() AS StartDate, ");
        query.append("julianday() AS EndDate, ");
        query.append("duration.AttrText AS Duration, ");
        // TestID falls back to the first bound parameter when no test node joins.
        query.append("ifnull(Test.ID, ?) AS TestID ");
        query.append("FROM DocTypes ");

        query.append("LEFT JOIN DS_ObjectsAttributes duration ").
            append("ON duration.ID = DocTypes.DocTypeID ").
            append("AND duration.AttrID = ? ");

        query.append("LEFT JOIN DS_Forest AS Program ").
            append("ON Program.ID = DocTypes.DocTypeID ").
            append("AND Program.DictID = ? ").
            append("AND (Program.TreeID = ? OR Program.TreeID = ?) ").
            append("AND Program.Father = 0 ");

        query.append("LEFT JOIN DS_Forest AS Course ").
            append("ON Course.Father = Program.GUID ").
            append("AND Course.DictID = ? ").
            append("AND Course.TreeID = ? ").
            // Courses are joined only for programs of the given tree
            append("AND Program.TreeID = ? ");

        // A test is looked up under the course when a course joined, otherwise directly under the
        // program.
        query.append("LEFT JOIN DS_Forest AS Test ").
            append("ON CASE WHEN Course.GUID IS NULL ").
            append("THEN Test.Father = Program.GUID ").
            append("ELSE Test.Father = Course.GUID END ").
            append("AND Test.DictID = ? ").
            append("AND Test.TreeID = ? ");

        query.append("WHERE DocTypes.DocTypeID = ? ");
        return query.toString();
    }
}
