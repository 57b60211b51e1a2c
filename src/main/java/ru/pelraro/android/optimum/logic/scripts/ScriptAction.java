/*
 * Describes one script step. The persistence layer loads it from the three annotated columns, or
 * loadFromEvent rebuilds it from an event, overwriting every field. The object id is not a mapped
 * column, so it is null for steps read from the table and set only for event steps.
 */
package ru.pelraro.android.optimum.logic.scripts;

import ru.pelraro.android.optimum.common.token.IValue;
import ru.pelraro.android.optimum.database.persistent.reflect.DatabaseField;
import ru.pelraro.android.optimum.database.persistent.reflect.PersistentObject;
import ru.pelraro.android.optimum.logic.DocumentType;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.events.Event;

/**
 * One step of a script, read from DS_Scripts_Items: the document type to fill in and whether the
 * step is required. A task step (type 1620) is loaded from the event it shows.
 */
@PersistentObject(table = "DS_Scripts_Items")
public class ScriptAction implements IValue {

    private static final int EVENT_EDIT_TYPE = 1620;

    @DatabaseField(name = "ScriptItemID")
    private int _id;
    @DatabaseField(name = "ScriptItemOption")
    private int _option;
    @DatabaseField(name = "DocTypeName")
    private String _name;

    private Document.ID _objectId;

    public ScriptAction() {
    }

    @Override
    public int id() {
        return _id;
    }

    @Override
    public String name() {
        return _name;
    }

    public boolean isRequired() {
        // Any non-zero option counts as required; loadFromEvent writes 1 or 0.
        return _option != 0;
    }

    public DocumentType documentType() {
        // Looks the type up by the step id, so an event step resolves to type 1620.
        return DocumentType.get(_id);
    }

    /**
     * Id of the object the step shows (the event of a task step), or null.
     */
    public Document.ID getObjectId() {
        return _objectId;
    }

    /**
     * The event must not be null, because its subject is read at once.
     */
    public void loadFromEvent(Event event, boolean required) {
        _id = EVENT_EDIT_TYPE;
        _name = event.getSubject();
        _option = required ? 1 : 0;
        _objectId = new Document.ID(event.id(), event.getAuthorId());
    }
}
