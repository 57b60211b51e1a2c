/*
 * Converts text to single-byte printer encodings and parses locale-formatted numbers. getBytes
 * walks a string one char at a time, asks the chosen CodePage constant for a byte, falls back to
 * the char's low 8 bits when none is returned, and collects the result in a ByteBuffer. The
 * CodePage constants delegate to private converters that read lookup maps filled once by static
 * initializers when the class loads. The GRAPH array is shared by the CP855 map and the CP866
 * converter, so its order must stay fixed.
 */
package ru.pelraro.android.optimum.printing.utils;

import java.math.BigDecimal;
import java.util.HashMap;

/**
 * Class with static functions to simplify work with printing
 */
public class Utils {
	 
	/**
	 * These box-drawing chars are the same ones the CP855 map and the CP866 and ISO 8859-5
	 * converters recognise, so a table drawn with these constants can be encoded by getBytes.
	 */
	public static final char CORNER_TLEFT = 0x250C;
    public static final char CORNER_TRIGHT = 0x2510;
    public static final char CORNER_BRIGHT = 0x2518;
    public static final char CORNER_BLEFT = 0x2514;
    public static final char CROSS_RIGHT = 0x251C;
    public static final char CROSS_LEFT = 0x2524;
    public static final char CROSS_TOP = 0x2534;
    public static final char CROSS_BOTTOM = 0x252C;
    public static final char CROSS = 0x253C;
    public static final char ROW_DELIMETER = 0x2500;
    public static final char COLUMN_DELIMETER = 0x2502;
		
	/**
	 * Holds only Russian letters, upper and lower case; any other char falls through to the switch
	 * or the low-byte cast in convertToISO8859_5.
	 */
	private static HashMap<Character, Byte> ISO8859_5 = new HashMap<Character, Byte>();
	
	static {
		ISO8859_5.put('А', (byte)0xB0);
		ISO8859_5.put('Б', (byte)0xB1);
		ISO8859_5.put('В', (byte)0xB2);
		ISO8859_5.put('Г', (byte)0xB3);
		ISO8859_5.put('Д', (byte)0xB4);
		ISO8859_5.put('Е', (byte)0xB5);
		ISO8859_5.put('Ё', (byte)0xA1);
		ISO8859_5.put('Ж', (byte)0xB6);
		ISO8859_5.put('З', (byte)0xB7);
		ISO8859_5.put('И', (byte)0xB8);
		ISO8859_5.put('Й', (byte)0xB9);
		ISO8859_5.put('К', (byte)0xBA);
		ISO8859_5.put('Л', (byte)0xBB);
		ISO8859_5.put('М', (byte)0xBC);
		ISO8859_5.put('Н', (byte)0xBD);
		ISO8859_5.put('О', (byte)0xBE);
		ISO8859_5.put('П', (byte)0xBF);
		ISO8859_5.put('Р', (byte)0xC0);
		ISO8859_5.put('С', (byte)0xC1);
		ISO8859_5.put('Т', (byte)0xC2);
		ISO8859_5.put('У', (byte)0xC3);
		ISO8859_5.put('Ф', (byte)0xC4);
		ISO8859_5.put('Х', (byte)0xC5);
		ISO8859_5.put('Ц', (byte)0xC6);
		ISO8859_5.put('Ч', (byte)0xC7);
		ISO8859_5.put('Ш', (byte)0xC8);
		ISO8859_5.put('Щ', (byte)0xC9);
		ISO8859_5.put('Ъ', (byte)0xCA);
		ISO8859_5.put('Ы', (byte)0xCB);
		ISO8859_5.put('Ь', (byte)0xCC);
		ISO8859_5.put('Э', (byte)0xCD);
		ISO8859_5.put('Ю', (byte)0xCE);
		ISO8859_5.put('Я', (byte)0xCF);
		ISO8859_5.put('а', (byte)0xD0);
		ISO8859_5.put('б', (byte)0xD1);
		ISO8859_5.put('в', (byte)0xD2);
		ISO8859_5.put('г', (byte)0xD3);
		ISO8859_5.put('д', (byte)0xD4);
		ISO8859_5.put('е', (byte)0xD5);
		ISO8859_5.put('ё', (byte)0xF1);
		ISO8859_5.put('ж', (byte)0xD6);
		ISO8859_5.put('з', (byte)0xD7);
		ISO8859_5.put('и', (byte)0xD8);
		ISO8859_5.put('й', (byte)0xD9);
		ISO8859_5.put('к', (byte)0xDA);
		ISO8859_5.put('л', (byte)0xDB);
		ISO8859_5.put('м', (byte)0xDC);
		ISO8859_5.put('н', (byte)0xDD);
		ISO8859_5.put('о', (byte)0xDE);
		ISO8859_5.put('п', (byte)0xDF);
		ISO8859_5.put('р', (byte)0xE0);
		ISO8859_5.put('с', (byte)0xE1);
		ISO8859_5.put('т', (byte)0xE2);
		ISO8859_5.put('у', (byte)0xE3);
		ISO8859_5.put('ф', (byte)0xE4);
		ISO8859_5.put('х', (byte)0xE5);
		ISO8859_5.put('ц', (byte)0xE6);
		ISO8859_5.put('ч', (byte)0xE7);
		ISO8859_5.put('ш', (byte)0xE8);
		ISO8859_5.put('щ', (byte)0xE9);
		ISO8859_5.put('ъ', (byte)0xEA);
		ISO8859_5.put('ы', (byte)0xEB);
		ISO8859_5.put('ь', (byte)0xEC);
		ISO8859_5.put('э', (byte)0xED);
		ISO8859_5.put('ю', (byte)0xEE);
		ISO8859_5.put('я', (byte)0xEF);
	}
	
