/*
 * Turns a Java string into printer bytes for one of four single-byte code pages chosen through
 * CodePage. getBytes walks the string char by char, asks the chosen constant's convert for a byte
 * and writes one byte per char, falling back to the char's low 8 bits when convert returns null.
 * Each constant delegates to a private converter: CP855 and ISO8859_5 read lookup maps filled once
 * in the static block, CP866 computes letter codes arithmetically and uses a switch for the rest,
 * and CP866Ukr overrides a few letters before deferring to CP866. The box-drawing constants let
 * callers build tables that every converter maps to a byte.
 */
package ru.pelraro.android.optimum.printing;

import java.util.HashMap;

import ru.pelraro.android.optimum.common.util.ByteBuffer;

public class PrintUtils {
    
    // symbols
    public static final char CORNER_TLEFT = (char)0x250C;
    public static final char CORNER_TRIGHT = (char)0x2510;
    public static final char CORNER_BLEFT = (char)0x2514;
    public static final char CORNER_BRIGHT = (char)0x2518;
    /**
     * Each CROSS_ name gives the direction of the single branch off the through-line: U+2524
     * branches left, U+251C right, U+2534 up and U+252C down.
     */
    public static final char CROSS_LEFT = (char)0x2524;
    public static final char CROSS_RIGHT = (char)0x251c;
    public static final char CROSS_TOP = (char)0x2534;
    public static final char CROSS_BOTTOM = (char)0x252c;
    public static final char ROW_DELIMETER = (char)0x2500; 
    public static final char COLUMN_DELIMETER = (char)0x2502; 
    public static final char CROSS = (char)0x253C;
    
    /**
     * Char-to-byte table read by convertToISO8859_5 after its switch; it is filled only in the
     * static block and never changed afterwards.
     */
    private static HashMap<Character, Byte> ISO8859_5 = new HashMap<Character, Byte>();
    
    /**
     * Lookup used by convertTo855; a char missing from it yields null, which getBytes turns into
     * the char's low byte.
     */
    private static HashMap<Character, Byte> CP855 = new HashMap<Character, Byte>();
    
    /**
     * Indexed by alphabet position: entries 0 to 31 go to the 32 uppercase letters А to Я without
     * Ё, and entries 32 to 63 go to lowercase а to я, as assigned in the static block.
     */
    private static int SYMBOLS[] =
    {
        161,163,236,173,167,169,
        234,244,184,190,199,209,
        211,213,215,221,226,228,
        230,232,171,182,165,252,
        246,250,159,242,238,248,
        157,224,160,162,235,172,
        166,168,233,243,183,189,
        198,208,210,212,214,216,
        225,227,229,231,170,181,
        164,251,245,249,158,241,
        237,247,156,222
    }; 

    /**
     * Eleven bytes shared by the CP855 map and convertTo866, in this index order: top-left corner,
     * down junction, top-right corner, right junction, full cross, left junction, bottom-left, up
     * junction, bottom-right, vertical line, horizontal line.
     */
    private static int GRAPH[] =
    {
        218, 194, 191, 195, 197, 180, 192, 193, 217, 179, 196
    };
    
    /**
     * Single entry, the byte that CP855 assigns to U+2116 in the static block.
     */
    private static int SYMBOLS_EX[] =
    {
        239,
    };
    
    /**
     * One constant per target encoding, passed to getBytes; only CP855's convert can return null,
     * because every other path ends in a non-null byte.
     */
    public enum CodePage
    {
      CP855  {
          @Override
          public Byte convert(char c)
          {
              return convertTo855(c);
          }
      },
      
      CP866  {
          @Override
          public Byte convert(char c)
          {
              return convertTo866(c);
          }
      },
      
      CP866Ukr  {
          @Override
          public Byte convert(char c)
          {
              return convertTo866Ukr(c);
          }
      },
      
      ISO8859_5  {
          @Override
          public Byte convert(char c)
          {
              return convertToISO8859_5(c);
          }
      }
      ;
      
      public abstract Byte convert(char c);
    }
    
