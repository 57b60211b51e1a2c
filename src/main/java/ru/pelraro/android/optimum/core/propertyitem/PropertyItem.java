/*
 * Abstract base for one property shown in a list of properties. It holds the item id, an optional
 * record id, the name, and a set of display and edit flags, and it orders items by sort weight and
 * then by name. Subclasses supply the value as text, a Type tag and action(fragment). In the
 * subclasses shown, action opens an edit dialog keyed by id() only when the item is editable. id()
 * and name() implement IValue.
 */
package ru.pelraro.android.optimum.core.propertyitem;

import androidx.fragment.app.Fragment;

import ru.pelraro.android.optimum.common.token.IValue;

public abstract class PropertyItem
        implements Comparable<PropertyItem>, IValue
{
    public static final String KEY_ID = "key_id";
    public static final String KEY_RECORD_ID = "key_record_id";
    
    /**
     * Tag returned by getType, so callers can tell the kind of property without instanceof checks.
     */
    public static enum Type
    {
        Details
        ,DatePeriod
        ,Date
        ,Double
        ,File
        ,MultiChoice
        ,Number
        ,SingleChoice
        ,String
        ,Text
        ,Barcode
        ,Boolean
        ,Time
        ,FilesList
    }

    /**
     * _recordId stays 0 when the two-argument constructor is used.
     */
    private int _id, _recordId;
    private String _name;///< property's name
    /**
     * Every flag starts false except _isValid, which starts true.
     */
    private boolean _isEditable = false, _isIconic = false,
                    _isPassword = false, _autoLinked = false,
                    _isValid = true, _isImportant = false;
    /**
     * The default weight is 0, so items that never get setSort are ordered by name alone.
     */
    private int _sort = 0;

    /*! \param id - identity of item
     *  \param recordId - identity of property record
     *  \param name - name of property */
    public PropertyItem(int id, int recordId, String name)
    {
        _id = id;
        _recordId = recordId;
        _name = name;
    }

    /*! \param id - identity of item
     *  \param name - name of property */
    public PropertyItem(int id, String name) 
    {
        this(id, 0, name);
    }

    public abstract void action(Fragment fragment);

    @Override
    public int id()
    {
        return _id;
    }

    @Override
    public String name()
    {
        return _name;
    }

    public int getRecordId()
    {
        return _recordId;
    }

    public boolean isEditable()
    {
        return _isEditable;
    }

    public void setEditable(boolean value)
    {
        _isEditable = value;
    }

    public boolean isIconic()
    {
        return _isIconic;
    }

    public void setIconic(boolean value)
    {
        _isIconic = value;
    }

    public boolean isPassword()
    {
        return _isPassword;
    }

    public void setPassword(boolean value)
    {
        _isPassword = value;
    }

    public boolean isAutoLinked() {
        return _autoLinked;
    }

    public void setAutoLinked(boolean autoLinked) {
        _autoLinked = autoLinked;
    }

    public boolean isValid() {
        return _isValid;
    }

    public void setValid(boolean isValid) {
        this._isValid = isValid;
    }

    public boolean isIconVisible()
    {
        // An icon shows only when the item is both iconic and editable, so an iconic read-only
        // item shows none.
        return _isIconic && _isEditable;
    }

    public void setSort(int sort)
    {
        _sort = sort;
    }

    public boolean isImportant() {
        return _isImportant;
    }

    public void setImportant(boolean important) {
        _isImportant = important;
    }

    @Override
    public int compareTo(PropertyItem p)
    {
        // A lower sort weight comes first, and equal weights fall back to name order. For example,
        // weight 1 "Zeta" sorts before weight 2 "Alpha", and with equal weights "Alpha" sorts
        // before "Zeta". With equal weights, a null _name in either item throws
        // NullPointerException.
        return (_sort == p._sort) ?
                _name.compareTo(p._name) : _sort - p._sort;
    }

    public abstract String getValue();
    public abstract Type getType();
}
