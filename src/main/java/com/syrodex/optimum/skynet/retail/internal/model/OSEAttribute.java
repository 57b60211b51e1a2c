/*
 * Holds a typed attribute read from a database row and turns its text value into bytes according
 * to its numeric type. Cursor column 1 gives the type and column 2 the text. The second
 * constructor takes ready-made bytes instead, which a subclass may pass as null and fill in later.
 */
package com.syrodex.optimum.skynet.retail.internal.model;

import android.database.Cursor;

import com.syrodex.optimum.skynet.retail.internal.Preconditions;
import com.syrodex.optimum.skynet.retail.model.base.OSEIDObject;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.Arrays;

public class OSEAttribute extends OSEIDObject {
    protected int typeId;
    protected byte[] value;

    OSEAttribute(Cursor cursor) {
        super(cursor);
        this.typeId =cursor.getInt(1);
        // encode switches on typeId, so the assignment above must run first.
        this.value = encode(cursor.getString(2));
    }

    OSEAttribute(Cursor cursor, final byte[] value) {
        super(cursor);
        this.typeId = cursor.getInt(1);
        this.value = value;
    }

    /**
     * Types 2 and 3 use little-endian order; for example, type 2 with "258" gives {2, 1, 0, 0}.
     * Type 4 gives 1 or 0, type 5 gives UTF-8 bytes and type 6 parses hex text. Unlisted types
     * give null, and text that cannot be parsed throws NumberFormatException.
     */
    protected byte[] encode(String value) {
        switch (typeId) {
            case 1:
                return new byte[]{Byte.parseByte(value)};
            case 2:
                return java.nio.ByteBuffer.allocate(Integer.SIZE / Byte.SIZE).order(ByteOrder.LITTLE_ENDIAN).putInt(Integer.parseInt(value)).array();
            case 3:
                return java.nio.ByteBuffer.allocate(Float.SIZE / Byte.SIZE).order(ByteOrder.LITTLE_ENDIAN).putFloat(Float.parseFloat(value)).array();
            case 4:
                return new byte[]{(byte) (Boolean.parseBoolean(value) ? 1 : 0)};
            case 5:
                return value.getBytes(Charset.forName("UTF-8"));
            case 6:
                return Preconditions.hexToBytes(value);
            default:
                return null;
        }
    }

    public int getTypeId() {
        return typeId;
    }

    public byte[] getValue() {
        return value;
    }

    public int getLength() {
        return value.length;
    }

    @Override
    public boolean equals(Object obj) {
        // Besides the base comparison, the values must match byte for byte. getValue is called
        // rather than the field, so subclasses that load lazily are compared on their loaded data.
        return super.equals(obj) && Arrays.equals(getValue(), ((OSEAttribute) obj).getValue());
    }
}
