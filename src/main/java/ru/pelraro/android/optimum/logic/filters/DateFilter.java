/*
 * Filter holding one date, with a default fixed at construction and an option to allow no date.
 * Changing the value notifies observers with the new date. It presents itself as a one-element
 * filter whose only child is itself. It persists the date as its millisecond time followed by a
 * semicolon.
 */
package ru.pelraro.android.optimum.logic.filters;

import java.util.ArrayList;
import java.util.Date;

import ru.pelraro.android.optimum.common.IValue;
import ru.pelraro.android.optimum.common.util.ToString;
import ru.pelraro.android.optimum.common.log.Logger;
import ru.pelraro.android.optimum.db.utils.DateUtil;

public final class DateFilter extends Filter
{
    private Date _date;
    private final Date _default;
    private final boolean _nullable;



    public DateFilter(String name)
    {
        // Defaults to the current date and, since that is non-null, is not nullable.
        this(name, DateUtil.nowDate());
    }

    public DateFilter(String name, Date date, boolean isNullable)
    {
        super(name);
        _date = date;
        _default = date;
        _nullable = isNullable;
    }

    public DateFilter(String name, Date date)
    {
       // Nullable exactly when the given date is null.
       this(name, date, date == null);
    }

    @Override
    public Date getValue()
    {
        return _date;
    }

	@Override
	public ArrayList<? extends IValue> getValues() {
		return null;
	}

    @Override
    public void setValue(Object value)
    {
        _date = (Date)value;
		setChanged();
		notifyObservers(_date);
    }

	@Override
	public IFilter getFilter(int index) {
		return this;
	}

	@Override
	public int getFilterCount() {
		return 1;
	}

	@Override
    public boolean setDefault() {
        boolean result;
        if (isDefault()) {
            result = false;
        } else {
            // A nullable filter resets to null and any other to the construction date; since
            // isDefault is never true for a non-nullable filter, setDefault always resets it and
            // returns true.
            setValue(isNullable()?null: _default);
            result = true;
        }

        return result;
    }
    @Override
    public boolean isDefault() {
        return isNullable() && _date == null;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public String toString() {
        return getName() + " : " + ToString.date(_date);
    }

    @Override
    public void saveState(StringBuilder sb) {
        Date date = getValue();
        if (date != null){
            // A null date writes only the separator, so an empty date saves as a lone semicolon.
            sb.append(date.getTime());
        }
        sb.append(";");
    }
    @Override
    public boolean loadState(StringBuilder sb){
        boolean result = false;
        // The reset comes first, so after loading the value is the default whatever the token
        // holds; a non-numeric token is still consumed, logged and reported as false.
        setDefault();
        int pos = sb.indexOf(";");
        if (pos >= 0) {
            String s = sb.substring(0, pos);
            sb.delete(0, pos+1);
            if (s.length() == 0) {
                result = true;
            } else {
                try {
                    // the saved date is only validated, the filter stays at its default
                    Long.parseLong(s);
                    result = true;
                } catch (NumberFormatException e) {
                    Logger.error("DateFilter", "loadFrom("+sb+")", e);
                }
            }
        }

        return result;
    }

    public boolean isNullable() {
        return _nullable;
    }
}
