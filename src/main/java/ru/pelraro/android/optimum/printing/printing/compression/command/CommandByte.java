/*
 * Builds one command byte from a type bit plus offset and count fields whose positions each
 * subclass sets, and derives each field's maximum from the offset shift. Callers set both fields
 * through Setter objects, then read the byte with getByte.
 */
package ru.pelraro.android.optimum.printing.printing.compression.command;

public abstract class CommandByte {
    protected final int _maskType;
    protected final int _offset;

    protected final int _maskOffset;
    protected final int _maskReplace;
    protected int _value = 0;

    CommandByte(int maskType, int maskOffset, int maskReplace, int offset) {
        _maskType = maskType;

        _maskOffset = maskOffset;
        _maskReplace = maskReplace;

        _offset = offset;

        _value |= _maskType;
    }

    public static CommandByte create(Type type) {
        switch (type) {
            case Uncompressed:
                return new Uncompressed();
            case Compressed:
                return new Compressed();
        }
        return null;
    }

    public void setOffset(int offset) {
        int i = offset << _offset;
        // Fields are added rather than or'ed, so each should be set once per instance.
        _value += i & _maskOffset;
    }

    public void setReplace(int replace) {
        _value += replace & _maskReplace;
    }

    public byte getByte() {
        return (byte) (_value & 0xFF);
    }

    /**
     * The offset spans the bits from the shift up to bit 6: shift 5 gives 3, shift 3 gives 15.
     */
    public int getMaxOffset() {
        return (int) Math.pow(2D, 8 - _offset - 1) - 1;
    }

    /**
     * The count fills the bits below the shift: shift 5 gives 31, shift 3 gives 7.
     */
    public int getMaxReplace() {
        return (int) Math.pow(2D, _offset) - 1;
    }

    public Setter getSetter(TypeSetter type) {
        return new Setter(type);
    }

    public static enum Type {
        Uncompressed,
        Compressed
    }

    public static enum TypeSetter {
        Offset,
        Replace
    }

    /**
     * Lets one call site set either field.
     */
    public class Setter {
        protected final TypeSetter _type;

        Setter(TypeSetter type) {
            _type = type;
        }

        public void setValue(int value) {
            switch (_type) {
                case Offset:
                    CommandByte.this.setOffset(value);
                    break;
                case Replace:
                    CommandByte.this.setReplace(value);
                    break;
            }
        }
    }
}
