package ru.pelraro.optimum.schema;

import android.content.ContentValues;
import android.database.Cursor;

import androidx.annotation.NonNull;

import java.util.Locale;

import ru.pelraro.optimum.sync.ColumnType;

/**
 * Immutable column description; a default must match the column type, and equality ignores the
 * default value.
 */
public class Column {

    private final String name;
    private final Object defaultValue;
    private final ColumnType type;
    private final boolean nullable;

    /**
     * Private constructor - use the static factory methods to create columns.
     */
    private Column(String name, ColumnType type, Object defaultValue, boolean nullable) {
        if (name == null || name.length() == 0)
            throw new IllegalArgumentException("name must be not not empty");
        // Checked only when a default is given, so columns without a default accept any type.
        if (defaultValue != null && !type.matches(defaultValue))
            throw new IllegalArgumentException("Default value type " + defaultValue.getClass().getSimpleName() + " does not match with column type " + type);
        this.name = name;
        this.type = type;
        this.nullable = nullable;
        this.defaultValue = defaultValue;
    }

    static Column nullableFromTypeName(@NonNull String name, @NonNull String type) {
        // The type name is upper-cased with Locale.US so that "integer" maps to INTEGER on any
        // device locale; an unknown name throws IllegalArgumentException from valueOf.
        return new Column(name, ColumnType.valueOf(type.toUpperCase(Locale.US)), null, true);
    }

    static Column notNullFromTypeName(@NonNull String name, @NonNull String type) {
        return notNullOfType(name, ColumnType.valueOf(type.toUpperCase(Locale.US)));
    }

    /**
     * Create not null column of specified type
     *
     * @param name name of column
     * @param type type of column
     * @return not null column of specified type
     */
    public static Column notNullOfType(@NonNull String name, @NonNull ColumnType type) {
        return new Column(name, type, null, false);
    }

    static Column integerWithDefault(@NonNull String name, int defaultValue) {
        return new Column(name, ColumnType.INTEGER, defaultValue, false);
    }

    public String getName() {
        return name;
    }

    public ColumnType getType() {
        return type;
    }

    public boolean isNullable() {
        return nullable;
    }

    /**
     * Extract value from set of named values
     *
     * @param values set of named values
     * @return extracted value
     */
    Object extractValue(ContentValues values) {
        Object value = type.read(name, values);
        // A missing or null value falls back to the default, which is null unless set by
        // integerWithDefault.
        return value == null ? defaultValue : value;
    }

    /**
     * Read value of current column in current cursor position
     *
     * @param cursor cursor with data
     * @return read value
     */
    Object readValue(Cursor cursor) {
        int columnIndex = cursor.getColumnIndexOrThrow(name);
        // A SQL NULL returns the default value rather than null.
        if (!cursor.isNull(columnIndex))
            switch (type) {
                case INTEGER:
                    // INTEGER is read as a 32-bit int, so larger stored values are truncated.
                    return cursor.getInt(columnIndex);
                case REAL:
                    return cursor.getDouble(columnIndex);
                case TEXT:
                    return cursor.getString(columnIndex);
                case BLOB:
                    return cursor.getBlob(columnIndex);
            }
        return defaultValue;
    }

    @Override
    public String toString() {
        StringBuilder builder = SqlUtils.appendQuoted(new StringBuilder(), name)
                .append(' ').append(type.name().toUpperCase(Locale.US));
        if (!nullable)
            builder.append(" NOT NULL");
        return builder.toString();
    }

    @Override
    public int hashCode() {
        int h = 0;
        for (int i = 0; i < name.length(); i++)
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(name.charAt(i)));
        return h;
    }

    @Override
    public boolean equals(Object obj) {
        if (super.equals(obj))
            return true;
        if (obj == null || obj.getClass() != getClass())
            return false;
        Column other = (Column) obj;
        // The name compares case-insensitively, as does hashCode; default values
        // are not compared.
        return type == other.type && nullable == other.nullable
                && name.compareToIgnoreCase(other.name) == 0;
    }
}
