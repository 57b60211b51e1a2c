/*
 * Plain holder for one outgoing email, built by EMailProfile.createMessage and sent by
 * EMailUtils.sendMail.
 */
package ru.pelraro.android.optimum.mail;

public class EMailMessage {
	public String to; // email адрес получателя.
	public String subject; // тема e-mail сообщения.
	public String body; // текст e-mail сообщения.
	public String attachFileName; // вложенный файл.
}
