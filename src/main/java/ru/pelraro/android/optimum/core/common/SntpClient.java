/*
 * Sends one client-mode packet over UDP to the time server, with the device clock stamped into the
 * transmit field, then waits on the same socket for the answer. The server's transmit timestamp is
 * converted from NTP's seconds-and-fraction form to milliseconds since 1970 and moved forward by
 * half the measured round trip. The result is stored in _ntpTime, so requestTime must succeed
 * before getNtpTime means anything.
 */
package ru.pelraro.android.optimum.core.common;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import ru.pelraro.android.optimum.core.log.Logger;

/**
 * Simple SNTP client (RFC 4330): asks a time server once and keeps the server's time of the
 * answer, corrected by half the round trip.
 */
public class SntpClient
{
    private static final String TAG = "SntpClient";

    private static final int NTP_PORT = 123;
    private static final int NTP_PACKET_SIZE = 48;
    private static final int NTP_MODE_CLIENT = 3;
    private static final int NTP_VERSION = 3;
    private static final int TRANSMIT_TIME_OFFSET = 40;

    /** Seconds from 1900-01-01 (NTP era) to 1970-01-01. */
    private static final long OFFSET_1900_TO_1970 = ((365L * 70L) + 17L) * 24L * 60L * 60L;

    /**
     * Stays 0 until a request succeeds and keeps the previous value after a failed one.
     */
    private long _ntpTime;

    /**
     * @param host    time server
     * @param timeout socket timeout in milliseconds, 0 waits without limit
     * @return true when an answer arrived; its time is then given by {@link #getNtpTime()}
     */
    public boolean requestTime(String host, int timeout)
    {
        DatagramSocket socket = null;
        try
        {
            socket = new DatagramSocket();
            socket.setSoTimeout(timeout);
            InetAddress address = InetAddress.getByName(host);
            byte[] buffer = new byte[NTP_PACKET_SIZE];
            DatagramPacket request = new DatagramPacket(buffer, buffer.length, address, NTP_PORT);

            // The low three bits hold the mode and the next three the version: 3 | (3 << 3) = 27;
            // the rest of the 48 bytes stay zero.
            buffer[0] = NTP_MODE_CLIENT | (NTP_VERSION << 3);
            long requestTime = System.currentTimeMillis();
            writeTimeStamp(buffer, TRANSMIT_TIME_OFFSET, requestTime);
            socket.send(request);

            // The answer is read into the request buffer, overwriting it; the timestamp offset is
            // the same in both packets.
            DatagramPacket response = new DatagramPacket(buffer, buffer.length);
            socket.receive(response);
            long responseTime = System.currentTimeMillis();

            long transmitTime = readTimeStamp(buffer, TRANSMIT_TIME_OFFSET);
            // Half the round trip stands in for the one-way delay: sent at 1000, answered at 1200,
            // server time T gives T + 100.
            _ntpTime = transmitTime + (responseTime - requestTime) / 2;
            return true;
        }
        catch (Exception e)
        {
            // Any failure, a timeout included, is logged and reported as false, leaving _ntpTime
            // unchanged.
            Logger.warn(TAG, "Request to %s failed: %s", host, e.toString());
            return false;
        }
        finally
        {
            if (socket != null)
            {
                // Closed on every path, success or failure.
                socket.close();
            }
        }
    }

    /**
     * @return the time (milliseconds since 1970) received by the last successful request
     */
    public long getNtpTime()
    {
        return _ntpTime;
    }

    private static long read32(byte[] buffer, int offset)
    {
        // & 0xFF reads each byte as unsigned; the top byte is widened to long first, so seconds at
        // or above 2^31 stay positive.
        return ((long) (buffer[offset] & 0xFF) << 24) | ((buffer[offset + 1] & 0xFF) << 16)
            | ((buffer[offset + 2] & 0xFF) << 8) | (buffer[offset + 3] & 0xFF);
    }

    private static long readTimeStamp(byte[] buffer, int offset)
    {
        long seconds = read32(buffer, offset);
        long fraction = read32(buffer, offset + 4);
        // The fraction counts 1/2^32 parts of a second, so fraction × 1000 shifted right by 32
        // gives milliseconds: 0x80000000 becomes 500.
        return ((seconds - OFFSET_1900_TO_1970) * 1000) + ((fraction * 1000L) >>> 32);
    }

    private static void writeTimeStamp(byte[] buffer, int offset, long time)
    {
        long seconds = time / 1000L;
        long milliseconds = time - seconds * 1000L;
        // Moves the seconds into the NTP era before they are written big-endian.
        seconds += OFFSET_1900_TO_1970;
        buffer[offset++] = (byte) (seconds >> 24);
        buffer[offset++] = (byte) (seconds >> 16);
        buffer[offset++] = (byte) (seconds >> 8);
        buffer[offset++] = (byte) (seconds);
        // The inverse of the read: 500 ms becomes 500 × 2^32 / 1000 = 0x80000000, and only its low
        // 32 bits are written.
        long fraction = milliseconds * 0x100000000L / 1000L;
        buffer[offset++] = (byte) (fraction >> 24);
        buffer[offset++] = (byte) (fraction >> 16);
        buffer[offset++] = (byte) (fraction >> 8);
        buffer[offset] = (byte) (fraction);
    }
}
