/*
 * Turns a text print-form template into printable page text for one printer. The constructor
 * records the variable storage and printer dimensions, then preprocessForm strips comments and
 * handles directives in a fixed order (name, orientation, language, page numbers, fast print,
 * aliases, barcodes, #IF, lists, headers) before buildManagers cuts the rest into split, block and
 * plain managers. Pages are built lazily on the first getPageText call: managers print into pages,
 * getNewPage adds each page with its header and footer, and then page-number placeholders,
 * directive-line removal, alias character swaps and fast-print swaps are applied to every line.
 * Variables are filled from aliases first and VariableStorage second, pass after pass until the
 * text stops changing, before any arithmetic is tried.
 */
package ru.pelraro.android.optimum.printing.printing.form;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.pelraro.android.optimum.printing.form.math.Expression;
import ru.pelraro.android.optimum.printing.printing.DPI;
import ru.pelraro.android.optimum.printing.printing.PageOrientation;
import ru.pelraro.android.optimum.printing.printing.form.format.Format;
import ru.pelraro.android.optimum.printing.printing.form.format.FormatFactory;
import ru.pelraro.android.optimum.printing.printing.form.manager.BlockManager;
import ru.pelraro.android.optimum.printing.printing.form.manager.Manager;
import ru.pelraro.android.optimum.printing.printing.form.manager.SplitManager;
import ru.pelraro.android.optimum.printing.printing.form.manager.VerticalManager;
import ru.pelraro.android.optimum.printing.printing.form.objects.Header;
import ru.pelraro.android.optimum.printing.printing.printers.EpsonLX300;
import ru.pelraro.android.optimum.printing.printing.printers.IPrinter;
import ru.pelraro.android.optimum.printing.printing.printers.IPrinterRaster;
import ru.pelraro.android.optimum.printing.printing.storage.Value;
import ru.pelraro.android.optimum.printing.printing.storage.Variable;
import ru.pelraro.android.optimum.printing.printing.storage.VariableStorage;

/**
 * Each manager is built with this form and the shared _format, and the IForm methods below
 * (expressions, variables, functions, new pages) work from fields that preprocessing fills in, so
 * parsing must finish before any page is built.
 */
public class Form implements IForm {

	// Variables
	public static final String VAR_PAGE_AMOUNT = "$PageAmount";
	/**
	 * $PageAmount is a prefix of $PageAmountWord, and $PageNumber of $PageNumberWord, which is why
	 * fillPageNumbers replaces the Word placeholders before the plain ones.
	 */
	public static final String VAR_PAGE_AMOUNT_WORD = "$PageAmountWord";
	public static final String VAR_PAGE_NUMBER = "$PageNumber";
	public static final String VAR_PAGE_NUMBER_WORD = "$PageNumberWord";
	
	// Directives / Blocks / Text
	private static final String BKT_OPEN = "(";
	private static final String BKT_CLOSE = ")";
	private static final String STOP = ",";	
	private static final String DIRECTIVE_COMMENT = "//";
	private static final String DIRECTIVE_FORM = "#FORM";
	private static final String DIRECTIVE_FORM_END = "#ENDFORM";
	private static final String DIRECTIVE_LANDSCAPE = "#LANDSCAPE";
	private static final String DIRECTIVE_PORTRAIT = "#PORTRAIT";
	private static final String DIRECTIVE_LANG = "#LANG";
	private static final String DIRECTIVE_PAGE_NUMBER = "#PRINTPAGENUMBER";
	private static final String FUNCTION_SUM = "#SUM";
	private static final String DIRECTIVE_LIST = "#List";
	/**
	 * Only a #List whose first argument is this name yields text in processList; any other #List
	 * call is replaced by nothing.
	 */
	private static final String DIRECTIVE_LIST_TYPE_ACTIONS = "$OrderActionsAvail";
	private static final String DIRECTIVE_FONTSIZE = "#FONTSIZE";
	private static final String DIRECTIVE_LINEHEIGHT = "#LINEHEIGHT";
	private static final String DIRECTIVE_FAST_PRINT = "#FAST_PRINT";

    // Special
	private static final String BARCODE = "BARCODE";

	// VERY SPECIAL
	private static final String DIRECTIVE_ALIAS = "#ALIAS";
	
	// Constants
	public static final int BARCODE_DEFAULT_WIDTH = 4;
	/**
	 * Barcode height is counted in text lines: processBarcode multiplies it by _lineHeight for the
	 * pixel height and adds that many blank lines below the barcode line, while the width is a
	 * multiplier of _barcodeWidth.
	 */
	public static final int BARCODE_DEFAULT_HEIGHT = 3;

	// Enumerations
	public enum States {
		Plane,
		Table
	}
	
	/**
	 * Constant names are matched case-insensitively against the two-letter #LANG code and passed
	 * by name to Functions for number-to-words output; RU is the fallback.
	 */
	public enum Languages {
		RU,
		MD, // Молдова
		KZ, // Казахстан
		UA,
		AZ
	}
	
	// Unused
	private enum Unused {
		/**
		 * preprocessForm deletes these directives before anything else, so their text never
		 * reaches a manager; the static getFontSize and getLineHeight read the same values from
		 * the raw template instead.
		 */
		Font(Pattern.compile("#FONTSIZE[ 0-9a-zA-Z\\.]+")),
		Lineheight(Pattern.compile("#LINEHEIGHT [ 0-9]+"));
		
		public final Pattern value;
		
		private Unused(Pattern pattern) {
			value = pattern;
		}
	}
	
	// Directives which should be removed on output
	private enum DirectivesRemove {
		/**
		 * performReplacements empties every finished page line that contains one of these strings,
		 * so any text sharing a line with such a directive is emptied too.
		 */
		WordwrapBegin("#WORDWRAP 1"),
		WordwrapEnd("#WORDWRAP 0"),
		BlockEnd("#BLOCK"),
		EndBlockEnd("#ENDBLOCK");
		
		public final String value;
		
		private DirectivesRemove(String value) {
			this.value = value;
		}
	}

	// Managers
	private ArrayList<Manager> _managers = new ArrayList<Manager>();
	// Format and settings
	private FormatProvider _format = new FormatProvider();
	// Header and footer
	private ArrayList<Manager> _header = new ArrayList<Manager>();
	/**
	 * Filled by processHeaders; getNewPage prints both lists on each new page, and an empty footer
	 * list reserves a height of zero.
	 */
	private ArrayList<Manager> _footer = new ArrayList<Manager>();
	
