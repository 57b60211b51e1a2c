/*
 * File helpers over plain paths: copying and appending, whole-file reads, existence checks,
 * recursive deletion, CRC32 checksums, extension lookup, path joining, line-based text reading and
 * a logcat dump. copyFile and appendFile share one private stream loop, differ only in the append
 * flag given to FileOutputStream, and turn any exception into false. readFile reports problems by
 * appending text to an optional StringBuilder and returning an empty array. getFileCRC32 builds on
 * readFile, so a missing file gets the checksum of zero bytes. Most methods accept a null path and
 * answer false, null or empty instead of throwing.
 */
package ru.pelraro.android.optimum.common.util;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.webkit.MimeTypeMap;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.zip.CRC32;

public class FileUtils {
	private static final String TAG = "FileUtils";
	/**
	 * Chunk size in bytes for the copy loop.
	 */
	private static final int BUFFER = 2048;
	/**
	 * Used as a regex with String.matches, which must match the whole extension, so "jpg" matches
	 * but "jpgx" does not.
	 */
	public static final String REGEXP_IMAGE_EXTENSION = "jpg|png|jpeg|gif|bmp";
	public static final String REGEXP_HTML_EXTENSION = "html|htm|txt";
	public static final String REGEXP_SWF_EXTENSION = "swf";

	/**
	 * Returns false only for null paths; I/O errors propagate to the public wrappers, which map
	 * them to false.
	 */
	private static final boolean copy(String path1, String path2, boolean append) throws IOException {
		if ((path1 == null) || (path2 == null))
			return false;
		
		BufferedInputStream in = null;
		BufferedOutputStream out = null;
		try {
			in = new BufferedInputStream(new FileInputStream(path1));
			// With append true, bytes go to the end of an existing path2; with false, path2 is
			// truncated first.
			out = new BufferedOutputStream(new FileOutputStream(path2, append));

			byte buffer[] = new byte[BUFFER];
			// read returns -1 at end of stream, and each chunk of cnt bytes is written as read, so
			// a short final chunk is handled.
			int cnt = in.read(buffer, 0, BUFFER);
			while (cnt != -1) {
				out.write(buffer, 0, cnt);
				cnt = in.read(buffer, 0, BUFFER);
			}
		} finally {
			// The output is flushed and closed before the input, so buffered bytes are written out
			// even when the loop threw.
			if (out != null) {
				out.flush();
				out.close();
			}
			if (in != null) {
				in.close();
			}
		}
		
		return true;
	}

	public static boolean appendFile(String path1, String path2) {
		try {
			return copy(path1, path2, true);
		}
		catch (Exception e) {
			return false;
		}
	}

	public static final boolean copyFile(String path1, String path2) {
		try {
			return copy(path1, path2, false);
		}
		catch (Exception e) {
			return false;
		}
	}

	@NonNull
    public static final byte[] readFile(String path, @Nullable StringBuilder errorMessage)
    {
    	if (path == null)
    	{
    		// path is null here, so the message reads "Path is null".
    		appendToStringBuilder(errorMessage, "Path is ", path);
    		return new byte[0];
		}

    	File file = new File(path);
    	if (!file.exists())
    	{
			appendToStringBuilder(errorMessage, "File does not exist: ", path);
    		return new byte[0];
    	}

		if (!file.isFile())
		{
			appendToStringBuilder(errorMessage, "Path is not a file: ", path);
			return new byte[0];
		}

    	int contentLength = (int) file.length();
    	// An empty file returns the empty array without being opened, which callers cannot tell
    	// apart from the error results.
    	if ( 0 == contentLength )
    		return new byte[0];

    	byte[] content = new byte[contentLength];
    	try
    	{
    		BufferedInputStream in = new BufferedInputStream( new FileInputStream(file));

    		try
    		{
    			// Expects the whole file from one read call; any shorter count is reported as an
    			// error and gives an empty array.
    			final int read = in.read(content, 0, contentLength);
    			if (read != contentLength)
    			{
    				appendToStringBuilder(errorMessage, "Error reading file: ", path);
    				return new byte[0];
    			}
    		}
    		finally
    		{
    			in.close();
    		}
    	}
    	catch (Exception e)
    	{
    		appendToStringBuilder(errorMessage, "Error reading file: ", path);
    		return new byte[0];
    	}
    	return content;
    }

	/**
	 * Does nothing when no builder is given, so callers may pass null to ignore messages. Messages
	 * are appended with no separator, so several calls on one builder run together.
	 */
	private static void appendToStringBuilder(StringBuilder errorMessage, String prefix, String path) {
		if (errorMessage != null)
		{
			errorMessage.append(prefix);
			errorMessage.append(path);
		}
	}

