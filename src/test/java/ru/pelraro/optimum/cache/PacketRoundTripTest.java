/*
 * Checks that a one-record packet survives being framed into bytes and read back, and that
 * flipping a single payload bit makes reading fail. frame lays out the packet as type code, size,
 * checksum and payload. read consumes those fields in the same order, hands the size and checksum
 * to Codecs.createReader, and walks the records with a cursor that names two columns. The test
 * compares the decoded row with what was written, then corrupts the last byte and expects an
 * IOException whose message mentions "broken".
 */
package ru.pelraro.optimum.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentValues;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A packet written with the platform's writer, framed as SyncTask sends it (type, size + 4,
 * checksum, payload), and read back through Codecs.createReader and PacketCursor.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PacketRoundTripTest {

    private static byte[] frame(PacketWriter packet) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataWriterStream out = new DataWriterStream(bytes);
        out.writeInt(packet.getType().getCode());
        // The size counts the checksum int as well as the payload, hence the +4; read passes this
        // value on to createReader unchanged.
        out.writeInt(packet.getLength() + 4);
        out.writeInt(packet.getChecksumValue());
        packet.writeTo(out);
        out.flush();
        return bytes.toByteArray();
    }

    private static List<ContentValues> read(byte[] frame) throws IOException {
        DataReaderStream in = new DataReaderStream(new ByteArrayInputStream(frame));
        // The fields must be read in the order frame wrote them, and the checksum readInt in the
        // createReader call is evaluated after the size has been read.
        PacketMeta.PacketType type = PacketMeta.PacketType.fromCode(in.readInt());
        int size = in.readInt();
        DataPacket packet = Codecs.createReader(in, type, size, in.readInt());
        List<ContentValues> rows = new ArrayList<>();
        // The column names given here become the keys in each ContentValues, matching the integer
        // then text order of the RecordBuilder; each record is copied into a fresh ContentValues
        // before being kept.
        PacketCursor.open(packet, PacketCursor.integerColumn("code"), PacketCursor.textColumn("message"))
                .readRecords(values -> rows.add(new ContentValues(values)));
        return rows;
    }

    @Test
    public void writtenPacketReadsBackAndCorruptionIsDetected() throws IOException {
        byte[] frame;
        // The writer is closed by try-with-resources only after frame has copied its bytes out.
        try (PacketWriter packet = new RecordBuilder().addInteger(42).addText("Привет, platform").build()) {
            assertEquals(PacketMeta.PacketType.PARTIAL, packet.getType());
            frame = frame(packet);
        }

        List<ContentValues> rows = read(frame);
        assertEquals(1, rows.size());
        assertEquals(Integer.valueOf(42), rows.get(0).getAsInteger("code"));
        assertEquals("Привет, platform", rows.get(0).getAsString("message"));

        // One changed payload byte (inside the text) keeps the layout but breaks the CRC32.
        byte[] corrupted = frame.clone();
        // The last byte of the frame is the payload's final byte, inside the text, so the type and
        // size stay valid and only the checksum comparison can fail.
        corrupted[corrupted.length - 1] ^= 0x01;
        try {
            read(corrupted);
            fail("corrupted packet was accepted");
        } catch (IOException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().contains("broken"));
        }
    }
}
