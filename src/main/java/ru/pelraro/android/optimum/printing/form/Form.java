/*
 * Turns a text print template into a list of layout managers and lays their output onto pages of
 * fixed character width and line count. The constructor reads the printer dimensions and then
 * strips directives in a fixed order. Name, orientation, language, page-number position, aliases
 * and character replacements are kept in fields, and the remaining text is cut into split, block
 * and vertical managers. Pages are produced lazily on the first getPageText call: managers print
 * into pages obtained through getNewPage, then page numbers are substituted and character
 * replacements applied. Managers call back into evaluateExpression, fillFunctions and getNewPage,
 * and resolveVariable consults the aliases before the VariableStorage.
 */
package ru.pelraro.android.optimum.printing.form;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.pelraro.android.optimum.printing.DPI;
import ru.pelraro.android.optimum.printing.PageOrientation;
import ru.pelraro.android.optimum.printing.Quality;
import ru.pelraro.android.optimum.printing.form.format.Format;
import ru.pelraro.android.optimum.printing.form.format.FormatFactory;
import ru.pelraro.android.optimum.printing.form.manager.BlockManager;
import ru.pelraro.android.optimum.printing.form.manager.Manager;
import ru.pelraro.android.optimum.printing.form.manager.SplitManager;
import ru.pelraro.android.optimum.printing.form.manager.VerticalManager;
import ru.pelraro.android.optimum.printing.form.math.Expression;
import ru.pelraro.android.optimum.printing.form.objects.Header;
import ru.pelraro.android.optimum.printing.printers.IPrinter;
import ru.pelraro.android.optimum.printing.printers.IPrinterRaster;
import ru.pelraro.android.optimum.printing.storage.Value;
import ru.pelraro.android.optimum.printing.storage.Variable;
import ru.pelraro.android.optimum.printing.storage.VariableStorage;

/**
 * Формы печати. Поддерживает базовые директивы :
 * #FORM <ИмяШаблона> - указать имя формы
 * #ENDFORM - завершить выполление обработки формы
 * #PORTRAIT - ориентация портретна
 * #LANDSCAPE - ориентация ландшафтная
 * #LANG [RU|MD|AZ|KZ|UA] - язык
 * <p>
 * #FONTSIZE <размер|large|small> - размер шрифта
 * #LINEHEIGHT <размер> - высота строки
 * // - комментарий до конца строки
 *
 * #ALIAS $VAR=value; - создает алиаc на значение value для $VAR
 *                      alias может быть выражением
 *
 * #PRINTPAGENUMBER {CENTER|LEFT|RIGHT} {TOP|BOTTOM} - включает нумерацию страниц и указывает их положение
 *
 * Замены одного символа на другой (внутри #ALIAS):
 * <char1>=<char2>;	 Например:
 *      :=,; - заменяет все двоеточия в печатаемом тексте на запятые
 *
 * Шапка и подвал документа: см. Header
 *
 * Директивы для условного вывода внутри шаблона
 *      #IF <variable>\n<text>#ENDIF - если значение <variable> не пустое, тогда выводится текст <text> до #ENDIF
 *      #ENDIF - применяется в паре с #IF
 *
 */
public class Form implements IForm {
    /**
     * Defaults used by processBarcode when the directive omits the fourth parameter (width
     * multiplier) or the third (height in lines).
     */
    public static final int BARCODE_DEFAULT_WIDTH = 4;
    public static final int BARCODE_DEFAULT_HEIGHT = 3;
    /**
     * These placeholders survive template processing: fillVariables refuses to resolve $PageAmount
     * and $PageNumber, and fillPageNumbers substitutes all four once the final page count is
     * known.
     */
    public static final String VAR_PAGE_AMOUNT = "$PageAmount";
    public static final String VAR_PAGE_NUMBER = "$PageNumber";
    public static final String VAR_PAGE_AMOUNT_WORD = "$PageAmountWord";
    public static final String VAR_PAGE_NUMBER_WORD = "$PageNumberWord";
    // служебные переменные и управляющие символы
    private static final String BKT_OPEN = "(";
    /**
     * Pieces used to rebuild a barcode directive as BARCODE(a,b,width,height,showText).
     */
    private static final String BKT_CLOSE = ")";
    private static final String STOP = ",";
    private static final String DIRECTIVE_FORM = "#FORM";
    private static final String DIRECTIVE_FORM_END = "#ENDFORM";
    private static final String DIRECTIVE_PORTRAIT = "#PORTRAIT";
    private static final String DIRECTIVE_LANDSCAPE = "#LANDSCAPE";
    private static final String DIRECTIVE_LANG = "#LANG";
    private static final String DIRECTIVE_FONTSIZE = "#FONTSIZE";
    private static final String DIRECTIVE_LINEHEIGHT = "#LINEHEIGHT";
    private static final String DIRECTIVE_COMMENT = "//";
    private static final String DIRECTIVE_PAGE_NUMBER = "#PRINTPAGENUMBER";
    private static final String DIRECTIVE_ALIAS = "#ALIAS";
    private static final String BARCODE = "BARCODE";
    /**
     * #List only expands when its first argument is this list type; any other type is replaced by
     * nothing.
     */
    private static final String DIRECTIVE_LIST = "#List";
    private static final String DIRECTIVE_LIST_TYPE_ACTIONS = "$OrderActionsAvail";
    /**
     * Sum over a stored variable, expanded by fillFunctionSum before the other functions.
     */
    private static final String FUNCTION_SUM = "#SUM";

    /**
     * Top-level managers in document order, built at the end of preprocessForm and printed by
     * buildPages.
     */
    private ArrayList<Manager> _managers = new ArrayList<Manager>();

    /**
     * One format provider shared by every manager built here; buildPages adds an ALIGN format to
     * it before printing.
     */
    private FormatProvider _format = new FormatProvider();

    // шапка и подвал
    private ArrayList<Manager> _header = new ArrayList<Manager>();
    /**
     * Header and footer managers, replaced by processHeaders and drawn onto each new page by
     * getNewPage. Both start as empty lists, so pages get no header or footer unless the template
     * defines them.
     */
    private ArrayList<Manager> _footer = new ArrayList<Manager>();

