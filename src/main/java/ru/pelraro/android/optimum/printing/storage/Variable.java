/*
 * Parses template tokens such as "$Name:format;" into an object-type category, a bare field name,
 * a format spec and an optional value type. It then lays out a value's text according to that
 * spec. create is the entry point for parsing. getFormatted reads _format through getSubValue,
 * getFormatWidth, getFormatAlign and formatVariable to choose a sub-value, split it into
 * width-limited lines, and pad or cut the last line.
 */
package ru.pelraro.android.optimum.printing.storage;

import android.util.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.IllegalFormatException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.pelraro.android.optimum.printing.form.ObjectType;

public class Variable {
	
	/**
	 * Group 1 is '$' plus an alphanumeric name, group 3 is the optional alphanumeric format after
	 * ':', and group 4 is the closing ';'.
	 */
	public static final Pattern PATTERN = Pattern.compile("(\\$[a-zA-Z0-9]+)(:([a-zA-Z0-9]+)?)?(;)?");
	public static final char VAR_START = '$';
	public static final char VAR_END = ';';
	public static final String FORMAT_START = ":";
	
	public enum Align {
		Left("l"),
		Center("c"),
		Right("r");
		
		public final String character;
		
		private Align(String character) {
			this.character = character;
		}
	}
	
	protected ObjectType _typeObject = ObjectType.Item;
	protected String _original = null;
	protected String _name = null;
	protected String _format = null;	// format spec after ':' without ';'
	/**
	 * Stays null when the format holds no type letter.
	 */
	protected Value.Type _type = null;
	
	public Variable(ObjectType type, String name, String format, Value.Type valueType, String original) {
		_typeObject = type;
		_name = name;
		_format = format;
		_original = original;
		_type = valueType;
	}
	
