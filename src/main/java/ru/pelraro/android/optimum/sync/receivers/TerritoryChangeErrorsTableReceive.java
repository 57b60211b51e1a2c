package ru.pelraro.android.optimum.sync.receivers;

import ru.pelraro.android.optimum.sync.core.TableReceive;

/**
 * В эту таблицу записываются данные об ошибках с сервера при сохранении
 * изменений в зоне ответственности.
 */
public class TerritoryChangeErrorsTableReceive extends TableReceive {
	/**
	 * Keeps server errors about responsibility zone changes, one row per agent, client and action.
	 */
	public TerritoryChangeErrorsTableReceive() {
		super("TerritoryChangeErrors");

		ToReceive(ColumnValueType.R_int, 0, "agentId");
		ToReceive(ColumnValueType.R_int, 1, "clientId");
		ToReceive(ColumnValueType.R_int, 2, "action");
		ToReceive(ColumnValueType.R_string, 3, "text");
	}
}