	/**
	 * Filled in the static block below from the SYMBOLS, GRAPH and SYMBOLS_EX arrays; chars with
	 * no key make convertTo855 return null.
	 */
	private static  HashMap<Character, Byte> CP855 = new HashMap<Character, Byte>();
	
	/**
	 * CP855 code points
	 */
	private static int[] SYMBOLS = {0xA1, 0xA3, 0xEC, 0xAD, 0xA7, 0xA9,
			0xEA, 0xF4, 0xB8, 0xBE, 0xC7, 0xD1, 0xD3, 0xD5, 0xD7, 0xDD,
			0xE2, 0xE4, 0xE6, 0xE8, 0xAB, 0xB6, 0xA5, 0xFC, 0xF6, 0xFA, 0x9F, 0xF2,
			0xEE, 0xF8, 0x9D, 0xE0, 0xA0, 0xA2, 0xEB, 0xAC, 0xA6, 0xA8, 0xE9, 0xF3,
			0xB7, 0xBD, 0xC6, 0xD0, 0xD2, 0xD4, 0xD6, 0xD8, 0xE1, 0xE3, 0xE5, 0xE7,
			0xAA, 0xB5, 0xA4, 0xFB, 0xF5, 0xF9, 0x9E, 0xF1, 0xED, 0xF7, 0x9C, 0xDE};
	
	/**
	 * Indexed by position in both the CP855 block and the convertTo866 switch, in the order ┌ ┬ ┐
	 * ├ ┼ ┤ └ ┴ ┘ │ ─, so reordering or inserting entries changes both encodings.
	 */
	private static int[] GRAPH = {0xDA, 0xC2, 0xBF, 0xC3, 0xC5, 0xB4, 0xC0, 0xC1, 0xD9, 0xB3, 0xC4};
	
	private static int[] SYMBOLS_EX = {0xEF};
		
