/*
 * Keeps a static single-file process log and computes an MD5 fingerprint of its contents. initLog
 * must run before md5, because md5 reads the file list of the logger that initLog creates. Any
 * hashing failure is reported through the inherited error method, and md5 then returns the
 * fallback string.
 */
package ru.pelraro.android.optimum.common.log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.ArrayList;

public class LoggerProcess extends Logger
{
	public static void initLog(String logFilesFolder)
	{
		_logger = new LoggerBase(
				"ru.pelraro.android.process", 
				logFilesFolder,
				"process", 
				1);
	}

	private static LoggerBase _logger = null;

	private static final String TAG = "LoggerProcess";
	private static final String DEFAULT_MD5 = "unknown";

	public static final String md5()
	{
		return md5ForFile(_logger.getFiles());
	}

	private static String md5ForFile(ArrayList<File> files)
	{
		// The fallback is returned when no log file exists yet or when hashing throws.
		String res = DEFAULT_MD5;
		if(files == null || files.isEmpty())
			return res;
		
		FileInputStream input = null;
		try
		{
			// Only the first file is hashed, and initLog's file count of 1 makes getFiles return
			// at most one.
			File file = files.get(0);
			MessageDigest digest = MessageDigest.getInstance("MD5");
			
			input = new FileInputStream(file);
			byte[] dataBytes = new byte[1024];

			int nread = 0;
			while ((nread = input.read(dataBytes)) != -1)
			{
				digest.update(dataBytes, 0, nread);
			};
			
			byte[] mdbytes = digest.digest();

			StringBuffer sb = new StringBuffer("");
			for (int i = 0; i < mdbytes.length; i++)
			{
				// Adding 0x100 always yields three hex digits, and dropping the first keeps a
				// zero-padded pair, e.g. byte 0x0a becomes "10a" and then "0a".
				sb.append(Integer.toString((mdbytes[i] & 0xff) + 0x100, 16)
						.substring(1));
			}
			res = sb.toString();
		} catch (Exception e)
		{
			error(TAG, "Error occurred during logging running applications...", e);
		}
		finally
		{
			if(input != null)
			{
				try
				{
					input.close();
				} catch (IOException e)
				{
					error(TAG, "Could not close file with running processes!");
				}
			}
		}
		return res;
	}
}