	// Storage for variables
	protected VariableStorage _storage = null;
	// Aliases list
	protected HashMap<String, String> _aliases = new HashMap<String, String>();
	// Character replacements
	protected HashMap<Character, Character> _replacements = new HashMap<Character, Character>();
	
	// Replacements for fast-print
	protected HashMap<Character, Character> _fastPrintReplacements = null;
	
	// Name of the form
	protected String _name = null;
	// Orientation of the form
	protected PageOrientation _orientation = PageOrientation.PORTRAIT;
	// Language of the form
	protected Languages _language = Languages.RU;
	
	// Position of page numbers
	protected PositionHorizontal _pageNumberH = null;
	/**
	 * Null until #PRINTPAGENUMBER sets them; getNewPage prints a number only when the vertical
	 * position is TOP or BOTTOM, and a null horizontal position puts it at column 0.
	 */
	protected PositionVertical _pageNumberV = null;
	
	// Width of line
	protected int _lineWidth = 0;
	// Lines per page
	protected int _linesPerPage = 0;
	// If printer is raster
    protected boolean _isRaster = false;
	// Barcode width
	protected double _barcodeWidth = 1.0;
	// Height of line
	protected double _lineHeight = 1.0;
	// If current printer is EpsonLX300 / ESCP printer
	protected boolean _isEpsonLX300 = false;
	// If the form should be printed on maximum printing speed
	protected boolean _isFastPrint = false;
	
	// Pages
	protected List<Page> _pages = new ArrayList<Page>();
	
	// Current processing state
	protected Stack<States> _state = new Stack<States>();
	
	/**
	 * Leaves _storage null, every dimension zero and nothing parsed; _storage must be assigned
	 * before any expression is evaluated.
	 */
	public Form() {
	}
	
	/**
	 * The assignments come before preprocessForm because alias, #IF and #List evaluation read
	 * _storage, barcode sizing reads the raster factors, and managers receive _lineWidth while the
	 * template is parsed. A null template leaves the form with no managers and default settings.
	 */
	public Form(String frm, IPrinter printer, VariableStorage vars) {
		_storage = vars;
		retrieveDimensions(printer);
		_isEpsonLX300 = (printer instanceof EpsonLX300);
		if (frm != null) preprocessForm(frm);
	}

	/**
	 * Line width and lines per page come from every printer; the barcode and line-height factors
	 * are replaced only for raster printers, so text printers keep 1.0 and barcode sizes stay as
	 * the raw multipliers.
	 */
	protected void retrieveDimensions(IPrinter printer) {
		_lineWidth = printer.getLineWidth();
		_linesPerPage = printer.getLinesPerPage();
		// If printer is raster
        if (printer instanceof IPrinterRaster) {
            IPrinterRaster raster = (IPrinterRaster) printer;
            // The printer DPI is first reduced by the quality multiplier through DPI.divide, then
            // converted from dots per inch to dots per millimetre (1/25.4 = 0.03937) and scaled by
            // 0.11.
            DPI newdpi = DPI.divide(raster.getDPI(), raster.getQuality().getMultiplier());
            // For a 180-dpi result this is 180 × 0.03937 × 0.11 ≈ 0.78, so the default barcode
            // width of 4 gives (int) 3.12 = 3.
            _barcodeWidth = (newdpi.dpi * 0.0393700787) * 0.11f;
            _lineHeight = raster.getLineHeight();
        }
	}
	
	public String getName() {
		return _name;
	}
	
	public Languages getLanguage() {
		return _language;
	}
	
	/**
	 * Builds every page on the first call, since buildPages runs whenever _pages is empty and
	 * getNewPage always adds the first page; later calls only read. Returns null for an index
	 * outside 0..size-1.
	 */
	public String[] getPageText(int page) {
		// If pages are not built yet
		if (_pages.size() == 0) {
			buildPages();
		}
		// Get text
		if (_pages != null && page >= 0 && page < _pages.size()) {
			return _pages.get(page).getText();
		} else {
            return null;
        }
	}
	
	public PositionHorizontal getPageNumberH() {
		return _pageNumberH;
	}

	public PositionVertical getPageNumberV() {
		return _pageNumberV;
	}
	
	/**
	 * The steps run in an order later steps rely on: comments go first so commented-out directives
	 * are never acted on, processName cuts off everything from #ENDFORM before other scans,
	 * aliases are read before barcodes, #IF and #List because their evaluation resolves alias
	 * names, and headers are cut out last so their text is already expanded. Tabs become eight
	 * spaces, a byte-order mark becomes a space, and each pair of consecutive CRLFs becomes one in
	 * a single pass, so four in a row become two.
	 */
	protected void preprocessForm(String frm) {
		// Unuseful directives
		for (Unused item : Unused.values()) {
			frm = item.value.matcher(frm).replaceAll("");
		}
		
		// Remove special characters and empty spaces
		frm        = frm.replaceAll("\t", "        ")
			   		    .replace((char) 0xFEFF, ' ')
			   		    .replaceAll("\r\n\r\n", "\r\n")
			   		    .trim();
		// Process comments
		frm        = processComments(frm);
		// Set name
		frm 	   = processName(frm);
		// Process page orientation
		frm        = processOrientation(frm);
		// Process language
		frm 	   = processLanguage(frm);
		// Process page number
		frm		   = processPageNumbers(frm);
		// Process $PageAmountWord and $PageNumberWord
		frm 	   = processPageAmountWord(frm);
		// Process fast printing
		frm 	   = processFastPrint(frm);
		// Process aliases
		frm        = processAliases(frm);
		// Process barcodes
        frm        = processBarcode(frm);
        // Process conditional blocks
		frm        = processIf(frm);
		// Process lists
		frm        = processList(frm);
		// Process header and footer
		frm        = processHeaders(frm);
		// Build managers
		_managers = buildManagers(trim(frm));
	}
	
	/**
	 * Because . does not match line breaks, the pattern matches only when the non-blank text sits
	 * on one line, and multi-line text comes back unchanged. On a match, surrounding blanks go and
	 * at most one space after the last word is kept, so "  abc  \n" becomes "abc".
	 */
	protected String trim(String value) {
		value = value.replaceFirst("\\A\\s*(.*)\\b( ?)\\s*\\Z", "$1$2");
		return value;
	}
	
	/**
	 * Character.isSpaceChar does not count carriage return or line feed, so they are added
	 * explicitly.
	 */
	protected boolean isSpace(char c) {
		return (Character.isSpaceChar(c) || 
				c == '\r' ||
				c == '\n');
	}
	