	static {				
		// SYMBOLS is consumed in alphabet order, index 0 to 31 for capitals and 32 to 63 for lower
		// case; Ё and ё take literal bytes and use no index, and Ќ/К and ќ/к share an index, so
		// each pair encodes to the same byte. Casting values above 0x7F to byte keeps the same 8
		// bits as a negative number.
		CP855.put('А', (byte)SYMBOLS[0]);
        CP855.put('Б', (byte)SYMBOLS[1]);
        CP855.put('В', (byte)SYMBOLS[2]);
        CP855.put('Г', (byte)SYMBOLS[3]);
        CP855.put('Д', (byte)SYMBOLS[4]);
        CP855.put('Е', (byte)SYMBOLS[5]);
        CP855.put('Ё', (byte)0x85);
        CP855.put('Ж', (byte)SYMBOLS[6]);
        CP855.put('З', (byte)SYMBOLS[7]);
        CP855.put('И', (byte)SYMBOLS[8]);
        CP855.put('Й', (byte)SYMBOLS[9]);
        CP855.put('Ќ', (byte)SYMBOLS[10]);
        CP855.put('К', (byte)SYMBOLS[10]);
        CP855.put('Л', (byte)SYMBOLS[11]);
        CP855.put('М', (byte)SYMBOLS[12]);
        CP855.put('Н', (byte)SYMBOLS[13]);
        CP855.put('О', (byte)SYMBOLS[14]);
        CP855.put('П', (byte)SYMBOLS[15]);
        CP855.put('\u0420', (byte)SYMBOLS[16]);
        CP855.put('С', (byte)SYMBOLS[17]);
        CP855.put('Т', (byte)SYMBOLS[18]);
        CP855.put('У', (byte)SYMBOLS[19]);
        CP855.put('Ф', (byte)SYMBOLS[20]);
        CP855.put('Х', (byte)SYMBOLS[21]);
        CP855.put('Ц', (byte)SYMBOLS[22]);
        CP855.put('Ч', (byte)SYMBOLS[23]);
        CP855.put('Ш', (byte)SYMBOLS[24]);
        CP855.put('Щ', (byte)SYMBOLS[25]);
        CP855.put('Ъ', (byte)SYMBOLS[26]);
        CP855.put('Ы', (byte)SYMBOLS[27]);
        CP855.put('Ь', (byte)SYMBOLS[28]);
        CP855.put('Э', (byte)SYMBOLS[29]);
        CP855.put('Ю', (byte)SYMBOLS[30]);
        CP855.put('Я', (byte)SYMBOLS[31]);
        CP855.put('а', (byte)SYMBOLS[32]);
        CP855.put('б', (byte)SYMBOLS[33]);
        CP855.put('в', (byte)SYMBOLS[34]);
        CP855.put('г', (byte)SYMBOLS[35]);
        CP855.put('д', (byte)SYMBOLS[36]);
        CP855.put('е', (byte)SYMBOLS[37]);
        CP855.put('ё', (byte) -124);
        CP855.put('ж', (byte)SYMBOLS[38]);
        CP855.put('з', (byte)SYMBOLS[39]);
        CP855.put('и', (byte)SYMBOLS[40]);
        CP855.put('й', (byte)SYMBOLS[41]);
        CP855.put('ќ', (byte)SYMBOLS[42]);
        CP855.put('к', (byte)SYMBOLS[42]);
        CP855.put('л', (byte)SYMBOLS[43]);
        CP855.put('м', (byte)SYMBOLS[44]);
        CP855.put('н', (byte)SYMBOLS[45]);
        CP855.put('о', (byte)SYMBOLS[46]);
        CP855.put('п', (byte)SYMBOLS[47]);
        CP855.put('р', (byte)SYMBOLS[48]);
        CP855.put('с', (byte)SYMBOLS[49]);
        CP855.put('т', (byte)SYMBOLS[50]);
        CP855.put('у', (byte)SYMBOLS[51]);
        CP855.put('ф', (byte)SYMBOLS[52]);
        CP855.put('х', (byte)SYMBOLS[53]);
        CP855.put('ц', (byte)SYMBOLS[54]);
        CP855.put('ч', (byte)SYMBOLS[55]);
        CP855.put('ш', (byte)SYMBOLS[56]);
        CP855.put('щ', (byte)SYMBOLS[57]);
        CP855.put('ъ', (byte)SYMBOLS[58]);
        CP855.put('ы', (byte)SYMBOLS[59]);
        CP855.put('ь', (byte)SYMBOLS[60]);
        CP855.put('э', (byte)SYMBOLS[61]);
        CP855.put('ю', (byte)SYMBOLS[62]);
        CP855.put('я', (byte)SYMBOLS[63]);
        
        CP855.put('┌', (byte)GRAPH[0]);
        CP855.put('┬', (byte)GRAPH[1]);
        CP855.put('┐', (byte)GRAPH[2]);
        CP855.put('├', (byte)GRAPH[3]);
        CP855.put('┼', (byte)GRAPH[4]);
        CP855.put('┤', (byte)GRAPH[5]);
        CP855.put('└', (byte)GRAPH[6]);
        CP855.put('┴', (byte)GRAPH[7]);
        CP855.put('┘', (byte)GRAPH[8]);
        CP855.put('│', (byte)GRAPH[9]);
        CP855.put('─', (byte)GRAPH[10]);
        
        CP855.put('№', (byte)SYMBOLS_EX[0]);
	}
	