    /**
     * Null after the default constructor; resolveVariable and fillFunctionSum dereference it
     * whenever no alias matches.
     */
    protected VariableStorage _storage = null;
    // псевдонимы для переменных
    protected HashMap<String, String> _aliases = new HashMap<String, String>();
    // символы для замены
    protected HashMap<Character, Character> _replacements = new HashMap<Character, Character>();
    /**
     * Name from the first #FORM line; stays null when the template has none.
     */
    protected String _name = null;
    protected PageOrientation _orientation = PageOrientation.PORTRAIT;
    /**
     * Defaults to RU; processLanguage overrides it only when the two-letter code matches a
     * Languages constant.
     */
    protected Languages _language = Languages.RU;
    // позиция нумерации страниц
    protected PositionHorizontal _pageNumberH = null;
    /**
     * Null means that part of the page-number position was not given. getNewPage draws a number
     * only when the vertical position is TOP or BOTTOM.
     */
    protected PositionVertical _pageNumberV = null;
    /**
     * Page size in characters and lines from the printer; every Page created in getNewPage uses
     * them.
     */
    protected int _lineWidth = 0;
    protected int _linesPerPage = 0;
    // для печати на растровых принтерах
    protected boolean _isRaster = false;
    // параметры штрихкода
    protected double _barcodeWidth = 0;
    /**
     * Raster-only sizing used by processBarcode: _barcodeWidth is pixels per width unit and
     * _lineHeight is pixels per text line. Both stay 0 for other printers, so barcode width and
     * height come out as 0.
     */
    protected double _lineHeight = 0;

    /**
     * Filled on demand. getPageText builds them only while the list is empty, and buildPages
     * always adds at least the first page, so they are built once.
     */
    protected List<Page> _pages = new ArrayList<Page>();
    protected Stack<States> _state = new Stack<States>();

    public Form() {

    }

    /**
     * Dimensions must be read before preprocessForm, because barcode sizes use _lineHeight and
     * _barcodeWidth and every manager is built with _lineWidth. A null template leaves the form
     * with no managers.
     */
    public Form(String form, IPrinter printer, VariableStorage vars) {
        this._storage = vars;

        retrieveDimensions(printer);

        if (form != null) {
            preprocessForm(form);
        }
    }

    /**
     * Non-raster printers only supply line width and lines per page; the barcode sizes stay 0.
     */
    protected void retrieveDimensions(IPrinter printer) {
        _lineWidth = printer.getLineWidth();
        _linesPerPage = printer.getLinesPerPage();

        if (printer instanceof IPrinterRaster) {
            IPrinterRaster rasterPrinter = (IPrinterRaster) printer;

            // The effective resolution is the printer DPI divided by the quality multiplier,
            // scaled by two fixed factors into _barcodeWidth. For an effective 200 dpi this gives
            // about 0.866, and the default width multiplier 4 then yields (int) 3.46 = 3 pixels.
            DPI dpi = rasterPrinter.getDPI();
            Quality quality = rasterPrinter.getQuality();

            // sizeOnePoint * (dpi / quality.getMultiplier()) * barcodeWidth
            _barcodeWidth = 0.0393700787 * DPI.divide(dpi, quality.getMultiplier()).dpi * 0.11f;

            _lineHeight = rasterPrinter.getLineHeight();
        }
    }

    public String getName() {
        return _name;
    }

    public Languages getLanguage() {
        return _language;
    }

    /**
     * Pages are built on the first call; a negative or too large index returns null rather than
     * throwing.
     */
    public String[] getPageText(int page) {
        if (_pages.size() == 0) {
            buildPages();
        }

        return _pages != null && page >= 0 && page < _pages.size() ? _pages.get(page).getText() : null;
    }

    public PositionHorizontal getPageNumberH() {
        return _pageNumberH;
    }

    public PositionVertical getPageNumberV() {
        return _pageNumberV;
    }

    /**
     * Unused font and line-height directives are erased first; the static getFontSize and
     * getLineHeight read them from the text passed to them. The order of the following steps
     * matters. Comments go first so commented-out directives are never applied, aliases are read
     * before #IF so conditions can use them, and headers are cut out last, just before the
     * remaining body is split into managers.
     */
    protected void preprocessForm(String form) {
        for (Unused dir : Unused.values()) {
            Matcher m = dir.value.matcher(form);
            form = m.replaceAll("");
        }

        // Tabs become spaces and the byte-order mark a space. replaceAll works on non-overlapping
        // matches, so a run of three CRLF pairs shrinks to two, not one.
        form = form.replaceAll("\t", " ").replace('\ufeff', ' ').replaceAll("\r\n\r\n", "\r\n").trim();

        // удаляем комментарии
        form = processComments(form);
        // ищем имя формы
        form = processName(form);
        // ищем ориентацию
        form = processOrientation(form);
        // ищем язык
        form = processLanguage(form);
        // нумерация страниц
        form = processPageNumbers(form);
        // замена InWords($PageAmount) на $PageAmountWord и InWords($PageNumber) на $PageNumberWord
        form = processPageAmountWord(form);
        // обрабатываем псевдонимы (стандартные замены)
        form = processAliases(form);
        // barcode
        form = processBarcode(form);
        // условные блоки
        form = processIf(form);
        // списки
        form = processList(form);
        // Заголовок и подвал
        form = processHeaders(form);

        form = trim(form);
        _managers = buildManagers(form);
    }

    protected String trim(String s) {
        // Leading whitespace goes and trailing whitespace is cut down to at most one space after
        // the last word: "  abc  " becomes "abc ". Without DOTALL the dot stops at line breaks, so
        // when non-blank text spans several lines the pattern fails and the string comes back
        // unchanged.
        return s.replaceFirst("\\A\\s*(.*)\\b( ?)\\s*\\Z", "$1$2");
    }

    protected boolean isSpace(char ch) {
        return Character.isSpaceChar(ch) || ch == '\r' || ch == '\n';
    }

