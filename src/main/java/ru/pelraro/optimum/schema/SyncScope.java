/*
 * A set of tables synchronized together, identified by an id and a name; getTable returns null for
 * an id it does not hold.
 */
package ru.pelraro.optimum.schema;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Collection;
import java.util.UUID;

public interface SyncScope {
    @NonNull
    UUID getId();

    @NonNull
    Collection<UUID> getTableIds();

    @Nullable
    Table getTable(@NonNull UUID tableId);

    @NonNull
    String getName();
}
