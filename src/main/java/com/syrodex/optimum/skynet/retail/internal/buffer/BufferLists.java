/*
 * Reads count-prefixed lists from a ByteBuffer, moving its position forward as they go, so calls
 * have to follow the buffer's layout in order.
 */
package com.syrodex.optimum.skynet.retail.internal.buffer;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists in the engine's buffers: an int count, then the items one after another.
 */
public final class BufferLists {

    public interface ItemReader<T> {
        T read(ByteBuffer bb, int index) throws Exception;
    }

    private BufferLists() {
    }

    public static <T> List<T> readList(ByteBuffer bb, ItemReader<T> reader) {
        int count = bb.getInt();
        // The count comes from the buffer itself; a negative count makes the ArrayList constructor
        // throw.
        List<T> list = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            try {
                list.add(reader.read(bb, i));
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                throw new IllegalStateException("Cannot read item " + i + " of " + count, e);
            }
        }
        return list;
    }

    public static List<Integer> readInts(ByteBuffer bb) {
        int count = bb.getInt();
        List<Integer> list = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            list.add(bb.getInt());
        }
        return list;
    }
}
