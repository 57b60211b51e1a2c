/*
 * Base for table step planners that forwards every action-building helper to a wrapped
 * ActionFactory, so subclasses implement only planSteps. Each helper returns the delegate's
 * DbAction unchanged, and nothing touches the database until that action is executed.
 */
package ru.pelraro.optimum.db;

import androidx.annotation.NonNull;

import java.util.Map;

import ru.pelraro.optimum.schema.Column;
import ru.pelraro.optimum.schema.SchemaElement;
import ru.pelraro.optimum.schema.Table;

abstract class AbstractActionFactory implements StepPlanner {
    /**
     * Supplied through the subclass constructor. Every helper below forwards to it.
     */
    private final ActionFactory factory;

    AbstractActionFactory(ActionFactory factory) {
        this.factory = factory;
    }

    DbAction dropElement(@NonNull SchemaElement element) {
        return factory.dropElement(element);
    }

    DbAction createElement(@NonNull SchemaElement element) {
        return factory.createElement(element);
    }

    DbAction dropTriggers(@NonNull Table table) {
        return factory.dropTriggers(table);
    }

    DbAction createTriggers(@NonNull Table table) {
        return factory.createTriggers(table);
    }

    DbAction renameTable(@NonNull Table table, @NonNull String newName) {
        return factory.renameTable(table, newName);
    }

    DbAction renameStateTable(@NonNull Table.StateTable oldTable, @NonNull Table.StateTable newTable) {
        return factory.renameStateTable(oldTable, newTable);
    }

    DbAction copyElement(@NonNull SchemaElement oldElement, @NonNull SchemaElement newElement, @NonNull Map<Column, Column> columnMap) {
        return factory.copyElement(oldElement, newElement, columnMap);
    }
}
