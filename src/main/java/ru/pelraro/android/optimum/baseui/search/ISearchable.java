package ru.pelraro.android.optimum.baseui.search;

/**
 * Interface for item wish could be search filtering
 *
 */
public interface ISearchable {
    /**
     *
     * @return Unique id of search able item
     */
    int searchId();

    /**
     *
     * @return all data whee to search a string
     */
    String getSearchData();
}