	/**
	 * Replaces each #List(type, $Var) call with a column of values, one per line. Every $ in the
	 * variable name becomes $Action, so $Name is read as $ActionName, from table 0 at rows 0, 1, 2
	 * and so on, stopping at the first IndexOutOfBoundsException from storage or after 1000 rows.
	 */
	private String processList(String frm) {
		Pattern pattern = Pattern.compile(
				DIRECTIVE_LIST + "([\\s]*?)\\(" + "([a-zA-Z0-9$\\s]+)" + "," + "([a-zA-Z0-9$\\s]+)" + "\\)");
		Matcher matcher = pattern.matcher(frm);

		while (matcher.find()) {
			StringBuilder indexNames = new StringBuilder();

			if (matcher.group(2).trim().equals(DIRECTIVE_LIST_TYPE_ACTIONS)) {
				Variable var = Variable.create(matcher.group(3).trim().replace("$", "$Action"));
				int index = 0;

				while (index < 1000) {

					try {
						indexNames.append(resolveVariable(var.getOriginal(), var.getType(), 0, index).getString(_storage.getMathRounder().isShowDoubleCurrency()));
						indexNames.append("\n");
						index++;
					} catch (IndexOutOfBoundsException e) {
						break;
					}
				}
			}

			frm = matcher.replaceFirst(indexNames.toString());
			// The matcher is rebuilt because the text changed; replaceFirst always hits the call
			// just found, since it is the earliest one left.
			matcher = pattern.matcher(frm);
		}

		return frm;
	}


	/**
	 * Rewrites InWords($PageAmount) and InWords($PageNumber), spaces allowed, into the Word
	 * placeholders, because the page count exists only after all pages are built; fillPageNumbers
	 * then puts in the words. The backslash keeps $ from being read as a group reference in the
	 * replacement.
	 */
	private String processPageAmountWord(String frm){
		String toReplace = "InWords(\\s)*?";
		String pageAmountPattern = toReplace + "\\((\\s)*?" + "\\" + VAR_PAGE_AMOUNT + "(\\s)*?" + "\\)";
		String pageNumberPattern = toReplace + "\\((\\s)*?" + "\\" + VAR_PAGE_NUMBER + "(\\s)*?" + "\\)";

		return frm.replaceAll(pageAmountPattern, "\\" + VAR_PAGE_AMOUNT_WORD)
				  .replaceAll(pageNumberPattern, "\\" + VAR_PAGE_NUMBER_WORD);
	}

	/**
	 * Keeps or drops each #IF name ... #ENDIF block. The body ends at the nearest #ENDIF, so
	 * blocks do not nest, and the directive words are removed either way.
	 */
	private String processIf(String frm) {
		Pattern pattern = Pattern.compile(
				"#IF" + "([\\s]*?)" + "([a-zA-Z0-9$]+)" + "([\\s]*?)" + "([\\s\\S]+?)" + "#ENDIF");
		Matcher matcher = pattern.matcher(frm);

		while (matcher.find()) {
			// The condition is only the single word after #IF, filled in from aliases or storage.
			String value = evaluateExpression(matcher.group(2));

			// The body is dropped only when the filled value is blank, as when the variable has an
			// empty value and fillVariables puts spaces in its place. A name that resolves to
			// nothing stays as its own text, which is not blank, so the body is kept.
			if (value != null && value.trim().length() == 0) {
				frm = matcher.replaceFirst("");
			} else {
				// $ signs in the body are escaped so replaceFirst copies them literally instead of
				// reading group references.
				frm = matcher.replaceFirst(matcher.group(4).replace("$", "\\$"));
			}

			matcher = pattern.matcher(frm);
		}

		return frm;
	}

	/**
	 * Turns each #Barcode(p0, p1[, height[, width[, offset]]]) call into
	 * BARCODE(p0,p1,widthPx,heightPx,offset) and inserts blank text lines after its line. At least
	 * two comma-separated parameters are needed, since parts[1] is always read, and the numeric
	 * ones must parse as integers.
	 */
	private String processBarcode(String frm) {
        Pattern pattern = Pattern.compile("#Barcode\\((.+?)\\)");
        Matcher m;
        String[] parts;
        for (m = pattern.matcher(frm); m.find(); m = pattern.matcher(frm)) {
            parts = m.group(1).split(",");
            int heightBcd = BARCODE_DEFAULT_HEIGHT;
            StringBuilder barCode = new StringBuilder();
            StringBuilder cr = new StringBuilder();
            // get height
            if (parts.length >= 3) {
                // Height is in text lines: with a raster line height of 24 and the default 3 the
                // pixel height is (int)(24 × 3) = 72, while on a text printer it stays 3.
                heightBcd = Integer.valueOf(parts[2].trim());
            }
            // round pixels
            int heightBcdPx = (int) (_lineHeight * (double) heightBcd);
            // get width
            int widthBcdPx;
            if (parts.length >= 4) {
                // Width is the given multiplier, or 4, times _barcodeWidth, truncated to int.
                widthBcdPx = (int) (_barcodeWidth * Integer.valueOf(parts[3].trim()));
            } else {
                widthBcdPx = (int) (_barcodeWidth * BARCODE_DEFAULT_WIDTH);
            }
            // offset
            int offset = 1;
            if (parts.length >= 5) {
                offset = Integer.parseInt(parts[4].trim());
            }
            // building
            barCode.append(BARCODE)
            		.append(BKT_OPEN).append(parts[0].trim())
            		.append(STOP).append(parts[1].trim())
            		.append(STOP).append(widthBcdPx)
            		.append(STOP).append(heightBcdPx)
            		.append(STOP).append(offset)
            		.append(BKT_CLOSE);
            // building carriage return
            for (int i = 0; i < heightBcd; i++) {
                // One blank line is reserved per height line, plus one more when offset is 1, the
                // default; height 3 with the default offset gives four lines holding a single
                // space.
                cr.append(" \r\n");
            }
            // extra line when offset is set
            if (offset == 1) {
                cr.append(" \r\n");
            }
            frm = m.replaceFirst(barCode.toString().replace("$", "\\$"));
            // insert after line
            StringBuilder sb = new StringBuilder(frm);
            int off = 1;
            // The blank lines go right after the first line break at or after the barcode's start,
            // CRLF first and a bare LF otherwise; with no later break nothing is inserted.
            // m.start() still holds the offset found before replaceFirst, which is unchanged
            // because only text after it was replaced.
            int pos = frm.indexOf("\r\n", m.start());
			if (pos != -1) {
				off = 2;
			} else {
				pos = frm.indexOf("\n", m.start());
			}
			if (pos != -1) sb.insert(pos + off, cr.toString());
			frm = sb.toString();
			m = pattern.matcher(frm);
		}
		return frm;
	}

