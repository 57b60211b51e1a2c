package ru.pelraro.android.optimum.printing.form;

import java.util.ArrayList;
import java.util.regex.Matcher;

import ru.pelraro.android.optimum.printing.form.format.Format;
import ru.pelraro.android.optimum.printing.form.format.FormatFactory;
import ru.pelraro.android.optimum.printing.form.format.IFormat;

/**
 * Holds the active formatters in run order; apply walks the list front to back, so insertion
 * position decides which format runs first.
 */
public class FormatProvider implements IFormatProvider {
    protected ArrayList<IFormat> _formatters = new ArrayList<IFormat>();

    /**
     * Parse line and add parsed formatters to the list.
     *
     * @param line - the string to be searched.
     */
    @Override
    public boolean parse(final String line, final Page page) {
        if (line == null) {
            return false;
        }

        // Enum order decides which format wins when a line matches several; only the first start
        // or end marker found is acted on.
        for (Format f : Format.values()) {
            Matcher matcher = f.pStart.matcher(line);
            if (matcher.find()) {
                /** creates appropriate formatter */
                IFormat fmt = FormatFactory.create(f, matcher.group(1), matcher.group(2), page.getWidth());

                /** adds formatter to the list */
                addFormat(fmt);
                // A start marker line is consumed here and is never printed.
                return true;
            }
            /** ending of the formatter block, deleting formatter from array list */
            matcher = f.pEnd.matcher(line);
            if (matcher.find()) {
                // An end marker removes only the first formatter of that type, so nested blocks of
                // one type close innermost first, given that SPLIT, STRETCH and ALIGN are pushed
                // at the front.
                removeFormat(f);
                return true;
            }
        }
        return false;
    }

    /**
     * Applies all formatters with full string.
     *
     * @param line  - string to be formated.
     * @param width - page width.
     * @return formatted string.
     */
    @Override
    public String apply(String line, int width) {
        // The size is read once; the loop never changes the list, so the bound stays valid.
        int formatsSize = _formatters.size();

        for (int i = 0; i < formatsSize; i++) {
            /** apply format */
            String prevLine = _formatters.get(i).format(line, width);

            // A null result means the formatter did not apply, and the previous text is kept.
            if (prevLine != null) {
                /** check if format was succeeded */
                line = prevLine;
            }
            /** check if SPLIT formatter should be applied with UNDERLINE formatter */
            if (_formatters.get(i).getType() == Format.SPLIT && line.equals(prevLine)) {
                /** getting underline formatter and apply it */
                for (IFormat fmt : _formatters) {
                    // Only the first UNDERLINE formatter is applied after a split, and the method
                    // returns at once, skipping any formatters left in the list.
                    if (fmt.getType() == Format.UNDERLINE) {
                        prevLine = fmt.format(line, width);
                        if (prevLine != null) {
                            line = prevLine;
                        }
                        return line;
                    }
                }
            }
        }

        return line;
    }

    /**
     * Adds formatter to the chronographical array list like a block.
     */
    @Override
    public void addFormat(IFormat fmt) {
        switch (fmt.getType()) {
            case SPLIT:
            case STRETCH:
                // SPLIT and STRETCH go to the front so they run before every formatter already in
                // the list.
                _formatters.add(0, fmt);
                break;
            case ALIGN:
                /**
                 * if there is a stretch in the run stack,
                 * then alignment block should be added only
                 * after it in the same stack level,
                 * else alignment will destroy stretch format
                 */
                boolean isStretch = false;
                for (int i = 0; i < _formatters.size(); i++)
                    if (_formatters.get(i).getType() == Format.STRETCH) {
                        // ALIGN goes right after the first STRETCH so that stretching runs before
                        // alignment.
                        _formatters.add(i + 1, fmt);
                        isStretch = true;
                        break;
                    }
                /** in case there is no stretch, alignment should add at start. */
                if (!isStretch) {
                    _formatters.add(0, fmt);
                }
                break;
            default:
                // UNDERLINE and any other type are appended and run last.
                _formatters.add(fmt);
        }
    }

    /**
     * Deletes formatter in backward order on the run stack.
     *
     * @param fmt - type of format.
     */
    @Override
    public void removeFormat(Format fmt) {
        for (int i = 0; i < _formatters.size(); i++) {
            if (_formatters.get(i).getType() == fmt) {
                _formatters.remove(i);
                break;
            }
        }
    }

    @Override
    public ArrayList<IFormat> getFormats() {
        return _formatters;
    }

    @Override
    public IFormatProvider clone() {
        FormatProvider nfp = new FormatProvider();

        // The list is copied shallowly, so both providers share the same formatter objects,
        // including their state.
        nfp._formatters = (ArrayList<IFormat>) _formatters.clone();

        return nfp;
    }
}
