/*
 * Gives table adapters the observer handling that TableAdapter requires by delegating to one
 * DataSetObservable. A subclass calls notifyDataSetChanged after it changes its data, and every
 * registered observer is then told.
 */
package ru.pelraro.android.optimum.core.common.table.adapters;

import android.database.DataSetObservable;
import android.database.DataSetObserver;

/**
 * Base of the table adapters: keeps the observers of the table and tells them when the data
 * changed.
 */
public abstract class BaseTableAdapter implements TableAdapter {

	/**
	 * One instance per adapter, shared by the register, unregister and notify methods.
	 */
	private final DataSetObservable mDataSetObservable = new DataSetObservable();

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		mDataSetObservable.registerObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		mDataSetObservable.unregisterObserver(observer);
	}

	/**
	 * The table lays its cells out again.
	 */
	public void notifyDataSetChanged() {
		mDataSetObservable.notifyChanged();
	}
}
