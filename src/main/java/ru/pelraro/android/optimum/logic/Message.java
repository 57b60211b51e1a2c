/*
 * Persistent message or task record from DS_Messages, with factories for a locally created
 * message, status helpers, and a check of a client against the task's assignments. Columns map
 * straight into the annotated fields, except the begin and end dates, which arrive through their
 * annotated setters. The assignment rows are loaded from DS_MessagesObjects on first use, grouped
 * by attribute and compared with the client's attribute values. The search methods expose the
 * message text and client name for filtering.
 */
package ru.pelraro.android.optimum.logic;

import android.annotation.SuppressLint;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.pelraro.android.optimum.common.Invalid;
import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.database.persistent.RecordState;
import ru.pelraro.android.optimum.database.persistent.reflect.DatabaseField;
import ru.pelraro.android.optimum.database.persistent.reflect.PersistentObject;
import ru.pelraro.android.optimum.database.persistent.reflect.PersistentObjectMethod;
import ru.pelraro.android.optimum.logic.common.ISearchable;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;
import ru.pelraro.android.optimum.logic.common.Attributes;

@PersistentObject(table = "DS_Messages")
public class Message implements ISearchable {
    @DatabaseField(name = "ID")
    private int _id = -1;
    @DatabaseField(name = "MasterFID")
    private int _masterFID = -1;
    @DatabaseField(name = "Date")
    private Date _dateTime;
    @DatabaseField(name = "Type")
    private int _type;

    /**
     * Keeps the date only when it is strictly after Invalid.AttributeTime; null, an equal or an
     * earlier date is stored as null, so getDateBegin returns either a usable date or null.
     */
    @PersistentObjectMethod(column = "MessageDateBegin", type = Date.class)
    public void setDateBegin(Date dateBegin) {
        if (dateBegin != null && dateBegin.after(Invalid.AttributeTime)) {
            this._dateBegin = dateBegin;
        } else {
            this._dateBegin = null;
        }
    }

    /**
     * Same rule as setDateBegin: anything not after Invalid.AttributeTime becomes null.
     */
    @PersistentObjectMethod(column = "MessageDateEnd", type = Date.class)
    public void setDateEnd(Date dateEnd) {
        if (dateEnd != null && dateEnd.after(Invalid.AttributeTime)) {
            this._dateEnd = dateEnd;
        } else {
            this._dateEnd = null;
        }
    }

    /**
     * Not annotated as columns; these are filled only through setDateBegin and setDateEnd.
     */
    private Date _dateBegin;
    private Date _dateEnd;

    @DatabaseField(name = "Message")
    private String msgText;
    @DatabaseField(name = "Status")
    private int _status;
    @DatabaseField(name = "ClientID")
    private int _clientID;
    @DatabaseField(name = "State")
    private int _state;
    /**
     * Name of the file holding the message's long text (see MessageExtTextStorage).
     */
    @DatabaseField(name = "MessageExtText")
    private String _messageExtTextFileName;

    /**
     * Cache for getMessageObjects; null until the first call, then kept for the life of the
     * object.
     */
    private ArrayList<MessageObjects> _messageObjects;

    /**
     * ID мастера (т.е. отправителя, агент, с которым потом идет обмен)
     *
     * @return
     */
    public int masterFID() {
        return _masterFID;
    }

    /**
     * Идентификатор
     *
     * @return
     */
    public int id() {
        return _id;
    }

    /**
     * Дата отправкки
     *
     * @return
     */
    public Date dateTime() {
        return _dateTime;
    }

    /**
     * Тип сообщения
     *
     * @return
     */
    public int type() {
        return _type;
    }

    /**
     * Текст сообщения
     *
     * @return
     */
    public String msgText() {
        return msgText;
    }

    public String getMessageExtTextFileName() {
        return _messageExtTextFileName;
    }

    /**
     * The message's long text, read from its file; empty when it has none.
     */
    public String getMessageExtText() throws java.io.IOException {
        return new MessageExtTextStorage().loadMessageText(_messageExtTextFileName);
    }

    /**
     * Статус сообщения
     *
     * @return
     */
    public int status() {
        return _status;
    }

    /**
     * Идентификатор торговой точечки
     *
     * @return
     */
    public int clientID() {
        return _clientID;
    }

    /**
     * Состояние записи (1-не изменялась, 2-добавлена на адаптере, 3-изменена на адаптере и т.п.)
     *
     * @return
     */
    public int state() {
        return _state;
    }

    /**
     * Shows only the master ID and the ID, the same pair that Messages.getMessage uses as the
     * lookup key.
     */
    @Override
    public String toString() {
        StringBuilder strb = new StringBuilder(100);

        strb.append("Message =[ ")
                .append(" MasterFID=")
                .append(_masterFID)
                .append(", ID=")
                .append(_id)
                .append("]");

        return strb.toString();
    }

    /**
     * Устанавливает статус.
     *
     * @param status
     */
    public void setStatus(int status) {
        _status = status;
    }

    /**
     * Устанавливает состояние записи.
     *
     * @param state
     */
    public void setState(int state) {
        _state = state;
    }