    /**
     * Each #List(type, name) is replaced by one line per table row. For $OrderActionsAvail the
     * name's $ becomes $Action, so $Name is read as $ActionName from table 0, row 0 upward.
     * Reading stops when the storage throws IndexOutOfBoundsException or 1000 rows are read. The
     * matcher is rebuilt after each replacement because the text has changed.
     */
    private String processList(String form) {
        Pattern gr = Pattern.compile("#List([\\s]*?)\\(([a-zA-Z0-9$\\s]+),([a-zA-Z0-9$\\s]+)\\)");
        Matcher m = gr.matcher(form);

        while (m.find()) {
            StringBuilder val = new StringBuilder();
            String list = m.group(2).trim();
            if (list.equals(DIRECTIVE_LIST_TYPE_ACTIONS)) {
                String tmp = m.group(3).trim();
                Variable var = Variable.create(tmp.replace("$", "$Action"));
                int i = 0;
                // The 1000 cap bounds the loop if the storage keeps returning rows.
                while (i < 1000) {
                    try {
                        Value v = resolveVariable(var.getOriginal(), var.getType(), 0, i);
                        val.append(v.toString()).append("\n");
                        i++;
                    } catch (IndexOutOfBoundsException ex) {
                        break;
                    }
                }
            }

            // replaceFirst rescans from the start, so it replaces the same occurrence found above,
            // the first one left in the text.
            form = m.replaceFirst(val.toString());
            m = gr.matcher(form);
        }

        return form;
    }

    /**
     * Whitespace may surround the argument, so InWords ( $PageAmount ) also matches. The
     * replacement is prefixed with a backslash because a bare $ in a replacement string is read as
     * a group reference.
     */
    private String processPageAmountWord(String form) {
        return form.
                replaceAll("InWords(\\s)*?\\((\\s)*?\\$PageAmount(\\s)*?\\)", "\\" + VAR_PAGE_AMOUNT_WORD).
                replaceAll("InWords(\\s)*?\\((\\s)*?\\$PageNumber(\\s)*?\\)", "\\" + VAR_PAGE_NUMBER_WORD);
    }

    /**
     * Each #IF name ... #ENDIF block is kept or dropped according to the value of name, evaluated
     * through evaluateExpression. The lazy body ends at the first #ENDIF, so an inner #IF pairs
     * with the outer block's #ENDIF. The search restarts after each replacement until no block
     * remains.
     */
    private String processIf(String form) {
        Pattern gr = Pattern.compile("#IF([\\s]*?)([a-zA-Z0-9$]+)([\\s]*?)([\\s\\S]+?)#ENDIF");
        Matcher m = gr.matcher(form);

        while (m.find()) {
            String var = m.group(2);
            String res = evaluateExpression(var);
            // Only a non-null blank result drops the block. A name that resolves to null is left
            // in place by fillVariables, so the text is not blank and the body is kept.
            if (res != null && res.trim().length() == 0) {
                form = m.replaceFirst("");
            } else {
                // Dollar signs in the body are escaped so replaceFirst copies variables literally
                // instead of reading them as group references.
                form = m.replaceFirst(m.group(4).replace("$", "\\$"));
            }
            m = gr.matcher(form);
        }
        return form;
    }

    /**
     * #Barcode(a,b[,lines[,width[,text]]]) becomes BARCODE(a,b,pixelWidth,pixelHeight,text)
     * followed by blank rows that reserve the space the image covers. At least two parameters are
     * needed, as params[1] is read unconditionally. The numeric ones must parse as integers, or a
     * NumberFormatException leaves this method.
     */
    private String processBarcode(String form) {
        Pattern gr = Pattern.compile("#Barcode\\((.+?)\\)");
        Matcher m = gr.matcher(form);

        while (m.find()) {
            String sParams = m.group(1);
            String[] params = sParams.split(",");
            int heightInLines;
            if (params.length >= 3) {
                // Numeric parameters are trimmed before parsing, so a space after a comma, such as
                // "a, b, 3", is accepted.
                heightInLines = Integer.valueOf(params[2].trim());
            } else {
                heightInLines = BARCODE_DEFAULT_HEIGHT;
            }

            // Example: with _lineHeight 24 and three lines, height is 72 pixels.
            int height = (int) (_lineHeight * heightInLines);

            int width;
            if (params.length >= 4) {
                int paramWidth = Integer.valueOf(params[3].trim());
                width = (int) (_barcodeWidth * paramWidth);
            } else {
                width = (int) (_barcodeWidth * BARCODE_DEFAULT_WIDTH);
            }

            // 1 shows the text under the barcode and reserves one extra row; any other number adds
            // no row.
            int bShowText = 1;
            if (params.length >= 5) {
                bShowText = Integer.parseInt(params[4].trim());
            }

            StringBuilder strBarcode = new StringBuilder(BARCODE).
                    append(BKT_OPEN).
                    append(params[0].trim()).append(STOP).
                    append(params[1].trim()).append(STOP).
                    append(width).append(STOP).
                    append(height).append(STOP).
                    append(bShowText).append(BKT_CLOSE);
            
            StringBuilder emptyRows = new StringBuilder();
            // Example: #Barcode(a,b,2) reserves 2 + 1 = 3 rows of " \r\n".
            for (int i = 0; i < heightInLines; i++) {
                emptyRows.append(" \r\n");
            }
            if (bShowText == 1) {
                emptyRows.append(" \r\n");
            }
            String replacement = strBarcode.toString().replace("$", "\\$");
            form = m.replaceFirst(replacement);
            
            // пустые строки под штрихкод вставляются после строки с ним
            StringBuilder formBuilder = new StringBuilder(form);
            // m.start() still holds where the directive began, which is where the BARCODE text now
            // starts, so the search finds the end of that same line. CRLF is tried first, then a
            // bare LF; with no line break after it, nothing is inserted.
            int insertPos = form.indexOf("\r\n", m.start());
            if (insertPos != -1) {
                insertPos += 2;
            } else {
                insertPos = form.indexOf("\n", m.start());
                if (insertPos != -1) {
                    insertPos += 1;
                }
            }
            
            if (insertPos != -1) {
                formBuilder.insert(insertPos, emptyRows.toString());
            }
            
            form = formBuilder.toString();
            // The output begins with BARCODE, not #Barcode, so the pattern cannot match it again
            // and the loop ends once every directive is converted.
            m = gr.matcher(form);
        }

        return form;
    }

