package ru.pelraro.android.optimum.ui.data;

import java.util.List;

import ru.pelraro.android.optimum.ui.search.ISearchableItem;
import ru.pelraro.android.optimum.ui.search.SearchProvider;
import ru.pelraro.android.optimum.ui.search.SearchableData;
import ru.pelraro.android.optimum.ui.states.AbstractState;
import ru.pelraro.android.optimum.ui.states.DataContainer;

/**
 * Класс, отвечающий за представление данных интерфейса реализующего функциональность поиска
 * 
 *
 */
public abstract class SearchableDataController extends AbstractState
{
	private static final String[] DEFAULT_SEARCH_MODES = {"Поиск"};
	
	protected SearchableData _searchableData = null;
	
	@Override
	protected void initState(DataContainer data)
	{
		// Subclasses must call super.initState first; RoutesDataController does, because its
		// init() re-runs the search on this object.
		_searchableData = new SearchableData();
		
		SearchProvider.initSearch(_searchableData);
	}
	
	@Override
	protected void reenterState()
	{
		SearchProvider.initSearch(_searchableData);
	}
	
	@Override
	protected void leaveState()
	{
	}
	
	@Override
	protected void destroyState()
	{
	}
	
	public abstract List<ISearchableItem> getSearchableItems();
	
	/**
	 * Выполняет поиск с использованием заданной строки поискового запроса
	 * @param searchQuery - поисковый запрос
	 */
	public final void querySearch(String searchQuery)
	{
		// The query runs over a fresh item list each time, so results follow the current items
		// after any change.
		_searchableData.querySearch(getSearchableItems(), searchQuery);
		SearchProvider.initSearch(_searchableData);
		fireDataChanged();
		fireListChanged();
	}
	
	/**
	 * Выполняет поиск элемента по идентификатору объекта
	 * @param id - идентификатор
	 */
	public final void querySearchByID(int id)
	{
		if(id != -1)
			querySearch(":" + id);
		else
			cancelSearch();
	}
	
	/**
	 * Повторное выполнение поиска
	 */
	public final void requerySearch()
	{
		// Re-runs the stored query over the current items; used after the item set changes.
		querySearch(_searchableData.getSearchQuery());
	}
	
	public final void cancelSearch()
	{
		// A null query cancels the search.
		querySearch(null);
	}
	
	public final String getSearchQuery()
	{
		return _searchableData.getSearchQuery();
	}
	
	public int getSearchMode()
	{
		return _searchableData.getSearchMode();
	}
	
	public void setSearchMode(int searchMode)
	{
		_searchableData.setSearchMode(searchMode);
	}
	
	/**
	 * Получение Кол-ва режимов поиска
	 * @return - кол-во возможных режимов поиска
	 */
	public final int getSearchModeCount()
	{
		return getSearchModes().length;
	}
	
	/**
	 * Определение возможных режимов поиска (сейчас только 1)
	 * @return - набор режимов 
	 */
	public String[] getSearchModes()
	{
		return DEFAULT_SEARCH_MODES;
	}
    
    public String getCurrentSearchMode()
    {
    	// The search mode is used as an array index and must stay below getSearchModeCount().
    	return getSearchModes()[getSearchMode()];
    }
	
	/**
	 * Получение кол-ва единиц списка, удовлетворяющих условию поиска
	 */
	@Override
	public final int getItemCount()
	{
		// Counts search results, not all items, so every position-based access goes through the
		// search results.
		return _searchableData.searchResultsCount();
	}

	/**
	 * Получение значения идентификатора выбранной единицы списка, 
	 * удовлетворяющей условию поиска
	 * @param position - индекс
	 * @return - идентификатор модели
	 */
	@Override
	public int getItemId(int position)
	{
		return _searchableData.searchResultID(position);
	}
	
	/**
	 * Получение индекса для переданного элемента
	 * @param position - элемент
	 * @return - индекс
	 */
	public Integer getPositionItemByID(int position) 
	{
		return _searchableData.getPositionItemByID(position);
	}

}
