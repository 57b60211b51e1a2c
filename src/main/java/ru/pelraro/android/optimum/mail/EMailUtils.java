/*
 * Sends an EMailMessage over authenticated STARTTLS SMTP using the settings in an EMailProfile,
 * and reports the outcome as an EMailResult instead of throwing. sendMail first checks the
 * attachment size, then builds the JavaMail properties and the MIME message via createMimeMessage,
 * and connects, sends and closes the transport.
 */
package ru.pelraro.android.optimum.mail;

import java.io.File;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import ru.pelraro.android.optimum.common.log.Logger;

/**
 * Класс для работы с почтой.
 */
public class EMailUtils {
	/**
	 * Every outcome of sendMail; any failure other than an oversized attachment becomes
	 * EMAIL_SENDING_ERROR.
	 */
	public enum EMailResult {
		EMAIL_SENT, EMAIL_SENDING_ERROR, EMAIL_ATTACH_IS_TO_BIG
	}

	/**
	 * A null attachFileName makes new File throw NullPointerException, which the catch below turns
	 * into EMAIL_SENDING_ERROR. An empty name gives length 0, passes the size check and sends
	 * without an attachment.
	 */
	public static EMailResult sendMail(EMailMessage message, EMailProfile profile) {
		EMailResult result;

		try {
			File attachedFile = new File(message.attachFileName);
			long sizeOfFile = attachedFile.length();

			// With a 5 MB limit (5,000,000 bytes), a 5,000,001-byte file is rejected before any
			// network connection is made.
			if (sizeOfFile > profile.attachmentMaxSize()) {
				Logger.error("SendMail", "Error: attach file is to big. SizeOfFile = %d",
						sizeOfFile);
				result = EMailResult.EMAIL_ATTACH_IS_TO_BIG;
			} else {
				Properties mailProps = new Properties();
				mailProps.put("mail.smtp.auth", "true");
				mailProps.put("mail.smtp.starttls.enable", "true");
				// The profile's timeout is multiplied by 1000, so 30 becomes "30000" ms for
				// connecting, reading and writing.
				mailProps.put("mail.smtp.connectiontimeout",
						Integer.toString(1000 * profile.timeout()));
				mailProps.put("mail.smtp.timeout", Integer.toString(1000 * profile.timeout()));
				mailProps.put("mail.smtp.writetimeout", Integer.toString(1000 * profile.timeout()));

				// Session.getDefaultInstance returns a process-wide session, created with the
				// properties passed on the first call.
				Session session = Session.getDefaultInstance(mailProps);
				MimeMessage mimeMessage = createMimeMessage(session, message, profile.username());

				Transport transport = session.getTransport("smtp");
				transport.connect(profile.host(), profile.port(), profile.username(),
						profile.password());
				// Sends only to the TO recipients that createMimeMessage set, which is the single
				// address in message.to.
				transport.sendMessage(mimeMessage, mimeMessage.getRecipients(Message.RecipientType.TO));
				// Reached only after a successful send. If sendMessage throws, close is skipped
				// and the exception goes to the catch.
				transport.close();

				Logger.info("SendMail", "E-mail sent to=%s; attach=%s", message.to,
						message.attachFileName);
				result = EMailResult.EMAIL_SENT;
			}
		} catch (Exception e) {
			Logger.error("SendMail", "Error", e);
			result = EMailResult.EMAIL_SENDING_ERROR;
		}

		return result;
	}

	/**
	 * Builds a multipart message whose sender and From are both the SMTP login name. The first
	 * part is the plain-text body, and the second is the file, added only when a name is given.
	 */
	private static MimeMessage createMimeMessage(Session session, EMailMessage message, String from)
			throws Exception {

		Multipart multiPart = new MimeMultipart();
		MimeMessage mimeMessage = new MimeMessage(session);
		mimeMessage.setSender(new InternetAddress(from));
		mimeMessage.setFrom(new InternetAddress(from));
		mimeMessage.setRecipient(Message.RecipientType.TO, new InternetAddress(message.to));
		mimeMessage.setSubject(message.subject);

		BodyPart messageBodyPart = new MimeBodyPart();
		messageBodyPart.setText(message.body);
		multiPart.addBodyPart(messageBodyPart);

		if (!message.attachFileName.equalsIgnoreCase("")) {
			File file = new File(message.attachFileName);
			String filename = file.getName();

			messageBodyPart = new MimeBodyPart();

			DataSource source = new FileDataSource(message.attachFileName);

			messageBodyPart.setDataHandler(new DataHandler(source));
			// The attachment is labelled with the file's base name, not its full path.
			messageBodyPart.setFileName(filename);

			multiPart.addBodyPart(messageBodyPart);
		}

		mimeMessage.setContent(multiPart);

		return mimeMessage;
	}
}
