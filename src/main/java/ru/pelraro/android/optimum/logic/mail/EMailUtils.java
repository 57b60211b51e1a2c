/*
 * Sends an EMailMessage over SMTP with JavaMail, using the connection settings of an EMailProfile.
 * sendMail first rejects any attachment larger than the profile limit. It then sets session
 * properties for the chosen encryption mode and timeouts and authenticates with the profile
 * username and password. Finally it passes the multipart message from createMimeMessage to
 * Transport.send. Every exception is logged and returned as EMAIL_SENDING_ERROR rather than
 * thrown.
 */
package ru.pelraro.android.optimum.logic.mail;

import java.io.File;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Authenticator;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import ru.pelraro.android.optimum.logic.log.Logger;

public class EMailUtils {
	
	/**
	 * Result of sendMail: sent, failed with an exception, or stopped before connecting because an
	 * attachment was too large.
	 */
	public enum EMailResult {
		EMAIL_SENT, EMAIL_SENDING_ERROR, EMAIL_ATTACH_IS_TO_BIG
	}

	/**
	 * Отсылает электронное сообщение
	 * 
	 * @param message		electronic message
	 * @param profile		e-mail profile
	 *
	 * @return EMailResult
	 */
	public static EMailResult sendMail(EMailMessage message, final EMailProfile profile) {

        try {
			
			// Each file is checked on its own against attachmentMaxSize, not the sum of all files.
			// With a limit of 5000000 bytes, a 6000000-byte file stops the send before any
			// connection is made. File.length returns 0 for a missing path, so such a path passes
			// this check.
			for (String attach: message.getAttachments()) {
				File file = new File(attach);
				long SizeOfFile = file.length();
				if(SizeOfFile > profile.attachmentMaxSize()) {
					Logger.error("SendMail", "Error: attach file is to big. File = %s, SizeOfFile = %d", attach, SizeOfFile);
					return EMailResult.EMAIL_ATTACH_IS_TO_BIG;
				}
			}

            Properties props = new Properties();
            props.put("mail.smtp.auth", "true");
            props.put("mail.smtp.host", profile.host());
            props.put("mail.smtp.port", Integer.toString(profile.port()));
            // SSL_TLS encrypts the socket from the start on the same port, STARTTLS upgrades a
            // plain connection, and PLAINTEXT adds nothing.
            switch (profile.getConnectionType()) {
				case SSL_TLS:
					props.put("mail.smtp.ssl.enable", "true");
					props.put("mail.smtp.socketFactory.port", Integer.toString(profile.port()));
					props.put("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
					break;
				case STARTTLS:
					props.put("mail.smtp.starttls.enable", "true");
					break;
				case PLAINTEXT:
				default:
					break;
			}

            // таймаут обращения к серверу
            props.put("mail.smtp.connectiontimeout", Integer.toString(profile.timeout() * 1000));
            // Profile timeouts are in seconds, but these properties take milliseconds, so a
            // timeout of 30 becomes "30000".
            props.put("mail.smtp.timeout", Integer.toString(profile.timeout() * 1000));
            props.put("mail.smtp.writetimeout", Integer.toString(profile.timeout() * 1000));

            Session session = Session.getInstance(props, new Authenticator() {
                protected PasswordAuthentication getPasswordAuthentication() {
                    return new PasswordAuthentication(profile.username(), profile.password());
                }
            });

			// The profile username is also the sender address. It is parsed by InternetAddress,
			// and a malformed value throws, which ends in EMAIL_SENDING_ERROR.
			MimeMessage mimeMessage = createMimeMessage(session, message, profile.username());
			
			Transport.send(mimeMessage);
            Logger.info("SendMail", "E-mail sent to=%s; attach=%s", message.getTo(), message.getAttachments());
        } catch (Exception e) {
            Logger.error("SendMail", "Error", e);
			return EMailResult.EMAIL_SENDING_ERROR;
        }
		return EMailResult.EMAIL_SENT;
	}

	/**
	 * Создает объект сообщения с параметрами
	 * 
	 * @param session
	 * @param message
	 * @param sender
	 * 
	 * @return MimeMessage
	 */
	private static MimeMessage createMimeMessage(Session session, EMailMessage message, String sender) throws Exception {

		Multipart multipart = new MimeMultipart();
		MimeMessage mimeMessage = new MimeMessage(session);
		// Both the Sender and From headers are set; a single recipient is parsed from getTo().
		mimeMessage.setSender(new InternetAddress(sender));
		mimeMessage.setFrom(new InternetAddress(sender));
		mimeMessage.setRecipient(Message.RecipientType.TO,  new InternetAddress(message.getTo()));
		mimeMessage.setSubject(message.getSubject());

		// текст сообщения
		BodyPart messageBodyPart = new MimeBodyPart();
		// Text and signature share one plain-text part. The signature is added after a blank line,
		// and only when it is non-empty.
		StringBuilder stringMail = new StringBuilder(message.getText());
		String signature = message.getSignature();
		if (signature.length() > 0) {
			stringMail.append("\n\n");
			stringMail.append(signature);
		}
		messageBodyPart.setText(stringMail.toString());

		multipart.addBodyPart(messageBodyPart);

		// вложения
		for (String attach: message.getAttachments()) {
			// Only the last path segment is used as the attachment name, so a path ending in
			// reports/order.pdf is sent as order.pdf.
			String filename = new File(attach).getName();
			messageBodyPart = new MimeBodyPart();
			FileDataSource source = new FileDataSource(attach);
			DataHandler handler = new DataHandler(source);
			messageBodyPart.setDataHandler(handler);
			messageBodyPart.setFileName(filename);
			multipart.addBodyPart(messageBodyPart);
		}
		// The text part always comes first, followed by one part per attachment in list order.
		mimeMessage.setContent(multipart);
		return mimeMessage;
	}
}
