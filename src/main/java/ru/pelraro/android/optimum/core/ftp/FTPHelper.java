package ru.pelraro.android.optimum.core.ftp;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.app.AppHelper;
import ru.pelraro.android.optimum.core.log.Logger;
import ru.pelraro.android.optimum.logic.Persons;

/**
 * Класс, описывающий бизнес-логику FTP/SFTP
 * 
 */
public class FTPHelper 
{
	/**
	 * Признак автоматической передачи файла через FTP
	 */
	public static final int MODE_FTP = 1;
	/**
	 * Признак автоматической передачи файла через SFTP
	 */
	public static final int MODE_SFTP = 2;
	
	/**
	 * Lazy and unsynchronised, so this is meant only for calls from a single thread.
	 */
	private static FTPHelper sInstance;
	
	private static final String TAG = "FTPHelper";
	
	private UploadFileTask _task;
	
	/**
	 * Получение экземпляра класса
	 * @return экземпляр класса
	 */
	public static FTPHelper getInstance()
	{
		if (sInstance == null)
		{
			sInstance = new FTPHelper();
		}
		return sInstance;
	}
	
	/**
	 * Конструктор
	 */
	private FTPHelper()
	{
	}
	
	/**
	 * Проверка на необходимость автоматической передача файла через FTP
	 * @return true, если необходимо автоматическая передача файла через FTP
	 */
	@SuppressWarnings("deprecation")
	public boolean isNeedAutoUploadFile(Context context)
	{
		// Debug builds never upload automatically.
		if (AppHelper.isDebug(context))
		{
			return false;
		}
		
		// атрибут агента: тип передачи (FTP/SFTP)
		final int attribute = Persons.getAgentAttributeInteger(16000290);
		if (attribute == MODE_FTP || attribute == MODE_SFTP)
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Передачи файла на FTP-сервер
	 * @param file
	 */
	@SuppressWarnings("deprecation")
	public void uploadFile(Context context, File file)
	{
		// Requests made while an upload is running are dropped, not queued.
		if (_task != null && _task.isExecute())
		{
			return;
		}
		
		Logger.debug(TAG, "FTP uploadFile(), file = %s", file);
		
		// добавление файла в очередь на FTP/SFTP-выгрузку
		List<File> fileList = new ArrayList<File>();
		fileList.add(file);

		// проверка FTP/SFTP-адреса
		final FTPConnection connection = FTPConnection.getConnection(fileList);
		if (connection == null)
		{
			// Reads the mode again for the message. Any value other than MODE_FTP, including an
			// unset one, reports the SFTP address error.
			if(Persons.getAgentAttributeInteger(16000290) == MODE_FTP)
			{
				// вывод ошибки об неверном адресе
				Toast.makeText(context, R.string.ftp_address_error, Toast.LENGTH_LONG).show();
			}
			else
			{
				Toast.makeText(context, R.string.sftp_address_error, Toast.LENGTH_LONG).show();				
			}
			return;
		}
		
		execute(context, connection);
	}
	
	/**
	 * Отправка файла на FTP-сервер
	 */
	@SuppressWarnings("deprecation")
	private void execute(Context context, FTPConnection connection)
	{
		// Предпочитаемая сеть: Wi-Fi
		ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// This is a deprecated global preference, and newer Android releases ignore it.
		manager.setNetworkPreference(ConnectivityManager.TYPE_WIFI);
		
    	_task = new UploadFileTask(context, connection);
    	// Uses the thread pool so the upload runs alongside other AsyncTasks instead of waiting in
    	// the serial executor.
    	_task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);		
	}
}