    // Если остался незакрытый блок SPLIT, то закрываем его в конце текста
    private String normalizeFormats(String inputString) {
        // Walks split start and end markers in text order, pushing for each start and popping for
        // each end; an end found while nothing is open is ignored. If anything is left open,
        // trailing CR and LF characters are stripped and a line break plus the split end marker
        // are appended.
        Stack<Pattern> stack = new Stack<Pattern>();
        int shift = 0;
        Matcher us = Format.SPLIT.pStart.matcher(inputString);
        Matcher ds = Format.SPLIT.pEnd.matcher(inputString);
        while (shift >= 0) {
            int us_p = -1;
            int ds_p = -1;
            boolean us_b = us.find(shift);
            boolean ds_b = ds.find(shift);
            if (us_b) {
                us_p = us.start();
            }
            if (ds_b) {
                ds_p = ds.start();
            }
            if (us_p >= 0 && ds_p >= 0) {
                // When both markers are found, whichever comes first is handled; a tie counts as
                // an end.
                if (us_p < ds_p) {
                    stack.push(Format.SPLIT.pStart);
                    // Resuming one past the marker start keeps find from returning the same marker
                    // again; shift -1 ends the scan once neither marker remains.
                    shift = us_p + 1;
                } else {
                    if (!stack.isEmpty()) {
                        stack.pop();
                    }
                    shift = ds_p + 1;
                }
                continue;
            }
            if (us_p >= 0) {
                stack.push(Format.SPLIT.pStart);
                shift = us_p + 1;
            } else if (ds_p >= 0) {
                if (!stack.isEmpty()) {
                    stack.pop();
                }
                shift = ds_p + 1;
            } else {
                shift = -1;
            }
        }
        if (!stack.isEmpty()) {
            StringBuilder builder = new StringBuilder(inputString);
            int position = builder.length() - 1;
            char last = builder.charAt(position);
            do {
                if (last != '\r' && last != '\n') {
                    break;
                }
                builder.deleteCharAt(position);
                last = builder.charAt(--position);
            } while (true);
            builder.append("\r\n");
            builder.append(Format.SPLIT.end);
            return builder.toString();

        }
        return inputString;
    }

    // возвращает список обработчиков
    @Override
    public ArrayList<Manager> buildManagers(String form) {
        // Cuts the text from the front into managers. A split block starting at position 0 becomes
        // a SplitManager; failing that, a block starting at 0 becomes a BlockManager. Otherwise
        // the text up to the nearest split or block start, or to the end, becomes a
        // VerticalManager. Split is tested first, so it wins when both start at 0. Example:
        // "abc\r\n" followed by a split block yields a VerticalManager for "abc\r\n", then a
        // SplitManager.
        String inputString = normalizeFormats(form);
        ArrayList<Manager> list = new ArrayList<Manager>();
        while (inputString.length() != 0) {
            int nearNotText = inputString.length();
            Pattern pSplit = SplitManager.PATTERN;
            Matcher mSplit = pSplit.matcher(inputString);
            if (mSplit.find() && (mSplit.start() < nearNotText)) {
                nearNotText = mSplit.start();
                if (nearNotText == 0) {
                    SplitManager manager = new SplitManager(this, this._format, mSplit.group(), _lineWidth, _storage);
                    list.add(manager);
                    // replaceFirst removes the first match, which is the one at position 0.
                    inputString = mSplit.replaceFirst("");
                    continue;
                }
            }
            Pattern pBlock = BlockManager.PATTERN;
            Matcher mBlock = pBlock.matcher(inputString);
            if (mBlock.find() && (mBlock.start() < nearNotText)) {
                int tmp = mBlock.start();
                nearNotText = Math.min(nearNotText, tmp);
                if (nearNotText == 0) {
                    BlockManager manager = new BlockManager(this, this._format, mBlock.group());
                    list.add(manager);
                    inputString = mBlock.replaceFirst("");
                    continue;
                }
            }
            StringBuilder ots = new StringBuilder(inputString);
            VerticalManager manager = new VerticalManager(this, this._format, ots.substring(0, nearNotText), _lineWidth, _storage);
            list.add(manager);
            inputString = ots.delete(0, nearNotText).toString();
        }
        return list;
    }

    protected Page processStretch(Page current) {
        return null;
    }

    /**
     * No table or row: variables are looked up without indices.
     */
    @Override
    public String evaluateExpression(String inputString) {
        return evaluateExpression(inputString, -1, -1);
    }

    /**
     * Variables are filled pass after pass until one changes nothing, so a value that itself holds
     * a variable is expanded in turn. feIn ends as the last pass that changed something, or the
     * only pass. If that pass's input was a single variable with only whitespace before it, its
     * value is returned without arithmetic, so a value like "5-3" stays text. Otherwise text
     * containing operator signs goes to Expression, and on any exception the filled text is
     * returned.
     */
    @Override
    public String evaluateExpression(String inputString, int table, int row) throws IndexOutOfBoundsException {
        FilledExpression fe = fillVariables(inputString, table, row);
        FilledExpression feIn = fe;

        while (fe == null || fe.isChanged()) {
            feIn = fe;
            fe = fillVariables(fe.getExpression(), table, row);
        }

        boolean flag = true;
        String initial = feIn.getInitial();
        Pattern pVar = Variable.PATTERN;
        Matcher mVar = pVar.matcher(initial);
        if (mVar.find() && mVar.end() == initial.length() && initial.substring(0, mVar.start()).trim().length() == 0) {
            flag = false;
        }
        // Example: "$Price*2" with $Price 10 fills to "10*2", which Expression evaluates. The
        // result is wrapped in a Value whose type is the widest type among the substituted values.
        if (flag && Expression.containsSigns(feIn.getExpression())) {
            try {
                Expression ex = new Expression(feIn.getExpression());
                String sResult = ex.evaluate();
                Value v = new Value(feIn.getExpressionType(), sResult);
                return v.toString();
            } catch (Exception e) {

            }
        }

        return feIn.getExpression();
    }

