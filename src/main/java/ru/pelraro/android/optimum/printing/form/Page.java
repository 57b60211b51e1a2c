package ru.pelraro.android.optimum.printing.form;

import java.util.Arrays;

/**
 * Page for document/report print. Has width and height in characters.
 * 
 * 
 */
public class Page {
    /**
     * One builder per row; rows that were never written stay null.
     */
    protected StringBuilder[] _page = null;
    protected int _close = 0;
    /**
     * Row offset where writing starts; _height is then reduced by it, so rows before it are not
     * writable.
     */
    protected int _start = 0;
    protected int _height = 0;
    protected int _width = 0;

    public Page(int width, int height) {
        _page = new StringBuilder[height];
        _height = height;
        _width = width;
        // _close starts equal to the full height, so the first close(h) takes away height minus h
        // rows.
        _close = height;
    }

    /**
     * Get page data.
     * 
     * @return Page data.
     */
    public String[] getText() {
        String[] rt = new String[_page.length];

        for (int i = 0; i < rt.length; i++)
            rt[i] = (_page[i] != null) ? _page[i].toString() : null;

        return rt;
    }

    /**
     * Set print start. Only after that position line height and column width
     * will be available.
     * 
     * @param height
     */
    public void setStart(int height) {
        _start = height;
        _height -= height;
    }

    /**
     * Write line on the page.
     * 
     * @param line
     *            Text line.
     * @param lnNumber
     *            Line number.
     * @return true if line is written.
     */
    public boolean writeOnPage(String line, int lnNumber) {
        return writeOnPage(new String[] {line}, 0, lnNumber);
    }

    /**
     * Writes line to the page for lnNumber. Puts it with position starting from
     * columnIndex.
     * 
     * @param text
     *            Text to write.
     * @param columnIndex
     *            Start column index.
     * @param lnNumber
     *            Line index.
     * @return true if line is written, otherwise false: no more rows in block.
     */
    public boolean writeOnPage(String text, int columnIndex, int lnNumber) {
        return writeOnPage(new String[] {text}, columnIndex, lnNumber);
    }

    /**
     * Writes lines to the page for last lnNumber (and following).
     * 
     * @param srcLines
     *            Text lines to write.
     * @param columnIndex
     *            Start column index for each position.
     * @param lnNumber
     *            Start line number.
     * @return true if line is written, otherwise false: no more rows in block
     */
    public boolean writeOnPage(String[] srcLines, int columnIndex, int lnNumber) {
        // lnNumber is relative to _start, and after this line it is an absolute row index.
        lnNumber += _start;

        boolean rt = false;
        // Rows left from this line to the end of the writable area; for example, height 10 and
        // line 7 give 3.
        int lastCount = _height - (lnNumber - _start);

        // if we have enough space for all lines in the block
        if (lastCount >= srcLines.length && lastCount >= 0) {
            int baseColumn = columnIndex;
            for (int i = 0; i < srcLines.length; i++) {
                String line = srcLines[i];
                StringBuilder str = _page[lnNumber + i];

                if (line != null) {
                    if (str == null) {
                        str = new StringBuilder();
                        _page[lnNumber + i] = str;
                    }

                    // The column is moved past the tag characters already in the row, so tags do
                    // not take visible columns.
                    columnIndex = recalculateX(baseColumn, lnNumber + i);

                    // extend the stored line if it is too short for the new text
                    if (str.length() < line.length() + columnIndex) {
                        // The padding is line length plus column, not the shortfall, so the row
                        // can grow longer than needed; the trim below cuts it back.
                        char[] fill = new char[line.length() + columnIndex];

                        Arrays.fill(fill, ' ');
                        str.append(fill);
                    }

                    // inserting line into place
                    str.replace(columnIndex, columnIndex + line.length(), line);

                    getLineWidth(str.toString());

                    // diff counts the tag characters in the row, so that the width check is made
                    // on visible characters.
                    int diff = str.length()
                            - getLineWidth(str.toString());

                    // if symbols trimming has needed then add two dots
                    if (str.length() > _width + diff) {
                        boolean contains = false;

                        // The dots are added only when some character past the visible width is
                        // not a space.
                        for (int j = _width + diff; j < str.length(); j++) {
                            if (str.charAt(j) != ' ') {
                                contains = true;
                                break;
                            }
                        }

                        int index = _width - 2
                                + str.length()
                                - getLineWidth(str.toString());

                        if (contains) {
                            str.setCharAt(index++, '.');
                            str.setCharAt(index++, '.');
                        }

                        // The row is cut at _width visible characters plus the tag characters.
                        str.delete(_width + diff, str.length());
                    }
                }
            }

            rt = true;
        }

        return rt;
    }

    /**
     * Potentially available height.
     * 
     * @return Height.
     */
    public int getHeight() {
        return _height;
    }

    /**
     * Setting a text in a specific place.
     * 
     * @param position
     *            Text position.
     * @param text
     *            Text itself.
     */
    public void setLine(int position, String text) {
        if (position < _page.length)
            _page[position] = new StringBuilder(text);

    }

    /**
     * Close/seal the page - reduce available height.
     * 
     * @param height
     *            Max number of lines to write.
     */
    public void close(int height) {
        // Height shrinks by the difference from the previous close; for example, closing 20 to 15
        // takes away 5 rows.
        _height -= _close - height;
        _close = height;
    }

    /**
     * Get page width.
     * 
     * @return Page width.
     */
    public int getWidth() {
        return _width;
    }
    
    /**
     * The length of a line without style tags; null gives 0.
     */
    public static int getLineWidth(String src) {
        src = removeTags(src);

        return (src != null) ? src.length() : 0;
    }

    /**
     * Return line without tags.
     * 
     * @return Line without tags.
     */
    public static String removeTags(String line) {
        if (line != null) {
            for (Tags t : Tags.values()) {
                line = t.pbegin.matcher(line).replaceAll("");
                line = t.pend.matcher(line).replaceAll("");
            }
        } else
            line = null;

        return line;
    }

    private int recalculateX(int oldX, int y) {
        String formated = _page[y].toString();
        int predictedLength = formated.length();
        int realLength = removeTags(formated).length();

        int diff = predictedLength - realLength;

        // With tags present, the column is shifted by the tag count plus one; with no tags it is
        // unchanged.
        return (diff != 0) ? oldX + (diff + 1) : oldX;
    }
}
