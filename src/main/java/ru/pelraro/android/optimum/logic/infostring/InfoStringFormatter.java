/*
 * Renders a template into HTML-like text by replacing brace-delimited calls with values from an
 * IStorage, then converting escape sequences and color markers. makeInfoString repeatedly calls
 * parse, which consumes the template from the front. Literal text goes to the output, and each
 * top-level {name:param:...} is either looked up through storage.getValue or, for the Is function,
 * resolved to one branch that is itself parsed recursively. find locates tags while skipping
 * escaped characters and anything inside nested braces, and parseParameters relies on it to split
 * on top-level colons only. Backslash escapes are stripped as text is appended, and fillColors
 * finally turns #col(...) markers into font tags.
 */
package ru.pelraro.android.optimum.logic.infostring;

import android.content.Context;
import android.graphics.Color;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.pelraro.android.optimum.logic.log.Logger;

/**
 * Класс для рендеринга строк информации, используемых в приложении.
 * Умеет выводить информацию о выбранном в данный момент товаре, документе,
 * клиенте, ресурсах.
 *
 */
public class InfoStringFormatter {

    /**
     * Maps the short aliases accepted inside #col(...) to Android system color resources; Default
     * ("b") has no override and falls back to black through the base method.
     */
    private enum Colors {
        Default("b"),
        White("w"){
            @Override
            public int getColorResId() {
                return android.R.color.white;
            }
        },
        Red("r"){
            @Override
            public int getColorResId() {
                return android.R.color.holo_red_dark;
            }
        },
        Green("g"){
            @Override
            public int getColorResId() {
                return android.R.color.holo_green_dark;
            }
        },
        Blue("bl"){
            @Override
            public int getColorResId() {
                return android.R.color.holo_blue_dark;
            }
        },
        Yellow("y"){
            @Override
            public int getColorResId() {
                return android.R.color.holo_orange_dark;
            }
        };

        Colors(String alias) {
            this.alias = alias;
        }

        public int getColorResId() {
            return android.R.color.black;
        }

        public final String alias;
    }

    /**
     * Special characters of the template syntax; a backslash in front of any of them, including
     * another backslash, makes find skip it and append drop the backslash.
     */
    public enum Tag {
        Open('{'),
        Close('}'),
        Delimiter(':'),
        Escape('\\');

        Tag(char tag) {
            this.tag = tag;
            this._tagString = String.valueOf(this.tag);
        }

        @Override
        public String toString() {
            return _tagString;
        }

        /**
         * Linear lookup of the tag for a character; returns null for any character that is not one
         * of the four tag characters, which callers treat as plain text.
         */
        public static Tag find(char c) {
            for (Tag tag : Tag.values()) {
                if (tag.tag == c) {
                    return tag;
                }
            }
            return null;
        }

        public final char tag;

        private final String _tagString;
    }

    /**
     * Matches a color marker such as #col(r), #COL( 255 ) or #col(#FF0000), case-insensitively and
     * with optional spaces; group 1 is the alias, decimal number or hex code.
     */
    private static final Pattern PATTERN_COL =
            Pattern.compile("#[Cc][Oo][Ll]\\s*\\(\\s*([a-zA-Z0-9#]+)\\s*\\)");

    /**
     * Regex meaning one or more backslashes followed by n, so any run of backslashes collapses
     * into a single line break; the tab pattern below works the same way.
     */
    private static final String PATTERN_NEW_STRING = "[\\\\]+n";
    private static final String PATTERN_TAB = "[\\\\]+t";
    /**
     * A real carriage-return character, removed outright, whereas the next constant is the
     * two-character text backslash-r, which becomes a newline.
     */
    private static final String PATTERN_SLASH_R = "\r";
    private static final String PATTERN_SLASH_R2 = "\\r";

    private static final String NEWSTRING_REPLACER = "<br/>";
    private static final String TAB_REPLACER = "&emsp;";

    /**
     * Every color marker after the first closes the font opened by the previous marker before
     * opening its own.
     */
    private static final String COL_REPLACEMENT = "</font><font color='%s'>";
    private static final String COL_REPLACEMENT_FIRST = "<font color='%s'>";

    private static final String FUNCTION_IS = "Is";

