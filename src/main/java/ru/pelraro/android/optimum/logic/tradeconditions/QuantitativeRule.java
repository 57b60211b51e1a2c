package ru.pelraro.android.optimum.logic.tradeconditions;

import java.util.ListIterator;

import ru.pelraro.android.optimum.common.token.ObjId;
import ru.pelraro.android.optimum.database.persistent.reflect.DatabaseField;
import ru.pelraro.android.optimum.logic.ObjectImagesCollection;
import ru.pelraro.android.optimum.logic.ObjectsImages;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.docs.SaleAction;
import ru.pelraro.android.optimum.logic.tradeconditions.conditions.Condition;
import ru.pelraro.android.optimum.logic.tradeconditions.conditions.ValueCondition;

/**
 * During working this rule checks if count of conditions met in Document(Order)
 * object.
 */
public abstract class QuantitativeRule<T extends ConditionObject> extends
		Rule<T> {

	/**
	 * Bitmask for some parameters of the rule.
	 */
	@DatabaseField(name = "Flags")
	protected int _flags;

	private ObjectImagesCollection _images;

	public ObjectImagesCollection getImages() {
		if (_images == null) {
			// Images are loaded once per rule instance and reused.
			_images = ObjectsImages.getObjectImagesCollection(new ObjId(17, this.id()));
		}
		return _images;
	}

	/**
	 * @return whether rule allow multiple results
	 */
	public final boolean isRepeatable() {
		// Flags is a bitmask; each test checks one bit from IRule.
		return (_flags & repeatableRule) != 0;
	}

	public final boolean isOneConditionSatisfies() {
		return (_flags & oneConditionSatisfies) != 0;
	}

	public final boolean isAloneObjectAvailable() {
		return (_flags & aloneObjectAvailable) != 0;
	}

	/**
	 * Primary check method, calls howManyIn(doc)
	 */
	@Override
	public boolean check(Document doc) {
		return howManyIn(doc) > 0;
	}

	/**
	 * This method calculates how many times rule was exceeded
	 */
	public int howManyIn(Document doc) {
		// A sale action is checked against its master document.
		if (!super.check(doc instanceof SaleAction ? doc.master() : doc))
			return 0;

		// With no conditions the rule counts as met once.
		if (conditions().isEmpty())
			return 1;

		int result = 0;

		// Walks conditions from the last one back; the first non-value condition met stops the
		// walk.
		for (ListIterator<Condition> it = conditions().listIterator(
				conditions().size()); it.hasPrevious();) {
			Condition findCond = it.previous();

			if (findCond.isValueCondition()) {

				ValueCondition cond = (ValueCondition) findCond;
				// The fractional part is dropped, so 2.7 counts as 2.
				int count = (int) cond.howManyIn(new ConditionSubject(doc));

				// обрабатываем инверсию
				if (cond.isInverse())
					count = count > 0 ? 0 : 1;

				// определяем результат проверки условий
				if (isOneConditionSatisfies())
					result = Math.max(count, result);
				else if (count == 0)
					return 0;
				else
					result = result == 0 ? count : Math.min(count, result);
			} else {
				// если условий нет или в них только язык запроса результат
				// должен быть единица хотя бы из-за условия партнера
				result = Math.max(1, result);
				break;
			}
		}

		if (result > 0)
			return !isRepeatable() ? 1 : result;

		return 0;
	}

	/**
	 * returns percentage of completeness of the conditions. If condition is not
	 * a value condition or don't match, never mind.
	 */
	public double completeness(Document doc) {
		// Returns -1 when the base check fails, 1 when there are no value conditions. Otherwise
		// returns the maximum when one condition is enough and the mean otherwise; 0.5 and 1.0
		// give 0.75.
		if (doc instanceof SaleAction)
			doc = doc.master();

		if (!super.check(doc))
			return -1;

		double result = 0, count = 0;

		for (ListIterator<Condition> it = conditions().listIterator(
				conditions().size()); it.hasPrevious();) {
			Condition findCond = it.previous();

			if (findCond.isValueCondition()) {
				ValueCondition cond = (ValueCondition) findCond;
				double how_many = cond.howManyIn(new ConditionSubject(doc));
				if (isOneConditionSatisfies())
					result = Math.max(result, how_many);
				else
					result += how_many;
				count++;
			} else
				break;
		}

		if (count == 0)
			return 1;

		if (!isOneConditionSatisfies())
			result /= count;

		return result;
	}

}
