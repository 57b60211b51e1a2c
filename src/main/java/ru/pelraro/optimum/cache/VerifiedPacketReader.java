/*
 * Runs the wrapped cursor, then compares the packet's stored checksum and its remaining-byte count
 * with what the header reader observed.
 */
package ru.pelraro.optimum.cache;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;

/**
 * Checks the remaining length and checksum of the packet once the wrapped cursor reaches its end
 */
class VerifiedPacketReader implements PacketCursor {
    private final DataPacket packet;
    private final PacketCursor reader;

    VerifiedPacketReader(@NonNull DataPacket packet, @NonNull PacketCursor reader) throws IOException {
        this.reader = reader;
        this.packet = packet;
    }

    @Override
    public long readRecords(@Nullable PacketCursor.RecordHandler handler) throws IOException {
        long records = reader.readRecords(handler);
        // Any return value other than -1 is passed through without these checks.
        if (records == -1) {
            // Leftover bytes are checked before the checksum, so a short read is reported as a
            // protocol violation rather than as a broken packet.
            if (packet.getHeader().getRemaining() != 0) {
                throw new IOException("Protocol violation has been detected");
            } else if (packet.getChecksumValue() != packet.getHeader().getChecksumValue()) {
                throw new IOException("Packet is broken");
            }
        }
        return records;
    }

}
