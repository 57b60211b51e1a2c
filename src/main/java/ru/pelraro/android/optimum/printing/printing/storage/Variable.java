package ru.pelraro.android.optimum.printing.printing.storage;

import android.util.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.IllegalFormatException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.pelraro.android.optimum.printing.printing.form.ObjectType;

/**
 * Class represents Variable in Textual Printform Template.
 * Variable : $Object[:Format][;]
 * 
 * 
 */
public class Variable {
    public static final String FORMAT_START = ":";
    /**
     * Matches "$Name", an optional ":" with letters and digits, and an optional trailing ";".
     */
    public static final Pattern PATTERN = Pattern.compile("(\\$[a-zA-Z0-9]+)"
            + "(" + FORMAT_START + "([a-zA-Z0-9]+)?)?(;)?");
    public static final char VAR_START = '$';
    public static final char VAR_END = ';';

    public enum Align {
        Left("l"), Center("c"), Right("r");

        public final String character;

        private Align(String c) {
            character = c;
        }
    };

    protected ObjectType _typeObject = ObjectType.Item;
    protected String _original = null;
    protected String _name = null;
    protected String _format = null;
    protected Value.Type _type = null;

    public Variable(ObjectType typeObj, String name, String fmt, Value.Type type,
            String trimmed) {
        this._typeObject = typeObj;
        this._name = name;
        this._format = fmt;
        // _original keeps the text exactly as passed in, including "$", the format and ";".
        _original = trimmed;
        _type = type;
    }

    public Variable(ObjectType typeObj, String name, String trimmed) {
        this(typeObj, name, null, null, trimmed);
    }

    public ObjectType getTypeObject() {
        return _typeObject;
    }

    public Value.Type getType() {
        return _type;
    }

    public String getName() {
        return _name;
    }

    public String getOriginal() {
        return _original;
    }

    /**
     * Drops the trailing ":" and format from the original text.
     */
    public String getNameFull() {
        String str;
        if (_format != null) {
            int pos = _original.indexOf(FORMAT_START);
            str = (pos != -1) ? _original.substring(0, pos) : _original;
        } else {
            str = _original;
        }
        return str;
    }

    /**
     * Static factory which creates Variable from given String in the format
     * $Object[:Format][;]
     * 
     * @param trimmed variable text
     * @return variable, or null for a null or empty string
     */
    public static Variable create(String trimmed) {
        if (trimmed == null || trimmed.length() == 0) {
            return null;
        }
        StringBuilder varS = new StringBuilder(trimmed.trim());
        if (varS.length() == 0)
            return null;

        // Strips one leading '$' and one trailing ';' before the object name is searched for.
        if (varS.charAt(0) == VAR_START)
            varS.deleteCharAt(0);
        int pos = varS.length() - 1;
        if (varS.charAt(pos) == VAR_END)
            varS.deleteCharAt(pos);

        // find variable Object !
        for (ObjectType t : ObjectType.values()) {
            pos = varS.indexOf(t.name());
            if (pos != -1) {
                // delete takes start and end indexes. For a name at the start of the text, this
                // removes exactly the name.
                varS.delete(pos, pos + t.name().length());
                // getFormat also cuts ":format" from varS, so it must run before varS.toString()
                // gives the name.
                Pair<String, Value.Type> pair = getType(getFormat(varS));
                return new Variable(t, varS.toString(), pair.first, pair.second, trimmed);
            }
        }
        // check for Other's
        for (Other o : Other.values()) {
            if (varS.indexOf(o.name()) != -1) {
                Pair<String, Value.Type> pair = getType(getFormat(varS));

                switch (o) {
                case DocAttr:
                    // Removes the first three characters, so "DocAttr..." keeps only "Attr..." as
                    // the name.
                    varS.replace(0, 3, "");
                    return new Variable(ObjectType.Order, varS.toString(), pair.first, pair.second, trimmed);
                case PaymentTypeName:
                    return new Variable(ObjectType.Order, varS.toString(), pair.first, pair.second, trimmed);
                default:
                    return new Variable(ObjectType.Other, o.name(), pair.first, pair.second, trimmed);
                }
            }
        }

        Pair<String, Value.Type> pair = getType(getFormat(varS));
        return new Variable(ObjectType.Item, getName(varS), pair.first, pair.second, trimmed);
    }

