package ru.pelraro.android.optimum.supervisor.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.core.listitems.SearchableListAdapter;

/**
 * Класс ListAdapter для отображения страницы расписания.
 */
public class ScheduleListAdapter extends SearchableListAdapter {
	private Context _context;
	private LayoutInflater _inflater;
	private Set<Integer> _holidays;
	
	private OnDayClickListener _listener;
	
	public ScheduleListAdapter(Context context) {
		super();
		
		_context = context;
		_inflater = LayoutInflater.from(context);
		_holidays = new HashSet<Integer>();
	}
	
	/**
	 * Remembers the last search so callers can skip repeating it. Query and id are exclusive:
	 * setting one clears the other.
	 */
	private String _searchQuery;
	private Integer _searchId;
	
	@Override
	public void filterByQuery(String constraint) {
		_searchQuery = constraint;
		_searchId = null;
		super.filterByQuery(constraint);
	}
	
	@Override
	public void filterById(int id) {
		_searchQuery = null;
		_searchId = id;
		super.filterById(id);
	}

	/**
	 * Возвращает true, если последний поиск выполнялся по тексту {@code text}.
	 * 
	 * @param text Строка для поиска.
	 */
	public boolean isAlreadySearchedQuery(String text) {
		// == covers the case where both are null, and equals covers distinct strings with the same
		// text.
		return _searchQuery == text || (_searchQuery != null && _searchQuery.equals(text));
	}
	
	/**
	 * Возвращает true, если последний поиск выполнялся по идентификатору {@code id}.
	 * 
	 * @param id Идентификатор для поиска.
	 */
	public boolean isAlreadySearchedId(Integer id) {
		// == covers the case where both are null. equals is still needed because boxed values such
		// as 1000 built separately are different objects.
		return _searchId == id || (_searchId != null && _searchId.equals(id));
	}
	
	/**
	 * Наполнение {@link ScheduleListAdapter}
	 * 
	 * @param items данные, для наполнения.
	 */
	public void setData(List<ScheduleViewItem> items) {
		// A null list clears the data instead of failing. The remembered search is reset and the
		// search provider rebuilt so neither refers to the old list.
		if (items != null) {
			setList(items);
		} else {
			clearData();
		}
		
		_searchQuery = null;
		_searchId = null;
		
		initSearchProvider();
		
		notifyDataSetChanged();
	}
	
	/**
	 * Задает набор праздничных дней.
	 */
	public void setHolidays(Set<Integer> days) {
		// The set is kept by reference and nothing is redrawn here; changes appear on the next
		// bind. It must not be null, because every icon bind reads it.
		_holidays = days;
	}
	
	/**
	 * Подписка на обработчик клика на день.
	 * 
	 * @param listener Подписываемый объект.
	 */
	public void setDayListener(OnDayClickListener listener) {
		_listener = listener;
    }

    @Override
    protected String getSearchProviderTag() {
        return TAG;
    }

    @Override
	public int getCount() {
		return getList().size();
	}

	@Override
	public ScheduleViewItem getItem(int position) {
		return (ScheduleViewItem)getList().get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the person's id, so ids are distinct only with one row per person.
		return getItem(position).getPerson().id();
	}
	
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;

		if (view == null) {
			view = _inflater.inflate(R.layout.item_schedule_list, parent, false);

			holder = new ViewHolder();

			holder.person = (TextView)view.findViewById(R.id.schedule_person);

			holder.daysContainer = (LinearLayout)view.findViewById(R.id.schedule_days_container);
			
			view.setTag(holder);
		} else {
			holder = (ViewHolder)view.getTag();
		}
		
		ScheduleViewItem item = getItem(position);

		holder.person.setText(item.getPerson().name());
		// The listener and tag are reset on every bind because the row is recycled. The click
		// handler reads the item from the tag, not from the position.
		holder.person.setOnClickListener(_onPersonClickListener);
		holder.person.setTag(R.id.SCHEDULE_VIEW_ITEM, item);

		fillContainerWithDays(holder.daysContainer, item);
		
