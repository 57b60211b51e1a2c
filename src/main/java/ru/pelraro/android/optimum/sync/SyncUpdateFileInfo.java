/*
 * Holds one update-file record announced by the server, plus the decisions SyncUpdateManager makes
 * about it. read fills the first six fields from the stream in wire order. The remaining fields
 * keep their defaults until SyncUpdateManager.checkUpdateFileInfo sets them.
 */
package ru.pelraro.android.optimum.sync;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Date;

import ru.pelraro.android.optimum.sync.common.Types;

public class SyncUpdateFileInfo
{
	public int id;                                     // ID файла на сервере
	public String strFileName;                         // Имя файла
	public Date   dtUploadTime;                        // Время загрузки файла
	public String strFileVersion;                      // Версия файла
	public int nFileSize;                              // Размер файла
	public int reserved;                               // Зарезервировано

	public boolean fileMustBeIgnored;                  // Если = true - файл получать не надо
	public String writeToFileName;                     // Файл записи результата
	/**
	 * Length and CRC32 of the partial local file, used to resume a download; both are zero for a
	 * fresh start.
	 */
	public long existingFileLength;
	public long existingFileCRC32;

	static public SyncUpdateFileInfo read(DataInputStream dis) throws IOException
	{
		SyncUpdateFileInfo fi = new SyncUpdateFileInfo();
		
		fi.id = Types.getInt(dis);
		fi.strFileName = Types.getStringUTF16(dis);
		fi.dtUploadTime = Types.getDate(dis);
		fi.strFileVersion = Types.getStringUTF16(dis);
		fi.nFileSize = Types.getInt(dis);
		fi.reserved = Types.getInt(dis);

		return fi;
	}	
}