    // Условия функции Is, записываемые в старом синтаксисе
    private static final String[] LEGACY_CONDITIONS = new String[]{
            "balance"
    };

    /**
     * Template text given at construction; makeInfoString works on a copy, so one formatter can
     * render many times.
     */
    private String _format = null;

    public InfoStringFormatter(String format) {
        _format = format;
    }

    /**
     * Возвращает отформатированную инфострока, заданную при конструировании в параметре format.
     *
     * @param context              - контекст текущей activity
     * @param storage              - хранилище данных
     */
    public String makeInfoString(Context context, IStorage storage) {
        // parse deletes what it consumes from formatSource, hence the copy; the loop ends once
        // parse finds no further top-level opening brace.
        StringBuilder formatSource = new StringBuilder(_format);
        StringBuilder destBuffer = new StringBuilder();
        while(parse(formatSource, destBuffer, storage)) {}
        String result = destBuffer.toString();
        // This post-processing runs on storage values as well as template text, since both are
        // already in the output at this point.
        result = result.trim();
        result = result.replace(PATTERN_SLASH_R, "");
        result = result.replace(PATTERN_SLASH_R2, "\n");
        result = result.replaceAll(PATTERN_NEW_STRING, NEWSTRING_REPLACER);
        result = result.replaceAll(PATTERN_TAB, TAB_REPLACER);

        result = fillColors(context, result);
        return result;
    }

    /**
     * Returns the tag at pos together with whether the character just before it is a backslash, or
     * null when the character is not a tag; at position 0 a tag is never escaped.
     */
    private Pair<Tag, Boolean> getTag(CharSequence source, int pos) {
        char currentChar = source.charAt(pos);
        Tag tag = Tag.find(currentChar);
        Boolean isInEscape = false;
        if (tag != null && pos != 0) {
            isInEscape = source.charAt(pos - 1) == Tag.Escape.tag;
        }
        return tag != null ? new Pair<Tag, Boolean>(tag, isInEscape) : null;
    }
    
    private int find(CharSequence source, Tag tag) {
        return find(source, tag, 0);
    }
    
    /**
     * Returns the first unescaped occurrence of tag at nesting depth zero, at or after start, or
     * -1. Each unescaped { raises the depth and } lowers it, so a colon inside a nested call is
     * skipped; e.g. the delimiter search in "a{b:c}:d" passes the colon at 3 and returns 6. A }
     * that closes nothing ends the search with -1 unless } itself is sought. An out-of-range
     * start, including any start on an empty string, logs a warning and returns -1.
     */
    private int find(CharSequence source, Tag tag, int start) {
        if (start < 0 || start >= source.length()) {
            Logger.warn(getClass().getSimpleName(),
                    String.format("Invalid starting position %d", start));
            return -1;
        }
        int pos = -1;
        // Serves only as a depth counter; the pushed strings are never read.
        Stack<String> state = new Stack<String>();
        for (int i = start; i < source.length(); i++) {
            Pair<Tag, Boolean> tagInfo = getTag(source, i);
            if (tagInfo == null || tagInfo.second) {
                // The tag is matched but it is escaped
                // OR tag is not found
                continue;
            }
            if (state.isEmpty() && tag == tagInfo.first) {
                pos = i;
                break;
            }
            switch (tagInfo.first) {
                case Open:
                    state.push(tagInfo.first.toString());
                    break;
                case Close:
                    if (!state.isEmpty()) {
                        state.pop();
                    } else {
                        return -1;
                    }
                    break;
                default:
                    break;
            }
        }
        return pos;
    }

    /**
     * Splits on top-level colons and drops everything before the first one, so callers pass text
     * that begins with the delimiter. Example: ":a:{f:x}:b" gives ["a", "{f:x}", "b"]. Returns
     * null when there is no delimiter; a trailing colon yields a final empty parameter, after find
     * logs a warning for the out-of-range start.
     */
    private String[] parseParameters(String source) {
        String[] parameters = null;
        List<String> parameterList = new ArrayList<String>();
        int previous = -1;
        int begin;
        while ((begin = find(source, Tag.Delimiter, previous + 1)) != -1) {
            if (previous != -1) {
                parameterList.add(source.substring(previous + 1, begin));
            }
            previous = begin;
        }
        if (previous != -1) {
            parameterList.add(source.substring(previous + 1));
        }
        if (parameterList.size() > 0) {
            parameters = new String[parameterList.size()];
            parameterList.toArray(parameters);
        }

        return parameters;
    }

