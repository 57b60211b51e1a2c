/*
 * Offers a list of scripts to choose from and passes the chosen script straight to the listener
 * given at construction.
 */
package ru.pelraro.android.optimum.ui.common;

import java.util.ArrayList;

import ru.pelraro.android.optimum.logic.scripts.Script;

public class ScriptChooserContext extends ChooserContext<Script>
{
	private final IScriptChooseListener _callback;
	
	public static interface IScriptChooseListener
	{
		public void onScriptChoosen(Script item);
	}
	
	public ScriptChooserContext(ArrayList<Script> values, IScriptChooseListener cb)
	{
		super(values);
		this._callback = cb;
	}
	
	@Override
	public void choose(Script item)
	{
		_callback.onScriptChoosen(item);
	}
}
