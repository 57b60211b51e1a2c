package ru.pelraro.optimum.db;

import androidx.annotation.NonNull;

import java.util.Map;

import ru.pelraro.optimum.schema.Column;
import ru.pelraro.optimum.schema.SchemaElement;
import ru.pelraro.optimum.schema.Table;

/**
 * Contract for building deferred schema actions. Each method returns a DbAction that, when
 * executed later, drops, creates, renames or copies a table, a state table or a trigger set.
 */
interface ActionFactory {
    DbAction dropElement(@NonNull SchemaElement element);

    DbAction createElement(@NonNull SchemaElement element);

    DbAction dropTriggers(@NonNull Table table);

    DbAction createTriggers(@NonNull Table table);

    DbAction renameTable(@NonNull Table table, @NonNull String newName);

    DbAction renameStateTable(@NonNull Table.StateTable oldInfo, @NonNull Table.StateTable newInfo);

    DbAction copyElement(@NonNull SchemaElement oldElement, @NonNull SchemaElement newElement, @NonNull Map<Column, Column> colInfo);
}
