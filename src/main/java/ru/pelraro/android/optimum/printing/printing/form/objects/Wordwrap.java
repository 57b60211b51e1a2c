/*
 * Prints the lines between the word-wrap start and end markers one row per call, breaking any line
 * longer than the block width at a space. The lines live in _lines. prepareNextRow splits an
 * overlong entry in place and inserts the remainder right after it, so the list grows as _index
 * walks through it. printRow and hasMoreRows share _row and _hasMoreRows, and a row refused by the
 * page stays pending for the next call.
 */
package ru.pelraro.android.optimum.printing.printing.form.objects;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import ru.pelraro.android.optimum.printing.printing.form.IFormatProvider;
import ru.pelraro.android.optimum.printing.printing.form.Page;
import ru.pelraro.android.optimum.printing.printing.form.PrintResult;

/**
 * Блок для автоматического переноса слов в принтере
 */
public class Wordwrap implements IBlock {

    /**
     * Matches optional leading spaces or tabs, the start marker, a lazily captured body up to the
     * first end marker, and optionally trailing spaces and one line break.
     */
    private static final Pattern PATTER = Pattern
            .compile("[\t ]*#WORDWRAP 1([\\s\\S]*?)#WORDWRAP 0([\t ]*\r{0,1}\n{1})?");

    public static final String START = "#WORDWRAP 1";
    public static final String END = "#WORDWRAP 0";
    private static final char WHITE_SPACE = ' ';
    protected String _row = null;
    protected int _index = 0;
    protected int _width = 0;
    protected boolean _hasMoreRows = false;
    protected List<String> _lines = new ArrayList<String>();

    public static Pattern getPattern() {
        return PATTER;
    }

    public Wordwrap(String text, int width) {
        String[] rows = text.split("\r{0,1}\n{1}");
        if (rows.length >= 1) {
            // Keeps rows 1 to n-2, dropping the first and last line. With fewer than three lines
            // nothing is kept.
            for (int i = 1; i < rows.length - 1; i++) {
                _lines.add(rows[i]);
            }
        }
        _width = width;
    }


    @Override
    public PrintResult printRow(Page page, int blockLeft, int blockTop, IFormatProvider formatter) {
        if (_row == null) {
            prepareNextRow();
        }
        if (_row == null) {
            return new PrintResult(page, 1, false);
        }
        boolean rowPrinted = false;
        // A row the page refuses is returned without advancing, so it is retried on the next call.
        if (page.writeOnPage(_row, blockLeft, blockTop)) {
            rowPrinted = true;
        } else return new PrintResult(page, 1, false);
        _hasMoreRows = prepareNextRow();
        return new PrintResult(page, 1, rowPrinted);
    }

    private boolean prepareNextRow() {
        if (_index < _lines.size()) {
            String line = _lines.get(_index);
            // Example with width 10: "hello world again" becomes "hello", then " world", then "
            // again". The last two come from splitting the inserted remainder on later calls.
            if (line.length() > _width) {
                // Splits at the last space within the width; the space starts the next line. With
                // no usable space, the cut is a hard one at the width (at least one character).
                int idx = line.lastIndexOf(WHITE_SPACE, _width);
                if (idx <= 0 || idx > _width)
                    idx = Math.max(_width, 1);
                String first = line.substring(0, idx);
                String next = line.substring(idx);
                _lines.set(_index, first);
                _lines.add(_index + 1, next);
            }
            _row = _lines.get(_index);

            _index++;
            return true;
        }
        return false;
    }


    /**
     * Prepares a row only when none is pending, so repeated calls do not skip lines.
     */
    public boolean hasMoreRows(Page page, IFormatProvider formatter) {
        if (_row == null) {
            _hasMoreRows = prepareNextRow();
        }
        return _hasMoreRows;
    }


    @Override
    public PrintResult printHeader(Page page, int blockLeft, int blockTop,
                                   IFormatProvider formatter) {
        // No header, page-end or footer output: each reports zero rows with a true printed flag.
        return new PrintResult(page, 0, true);
    }


    @Override
    public PrintResult printPageEnd(Page page, int blockLeft, int blockTop,
                                    IFormatProvider formatter) {
        return new PrintResult(page, 0, true);
    }


    @Override
    public PrintResult printFooter(Page page, int blockLeft, int blockTop,
                                   IFormatProvider formatter) {
        return new PrintResult(page, 0, true);
    }


    @Override
    public void reset() {
        // The split pieces stay in _lines, so a replay after reset yields the same rows without
        // splitting again.
        _row = null;
        _index = 0;

    }

}
