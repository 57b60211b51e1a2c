package ru.pelraro.android.optimum.baseui.property.item;

import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.Fragment;

import ru.pelraro.android.optimum.common.token.IValue;

/**
 * Base for one editable row in a property list. Items sort by the sort key, then by name;
 * subclasses supply the value text, the edit dialog and whether the row needs its own view.
 */
public abstract class PropertyItem implements Comparable<PropertyItem>, IValue {
    private int _id;
    private int _recordId;
    private String _name;
    private boolean _isEditable = false;
    private boolean _isPassword = false;
    private boolean _autoLinked = false;
    private boolean _isValid = true;
    private boolean _isWarning = false;
    private boolean _isWritingRequire = false;
    private boolean _isGreenColor = false;
    /**
     * Sort key used by compareTo; defaults to 0, so items that never call setSort are ordered by
     * name alone.
     */
    private int _sort = 0;
    /**
     * Maximum number of values; subclasses open a multi-value dialog only when this is above 1, so
     * 0 and 1 both mean a single value.
     */
    private int _max = 0;


    public PropertyItem(int id, int recordId, String name) {
        this._id = id;
        this._recordId = recordId;
        this._name = name;
    }

    /**
     * Same as the full constructor with the record id left at 0.
     */
    public PropertyItem(int id, String name) {
        this(id, 0, name);
    }

    @Override
    public int id() {
        return this._id;
    }

    @Override
    public String name() {
        return this._name;
    }

    public int getRecordId() {
        return _recordId;
    }


    /**
     * Возвращает текстовое представление значения/ий.
     *
     * @return Текст со значением.
     */
    public abstract String getValue();

    /**
     * Добавляет значение.
     */
    public void addValue(Object value) {
    }

    /**
     * Возвращает первое(или единственное) значение.
     *
     * @return Первое или единственное значение.
     */
    public Object getFirstValue() {
        // The base holds no values, so callers get null unless a subclass overrides this.
        return null;
    }

    /**
     * Флаг, по значению которого можно узнать возможно ли редактировать данный
     * параметр.
     *
     * @return True, если редактировать возможно, иначе False
     */
    public boolean isEditable() {
        return _isEditable;
    }

    /**
     * Устанавливает значение флага, который отвечает за
     * возможность/невозможность редактирования параметра.
     *
     * @param isEditable True - возможно, иначе нельзя
     */
    public void setEditable(boolean isEditable) {
        this._isEditable = isEditable;
    }

    /**
     * Флаг свойства, по значению которого можно узнать нужно ли маскировать
     * информацию о свойстве.
     *
     * @return True - нужно, иначе не нужно.
     */
    public boolean isPassword() {
        return _isPassword;
    }

    /**
     * Установка флага, который отвечает за камуфлирование данных.
     */
    public void setPassword(boolean password) {
        this._isPassword = password;
    }

    /**
     * Флаг "автоматическое создание".
     */
    public boolean isAutoLinked() {
        return _autoLinked;
    }

    /**
     * Установка флага "автоматическое создание".
     */
    public void setAutoLinked(boolean autoLinked) {
        this._autoLinked = autoLinked;
    }

    /**
     * Флаг валидности параметра.
     *
     * @return Валиден или нет
     */
    public boolean isValid() {
        return _isValid;
    }

    /**
     * Устанавливает флаг валидности параметра.
     *
     * @param isValid Валиден или нет
     */
    public void setValid(boolean isValid) {
        this._isValid = isValid;
    }

    /**
     * Установить значение сортировки для параметра.
     */
    public void setSort(int sort) {
        _sort = sort;
    }

    public boolean isWarning() {
        return _isWarning;
    }

    public void setWarning(boolean trigger) {
        _isWarning = trigger;
    }

    @Override
    public int compareTo(PropertyItem propertyItem) {
        // Equal sort keys fall back to name order; a null name here throws NullPointerException.
        if (_sort == propertyItem._sort) {
            return _name.compareTo(propertyItem._name);
        }
        // Plain subtraction can overflow when the sort keys are far apart, such as
        // Integer.MIN_VALUE against 1, and then returns the wrong sign.
        return _sort - propertyItem._sort;
    }

    public boolean isWritingRequire() {
        return _isWritingRequire;
    }

    public void setWritingRequire(boolean isWritingRequire) {
        this._isWritingRequire = isWritingRequire;
    }

    public boolean isGreenColor() {
        return _isGreenColor;
    }

    public void setGreenColor(boolean mGreenColor) {
        this._isGreenColor = mGreenColor;
    }

    /**
     * Returns null by default; only items that report a unique view are expected to build one.
     */
    public View getView(LayoutInflater inflater, View view) {
        return null;
    }

    public abstract boolean hasUniqueView();

    public int getMax() {
        return _max;
    }

    public void setMax(int max) {
        this._max = max;
    }

    public abstract void action(Fragment context);
}
