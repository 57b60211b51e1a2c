package ru.pelraro.android.optimum.ui.states;

/**
 * State generates this event when it finished his work 
 */
public interface IStateListener
{
	/** Fires when data controller hanlde back action */
	void onBack();
}
