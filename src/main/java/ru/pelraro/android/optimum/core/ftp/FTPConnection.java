package ru.pelraro.android.optimum.core.ftp;

import java.io.File;
import java.util.List;

import ru.pelraro.android.optimum.logic.Persons;

/**
 * Класс, описывающий активное соединение с FTP
 * 
 */
class FTPConnection extends FTPAddress 
{
	/**
	 * Очередь файлов на импорт на FTP-сервер
	 */
	private List<File> _files;
	
	/**
	 * Позиция файла на импорт
	 */
	private long position = 0;
	
	/**
	 * Флаг перехода к новому нормеру
	 */
	private boolean _nextItem;
	
	/**
	 * Оставшееся кол-во попыток подключения для одного файла
	 */
	private int _attempts;
	
	/**
	 * Общее максимальное кол-во попыток подключения для одного файла
	 */
	private int _maxAttempts;
	
	/**
	 * Конструктор
	 * @param hostName
	 * @param userName
	 * @param password
	 * @param port
	 * @param remotePath
	 * @param isSFTP
	 * @param files
	 */
	public FTPConnection(String hostName, String userName,
			String password, int port, String remotePath,
			boolean isSFTP, List<File> files)
	{
		setHostName(hostName);
		setPort(port);
		setUserName(userName);
		setPassword(password);
		setRemotePath(remotePath);
		setSFTP(isSFTP);
		_files = files;
		calculateMaxAttempts();
		// The attempt counter starts full. isFirstAttempt() becomes true only after the first
		// decrementAttempts().
		_attempts = _maxAttempts;
		_nextItem = true;
	}
	
	/**
	 * Конструктор, адрес берётся из БД
	 * @param files
	 */
	public FTPConnection(List<File> files)
	{
		loadAddressFromDB();
		_files = files;
		calculateMaxAttempts();
		_attempts = _maxAttempts;
		_nextItem = true;
	}
	
	/**
	 * Создание соединения по адресу из БД
	 * @param files
	 * @return соединение или null, если адрес задан с ошибкой
	 */
	static FTPConnection getConnection(List<File> files)
	{
		FTPConnection connection = new FTPConnection(files);
		// Any parse error, including a bad port, makes the connection unusable, and null is
		// returned instead.
		if (connection._error)
		{
			return null;
		}
		return connection;
	}
	
	/**
	 * Определение общего максимального кол-ва попыток подключения для одного файла
	 */
	private void calculateMaxAttempts()
	{
		// атрибут агента: кол-во попыток, по умолчанию 1
		_maxAttempts = Persons.getAgentAttributeInteger(16000292, 1);
	}
	
	/**
	 * Проверка на переход к новому нормеру 
	 * @return флаг перехода к новому нормеру
	 */
	public boolean getNextItem()
	{
		return _nextItem;
	}
	
	/**
	 * Установить флаг перехода к новому нормеру
	 */
	public void setNextItem()
	{
		_nextItem = false;
	}
	
	/**
	 * Вернуть текущий файл для передачи на FTP-сервер
	 * @return текущий файл для передачи на FTP-сервер
	 */
	public File getFile()
	{
		// The head of the queue is the current file. This throws if the list is empty, which is
		// only possible after next() returned false.
		return _files.get(0);
	}
	
	/**
	 * Кол-во оставшихся попыток подключения для одного файла
	 * @return кол-во оставшихся попыток подключения для одного файла
	 */
	public int getAttempts()
	{
		return _attempts;
	}
	
	/**
	 * Убавить кол-во оставшихся попыток подключения для одного файла
	 */
	public void decrementAttempts()
	{
		_attempts--;
	}
	
	/**
	 * Проверка на первую попытку подключения для одного файла
	 * @return true, если первая попытка подключения для одного файла
	 */
	public boolean isFirstAttempt()
	{
		// With the default of 1 attempt, _attempts is 0 after one decrement, so the first attempt
		// is also the last.
		return (_attempts == _maxAttempts-1) ? true : false;
	}
	
	/**
	 * Сброс кол-во оставшихся попыток подключения для одного файла
	 * @param pos позиция файла на импорт
	 */
	public void resetAttemptsIfNeed(long pos)
	{
		// Attempts are refilled only when the transfer has gone further than before, so retries
		// that make progress do not use up the budget. For example, attempts 3 -> 2, then pos 500
		// > 0 refills them to 3.
		if(pos > this.position)
		{
			_attempts = _maxAttempts;
			this.position = pos;
		}
	}
	
	/**
	 * Перейти к передаче на FTP-сервер следующего файла в очереди
	 * @return true, если в очереди остались файлы для передачи на FTP-сервер
	 */
	public boolean next()
	{
		_nextItem = true;
		_attempts = _maxAttempts;
		position = 0;
		// This changes the caller's list, which getConnection() received from uploadFile().
		_files.remove(0);
		return (_files.isEmpty()) ? false : true;
	}
}
