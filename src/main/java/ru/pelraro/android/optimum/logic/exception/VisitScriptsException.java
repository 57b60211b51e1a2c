package ru.pelraro.android.optimum.logic.exception;

import java.util.ArrayList;

import ru.pelraro.android.optimum.logic.scripts.Script;

/**
 * Exception for visit cases when we must execute some visit scripts before,
 * for example, for events.
 */
public class VisitScriptsException extends BusinessLogicException {
	/**
	 * The list passed in is kept as is, not copied.
	 */
	private ArrayList<Script> scripts;

	public VisitScriptsException(ArrayList<Script> scripts) {
		this.scripts = scripts;
	}

	/**
	 * @return Active visit scripts.
	 */
	public ArrayList<Script> getScripts() {
		return scripts;
	}
}
