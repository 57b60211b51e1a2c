/*
 * Contract for a list holder that keeps data and narrows it by a text query or an id.
 */
package ru.pelraro.android.optimum.core.search;

import java.util.List;

public interface ISearchableListData<T> {

	public void setList(List<T> list);
	public void setData(List<T> list);
	public List<T> getList();
	public void clearData();
	
	public void filterByQuery(String query);
	public void filterById(int id);	
}
