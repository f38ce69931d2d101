package com.zallador.caf.shared.diagnostics.util;

import java.util.ArrayList;

/**
 * Provides some facilate methods for String handling
 * 
 */
public class StringUtils
{
  public static boolean notEmpty(String str)
  {
    return (str != null) && (str.length() > 0);
  }

  public static boolean notEmptyTrimmed(String str)
  {
    // A whitespace-only string counts as empty.
    return (str != null) && (str.trim().length() > 0);
  }

  /**
   * Splits a String on newline chars, skipping empty lines
   * 
   * @param str
   * @return list of split strings
   */
  public static ArrayList<String> splitOnNewLine(String str)
  {
    ArrayList<String> splitted = new ArrayList<String>();
    int srcBegin = 0;
    int srcEnd = str.length();
    int dstBegin = 0;

    char dst[] = new char[str.length()];

    str.getChars(srcBegin, srcEnd, dst, dstBegin);

    int pointer = -1;
    for (int i = 0; i < dst.length; i++)
    {
      if ((dst[i] == '\n') // UNIX
          || (dst[i] == '\r') // WIN
      )
      {
        if (i - pointer - 1 > 0)
          splitted.add(new String(dst, pointer + 1, i - pointer - 1));

        // pointer is the index of the last break seen. Nothing is added between adjacent breaks,
        // so "a\r\nb" gives "a" and "b".
        pointer = i;
      }
    }

    // This adds any text after the last break; "x\n" gives only "x".
    if (dst.length - pointer - 1 > 0)
      splitted.add(new String(dst, pointer + 1, dst.length - pointer - 1));

    return splitted;
  }

}
