/*
 * Plans the removal of a table that exists only in the actual database: the table first, then its
 * state table.
 */
package ru.pelraro.optimum.db;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Arrays;
import java.util.List;

import ru.pelraro.optimum.schema.Table;

class DropTableFactory extends AbstractActionFactory {
    DropTableFactory(@NonNull ActionFactory engine) {
        super(engine);
    }

    @Override
    public List<DbAction> planSteps(@Nullable Table actualTable, @Nullable Table expectedTable) {
        // Only the actual table is used, so expected may be null.
        if (actualTable == null) {
            throw new NullPointerException("actual == null");
        }

        return Arrays.asList(
                dropElement(actualTable),
                dropElement(actualTable.getStateTable())
        );
    }
}