	public Variable(ObjectType type, String name, String original) {
		this(type, name, null, null, original);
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
	 * Drops the last _format.length() + 1 characters of _original, which is the format plus its
	 * ':'. Without a format, the whole original is returned.
	 */
	public String getNameFull() {
		String result = null;
		
		if (_format != null)
			result = _original.substring(0, _original.length() - _format.length() - 1);
		else
			result = _original;
		
		return result;
	}
	
	public static Variable create(String formVariable) {
		Variable result = null;
		
		// Null, empty or whitespace-only input returns null.
		if (formVariable != null && formVariable.length() != 0) {
			StringBuilder builder = new StringBuilder(formVariable.trim());
			
			if (builder.length() != 0) {
				// throw out starting '$'
				int position = 0;
				int length = 0;
				
				if (builder.charAt(position) == '$') {
					builder.deleteCharAt(position);
				}
				if (builder.charAt(builder.length() - 1) == ';') {
					builder.deleteCharAt(builder.length() - 1);
				}
				
				// The first ObjectType, in declaration order, whose name occurs in the text wins.
				// Its name is cut out and the format after ':' is split off. For example, if Order
				// matches "OrderSum:w10", the name is "Sum" and the format is "w10".
				for (ObjectType type : ObjectType.values()) {
					position = builder.indexOf(type.name());
					if (position != -1) {
						assert position == 0 : "Strange condition! Storage starts not from the begining if Var name!";

						length = type.name().length();
						// delete removes exactly the type name, wherever it starts.
						builder.delete(position, position + length);
						
						// format
						String format = getFormat(builder);
						
						// getType removes the type letter from the format, so the stored _format
						// holds only width, alignment or index parts.
						Pair<String, Value.Type> pairFormat = getType(format);
						format = pairFormat.first;

						result = new Variable(type, builder.toString(), format, pairFormat.second, formVariable);
						break;
					}
				}
				
				// searching for Other values
				if (result == null) {
					// Other names are only detected here, and the format is cut off before the
					// switch. DocAttr and PaymentTypeName keep the remaining text as an Order
					// field name, while every other Other entry uses the enum's own name.
					for (Other other : Other.values()) {
						position = builder.indexOf(other.name());
						if (position != -1) {
							String format = getFormat(builder);
							
							Pair<String, Value.Type> pairFormat = getType(format);
							format = pairFormat.first;
							
							switch (other) {
								case DocAttr:
									// delete the 3-character prefix
									builder.replace(0, 3, "");
									result = new Variable(ObjectType.Order, builder.toString(), format, pairFormat.second, formVariable);
									break;
								case PaymentTypeName:
									// special parameter for payment type. it's PaymentTypeName parameter is got from Order table
									result = new Variable(ObjectType.Order, builder.toString(), format, pairFormat.second, formVariable);
									break;
								default:
									result = new Variable(ObjectType.Other, other.name(), format, pairFormat.second, formVariable);
									break;
							}
							
							break;
						}
					}
				}
				
				// getFormat has already removed ':' and everything after it, so getName returns
				// the rest of the builder.
				if (result == null) {
					// seek a format
					String format = getFormat(builder);
					
					Pair<String, Value.Type> pairFormat = getType(format);
					format = pairFormat.first;
					
					// otherwise it is an item variable
					result = new Variable(ObjectType.Item, getName(builder), format, pairFormat.second, formVariable);
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Returns the name part before the format start ':'<br>
	 * @param formVariable
	 */
	private static String getName(StringBuilder formVariable) {
		int end = formVariable.indexOf(FORMAT_START);
		
		String result = null;
		
		if (end == -1) {
			// name is without format spec
			result = formVariable.toString();
		} else {
			result = formVariable.substring(0, end);
		}
		
		return result;
	}
	
	/**
	 * Scans the types in declaration order (s, q, m, d, i) and deletes the first occurrence of the
	 * first letter found. For example, "w10m" gives ("w10", Currency), "w8" gives ("w8", null),
	 * and a null format gives (null, null).
	 */
	private static Pair<String, Value.Type> getType(String format) {
		StringBuilder builder = null;
		Value.Type type = null;
		
		if (format != null) {
			builder = new StringBuilder(format);
			
			for (Value.Type t : Value.Type.values()) {
				int pos = builder.indexOf(t.character);
				
				if (pos != -1) {
					builder.deleteCharAt(pos);
					type = t;
					break;
				}
			}
		}
		
		return new Pair<String, Value.Type>(builder != null ? builder.toString() : format, type);
	}
	
	/**
	 * Searches for format start. If doesn't find then returns null<br>
	 * Format starts with ':'<br>
	 * The format is cut off from the builder.
	 * @param formVariable
	 * @return format
	 */
	private static String getFormat(StringBuilder formVariable) {
		// Mutates the builder. For example, "Sum:w10" returns "w10" and leaves "Sum".
		int begin = formVariable.indexOf(FORMAT_START);
		String result = null;
		
		if (begin != -1) {
			// there is a format
			result = formVariable.substring(begin + 1);
			
			formVariable.replace(begin, formVariable.length(), "");
		}

		return result;
	}
	
	public List<char[]> getFormatted(String value, boolean vertical, int maxWidth) {
		return getFormatted(value, vertical, maxWidth, Align.Left);
	}
	
	/**
	 * Returns null for a null value.
	 */
	public List<char[]> getFormatted(String value, boolean vertical, int maxWidth, Align align) {
		List<char[]> formattedValues = null;
		
		if (value != null) {
			String subValue = getSubValue(value);
			if (subValue != null)
				value = subValue;
			
			// Without a 'w' width, both widths become maxWidth. With a 'w' width and maxWidth -1,
			// the 'w' width is used. Otherwise the smaller one is used, so w10 with maxWidth 8
			// gives 8.
			int itemWidth = getFormatWidth();
			int text_width;
			
			if (itemWidth == -1) {
				itemWidth = maxWidth;
				text_width = maxWidth;
			} else if (itemWidth == -1 || maxWidth == -1)
				text_width = itemWidth != -1 ? itemWidth : maxWidth;
			else
				text_width = Math.min(itemWidth, maxWidth);
			
			if (vertical) {
				// A value longer than the width is trimmed, then cut into chunks of text_width.
				// The chunk length is unlimited when the width is -1.
				formattedValues = split(value.length() > text_width ? value.trim() : value, text_width != -1 ? text_width : Integer.MAX_VALUE);				
			} else {
				formattedValues = new ArrayList<char[]>();
				formattedValues.add(value.toCharArray());
			}
			
			// Only the last line is padded or truncated. Earlier chunks are already text_width
			// long, unless a form feed ended them.
			if (formattedValues.size() > 0) {
				int index = formattedValues.size() - 1;
				char[] orig = formattedValues.get(index);
				String text = new String(orig);
				text = formatVariable(text, text_width, align);
				
				formattedValues.set(index, text.toCharArray());
			}
		}
		
		return formattedValues;
	}	
	
	/**
	 * Searches for the 'w' parameter in the format<br>
	 * @return format (width). If doesn't exist returns -1.
	 * @throws IllegalArgumentException if can not parse the format
	 */
	private int getFormatWidth() throws IllegalArgumentException {
	    int result = -1;
	    
		if (_format != null) {
			// Takes the first 'w' followed by digits, so "w12aR" gives 12. Because the match is
			// digits only, parseInt can fail only on overflow.
			Pattern pattern = Pattern.compile("w([0-9]+)");		    	
		    Matcher matcher = pattern.matcher(_format);
		    
		    if (matcher.find()) {	    	
		    	try {
		    		result = Integer.parseInt(matcher.group(1));
		    	} catch(NumberFormatException e) {
		    		throw new IllegalArgumentException("Can not parse Variable's format. Parameter :w");
		    	}
		    }
		}
	    
	    return result;
	}
	
	private Align getFormatAlign() {
		Align align = Align.Left;
		
		if (_format != null) {
	        // The letter after 'a' is matched case-insensitively. No match leaves Left.
	        Pattern pattern = Pattern.compile("a([LRClrc])");		    	
		    Matcher matcher = pattern.matcher(_format);
		    
		    if (matcher.find()) {		    	
		    	String alignm = matcher.group(1);
		    	
		    	for (Align a : Align.values()) {
		    		if (alignm.equalsIgnoreCase(a.character)) {
		    			align = a;
		    			break;
		    		}
		    	}
		    }
		}
	    
	    return align;
	}
	
	/**
	 * align variable<br>
	 * @param variable
	 * @return new formated variable
	 * @throws IllegalFormatException
	 */
	private String formatVariable(String variable, int maxWidth, Align maxAlign) throws IllegalFormatException {
		// With a null or empty format, the text is returned unchanged and no padding is applied.
		if (variable != null && _format != null && _format.length() != 0) {
			int width = -1;
			
			width = getFormatWidth();
			if (width == -1)
				width = maxWidth;
			
		    Align align = getFormatAlign();
		    if (align == null)
		    	align = maxAlign;

		    if (width != -1 && align != null) {
				// horizontal align
				int remainder = width - variable.length();
				// Text longer than the width is cut to exactly the width.
				if (remainder < 0) {
					variable = variable.substring(0, width);
				} else {
					switch (align) {
					case Left:
						char[] left = new char[remainder];
						Arrays.fill(left, ' ');
						variable = variable + new String(left);						
						break;
					case Right:
						char[] right = new char[remainder];
						Arrays.fill(right, ' ');
						variable = new String(right) + variable;						
						break;
					case Center:
						StringBuilder builder = new StringBuilder(variable);
						// Extra space from an odd remainder goes to the right. For example, "ab"
						// at width 7 has a remainder of 5, gets two spaces on each side, then one
						// more appended, giving "  ab   ".
						char[] center = new char[remainder / 2];
						Arrays.fill(center, ' ');
						builder.append(center);
						builder.insert(0, center);
						if (builder.length() < width)
							builder.append(' ');
						variable = builder.toString();
						break;
					}
				}
		    }
		}
		
	    return variable;
	}
	
	/**
	 * If format is a number - returns corresponding subvalue from value. If error - null. 
	 */
	private String getSubValue(String value) {
		String result = null;
		
		if (value != null) {
			int i = -1;
			try {
				// A non-numeric or null format leaves i at -1 and the method returns null. Format
				// "2" with value "a;b;c" gives "b". An index beyond the parts also gives null, and
				// String.split drops trailing empty parts, so "a;b;" has two parts.
				i = Integer.parseInt(_format);
			} catch (NumberFormatException e) {
			}
			if (i > 0) {
				String[] split = value.split(";");
				if (split.length >= i) {
					result = split[i - 1];
				}
			}
		}
		
		return result;
	}
	
	/**
	 * split line to chars arrays by max line length and '\f'
	 * @param line
	 * @param max_line_length
	 * @return list of lines
	 */
	protected List<char[]> split(String line, int max_line_length) {
		List<char[]> result = null;
		
		int start = 0;
		int end = max_line_length;
		
		if (line == null) {
			result = null;
		} else {
			result = new ArrayList<char[]>();
			int len = line.length();
			
			for (int i = 0; i < len; i++) {
				// A form feed ends the current chunk at its position and is itself dropped.
				if (line.charAt(i) == '\f' || i - start >= max_line_length) {
					end = i;		// line break
					char[] cline = new char[end - start];
					line.getChars(start, end, cline, 0);
					result.add(cline);
					
					// After a width break, the character at i starts the next chunk. After a form
					// feed, that character is skipped. For example, "abcdefg" at width 3 gives
					// "abc", "def" and "g".
					start = line.charAt(i) == '\f' ? i + 1 : i;
				}
			}
			// The tail after the last chunk is always added.
			char[] lastLine = new char[len - start];
			line.getChars(start, len, lastLine, 0);
			// Empty input yields one empty array.
			result.add(lastLine);
		}
		
		return result;
	}

}
