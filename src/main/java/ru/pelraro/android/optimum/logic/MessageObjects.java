/*
 * One assignment row of a message in DS_MessagesObjects, tying a message ID to an assignment type,
 * an attribute ID and a value ID, plus an auxiliary text. Message groups these rows by getAttrId
 * and collects getAttrValueId when testing a client against a task.
 */
package ru.pelraro.android.optimum.logic;

import ru.pelraro.android.optimum.database.persistent.reflect.DatabaseField;
import ru.pelraro.android.optimum.database.persistent.reflect.PersistentObject;

@PersistentObject(table = "DS_MessagesObjects")
public class MessageObjects {

    @DatabaseField(name = "MessageID")
    private int _messageId;            // ссылка на сообщение
    @DatabaseField(name = "TypeId")
    private int _typeId;               // ссылка на тип назначения
    @DatabaseField(name = "Id")
    private int _attrId;               // ссылка на назначение
    @DatabaseField(name = "ValueId")
    private int _attrValueId;          // ссылка на значение
    @DatabaseField(name = "Value")
    private String _value;             // вспомогательная информация


    /**
     * Every ID starts at -1 and the value text at null until the persistence layer fills the
     * columns.
     */
    public MessageObjects() {
        _messageId = -1;
        _typeId = -1;
        _attrId = -1;
        _attrValueId = -1;
    }

    public MessageObjects(int messageId, int typeId, int attrId, int attrValueId, String value) {
        _messageId = messageId;
        _typeId = typeId;
        _attrId = attrId;
        _attrValueId = attrValueId;
        _value = value;
    }


    public int getTypeId() {
        return _typeId;
    }

    public int getAttrId() {
        return _attrId;
    }

    public int getAttrValueId() {
        return _attrValueId;
    }

    public String getValue() {
        return _value;
    }

}
