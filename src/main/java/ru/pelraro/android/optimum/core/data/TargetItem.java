/*
 * Pairs a target with a list of detail targets, which callers read as children by index.
 */
package ru.pelraro.android.optimum.core.data;

import java.util.ArrayList;

import ru.pelraro.android.optimum.logic.targets.Target;

/**
 * Container for a Target object and its detail targets.
 */
public class TargetItem {

	private Target _target;
	private ArrayList<Target> _details;

	public TargetItem(Target t) {
		this(t, new ArrayList<Target>());
	}

	/**
	 * Keeps the passed list itself rather than a copy, so changes are shared with the caller.
	 */
	public TargetItem(Target t, ArrayList<Target> details) {
		_target = t;
		_details = details;
	}

	public Target getTarget() {
		return _target;
	}

	public ArrayList<Target> getChildren() {
		return _details;
	}

	public int getChildrenCount() {
		return _details.size();
	}

	public Target getChild(int i) {
		return _details.get(i);
	}

	public void addChild(Target detail) {
		_details.add(detail);
	}

	@Override
	public String toString() {
		// A null detail list counts as zero; for example, a target printing as T with two details
		// gives T:2.
		return _target.toString() + ":" + Integer.toString((_details!=null)? _details.size() : 0);
	}
}
