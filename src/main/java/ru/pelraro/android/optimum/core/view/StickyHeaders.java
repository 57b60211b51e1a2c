/*
 * Queried by the layout manager's decoration for each position it walks back through from the
 * first visible row.
 */
package ru.pelraro.android.optimum.core.view;

/**
 * Adapter side of {@link StickyHeadersLinearLayoutManager}: tells which positions are headers
 * that stay pinned at the top while their section scrolls under them.
 */
public interface StickyHeaders {
    boolean isStickyHeader(int position);
}
