/*
 * Immutable packet metadata read from a stream: type, payload length, expected checksum and the
 * header reader. VerifiedPacketReader compares this stored checksum with the one the header reader
 * computes.
 */
package ru.pelraro.optimum.cache;

import androidx.annotation.NonNull;

class PacketImpl implements DataPacket {
    private final PacketType type;
    private final int payloadLength;
    private final int checksum;
    private final PacketReader header;

    PacketImpl(PacketType type, int payloadLength, int checksum, PacketReader header) {
        this.type = type;
        this.payloadLength = payloadLength;
        this.checksum = checksum;
        this.header = header;
    }

    @NonNull
    @Override
    public PacketReader getHeader() {
        return header;
    }

    @Override
    public int getLength() {
        return payloadLength;
    }

    @Override
    public int getChecksumValue() {
        return checksum;
    }

    @Override
    public PacketType getType() {
        return type;
    }

}
