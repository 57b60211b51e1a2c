/*
 * A searchable element with searchable children; makeCopy creates this element with a given child
 * list.
 */
package ru.pelraro.android.optimum.baseui.search;

import java.util.List;

import ru.pelraro.android.optimum.common.ISearchable;

/**
 * Элемент, предоставляющий возможность поиска, имеющий дочерние элементы 
 */
public interface ISearchableExpandable extends ISearchable {
	
	public List<? extends ISearchable> getChildren();
	
	ISearchableExpandable makeCopy(List<? extends ISearchable> children);

}
