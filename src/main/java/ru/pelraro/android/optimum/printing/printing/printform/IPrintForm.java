package ru.pelraro.android.optimum.printing.printing.printform;

/**
 * Describes a print form by kind, type, template text and copy count.
 */
public interface IPrintForm {
	IPrintFormKind kind();
	IPrintFormType type();
	String template();
	int copies();
}