    /**
     * Builds through create(String), then overwrites the type and client ID that it had defaulted
     * to enTInfo and -1.
     */
    public static final Message create(String msg, int type, int clientID) {
        Message msgInst = create(msg);

        // Тип сообщения
        msgInst._type = type;

        // Идентификатор торговой точки
        msgInst._clientID = clientID;

        return msgInst;
    }

    /**
     * Builds a new unsaved message: sent now, status enSCreated, type enTInfo, client -1, state 4
     * (which isNew counts as new) and master set to the current agent.
     */
    public static final Message create(String msg) {

        Message msgInst = new Message();

        // Идентификатор сообщения
        List<Integer> ids = PersistentFacade.getInstance().getCollection(Integer.class, DbOperations.getMessageLastId());
        if (ids != null && ids.size() > 0) {
            msgInst._id = ids.get(0).intValue() - 1;
            if (msgInst._id > -1)
                msgInst._id = -1;
        }

        // Дата отправкки
        msgInst._dateTime = DateUtils.now();

        // Идентификатор торговой точечки
        msgInst._clientID = -1;

        // Состояние записи
        msgInst._state = 4;

        // Статус сообщения
        msgInst._status = Attributes.Value.enSCreated;

        // Тип сообщения (253004 сообщение)
        msgInst._type = Attributes.Value.enTInfo;

        // Отправлено мастером
        msgInst._masterFID = Persons.getAgentId();

        // Сообщение
        msgInst.msgText = msg;

        return msgInst;
    }

    // Устанавливает текст сообщения
    public void setMessage(String text) {
        msgText = text;
    }

    @Override
    public int searchId() {
        return id();
    }

    @Override
    public String searchName() {
        return msgText;
    }

    @Override
    public String searchComment() {
        // Empty string whenever Persons.getClient returns null for this client ID.
        String clientName = "";
        Person client = Persons.getClient(_clientID);
        if (client != null)
            clientName = client.name();
        return clientName;
    }

    /**
     * Lower-cases in the default locale, hence the suppressed lint warning, and joins client name
     * and message text with one space.
     */
    @SuppressLint("DefaultLocale")
    @Override
    public String getSearchData() {
        return searchComment().toLowerCase() + " " + searchName().toLowerCase();
    }

    /**
     * States 2 and 4 both count as new; create sets 4.
     */
    public boolean isNew() {
        return _state == 2 || _state == 4;
    }

    /**
     * True for a record marked deleted (state 8).
     */
    public boolean isDeleted() {
        return _state == RecordState.Deleted;
    }

    public boolean isTask() {
        return _type == Attributes.Value.enTTask;
    }

    public boolean isTaskForGroup() {
        return _type == Attributes.Value.taskForGroup;
    }

    // Возвращает true, если значения атрибутов клиента подходят под все назначения задачи.
    public boolean isSuitableTaskForClient(Person doc) {
        PersonAttributes info = doc.attributes();
        SparseArray<ArrayList<Integer>> docValuesPerAttr = getMessageObjectsValues();
        for (int i = 0; i < docValuesPerAttr.size(); i++) {
            final int attrId = docValuesPerAttr.keyAt(i);
            final AttributeValue docAttr = info.getFirstValue(attrId);
            if (docAttr == null) {
                return false;
            }
            final int attrValue = docAttr.id();
            ArrayList<Integer> docValues = docValuesPerAttr.get(attrId);

            if (docValues.contains(attrValue) == false) {
                return false;
            }
        }
        return true;
    }

    /**
     * Done, rejected and deleted count as finished; every other status, deferred included, does
     * not.
     */
    public static boolean isStatusFinished(int status) {
        switch (status) {
            case Attributes.Value.enSDone:
            case Attributes.Value.enSReject:
            case Attributes.Value.enSDeleted:
                return true;
            default:
                return false;
        }
    }

    public static boolean isStatusDeferred(int status) {
        return status == Attributes.Value.enSDefer;
    }

    /**
     * Loads only assignment rows of the person-attribute type for this message's ID; the query
     * runs once and later calls reuse the cached list.
     */
    private ArrayList<MessageObjects> getMessageObjects() {
        if (_messageObjects == null) {
            DbOperation dbOper = DbOperations.getMessagesObjects(_id, Attributes.Value.ATTR_TYPE_PERSON_ATTRIBUTE);
            _messageObjects = PersistentFacade.getInstance().getCollection(MessageObjects.class, dbOper);
        }

        return _messageObjects;
    }


    private SparseArray<ArrayList<Integer>> getMessageObjectsValues() {
        // Преобразуем данные к удобному виду: id атрибута / список id значений атрибута
        SparseArray<ArrayList<Integer>> docValuesPerAttr = new SparseArray<ArrayList<Integer>>();
        ArrayList<MessageObjects> taskValues = getMessageObjects();
        for (MessageObjects task : taskValues) {
            ArrayList<Integer> docValues = docValuesPerAttr.get(task.getAttrId());
            if (docValues == null) {
                docValues = new ArrayList<Integer>();
                docValuesPerAttr.put(task.getAttrId(), docValues);
            }
            docValues.add(task.getAttrValueId());
        }
        return docValuesPerAttr;
    }


    public Date getDateBegin() {
        return _dateBegin;
    }

    public Date getDateEnd() {
        return _dateEnd;
    }
}
