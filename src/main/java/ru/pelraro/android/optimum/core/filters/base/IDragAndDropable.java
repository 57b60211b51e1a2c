package ru.pelraro.android.optimum.core.filters.base;

/**
 * This interface indicates that filter object implements drag and drop functionality
 */
public interface IDragAndDropable {

    /**
     * Marks that the filter sits in the quick panel rather than the drawer.
     */
    boolean isQuickFilter();
    void setQuickFilter(boolean quick);

    /**
     * Quick filters appear in the quick panel only while also fit to quick.
     */
    boolean isFitToQuick();
    void setFitToQuick(boolean fit);
}