    public static final boolean deleteFileIfExists(String path) {
    	// A missing or null path counts as success, so a repeated call still returns true.
    	if (!isFileExists(path))
    	{
    		return true;
    	}
        try {
            return (new File(path)).delete();
        }
        catch (Exception e) {
            return false;
        }
    }

    public static final int getFileCRC32(String path) {
        byte[] content = readFile(path, null);
        
        CRC32 crc32 = new CRC32();
        crc32.reset();
        crc32.update(content);
        
        // getValue returns the unsigned 32-bit checksum in a long, and the cast keeps its low 32
        // bits, so values above 0x7FFFFFFF come back negative.
        return (int) crc32.getValue();
    }
    
    public static boolean isFileExists(String name) {
    	if (name != null) {
            File file = new File(name);
            return file.exists();
        }
    	return false;
    }

	/**
	 * Извлечение в файл журнала сообщений устройства.
	 *
	 * @param logFile Файл журнала.
	 * @return true, либо false в случае ошибки.
	 */
	public static boolean extractLogCat(File logFile) {
		try {
			if (!logFile.exists()) {
				// Creates an empty file first, so it exists even if logcat writes nothing.
				logFile.createNewFile();
			}

			// "-d" dumps the current log buffer to the file and exits instead of waiting for new messages.
			String command = "logcat -d -v time -f " + logFile.getAbsolutePath();
			// exec starts logcat and returns without waiting, so the file may still be filling
			// when true is returned.
			Runtime.getRuntime().exec(command);
			return true;
		}
		catch (IOException ioe) {
			return false;
		}
	}

    public static boolean dropDir(String inputDirPath) {
		if(inputDirPath == null) return false;

		File dir = new File(inputDirPath);

		// Returns whether the top entry itself was deleted; a child that fails to delete leaves
		// the directory non-empty, so this then returns false.
		return deleteRecursive(dir);
	}

	private static boolean deleteRecursive(@NonNull File fileOrDirectory) {

		if (fileOrDirectory.isDirectory()) {
			// Children go first because File.delete removes a directory only when it is empty.
			for (File child : fileOrDirectory.listFiles())
				deleteRecursive(child);
		}

		try {
			return fileOrDirectory.delete();
		}
		catch (Exception e) {
			return false;
		}

	}

	@NonNull
    public static String getExtension(String path) {

		if(path == null) return "";

		// MimeTypeMap treats the path as a URL; if it finds nothing, the part after the last dot
		// of the file name is used, in lower case.
		final String ext = MimeTypeMap.getFileExtensionFromUrl(path).toLowerCase();
		if (ext.length() != 0) {
			return ext;
		}

		final String name = new File(path).getName();
		// Fallback when MimeTypeMap found nothing: if the name has no dot the empty ext is
		// returned, otherwise everything after the last dot, so "archive.tar.gz" gives "gz".
		final int i = name.lastIndexOf('.');
		if(i == -1)
			return ext;
		else
			return name.substring(i + 1).toLowerCase();
	}

	public static boolean isImage(String path) {
		// getExtension already lowers the case, so "A.PNG" counts as an image, while a path with
		// no extension gives "", which does not match.
		return getExtension(path).matches(REGEXP_IMAGE_EXTENSION);
	}

	/**
	 * Возвращает путь, сформированный из переданных частей (например: папки, файла).
	 * Количество параметров может быть любым.
	 *
	 * @param params Список параметров.
	 * @return Итоговый путь либо null.
	 */
	public static String buildPath(String... params) {
		if(params == null || params.length == 0) return null;

		// The first part is kept as is, but later null or empty parts are skipped, so ("a", null,
		// "b.txt") joins to a then b.txt with the platform separator.
		String path = params[0];
		for(int i = 1; i < params.length; i++) {
			String param = params[i];
			if(param == null || param.isEmpty()) continue;

			File file = new File(path, param);
			path = file.getPath();
		}

		return path;
	}

	/**
	 * Прочитать содержимое файла.
	 *
	 * @param path Путь к файлу.
	 * @return Содержимое файла в виде строки или null, если путь не задан или файл не существует.
	 */
	public static String getFileContent(String path) {
		if (path == null) {
			return null;
		}

		File file = new File(path);
		if (!file.exists()) {
			return null;
		}

		StringBuilder content = new StringBuilder();
		try {
			BufferedReader reader = new BufferedReader(new FileReader(path));

			try {
				String line = reader.readLine();
				while (line != null) {
					// Lines are joined with "\n" only between them, so the result has no trailing
					// newline, and readLine has already stripped the original line endings.
					if(content.length() > 0) {
						content.append("\n");
					}

					content.append(line);
					line = reader.readLine();
				}
			} finally {
				reader.close();
			}
		} catch (Exception e) {
		}

		// If reading fails partway, the lines gathered so far are returned rather than null.
		return content.toString();
	}
}
