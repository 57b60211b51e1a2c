/*
 * Builds a Target from a row of DS_Targets joined with its detail rows. The fetch query adds a
 * detail object id, its DictID and the number of details per target. fetchObject reads every
 * column by position in that exact order.
 */
package ru.pelraro.android.optimum.persistent.mappers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Date;

import ru.pelraro.android.optimum.db.utils.DateUtil;
import ru.pelraro.android.optimum.logic.targets.Target;
import ru.pelraro.android.optimum.persistent.DbMapper;

public class TargetMapper extends DbMapper<Target>{

    @Override
    protected String getFetchQuery() {
        // The first LEFT JOIN yields one row per detail, so a target with three details gives
        // three rows, each with count 3. A target with no details gives one row with DetailObjID
        // -1, count 0 and DictID -1.
        String query = "SELECT DS_Targets.TargetID, " +
                "DS_Targets.ExID, " +
                "DS_Targets.TypeID, " +
                "DS_Targets.Comment, " +
                "DS_Targets.DateBegin, " +
                "DS_Targets.DateEnd, " +
                "DS_Targets.Value, " +
                "DS_Targets.Bonus, " +
                "DS_Targets.Flags, " +
                "DS_Targets.ResultObjectTypeID, " +
                "DS_Targets.FatherID, " +
                "DS_Targets.BonusType, " +
                "DS_Targets.Shortfall, " +
                "DS_Targets.AssociateTargetID, " +
                "CASE WHEN DS_TargetsDetails.ObjectID IS NULL THEN -1 ELSE DS_TargetsDetails.ObjectID END " +
                " AS DetailObjID, " +
                "CASE WHEN DetailsCount.Value IS NULL THEN 0 ELSE DetailsCount.Value END, " +
                "CASE WHEN DS_TargetsDetails.ObjectID IS NULL THEN -1 ELSE DS_TargetsDetails.DictID END " +
                " AS DictID " +
                "FROM DS_Targets " +
                "LEFT JOIN DS_TargetsDetails ON DS_Targets.TargetID = DS_TargetsDetails.TargetID " +
                "LEFT JOIN (SELECT DS_TargetsDetails.TargetID, COUNT(DS_TargetsDetails.TargetID) AS Value " +
                "FROM DS_TargetsDetails GROUP BY DS_TargetsDetails.TargetID ) AS " +
                "DetailsCount ON DS_Targets.TargetID = DetailsCount.TargetID WHERE DS_Targets.TargetID=? ";

        return query;
    }

    @Override
    protected Object[] getParameters(Object id) {
        return new Object[]{id};
    }

    @Override
    public Target fetchObject(Cursor cursor, SQLiteDatabase db) {
        // Indexes 0 to 16 must match the SELECT list; adding or moving a column there shifts every
        // later read.
        final int tID = cursor.getInt(0);
        final String extID = cursor.getString(1);
        final int typeID = cursor.getInt(2);
        final String desc = cursor.getString(3);
        // Dates are stored as doubles and converted back by DateUtil.from.
        final Date dateBegin = DateUtil.from(cursor.getDouble(4));
        final Date dateEnd = DateUtil.from(cursor.getDouble(5));
        final double target = cursor.getDouble(6);
        final double bonus = cursor.getDouble(7);
        final int flags = cursor.getInt(8);
        final int resultObjectTypeID = cursor.getInt(9);
        final int fatherID = cursor.getInt(10);
        final int bonusType =  cursor.getInt(11);
        final double shortfall = cursor.getDouble(12);
        final int associateTargetID = cursor.getInt(13);
        final int dID = cursor.getInt(14);
        final int dCount = cursor.getInt(15);
        // Index 16 is the DictID alias, passed to Target as the last constructor argument.
        final int dFlags= cursor.getInt(16);

        Target t = new Target(tID, extID, typeID, desc,
                dateBegin, dateEnd, target, bonus,
                flags, resultObjectTypeID, fatherID,
                bonusType, shortfall, associateTargetID,
                dID, dCount, dFlags);

        return t;
    }
}
