/*
 * Turns one table change into ordered steps. A null old table marks a table only in the new map,
 * and a null new table marks one only in the old map.
 */
package ru.pelraro.optimum.db;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import ru.pelraro.optimum.schema.Table;

interface StepPlanner {
    @NonNull
    List<DbAction> planSteps(
            @Nullable Table oldTable,
            @Nullable Table newTable);
}
