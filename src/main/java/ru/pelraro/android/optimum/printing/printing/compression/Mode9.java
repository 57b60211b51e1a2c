/*
 * Encodes a byte row as commands that describe only where it differs from the row compressed
 * before it, kept in _seed. compress asks getCollision for each next differing stretch from where
 * the last ended and collects the command bytes. Rows must be given in order, since each call
 * replaces the seed.
 */
package ru.pelraro.android.optimum.printing.printing.compression;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.android.optimum.printing.printing.compression.command.CommandByte;

public class Mode9 {

    /**
     * Previous row; on the first call a zero-filled row of the same length is used.
     */
    protected byte[] _seed = null;

    public byte[] compress(byte[] bytes) {
        if (_seed == null)
            _seed = new byte[bytes.length];

        List<Byte> dst = new ArrayList<Byte>();

        // The next search starts where the last stretch ended (its begin plus its length).
        for (int i = 0, length = 0, begin = 0; i < bytes.length; i = length + begin) {
            final CompressionResult result = getCollision(bytes, i);

            if (result.begin == -1)
                break;

            dst.addAll(result.compressed);

            begin = result.begin;
            length = result.length;
        }

        final byte[] array = new byte[dst.size()];

        for (int i = 0; i < dst.size(); i++) {
            array[i] = dst.get(i);
        }

        // The array itself is kept, not a copy, so later changes to it alter the next comparison.
        _seed = bytes;

        return array;
    }

    /**
     * A value at or above max saturates the field and continues in extra bytes of 255, ending with
     * one below 255; with max 15, 20 gives 15 plus 5, 15 gives 15 plus 0, and 270 gives 15, 255,
     * 0.
     */
    private void addValue(List<Byte> dst, CommandByte.Setter setter, int value, int max) {

        if (value > max) {
            setter.setValue(max);

            int i = value - max;

            do {
                if (i / 0xFF > 0)
                    dst.add((byte) 0xFF);
                else
                    dst.add((byte) (i % 0xFF));

                i -= 0xFF;
            } while (i >= 0);
        } else if (value == max) {
            setter.setValue(max);
            dst.add((byte) 0);
        } else {
            setter.setValue(value);
        }
    }

    private CompressionResult getCollision(byte[] src, int start) {
        final CompressionResult result = new CompressionResult();

        int begin = -1;

        // first position that differs from the previous row
        for (int i = start; i < src.length && i < _seed.length; i++) {
            if (src[i] == _seed[i])
                continue;

            begin = i;
            break;
        }

        result.begin = begin;

        if (begin == -1) {
            return result;
        }

        int count = 0;
        boolean repeat = false;

        // A second byte equal to the first makes a repeated run; otherwise a literal run ends
        // before any pair that could start one.
        for (int i = begin; i < src.length; i++) {
            boolean iterate = false;

            if (repeat == false && i > begin && src[i] == src[i - 1] && src[i] != _seed[i]) {
                if (i - 1 == begin)
                    repeat = true;
                else {
                    // For differing A B C D D, the literal is A B C and the next call starts at
                    // the first D.
                    count--;
                    iterate = true;
                }
            }

            if (i + 1 == src.length && (repeat == false && src[i] != _seed[i] || repeat == true && src[i] == src[i - 1])) {
                count++;
                iterate = true;
            }

            if (iterate == false && src[i] != _seed[i] && (repeat == false || src[i] == src[i - 1])) {
                count++;
                continue;
            }

            // The offset is measured from start, not from the row start.
            final int diff = begin - start;

            result.length = count;

            CommandByte cb;
            int count2;

            if (repeat) {
                cb = CommandByte.create(CommandByte.Type.Compressed);
                // A run stores count minus 2 and a literal count minus 1, so A A A stores 1.
                count2 = count - 2;
            } else {
                cb = CommandByte.create(CommandByte.Type.Uncompressed);
                count2 = count - 1;
            }

            // Placeholder, since the command byte is known only after both setters run but must
            // precede their extra bytes.
            result.compressed.add(null);

            CommandByte.Setter s;
            s = cb.getSetter(CommandByte.TypeSetter.Offset);
            addValue(result.compressed, s, diff, cb.getMaxOffset());

            s = cb.getSetter(CommandByte.TypeSetter.Replace);
            addValue(result.compressed, s, count2, cb.getMaxReplace());

            result.compressed.set(0, cb.getByte());

            if (repeat) {
                result.compressed.add(src[begin]);
            } else {
                for (i = begin; i < begin + count; i++) {
                    result.compressed.add(src[i]);
                }
            }
            break;
        }

        return result;
    }

    private final static class CompressionResult {

        public int begin = 0;
        public int length = 0;
        public List<Byte> compressed = new ArrayList<Byte>();
    }


}
