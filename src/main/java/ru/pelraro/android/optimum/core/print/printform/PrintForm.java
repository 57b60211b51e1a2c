/*
 * Base for print forms that keeps the type and kind given at construction and exposes them through
 * final accessors, so subclasses supply only the template and copy count.
 */
package ru.pelraro.android.optimum.core.print.printform;

import ru.pelraro.android.optimum.printing.printing.printform.IPrintForm;
import ru.pelraro.android.optimum.printing.printing.printform.IPrintFormKind;
import ru.pelraro.android.optimum.printing.printing.printform.IPrintFormType;

public abstract class PrintForm implements IPrintForm {
	private final IPrintFormType _type;
	private final IPrintFormKind _kind;

	protected PrintForm(IPrintFormType type, IPrintFormKind kind) {
		_type = type;
		_kind = kind;
	}

	@Override
	public final IPrintFormType type() {
		return _type;
	}

	@Override
	public final IPrintFormKind kind() {
		return _kind;
	}

}