    private static String getName(StringBuilder varS) {
        int pos = varS.indexOf(FORMAT_START);
        if (pos == -1) {
            return varS.toString();
        }
        // else potential parameters !
        return varS.substring(0, pos);

    }

    /**
     * Extracts Format parameter and removes it from given StringBuilder !
     * @param varS variable text without the leading '$' and trailing ';'
     * @return format text after ':', or null if there is none
     */
    private static String getFormat(StringBuilder varS) {
        String result = null;
        int pos = varS.indexOf(FORMAT_START);
        if (pos != -1) {
            result = varS.substring(pos + 1);
            varS.replace(pos, varS.length(), "");
        }
        return result;
    }

    @SuppressWarnings("boxing")
    private static Pair<String, Value.Type> getType(String str) {
        StringBuilder sb = null;
        Value.Type type = null;
        if (str != null) {
            sb = new StringBuilder(str);

            for (Value.Type t : Value.Type.values())
            {
                int pos = sb.indexOf(t.character);
                if (pos != -1) {
                    sb.deleteCharAt(pos);
                    type = t;
                    break;
                }
            }
        }

        return new Pair<>((sb!=null)?sb.toString():str, type);
    }

    /**
     * Formats value according to {@code Variable} format parameter.
     * 
     * @see getFormatted
     * 
     * @param text
     *            value
     * @return Text with format rules.
     */
    public List<char[]> getFormatted(String text, boolean multiline, final int width) {
        return getFormatted(text, multiline, width, Align.Left);
    }

    /**
     * Formats value according to {@code Variable} format parameter.
     * 
     * Supported parameters:
     * <ul>
     * <li>Width - w[number], example: w16
     * <li>Align - a(l|r|c), example: aL (Left aligning), aR (Right aligning), aC (center aligning)
     * </ul>
     * If aligning parameter is specified, than width parameter can be omited and equal to printable width
     * Otherwmise, width can't be equal to -1.
     * 
     * @param text
     *            value
     * @param isSplit
     *            split the value into lines of the field's width
     * @param printW
     *            field's width
     * @param align
     *            default align value
     * @return Text with format rules.
     */
    public List<char[]> getFormatted(String text, boolean isSplit, final int printW, Align align) {
        // get value only if variable has expected format parameters
        // (variable can has value like "value1;value2;value3", each value can
        // be specified by format parameter.
        // for example, "$object:2" will be parsed as "value2"
        if (text == null) {
            return null;
        }
        // A format that is just a positive number selects one item of a ';'-separated value.
        final String value = getSubValue(text);
        if (value != null) {
            text = value;
        }
        // The format width is capped at printW when both are set. printW is used when the format
        // gives no width.
        int width = getFormatWidth();
        if (width != -1 && printW != -1) {
            width = Math.min(width, printW);
        } else if (width == -1) {
            width = printW;
        }

        // get sublist
        List<char[]> result;
        if (isSplit) {
            // Text longer than the width is trimmed before it is split.
            result = split((text.length() > width) ? text.trim() : text, width);
        } else {
            result = new ArrayList<char[]>();
            result.add(text.toCharArray());
        }

        // Only the last line is padded or cut to the width; earlier lines stay as split.
        if (result.size() > 0) {
            int pos = result.size() - 1;
            char[] orig = result.get(pos);
            String str = formatVariable(new String(orig), width, align);
            result.set(pos, str.toCharArray());
        }

        return result;
    }

