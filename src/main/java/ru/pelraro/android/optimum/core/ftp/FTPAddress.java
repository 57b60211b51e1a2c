package ru.pelraro.android.optimum.core.ftp;

import java.util.StringTokenizer;

import ru.pelraro.android.optimum.logic.Persons;

/**
 * Класс, описывающий один адрес FTP/SFTP
 * 
 */
class FTPAddress 
{
	/**
	 * Имя хоста
	 */
	private String _hostName;
	/**
	 * Порт
	 */
	private Integer _port;
	/**
	 * Имя пользователя
	 */
	private String _userName;
	/**
	 * Пароль
	 */
	private String _password;
	/**
	 * Путь
	 */
	private String _remotePath;
	/**
	 * Ошибка заполнения данных
	 */
	protected boolean _error;	
	/**
	 * Формат протокола
	 */
	private boolean _isSFTP;
	/**
	 * Исходный адрес FTP/SFTP
	 */
	private String _ftpAddress;
	/**
	 * Пароль по умолчанию
	 */
	private static final String DEFAULT_PASSWORD = "";
	/**
	 * Порт по умолчанию для FTP
	 */
	private static final int DEFAULT_PORT = 21;
	/**
	 * Порт по умолчанию для SFTP
	 */
	private static final int DEFAULT_PORT_SSL = 22;
	/**
	 * Префикс протокола FTP
	 */
	private static final String PROTOCOL_FTP = "ftp://";
	/**
	 * Префикс протокола SFTP
	 */
	private static final String PROTOCOL_SFTP = "sftp://";
	/**
	 * Символ соединения имени пользователя и хоста: user@
	 */
	private static final String AT_CHARACTER = "@";
	/**
	 * Символ соединения имени пользователя и пароля: user:password
	 */
	private static final String COLON_CHARACTER = ":";
	/**
	 * Символ разделения пути: 
	 * user:password@host:port/path
	 * user@host:port/path/subpath
	 */
	private static final String SEPARATOR_CHARACTER = "/";		

	public FTPAddress()
	{
		_userName = null;
		_password = null;
		_hostName = null;
		_port = null;
		_remotePath = null;
		_isSFTP = false;		
	}
	
	/**
	 * Получение адреса FTP/SFTP из БД
	 */
    @SuppressWarnings("deprecation")
	protected void loadAddressFromDB()
	{
		// атрибут агента: тип передачи (FTP/SFTP)
		final int attribute = Persons.getAgentAttributeInteger(16000290);
		// Any attribute value other than MODE_SFTP, including MODE_FTP or no mode at all, is
		// treated as plain FTP.
		_isSFTP = (attribute == FTPHelper.MODE_SFTP) ? true : false;
    	
		// атрибут агента: адрес FTP/SFTP
		_ftpAddress = Persons.getAgentAttributeString(16000291);	
		
		// An empty or missing address sets _error and leaves every parsed field null, so getPort()
		// then returns -1.
		if (_ftpAddress == null || _ftpAddress.equals("")) // нет адреса FTP/SFTP в базе
		{
			_error = true;
			return;
		}

		// получение адреса FTP/SFTP
		_error = false;
		
		String ftpAddress = _ftpAddress;
		
		if (_isSFTP) // SFTP
		{ 
			if (ftpAddress.indexOf(PROTOCOL_SFTP) != -1)
			{
				ftpAddress = ftpAddress.replace(PROTOCOL_SFTP, "");
			}
		}
		else // FTP
		{
			if (ftpAddress.indexOf(PROTOCOL_FTP) != -1)
			{
				ftpAddress = ftpAddress.replace(PROTOCOL_FTP, "");
			}
		}
		
		// получаем user_name:password@hostname:port/path 
		// получаем hostname:port/path 
		// в переменных
		String sUserAndPass = null; // user_name:password
		String sHostAndPath = null; // hostname:port/path
		String sPort = null; // hostname:port
		// StringTokenizer skips empty tokens, so "host/path" with no "@" yields a single token and
		// is rejected below. Tokens after the second "@" are dropped, so a password containing "@"
		// is cut short.
		StringTokenizer st = new StringTokenizer(ftpAddress, AT_CHARACTER);
		while (st.hasMoreElements())
		{
			String argument = st.nextToken();
			if (sUserAndPass == null)
			{
				sUserAndPass = argument;
			}
			else if (sHostAndPath == null)
			{
				sHostAndPath = argument;
			}
		}	
		
		// A user part is mandatory: "user@host" is accepted, while a bare host sets _error.
		if ((sUserAndPass == null) || (sHostAndPath == null))
		{
			_error = true;
		}
		else
		{	
			// получаем user_name и password
			st = new StringTokenizer(sUserAndPass, COLON_CHARACTER);
			// Only the first two colon-separated tokens are used. "user:pa:ss" gives the password
			// "pa", and "user:" gives the default password.
			while (st.hasMoreElements())
			{
				String argument = st.nextToken();
				if (_userName == null)
				{
					_userName = argument;
				}
				else
				{
					if (_password == null)
					{
						_password = argument;
					}
				}
			}
			if (_password == null) // пароль по умолчанию, если не задан
			{
				_password = DEFAULT_PASSWORD;
			}
			// получаем hostname:port и path
			st = new StringTokenizer(sHostAndPath, SEPARATOR_CHARACTER);
			// Leading, trailing and doubled slashes are lost when the path is rebuilt.
			// "host:21//a/b/" gives the path "a/b". With no path, _remotePath stays null.
			while (st.hasMoreElements())
			{
				String argument = st.nextToken();
				if (sPort == null)
				{
					sPort = argument;
				}
				else
				{
					if (_remotePath == null)
					{
						_remotePath = argument;
					}
					else
					{
						_remotePath += SEPARATOR_CHARACTER + argument;
					}
				}
			}
			// получаем hostname и port
			st = new StringTokenizer(sPort, COLON_CHARACTER);
			while (st.hasMoreElements())
			{
				String argument = st.nextToken();
				if (_hostName == null)
				{
					_hostName = argument;
				}
				else if (_port == null)
				{
					try
					{
						// Range is not checked, so a value such as 99999 or -5 is accepted as the
						// port.
						_port = Integer.parseInt(argument);
					}
					catch(NumberFormatException e)
					{
						// An invalid port still falls through to the default port below, so
						// callers must check _error rather than the port.
						_error = true;
						break;
					}
				}
			}
			if (_port == null) // порт по умолчанию, если не задан
			{
				// "user@host" gives port 21 in FTP mode and 22 in SFTP mode.
				_port = (_isSFTP) ? DEFAULT_PORT_SSL : DEFAULT_PORT;
			}
		}
	}
	
