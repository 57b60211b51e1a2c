/*
 * Holds a state code, New by default, and a changed flag that starts false. delete sets Deleted
 * and the flag together, and setUnchanged lets code outside subclasses clear the flag.
 */
package ru.pelraro.android.optimum.database.persistent;

/**
 * Base of a record that the persistence layer loads and saves. Its state is a {@link RecordState}
 * code (the fState column); the changed flag tells a mapper whether the record must be written.
 */
public abstract class Persistent implements IPersistent {

	private int _state;
	private boolean _changed;

	protected Persistent() {
		this(RecordState.New);
	}

	/**
	 * A record built with a given state stays unchanged until a subclass calls setChanged.
	 */
	protected Persistent(int state) {
		_state = state;
	}

	public int getState() {
		return _state;
	}

	public void setState(int state) {
		_state = state;
	}

	public boolean isNew() {
		return _state == RecordState.New;
	}

	@Override
	public boolean isDeleted() {
		return _state == RecordState.Deleted;
	}

	public void delete() {
		setState(RecordState.Deleted);
		setChanged();
	}

	public boolean isChanged() {
		return _changed;
	}

	protected void setChanged() {
		_changed = true;
	}

	public void setUnchanged() {
		clearChanged();
	}

	protected void clearChanged() {
		_changed = false;
	}
}
