/*
 * Static entry points for reading and writing messages and their history through PersistentFacade.
 * Each reader builds a DbOperations query and hands it to getCollection, getCount or get, and each
 * writer passes an object to put. Marking unread messages as read loads them first, then for each
 * qualifying message saves the new status before writing a matching history record.
 */
package ru.pelraro.android.optimum.logic;

import java.util.ArrayList;
import java.util.Date;

import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class Messages {

    /**
     * Two-part key of message ID and master ID that getMessage hands to PersistentFacade.get to
     * find one Message.
     */
    public static class MessageID {
        public int id;
        public int masterFid;

        public MessageID(int id, int masterFid) {
            this.id = id;
            this.masterFid = masterFid;
        }
    }

    // Сохранение времени проверки новых сообщений
    public static String NEW_MESSAGES_LAST_TIME = "NewMessagesLastTime";

    /**
     * Загружает список непрочитанных сообщений.
     */
    public static final ArrayList<Message> getUnreadMessages() {
        DbOperation dbOper = DbOperations.getNewMessages();
        return PersistentFacade.getInstance().getCollection(Message.class, dbOper);
    }

    /**
     * Проверяет, есть ли сообщения, которые еще не прочитаны.
     */
    public static final boolean unreadMessagesExists() {
        DbOperation dbOper = DbOperations.getNewMessages();
        return PersistentFacade.getInstance().getCount(dbOper) > 0;
    }

    /**
     * Сбрасывает в каждом непрочитанном сообщение флаг непрочитанности
     * и в истории сообщений фиксирует его прочтение.
     */
    public static final void clearUnreadMessages() {
        // Each loaded message goes through setMessageRead, which leaves tasks and messages not in
        // status enSCreated untouched.
        ArrayList<Message> newMessages = getUnreadMessages();
        for (Message msg : newMessages) {
            setMessageRead(msg);
        }

    }

    /**
     * Фиксирует прочтение сообщение (не задача).
     */
    private static final void setMessageRead(Message msg) {

        // Only plain messages still in status enSCreated are changed; tasks and messages already
        // past that status are skipped.
        if (!msg.isTask() && msg.status() == Attributes.Value.enSCreated) {
            // Изменение статуса на  "прочитано"
            msg.setStatus(Attributes.Value.enSDone);
            // The message is stored first, then the history row records the enSDone status, the
            // current time and the current agent's ID.
            updateMessage(msg);

            MessageHistory msgHist = new MessageHistory(DateUtils.now(),
                    Attributes.Value.enSDone,
                    Persons.getAgent().id());
            // The history record is saved with the message as the second argument to put, unlike
            // updateMessage, which passes null there.
            updateMessageHistoryRecord(msgHist, msg);
        }
    }

    /**
     * Загружает сообщение по коду
     *
     * @param id       - Идентификатор сообщения
     * @param masterId - идентификатор мастера сообщения
     */
    public static final Message getMessage(int id, int masterId) {
        PersistentFacade pf = PersistentFacade.getInstance();
        return pf.get(Message.class, new MessageID(id, masterId));
    }

    /**
     * Возвращает список сообщений, соответствующих условиям фильтрации.
     */
    public static final ArrayList<Message> loadMessages(Date from,
                                                        Date to,
                                                        int clientId,
                                                        int status,
                                                        int type) {
        // All five filters go unchanged to DbOperations.getMessages, which decides how they
        // restrict the rows.
        DbOperation dbOper = DbOperations.getMessages(from, to, clientId, status, type);
        return PersistentFacade.getInstance().getCollection(Message.class, dbOper);
    }

    /**
     * Получение истории сообщений.
     */
    public static final ArrayList<MessageHistory> loadMessageHistory(int id,
                                                                     int masterFId) {
        DbOperation dbOper = DbOperations.getMessageHistory(id, masterFId);
        return PersistentFacade.getInstance().getCollection(MessageHistory.class, dbOper);
    }

    /**
     * Обновление сообщения.
     */
    public static final void updateMessage(Message message) {
        PersistentFacade.getInstance().put(message, null);
    }

    /**
     * Обновление строки истории.
     */
    public static final void updateMessageHistoryRecord(MessageHistory messageHistory, Message message) {
        PersistentFacade.getInstance().put(messageHistory, message);
    }

    /**
     * Возвращает список задач, относящихся к клиенту.
     *
     * @param clientId идентификатор торговой точки
     */
    public static final ArrayList<Message> loadMessagesTaskForClient(int clientId) {
        DbOperation dbOper = DbOperations.getMessagesTaskForClient(clientId);
        return PersistentFacade.getInstance().getCollection(Message.class, dbOper);
    }
}
