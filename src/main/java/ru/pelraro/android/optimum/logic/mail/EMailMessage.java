package ru.pelraro.android.optimum.logic.mail;

import java.io.Serializable;
import java.util.ArrayList;

import ru.pelraro.android.optimum.logic.AttributeValue;

/**
 * Структура данных электронного сообщения
 */
public class EMailMessage implements Serializable {
	/**
	 * The profile is not given a value, so it is null until setProfile is called. The other text
	 * fields start as "", so isEmpty and sending work without setters.
	 */
	private AttributeValue _profile;
	private String _to = "";
	private String _subject = "";
	private String _text = "";
	private String _signature = "";
	private ArrayList<String> _attachments = new ArrayList<String>();
	
	/**
	 * Устанавливает в значение профиль почтового сервиса из которого будет осуществлятся рассылка
	 * 
	 * @param profile
	 */
	public void setProfile(AttributeValue profile) {
		_profile = profile;
	}

	/**
	 * Устанавливает в значение адреса назначения E-mail
	 * 
	 * @param to
	 */
	public void setTo(String to) {
		_to = to;
	}

	/**
	 * Устанавливает в значение тему сообщения
	 * 
	 * @param subject
	 */
	public void setSubject(String subject) {
		_subject = subject;
	}

	/**
	 * Устанавливает в значение текст сообщения
	 * 
	 * @param text
	 */
	public void setText(String text) {
		_text = text;
	}
	
	/**
	 * Устанавливает в значение список файлов вложений к сообщению
	 * 
	 * @param attachments
	 */
	public void setAttachments(ArrayList<String> attachments) {
		// The list is stored by reference, and a null here makes isEmpty and sending throw.
		_attachments = attachments;
	}
	
	/**
	 * Устанавливает в значение текст подписи к сообщению
	 * 
	 * @param signature
	 */
	public void setSignature(String signature) {
		_signature = signature;
	}
	
	/**
	 * Возвращает значение профиля почтового сервиса из которого будет осуществлятся рассылка
	 * 
	 * @return
	 */
	public AttributeValue getProfile() {
		return _profile;
	}

	/**
	 * Возвращает значение адреса назначения E-mail
	 * 
	 * @return
	 */
	public String getTo() {
		return _to;
	}
	
	/**
	 * Возвращает значение темы сообщения
	 * 
	 * @return
	 */
	public String getSubject() {
		return _subject;
	}
	
	/**
	 * Возвращает значение текста сообщения
	 * 
	 * @return
	 */
	public String getText() {
		return _text;
	}
	
	/**
	 * Возвращает значение списка файлов вложений к сообщению
	 * 
	 * @return
	 */
	public ArrayList<String> getAttachments() {
		return _attachments;
	}
	
	/**
	 * Возвращает значение текста подписи к сообщению
	 * 
	 * @return
	 */
	public String getSignature() {
		return _signature;
	}

	/**
	 * Возвращает признак незаполнености сообщения (true), если не указаны ни тема, ни текст, ни список файлов вложений
	 * 
	 * @return
	 */
	public boolean isEmpty() {
		// The signature and recipient are not considered, so a message with only a signature still
		// counts as empty.
		return (_subject.length() <= 0 && _text.length() <= 0 && _attachments.size() <= 0);
	}
}
