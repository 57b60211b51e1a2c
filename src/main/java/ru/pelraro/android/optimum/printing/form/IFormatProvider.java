package ru.pelraro.android.optimum.printing.form;

import java.util.ArrayList;

import ru.pelraro.android.optimum.printing.form.format.Format;
import ru.pelraro.android.optimum.printing.form.format.IFormat;

public interface IFormatProvider {

    /**
     * Parse line and add parsed formatters to the list.
     *
     * @param line - the string to be searched.
     * @param page - reference to the page to acces some print parameters.
     */
    boolean parse(final String line, final Page page);

    /**
     * Runs the active formatters over a line and returns the result; width may be
     * IFormat.INVALID_WIDTH, in which case a formatter uses its own width.
     */
    String apply(String line, int width);

    void addFormat(IFormat fmt);

    void removeFormat(Format fmt);

    ArrayList<IFormat> getFormats();

    IFormatProvider clone();
}
