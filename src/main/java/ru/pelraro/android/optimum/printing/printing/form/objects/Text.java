/*
 * Prints a multi-line text block, one output row per call. Each source line is run through the
 * form's function filling and expression evaluation, and the format provider then either consumes
 * it as a directive or formats it to the block width. A formatted row wider than the page is split
 * by doTransfer into page-width rows, which are queued in _transfered and handed out before the
 * next source line is read. printRow and hasMoreRows both pull rows through prepareNextRow and
 * share _row, _index and _hasMoreRows, so a row stays pending until it is written. _fixedCloseTags
 * carries markup tags left open by one split piece into the next.
 */
package ru.pelraro.android.optimum.printing.printing.form.objects;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.pelraro.android.optimum.printing.printing.form.IForm;
import ru.pelraro.android.optimum.printing.printing.form.IFormatProvider;
import ru.pelraro.android.optimum.printing.printing.form.Page;
import ru.pelraro.android.optimum.printing.printing.form.PrintResult;
import ru.pelraro.android.optimum.printing.printing.form.Tags;
import ru.pelraro.android.optimum.printing.printing.form.format.IFormat;
import ru.pelraro.android.optimum.printing.printing.form.format.StretchFormat;
import ru.pelraro.android.optimum.printing.printing.storage.VariableStorage;

/**
 * Блок-строка для печать
 */
public class Text implements IBlock {

    private Stack<Tags> _fixedCloseTags = new Stack<Tags>();


    /**
     * Matches any non-empty text, line breaks included.
     */
    private static final Pattern PATTER = Pattern.compile("[\\s\\S]+");
    protected String[] _text = null;
    /**
     * Split pieces of the current oversized row, served first-in first-out ahead of the next
     * source line.
     */
    protected Queue<String> _transfered = new LinkedList<String>();
    private String _row = null;
    protected int _index = 0;
    protected int _width = 0;
    protected boolean _hasMoreRows = false;
    private IForm _form = null;


    public static Pattern getPattern() {
        return PATTER;
    }

    private static final String DIRECTIVE_NEWPAGE = "#NEWPAGE";


    public Text(String text, int width, VariableStorage storage, IForm form) {
        // Splits on LF with an optional preceding CR, so both CRLF and LF endings give the same
        // rows.
        String[] rows = text.split("\r{0,1}\n{1}");
        _form = form;
        _text = rows;
        _width = width;
    }


    @Override
    public PrintResult printRow(Page page, int blockLeft, int blockTop, IFormatProvider formatter) {
        if (_row == null) {
            prepareNextRow(page, formatter);
        }
        // Still null means the text is exhausted: the result carries a false printed flag.
        if (_row == null) {
            return new PrintResult(page, 1, false);
        }
        boolean rowPrinted = false;

        //для печатной формы
        if (_row.contains(DIRECTIVE_NEWPAGE)) {
            // A row holding the page-break directive closes the page at this block's top and is
            // not written, so rowPrinted stays false.
            page.close(blockTop);
        } else {
            // If the page refuses the row, the method returns before advancing, so the same _row
            // is tried again on the next call.
            if (page.writeOnPage(_row, blockLeft, blockTop)) {
                rowPrinted = true;
            } else return new PrintResult(page, 1, false);
        }

        _hasMoreRows = prepareNextRow(page, formatter);
        return new PrintResult(page, 1, rowPrinted);
    }


    protected boolean prepareNextRow(Page page, IFormatProvider formatter) {
        //есть еще дополнительные строки
        if (!_transfered.isEmpty()) {
            _row = _transfered.poll();
            return true;
        }
        //нет больше строк
        if (_text == null || _index < _text.length) {
            String text = _text[_index];
            //если директива
            text = _form.fillFunctions(text);
            text = _form.evaluateExpression(text);
            // A true result means the formatter consumed the line as a directive. The line is
            // skipped and the next one is prepared recursively, one level per consecutive
            // directive line.
            if (formatter.parse(text, page)) {
                _row = null;
                _index++;
                return prepareNextRow(page, formatter);

            }
            _row = formatter.apply(text, _width);
            // Overflow is measured on the visible text, with markup tags removed.
            if (Page.removeTags(_row).length() > page.getWidth()) {
                StretchFormat stretchFormat = null;
                // If several StretchFormat entries exist, the last one in the list is used.
                for (IFormat format : formatter.getFormats()) {
                    if (format instanceof StretchFormat) {
                        stretchFormat = (StretchFormat) format;
                    }
                }
                // The raw template line, before functions and expressions were applied, is passed
                // so that the stretch marker and variable positions are read from it.
                for (String row : doTransfer(_row, _text[_index], page.getWidth(), stretchFormat)) {
                    _transfered.add(row);
                }
                _row = _transfered.poll();
                // Carried-over open tags apply only within one split row, so the next oversized
                // row starts without them.
                _fixedCloseTags.clear();
            }

            _index++;
            return true;
        }
        return false;
    }

