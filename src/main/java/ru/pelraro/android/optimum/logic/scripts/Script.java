/*
 * Script entity mapped to DS_AttributesValues rows, with actions and attributes loaded lazily.
 * SystemFlag bits mark a script obligatory and/or hard. actions() loads the action list once and
 * records its size, so getOriginalSize is 0 until actions() or iteration has run. getMaxRepeat
 * resolves and caches the repeat limit and sets the hasMaxRepeat flag, so that flag is meaningful
 * only after getMaxRepeat has been called. Usage counts and last-use dates are queried from the
 * database on every call.
 */
package ru.pelraro.android.optimum.logic.scripts;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import ru.pelraro.android.optimum.common.token.ObjId;
import ru.pelraro.android.optimum.common.util.CollectionUtil;
import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.database.persistent.reflect.DatabaseField;
import ru.pelraro.android.optimum.database.persistent.reflect.PersistentObject;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.DocumentType;
import ru.pelraro.android.optimum.logic.EntityAttributesCollection;
import ru.pelraro.android.optimum.logic.IEntity;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;
import ru.pelraro.android.optimum.logic.common.Attributes;

@PersistentObject(table = "DS_AttributesValues")
public final class Script implements IEntity, Iterable<ScriptAction> {

    /**
     * Bit masks tested against _flags; both bits can be set on one script.
     */
    public static final int OBLIGATORY = 1;
    public static final int HARD = 2;
    @DatabaseField(name = "AttrValueID")
    private int _id;
    @DatabaseField(name = "AttrValueShortName")
    private String _name;
    @DatabaseField(name = "SystemFlag")
    private int _flags;
    @DatabaseField(name = "Single")
    private int _single;

    /**
     * Null until actions() first runs; callers get this same list, so their changes to it stay
     * here.
     */
    private ArrayList<ScriptAction> _actions;

    private EntityAttributesCollection _attributes;

    private List<Document> _autoSaveDocuments;

    /**
     * Cache for getMaxRepeat: null means not yet resolved, afterwards it holds the limit, or 0
     * when none is found.
     */
    private Integer _scriptMaxRepeat = null;
    private int _originalSize = 0;
    private boolean _hasMaxRepeat = false;

    @Override
    public int id() {
        return _id;
    }

    @Override
    public String name() {
        return _name;
    }

    public final boolean isHard() {
        return (_flags & HARD) != 0;
    }

    public final boolean isObligatory() {
        return (_flags & OBLIGATORY) != 0;
    }

    public final ArrayList<ScriptAction> actions() {
        if (_actions == null) {
            DbOperation dbop = DbOperations.getScriptActionsFor(id());
            PersistentFacade pf = PersistentFacade.getInstance();
            _actions = pf.getCollection(ScriptAction.class, dbop);
            // Size at load time; later additions or removals on the list do not change it.
            _originalSize = _actions.size();
        }
        return _actions;
    }

    public final ScriptAction getActionById(int id) {
        // Looks up an action by id in the lazily loaded list; Scripts passes a document type id
        // here.
        return CollectionUtil.find(actions(), id);
    }

    @Override
    public String toString() {
        return name();
    }

    @Override
    public boolean equals(Object obj) {
        // Equality compares ids through hashCode, so separately loaded Scripts with the same id
        // are equal; the HashSet union and intersections in Scripts rely on this.
        return obj == null || obj.getClass() != getClass() ? false : hashCode() == obj.hashCode();
    }

    @Override
    public int hashCode() {
        return id();
    }

    @Override
    public Iterator<ScriptAction> iterator() {
        return actions().iterator();
    }

    public boolean isSingle() {
        // Any positive Single column value counts as single.
        return _single > 0;
    }

    public void setAutoSaveDocuments(List<Document> docs) {
        _autoSaveDocuments = docs;
    }

    /**
     * Returns a new list, empty when no documents were set; scriptPos -1 matches any position.
     */
    public ArrayList<Document> findInAutoSaveDocuments(DocumentType type, int scriptPos) {
        ArrayList<Document> docs = new ArrayList<Document>();
        if (_autoSaveDocuments == null)
            return docs;
        for (Document doc : _autoSaveDocuments)
            if (doc.getType() == type.id()
                    && (scriptPos == -1 || doc.getScriptPos() == scriptPos))
                docs.add(doc);
        return docs;
    }

    @Override
    public EntityAttributesCollection attributes() {
        // With id 0 nothing is loaded and null is returned; otherwise the collection is fetched
        // once for object type 5 and this id.
        if (_id != 0 && _attributes == null) {
            _attributes = PersistentFacade.getInstance().get(
                    EntityAttributesCollection.class, new ObjId(type(), _id));
        }
        return _attributes;
    }

    @Override
    public int type() {
        return 5;
    }

    @Override
    public String exId() {
        return null;
    }

    @Override
    public int sortIndex() {
        return 0;
    }

    public void setName(String newName) {
        _name = newName;
    }

    @Override
    public void setUnchanged() {
    }

    /**
     * Scripts are never reported as changed, and setUnchanged has nothing to reset.
     */
    @Override
    public boolean isChanged() {
        return false;
    }

    public int getOriginalSize() {
        return _originalSize;
    }

    /**
     * The result is cached on first call, so a later call with a different org returns the first
     * result.
     */
    public Integer getMaxRepeat(Person org) {
        if (_scriptMaxRepeat == null) {
            AttributeValue maxRepeat = attributes().getFirstValue(Attributes.ID.ATTR_SCRIPT_MAX_REPEAT);
            // a negative value refers to the person's attribute holding the limit
            if (maxRepeat != null && maxRepeat.getInteger() < 0) {
                // For example, -7 reads the first value of org's attribute 7; if org has none,
                // maxRepeat becomes null and the limit is 0.
                maxRepeat = org.attributes().getFirstValue(maxRepeat.getInteger() * -1);
            }
            if (maxRepeat != null) {
                _hasMaxRepeat = true;
                // The limit is read as a double and truncated: 3.9 gives 3.
                _scriptMaxRepeat = new Integer((int) maxRepeat.getDouble());
            } else {
                _hasMaxRepeat = false;
                _scriptMaxRepeat = 0;
            }
        }
        return _scriptMaxRepeat;
    }

    /**
     * How many times the script was already run for the client today (largest node number saved
     * by its documents).
     */
    public int getUsedCount(int clientId) {
        return PersistentFacade.getInstance().get(Integer.class,
                DbOperations.getCalculatedNodeMaxNumPSScript(clientId, id()));
    }

    /**
     * Last date the script was used for the client, or null if never. agentId -1 takes usage by
     * any agent into account; DS_Script_Used records no agent, so every stored usage counts.
     */
    public Date getUsedLastTime(Person client, int agentId) {
        return PersistentFacade.getInstance().get(Date.class,
                DbOperations.getScriptLastUsedDate(id(), client.id()));
    }

    public boolean hasMaxRepeat() {
        // False until getMaxRepeat has run at least once.
        return _hasMaxRepeat;
    }
}
