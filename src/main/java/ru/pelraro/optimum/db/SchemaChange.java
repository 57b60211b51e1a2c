/*
 * One table's old and new definition; either side may be null.
 */
package ru.pelraro.optimum.db;

import ru.pelraro.optimum.schema.Table;

interface SchemaChange {
    Table getOldSchema();
    Table getNewSchema();
}
