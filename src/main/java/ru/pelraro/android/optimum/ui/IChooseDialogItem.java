/*
 * Lets an item report whether it is enabled.
 */
package ru.pelraro.android.optimum.ui;

public interface IChooseDialogItem {
	boolean isEnabled();
}
