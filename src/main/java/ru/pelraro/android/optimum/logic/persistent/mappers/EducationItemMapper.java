/*
 * Builds an EducationItem from one row of an education query, reading every field by fixed column
 * position. Date columns are stored as doubles and converted through DateUtils. The status and
 * result percent are then derived from the raw status code and three counters in the same row, so
 * the feeding query must keep these column positions.
 */
package ru.pelraro.android.optimum.logic.persistent.mappers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.database.persistent.DbMapper;
import ru.pelraro.android.optimum.logic.common.Attributes;
import ru.pelraro.android.optimum.logic.edu.EducationItem;

public class EducationItemMapper extends DbMapper<EducationItem> {
    @Override
    protected Object[] getParameters(final Object objectWithKey) {
        // The key object itself is the only query parameter.
        return new Object[] {objectWithKey};
    }

    @Override
    public EducationItem fetchObject(final Cursor cursor, final SQLiteDatabase database) {
        final EducationItem item = new EducationItem();
        // Columns 1 and 8 are never read, and the positions must match the query's select list
        // exactly.
        item.setId(cursor.getInt(0));
        item.setEducName(cursor.getString(2));
        // Both active dates are truncated to the day, while the attempt date below keeps its time
        // part.
        item.setActiveFrom(DateUtils.dateOnly(DateUtils.from(cursor.getDouble(3))));
        item.setActiveTo(DateUtils.dateOnly(DateUtils.from(cursor.getDouble(4))));
        item.setAssignType(EducationItem.AssignedTo.getValue(cursor.getInt(5)));
        item.setFaceId(cursor.getInt(6));
        item.setFaceName(cursor.getString(7));
        item.setType(cursor.getInt(9));
        item.setTimeOfTest(cursor.getInt(10));
        // Columns 12 to 14 hold counters that override the stored status and percent.
        final int tPassed = cursor.getInt(12);
        final int tNotPassed = cursor.getInt(13);
        final int tRepeat = cursor.getInt(14);
        item.setEducStatus(calcItemStatus(cursor.getInt(11),
                tNotPassed, tRepeat));
        item.setResultPercent(calcPercents(cursor.getInt(15),tPassed,tNotPassed,tRepeat));
        item.setDateOfAttempt(DateUtils.from(cursor.getDouble(16)));
        item.setTestAttempts(cursor.getInt(17));
        item.setTestType(cursor.getInt(18));
        item.setTestKind(cursor.getInt(19));
        item.setTimeToTest(cursor.getInt(20));
        item.setTimeCertDelay(cursor.getInt(21));
        return item;
    }

    /**
     * A not-passed count above zero wins first, then a repeat count above zero, and only then the
     * status code. An unrecognised code gives Unknown.
     */
    private EducationItem.Status calcItemStatus(final int status, final int tNotPassed,final int tRepeat) {
        if (tNotPassed > 0) {
            return EducationItem.Status.NotPassed;
        }

        if (tRepeat > 0) {
            return EducationItem.Status.Repeat;
        }

        switch (status) {
            case Attributes.Value.testResultSuccess:
                return EducationItem.Status.Passed;
            case Attributes.Value.testResultFailure:
                return EducationItem.Status.NotPassed;
            case Attributes.Value.testResultRepeat:
                return EducationItem.Status.Repeat;
            default:
                return EducationItem.Status.Unknown;
        }
    }

    private int calcPercents(int tPercents, final int tPassed,final int tNotPassed,final int tRepeat) {
        // A zero percent with no not-passed or repeat counts is replaced from the passed counter.
        // For example, percent 0 with passed 2 gives 100, and with passed 0 it gives 0. A nonzero
        // percent, or any failed or repeat count, keeps the stored value.
        if (tPercents == 0 && tNotPassed == 0 && tRepeat == 0) {
            if (tPassed > 0) {
                tPercents = 100;
            } else {
                tPercents = 0;
            }
        }
        return tPercents;
    }
    
    @Override
    protected String getFetchQuery() {
        return null;
    }
}
