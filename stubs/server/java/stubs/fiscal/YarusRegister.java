// Stand-in for a Yarus fiscal register on the network, written from the program's own Yarus code
// (printing/fiscal/yarus: Commands, Tags, Yarus.handleResponse, responses/ResponseYarus): it takes
// the program's messages over TCP on 127.0.0.1, keeps the receipts they make and answers each
// message as ResponseYarus reads an answer.
//
// Frames both ways: two size bytes (00 nn up to 256, nn 00 above), the marker 96 FA, then tag
// records: a tag (a first byte with its low five bits set goes on while the next bytes have their
// high bit), a length (one byte, or 80+n and n bytes) and the value. Message kind (tag 01) 1 is a
// sale, 2 a service message; a service message with tag 0C (the state request a bill starts with)
// opens a receipt, each sale (goods, tag 1F 01: "name;quantity in thousandths;price in hundredths;")
// adds a line to it, and the receipt is closed when the next one opens or the connection ends.
// Every answer carries the Result record (tag 9B, '1' done, '0' refused: a sale with no receipt
// open) and the State record (tag 88, '0' ready).
//
// By hand: javac -d /tmp/yarus stubs/server/java/stubs/fiscal/YarusRegister.java
//          java -cp /tmp/yarus stubs.fiscal.YarusRegister 9100
package stubs.fiscal;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class YarusRegister {
    private static final Charset TEXT = Charset.forName("windows-1251");

    /** A sold line: quantity in thousandths, price in hundredths, as the program sends them. */
    public static final class Line {
        public final String name;
        public final long quantity;
        public final long price;

        Line(String name, long quantity, long price) {
            this.name = name;
            this.quantity = quantity;
            this.price = price;
        }

        public double sum() {
            return Math.round(quantity * price / 1000.0) / 100.0;
        }
    }

    public static final class Receipt {
        public final List<Line> lines = new ArrayList<>();

        public double total() {
            return lines.stream().mapToDouble(Line::sum).sum();
        }
    }

    private final List<Receipt> receipts = new ArrayList<>();
    private ServerSocket server;

    /** Listens on 127.0.0.1 (port 0: any free one); returns the port. */
    public int start(int port) throws IOException {
        server = new ServerSocket(port, 1, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(() -> {
            while (!server.isClosed()) {
                try (Socket client = server.accept()) {
                    serve(client);
                } catch (IOException e) {
                    // the connection or the register closed
                }
            }
        }, "YarusRegister");
        accept.setDaemon(true);
        accept.start();
        return server.getLocalPort();
    }

    public void stop() throws IOException {
        server.close();
    }

    /** The receipts closed so far, in order. */
    public synchronized List<Receipt> receipts() {
        return new ArrayList<>(receipts);
    }

    private void serve(Socket client) throws IOException {
        DataInputStream in = new DataInputStream(client.getInputStream());
        OutputStream out = client.getOutputStream();
        Receipt open = null;
        try {
            while (true) {
                int high = in.readUnsignedByte(), low = in.readUnsignedByte();
                byte[] frame = new byte[high == 0 ? (low == 0 ? 256 : low) : high + 256];
                in.readFully(frame);
                if ((frame[0] & 0xFF) != 0x96 || (frame[1] & 0xFF) != 0xFA)
                    throw new IOException("no marker");
                Map<String, byte[]> records = records(frame);
                boolean done = true;
                if (records.containsKey("0C")) {
                    close(open);
                    open = new Receipt();
                } else if ("1".equals(text(records.get("01")))) {
                    String[] goods = text(records.get("1F01")).split(";");
                    done = open != null && goods.length == 3;
                    if (done)
                        open.lines.add(new Line(goods[0], Long.parseLong(goods[1]), Long.parseLong(goods[2])));
                }
                out.write(answer(done));
                out.flush();
            }
        } catch (EOFException end) {
            close(open);
        }
    }

    private synchronized void close(Receipt receipt) {
        if (receipt != null && !receipt.lines.isEmpty()) {
            receipts.add(receipt);
            System.out.printf("YarusRegister: receipt of %d lines, total %.2f%n", receipt.lines.size(), receipt.total());
        }
    }

    /** The frame's records by tag (hex), read as the program's IteratorResponse reads them. */
    static Map<String, byte[]> records(byte[] frame) {
        Map<String, byte[]> records = new LinkedHashMap<>();
        int i = 2;
        while (i < frame.length) {
            StringBuilder tag = new StringBuilder(String.format("%02X", frame[i]));
            if ((frame[i++] & 31) == 31)
                do tag.append(String.format("%02X", frame[i])); while ((frame[i++] & 0x80) != 0);
            int length = frame[i++] & 0xFF;
            if ((length & 0x80) != 0) {
                int n = length & 0x7F;
                length = 0;
                while (n-- > 0)
                    length = (length << 8) | (frame[i++] & 0xFF);
            }
            byte[] value = new byte[length];
            System.arraycopy(frame, i, value, 0, length);
            records.put(tag.toString(), value);
            i += length;
        }
        return records;
    }

    private static String text(byte[] value) {
        return value == null ? "" : new String(value, TEXT);
    }

    private static byte[] answer(boolean done) {
        byte[] records = {(byte) 0x9B, 1, (byte) (done ? '1' : '0'), (byte) 0x88, 1, '0'};
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.write(0);
        frame.write(2 + records.length);
        frame.write(0x96);
        frame.write(0xFA);
        frame.write(records, 0, records.length);
        return frame.toByteArray();
    }

    public static void main(String[] args) throws Exception {
        YarusRegister register = new YarusRegister();
        System.out.println("Yarus register on 127.0.0.1:" + register.start(Integer.parseInt(args[0])));
        Thread.currentThread().join();
    }
}
