/*
 * Sorts strings in natural order, so that "abc22" comes before "abc123". Each string is cut into
 * alternating runs of digits and non-digits, and the runs are compared in pairs from the left.
 * Digit runs are ordered by length first and then digit by digit, while other runs use
 * String.compareTo. getChunk returns one run starting at a position, and compare moves each
 * position forward by the length of the run it got back.
 */
package ru.pelraro.android.optimum.core.common;

import java.util.Comparator;

/**
 * Class for compare strings natural way. For example if compare "abc123" with "abc22". 
 * Standart equal returns "abc123" less than "abc22". This class allow compare contains digits like a number - "abc22" less than "abc123" 
 *
 */
public class AlphanumComparator implements Comparator<String>
{
    /**
     * Only the ASCII digits '0' to '9' count, so other Unicode digits fall into text runs.
     */
    private final boolean isDigit(char ch)
    {
      return ch >= 48 && ch <= 57;
    }

    /**
     * The marker must be below slength, and the run always holds at least one character. The
     * marker is a local copy, so the caller moves its own position forward by the length of the
     * returned run.
     */
    private final String getChunk(String s, int slength, int marker)
    {
      StringBuilder chunk = new StringBuilder();
      char c = s.charAt(marker);
      chunk.append(c);
      marker++;
      if (isDigit(c))
      {
        while (marker < slength)
        {
          c = s.charAt(marker);
          if (!isDigit(c))
            break;
          chunk.append(c);
          marker++;
        }
      } else
      {
        while (marker < slength)
        {
          c = s.charAt(marker);
          if (isDigit(c))
            break;
          chunk.append(c);
          marker++;
        }
      }
      return chunk.toString();
    }

    @Override public int compare(String s1, String s2) {
      // If either string is null, the two are treated as equal.
      if (s1 == null || s2 == null)
      {
        return 0;
      }

      int thisMarker = 0;
      int thatMarker = 0;
      int s1Length = s1.length();
      int s2Length = s2.length();

      while (thisMarker < s1Length && thatMarker < s2Length)
      {
        String thisChunk = getChunk(s1, s1Length, thisMarker);
        thisMarker += thisChunk.length();

        String thatChunk = getChunk(s2, s2Length, thatMarker);
        thatMarker += thatChunk.length();

       int result;
        // Two digit runs are never parsed, so their length is unlimited. A shorter run is smaller:
        // "22" against "123" gives 2 - 3 = -1. Because leading zeros add length, "007" sorts after
        // "7".
        if (isDigit(thisChunk.charAt(0)) && isDigit(thatChunk.charAt(0)))
        {

          int thisChunkLength = thisChunk.length();
          result = thisChunkLength - thatChunk.length();

          if (result == 0)
          {
            for (int i = 0; i < thisChunkLength; i++)
            {
              result = thisChunk.charAt(i) - thatChunk.charAt(i);
              if (result != 0)
              {
                return result;
              }
            }
          }
        } else
        {
          result = thisChunk.compareTo(thatChunk);
        }

        if (result != 0)
          return result;
      }

      // When all paired runs match, the shorter string sorts first; for example "abc" against
      // "abc1" gives 3 - 4 = -1.
      return s1Length - s2Length;
   }
  }