    /**
     * Returns null for null data; otherwise each char leads to exactly one write, so a table
     * padded to fixed widths in chars keeps those widths in bytes.
     */
    public static byte[] getBytes(String data, CodePage cp)
    {
        if (data == null)
            return null;

        ByteBuffer buffer =  new ByteBuffer(data.length());
        
        int dataLength = data.length();
        for (int i = 0; i < dataLength; i++)
        {
            char c = data.charAt(i);
            
            Byte code = cp.convert(c);
            // A null code, which only CP855 produces, falls back to the low 8 bits of the char:
            // 'A' (0x41) gives 0x41, while an unmapped U+20AC gives 0xAC.
            if (code == null)
            {
                buffer.write((byte)c);
            }
            else
            {
                buffer.write((byte) code);
            }
        }
         
        return buffer.getBytes();
    }

    private static Byte convertTo855(char c)
    {
        return CP855.get(c);
    }
    
    // Ukrainian letters get their own codes, everything else as in CP866
    private static Byte convertTo866Ukr(char c)
    {
        // Checked before the CP866 fallback, so these eight letters never reach convertTo866's own
        // cases: U+0456 becomes 0xf7 here but 0x69 in plain CP866, and U+0490 becomes 0xf2 rather
        // than 0x83.
        switch(c)
        {
            case '\u0456':
                return (byte)0xf7; 
            case '\u0406':
                return (byte)0xf6; 
            case '\u0457':
                return (byte)0xf9;
            case '\u0407':
                return (byte)0xf8; 
            case '\u0454':
                return (byte)0xf5; 
            case '\u0404':
                return (byte)0xf4;
            case '\u0491':
                return (byte)0xf3; 
            case '\u0490':
                return (byte)0xf2; 
            default:
                return convertTo866(c);
        }
    }

    /**
     * Returns a non-null byte for every input: the switch handles line drawing and U+2116, the map
     * handles Cyrillic letters, and any other char keeps its low 8 bits.
     */
    private static Byte convertToISO8859_5(char c)
    {
        switch(c)
        {
            // All nine corner and junction characters collapse to one byte, so every joint in a
            // table prints the same; the vertical and horizontal lines get their own bytes below.
            case (char)0x250C:
            case (char)0x2510:
            case (char)0x2514:
            case (char)0x2518:
            case (char)0x251C:
            case (char)0x2524:
            case (char)0x2534:
            case (char)0x252C:
            case (char)0x253C:
                return 0x2b;
            case COLUMN_DELIMETER:
                return 0x7c;
            case ROW_DELIMETER:
                return 0x2d;
            case (char)0x2116: // №
                return (byte)0xf0;
                
        }
        
        // Reached only when the switch did not return; HashMap.get yields null for absent keys,
        // hence the low-byte fallback, so 'A' (0x41) stays 0x41.
        Byte code = ISO8859_5.get(c);
        if(code !=null)
            return code;
        else
            return (byte)c;
    }
    