	/**
	 * Balances SPLIT format markers. Start and end markers are walked in text order, and an end
	 * marker with no open start is ignored. If any start is left open, trailing line breaks are
	 * stripped and one CRLF plus a single end marker is appended, however many starts were open.
	 */
	private String normalizeFormats(String frm) {
		int position = 0;
		Stack<Pattern> formats = new Stack<Pattern>();
		// Find text-blocks with different formats
		Matcher start = Format.SPLIT.pStart.matcher(frm);
		Matcher end = Format.SPLIT.pEnd.matcher(frm);
		
		// Each step moves one past the marker just taken, so the walk ends once neither pattern is
		// found again.
		while (position >= 0) {
			boolean isStart = start.find(position);
			boolean isEnd = end.find(position);
			int startPosition = (isStart) ? start.start() : -1;
			int endPosition = (isEnd) ? end.start() : -1;
			
			if (startPosition < 0 || endPosition < 0) {
				if (startPosition >= 0) {
					formats.push(Format.SPLIT.pStart);
					position = startPosition + 1;
				} else if (endPosition >= 0) {
					if (!formats.isEmpty()) {
						formats.pop();
					}
					position = endPosition + 1;
				} else {
					position = -1;
				}
			} else if (startPosition < endPosition){
				formats.push(Format.SPLIT.pStart);
				position = startPosition + 1;
			} else {
				if (!formats.isEmpty()) {
					formats.pop();
				}
				position = endPosition + 1;
			}
		}
		
		if (!formats.isEmpty()) {
			StringBuilder sb = new StringBuilder(frm);
			int lastPosition = sb.length() - 1;
			
			char ch = sb.charAt(lastPosition);
			
			while (ch == '\r' || ch == '\n') {
				sb.deleteCharAt(lastPosition);
				lastPosition -= 1;
				ch = sb.charAt(lastPosition);
			}
			
			sb.append("\r\n");
			sb.append(Format.SPLIT.end);
			
			frm = sb.toString();
		}
		
		return frm;
	}
	
	/**
	 * Cuts the text from the front into managers until nothing is left. A SplitManager match at
	 * offset 0 wins over a BlockManager match there; otherwise the text up to the earlier of the
	 * two matches, or all of it, becomes a VerticalManager. Text, a split block and more text thus
	 * give a VerticalManager, a SplitManager and a VerticalManager. processHeaders builds header
	 * and footer bodies with the same method.
	 */
	@Override
	public ArrayList<Manager> buildManagers(String frm) {
		frm = normalizeFormats(frm);
		
		ArrayList<Manager> managers = new ArrayList<Manager>();
		
		Matcher matcher;
		
		while (frm.length() != 0) {		
			int length = frm.length();
			
			// Cut text-block with SPLIT-FORMAT
			matcher = SplitManager.PATTERN.matcher(frm);
			if (matcher.find()) {
				length = (matcher.start() < length) ? matcher.start() : length;
				if (length == 0) {
					managers.add(new SplitManager(this, _format, matcher.group(), _lineWidth, _storage));
					// replaceFirst removes the block just wrapped, since the earliest match starts
					// at offset 0.
					frm = matcher.replaceFirst("");
					continue;
				} 
			}
			
			// Cut text-block with BLOCK-MANAGER
			matcher = BlockManager.PATTERN.matcher(frm);
			if (matcher.find()) {
				length = Math.min(length, matcher.start());
				if (length == 0) {
					managers.add(new BlockManager(this, _format, matcher.group()));
					frm = matcher.replaceFirst("");
					continue;
				} 
			}
			
			// Create plain text-block
			StringBuilder text = new StringBuilder(frm);
			managers.add(new VerticalManager(this, _format, text.substring(0, length), _lineWidth, _storage));
			frm = text.delete(0, length).toString();
		}
		
		return managers;
	}
	
	@Override
	public String evaluateExpression(String formula) {
		return evaluateExpression(formula, -1, -1);
	}
	
	/**
	 * Expression -> Expression
	 * Universal function
	 * Preparation to evaluation of expressions
	 * @throws IndexOutOfBoundsException
	 */
	@Override
	public String evaluateExpression(String formula, int table, int index) throws IndexOutOfBoundsException {
		// Table and index -1 mean no table row. Variables are filled pass after pass until a pass
		// changes nothing, so values that contain variables are expanded too. The loop leaves last
		// as the final pass that changed the text, or the first pass if none did, so its initial
		// text is that pass's input and not always the caller's formula. An
		// IndexOutOfBoundsException from storage passes out to the caller, and processList relies
		// on it to stop.
		FilledExpression last = null;
		FilledExpression current = fillVariables(formula, table, index);
		
		while (last == null || current.isChanged()) {
			last = current;
			current = fillVariables(last.getExpression(), table, index);
		}
		
		// returning string if
		// 1. we have only one value after filling variables
		// 2. not contains any sings as +, -
		Matcher matcher = Variable.PATTERN.matcher(last.getInitial());
		// oneValue is false only when the initial text is a single variable match. Arithmetic is
		// attempted only when oneValue holds and the filled text contains + or - style signs.
		boolean oneValue = !(matcher.find() && (matcher.end() == last.getInitial().length())
				&& last.getInitial().substring(0, matcher.start()).trim().length() == 0);
		// A successful result is wrapped in a Value of the widest type seen among the filled
		// variables and formatted with the storage's currency setting; any failure or empty result
		// falls back to the filled text.
		if (oneValue && Expression.containsSigns(last.getExpression())) {
			try {
				Expression expr = new Expression(last.getExpression());
				String str = expr.evaluate();
				if (str != null && !str.isEmpty()) {
					Value var = new Value(last.getExpressionType(), str);
					return var.getString(_storage.getMathRounder().isShowDoubleCurrency());
				} else {
					throw new IllegalArgumentException();
				}
			} catch (Exception e) { }
		}
		return last.getExpression();
	}
	
	/**
	 * String -> Value
	 */
	@Override
	public Value resolveVariable(String name, Value.Type type) {
		// Without a row the plain storage lookup is used.
		return resolveVariable(name, type, -1, -1);
	}
	
	/**
	 * String -> Value
	 * @throws IndexOutOfBoundsException
	 */
	public Value resolveVariable(String name, Value.Type type, int table, int index) throws IndexOutOfBoundsException {
		// Aliases shadow storage: an alias name returns its text as a String value, whatever type
		// was asked for. A null name gives null, and index -1 selects the lookup without table and
		// row.
		return (name != null) 
				 ? (_aliases.containsKey(name)) 
				   ? new Value(Value.Type.String, _aliases.get(name)) 
				   : (index != -1) 
					 ? _storage.getVariable(name, type, table, index)  
					 : _storage.getVariable(name, type) 
				 : null;
	}