		return view;
	}

	/**
	 * color is a color resource id, not a color value, and null means white. MULTIPLY tints the
	 * icon, so white leaves it unchanged.
	 */
	public void colorImageView(ImageView iv, Integer color) {
		int defaultColor =
				_context.getResources().getColor(android.R.color.white);
		
		int colorToUse = (color != null)
				? _context.getResources().getColor(color) : defaultColor;
		
		Drawable drawable = _context.getResources().getDrawable(R.drawable.ic_day_type).mutate();
		drawable.setColorFilter(colorToUse, PorterDuff.Mode.MULTIPLY);
		
		iv.setImageDrawable(drawable);
	}

	/**
	 *  Заполняет {@code parent} иконками дней
	 *  
	 *  @param parent Контейнер для иконок дня (код работы, выходной день),
	 *         обычно -- {@link LinearLayout}.
	 *  @param item Интервал расписания, для которого заполняется {@code parent}.
	 */
	public void fillContainerWithDays(ViewGroup parent, ScheduleViewItem item) {
		// Icons are rebuilt on each bind, and clearing first stops recycled rows from piling up
		// icons. One icon is created per dayColors entry, e.g. 7 entries give icons 0..6.
		parent.removeAllViews();

		Integer dayColors[] = item.getDayColors();
		
		for (int day = 0; day < dayColors.length; day++) {
			ImageView iv = (ImageView)_inflater.inflate(R.layout.item_schedule_icon, parent, false);
			
			int padding = _context.getResources().getDimensionPixelSize(R.dimen.itemSchedulePadding);
			iv.setPadding(padding, padding, padding, padding);
			
			// The click and hover handlers read these two tags to find the item and the day.
			iv.setTag(R.id.SCHEDULE_VIEW_ITEM, item);
			iv.setTag(R.id.SCHEDULE_DAY_POSITION, day);
			iv.setOnClickListener(_onDayClickListener);

			colorImageView(iv, dayColors[day]);

			// Holidays are matched against the 0-based day index, the same index used in
			// dayColors.
			if (_holidays.contains(day)) {
				iv.setBackgroundResource(R.color.schedule_holiday_background);
			} else {
				iv.setBackgroundResource(android.R.color.transparent);
			}
			
			parent.addView(iv);
		}
	}

	/**
	 * Реакция на наведение курсора мыши {@code (x;y)} на {@code item}.
	 * 
	 * @param item Поле, на которое навелся курсор.
	 * @param x Координата {@code x}.
	 * @param y Координата {@code y}.
	 */
	public void onHover(View item, int x, int y) {
		// item must be a row made by getView, because its tag is read as the ViewHolder. Only x is
		// tested, against screen coordinates. Bounds are inclusive, so a shared edge goes to the
		// left icon.
		if (_listener != null && item != null) {
			ViewHolder holder = (ViewHolder)item.getTag();
			if (holder == null)
				return;

			ViewGroup container = holder.daysContainer;
			// check hover on one of child views
			for (int i = 0; i < container.getChildCount(); ++i) {
				View child = container.getChildAt(i);

				int[] location = new int[2];
				child.getLocationOnScreen(location);
				int left = location[0];
				int right = left + child.getWidth();

				if (x >= left && x <= right) {
					ScheduleViewItem vi = (ScheduleViewItem)child.getTag(R.id.SCHEDULE_VIEW_ITEM);
					int index = (Integer)child.getTag(R.id.SCHEDULE_DAY_POSITION);

					_listener.onDayHover(child, vi, index);
					break;
				}
			}
		}
	}
	
	private final class ViewHolder {
		TextView person;
		LinearLayout daysContainer;
	}
	
	private static final String TAG = "ScheduleListAdapter";
	
	/**
	 * Обработчики событий на ячейках в расписании.
	 */
	public interface OnDayClickListener {
		/**
		 * Реакция на клик по полю расписания на день ({@code item};{@code dayIndex}).
		 * 
		 * @param view Поле, по которому кликнули.
		 * @param item Объект расписания, на котором был совершен клик.
		 * @param dayIndex День, на котором был совершен клик.
		 */
		void onDayClick(View view, ScheduleViewItem item, int dayIndex);
		/**
		 * Реакция на наведение курсора мыши на {@code view}.
		 * 
		 * @param view Поле, на которое навелся курсор.
		 * @param item Объект расписания, к которому принадлежит view.
		 * @param dayIndex День, к которому принадлежит view.
		 */
		void onDayHover(View view, ScheduleViewItem item, int dayIndex);
		
		void onPersonClick(View view, ScheduleViewItem item);
	}
	
	private View.OnClickListener _onPersonClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			ScheduleViewItem item = (ScheduleViewItem)view.getTag(R.id.SCHEDULE_VIEW_ITEM);
			// Views lacking the tag, or clicks while no listener is set, are ignored.
			if (item != null && _listener != null) {
				_listener.onPersonClick(view, item);
			}
		}
	};
	
	private View.OnClickListener _onDayClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			ScheduleViewItem item = (ScheduleViewItem)view.getTag(R.id.SCHEDULE_VIEW_ITEM);
			Integer index = (Integer)view.getTag(R.id.SCHEDULE_DAY_POSITION);
			// The click is ignored unless both tags are present and a listener is set.
			if (item != null && index != null && _listener != null) {
				_listener.onDayClick(view, item, index);
			}
		}
	};
}
