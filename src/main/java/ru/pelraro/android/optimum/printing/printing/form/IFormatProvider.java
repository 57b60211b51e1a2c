/*
 * Contract for a holder of active line formatters: parse switches formatters on or off from
 * control lines, apply runs them over text, and clone copies the provider for another context.
 */
package ru.pelraro.android.optimum.printing.printing.form;

import java.util.ArrayList;

import ru.pelraro.android.optimum.printing.printing.form.format.Format;
import ru.pelraro.android.optimum.printing.printing.form.format.IFormat;

public interface IFormatProvider {

	public abstract boolean parse(String line, Page page);

	public abstract String apply(String line, int width);

	public abstract void addFormat(IFormat format);

	public abstract void removeFormat(Format format);

	public abstract ArrayList<IFormat> getFormats();

	public abstract IFormatProvider clone();

}
