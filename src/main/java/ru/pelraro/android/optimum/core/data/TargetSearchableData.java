package ru.pelraro.android.optimum.core.data;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import ru.pelraro.android.optimum.core.search.ISearchableListData;
import ru.pelraro.android.optimum.core.search.MatchFinder;
import ru.pelraro.android.optimum.core.search.SearchSuggesterProvider;
import ru.pelraro.android.optimum.core.search.SearchableWrapper;
import ru.pelraro.android.optimum.logic.targets.Target;

/**
 * Keeps the full target list and a filtered view of it. Filters rebuild the view from the full
 * list, so they never stack on one another.
 */
public class TargetSearchableData implements ISearchableListData<TargetItem> {

	private static final String TAG = TargetSearchableData.class.getSimpleName();

	private List<TargetItem> _fullList = new ArrayList<TargetItem>();
	private List<TargetItem> _searchList = new ArrayList<TargetItem>();

	public TargetSearchableData() {

	}

	public TargetSearchableData(List<TargetItem> data) {
		this();
		setList(data);
	}

	@Override
	public void setData(List<TargetItem> data) {
		if (data != null)
			setList(data);
		else
			clearData();
		initSearchProvider();
	}

	@Override
	public void clearData() {
		_fullList = new ArrayList<TargetItem>();
		_searchList.clear();
	}

	@Override
	public void setList(List<TargetItem> accounts) {
		// The caller's list is kept by reference, not copied, so later changes to it show up in
		// the next filter pass.
		_fullList = accounts;
		copyFullList();
	}

	private void copyFullList() {
		// The view list object is reused rather than replaced, so any holder of getList() sees
		// every refilter.
		_searchList.clear();
		for (TargetItem item : _fullList) {
			_searchList.add(item);
		}
	}

	@Override
	public List<TargetItem> getList() {
		return _searchList;
	}


	/**
	 * Filter list items keeping only children whose detail name matches the query.
	 */
	@Override
	public void filterByQuery(String query) {
		// A null query restores the full, unfiltered list.
		if (query == null) {
			copyFullList();
		}
		else {													//пересобираем список выбирая по запросу
			ArrayList<String> lstQuery = MatchFinder.splitQuery(query);
			_searchList.clear();
			for (TargetItem item : _fullList) {		//по каждой цели
				// Each match builds a new TargetItem holding only the matching children, so the
				// items in the full list stay intact.
				TargetItem newItem = new TargetItem(item.getTarget());		//новая цель
				for (Target subItem : item.getChildren()) {					//по каждому дочернему
					if (MatchFinder.check(subItem.getDetailName(), lstQuery)) {
						newItem.addChild(subItem);								//добавляем в новую цель дочерние чтобы везде удовлетворяло запросу
					}
				}
				// A target is dropped when none of its children match.
				if (newItem.getChildrenCount() > 0) {
					_searchList.add(newItem);									//добавляем в список с запросом, если дочерние удовлетворяют
				}
			}
		}
	}

	/**
	 * Filter list items by id.
	 */
	@Override
	public void filterById(int id) {
		_searchList.clear();
		for (TargetItem item : _fullList) {							//по каждой цели
			TargetItem newItem = new TargetItem(item.getTarget());		//новая цель
			for (Target subItem : item.getChildren()) {					//по каждому дочернему
				// This compares the detail object id, not the target id.
				if (subItem.getDetailObjID() == id) {					//если удовлетворяет id
					newItem.addChild(subItem);								//добавляем в новую цель дочерние чтобы везде удовлетворяло id
				}
			}
			if (newItem.getChildrenCount() > 0) {
				_searchList.add(newItem);									//добавляем в список, если дочерние удовлетворяют id
			}
		}
	}

	/**
	 * Drops the suggestions registered under this provider tag; initSearchProvider registers them
	 * again on the next setData.
	 */
	public void onDestroy() {
		SearchSuggesterProvider.clear(getSearchProviderTag());
	}

	protected String getSearchProviderTag() {
		return TAG;
	}

	/**
	 * Registers one suggestion per distinct detail object id. When several children share an id,
	 * the first one's name wins.
	 */
	private void initSearchProvider() {
		TreeSet<Integer> idSet = new TreeSet<Integer>();
		ArrayList<SearchableWrapper> data = new ArrayList<SearchableWrapper>();
		for (TargetItem targetItem : _fullList) {
			for (Target item : targetItem.getChildren()) {
				int id = item.getDetailObjID();
				if (!idSet.contains(id)) {
					idSet.add(id);
					String name = item.getDetailName();
					data.add(new SearchableWrapper(id, name, ""));
				}
			}
		}
		SearchSuggesterProvider.initSearch(getSearchProviderTag(), data);
	}
}
