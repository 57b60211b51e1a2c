/*
 * Static helpers that decode values from a DataInputStream. Each int and long is passed through
 * ByteSwapper.swap after DataInputStream's big-endian read, and strings decode as UTF-16LE.
 * Strings, blobs and files carry an int length prefix; a date is two ints. Int and long reads that
 * fail with SocketException are retried by beDogged after one-second pauses.
 */
package ru.pelraro.android.optimum.sync.common;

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

	private static final int BUFFER_SIZE = 8192;
	private static final int MAX_COUNT_TRY = 3;
	private static final int SECONDS_WAITING = 1;
	public static final String TAG = Types.class.getCanonicalName();

	/**
	 * Lets beDogged repeat whichever primitive read failed.
	 */
	private static interface ValueReader<T> {
		T getValue(DataInputStream stream) throws IOException;
	}

	private static class IntReader implements ValueReader<Integer> {
		public Integer getValue(DataInputStream stream) throws IOException {
			return stream.readInt();
		}
	}

	private static class LongReader implements ValueReader<Long> {
		public Long getValue(DataInputStream stream) throws IOException {
			return stream.readLong();
		}
	}

	private static IntReader intReader = new IntReader();
	private static LongReader longReader = new LongReader();

	/**
	 * Only SocketException triggers a retry; other IOExceptions, including EOFException, propagate
	 * at once.
	 */
	private static int streamReadInt(DataInputStream stream) throws IOException {

		int result = 0;
		try {
			result = stream.readInt();
		} catch (SocketException ex) {
			result = (Integer) beDogged(intReader, stream, ex);
		}
		return result;
	}

	private static long streamReadLong(DataInputStream stream)
			throws IOException {

		long result = 0;
		try {
			result = stream.readLong();
		} catch (SocketException ex) {
			result = (Long) beDogged(longReader, stream, ex);
		}
		return result;
	}

	/**
	 * Logs attempt 1, then loops while the count is below 3: it sleeps a second, retries the read,
	 * and returns the value on success. Each new SocketException is logged and increments the
	 * count. Tracing counts 1 and 2 gives at most two retries; the loop then ends and the original
	 * exception is rethrown.
	 */
	private static Object beDogged(ValueReader<?> reader,
			DataInputStream stream, SocketException ex) throws IOException {
		int numberAttempt = 1;
		String message = "Try %d: %s";
		Logger.warn(TAG, message, numberAttempt, ex.getMessage());
		for (; numberAttempt < MAX_COUNT_TRY;) {
			try {
				TimeUnit.SECONDS.sleep(SECONDS_WAITING);
			} catch (InterruptedException exc) {
				Logger.warn(TAG, exc.getMessage());
			}
			try {
				return reader.getValue(stream);
			} catch (SocketException exc) {
				Logger.warn(TAG, message, numberAttempt, exc.getMessage());
				numberAttempt++;
				if (numberAttempt > MAX_COUNT_TRY) {
					Logger.error(TAG, "To many tries");
					throw exc;
				}
			}
		}
		throw ex;
	}

	public static String getStringUTF16(DataInputStream in) throws IOException {

		String res = "";

		// Длина строки
		int strLen = ByteSwapper.swap(streamReadInt(in));

		// The length counts UTF-16 code units; values above 32000 are rejected before allocation,
		// and zero or negative lengths return the empty string.
		if (strLen > 32000)
			throw new IOException("Invalid string length - " + strLen);

		// Читаем строку в нармальное представление UTF-16
		if (strLen > 0) {
			// Two bytes per code unit, so length 4 reads 8 bytes.
			byte[] bStr = new byte[strLen * 2];
			// Keeps reading until the whole buffer is filled, because read may return fewer bytes;
			// end of stream throws EOFException.
			in.readFully(bStr);

			res = new String(bStr, "UTF-16LE");
			// The last code unit is treated as a terminator and dropped, so 4 units yield a
			// 3-character string.
			res = res.substring(0, res.length() - 1);
		}

		return res;
	}

	/**
	 * Returns null, not an empty array, when the length prefix is zero or negative.
	 */
	public static byte[] getBlob(DataInputStream dis) throws IOException {
		byte[] result = null;
		int length = ByteSwapper.swap(streamReadInt(dis));
		if (length > 0) {
			ByteArrayOutputStream buffer = new ByteArrayOutputStream(
					Math.min(length, BUFFER_SIZE));
			byte[] chunk = new byte[BUFFER_SIZE];
			int remaining = length;
			int read = 0;
			while (remaining > 0) {
				// Never reads past the declared length, so the fields that follow stay in the
				// stream; e.g. 10000 bytes reads 8192 and then 1808, or more rounds if read
				// returns short.
				int size = BUFFER_SIZE;
				if (remaining < BUFFER_SIZE) {
					size = remaining;
				}
				read = dis.read(chunk, 0, size);
				if (read < 0) { // Supposedly end of stream
					throw new EOFException();
				}
				buffer.write(chunk, 0, read);
				remaining -= read;
			}
			result = buffer.toByteArray();
		}

		return result;
	}

	public static File getFile(DataInputStream dis, File path)
			throws IOException {
		File result = new File(path, "opt_temp_"
				+ String.valueOf(System.currentTimeMillis()) + ".tmp");

		int dataLength = ByteSwapper.swap(streamReadInt(dis));
		// With a zero or negative length, the File is still returned but nothing is created on
		// disk.
		if (dataLength > 0) {
			BufferedOutputStream out = null;
			try {
				out = new BufferedOutputStream(new FileOutputStream(result));
				byte[] buff = new byte[BUFFER_SIZE];
				int readed = 0;
				int readedDos = 0;
				while (readed < dataLength) {
					int size = dataLength - readed;
					if (size >= BUFFER_SIZE) {
						size = BUFFER_SIZE;
					}
					readedDos = dis.read(buff, 0, size);
					if (readedDos < 0) { // Supposedly end of stream
						throw new EOFException();
					}
					readed += readedDos;
					out.write(buff, 0, readedDos);
				}

			} finally {
				// Closing in finally releases the file handle when a read throws mid-transfer; the
				// partial file stays on disk.
				if (out != null) {
					out.flush();
					out.close();
				}
			}
		}
		return result;
	}

	public static int getInt(DataInputStream in) throws IOException {
		return ByteSwapper.swap(streamReadInt(in));
	}

	public static double getDouble(DataInputStream in) throws IOException {
		// The long's bytes are swapped before being reinterpreted as an IEEE 754 double.
		return Double.longBitsToDouble(ByteSwapper.swap(streamReadLong(in)));
	}

	/**
	 * The first int packs year offset from 2000, month and day as decimal digit pairs, and the
	 * second packs hour, minute and second the same way. For example, 120304 splits into 12, 3 and
	 * 4 by dividing by 10000 and then by 100.
	 */
	public static Date getDate(DataInputStream in) throws IOException {

		int iDate = Types.getInt(in);
		int iTime = Types.getInt(in);

		int iYear = iDate / 10000;
		iDate -= (iYear * 10000);

		int iMonth = iDate / 100;
		iDate -= (iMonth * 100);

		int iDay = iDate;

		// A zero month or day, as from an all-zero date int, is raised to 1 before the month is
		// passed minus one.
		if (iMonth <= 0)
			iMonth = 1;

		if (iDay <= 0)
			iDay = 1;

		int iHour = iTime / 10000;
		iTime -= (iHour * 10000);

		int iMinute = iTime / 100;
		iTime -= iMinute * 100;

		return DateUtils.dateTime(iYear + 2000, iMonth - 1, iDay, iHour,
				iMinute, iTime);
	}

	/**
	 * Any positive int is true; zero and negatives are false.
	 */
	public static boolean getBoolean(DataInputStream in) throws IOException {
		return getInt(in) > 0;
	}
}
