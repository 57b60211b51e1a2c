package ru.pelraro.android.optimum.sync.core;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.SocketException;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import ru.pelraro.android.optimum.common.util.ByteSwapper;
import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.sync.log.Logger;

public class Types {
    public static final String TAG = Types.class.getCanonicalName();
    private static final int BUFFER_SIZE = 8192;
    private static final int SECONDS_WAITING = 1;
    private static final int MAX_COUNT_TRY = 3;

    private interface ValueReader<T> {
        T getValue(DataInputStream stream) throws IOException;
    }

    private static class IntReader implements ValueReader<Integer> {
        @Override
        public Integer getValue(DataInputStream stream) throws IOException {
            return stream.readInt();
        }
    }

    private static class LongReader implements ValueReader<Long> {
        @Override
        public Long getValue(DataInputStream stream) throws IOException {
            return stream.readLong();
        }
    }

    private static final IntReader intReader = new IntReader();
    private static final LongReader longReader = new LongReader();

    /**
     * Only a SocketException is retried. An EOF or other IOException passes straight up.
     */
    private static int streamReadInt(DataInputStream stream) throws IOException {
        int value;
        try {
            value = stream.readInt();
        } catch (SocketException ex) {
            value = beDogged(intReader, stream, ex);
        }
        return value;
    }

    private static long streamReadLong(DataInputStream stream) throws IOException {
        long value;
        try {
            value = stream.readLong();
        } catch (SocketException ex) {
            value = beDogged(longReader, stream, ex);
        }
        return value;
    }

    // retries reading a value after a socket error, waiting between tries
    private static <T> T beDogged(ValueReader<T> reader, DataInputStream stream, SocketException e)
            throws IOException {
        Logger.warn(TAG, "Try %d: %s", SECONDS_WAITING, e.getMessage());
        // The counter starts at SECONDS_WAITING (1), so with MAX_COUNT_TRY 3 there are two retries
        // (i = 1, 2), each after a one-second sleep.
        for (int i = SECONDS_WAITING; i < MAX_COUNT_TRY; ++i) {
            try {
                TimeUnit.SECONDS.sleep(SECONDS_WAITING);
            } catch (InterruptedException e2) {
                Logger.warn(TAG, e2.getMessage());
            }
            try {
                return reader.getValue(stream);
            } catch (SocketException ex) {
                Logger.warn(TAG, "Try %d: %s", i, ex.getMessage());
                // i + 1 never exceeds MAX_COUNT_TRY inside the loop, so a failed retry never
                // throws here. After the last retry the original exception is thrown at the end.
                if (i + 1 > MAX_COUNT_TRY) {
                    Logger.error(TAG, "To many tries");
                    throw ex;
                }
            }
        }
        throw e;
    }

    // reads exactly count bytes, growing the result only as data arrives
    private static byte[] readBytes(DataInputStream stream, int count) throws IOException {
        // Capping the first allocation at BUFFER_SIZE keeps a huge declared count from allocating
        // memory before the data arrives.
        int chunk = Math.min(count, BUFFER_SIZE);
        ByteArrayOutputStream result = new ByteArrayOutputStream(chunk);
        byte[] buffer = new byte[chunk];
        int offset = 0;
        // The loop body runs at least once, so with count 0 a read of length 0 still happens.
        do {
            int n = stream.read(buffer, 0, Math.min(count - offset, BUFFER_SIZE));
            if (n < 0)
                throw new EOFException();
            result.write(buffer, 0, n);
            offset += n;
        }
        while (offset < count);
        return result.toByteArray();
    }

    /**
     * Extract UTF-16 string from stream
     *
     * @param stream Stream to get from
     * @return UTF-16 string object
     * @throws java.io.IOException
     */
    @SuppressWarnings("unused")
    public static String getStringUTF16(DataInputStream stream) throws IOException {
        // The length arrives byte-swapped and counts UTF-16 units, and the last unit is a
        // terminating zero.
        int count = ByteSwapper.swap(streamReadInt(stream));
        if (count > 0) {
            // The length is doubled as a long, so a count near Integer.MAX_VALUE is rejected
            // rather than overflowing.
            long fullCount = count * 2L;
            if (fullCount > Integer.MAX_VALUE)
                throw new IOException("String length is too big: " + count);
            byte[] buffer = readBytes(stream, (int) fullCount);

            // remove last zero sign
            String str = new String(buffer, "UTF-16LE");
            // The last char is dropped on the assumption that it is the trailing zero. A count of
            // 1 gives "".
            str = str.substring(0, str.length() - 1);
            return str;
        } else
            return "";
    }