    /**
     * Splits an oversized row into page-width rows. Each row keeps the column bars from getMask,
     * the middle part is wrapped at spaces and padded with the stretch character, and only the
     * first row keeps the original prefix and fixed tail. The row is returned as its only element
     * when no split is possible.
     */
    private ArrayList<String> doTransfer(String row, String firstRow, int pageWidth, StretchFormat stretchFormat) {
        ArrayList<String> result = new ArrayList<String>();
        // row.length() here counts markup tags too, unlike the visible-width check in
        // prepareNextRow.
        if (stretchFormat == null || firstRow == null || row == null || row.length() <= pageWidth || !firstRow.contains(stretchFormat.getChar())) {
            result.add(row);
            return result;
        }

        int firstIndex = getFirstIndexOfVar(firstRow);
        int lastIndex = getEndingStart(firstRow, stretchFormat);
        //часть строки после последней переменной (или расстягивателя)
        int endingLength = firstRow.length() - lastIndex;
        // Starts at the visible width minus the template's tail and moves right until the
        // character just before it is the stretch fill character. That position is where the row's
        // fixed tail begins.
        int suffixVars = Page.getLineWidth(row) - endingLength;
        while (suffixVars > 0 && suffixVars < row.length() && row.charAt(suffixVars - 1) != getStretchChar(firstRow, stretchFormat)) {
            suffixVars++;
        }
        int suffixStaticPart = row.length() - suffixVars;
        //ширина внутренней части строки
        int rowWidth = pageWidth - firstIndex - suffixStaticPart;


        if (firstIndex == -1 || lastIndex == -1 || rowWidth <= 0) {
            ArrayList<String> roRe = new ArrayList<String>();
            roRe.add(row);
            return roRe;
        }


        //чать для вставки
        String insert = row.substring(firstIndex, row.length() - suffixStaticPart);
        //данные для идексов вставки
        StringBuilder mask = getMask(row, pageWidth);
        int idx = 0;


        ArrayList<String> rows = new ArrayList<String>();
        // Example with rowWidth 10 and insert "abc defghij klm": the chunks are "abc", " defghij"
        // and " klm". Each break space starts the next chunk.
        while (idx < insert.length()) {
            String inserting;
            //Узнаем длинну вставки
            if (idx + rowWidth <= insert.length()) {
                inserting = insert.substring(idx, idx + rowWidth);
                //находи конец слова.
                int index = inserting.lastIndexOf(' ');
                // A space at position 0 is not used as a break, since the chunk would then be
                // empty and idx would never advance.
                if (index != -1 && index != 0) {
                    inserting = inserting.substring(0, index);
                }
            } else inserting = insert.substring(idx);
            idx += inserting.length();
            rows.add(fixTags(inserting));

        }

        char stretchChar = getStretchChar(firstRow, stretchFormat);
        for (String strin : rows) {
            StringBuilder tmp = new StringBuilder(mask.toString());

            // Only the first output row gets the original prefix and fixed tail. Later rows keep
            // just the mask's column bars around the wrapped middle.
            if (result.size() == 0) {
                for (int i = 0; i < firstIndex; i++) {
                    tmp.setCharAt(i, row.charAt(i));
                }
                int offset = tmp.length() - suffixStaticPart;
                int rowOffset = row.length() - suffixStaticPart;
                for (int i = 0; i < suffixStaticPart; i++) {
                    tmp.setCharAt(offset + i, row.charAt(rowOffset + i));
                }
            }

            //длина вставки без тэгов
            int clearSize = Page.removeTags(strin).length();

            // Pads by visible length, so tags inside strin do not count toward rowWidth.
            if (clearSize < rowWidth) {
                char[] pad = new char[rowWidth - clearSize];
                Arrays.fill(pad, stretchChar);
                strin += String.valueOf(pad);
            }
            tmp.replace(firstIndex, firstIndex + rowWidth, strin);
            result.add(tmp.toString());
        }
        return result;
    }

