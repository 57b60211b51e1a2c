/*
 * Applies a planner to every change. For each change it asks for that change's steps and runs them
 * all before moving to the next one.
 */
package ru.pelraro.optimum.db;

import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;

class StepRunner implements DbAction {
    private final Iterable<SchemaChange> steps;
    private final StepPlanner planner;

    StepRunner(
            @NonNull Iterable<SchemaChange> steps,
            @NonNull StepPlanner planner) {
        this.steps = steps;
        this.planner = planner;
    }

    @Override
    public void execute(SQLiteDatabase database) {
        for (SchemaChange change : steps) {
            // The tables are read before any step runs, because SchemaDiff reuses one change
            // object. If a step throws, the rest are not run.
            for (DbAction plannedStep : planner.planSteps(
                    change.getOldSchema(),
                    change.getNewSchema())) {
                plannedStep.execute(database);
            }
        }
    }
}