	/**
	 * Each constant overrides convert to call one private converter, which lets getBytes pick an
	 * encoding without a switch; a null result means the converter has no mapping for that char.
	 */
	public enum CodePage {
		CP855 {public Byte convert(char ch) {return Utils.convertTo855(ch);}},
		CP866 {public Byte convert(char ch) {return Utils.convertTo866(ch);}},
		CP866Ukr {public Byte convert(char ch) {return Utils.convertTo866Ukr(ch);}},
		ISO8859_5 {public Byte convert(char ch) {return Utils.convertToISO8859_5(ch);}};
		
		public abstract Byte convert(char ch);
	}
	
	/**
	 * Tool functions for parse string into double value. Spaces are removed first, and
	 * in case of fail to parse its replace '.' symbol to ',' or ',' to '.' and parse again
	 * 
	 * @param value
	 * @return result double value
	 * @throws NumberFormatException if the second attempt fails too
	 */
	public static double parseDouble(String value) throws NumberFormatException {
		// If value is null, replaceAll throws NullPointerException, which the catch below does not
		// handle.
		double res = 0;
		try {
            value = value.replaceAll(" ", "");
			res = Double.parseDouble(value);
		} catch (NumberFormatException ex) {
			// value here is already stripped of spaces, because the reassignment ran before the
			// first parse failed; for example "1 234,5" becomes "1234,5", fails, and is retried as
			// "1234.5", giving 1234.5.
			if (value.contains(",")) {
				res = Double.parseDouble(value.replace(",", "."));
			} else {
				res = Double.parseDouble(value.replace(".", ","));
			}
		}	
		return res;
	}	
	
	/**
	 * Tool functions for parse string into BigDecimal value. This function use simple
	 * functions for parse and in case of fail to parse its replace '.' symbol to ',' or ',' to '.' and parse again
	 * 
	 * @param value
	 * @return result BigDecimal value
	 * @throws NumberFormatException if the second attempt fails too
	 */	
	public static BigDecimal parseBigDecimal(String value) throws NumberFormatException {
		BigDecimal res = BigDecimal.ZERO;
		try {
			// Unlike parseDouble, spaces are not removed, so "1 000" fails both attempts and the
			// second NumberFormatException reaches the caller.
			res = new BigDecimal(value);
		} catch (NumberFormatException ex) {
			String source = "";
			if (value.contains(",")) {
				// For example "12,50" fails the first parse and is retried as "12.50", giving a
				// BigDecimal with scale 2.
				source = value.replace(",", ".");
				res = new BigDecimal(source);
			} else {		
				source = value.replace(".", ",");
				res = new BigDecimal(source);
			}
		}	
		return res;
	}	
	
	/**
	 * Returns null for null data; cp must not be null because convert is called on it for every
	 * char.
	 */
	public static byte[] getBytes(String data, CodePage cp) {
		byte[] res = null;
		if (data != null) {
			// Every char produces exactly one byte, so a buffer sized to the string length never
			// grows and getBytes returns its internal array without a trimming copy; an empty
			// string gives an empty array.
			ByteBuffer bytes = new ByteBuffer(data.length());
		
			int count = data.length();
			for (int i = 0; i < count; i++) {
				char ch = data.charAt(i);
				
				Byte b = cp.convert(ch);
				if (b == null) {
					// Casting keeps only the low 8 bits of the char, so unmapped chars above
					// U+00FF collide with other byte values.
					bytes.write((byte) ch);
				} else {
					bytes.write(b);
				}
			}
			res = bytes.getBytes();
		}
		return res;
	}

	private static Byte convertTo855(char ch) {		
		// Returns null for any char not put into the map, which sends getBytes to its low-byte
		// fallback.
		return CP855.get(ch);
	}
	
