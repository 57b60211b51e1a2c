/*
 * Plans the creation of a table that exists only in the expected schema: the table first, then its
 * state table, then its triggers.
 */
package ru.pelraro.optimum.db;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Arrays;
import java.util.List;

import ru.pelraro.optimum.schema.Table;

class CreateTableFactory extends AbstractActionFactory {
    CreateTableFactory(@NonNull ActionFactory engine) {
        super(engine);
    }

    @Override
    public List<DbAction> planSteps(@Nullable Table actualTable, @Nullable Table expectedTable) {
        // Only the expected definition is used. The actual table is ignored and may be null.
        if (expectedTable == null) {
            throw new NullPointerException("expected == null");
        }

        return Arrays.asList(
                createElement(expectedTable),
                createElement(expectedTable.getStateTable()),
                createTriggers(expectedTable)
        );
    }
}