    /**
     * Возвращает значение переменной или псевдонима.
     * @param var   имя переменной
     * @param expectedType
     *
     * @return Значение
     */
    @Override
    public Value resolveVariable(String var, Value.Type expectedType) {
        // The storage is asked without table and row indices.
        return resolveVariable(var, expectedType, -1, -1);
    }

    /**
     * An alias wins over the storage and is returned as a String whatever type is expected.
     * tableIndex is used only when rowIndex is not -1. An IndexOutOfBoundsException from the
     * storage passes through, and processList relies on it to stop reading rows. A null name gives
     * null.
     */
    public Value resolveVariable(String var, Value.Type expectedType, int tableIndex, int rowIndex) throws IndexOutOfBoundsException {
        Value value = null;
        if (var != null) {
            if (_aliases.containsKey(var)) {
                value = new Value(Value.Type.String, this._aliases.get(var));
            } else {
                if (rowIndex != -1) {
                    value = this._storage.getVariable(var, expectedType, tableIndex, rowIndex);
                } else {
                    value = this._storage.getVariable(var, expectedType);
                }
            }
        }

        return value;
    }

    /**
     * Collects the text of every #ALIAS line, trimmed and joined without separators, and removes
     * those lines from the form; a line is matched only when a line break follows it. From the
     * joined text, $NAME=value; pairs become aliases and the remaining single-character pairs such
     * as ":=,;" become character replacements.
     */
    private String processAliases(String form) {
        StringBuilder sbAliases = new StringBuilder();
        Pattern gr = Pattern.compile("[ \t]*#ALIAS([^\r\n]*)(\r{0,1}\n{1})");
        Matcher m = gr.matcher(form);

        while (m.find()) {
            sbAliases.append(m.group(1).trim());
            form = m.replaceFirst("");

            m = gr.matcher(form);
        }
        // process '=' between aliases
        gr = Pattern.compile("(\\$[a-zA-Z0-9]*)\\s*=\\s*([\\S:]*?);");
        // A value runs to the first semicolon and cannot contain whitespace. Each value goes
        // through evaluateExpression, which already sees aliases stored earlier in this loop, so
        // $B=$A+1; can use a preceding $A=2;.
        m = gr.matcher(sbAliases.toString());

        int end = 0;

        while (m.find(end)) {
            String var = m.group(1);
            String def = m.group(2);

            String eval = evaluateExpression(def);
            if (eval != null) {
                _aliases.put(var, eval);
            } else {
                _aliases.put(var, def);
            }
            end = m.end();
        }

        // process char replacement
        String chars = gr.matcher(sbAliases.toString()).replaceAll("");
        // Variable pairs are erased first so they are not misread here. Example: ":=,;" maps ':'
        // to ','. After trimming, a pair whose character is whitespace is skipped.
        gr = Pattern.compile("(.{1})\\s*=\\s*(.{1});");
        m = gr.matcher(chars);

        end = 0;

        while (m.find(end)) {
            String original = m.group(1).trim();
            String replacement = m.group(2).trim();

            if (original.length() > 0 && replacement.length() > 0) {
                _replacements.put(original.charAt(0), replacement.charAt(0));
            }
            end = m.end();
        }

        return form;
    }

    /*
     * Удаляет все однострочные коментарии вида //comment
     */
    private String processComments(String from) {
        // The first pattern, without MULTILINE, only matches a comment at the very start and
        // removes it with its line break. The second cuts from any // to the line end but keeps
        // the break, so the line count is preserved. A // inside printed text also cuts the rest
        // of that line, and a comment on a last line with no break stays.
        return from.
                // в начале
                replaceAll("^//.*\r{0,1}\n{1}", "").
                        // в остальных местах
                                replaceAll("//.*(\r{0,1}\n{1})", "$1");
    }

    /**
     * Any #LANDSCAPE anywhere selects landscape. Lines holding only an orientation directive are
     * removed with their break first, then any remaining directive text is removed inline.
     */
    private String processOrientation(String form) {
        // проверяем ориентацию
        if (form.contains(DIRECTIVE_LANDSCAPE)) {
            _orientation = PageOrientation.LANDSCAPE;
        } else {
            _orientation = PageOrientation.PORTRAIT;
        }

        return form.replaceAll("(?m:^[\t ]*" + DIRECTIVE_LANDSCAPE + "\\s*\r{0,1}\n{1})", "").
                replaceAll("(?m:^[\t ]*" + DIRECTIVE_PORTRAIT + "\\s*\r{0,1}\n{1})", "").
                replaceAll(DIRECTIVE_LANDSCAPE, "").
                replaceAll(DIRECTIVE_PORTRAIT, "");
    }

    private String processName(String form) {
        // The name is the rest of the line after #FORM. Only the first match sets the name, but
        // replaceAll removes every #FORM line, and everything from the first #ENDFORM on is
        // dropped.
        Pattern pattern = Pattern.compile("[\t ]*" + DIRECTIVE_FORM + "\\s*(.+)(\r{0,1}\n{1})?");
        Matcher matcher = pattern.matcher(form);

        if (matcher.find()) {
            this._name = matcher.group(1);
            form = matcher.replaceAll("");
        }

        int end = form.indexOf(DIRECTIVE_FORM_END);

        return end != -1 ? form.substring(0, end) : form;
    }

    private String processLanguage(String form) {
        // Only the first two-letter code counts. An unknown code leaves the language unchanged,
        // yet every matching directive is still removed.
        Pattern lang = Pattern.compile("[\t ]*" + DIRECTIVE_LANG + "\\s*([a-zA-Z]{2})([\t ]*\r{0,1}\n{1})?");
        Matcher mpn = lang.matcher(form);

        if (mpn.find()) {
            String state = mpn.group(1);
            for (Languages _L : Languages.values()) {
                if (state.equalsIgnoreCase(_L.name())) {
                    this._language = _L;
                }
            }

            form = mpn.replaceAll("");
        }

        return form;
    }

