package ru.pelraro.android.optimum.logic;

import java.util.Date;

import ru.pelraro.android.optimum.database.persistent.reflect.DatabaseField;
import ru.pelraro.android.optimum.database.persistent.reflect.PersistentObject;

@PersistentObject(table = "DS_Messages_History")
public class MessageHistory {

    // Дата и время изменения состояния
    @DatabaseField(name = "ChangeDate")
    private Date _changeDate;

    // Комментарий к изменению состояния
    @DatabaseField(name = "Comment")
    private String _comment;

    // Новый статус
    @DatabaseField(name = "Status")
    private int _status;

    // Состояние записи
    @DatabaseField(name = "fState")
    private int _fState;

    // Автор изменения (необходимо для связки с Messages)
    @DatabaseField(name = "fID")
    private int _fID;


    public MessageHistory() {
    }

    // Дата/время изменения задания; Cтатус задания; ID мастера, кем изменено задание
    public MessageHistory(Date changeDate, int status, int persId) {
        _changeDate = changeDate;               // Дата/время изменения задания
        // Starts as an empty string rather than null.
        _comment = "";
        _status = status;                       // Статус задания
        // Marked new with state 4, the same value Message.create uses; isNew treats 2 and 4 as
        // new.
        _fState = 4;                            // Отметка о том, что запись является новой
        _fID = persId;                          // ID мастера, кем изменено задание
    }


    /**
     * Дата изменения
     *
     * @return
     */
    public Date changeDate() {
        return _changeDate;
    }

    /**
     * Комментарий к изменению
     *
     * @return
     */
    public String comment() {
        return _comment;
    }

    /**
     * Статус
     *
     * @return
     */
    public int status() {
        return _status;
    }

    /**
     * Состояние записи (1-не изменялась, 2-добавлена на адаптере, 3-изменена на адаптере и т.п.)
     *
     * @return
     */
    public int state() {
        return _fState;
    }

    /**
     * Установить состояние записи
     */
    public void setState(int state) {
        _fState = state;
    }

    /**
     * ID мастера, кто изменил запись (необходимо только для связи с Messages)
     *
     * @return
     */
    public int fID() {
        return _fID;
    }


    /**
     * Комментарий к изменению
     *
     * @param comment
     */
    public void setComment(String comment) {
        _comment = comment;
    }


    /**
     * Установить статус
     *
     * @param status
     */
    public void setStatus(int status) {
        _status = status;
    }


    public boolean isNew() {
        // States 2 and 4 both count as new records.
        return _fState == 2 || _fState == 4;
    }
}
