/*
 * Contract for one column: it returns a select expression and the join SQL or null.
 */
package ru.pelraro.android.optimum.logic.unload.fields;

import android.util.Pair;

import java.util.List;

import ru.pelraro.android.optimum.logic.unload.JoinTypes;

public interface IField {
	Pair<String, String> getSQL(int schemeVersion, List<JoinTypes> aliases);
}