	/**
	 * Reads #ALIAS lines into _aliases and _replacements and removes them. An #ALIAS line matches
	 * only when a line break follows it, and the texts of all lines are joined trimmed with no
	 * separator, so entries are told apart only by their semicolons.
	 */
	private String processAliases(String frm) {
		StringBuilder aliases = new StringBuilder();
		// Processing #ALIAS blocks
		Pattern pattern = Pattern.compile("[ \t]*#ALIAS([^\r\n]*)(\r{0,1}\n{1})");
		Matcher m;
		for (m = pattern.matcher(frm); m.find(); m = pattern.matcher(frm)) {
			aliases.append(m.group(1).trim());
			frm = m.replaceFirst("");
		}
		// Processing "$Something = aliase;"
		m = Pattern.compile("(\\$[a-zA-Z0-9]*)\\s*=\\s*([\\S:]*?);").matcher(aliases.toString());
		for (int start = 0; m.find(start); start = m.end()) {
			String name = m.group(1);
			String alias = m.group(2);
			String value = evaluateExpression(alias);
			if (value != null) {
				_aliases.put(name, value);
			} else {
				_aliases.put(name, alias);
			}
		}
		// Processing other aliases "xx = yy;"
		m = Pattern.compile("(?<![a-zA-Z0-9$])(.{1})\\s*=\\s*(.{1});").matcher(aliases.toString());
		for (int start = 0; m.find(start); start = m.end()) {
			String key = m.group(1).trim();
			String value = m.group(2).trim();
			if (key.length() > 0 && value.length() > 0)
				_replacements.put(key.charAt(0), value.charAt(0));
		}
		return frm;
	}
	
	/**
	 * Removes each // comment together with the spaces or tabs before it and all line breaks right
	 * after it, so a whole-line comment leaves no blank line.
	 */
	private String processComments(String frm) {
		return frm.replaceAll("[\t ]*" + DIRECTIVE_COMMENT + ".*" + "[\r\n]*", "");
	}

	private String processOrientation(String frm) {
		if (frm.matches(DIRECTIVE_LANDSCAPE))
			_orientation = PageOrientation.LANDSCAPE;
		else
			_orientation = PageOrientation.PORTRAIT;

		// Directive lines are removed with their line break first so they leave no empty line; any
		// occurrence left elsewhere is then deleted in place.
		return frm.replaceAll("(?m:^[\t ]*" + DIRECTIVE_LANDSCAPE + "\\s*\r{0,1}\n{1})", "")
				  .replaceAll("(?m:^[\t ]*" + DIRECTIVE_PORTRAIT + "\\s*\r{0,1}\n{1})", "")
				  .replaceAll(DIRECTIVE_LANDSCAPE, "")
				  .replaceAll(DIRECTIVE_PORTRAIT, "");
	}
	
	/**
	 * Takes the form name from the first #FORM line up to its line end and removes every #FORM
	 * line. Everything from the first #ENDFORM on, the marker included, is dropped.
	 */
	private String processName(String frm) {
		Pattern pattern = Pattern.compile("[\t ]*" + DIRECTIVE_FORM + "\\s*(.+)(\r{0,1}\n{1})?");
		Matcher matcher = pattern.matcher(frm);
		if (matcher.find()) {
			_name = matcher.group(1);
			frm = matcher.replaceAll("");
		}

		int end = frm.indexOf(DIRECTIVE_FORM_END);
		if (end != -1) {
			frm = frm.substring(0, end);
		}

		return frm;
	}
	
	/**
	 * Only the first #LANG code is read; an unknown two-letter code keeps the current language, RU
	 * by default, and every #LANG line is removed.
	 */
	private String processLanguage(String frm) {
		Pattern pattern = Pattern.compile("[\t ]*" + DIRECTIVE_LANG + "\\s*([a-zA-Z]{2})([\t ]*\r{0,1}\n{1})?");
		Matcher matcher = pattern.matcher(frm);
		if (matcher.find()) {
			String lang = matcher.group(1);
			for (Languages item : Languages.values()) {
				if (lang.equalsIgnoreCase(item.name())) {
					_language = item;
				}
			}
			frm = matcher.replaceAll("");
		}
		return frm;
	}

	/**
	 * Reads up to two position words after #PRINTPAGENUMBER, braces optional, such as a horizontal
	 * and a vertical one in either order. Every such directive is removed, but only the first is
	 * applied.
	 */
	private String processPageNumbers(String frm) {
		Pattern pattern = Pattern.compile("[\t ]*" + DIRECTIVE_PAGE_NUMBER + "\\s*[{]{0,1}\\s*([a-zA-Z]+)([\t ]+)?(([a-zA-Z])+)?[}]{0,1}([\t ]*\r{0,1}\n{1})?");
		Matcher matcher = pattern.matcher(frm);
		if (matcher.find()) {
			applyPageNumber(matcher.group(1));
			// groupCount reports the pattern's five groups, so this runs for every match; without
			// a second word group 3 is null, which applyPageNumber ignores.
			if (matcher.groupCount() >= 4) {
				applyPageNumber(matcher.group(3));
			}
			frm = matcher.replaceAll("");
		}
		return frm;
	}

	/**
	 * Compares the word case-insensitively with each position constant's toString, horizontal ones
	 * first; a word matching none is ignored, and a second horizontal word overrides the first.
	 */
	private void applyPageNumber(String str) {
		if (str == null) {
			return;
		}
		if (str.equalsIgnoreCase(PositionHorizontal.CENTER.toString())) {
			_pageNumberH = PositionHorizontal.CENTER;
		} else if (str.equalsIgnoreCase(PositionHorizontal.LEFT.toString())) {
			_pageNumberH = PositionHorizontal.LEFT;
		} else if (str.equalsIgnoreCase(PositionHorizontal.RIGHT.toString())) {
			_pageNumberH = PositionHorizontal.RIGHT;
		} else if (str.equalsIgnoreCase(PositionVertical.TOP.toString())) {
			_pageNumberV = PositionVertical.TOP;
		} else if (str.equalsIgnoreCase(PositionVertical.BOTTOM.toString())) {
			_pageNumberV = PositionVertical.BOTTOM;
		}
	}

