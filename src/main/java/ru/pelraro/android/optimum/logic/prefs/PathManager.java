package ru.pelraro.android.optimum.logic.prefs;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

import ru.pelraro.android.optimum.common.util.FileUtils;

/**
 * Устанавливает и предоставляет пути к базам данных и файлам программы.
 */
public class PathManager {

	public static final String PATH_BACKUP = "backup";
	
	/**
	 * All four fields stay null until init is called, and every path built from them depends on
	 * that call.
	 */
	public static String DATABASE_FILENAME;
	public static String GPS_DATABASE_FILENAME;
	public static String SYNC_DATABASE_FILENAME;
	public static String BASE_PATH;
	
	public static void init(String base, String db, String gpsDb, String syncDb) {	
		BASE_PATH = base;
		DATABASE_FILENAME = db;
		GPS_DATABASE_FILENAME = gpsDb;
		SYNC_DATABASE_FILENAME = syncDb;
	}
	
	/**
	 * Возвращает путь к БД, заданной при инициализации.
	 * 
	 * @param context текущий контекст
	 * 
	 * @return путь к БД
	 */
	public static String getDatabasePath(Context context) {
		return context.getDatabasePath(DATABASE_FILENAME).getPath();
	}

	/**
	 * Возвращает путь к БД с данными от gps-модулей.
	 * 
	 * @param context текущий контекст
	 * 
	 * @return путь к БД с данными от gps-модулей.
	 */
	public static String getGpsDatabasePath(Context context) {
		return context.getDatabasePath(GPS_DATABASE_FILENAME).getPath();
	}

	/**
	 * Возвращает путь к БД синхронизации.
	 * 
	 * @param context текущий контекст
	 * 
	 * @return путь к БД синхронизации
	 */
	public static String getSyncDatabasePath(Context context) {
		return context.getDatabasePath(SYNC_DATABASE_FILENAME).getPath();
	}
	
	/**
	 * Возвращает путь к папке с папками с базами на съёмном носителе (от sd карты).
	 * 
	 * @return путь к папке с папками с базами
	 */
	public static final String getExternalDatabasePath(String dbName) {
		return FileUtils.buildPath(getExternalStorageDirectory(), dbName);
	}

	/**
	 * Возвращает путь к папке загрузки обновлений программы.
	 * 
	 * @return путь к папке загрузки обновлений программы.
	 */
	public static String getUpdatesPath() {
		return FileUtils.buildPath(getExternalStorageDirectory(), BASE_PATH, "updates");
	}
	
	/**
	 * Возвращает путь к папке с аттачами для текущей базы на съёмном носителе (от sd карты).
	 * 
	 * @return путь к папке с аттачами
	 */
	public static String getAttachmentsPath() {
		return FileUtils.buildPath(
				getExternalStorageDirectory(),
				BASE_PATH,
				"attachments");
	}
	
	/**
	 * Возвращает путь к папке с временными файлами.
	 * 
	 * @return путь к папке с временными файлами
	 */
	public static String getAttachmentsTempPath() {
		return FileUtils.buildPath(
				getExternalStorageDirectory(),
				BASE_PATH,
				"attachments",
				"temp");
	}
	
	/**
	 * Возвращает путь к папке с картинками.
	 * 
	 * @return путь к папке с картинками
	 */
	public static String getImagesPath() {
		return FileUtils.buildPath(getExternalStorageDirectory(), BASE_PATH, "images");
	}
	
	/**
	 * Path (from the sd card root) of the folder with the images of the surveys.
	 */
	public static String getLocalSurveysPath() {
		return FileUtils.buildPath(BASE_PATH, "surveys");
	}

	/**
	 * Возвращает путь к папке с хранилищем шрифтов.
	 * 
	 * @return путь к папке со шрифтами.
	 */
	public static String getFontPath() {
		return FileUtils.buildPath(getExternalStorageDirectory(), BASE_PATH, "fonts");
	}
	
	/**
	 * Возвращает путь к папке с файлами событий текущей базы на съёмном носителе (от sd карты).
	 * 
	 * @return путь к папке с файлами событий.
	 */
	public static String getEventsFilesPath() {
		return FileUtils.buildPath(
				getExternalStorageDirectory(),
				BASE_PATH,
				"eventfiles");
	}
	
