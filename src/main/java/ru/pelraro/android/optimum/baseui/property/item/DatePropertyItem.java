package ru.pelraro.android.optimum.baseui.property.item;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Date;

import ru.pelraro.android.optimum.baseui.dialog.DialogsFragment;
import ru.pelraro.android.optimum.baseui.dialog.MultiInputDialogFragment;
import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.common.util.ToString;

/**
 * Date property that holds one or more dates and opens a single calendar or a multi-input dialog
 * depending on getMax.
 */
public class DatePropertyItem extends PropertyItem {

	/** Даты, выбранные на данный момент. */
	private final ArrayList<Date> _values;
	
	/** Особая дата (начало времен) **/
	private Date _limitlessDate;
	
	/** Заголовок безлимитной даты **/
	private String _limitlessTitle;
	
	/** Режим с временем **/
	private boolean _isWithTime;
	
	/** Дата, которая является минимально допустимой для выбора. */
	private Date _minDate;
	
	/** Дата, которая является максимально допустимой для выбора. */
	private Date _maxDate;

	/** Дни недели, которые разрешены для выбора. */
	private ArrayList<Integer> _allowedDaysOfWeek;
	
	/**
	 * Конструктор редактируемого класса календарь, который позволяет задавать значение вручную с помощью <br/>
	 * диалогового окна с календарем.
	 * 
	 * @param id Код выбранного действия (Integer).
	 * @param name Название действия (String).
	 * @param value Текущее значение даты.
	 */
	public DatePropertyItem(int id, String name, Date value) {
		super(id, name);

		_values = new ArrayList<>();
		// The first slot is always filled, even with null, so getValue and action can read index
		// 0.
		_values.add(value);
		_limitlessDate = null;
		_limitlessTitle = null;
		_isWithTime = false;
	}

	@Override
	public void addValue(Object value) {
		if( value == null ) {
			return;
		}

		_values.add((Date)value);
	}

	@Override
	public Object getFirstValue() {
		if( !_values.isEmpty() ) {
			return _values.get(0);
		}
		return super.getFirstValue();
	}

	@Override
	public String getValue() {
		// Index 0 always exists after construction; a null value here is not passed to dateOnly.
		Date value = _values.get(0);
		if (_limitlessDate != null && value != null
				&& DateUtils.dateOnly(value).equals(_limitlessDate)) {
			return _limitlessTitle;
		}

		if( _values.size() == 1 ) {
			return getTextValue(value);
		}

		StringBuilder sb = new StringBuilder();
		for( Date dateValue : _values ) {
			sb.append(getTextValue(dateValue));
			sb.append("; ");
		}
		
		if( sb.length() >= 2 ) {
			// Drops the trailing "; " separator, e.g. "a; b; " becomes "a; b".
			sb.setLength(sb.length() - 2);
		}

		return sb.toString();
	}

	private String getTextValue(Date date) {
		return _isWithTime ? ToString.dateTimeShort(date) : ToString.date(date);
	}

	/**
	 * Устанавливает минимально допустимую дату, которую можно выбрать.
	 * 
	 * @param date
	 *            дата
	 */
	public void setMinDate(Date date) {
		_minDate = date;
	}

	/**
	 * Устанавливает максимально допустимую дату, которую можно выбрать.
	 * 
	 * @param date
	 *            дата
	 */
	public void setMaxDate(Date date) {
		_maxDate = date;
	}

	/**
	 * Устанавливает дни недели, которые позволено выбрать.
	 * 
	 * @param daysOfWeek
	 *            коллекция {@link java.util.Calendar#DAY_OF_WEEK}
	 */
	public void setAllowedDaysOfWeek(ArrayList<Integer> daysOfWeek)
	{
		_allowedDaysOfWeek=daysOfWeek;
	}

    /**
     * Установка даты, означающая безграничность выбора (например начало времен)
     *
     * @param date дата
     * @param title заголовок
     */
	public void setLimitlessDate(Date date, String title) {
		// Stored without time so it matches dateOnly comparisons; a null title becomes an empty
		// string.
		_limitlessDate = DateUtils.dateOnly(date);
		_limitlessTitle = title == null ? "" : title;
	}
	
	/**
	 * Устанавливает включение времени.
	 */
	public void setWithTime(boolean withTime) {
		_isWithTime = withTime;
	}
	
	@Override
	public void action(Fragment fragment) {
		if( !isEditable() ) {
			return;
		}
		
		Bundle b = new Bundle();
		b.putString("title", name());
		
		// More than one allowed value switches to the multi-input dialog with type 4.
		if (getMax() > 1) {
			b.putInt("extra_attr_type", 4);
			b.putInt("selected_max_count", getMax());
			
			ArrayList<MultiInputDialogFragment.Value> array = new ArrayList<>(_values.size());
			for (Date dateValue : _values) {
				array.add(new MultiInputDialogFragment.Value(dateValue));
			}
			b.putSerializable("extra_values", array);
			
			MultiInputDialogFragment.show(fragment, id(), b);
		}
		else {
			Date value = _values.get(0);
			if( value != null ) {
				if (_limitlessDate == null
						|| !DateUtils.dateOnly(value).equals(_limitlessDate)) {
					b.putLong("date_value", value.getTime());
				}
			}
			
			if (_minDate != null) {
				b.putLong("date_min_value", _minDate.getTime());
			}
			
			if (_maxDate != null) {
				b.putLong("date_max_value", _maxDate.getTime());
			}
			
			if (_allowedDaysOfWeek != null) {
				b.putIntegerArrayList("allowed_days_of_week", _allowedDaysOfWeek);
			}
			
			if (_limitlessDate != null) {
				// A clear button is offered only when a limitless date exists, labelled with its
				// title.
				b.putBoolean("show_clear_button", true);
				b.putString("clear_button_title", _limitlessTitle);
			}

			b.putBoolean("date_with_time", _isWithTime);

			DialogsFragment.calendarDialog(fragment, id(), b);
		}
	}

	@Override
	public boolean hasUniqueView() {
		return false;
	}

}