	/**
	 * Each block found by Header's pattern is cut out and built into managers. A position of
	 * BOTTOM, after trimming, makes it the footer; any other position, or none, makes it the
	 * header, and a later block of the same kind replaces an earlier one.
	 */
	private String processHeaders(String frm) {
		Pattern pattern = Header.getPattern();
		Matcher matcher;
		for (matcher = pattern.matcher(frm); matcher.find(); matcher = pattern.matcher(frm)) {
			String position = matcher.group(1);
			if (position != null && position.trim().equals("BOTTOM")) {
				_footer = buildManagers(matcher.group(2));
			} else {
				_header = buildManagers(matcher.group(2));
			}
			frm = matcher.replaceFirst("");
		}

		return frm;
	}

	/**
	 * Any #FAST_PRINT turns the flag on and all are removed; performFastPrint uses the flag only
	 * for an EpsonLX300 printer.
	 */
	private String processFastPrint(String frm) {
		Pattern pattern = Pattern.compile("[\t ]*" + DIRECTIVE_FAST_PRINT + "\\s*(\r{0,1}\n{1})?");
		Matcher matcher = pattern.matcher(frm);
		_isFastPrint = matcher.find();
		// Remove the directive
		frm = matcher.replaceAll("");
		return frm;
	}

	/**
	 * Replaces each resolvable variable once and records its Value for getExpressionType. Scanning
	 * restarts on the new text just past the inserted value, so a value is not rescanned in this
	 * pass and nested variables wait for evaluateExpression's next pass. An unresolved variable is
	 * skipped and kept as text.
	 */
	private FilledExpression fillVariables(String formula, int table, int index) throws IndexOutOfBoundsException {
		// Initialize the pattern
		Pattern pattern = Variable.PATTERN;
		Matcher matcher = pattern.matcher(formula);

		// Initialize result
		String result = formula;
		// Filled expression
		FilledExpression action = new FilledExpression(formula);
		// Current position
		int position = 0;
		
		while (matcher.find(position)) {
			Variable var = Variable.create(matcher.group());
			String indexNum = var.getNameFull();
			Value value = resolveVariable(indexNum, var.getType(), table, index);
			
			// Page placeholders stay as text so fillPageNumbers can fill them after pagination.
			if(var.getOriginal().equals("$PageAmount") ||
			   var.getOriginal().equals("$PageNumber")){
				value = null;
			}
			
			if (value != null) {
				action.getVariables().add(value);
				String stringValue = value.getString(_storage.getMathRounder().isShowDoubleCurrency());
				// An empty value becomes spaces as long as the full variable name, keeping the
				// text width; a 5-character name gives 5 spaces.
				if (stringValue == null || stringValue.length() == 0) {
					char[] array = new char[indexNum.length()];
					Arrays.fill(array, ' ');
					stringValue = new String(array);
				}
				
				StringBuilder builder = new StringBuilder(result);
				// When the match has a format part in group 3, the value is formatted through the
				// variable and only its first line is used.
				if (matcher.group(3) != null) {
					List<char[]> value2 = var.getFormatted(stringValue, false, -1);
					stringValue = new String(value2.get(0));
				}
				
				// The replacement runs from group 1 to the match end, so any text the pattern
				// matched before group 1 is kept.
				result = builder.replace(matcher.start(1), matcher.end(), stringValue).toString();
				position = matcher.start(1) + stringValue.length();
				matcher = pattern.matcher(result);
			} else {
				position = matcher.end();
			}
		}
		
		action.setExpression(result);
		
		return action;
	}

	/**
	 * Expands #SUM calls first, then each Functions constant in enum order. A call's arguments end
	 * at its first closing parenthesis and are evaluated with the form's language; when a function
	 * returns null the call is replaced by its raw argument text, so Name(x) becomes x. Scanning
	 * resumes after the inserted text, so a result is not evaluated again by the same function.
	 */
	@Override
	public String fillFunctions(String formula) throws IndexOutOfBoundsException {
		formula = fillFunctionSum(formula);

		for (Functions function : Functions.values()) {
			Pattern pattern = Pattern.compile("(" + function.name() + "\\((.*?)\\))");
			Matcher matcher = pattern.matcher(formula);
			String result;
			int position = 0;
			while (matcher.find(position)) {
				result = matcher.group(2);
				if (result == null) {
					result = new String();
				}
				String value = function.evaluate(function.parseParams(this, result), _language.name());
				if (value != null) {
					result = value;
				}
				if (result != null) {
					StringBuilder sb = new StringBuilder(formula);
					formula = sb.replace(matcher.start(1), matcher.end(), result).toString();
					position = matcher.start(1) + result.length();
					matcher = pattern.matcher(formula);
				}
			}
		}

		return formula;
	}

	/**
	 * Replaces #SUM($Name) or #SUM($Name,digits) with the storage total for that variable, passing
	 * -1 as decimals when digits are omitted; #SUM($Price,2) asks getSumAll for $Price with 2
	 * decimals.
	 */
	public String fillFunctionSum(String formula) throws IndexOutOfBoundsException {
		Pattern pattern = Pattern.compile("(" + FUNCTION_SUM + "\\((\\$[a-zA-Z0-9]+?)" + "(" + STOP + "([0-9]+))?" + "\\))");
		Matcher matcher = pattern.matcher(formula);

		String name;
		String dec;
		int position = 0;

		while (matcher.find(position)) {
			name = matcher.group(2);
			dec = matcher.group(4);

			int decimals = -1;
			if (dec != null) {
				decimals = Integer.parseInt(dec);
			}
			String str = String.valueOf(_storage.getSumAll(this, name, decimals));

			if (str != null) {
				StringBuilder sb = new StringBuilder(formula);
				formula = sb.replace(matcher.start(1), matcher.end(), str).toString();
				position = matcher.start(1) + str.length();
				matcher = pattern.matcher(formula);
			} else {
				position = matcher.end();
			}
		}

		return formula;
	}

	/**
	 * The alignment format is registered with the line width, the first page is created through
	 * getNewPage, which also prints its header and footer, and all managers print from the
	 * top-left corner. Page numbers are filled only after printing, when the page count is known,
	 * and the character swaps and fast-print swaps then run on the finished text.
	 */
	private void buildPages() {

		_format.addFormat(FormatFactory.create(Format.ALIGN, null, null, _lineWidth));
		
		// Initialize new page
		Page newPage = getNewPage(null);
		int x = 0;
        int y = 0;

		print(_managers, newPage, x, y);

        // Fill the page numbers
        fillPageNumbers();

        // Perform the replacements
		performReplacements();
		
		// Do fast printing
		performFastPrint();
		
	}