    // Cp 866
    private static Byte convertTo866(char c)
    {
        // Letters from U+0410 through U+043F are offset into 0x80 onward: U+0410 gives 0x80,
        // U+0420 gives 0x90 and U+043F gives 0xAF.
        if(c >= 0x410 && c < 0x440)
            return (byte)(c-0x410+0x80);

        // The remaining sixteen letters start after a gap: U+0440 gives 0xE0 and U+044F gives
        // 0xEF; GRAPH's bytes, 179 to 218 (0xB3 to 0xDA), fall inside that gap.
        if(c >= 0x440 && c < 0x450)
            return (byte)(c-0x440+0xe0);
        
        switch(c)
        {
            case (char)0x401:
                return (byte)0xf0;

            case (char)0x404:
                return (byte)0xf2;
            
            // U+0406 and U+0456 map to 0x49 and 0x69, the same bytes that 'I' and 'i' produce at
            // the final return.
            case (char)0x406:
                return (byte)0x49;
            
            case (char)0x407:
                return (byte)0xf4;
                
            case (char)0x451:
                return (byte)0xf1;
            
            case (char)0x454:
                return (byte)0xf3;
            
            case (char)0x456:
                return (byte)0x69;
            
            case (char)0x457:
                return (byte)0xf5;

            // U+0490 and U+0491 share their bytes with U+0413 (0x83) and U+0433 (0xA3) from the
            // arithmetic ranges, so each pair prints alike.
            case (char)0x490:
                return (byte)0x83;

            case (char)0x491:
                return (byte)0xa3;

            case (char)0x2116:
                return (byte)0xfc;

            // U+00AB and U+00BB both become 0x22, the byte a plain double quote produces at the
            // final return, and U+2013 below becomes 0x2d, the byte '-' produces.
            case (char)0xab:
                return (byte)0x22;
            case (char)0xbb:
                return (byte)0x22;
                
            case (char)0x2013:
                return (byte)0x2d;

            // These use the same GRAPH index for each character as the CP855 map, so both code
            // pages emit identical line-drawing bytes.
            case ROW_DELIMETER:
                return (byte)GRAPH[10];
            case COLUMN_DELIMETER:
                return (byte)GRAPH[9];
            case CORNER_TLEFT:
                return (byte)GRAPH[0];
            case CORNER_TRIGHT:
                return (byte)GRAPH[2];
            case CORNER_BLEFT:
                return (byte)GRAPH[6];
            case CORNER_BRIGHT:
                return (byte)GRAPH[8];
            case CROSS_LEFT:
                return (byte)GRAPH[5];
            case CROSS_RIGHT:
                return (byte)GRAPH[3];
            case CROSS_TOP:
                return (byte)GRAPH[7];
            case CROSS_BOTTOM:
                return (byte)GRAPH[1];
            case CROSS:
                return (byte)GRAPH[4];
        }

        // Any char not matched above keeps its low 8 bits: ASCII passes through unchanged, while
        // U+20AC becomes 0xAC.
        return (byte)c;
    }
    
    static{
        // The arrays read here must be declared above this block, since it uses them during class
        // initialization; letters take SYMBOLS entries by alphabet position, while Ё and ё get
        // literal bytes.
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
        // Ќ shares SYMBOLS[10] with К, and ќ below shares SYMBOLS[42] with к, so each pair prints
        // alike and the index sequence skips no entry.
        CP855.put('Ќ', (byte)SYMBOLS[10]);
        CP855.put('К', (byte)SYMBOLS[10]);
        CP855.put('Л', (byte)SYMBOLS[11]);
        CP855.put('М', (byte)SYMBOLS[12]); 
        CP855.put('Н', (byte)SYMBOLS[13]);
        CP855.put('О', (byte)SYMBOLS[14]);
        CP855.put('П', (byte)SYMBOLS[15]);
        CP855.put('Р', (byte)SYMBOLS[16]); 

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
        CP855.put('ё', (byte)0x84);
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
        
        // The keys are the box-drawing constants' code points written as literals, so changing a
        // constant's value means changing its key here too.
        CP855.put('\u250C', (byte)GRAPH[0]); 
        CP855.put('\u252C', (byte)GRAPH[1]);
        CP855.put('\u2510', (byte)GRAPH[2]);
        CP855.put('\u251C', (byte)GRAPH[3]);
        CP855.put('\u253C', (byte)GRAPH[4]); 

        CP855.put('\u2524', (byte)GRAPH[5]);
        CP855.put('\u2514', (byte)GRAPH[6]);
        CP855.put('\u2534', (byte)GRAPH[7]);
        CP855.put('\u2518', (byte)GRAPH[8]);
        CP855.put('\u2502', (byte)GRAPH[9]); 
        CP855.put('\u2500', (byte)GRAPH[10]);
        
        CP855.put('\u2116', (byte)SYMBOLS_EX[0]);
        
        // Literal bytes: uppercase А to Я run from 0xB0 to 0xCF and lowercase а to я from 0xD0 to
        // 0xEF in alphabet order without Ё and ё, which sit apart at 0xA1 and 0xF1.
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
}
