package ru.pelraro.android.optimum.logic.events;

import java.io.Serializable;
import java.util.Date;

/**
 * Общий интерфейс комментариев к событию, изменений статуса события, прикрепленных файлов
 * используется для формирования списка истории экрана карточки события.
 *
 */
public interface IEventHistoryItem extends Serializable
{
	/**
	 * @return автор
	 */
	String getAuthorName();
	
	/**
	 * @return дата 
	 */
	Date getDate();
	
	/**
	 * @return тип
	 */
	EventHistoryType getType();
	
	/**
	 * @return содержимое сообщения (комментария или статуса)
	 */
	String getText();
	
	/**
	 * @return код статуса
	 */
	int getStatus();
	
	/**
	 * @return полный путь к файлу
	 */
	String getFullFileName();
	
	/**
	 * @return <code>true</code> если запись не может быть изменена
	 */
	boolean isReadOnly();
	
	/**
	 * Типы записи истории
	 */
	public enum EventHistoryType
	{
		/**
		 * Comments, status changes and attached files share one history list, and this value tells
		 * the screen how to show each entry.
		 */
		Comment,
		Status,
		Attachment,
		Photo
	}
}