	/**
	 * Получить имя пользователя FTP/SFTP
	 * @return имя пользователя FTP/SFTP
	 */
	public String getUserName()
	{
		return _userName;
	}
	
	/**
	 * Задать имя пользователя FTP/SFTP
	 * @param userName имя пользователя
	 */
	public void setUserName(String userName)
	{
		_userName = userName;
	}
	
	/**
	 * Получить пароль FTP/SFTP
	 * @return пароль FTP/SFTP
	 */
	public String getPassword()
	{
		return _password;
	}
	
	/**
	 * Задать пароль FTP/SFTP
	 * @param password пароль FTP/SFTP
	 */
	public void setPassword(String password)
	{
		_password = password;
	}
	
	/**
	 * Получить имя хоста FTP/SFTP-соединения
	 * @return имя хоста FTP/SFTP-соединения
	 */
	public String getHostName()
	{
		return _hostName;
	}
	
	/**
	 * Задать имя хоста FTP/SFTP-соединения
	 * @param hostName имя хоста FTP/SFTP-соединения
	 */
	public void setHostName(String hostName)
	{
		_hostName = hostName;
	}
	
	/**
	 * Получить порт FTP/SFTP-соединения
	 * @return порт FTP/SFTP-соединения
	 */
	public int getPort()
	{
		// Returns -1 while no port has been parsed or set.
		return (_port != null) ? _port.intValue() : -1;
	}

	/**
	 * Задать порт FTP/SFTP-соединения
	 * @param port порт FTP/SFTP-соединения
	 */
	public void setPort(int port)
	{
		_port = port;
	}
	
	/**
	 * Получить путь к файлам на FTP/SFTP
	 * @return путь к файлам FTP/SFTP
	 */
	public String getRemotePath()
	{
		return _remotePath;
	}
	
	/**
	 * Задать путь к файлам на FTP/SFTP
	 * @param remotePath путь к файлам FTP/SFTP
	 */
	protected void setRemotePath(String remotePath)
	{
		_remotePath = remotePath;
	}

	/**
	 * Вернуть флаг использования SFTP
	 * @return флаг использования SFTP
	 */
	public boolean isSFTP()
	{
		return _isSFTP;
	}

	/**
	 * Задать флаг использования SFTP
	 * @param isSFTP флаг использования SFTP
	 */
	public void setSFTP(boolean isSFTP)
	{
		_isSFTP = isSFTP;
	}
	
	/**
	 * Вернуть FTP/SFTP адрес
	 * @return FTP/SFTP адрес
	 */
	public String getFtpAddress()
	{
		return _ftpAddress;
	}	
}