    /**
     * Включение печать номера страниц
     */
    private String processPageNumbers(String form) {
        // Accepts one or two words, with or without braces and in any order; e.g.
        // "#PRINTPAGENUMBER {RIGHT BOTTOM}" sets RIGHT and BOTTOM. Group 3 is null when only one
        // word is given, and applyPageNumber ignores null. Only the first directive is applied,
        // but all are removed.
        Pattern pagenumbers = Pattern.compile("[\t ]*" + DIRECTIVE_PAGE_NUMBER + "\\s*[{]{0,1}\\s*([a-zA-Z]+)([\t ]+)?(([a-zA-Z])+)?[}]{0,1}([\t ]*\r{0,1}\n{1})?");
        Matcher mpn = pagenumbers.matcher(form);

        if (mpn.find()) {
            String fParam = mpn.group(1);
            applyPageNumber(fParam);

            if (mpn.groupCount() >= 4) {
                fParam = mpn.group(3);
                applyPageNumber(fParam);
            }

            form = mpn.replaceAll("");
        }

        return form;
    }

    /**
     * Compares case-insensitively with the enum constants' toString, so either word may name a
     * horizontal or a vertical position; an unknown word changes nothing.
     */
    private void applyPageNumber(String fParam) {
        if (fParam != null) {
            if (fParam.equalsIgnoreCase(PositionHorizontal.CENTER.toString())) {
                _pageNumberH = PositionHorizontal.CENTER;
            } else if (fParam.equalsIgnoreCase(PositionHorizontal.LEFT.toString())) {
                _pageNumberH = PositionHorizontal.LEFT;
            } else if (fParam.equalsIgnoreCase(PositionHorizontal.RIGHT.toString())) {
                _pageNumberH = PositionHorizontal.RIGHT;
            } else if (fParam.equalsIgnoreCase(PositionVertical.TOP.toString())) {
                _pageNumberV = PositionVertical.TOP;
            } else if (fParam.equalsIgnoreCase(PositionVertical.BOTTOM.toString())) {
                _pageNumberV = PositionVertical.BOTTOM;
            }
        }
    }

    /**
     * Each header or footer section is cut from the form and built into managers. A section whose
     * position is BOTTOM becomes the footer and anything else the header; a later section of the
     * same kind replaces an earlier one.
     */
    private String processHeaders(String form) {
        Pattern mark = Header.getPattern();
        Matcher m = mark.matcher(form);

        while (m.find()) {
            String pos = m.group(1);

            if (pos != null && pos.trim().equals("BOTTOM")) {
                _footer = buildManagers(m.group(2));
            } else {
                _header = buildManagers(m.group(2));
            }
            form = m.replaceFirst("");

            m = mark.matcher(form);
        }

        return form;
    }

    /**
     * One substitution pass. Each variable found is resolved and, when it has a value, replaced
     * from the start of group 1 to the end of the match. The search then resumes after the
     * inserted text, so that text is not rescanned in this pass. Unresolved variables are skipped
     * and left as written. Substituted values are collected for getExpressionType.
     */
    private FilledExpression fillVariables(String inputString, int table, int row) throws IndexOutOfBoundsException {
        Pattern pat = Variable.PATTERN;
        Matcher mat = pat.matcher(inputString);

        int pos = 0;
        FilledExpression res = new FilledExpression(inputString);
        while (mat.find(pos)) {
            Variable var = Variable.create(mat.group());
            String val = var.getNameFull();

            Value v = resolveVariable(val, var.getType(), table, row);
            // Заполнение системных переменных произойдет на этапе финальной печати
            if (var.getOriginal().equals(VAR_PAGE_AMOUNT) || var.getOriginal().equals(VAR_PAGE_NUMBER)) {
                // Leaving them unresolved keeps the placeholders in the text until fillPageNumbers
                // knows the page count.
                v = null;
            }

            if (v != null) {
                res.getVariables().add(v);
                String str = v.toString();

                // An empty value becomes as many spaces as the full variable name has characters,
                // so the line keeps its width; a 6-character name gives 6 spaces.
                if (str == null || str.length() == 0) {
                    char[] b = new char[val.length()];
                    Arrays.fill(b, ' ');
                    str = new String(b);
                }

                StringBuilder formatBuilder = new StringBuilder(inputString);
                String format = mat.group(3);
                if (format != null) {
                    // если обнаружен формат, надо его вернуть с заданным количеством символов
                    List<char[]> result = var.getFormatted(str, false, -1);
                    // With a format suffix, only the first formatted row is used.
                    str = new String(result.get(0));
                }

                inputString = formatBuilder.replace(mat.start(1), mat.end(), str).toString();
                pos = mat.start(1) + str.length();
                mat = pat.matcher(inputString);
            } else {
                pos = mat.end();
            }
        }

        res.setExpression(inputString);

        return res;
    }

    /**
     * #SUM calls are expanded first. For every Functions constant, Name(args) is matched up to the
     * first closing parenthesis, so an argument containing ')' ends early. When a function returns
     * null, its raw argument text replaces the whole call. The search resumes after the inserted
     * value.
     */
    @Override
    public String fillFunctions(String inputString) throws IndexOutOfBoundsException {
        inputString = fillFunctionSum(inputString);

        for (Functions f : Functions.values()) {
            Pattern pat = Pattern.compile("(" + f.name() + "\\((.*?)\\))");
            Matcher mat = pat.matcher(inputString);

            int pos = 0;
            while (mat.find(pos)) {
                String val = mat.group(2);

                if (val == null) {
                    val = new String();
                }

                String[] params = f.parseParams(this, val);
                String value = f.evaluate(params, this._language.name());

                if (value == null) {
                    value = val;
                }

                if (value != null) {
                    StringBuilder formatBuilder = new StringBuilder(inputString);
                    inputString = formatBuilder.replace(mat.start(1), mat.end(), value).toString();
                    pos = mat.start(1) + value.length();
                    mat = pat.matcher(inputString);
                }
            }
        }

        return inputString;
    }