	/**
	 * Возвращает путь к папке с временными файлами.
	 * 
	 * @return путь к папке с временными файлами файлов событий.
	 */
	public static String getEventsFilesTempPath() {
		return FileUtils.buildPath(
				getExternalStorageDirectory(),
				BASE_PATH,
				"eventfiles",
				"temp");
	}
	
	/**
	 * Возвращает путь к папке с временными файлами.
	 * 
	 * @return путь к папке с временными файлами
	 */
	public static String getTempPath() {
		// Unlike most of these getters, this one creates the folder as a side effect.
		return createIfNecessary(
				FileUtils.buildPath(
						getExternalStorageDirectory(),
						BASE_PATH, "temp"));
	}
	
	/**
	 * Path of a folder inside the program's folder on the sd card, created if missing.
	 *
	 * @param folder folder name ("" for the program's folder itself)
	 * @return full path of the folder
	 */
	public static String getOptimumPath(String folder) {
		return createIfNecessary(
				FileUtils.buildPath(
						getExternalStorageDirectory(),
						BASE_PATH, folder));
	}
	
	/**
	 * Path of the folder for PDF files the program makes (price tags).
	 *
	 * @return path of the PDF folder
	 */
	public static String getPdfPath() {
		return FileUtils.buildPath(getExternalStorageDirectory(), BASE_PATH, "pdf");
	}

	/**
	 * Возвращает путь к папке с lua-скриптами.
	 * 
	 * @return путь к папке с lua-скриптами
	 */
	public static String getLuaPath() {
		return FileUtils.buildPath(getExternalStorageDirectory(), BASE_PATH, "lua");
	}
	
	/**
	 * Возвращает путь к папке с профильными файлами.
	 * 
	 * @return путь к папке с профильными файлами
	 */
	public static String getProfilePath() {
		return FileUtils.buildPath(getExternalStorageDirectory(), BASE_PATH, "profile");		
	}
	
	/**
	 * Возвращает путь к настройкам программы из папки программы.
	 * 
	 * @return путь к папке с настройками
	 * @throws IOException 
	 */
	public static String getSettingsPath(Context context) throws IOException {
		// Settings are reached by going up one level from the files directory into shared_prefs;
		// the ".." is left in the returned path.
		return FileUtils.buildPath(context.getFilesDir().getPath(), "../shared_prefs");
	}
	
	/**
	 * Возвращает путь к внешней помощи.
	 * 
	 * @return путь к папке с помощью
	 */
	public static String getHelpPath() {
		return createIfNecessary(FileUtils.buildPath(getExternalStorageDirectory(), BASE_PATH, "help"));
	}
	
	/**
	 * Возвращает путь к папке с SQL-запросами.
	 * 
	 * @return путь к папке с SQL-запросами
	 */
	public static String getSqlRequestsPath() {
		return createIfNecessary(FileUtils.buildPath(getExternalStorageDirectory(), "OptimumSql"));
	}
	
	public static String getExternalStorageDirectory() {
		return Environment.getExternalStorageDirectory().toString();
	}
	
	/**
	 * Возвращает путь к бекап файлу, в зависимости от того, где хранится папка с бэкапами.
	 * 
	 * @param context текущий контекст
	 * @param external true, если файл бэкапа нужен на внешнем носителе
	 * @return путь к файлу бэкапа
	 */
	public static String getBackupPath(Context context, boolean external) {
		// The backup folder is created under external storage or internal files depending on the
		// flag; the file name depends on DATABASE_FILENAME being set by init.
		return FileUtils.buildPath(
				createIfNecessary(
						FileUtils.buildPath(
								(external) ? getExternalStorageDirectory() : context.getFilesDir().getPath(), 
								PATH_BACKUP)),
				"backup_" + DATABASE_FILENAME);
	}
	
	/**
	 * Возвращает путь к папке с дампами.
	 * 
	 * @return путь к папке с дампами
	 */
	public static String getDumpPath() {
		return createIfNecessary(FileUtils.buildPath(getExternalStorageDirectory(), "dump"));
	}