	/**
	 * Печатает набор Manager-ов на указанной странице, начиная с указанной позиции
	 */
	private int print(ArrayList<Manager> items, Page page, int x, int y) {
		// Prints managers one below another from row y. When a manager ends on another page, y
		// restarts from its line count there; otherwise it grows by that count. Lines of 3 and 2
		// from row 0 return 5, while a second manager that spills onto a new page using 4 lines
		// there returns 4.
		int result = y;
		PrintResult r;

		for (Manager item : items) {
			r = item.print(page, x, y);
			if (page != r.getPage()) {
				page = r.getPage();
				y = r.getLineCount();
			} else {
				y += r.getLineCount();
			}
			result = y;
		}
		
		return result;
	}
	
	/**
	 * Создает новую страницу, предварительно заполненую колонтитулами
	 */
	@Override
	public Page getNewPage(Page lastPage) {
		
		// If the given page already has a successor, that page is returned instead of adding
		// another, so a manager reaching the end of a page continues on the existing next page.
		// getNewPage(null) always creates and adds a page.
		int index = _pages.indexOf(lastPage);
		if (index >= 0 && index + 1 < _pages.size()) {
			return _pages.get(index + 1);
		}
		
		// New page
		Page page = new Page(_lineWidth, _linesPerPage);
		// Initial line
		int xh = -1;
		int xf = -1;
		
		// Print header
		if (_header != null) {
			// With the number at the top, row 0 holds it and the header starts at row 1, so a
			// 3-line header leaves row 4 as the first free row.
			if(_pageNumberV == PositionVertical.TOP){
				printPageNumber(_pageNumberH, 0, page);
				int x = 0;
				int y = 1;
				xh = print(_header, page, x, y);
			} else {
                int x = 0;
                int y = 0;
                xh = print(_header, page, x, y);
			}
		}

        // Print footer
        if (_footer != null) {
            int length = 0;
            for (Manager item : _footer) {
                length = length + item.getHeight(page.getWidth(), page.getHeight());
            }
            // The footer's height is the sum of its managers' heights, so 2 footer lines on a
            // 60-line page start at row 58.
            xf = page.getHeight() - length;
            // Reserve the last line for the page number
            if(_pageNumberV == PositionVertical.BOTTOM){
                // With the number at the bottom the footer moves up one row, to 57 in that
                // example, and the number goes on the last row, 59.
                xf -= 1;
                printPageNumber(_pageNumberH, page.getHeight() - 1, page);
                print(_footer, page, 0, xf);
            } else {
                print(_footer, page, 0, xf);
            }
        }
		
		// Fill vacant area between header and footer if present
		if (xh != -1) {
			page.setStart(xh);
		}
		if (xf != -1) {
			page.close(xf);
		}
		// Add to list of pages
		_pages.add(page);
		
		return page;
	}
	
	/**
	 * Печатает номер страницы по переданной позиции с + ширина страницы
	 * указывает правое крайнее положение
	 */
	private void printPageNumber(PositionHorizontal h, int row, Page page){
		
		
		// Writes the $PageNumber placeholder that fillPageNumbers fills later. CENTER starts it at
		// the middle column and RIGHT leaves 11 columns, 10 plus one space, so on an 80-column
		// page x is 40 or 69; LEFT, other values and null keep column 0.
		int pageNumberW = 10;
		int spaces = 1;
		int x = 0;
		int y = row;
		if (h != null) {
			switch (h){
			case CENTER:
				x = page.getWidth() / 2;
				break;
			case RIGHT:
				x = page.getWidth() - (pageNumberW + spaces);
				break;
			default:
				break;
			}
		}

        // $PageNumber
		page.writeOnPage(VAR_PAGE_NUMBER, x, y);
	}
	
	/**
	 * Matches pages by identity, not equals, and returns -1 for a page not in the list.
	 */
	@Override
	public int indexOfPage (Page p) {
		// Result
		int index = -1;
		
		if (_pages != null) {
			for (int i=0; i<_pages.size(); i++) {
				if (p == _pages.get(i)) {
					index = i;
					break;
				}
			}
		}
		
		return index;
	}

	/**
	 * Replaces the four placeholders on every line of every page once all pages exist. Page
	 * numbers count from 1, and the word forms come from Functions.InWords in the form's language.
	 */
	private void fillPageNumbers() {

		Pattern pAmount      = Pattern.compile("\\" + VAR_PAGE_AMOUNT);
        Pattern pAmountWord  = Pattern.compile("\\" + VAR_PAGE_AMOUNT_WORD);
        Pattern pNumber      = Pattern.compile("\\" + VAR_PAGE_NUMBER);
        Pattern pNumberWord  = Pattern.compile("\\" + VAR_PAGE_NUMBER_WORD);

        int pagesSize = _pages.size();
        String amount = String.valueOf(pagesSize);
        String amountWord = Functions.InWords.evaluate(amount, _language.name());
        String number;
        String numberWord;

		for (int i = 0; i < pagesSize; i++) {
			// Number
            number = String.valueOf(i + 1);
			// Word
            numberWord = Functions.InWords.evaluate(number, _language.name());
			// Page
			Page p = _pages.get(i);
			// Text on page
			String[] page = _pages.get(i).getText();
			//massiv sobstvenno str
			for (int line = 0; line < page.length; line++) {
				if (page[line] == null) {
					continue;
				}
                // Word placeholders go first, since replacing $PageAmount first would turn
                // $PageAmountWord into 3Word for a 3-page form.
                String text = pAmountWord.matcher(page[line]).replaceAll(amountWord);
				text = pAmount.matcher(text).replaceAll(amount);
				text = pNumberWord.matcher(text).replaceAll(numberWord);
				text = pNumber.matcher(text).replaceAll(number);
				p.setLine(line, text);
			}
		}
	}
	
	/**
	 * Runs after page numbers are filled. A line containing any DirectivesRemove text is emptied
	 * entirely; other lines get every alias character swap, and only changed lines are written
	 * back.
	 */
	private void performReplacements() {
		int pagesSize = _pages.size();
		for (int i = 0; i < pagesSize; i++) {
			// Page
			Page p = _pages.get(i);
			// Text on page
			String[] page = _pages.get(i).getText();
			//massiv sobstvenno str
			for (int line = 0; line < page.length; line++) {
				if (page[line] == null) {
					continue;
				}
				
				boolean removeLine = false;
				
				// Remove line if it contains service information
				for (DirectivesRemove service : DirectivesRemove.values()) {
					if (page[line].contains(service.value)) {
						p.setLine(line, "");
						removeLine = true;
						break;
					}
				}
				
				if (!removeLine) {
					// Replace
					String text = page[line];
					
					// Pairs are applied one after another in HashMap order, so when one pair's
					// target is another's source, whether the swaps chain depends on that order.
					for (Map.Entry<Character, Character> entry : _replacements.entrySet()) {
						text = text.replace(entry.getKey(), entry.getValue());
					}
					
					if (!text.equals(page[line])) {
						p.setLine(line, text);
					}
				}
			}
		}
	}
	
