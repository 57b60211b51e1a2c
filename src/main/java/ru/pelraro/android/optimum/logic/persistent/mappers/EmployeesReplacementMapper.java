/*
 * Loads employee replacement rows, hiding those in states 8 and 14, and saves a replacement by
 * choosing one of three write paths from its state. State 4 inserts a row with the GUID set by
 * setGuid. A changed start date sets the old row to state 8 and inserts a new one. Everything else
 * rewrites the row under its existing GUID after normalising the state. Each REPLACE binds six
 * positional values in the order FID, Replace_FID, StartDate, EndDate, GUID, State, matching the
 * fetch query's column order.
 */
package ru.pelraro.android.optimum.logic.persistent.mappers;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import java.io.IOException;
import java.io.InvalidClassException;

import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.database.persistent.ReflectionMapper;
import ru.pelraro.android.optimum.logic.EmployeeReplacement;

public class EmployeesReplacementMapper extends ReflectionMapper<EmployeeReplacement> {

    @Override
    protected String getFetchQuery() {
        return "SELECT FID, Replace_FID, StartDate, EndDate, GUID, State FROM DS_EmployeesReplacement WHERE State NOT IN (?, ?)";
    }

    public EmployeesReplacementMapper() throws SecurityException, NoSuchMethodException,
            InvalidClassException {
        super();
    }

    @Override
    protected Object[] getParameters(final Object objectWithKey) {
        // These fill the two State NOT IN placeholders, so rows in state 8 or 14 are never loaded.
        return new Object[] {
                8,
                14
        };
    }

    @Override
    public void put(final SQLiteDatabase database, final EmployeeReplacement object,
            final Object objectWithKey) throws SQLiteException, IOException {
        if (4 == object.state()) {
            final SQLiteStatement st = database
                    .compileStatement(" REPLACE INTO DS_EmployeesReplacement" +
                            " VALUES (?, ?, ?, ?, ?, ?) ");

            st.bindLong(1, object.agent().id());
            st.bindLong(2, object.sub().id());
            st.bindDouble(3, DateUtils.to(object.dateFrom()));
            st.bindDouble(4, DateUtils.to(object.dateTo()));
            // setGuid runs before the GUID is bound, so the row is stored with the identifier it
            // assigns.
            object.setGuid();
            st.bindString(5, object.guid());
            st.bindLong(6, 4);
            st.execute();
            return;
        }
        if (8 == object.state()) {
            // A state-8 replacement that has already started is closed at the end of today and
            // moved to state 1, while one starting in the future keeps state 8. Either way it
            // falls through to the final REPLACE below.
            if (object.dateFrom().getTime() < DateUtils.nowDate().getTime()) {
                object.setDateTo(DateUtils.dateEnd(DateUtils.nowDate()));
                object.setState(1);
            }
        } else if (object.oldStartDate()!=null) {

            // The old row is matched by its previous start date and current GUID. That is why this
            // update must run before setGuid below assigns the new row's GUID.
            database.execSQL(" UPDATE DS_EmployeesReplacement SET State = 8" +
                    " WHERE FID = ?" +
                    " AND StartDate = ?" +
                    " AND GUID = ?",
                    new Object[] {object.agent().id(), DateUtils.to(object.oldStartDate()), object.guid()});

            final SQLiteStatement st = database
                        .compileStatement(" REPLACE INTO DS_EmployeesReplacement" +
                                " VALUES (?, ?, ?, ?, ?, ?) ");

            st.bindLong(1, object.agent().id());
            st.bindLong(2, object.sub().id());
            st.bindDouble(3, DateUtils.to(object.dateFrom()));
            st.bindDouble(4, DateUtils.to(object.dateTo()));
            object.setGuid();
            st.bindString(5, object.guid());
            st.bindLong(6, 4);
            st.execute();

            return;
        }

        // State 5 becomes 22, state 8 is kept as is, and any other state becomes 1 before the row
        // is rewritten.
        switch (object.state()) {
            case 5:
                object.setState(22);
                break;
            case 8:
                // Nothing
                break;
            default:
                object.setState(1);
                break;
        }
        final SQLiteStatement st = database
                .compileStatement(" REPLACE INTO DS_EmployeesReplacement" +
                        " VALUES (?, ?, ?, ?, ?, ?) ");

        st.bindLong(1, object.agent().id());
        st.bindLong(2, object.sub().id());
        st.bindDouble(3, DateUtils.to(object.dateFrom()));
        st.bindDouble(4, DateUtils.to(object.dateTo()));
        st.bindString(5, object.guid());
        st.bindLong(6, object.state());
        st.execute();
    }
}
