// Stand-in for the company's synchronisation server (see SyncServer): the byte encoding of its
// protocol. All numbers are little-endian; a string is its char count and UTF-16LE chars (strings
// to the device carry a trailing NUL that the count includes); a date is two ints, YYMMDD (year
// minus 2000) and HHMMSS; a flag is an int; a blob is its length and its bytes.
package stubs.syncserver;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;

final class Wire {

    private Wire() {
    }

    /** A request of the device: {@code int command, int mobID, int length} and the packet bytes. */
    static final class Request {
        final int command;
        final int mobId;
        final byte[] payload;

        Request(int command, int mobId, byte[] payload) {
            this.command = command;
            this.mobId = mobId;
            this.payload = payload;
        }
    }

    /** Reads the next request; null when the device closed the connection. */
    static Request readRequest(DataInputStream in) throws IOException {
        int command;
        try {
            command = Integer.reverseBytes(in.readInt());
        } catch (EOFException e) {
            return null;
        }
        int mobId = Integer.reverseBytes(in.readInt());
        int length = Integer.reverseBytes(in.readInt());
        if (length < 0 || length > 64 * 1024 * 1024)
            throw new IOException("Bad request length " + length);
        byte[] payload = new byte[length];
        in.readFully(payload);
        return new Request(command, mobId, payload);
    }

    /**
     * Writes a reply: {@code int responseId, int mobID, int count, int updateMode, int bytes} and the
     * body.
     */
    static void writeReply(DataOutputStream out, int responseId, int mobId, int count, int updateMode,
            byte[] body) throws IOException {
        out.writeInt(Integer.reverseBytes(responseId));
        out.writeInt(Integer.reverseBytes(mobId));
        out.writeInt(Integer.reverseBytes(count));
        out.writeInt(Integer.reverseBytes(updateMode));
        out.writeInt(Integer.reverseBytes(body.length));
        out.write(body);
        out.flush();
    }

    /** Reads the values of a request packet. */
    static final class Reader {
        private final byte[] data;
        private int pos;

        Reader(byte[] data) {
            this.data = data;
        }

        boolean hasMore() {
            return pos < data.length;
        }

        int remaining() {
            return data.length - pos;
        }

        int getInt() throws IOException {
            need(4);
            int v = (data[pos] & 0xff) | (data[pos + 1] & 0xff) << 8 | (data[pos + 2] & 0xff) << 16
                    | (data[pos + 3] & 0xff) << 24;
            pos += 4;
            return v;
        }

        double getDouble() throws IOException {
            need(8);
            long v = 0;
            for (int i = 7; i >= 0; i--)
                v = (v << 8) | (data[pos + i] & 0xff);
            pos += 8;
            return Double.longBitsToDouble(v);
        }

        /** A string as the device sends it: char count and chars, no NUL. */
        String getString() throws IOException {
            int chars = getInt();
            if (chars < 0)
                throw new IOException("Bad string length " + chars);
            need(chars * 2);
            String s = new String(data, pos, chars * 2, StandardCharsets.UTF_16LE);
            pos += chars * 2;
            return s;
        }

        LocalDateTime getDate() throws IOException {
            return fromInts(getInt(), getInt());
        }

        byte[] getBlob() throws IOException {
            int length = getInt();
            need(length);
            byte[] b = new byte[length];
            System.arraycopy(data, pos, b, 0, length);
            pos += length;
            return b;
        }

        private void need(int n) throws IOException {
            if (n < 0 || pos + n > data.length)
                throw new IOException("Packet too short");
        }
    }

    /** Builds the body of a reply. */
    static final class Writer {
        private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        private final DataOutputStream out = new DataOutputStream(bytes);

        Writer putInt(int v) {
            try {
                out.writeInt(Integer.reverseBytes(v));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return this;
        }

        Writer putDouble(double v) {
            try {
                out.writeLong(Long.reverseBytes(Double.doubleToLongBits(v)));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return this;
        }

        /** A string for the device: the count includes the trailing NUL. */
        Writer putString(String s) {
            String withNul = (s == null ? "" : s) + '\0';
            putInt(withNul.length());
            bytes.writeBytes(withNul.getBytes(StandardCharsets.UTF_16LE));
            return this;
        }

        Writer putDate(LocalDateTime t) {
            int[] v = toInts(t);
            return putInt(v[0]).putInt(v[1]);
        }

        Writer putBlob(byte[] b) {
            putInt(b.length);
            bytes.writeBytes(b);
            return this;
        }

        byte[] toBytes() {
            return bytes.toByteArray();
        }
    }

    static int[] toInts(LocalDateTime t) {
        int date = (t.getYear() - 2000) * 10000 + t.getMonthValue() * 100 + t.getDayOfMonth();
        int time = t.getHour() * 10000 + t.getMinute() * 100 + t.getSecond();
        return new int[] { date, time };
    }

    static LocalDateTime fromInts(int date, int time) {
        int year = date / 10000 + 2000;
        int month = Math.max(1, date / 100 % 100);
        int day = Math.max(1, date % 100);
        return LocalDateTime.of(year, month, day, time / 10000, time / 100 % 100, time % 100);
    }
}
