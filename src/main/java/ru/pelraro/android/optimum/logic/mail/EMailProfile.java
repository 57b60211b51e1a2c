package ru.pelraro.android.optimum.logic.mail;

import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class EMailProfile {

	/**
	 * Тип шифрования соединения с почтовым сервером
	 */
	public enum ConnectionType {
		PLAINTEXT, SSL_TLS, STARTTLS;

		/**
		 * Only the two listed attribute values choose PLAINTEXT or SSL_TLS; anything else,
		 * including 0 for an unset attribute, falls back to STARTTLS.
		 */
		public static ConnectionType getByAttributeValue(int attribute) {
			ConnectionType connectionType;

			switch (attribute) {
			case Attributes.Value.ATTR_EMAIL_SMTP_CONNECTION_TYPE_PLAIN:
				connectionType = ConnectionType.PLAINTEXT;
				break;
			case Attributes.Value.ATTR_EMAIL_SMTP_CONNECTION_TYPE_SSL_TLS:
				connectionType = ConnectionType.SSL_TLS;
				break;
			default:
				connectionType = ConnectionType.STARTTLS;
			}
			return connectionType;
		}
	}

	// имя или IP SMTP-сервера
	private String _host;

	// порт SMTP-сервера
	private int _port;

	// имя пользователя
	private String _username;

	// пароль
	private String _password;

	// таймаут соединения, таймаут операций чтения/записи (в секундах)
	private int _timeout;

	// лимит на общий размер списка вложений, в байтах
	private int _attachMaxSize;

	// тип шифрования соединения с почтовым сервером
	private ConnectionType _connectionType;
	
	/**
	 * Создает объект из настроечных аттрибутов глобальных
	 * 
	 * @return EMailProfile
	 */
	public static EMailProfile create() {
		EMailProfile profile = new EMailProfile();
		
		profile._host = Persons.getAgentAttributeString(Attributes.ID.ATTR_EMAIL_SMTP_SERVER_NAME);
		// The port defaults to 25 when the attribute is absent; the other integers use the
		// accessor's own default.
		profile._port = Persons.getAgentAttributeInteger(Attributes.ID.ATTR_EMAIL_SMTP_PORT, 25);
		profile._username = Persons.getAgentAttributeString(Attributes.ID.ATTR_EMAIL_SMTP_EMAIL);
		profile._password = Persons.getAgentAttributeString(Attributes.ID.ATTR_EMAIL_SMTP_PASSWORD);
		profile._timeout = Persons.getAgentAttributeInteger(Attributes.ID.ATTR_EMAIL_SMTP_SERVER_TIMEOUTS);
		
		// атрибут хранит значение в Мб
		int size = Persons.getAgentAttributeInteger(Attributes.ID.ATTR_EMAIL_ATTACH_MAX_SIZE) * 1000 * 1000; 
		profile._attachMaxSize = size;

		profile._connectionType = ConnectionType.getByAttributeValue(Persons.getAgentAttributeInteger(Attributes.ID.ATTR_EMAIL_SMTP_CONNECTION_TYPE));
		
		return profile;
	}
	
	/**
	 * Создает объект из аттрибутов профиля E-mail-сервиса
	 * 
	 * @param profile AttributeValue
	 * 
	 * @return EMailProfile
	 */
	public static EMailProfile create(AttributeValue profile) {
		// Global agent attributes give the base values, and each attribute present on the profile
		// overrides its counterpart individually.
		EMailProfile emailProfile = create();
		
		if (profile == null) {
			return emailProfile;
		}
		
		AttributeValue av;

		av = profile.attributes().getFirstValue(Attributes.ID.ATTR_EMAIL_SMTP_SERVER_NAME);
		emailProfile._host = av != null ? av.getText() : emailProfile._host;

		av = profile.attributes().getFirstValue(Attributes.ID.ATTR_EMAIL_SMTP_PORT);
		emailProfile._port = av != null ? av.getInteger() : emailProfile._port;

		av = profile.attributes().getFirstValue(Attributes.ID.ATTR_EMAIL_SMTP_EMAIL);
		emailProfile._username = av != null ? av.getText() : emailProfile._username;

		av = profile.attributes().getFirstValue(Attributes.ID.ATTR_EMAIL_SMTP_PASSWORD);
		emailProfile._password = av != null ? av.getText() : emailProfile._password;

		av = profile.attributes().getFirstValue(Attributes.ID.ATTR_EMAIL_SMTP_SERVER_TIMEOUTS);
		emailProfile._timeout = av != null ? av.getInteger() : emailProfile._timeout;
		
		av = profile.attributes().getFirstValue(Attributes.ID.ATTR_EMAIL_ATTACH_MAX_SIZE);
		// The override applies the same megabyte-to-byte conversion as the global value.
		emailProfile._attachMaxSize = av != null ? av.getInteger() * 1000 * 1000 : emailProfile._attachMaxSize;
		
		av = profile.attributes().getFirstValue(Attributes.ID.ATTR_EMAIL_SMTP_CONNECTION_TYPE);
		emailProfile._connectionType = av != null ? ConnectionType.getByAttributeValue(av.getInteger()) : emailProfile._connectionType;
		
		return emailProfile;
	}

	/**
	 * Возвращает имя или IP SMTP-сервера
	 * 
	 * @return String
	 */
	public String host() {
		return _host;
	}

	/**
	 * Возвращает порт SMTP-сервера
	 * 
	 * @return int
	 */
	public int port() {
		return _port;
	}

	/**
	 * Возвращает имя пользователя
	 * 
	 * @return String
	 */
	public String username() {
		return _username;
	}

	/**
	 * Возвращает пароль
	 * 
	 * @return String
	 */
	public String password() {
		return _password;
	}

	/**
	 * Возвращает таймаут соединения, таймаут операций чтения/записи (в секундах)
	 * 
	 * @return int
	 */
	public int timeout() {
		return _timeout;
	}
	
	/**
	 * Возвращает лимит на общий размер списка вложений, в байтах
	 * 
	 * @return int
	 */
	public int attachmentMaxSize() {
		return _attachMaxSize;
	}

	/**
	 * Возвращает тип шифрования соединения с почтовым сервером
	 * 
	 * @return {@link ConnectionType}
	 */
	public ConnectionType getConnectionType() {
		return _connectionType;
	}

	/**
	 * Проверяет, включена ли возможность отправки почты из Обновления
	 * @return {@link Boolean} проверяет, включена ли возможность отправки почты из Обновления;
	 * <code>true</code> - включена, <code>false</code> - не включена;
	 */
	public static boolean supportEMailSendingEnabled() {
		String attr = Persons.getAgentAttributeString(Attributes.ID.ATTR_EMAIL_EMAIL_SEND_SUPPORT_TO);
		// Any non-blank attribute value counts as enabled.
		return attr.trim().length() > 0 ;
	}
	
	/**
	 * Выполняет проверку - включена ли возможность отправки документов из Android
	 * @return {@link Boolean} проверяет, включена ли возможность отправки документов из Android;
	 * <code>true</code> - включена, <code>false</code> - не включена;
	 */
	public static boolean documentsEMailSendingEnabled() {
		String attr = Persons.getAgentAttributeString(Attributes.ID.ATTR_EMAIL_EMAIL_SEND_DOCUMENTS_TO);
		return attr.trim().length() > 0 ;
	}
}
