/*
 * Contract for objects filled by initialize and then queried for state, arguments and failure.
 */
package ru.pelraro.android.optimum.baseui.loaders;

import android.content.Context;
import android.os.Bundle;

public interface IInitable {
	void initialize(Context context, Bundle args);
	
	boolean isInitialized();
	
	Bundle getArguments();

	Exception getException();
}