    /**
     * #SUM($Var) passes table index -1; #SUM($Var,N) passes table N. Example: "#SUM($Qty,1)" is
     * replaced by the text of getSumAll for $Qty and table 1.
     */
    public String fillFunctionSum(String inputString) throws IndexOutOfBoundsException {
        Pattern pat = Pattern.compile("(" + FUNCTION_SUM + "\\((\\$[a-zA-Z0-9]+?)(,([0-9]+))?\\))");
        Matcher mat = pat.matcher(inputString);

        int pos = 0;
        while (mat.find(pos)) {
            String var = mat.group(2);
            int tabNum = -1;
            String tab = mat.group(4);
            if (tab != null) {
                tabNum = Integer.parseInt(tab);
            }

            String val = String.valueOf(this._storage.getSumAll(this, var, tabNum));

            if (val != null) {
                StringBuilder formatBuilder = new StringBuilder(inputString);
                inputString = formatBuilder.replace(mat.start(1), mat.end(), val).toString();
                pos = mat.start(1) + val.length();
                mat = pat.matcher(inputString);
            } else {
                pos = mat.end();
            }
        }

        return inputString;
    }

    private void buildPages() {
        // ALIGN is registered in the shared provider before any manager prints.
        this._format.addFormat(FormatFactory.create(Format.ALIGN, null, null, this._lineWidth));

        // сначала печатаем обычный текст
        Page page = getNewPage(null);

        // getNewPage(null) finds no index, so it creates and registers the first page with its
        // header and footer.
        print(_managers, page, 0, 0);

        // Page numbers are filled before replacements, so character replacements also reach the
        // inserted numbers and words.
        fillPageNumbers();
        performReplacements();
    }

    /**
     * Managers print one below another at x = startX. When a manager moves on to a new page, y
     * restarts at the lines it used there; otherwise y grows by its line count. The returned y is
     * the first free line, which getNewPage uses as the body start. Example: headers of 2 and 1
     * lines starting at y = 1 return 4.
     */
    private int print(ArrayList<Manager> list, Page page, int startX, int startY) {
        int x = startX;
        int y = startY;

        for (Manager man : list) {
            PrintResult result = man.print(page, x, y);

            if (page != result.getPage()) {
                page = result.getPage();
                y = result.getLineCount();
            } else {
                y += result.getLineCount();
            }
        }

        return y;
    }

    // вставляет заголовок и подвал
    @Override
    public Page getNewPage(Page page) {
        int index = this._pages.indexOf(page);

        int startOn = -1, closeOn = -1;
        Page npage = null;

        if (index >= 0 && (index + 1) < this._pages.size()) {
            npage = this._pages.get(index + 1);
        } else {
            npage = new Page(this._lineWidth, this._linesPerPage);

            if (_header != null) {
                if (this._pageNumberV == PositionVertical.TOP) {
                    printPageNumber(this._pageNumberH, 0, npage);
                    startOn = print(_header, npage, 0, 1);
                } else {
                    startOn = print(_header, npage, 0, 0);
                }
            }

            if (_footer != null) {
                int height = 0;

                for (Manager m : _footer) {
                    height += m.getHeight(npage.getWidth(), npage.getHeight());
                }

                closeOn = npage.getHeight() - height;

                if (this._pageNumberV == PositionVertical.BOTTOM) {
                    closeOn = closeOn - 1;
                    printPageNumber(this._pageNumberH, npage.getHeight() - 1, npage);
                    print(_footer, npage, 0, closeOn);
                } else {
                    print(_footer, npage, 0, closeOn);
                }
            }

            // Both lists are never null here, so startOn is the first free line after the header
            // and closeOn the first footer line; both are passed to the page.
            if (startOn != -1) {
                npage.setStart(startOn);
            }

            if (closeOn != -1) {
                npage.close(closeOn);
            }

            this._pages.add(npage);
        }

        return npage;
    }

    /**
     * Writes the literal $PageNumber placeholder, which fillPageNumbers replaces later.
     */
    private void printPageNumber(PositionHorizontal pos, int line, Page page) {
        int width = page.getWidth();
        int x = 0;
        // If _pageNumberV is set but no horizontal position was given, pos is null and the
        // number is placed at the left edge.
        switch (pos == null ? PositionHorizontal.LEFT : pos) {
            case LEFT:
                x = 0;
                break;
            case CENTER:
                x = width / 2;
                break;
            case RIGHT:
                // The right offset uses the placeholder's 11 characters, e.g. x = 29 on a 40-wide
                // page.
                x = width - VAR_PAGE_NUMBER.length();
                break;
        }

        page.writeOnPage(VAR_PAGE_NUMBER, x, line);
    }

    /**
     * Compares by identity and returns -1 when the page is not in the list.
     */
    @Override
    public int indexOfPage(Page page) {
        if (this._pages != null) {
            for (int index = 0; index < this._pages.size(); index++) {
                if (page == this._pages.get(index)) {
                    return index;
                }
            }

            return -1;
        } else {
            return -1;
        }
    }

    /**
     * Every page gets the final page count and its own 1-based number, as digits or as words in
     * the form's language.
     */
    private void fillPageNumbers() {
        Pattern pAmount = Pattern.compile("\\" + VAR_PAGE_AMOUNT);
        Pattern pAmountW = Pattern.compile("\\" + VAR_PAGE_AMOUNT_WORD);
        Pattern pNumber = Pattern.compile("\\" + VAR_PAGE_NUMBER);
        Pattern pNumberW = Pattern.compile("\\" + VAR_PAGE_NUMBER_WORD);

        int pagePrints = _pages.size();
        String sPageAmount = String.valueOf(pagePrints);
        String sPageAmountW = Functions.InWords.evaluate(sPageAmount, _language.name());

        for (int pageIndex = 0; pageIndex < pagePrints; pageIndex++) {
            String sPageNumber = String.valueOf(pageIndex + 1);
            String sPageNumberW = Functions.InWords.evaluate(sPageNumber, _language.name());

            Page page = this._pages.get(pageIndex);
            String[] text = this._pages.get(pageIndex).getText();
            for (int line = 0; line < text.length; line++) {
                if (text[line] != null) {
                    // Word forms are replaced first because $PageAmount is a prefix of
                    // $PageAmountWord; in the other order, with 3 pages, $PageAmountWord would
                    // become "3Word".
                    String newStr = pAmountW.matcher(text[line]).replaceAll(sPageAmountW);
                    newStr = pAmount.matcher(newStr).replaceAll(sPageAmount);
                    newStr = pNumberW.matcher(newStr).replaceAll(sPageNumberW);
                    newStr = pNumber.matcher(newStr).replaceAll(sPageNumber);

                    page.setLine(line, newStr);
                }
            }
        }
    }