	private static Byte convertTo866Ukr(char ch) {
		Byte b = null;		
		switch (ch) {
			// These eight Ukrainian letters get their own bytes before falling back to
			// convertTo866, which would otherwise give І and і plain byte values and different
			// bytes for the rest.
			case 'Ґ' : b = (byte)0xF2; break;
			case 'ґ' : b = (byte)0xF3; break;
			case 'Є' : b = (byte)0xF4; break;
			case 'є' : b = (byte)0xF5; break;
			case 'Ї' : b = (byte)0xF8; break;
			case 'ї' : b = (byte)0xF9; break;
			case 'І' : b = (byte)0xF6; break;
			case 'і' : b = (byte)0xF7; break;
			default  : b = convertTo866(ch);
		}
		return b;
	}
	
	private static Byte convertToISO8859_5(char ch) {
		Byte cp = null;
		switch (ch) {	
			// All nine corner and junction chars share one byte, while the horizontal and vertical
			// lines each get their own.
			case '┌':
			case '┬':
			case '┐':
			case '├':
			case '┼':
			case '┤':
			case '└':
			case '┴':
			case '┘': cp = 0x2B; break;
			case '─': cp = 0x2D; break;
			case '│': cp = 0x7C; break;
			case '№': cp = (byte)0xF0; break;
			// Because a missing map entry falls back to the low-byte cast, this converter never
			// returns null.
			default : cp = ISO8859_5.get(ch);
					  if (cp == null) {					
						  cp = (byte)(ch);
					  }
		}		
		return cp;
	}
	
	private static Byte convertTo866(char ch) {		
		Byte b = null;		
		// Both guillemets encode to the same single byte, so opening and closing quotes become
		// indistinguishable in output.
		if (ch == '«' || ch == '»') {
			b = 0x22;
		} else {
			// Cyrillic letters from 'А' (U+0410) map into two contiguous CP866 ranges
			long aInd = ch - 0x0410;
			// aInd counts from 'А' (U+0410); 0 to 47 covers 'А' through 'п', so 'А' gives 0x80 and
			// 'п' (aInd 47) gives 0xAF. Chars below U+0410 give a negative aInd and reach the
			// switch.
			if(aInd > -1 && aInd < 48) {			
				b = (byte)(0x80 + aInd);
			} else {
				// 48 to 63 covers 'р' through 'я', restarting at 0xE0: 'р' (aInd 48) gives 0xE0
				// and 'я' (aInd 63) gives 0xEF.
				if(aInd > 47 && aInd < 64) {					
					b = (byte)(0xE0 + (aInd - 48));					
				} else {					
					switch (ch) {
						case  'Ё' : b = (byte)0xF0; break;
				        case  'ё' : b = (byte)0xF1; break;
				        case  'Є' : b = (byte)0xF2; break;
				        case  'є' : b = (byte)0xF3; break;
				        case  'І' : b = (byte)0x49; break;
				        case  'Ї' : b = (byte)0xF4; break;
				        case  'і' : b = (byte)0x69; break;
				        case  'ї' : b = (byte)0xF5; break;
				        case  'Ґ' : b = (byte)0x83; break;
				        case  'ґ' : b = (byte)0xA3; break;
				        case  '№' : b = (byte)0xFC; break; 
				        case  '–' : b = (byte)0x2D; break; // en dash
				        case  '┌' :	b = (byte)GRAPH[0]; break;					
						case  '┬' : b = (byte)GRAPH[1]; break;						
						case  '┐' : b = (byte)GRAPH[2]; break;						
						case  '├' : b = (byte)GRAPH[3]; break;						
						case  '┼' : b = (byte)GRAPH[4]; break;						
						case  '┤' : b = (byte)GRAPH[5]; break;						
						case  '└' : b = (byte)GRAPH[6]; break;						
						case  '┴' : b = (byte)GRAPH[7]; break;						
						case  '┘' : b = (byte)GRAPH[8]; break;						
						case  '│' : b = (byte)GRAPH[9]; break;						
						case  '─' : b = (byte)GRAPH[10]; break;
				        // Any other char, including ASCII, keeps its low 8 bits, so this converter
				        // never returns null.
				        default : b = (byte)ch;
					}
				}
			}
		}		
		return b;
	}
}
