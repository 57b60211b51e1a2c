/*
 * Plans how an existing table turns into its expected definition while keeping its data where it
 * can. Depending on whether columns and keys are unchanged and whether the matched columns fit the
 * new definition, it renames in place, copies rows into a rebuilt table, or drops and recreates it
 * without data. Every plan starts by dropping the actual table's triggers and ends by creating the
 * expected table's triggers.
 */
package ru.pelraro.optimum.db;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ru.pelraro.optimum.schema.Column;
import ru.pelraro.optimum.schema.Table;

class TableRebuildFactory extends AbstractActionFactory {
    private final UuidSchemaMatcher copier;

    TableRebuildFactory(@NonNull ActionFactory engine, @NonNull UuidSchemaMatcher copier) {
        super(engine);
        this.copier = copier;
    }

    /**
     * Rows can be copied only if every expected column either has a matched actual column of the
     * same type whose nullability is not tightened, or is a nullable non-key column left empty.
     * The key counts must also match. For example, a new NOT NULL column with no match returns
     * false.
     */
    static boolean isCompatible(@NonNull Table actualTable, @NonNull Table expectedTable, Map<Column, Column> colInfo) {
        for (Column col : expectedTable.getColumns()) {
            Column actualCol = colInfo.get(col);
            if (actualCol == null) {
                if (!col.isNullable()) {
                    return false;
                }

                if (expectedTable.getPrimaryKeys().contains(col)) {
                    return false;
                }

                continue;
            }

            if (col.getType() != actualCol.getType()) {
                return false;
            }

            if (actualCol.isNullable() && !col.isNullable()) {
                return false;
            }
        }

        return actualTable.getPrimaryKeys().size() == expectedTable.getPrimaryKeys().size();
    }

    @Override
    public List<DbAction> planSteps(@Nullable Table actualTable, @Nullable Table expectedTable) {
        List<DbAction> ret = new ArrayList<>();

        // The comparison ignores letter case, so a change of case alone does not count as a
        // rename.
        boolean renamed = !expectedTable.getName().equalsIgnoreCase(actualTable.getName());
        boolean sameCols = expectedTable.getColumns().equals(actualTable.getColumns());
        boolean samePks = expectedTable.getPrimaryKeys().equals(actualTable.getPrimaryKeys());

        ret.add(dropTriggers(actualTable));
        if (sameCols && samePks) {
            ret.add(renameTable(actualTable, expectedTable.getName()));
            ret.add(renameStateTable(actualTable.getStateTable(), expectedTable.getStateTable()));
        } else {
            Map<Column, Column> colInfo = copier.match(actualTable, expectedTable);
            if (!isCompatible(actualTable, expectedTable, colInfo)) {
                ret.add(dropElement(actualTable));
                ret.add(dropElement(actualTable.getStateTable()));
                ret.add(createElement(expectedTable));
                ret.add(createElement(expectedTable.getStateTable()));
            } else {
                // With an unchanged name the data goes through a temporary "new_" table
                Table tempTable = renamed ? expectedTable : expectedTable.withName("new_" + expectedTable.getName());
                // Renaming A to B copies straight into B and then drops A. Keeping the name X
                // copies into new_X, drops X, then renames new_X to X, because X cannot be created
                // while the old X still holds the rows.
                ret.add(createElement(tempTable));
                ret.add(copyElement(actualTable, tempTable, colInfo));
                ret.add(dropElement(actualTable));

                if (!renamed) {
                    ret.add(renameTable(tempTable, expectedTable.getName()));
                }

                // With unchanged keys, the old state table fits as it is and only needs the new
                // name. Changed keys send its rows through a rebuilt state table using the same
                // column map.
                if (samePks) {
                    if (renamed) {
                        ret.add(renameStateTable(actualTable.getStateTable(), expectedTable.getStateTable()));
                    }
                } else {
                    Table.StateTable actualState = actualTable.getStateTable();
                    Table.StateTable tempState = tempTable.getStateTable();

                    ret.add(createElement(tempState));
                    ret.add(copyElement(actualState, tempState, colInfo));
                    ret.add(dropElement(actualState));

                    if (!renamed) {
                        ret.add(renameStateTable(tempState, expectedTable.getStateTable()));
                    }
                }
            }
        }

        ret.add(createTriggers(expectedTable));
        return ret;
    }
}