    /**
     * Returns the character one past where the stretch marker starts, or a space when the marker
     * is absent.
     */
    private char getStretchChar(String firstRow, StretchFormat stretchFormat) {
        int idx = firstRow.indexOf(stretchFormat.getChar());
        if (idx != -1 && idx < firstRow.length()) {
            return firstRow.charAt(idx + 1);
        } else return ' ';
    }

    /**
     * Returns the index just past the run of stretch fill characters that follows the marker, or
     * the line length when the marker is absent.
     */
    private int getEndingStart(String firstRow, StretchFormat stretchFormat) {
        int endingIdx = firstRow.length();
        int idx = firstRow.indexOf(stretchFormat.getChar());
        if (idx != -1 && idx < firstRow.length()) {
            char endChar = firstRow.charAt(idx + 1);
            endingIdx = idx + 1;
            while (endingIdx < firstRow.length() && firstRow.charAt(endingIdx) == endChar) {
                endingIdx++;
            }
        }
        return endingIdx;
    }


    /**
     * With both '$' and '#' present, returns the smaller index. With only one present, returns the
     * index one before it, or 0 when it sits at 0. With neither present, returns -1. Example:
     * "Sum: $total" has '$' at 5, so the result is 4.
     */
    private int getFirstIndexOfVar(String row) {
        int idxVar = row.indexOf('$');
        int idxDir = row.indexOf('#');

        return idxDir != -1 || idxVar == -1 ? idxDir != -1 && idxVar == -1 ? idxDir == 0 ? idxDir : idxDir - 1
                : Math.min(idxDir, idxVar) : idxVar == 0 ? idxVar : idxVar - 1;
    }


    /**
     * @param row Строка для исправления тэгов
     * @return исправлеая тэгами строка
     */
    private String fixTags(String row) {
        // Reopens tags that the previous chunk closed artificially, so the styling continues
        // across the split.
        while (!_fixedCloseTags.isEmpty()) {
            row = _fixedCloseTags.pop().begin + row;

        }
        // закрываем незакрытые и открываем незакрытые ранее тэги
        for (Tags el : Tags.values()) {
            int plus = 0;
            Matcher matcher = el.pbegin.matcher(row);
            while (matcher.find()) plus++;
            matcher = el.pend.matcher(row);

            while (matcher.find()) plus--;
            if (plus > 0) {
                row = row + el.end;
                _fixedCloseTags.push(el);
            } else if (plus < 0) row = el.begin + row;
        }
        return row;
    }

    /**
     * Builds a pageWidth line of spaces holding the row's vertical bar characters, right-aligned
     * so that the last bar lands in the last column. Example: bars at 2 and 10 with pageWidth 40
     * go to columns 31 and 39.
     */
    private StringBuilder getMask(String row, int pageWidth) {
        StringBuilder mask = new StringBuilder();
        char[] empty = new char[pageWidth];
        Arrays.fill(empty, ' ');
        mask.append(empty);
        int idxFirst = row.indexOf('\u2502');
        int idxLast = row.lastIndexOf('\u2502');
        if (idxFirst != -1) {
            int length = row.length() - 1;
            int x = Integer.MAX_VALUE;
            for (int i = length; i >= 0; i--) {
                char vector = row.charAt(i);
                if (vector == '\u2502') {
                    if (x == Integer.MAX_VALUE) x = i + 1;
                    int poz = mask.length() - (x - i);
                    if (poz >= 0 && poz < mask.length()) {
                        mask.setCharAt(poz, vector);
                    }
                }
            }
        }
        return mask;
    }

    /**
     * Prepares a row only when none is pending, so repeated calls do not skip rows.
     */
    public boolean hasMoreRows(Page page, IFormatProvider formatter) {
        if (_row == null) {
            _hasMoreRows = prepareNextRow(page, formatter);
        }
        return _hasMoreRows;
    }


    @Override
    public PrintResult printHeader(Page page, int blockLeft, int blockTop,
                                   IFormatProvider formatter) {
        // No header output: reports zero rows with a true printed flag, and the same holds for the
        // page end and the footer below.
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
        // Rewinds to the first source line.
        _row = null;
        _index = 0;

    }

}