	/**
	 * Возвращает путь к папке с отчетами об ошибках.
	 * 
	 * @return путь к папке с отчетами об ошибках
	 */
	public static String getCrashPath(Context context) {
		return createIfNecessary(FileUtils.buildPath(context.getFilesDir().getPath(), "crash"));
	}
	/**
	 * Возвращает полный путь для заданной локальной папки.
	 * 
	 * @param localPath путь от корня sd карты
	 * @return полный путь к файлу
	 */
	public static String getFullPath(String localPath) {
		return FileUtils.buildPath(getExternalStorageDirectory(), localPath);
	}
	
	/**
	 * Возвращает локальный путь для заданной полной папки.
	 * 
	 * @param fullPath полный путь от корня
	 * @return локальный путь к файлу от корня sd карты
	 */
	public static String getLocalPath(String fullPath) {
		String sdRoot = getExternalStorageDirectory();
		// Only a prefix followed by a separator is removed. replaceFirst reads the root as a
		// regular expression, so special characters in it are not taken literally.
		return fullPath.startsWith(sdRoot) 
				? fullPath.replaceFirst(sdRoot + File.separator, "") 
				: fullPath;
	}
	
	/**
	 * Возвращает локальный путь папки с аттачами для текущей базы на съёмном носителе (от sd карты).
	 * 
	 * @return локальный путь к папке с аттачами
	 */
	public static String getLocalAttachmentsPath() {
		return FileUtils.buildPath(BASE_PATH, "attachments");
	}
	
	/**
	 * Возвращает локальный путь к папке с временными файлами.
	 * 
	 * @return локальный путь к папке с временными файлами
	 */
	public static String getLocalAttachmentsTempPath() {
		return FileUtils.buildPath(BASE_PATH, "attachments", "temp");
	}
	
	/**
	 * Local path (from the sd card root) of the folder with the messages' attachments.
	 */
	public static String getLocalMessagesAttachmentsPath() {
		return FileUtils.buildPath(BASE_PATH, "messagesattachments");
	}

	/**
	 * Local path of the folder with the messages' attachments not yet accepted.
	 */
	public static String getLocalMessagesAttachmentsTempPath() {
		return FileUtils.buildPath(BASE_PATH, "messagesattachments", "temp");
	}

	/**
	 * Возвращает локальный путь к папке с файлами событий текущей базы на съёмном носителе (от sd карты).
	 * 
	 * @return локальный путь к папке с файлами событий.
	 */
	public static String getLocalEventsFilesPath() {
		return FileUtils.buildPath(BASE_PATH, "eventfiles");
	}
	
	/**
	 * Возвращает локальный путь к папке с временными файлами.
	 * 
	 * @return локальный путь к папке с временными файлами файлов событий.
	 */
	public static String getLocalEventsFilesTempPath() {
		return FileUtils.buildPath(BASE_PATH, "eventfiles", "temp");
	}
	
	/**
	 * Возвращает локальный путь к профильным файлам.
	 * 
	 * @return локальный путь к папке с профильными файлами
	 */
	public static String getLocalProfilePath() {
		return FileUtils.buildPath(BASE_PATH, "profile");
	}
	
	/**
	 * Возвращает локальный путь к картинкам.
	 * 
	 * @return локальный путь к папке с картинками
	 */
	public static String getLocalImagesPath() {
		return FileUtils.buildPath(BASE_PATH, "images");
	}
	
	/**
	 * Возвращает локальный путь к шрифту.
	 * 
	 * @return локальный путь к папке с шрифтом.
	 */
	public static String getLocalFontPath() {
		return FileUtils.buildPath(BASE_PATH, "fonts");
	}
	
	
	//---- Вспомогательные методы
	
	/**
	 * Создаёт и возвращает папку по указанному пути, если она ещё не существует.
	 * 
	 * @param path путь к папке
	 * 
	 * @return путь к папке 
	 */
	private static String createIfNecessary(String path) {
		File file = new File(path);
		
		// The mkdirs result is ignored, so the path is returned even when the folder could not be
		// created.
		file.mkdirs();
		
		return file.getPath();
	}
}
