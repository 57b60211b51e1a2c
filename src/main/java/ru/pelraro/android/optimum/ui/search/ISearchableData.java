package ru.pelraro.android.optimum.ui.search;

import java.util.List;

public interface ISearchableData {
	/**
	 * Выполняет поиск.
	 * 
	 * @param source данные для поиска
	 * @param query поисковый запрос.
	 */
	public void querySearch(List<ISearchableItem> source, String query);

	/**
	 * Возвращает количество найденных объектов.
	 */
	public int searchResultsCount();

	/**
	 * Возвращает ID объекта, прошедшего поиск.
	 * 
	 * @param position позиция объекта в результатах поиска. Значение должно
	 *            быть в пределах 0 <= positions < searchResultsCount().
	 */
	public int searchResultID(int position);

	/**
	 * Возвращает результаты поиска по запросу.
	 * Список COLUMNS можно использовать в качестве возвращаемого курсора.
	 * 
	 * @param query поисковый запрос.
	 */

	public SearchResults getSearchResults(String query);

	/**
	 * The mode is passed on to every item's name, description and searchable string, so each mode
	 * picks its own text variant.
	 */
	public void setSearchMode(int searchMode);

	/**
	 * Null when the last query was null or blank, even though a blank string was passed in.
	 */
	public String getSearchQuery();

}
