package ru.pelraro.android.optimum.printing.printing.form.objects;

/**
 * A cell of a table row template: its text (a variable, a directive or plain text) and the
 * position in the row where it was found, which tells its column.
 */
class VariableTag {
	private final String _name;
	private final int _index;

	VariableTag(String name, int index) {
		_name = name;
		_index = index;
	}

	public String getName() {
		return _name;
	}

	public int getIndex() {
		return _index;
	}
}