    /**
     * @return width from the "w[number]" format parameter, or -1 if absent
     * @throws IllegalArgumentException if the width can not be parsed
     */
    private int getFormatWidth() throws IllegalArgumentException {
        if (_format != null) {
            Pattern p = Pattern.compile("w([0-9]+)");
            Matcher m = p.matcher(_format);
            if (m.find()) {
                try {
                    return Integer.parseInt(m.group(1));
                } catch (NumberFormatException ex) {
                    throw new IllegalArgumentException(
                            "Can not parse Variable's format. Parameter :w");
                }
            }
        }
        return -1;
    }

    /**
     * Align letters match either case. Without an "a" part, Left is returned.
     */
    private Align getFormatAlign() {
        Align result = Align.Left;
        if (_format != null) {
            final Pattern p = Pattern.compile("a([LRClrc])");
            final Matcher m = p.matcher(_format);
            if (m.find()) {
                String c = m.group(1);
                for (Align a : Align.values()) {
                    if (c.equalsIgnoreCase(a.character)) {
                        return a;
                    }
                }
            }

        }

        return result;
    }

    /**
     * Returns orig unchanged when there is no format. Here a "w" width replaces the width passed
     * in.
     */
    private String formatVariable(String orig, int width, Align align)
            throws IllegalFormatException {
        if (orig == null || _format==null || _format.length() == 0) {
            return orig;
        }
        String result = orig;
        
        
        int formatWidth = getFormatWidth();
        if (formatWidth != -1) width = formatWidth;
        
        // calculate align
        Align a = getFormatAlign();
        if (a != null) align = a;

        if (width != -1 && align != null) {
            int dif = width - orig.length();
            if (dif < 0) {
                // Text longer than the width is cut from the right.
                result = orig.substring(0, width);
            } else {
                switch (align) {
                case Center:
                    StringBuilder sb = new StringBuilder(orig);
                    // With an odd difference, the extra space goes on the right. For example, "ab"
                    // centred in 5 becomes " ab  ".
                    char[] s = new char[dif / 2];
                    Arrays.fill(s, ' ');
                    sb.append(s);
                    sb.insert(0, s);
                    if (sb.length()<width) {
                        sb.append(' ');
                    }
                    result = sb.toString();
                    break;
                case Left:
                    s = new char[dif];
                    Arrays.fill(s, ' ');
                    result = orig + new String(s);
                    break;
                case Right:
                    s = new char[dif];
                    Arrays.fill(s, ' ');
                    result = new String(s) + orig;
                    break;
                default:
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Calculates subvalue for format $VAR:X, where the value is a ';'-separated list.
     * 
     * @param result value
     * @return X-th element of the list, or null if X is not a positive number or the list is shorter.
     */    
    private String getSubValue(String result) {
        if (result == null) {
            return null;
        }

        int dif = -1;
        try {
            dif = Integer.parseInt(_format);
        } catch (NumberFormatException ex) {

        }
        if (dif > 0) {
            String[] values = result.split(";");
            if (values.length >= dif) {
                result = values[dif-1];
            } else {
                result = null;
            }
        } else {
            result = null;
        }

        return result;
    }

    /**
     * Cuts str into pieces of width characters; a '\f' ends the current piece early. For example,
     * "abcdefgh" with width 4 gives "abcd" and "efgh".
     */
    protected List<char[]> split(String str, int width) {
        if (str == null) {
            return null;
        }
        List<char[]> result = new ArrayList<char[]>();

        int frst = 0;
        int last = width;
        int size = str.length();
        int i = 0;
        for (i = 0; i < size; i++) {

            // If page-break symbol met, the current line ends there
            if (str.charAt(i) == '\f') {
                char[] tmp = new char[i - frst];
                str.getChars(frst, i, tmp, 0);
                result.add(tmp);

                frst = i + 1;
                last = frst + width;
            }

            if (i - frst >= width) {
                char[] tmp = new char[last - frst];
                str.getChars(frst, last, tmp, 0);
                result.add(tmp);

                frst = i;
                last = i + width;
            }
        }

        // The rest is added only when the last planned end reaches the end of the text.
        if (last >= size) {
            char[] tmp = new char[size - frst];
            str.getChars(frst, size, tmp, 0);
            result.add(tmp);
        }
        return result;
    }

}