	/**
	 * Only for a form with #FAST_PRINT on an EpsonLX300: box-drawing corners and junctions become
	 * +, vertical lines | and horizontal lines -, on every page line. The table is built on first
	 * use and kept.
	 */
	private void performFastPrint() {
		
		// Do fast printing only for ESC/P printers
		if (_isFastPrint && _isEpsonLX300) {
			
			if (_fastPrintReplacements == null || _fastPrintReplacements.isEmpty()) {
				_fastPrintReplacements = new HashMap<Character, Character>();
				
				_fastPrintReplacements.put('┼', '+');
				_fastPrintReplacements.put('┤', '+');
				_fastPrintReplacements.put('├', '+');
				_fastPrintReplacements.put('┬', '+');
				_fastPrintReplacements.put('┴', '+');
				
				_fastPrintReplacements.put('┌', '+');
				_fastPrintReplacements.put('┐', '+');
				_fastPrintReplacements.put('└', '+');
				_fastPrintReplacements.put('┘', '+');
				
				_fastPrintReplacements.put('│', '|');
				_fastPrintReplacements.put('─', '-');
			}
			
			
			int pagesSize = _pages.size();
			for (int i = 0; i < pagesSize; i++) {
				// Page
				Page p = _pages.get(i);
				// Text on page
				String[] page = _pages.get(i).getText();
				//massiv sobstvenno str
				for (int line = 0; line < page.length; line++) {
					if (page[line] == null) {
						continue;
					}
					
					// Replace
					String text = page[line];
					
					for (Map.Entry<Character, Character> entry : _fastPrintReplacements.entrySet()) {
						text = text.replace(entry.getKey(), entry.getValue());
					}
					
					if (!text.equals(page[line])) {
						p.setLine(line, text);
					}
					
				}
			}
		}
	}
	
	/**
	 * Checks the raw template text, so a #LANDSCAPE anywhere, even inside a // comment, counts.
	 */
	public static final PageOrientation getOrientation(String frm) {
		if (frm.contains(DIRECTIVE_LANDSCAPE)) {
			return PageOrientation.LANDSCAPE;
		} else {
			return PageOrientation.PORTRAIT;
		}
	}
	
	/**
	 * Reads the first #FONTSIZE value from the raw template, or -1 without one. A number is parsed
	 * as is, 8.5 giving 8.5; otherwise large gives 9, small 5 and any other word 7.
	 */
	public static final double getFontSize(String frm) {
		double value = -1.0;
		Pattern pattern = Pattern.compile(DIRECTIVE_FONTSIZE + "([\\s]*?)([0-9a-zA-Z\\.]+)");
		Matcher matcher = pattern.matcher(frm);
		if (matcher.find()) {
			String string = matcher.group(2);
			try {
				value = Double.parseDouble(string);
			} catch (NumberFormatException e) {
				if ("large".equalsIgnoreCase(string)) {
					value = 9.0;
				} else if ("small".equalsIgnoreCase(string)) {
					value = 5.0;
				} else {
					value = 7.0;
				}
			}
		}
		return value;
	}
	
	/**
	 * Returns the first #LINEHEIGHT number, or -1 without one. Text such as 1.2.3 fits the pattern
	 * but makes parseDouble throw NumberFormatException, which is not caught here.
	 */
	public static final double getLineHeight(String frm) {
		double value = -1.0;
		Pattern pattern = Pattern.compile(DIRECTIVE_LINEHEIGHT + "([\\s]*?)([0-9\\.]+)");
		Matcher matcher = pattern.matcher(frm);
		if (matcher.find()) {
			value = Double.parseDouble(matcher.group(2));
		}
		
		return value;
	}

	/**
	 * Mirrors processLanguage on raw text without changing any state: the first #LANG code
	 * decides, and an unknown code or no directive gives RU.
	 */
	public static Languages getLanguage(String frm){
		// A missing template (null, e.g. a print form with no stored template) has no directive.
		if (frm == null)
			return Languages.RU;

		Pattern pattern = Pattern.compile("[\t ]*" + DIRECTIVE_LANG + "\\s*([a-zA-Z]{2})([\t ]*\r{0,1}\n{1})?");
		Matcher matcher = pattern.matcher(frm);
		if (matcher.find()) {
			String lang = matcher.group(1);
			for (Languages item : Languages.values()) {
				if (lang.equalsIgnoreCase(item.name())) {
					return item;
				}
			}
		}
		return Languages.RU;
	}

	protected Page processStretch(Page page) {
		return null;
	}
	
	/**
	 * String -> (Value, String)
	 * Result keeps temp-variables and final expression for evaluation
	 */
	private class FilledExpression {
		
		/**
		 * List of parsed variables
		 */
		protected ArrayList<Value> _variables = new ArrayList<Value>();
		/**
		 * Final result of filling variables
		 */
		protected String _expression = null;
		/**
		 * Initial expression
		 */
		protected String _initial = null;
		
		public FilledExpression(String initial) {
			_initial = initial;
		}
		
		public String getInitial() {
			return _initial;
		}
		
		public String getExpression() {
			return _expression;
		}
		
		public void setExpression(String expression) {
			_expression = expression;
		}
		
		public ArrayList<Value> getVariables() {
			return _variables;
		}
		
		/**
		 * An unchanged expression is plain text, so String is returned; otherwise the result is
		 * the type with the largest width among the resolved values, never narrower than Integer.
		 */
		public Value.Type getExpressionType() {
			Value.Type type = Value.Type.Integer;
			// If expression contains only one value
			if (!isChanged()) {
				return Value.Type.String;
			}
			// Loop for all parsed variables and defining the upper value
			for (Value item : _variables) {
				if (item.getType().width > type.width) {
					type = item.getType();
				}
			}
			// Return upper value
			return type;
		}
		
		/**
		 * Compares the filled text with the initial text; evaluateExpression keeps filling while
		 * this holds.
		 */
		public boolean isChanged() {
			if (_expression == null && _initial == null) {
				return false;
			}
			return !_expression.equals(_initial);
		}
	}
}