    /**
     * Выделяет из формата очередную функцию, помещает в буфер текст перед ней
     * и результат вычисления функции
     * @param formatSource - формат строки
     * @param destBuffer - строка результата
     * @param storage  - источник функциональных данных функции
     *
     * @return - TRUE, если есть еще что обрабатывать. Иначе FALSE
     */
    private boolean parse(StringBuilder formatSource, StringBuilder destBuffer, IStorage storage) {
        // An empty remainder ends the parse loop.
        if (formatSource.length() == 0)
            return false;
        // Only an unescaped top-level brace starts a call; escaped braces stay in the literal text
        // and lose their backslash in append.
        int startFunctionPos = find(formatSource, Tag.Open);
        
        if (startFunctionPos >= 0) {
            append(destBuffer, formatSource.substring(0, startFunctionPos));
            // After deleting through the opening brace, the positions below are relative to the
            // call body.
            formatSource.delete(0, startFunctionPos + 1);
            String functionName = null;
            String[] parameters = null;
            int paramStartPos = find(formatSource, Tag.Delimiter);
            int functionEndPos = find(formatSource, Tag.Close);
            // The delimiter search returns -1 on reaching the call's own closing brace, so a call
            // without a top-level colon has a name only and parameters stays null.
            if (paramStartPos >= 0 && paramStartPos < functionEndPos) {
                functionName = formatSource.substring(0, paramStartPos);
                // paramString keeps its leading colon, which parseParameters expects and drops.
                // Example: body "Is:x:yes:no}" gives name "Is" and parameters ["x", "yes", "no"].
                String paramString = formatSource.substring(paramStartPos, functionEndPos);
                parameters = parseParameters(paramString);
                formatSource.delete(0, functionEndPos + 1);
            } else {
                functionName = formatSource.substring(0, functionEndPos);
                formatSource.delete(0, functionEndPos + 1);
            }
            if (FUNCTION_IS.equalsIgnoreCase(functionName)) {
                final String conditionalString = parameters[0];
                // When the condition holds a braced group, e.g. "{cond:1}", the text inside it is
                // split into the condition parameters ["cond", "1"]. Otherwise the whole parameter
                // array, branches included, goes to checkConditions.
                int colonInFirstPar = find(conditionalString, Tag.Open);
                String[] condParams;
                if (colonInFirstPar != -1) {
                    int lastBracket = find(conditionalString, Tag.Close, colonInFirstPar + 1);
                    condParams = parseParameters(Tag.Delimiter.toString()
                            + conditionalString.substring(colonInFirstPar + 1, lastBracket));
                } else {
                    condParams = parameters;
                }
                boolean checkCondition = storage.checkConditions(condParams);
                StringBuilder prepareToAppend = new StringBuilder();
                StringBuilder requareBuffer = new StringBuilder();
                boolean isLegacyConditionalSyntaxForEvaluation = false;
                // A first parameter equal to a legacy name, ignoring case, selects the old syntax,
                // where the TRUE text follows the call instead of being a parameter.
                for (String element: LEGACY_CONDITIONS) {
                    if (element.equalsIgnoreCase(parameters[0])) {
                        isLegacyConditionalSyntaxForEvaluation = true;
                        break;
                    }
                }
                // Старый синтаксис.
                // Ветка TRUE всегда начинается с открывающей фигурной скобки и он всегда один
                if (isLegacyConditionalSyntaxForEvaluation) {
                    // Takes the next top-level braced block after the call as the TRUE text,
                    // appends it only when the condition holds, and deletes that block. Text
                    // between the call and the block stays in the template. Example: "{Is:balance}
                    // {shown}" leaves " " and adds "shown" when true.
                    int outerLeft = find(formatSource, Tag.Open);
                    int outerRight = find(formatSource.substring(outerLeft + 1), Tag.Close);
                    String actualText = formatSource.substring(outerLeft + 1, outerLeft + outerRight + 1);
                    if (checkCondition && actualText.length() > 0)
                        prepareToAppend.append(actualText);
                    // Не забываем удалить оставшиеся фигурные скобки
                    formatSource.delete(outerLeft, outerLeft + outerRight + 2);
                }
                // Новый синтаксис. Трактует предикат как часть функции
                // Выполняется рекурсивно
                else {
                    // The second parameter is the TRUE text and the optional third the FALSE text;
                    // a missing branch produces nothing.
                    if (checkCondition && parameters.length >= 2) {
                        prepareToAppend.append(parameters[1]);
                    } else if (!checkCondition && parameters.length >= 3) {
                        prepareToAppend.append(parameters[2]);
                    }
                }
                // The chosen branch may itself contain calls, so it is parsed with the same
                // storage before being appended.
                while (parse(prepareToAppend, requareBuffer, storage)) {}
                append(destBuffer, requareBuffer);
            } else {
                // Any other name is a value lookup, with null parameters for a call without a
                // colon; the result is appended with escapes stripped like literal text.
                append(destBuffer, storage.getValue(functionName, parameters));
            }
            return true;
        } else {
            // No call remains, so the rest of the template is copied and the loop stops.
            append(destBuffer, formatSource.toString());
              return false;
          }
    }