    /**
     * Extract byte array from stream
     *
     * @param stream Stream to get from
     * @return byte array
     * @throws java.io.IOException when addition insufficient data occurs
     */
    @SuppressWarnings("unused")
    public static byte[] getBlob(DataInputStream stream) throws IOException {
        int count = ByteSwapper.swap(streamReadInt(stream));
        if (count > 0) {
            // A count of zero or less returns null, not an empty array.
            return readBytes(stream, count);
        } else
            return null;
    }

    /**
     * Extract file from stream
     *
     * @param stream Stream to get from
     * @return File object
     * @throws java.io.IOException
     */
    public static File getFile(DataInputStream stream, File cacheDir) throws IOException {
        // default target location
        File tempFile = new File(cacheDir, "opt_temp_" + System.currentTimeMillis() + ".tmp");
        Logger.debug("SYNC", "Saving data into temporary file: " + tempFile.getAbsolutePath());

        int count = ByteSwapper.swap(streamReadInt(stream));

        // With a count of zero or less, no file is created but its path is still returned.
        if (count > 0) {
            // and usable stream to write into it
            BufferedOutputStream outfile = null;

            try {
                try {
                    outfile = new BufferedOutputStream(new FileOutputStream(tempFile));
                } catch (IOException ignored) {
                    Logger.warn("SYNC", "Cannot save data into temporary file: " + tempFile.getAbsolutePath(),
                            ignored);
                    // couldn't handle full file, but we need to move all its data anyway
                }
                int offset = 0;
                byte[] buffer = new byte[BUFFER_SIZE];

                do {
                    int toRead = count - offset;
                    if (toRead >= BUFFER_SIZE)
                        toRead = BUFFER_SIZE;


                    int n = stream.read(buffer, 0, toRead);

                    if (n < 0)
                     throw new EOFException();

                    offset += n;
                    if (outfile != null)
                        outfile.write(buffer, 0, n);
                }
                while (offset < count);
            } finally {
                if (outfile != null) {
                    outfile.flush();
                    outfile.close();
                }
            }
        }

        return tempFile;
    }

    /**
     * Extract int value from stream
     *
     * @param stream Stream to get from
     * @return int value
     * @throws java.io.IOException
     */
    public static int getInt(DataInputStream stream) throws IOException {
        return ByteSwapper.swap(streamReadInt(stream));
    }

    /**
     * Extract double value from stream
     *
     * @param stream Stream to get from
     * @return double value
     * @throws java.io.IOException
     */
    @SuppressWarnings("unused")
    public static double getDouble(DataInputStream stream) throws IOException {
        return Double.longBitsToDouble(ByteSwapper.swap(streamReadLong(stream)));
    }

    /**
     * Extract date time value from stream
     *
     * @param stream Stream to get from
     * @return Date value
     * @throws java.io.IOException
     */
    public static Date getDate(DataInputStream stream) throws IOException {
        // The date is packed as YYMMDD and the time as HHMMSS. For example, date 240315 gives year
        // 24 (2024), month 3, day 15, and time 93005 gives 9:30:05.
        int date = getInt(stream);
        int time = getInt(stream);

        int year = date / 10000;
        date -= year * 10000;
        int month = date / 100;
        int day = date - month * 100;

        // A month or day of zero becomes 1, so a zero date reads as 2000-01-01.
        if (month <= 0)
            month = 1;

        if (day <= 0)
            day = 1;

        int hour = time / 10000;
        time -= hour * 10000;
        int minute = time / 100;
        int sec = time - minute * 100;

        // year is sent as an offset from 2000
        return DateUtils.dateTime(2000 + year, month - 1, day, hour, minute, sec);
    }

    public static boolean getBoolean(DataInputStream stream) throws IOException {
        // Only positive values mean true. Zero and negatives mean false.
        return getInt(stream) > 0;
    }
}
