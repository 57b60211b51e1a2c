/*
 * Lists the column types a synchronization packet can hold. Each constant reads its own value for
 * a field out of a ContentValues row and tests whether a Java object fits the type. fromCode maps
 * the numeric codes 1 to 4 onto INTEGER, REAL, TEXT and BLOB. GUID has no code there, so fromCode
 * returns null for it, as it does for any unlisted code.
 */
package ru.pelraro.optimum.sync;

import android.content.ContentValues;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.UUID;

public enum ColumnType {
    INTEGER {
        @Override
        public Object read(String field, ContentValues data) {
            // getAsLong converts an Integer stored in the row, matching the Integer-or-Long check
            // below.
            return readLong(field, data);
        }

        public Long readLong(String field, ContentValues data) {
            return data.getAsLong(field);
        }

        @Override
        public boolean matches(Object o) {
            return o instanceof Integer || o instanceof Long;
        }
    },
    REAL {
        @Override
        public Object read(String field, ContentValues data) {
            return readDouble(field, data);
        }

        public Double readDouble(String field, ContentValues data) {
            return data.getAsDouble(field);
        }

        @Override
        public boolean matches(Object o) {
            return o instanceof Double;
        }
    },
    TEXT {
        @Override
        public Object read(String field, ContentValues data) {
            return readString(field, data);
        }

        public String readString(String field, ContentValues data) {
            return data.getAsString(field);
        }

        @Override
        public boolean matches(Object o) {
            return o instanceof String;
        }
    },
    BLOB {
        @Override
        public Object read(String field, ContentValues data) {
            return readBytes(field, data);
        }

        public byte[] readBytes(String field, ContentValues data) {
            return data.getAsByteArray(field);
        }

        @Override
        public boolean matches(Object o) {
            return o instanceof byte[];
        }
    },
    GUID {
        @Override
        public Object read(String field, ContentValues data) {
            return readGuidBytes(field, data);
        }

        /**
         * @return bytes in a big-endian order
         * @throws IllegalArgumentException if uuid length is not 16 bytes
         */
        public byte[] readGuidBytes(String field, ContentValues data) {
            // A 16-byte blob is taken as already encoded; only when the field holds no byte array
            // is a UUID string parsed.
            byte[] blob = data.getAsByteArray(field);
            if (blob != null) {
                // For example, a 15-byte blob throws here instead of being padded or parsed.
                if (blob.length != 16) {
                    throw new IllegalArgumentException("The value of the column '" + field +
                            "' contains an UUID of an incorrect length " + blob.length);
                }
                return blob;
            }

            String guid = data.getAsString(field);
            if (guid == null) {
                return null;
            }
            try {
                final UUID uuid = parseUuid(guid);
                byte[] bytes = new byte[16];
                // ByteBuffer writes big-endian by default, so the most significant 64 bits fill
                // bytes 0 to 7 and the least significant fill bytes 8 to 15.
                ByteBuffer out = ByteBuffer.wrap(bytes);
                out.putLong(uuid.getMostSignificantBits());
                out.putLong(uuid.getLeastSignificantBits());
                return out.array();
            } catch (IllegalArgumentException e) {
                return null;
            }
        }

        public UUID parseUuid(@NonNull String guid) {
            return UUID.fromString(guid);
        }

        @Override
        public boolean matches(Object o) {
            return o instanceof UUID;
        }
    };

    private static final HashMap<Integer, ColumnType> BY_CODE;

    static {
        // The capacity works out to four, one slot for each code put below, since GUID gets none.
        BY_CODE = new HashMap<>(values().length - 1);
        BY_CODE.put(1, INTEGER);
        BY_CODE.put(2, REAL);
        BY_CODE.put(3, TEXT);
        BY_CODE.put(4, BLOB);
    }

    @Nullable
    public static ColumnType fromCode(int code) {
        return BY_CODE.get(code);
    }

    public abstract Object read(String field, ContentValues data);

    public abstract boolean matches(Object o);
}
