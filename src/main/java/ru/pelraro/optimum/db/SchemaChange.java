package ru.pelraro.optimum.db;

import ru.pelraro.optimum.schema.Table3;

/**
 * An old and new definition of one table. Either side may be null.
 */
interface SchemaChange {
    Table3 getOldSchema();
    Table3 getNewSchema();
}
