/*
 * Exposes supervisor statistics as Storage fields. The constructor wraps the person and audit
 * source in one InputDataSupervisor, which createParams returns for any tags. The single field,
 * tagged "Supervisor.State", evaluates to the source's statistic string for that person.
 */
package ru.pelraro.android.optimum.infostring;

import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.infostring.Storage;

public class AuditDataSourceStorage extends Storage<InputDataSupervisor> {

	private InputDataSupervisor _data = null;

	public AuditDataSourceStorage(Person supervisor, InputDataSupervisor.IAuditStorage source) {
		_data = new InputDataSupervisor(supervisor, source);
	}

	@Override
	protected EvaluableField<InputDataSupervisor>[] createItems() {
		return Fields.values();
	}

	@Override
	protected InputDataSupervisor createParams(String[] tags) {
		// The tags argument is ignored, so every evaluation shares the same instance.
		return _data;
	}

	private enum Fields implements
			Storage.EvaluableField<InputDataSupervisor> {

		State ("Supervisor.State") {
			@Override
			public String evaluate(InputDataSupervisor obj) {
				return obj.getStorage().getStatistic(obj.getPerson());
			}
		};

		private final String _tag;

		private Fields(String tag) {
			_tag = tag;
		}

		@Override
		public String tag() {
			return _tag;
		}

	}
}