    /**
     * Runs after layout. A line still containing any DirectivesRemove text is blanked rather than
     * removed, keeping line positions. Other lines get every character replacement, and only
     * changed lines are written back.
     */
    private void performReplacements() {
        int pagePrints = _pages.size();
        for (int pageIndex = 0; pageIndex < pagePrints; pageIndex++) {
            Page page = this._pages.get(pageIndex);
            String[] text = this._pages.get(pageIndex).getText();
            for (int line = 0; line < text.length; line++) {
                if (text[line] != null) {
                    boolean bContinue = false;
                    for (DirectivesRemove dir : DirectivesRemove.values()) {
                        if (text[line].contains(dir.value)) {
                            page.setLine(line, "");
                            bContinue = true;
                            break;
                        }
                    }

                    if (bContinue) {
                        continue;
                    }

                    String newStr = text[line];
                    for (Map.Entry<Character, Character> repl : _replacements.entrySet()) {
                        newStr = newStr.replace(repl.getKey(), repl.getValue());
                    }

                    if (!newStr.equals(text[line])) {
                        page.setLine(line, newStr);
                    }
                }
            }
        }
    }

    // STATIC

    public static final PageOrientation getOrientation(String form) {
        // Same rule as processOrientation, applied to raw template text without building a form.
        return form.contains(DIRECTIVE_LANDSCAPE) ? PageOrientation.LANDSCAPE : PageOrientation.PORTRAIT;
    }

    /**
     * Returns -1 when there is no #FONTSIZE. A number is used as is. A value that fails to parse
     * maps large to 9, small to 5 and anything else to 7, e.g. "1.2.3" gives 7.
     */
    public static final double getFontSize(String form) {
        Pattern pat = Pattern.compile(DIRECTIVE_FONTSIZE + "([\\s]*?)([0-9a-zA-Z\\.]+)");
        Matcher mFS = pat.matcher(form);

        double fnSize = -1;

        if (mFS.find()) {
            String val = mFS.group(2);
            try {
                fnSize = Double.parseDouble(val);
            } catch (NumberFormatException e) {
                if ("large".equalsIgnoreCase(val)) {
                    fnSize = 9;
                } else if ("small".equalsIgnoreCase(val)) {
                    fnSize = 5;
                } else {
                    fnSize = 7;
                }
            }
        }

        return fnSize;
    }

    /**
     * Returns -1 without #LINEHEIGHT. The value may hold only digits and dots; one like "1.2.3"
     * matches, but Double.parseDouble throws and the exception is not caught here.
     */
    public static final double getLineHeight(String form) {
        Pattern pat = Pattern.compile(DIRECTIVE_LINEHEIGHT + "([\\s]*?)([0-9\\.]+)");
        Matcher mFS = pat.matcher(form);

        double lnHeight = -1;

        if (mFS.find()) {
            String val = mFS.group(2);
            lnHeight = Double.parseDouble(val);
        }

        return lnHeight;
    }

    /**
     * Same pattern as processLanguage; gives RU when the directive is missing or its code is
     * unknown.
     */
    public static Languages getLanguage(String form) {
        Pattern lang = Pattern.compile("[\t ]*" + DIRECTIVE_LANG + "\\s*([a-zA-Z]{2})([\t ]*\r{0,1}\n{1})?");
        Matcher mpn = lang.matcher(form);

        if (mpn.find()) {
            String state = mpn.group(1);

            for (Languages _L : Languages.values()) {
                if (state.equalsIgnoreCase(_L.name())) {
                    return _L;
                }
            }
        }

        return Languages.RU;
    }

    /**
     * The chosen constant's name is passed to Functions for word forms of numbers.
     */
    public static enum Languages {
        RU, MD, KZ, UA, AZ
    }

    public static enum States {
        Plane, Table
    }

    /**
     * Patterns erased from the form at the start of preprocessForm, before any other step.
     */
    private static enum Unused {
        Font(Pattern.compile("#FONTSIZE[ 0-9a-zA-Z\\.]+")),
        Lineheight(Pattern.compile("#LINEHEIGHT [ 0-9]+"));

        public final Pattern value;

        private Unused(Pattern val) {
            this.value = val;
        }
    }

    /**
     * Directive texts that cause performReplacements to blank a whole page line.
     */
    private static enum DirectivesRemove {
        WordwrapBegin("#WORDWRAP 1"),
        WordwrapEnd("#WORDWRAP 0"),
        BlockEnd("#BLOCK"),
        EndBlockEnd("#ENDBLOCK");

        public final String value;

        private DirectivesRemove(String val) {
            this.value = val;
        }
    }

    /**
     * Result of one fillVariables pass: the input text, the substituted text and the values
     * inserted.
     */
    private class FilledExpression {
        protected ArrayList<Value> _variables = new ArrayList<Value>();
        protected String _expression = null;
        protected String _initial = null;

        public FilledExpression(String initial) {
            this._initial = initial;
        }

        public String getInitial() {
            return _initial;
        }

        public String getExpression() {
            return _expression;
        }

        public void setExpression(String var) {
            this._expression = var;
        }

        public ArrayList<Value> getVariables() {
            return this._variables;
        }

        /**
         * An unchanged pass yields String. Otherwise the result is the type with the largest width
         * among the inserted values, starting from Integer, so a pass inserting only Integer
         * values stays Integer.
         */
        public Value.Type getExpressionType() {
            Value.Type type = Value.Type.Integer;
            if (!this.isChanged()) {
                type = Value.Type.String;
            } else {
                for (Value v : this._variables) {
                    if (v.getType().width > type.width) {
                        type = v.getType();
                    }
                }
            }

            return type;
        }

        /**
         * True when substitution produced text that differs from the input.
         */
        public boolean isChanged() {
            return (this._expression != null || this._initial != null) && (!this._expression.equals(this._initial));
        }
    }
}