    private void append(StringBuilder dest, String source) {
        append(dest, new StringBuilder(source));
    }
      
    /**
     * Deletes the backslash in front of each escaped tag, modifying source, then appends it.
     * Example: "a\{b" is appended as "a{b" and "\\" as one backslash. A backslash before a non-tag
     * character such as n stays, which the later \n and \t replacements rely on.
     */
    private void append(StringBuilder dest, StringBuilder source) {
        for (int i = 0; i < source.length(); i++) {
            Pair<Tag, Boolean> tagInfo = getTag(source, i);
            if (tagInfo != null && tagInfo.second) {
                source.delete(i - 1, i);
            }
        }
        dest.append(source);
    }
      
    /**
     * Resolves each marker value in turn: text containing '#' keeps everything after its first
     * character as the hex code. An alias from Colors is read from resources only when a context
     * is given. Anything else is parsed as a decimal integer, falling back to black. Examples:
     * "#col(255)" becomes "0000ff", while "#col(xyz)", or "#col(r)" without a context, becomes
     * "000000".
     */
    private String fillColors(Context context, String srcString) {
        Matcher matcher = PATTERN_COL.matcher(srcString);
        StringBuffer buffer = new StringBuffer();
        boolean firstColor = true;
        while(matcher.find()) {
            int colorCode= Color.BLACK;
            String currentColorEntry = matcher.group(1);
            String colorCodeString = null;
            if (currentColorEntry.contains("#")) {
                colorCodeString = currentColorEntry.substring(1);
            } else {
                if (context != null) {
                    for (Colors color : Colors.values()) {
                        if (color.alias.equalsIgnoreCase(currentColorEntry)) {
                            colorCodeString = getHexString(context.getResources().getColor(color.getColorResId()));
                            break;
                        }
                    }
                }
            }
            if (colorCodeString == null) {
                try {
                    colorCode = Integer.parseInt(currentColorEntry);
                } catch (NumberFormatException nfe) {
                }
                colorCodeString = getHexString(colorCode);
            }
            if (colorCodeString != null) {
                String finalColorString = String.format(firstColor ? COL_REPLACEMENT_FIRST : COL_REPLACEMENT, "#" + colorCodeString);
                matcher.appendReplacement(buffer, finalColorString);
            }
            firstColor = false;
        }
        matcher.appendTail(buffer);
        return buffer.toString();
    }

    /**
     * Formats the low 24 bits as six lowercase hex digits: higher digits such as the alpha byte
     * are cut off and short values are left-padded with zeros. Example: Color.BLACK gives
     * "ff000000", trimmed to "000000"; 255 gives "ff", padded to "0000ff".
     */
    private static String getHexString(int color) {
        String string = Integer.toHexString(color);
        int diff = string.length() - 6;
        if (diff > 0) {
            string = string.substring(diff);
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < 6 - string.length(); i++) {
            builder.append('0');
        }
        builder.append(string);
        return builder.toString();
    }
}
