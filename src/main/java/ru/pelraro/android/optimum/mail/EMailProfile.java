/*
 * Reads the agent's SMTP settings and recipient addresses from agent attributes into an immutable
 * profile, and builds outgoing messages from it. create must be used to obtain a filled profile,
 * because the default constructor leaves every field unset. createMessage picks the support or
 * documents recipient and composes the subject and body. The two static checks tell whether each
 * kind of sending is configured at all.
 */
package ru.pelraro.android.optimum.mail;

import java.io.File;
import java.util.Date;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.OptimumApplication;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class EMailProfile {
	private String _host;
	private int _port;
	private String _username;
	private String _password;
	private int _timeout;
	private int _attachMaxSize;
	private String _supportEMail;
	private String _documentsEMail;

	/**
	 * Each value is read once here, so attribute changes made after creation do not affect an
	 * existing profile.
	 */
	public static EMailProfile create() {
		// 1581 - SMTP адреc сервера отправки электронной почты;
		// 1583 - Номер TCP порта сервера отправки электронной почты;
		// 1586 - Имя учётной записи для аутентификации на почтовом сервере;
		// 1587 - Пароль для аутентификации на почтовом сервере;
		// 1584 - Таймаут соединения;
		// 1600 - Максимальный размер вложения, МБ;
		// 1589 - Email для списания и поддержания;
		// 1588 - Email для отправки документов.

		EMailProfile profile = new EMailProfile();

		profile._host = Persons.getAgentAttributeString(Attributes.ID.ATTR_EMAIL_SMTP_SERVER_NAME);
		// Falls back to port 25 when the attribute is absent.
		profile._port = Persons.getAgentAttributeInteger(Attributes.ID.ATTR_EMAIL_SMTP_PORT, 25);
		profile._username = Persons.getAgentAttributeString(Attributes.ID.ATTR_EMAIL_SMTP_EMAIL);
		profile._password = Persons.getAgentAttributeString(Attributes.ID.ATTR_EMAIL_SMTP_PASSWORD);
		// Kept in the attribute's own units; EMailUtils multiplies it by 1000 for JavaMail's
		// millisecond timeouts, so it is treated as seconds.
		profile._timeout = Persons.getAgentAttributeInteger(Attributes.ID.ATTR_EMAIL_SMTP_SERVER_TIMEOUTS);
		// Megabytes are converted to bytes with decimal factors, so 5 becomes 5,000,000, which
		// EMailUtils compares with the attachment's file length.
		profile._attachMaxSize =
				Persons.getAgentAttributeInteger(Attributes.ID.ATTR_EMAIL_ATTACH_MAX_SIZE) * 1000 * 1000;
		profile._supportEMail = Persons.getAgentAttributeString(Attributes.ID.ATTR_EMAIL_EMAIL_SEND_SUPPORT_TO);
		profile._documentsEMail = Persons.getAgentAttributeString(Attributes.ID.ATTR_EMAIL_EMAIL_SEND_DOCUMENTS_TO);

		return profile;
	}

	/**
	 * Возвращает email получателя в зависимости от того является ли письмо письмом списания поддержки или письмом с документами.
	 * @param isSupport Флаг "Списание поддержки".
	 * @return
	 */
	public String to(boolean isSupport) {
		// true selects the support address and false the documents address. Either may be empty if
		// the attribute is not set.
		return isSupport ? _supportEMail : _documentsEMail;
	}

	public String host() {
		return _host;
	}

	public int port() {
		return _port;
	}

	public String username() {
		return _username;
	}

	public String password() {
		return _password;
	}

	public int timeout() {
		return _timeout;
	}

	public int attachmentMaxSize() {
		return _attachMaxSize;
	}

	/**
	 * Создание email сообщения.
	 * @param profile настройки обмена сообщениями.
	 * @param path адрес прикрепляемого файла.
	 * @param isSupport письмо поддержки или письмо с документами.
	 * @return email сообщение.
	 */
	public static EMailMessage createMessage(EMailProfile profile, String path, boolean isSupport) {

		EMailMessage message = new EMailMessage();
		message.to = profile.to(isSupport);

		// A support message gets the subject "<distributor>-<agent name>", and its body adds ":"
		// and the current time. A missing distributor attribute or agent leaves that part empty.
		if (isSupport) {
			String agentNumber = Persons.getAgentAttributeString(Attributes.ID.ATTR_DISTRIBUTOR_NAME, "");
			Person agent = Persons.getAgent();
			String agenType = (agent == null) ? "" : agent.name();
			message.subject = agentNumber + "-" + agenType;
			message.body = agentNumber + "-" + agenType + ":" + new Date().toString();
		} else {
			File file = new File(path);
			// Every ".zip" in the file name is removed, so "/data/unload_12.zip" gives
			// "unload_12", which is appended to the localized subject prefix.
			String nameOfUnload = file.getName().replace(".zip", "");
			message.subject =
					OptimumApplication.app().getString(R.string.msg_email_unloading) + nameOfUnload;
			message.body = new Date().toString();
		}

		// The path is attached in both branches; EMailUtils skips the attachment only when the
		// path is an empty string.
		message.attachFileName = path;
		return message;
	}

	/**
	 * Возвращает istrue, если в настройках агента прописан Email для списания поддержки.
	 * @return
	 */
	public static boolean supportEMailSendingEnabled() {
		String attr = Persons.getAgentAttributeString(Attributes.ID.ATTR_EMAIL_EMAIL_SEND_SUPPORT_TO);
		// An address made only of whitespace counts as not configured.
		return (attr.trim().length() > 0);
	}

	/**
	 * Возвращает istrue, если в настройках агента прописан Email для отправки документов.
	 * @return
	 */
	public static boolean documentsEMailSendingEnabled() {
		String attr = Persons.getAgentAttributeString(Attributes.ID.ATTR_EMAIL_EMAIL_SEND_DOCUMENTS_TO);
		return (attr.trim().length() > 0);
	}
}
