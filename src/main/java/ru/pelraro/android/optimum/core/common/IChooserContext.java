/*
 * Contract for a picker: the items to show, the preselected index, an optional caption, and
 * choosing by index or by item.
 */
package ru.pelraro.android.optimum.core.common;

import java.util.List;

public interface IChooserContext<T> {
    
    List<T> items();
    
    int selection();
    
    String caption();
    
    void choose(int index);
    
    void choose(T value);
}
