/*
 * A sync scope that wraps one table, the platform variables table, and exposes it only under the
 * fixed table id PLATFORM_UUID.
 */
package ru.pelraro.optimum.schema;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Collection;
import java.util.Collections;
import java.util.UUID;

class PlatformVariablesScope implements SyncScope {

    /**
     * SchemaReader uses this id to load the platform table by itself and to leave it out of
     * loadTablesByUuid.
     */
    static final UUID PLATFORM_UUID = UUID.fromString("82b2775c-b3c8-4c27-8152-d3b9fd1afedb");

    private final Table table;

    PlatformVariablesScope(@NonNull Table table) {
        this.table = table;
    }

    @NonNull
    @Override
    public UUID getId() {
        return new UUID(0, 0);
    }

    @NonNull
    @Override
    public Collection<UUID> getTableIds() {
        return Collections.singletonList(PLATFORM_UUID);
    }

    @Nullable
    @Override
    public Table getTable(@NonNull UUID tableId) {
        // Any other id gets null, so getTable agrees with the single id that getTableIds reports.
        return PLATFORM_UUID.equals(tableId) ? table : null;
    }

    @NonNull
    @Override
    public String getName() {
        return "platform variables";
    }
}
