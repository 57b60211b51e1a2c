/*
 * A named sync group: an ordered list of table ids plus a lookup map from id to table. The map is
 * shared by all groups loaded together, so getTable can return a table that is not in this group's
 * list. The list and map are stored as given.
 */
package ru.pelraro.optimum.schema;

import androidx.annotation.NonNull;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 *
 * Таблицы синхронизации - набор таблиц, объединённых в группу.
 * Каждая таблица описывает структуру и название таблицы
 * в базе данных
 */
class SyncGroup implements SyncScope {

    private final UUID groupId;
    private final String name;
    private final List<UUID> tableIds;

    private final Map<UUID, Table> tables;

    SyncGroup(@NonNull UUID groupId, @NonNull String name,
              @NonNull List<UUID> tableIds, @NonNull Map<UUID, Table> tables) {
        this.groupId = groupId;
        this.name = name;
        this.tableIds = tableIds;
        this.tables = tables;
    }

    @Override
    public UUID getId() {
        return groupId;
    }

    @Override
    public Collection<UUID> getTableIds() {
        return tableIds;
    }

    @Override
    public Table getTable(UUID tableId) {
        return tables.get(tableId);
    }

    @Override
    public String toString() {
        // Prints the id and the table id list, not the name.
        return groupId + ", " + getTableIds().toString();
    }

    @Override
    public String getName() {
        return name;
    }
}
