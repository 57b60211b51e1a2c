/*
 * No-argument callback Dialogs runs on a button press or cancellation.
 */
package ru.pelraro.android.optimum.supervisor.dialog;

public interface ISimpleCallback {
	void callback();
}
