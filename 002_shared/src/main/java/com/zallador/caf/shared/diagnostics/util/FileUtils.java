package com.zallador.caf.shared.diagnostics.util;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Provides usefull methods for file I/O operations.
 * 
 */
public class FileUtils
{
  public static final String PROPERTY_UPDATE_NAME = "updateName"; //$NON-NLS-1$ 

  private static final int EXPECTED_LOG_FILE_LINE_LENGTH = 100;

  /**
   * Reads the last N bytes of the file and returns a new String object with it.
   * 
   * @param fileName
   *          The name of the file to read
   * @param lastNBytes
   *          The number of bytes to read
   * 
   * @return The last N bytes of the file as String
   * 
   * @throws IOException
   *           In case of I/O error
   */
  public static String readLastNBytes(String fileName, int lastNBytes)
      throws IOException
  {
    try (RandomAccessFile raf = new RandomAccessFile(fileName, "r")) //$NON-NLS-1$
    {
      long fileLength = raf.length();
      long readPosition = fileLength - lastNBytes;

      // Check if we wants to read more than the file has... take that
      // case into account...
      if (readPosition < 0)
      {
        // Don't jump beyond file beginning when the
        // provided log file is not large in size...
        readPosition = 0;
      }

      // For example, a 300-byte file with lastNBytes 100 is read from offset 200. With lastNBytes
      // 500 the whole file is read.
      byte[] readBytes = new byte[(int) (fileLength - readPosition)];

      raf.seek(readPosition);
      raf.readFully(readBytes);

      // The bytes are decoded with the platform default charset.
      return new String(readBytes);
    }
  }

  /**
   * quick and dirty method to parse lines from then end of reverted byte array.
   * Be aware of this method because of ... cough, hacky implementation
   * 
   * @return true once lineCount lines have been collected and more text
   *         precedes the last one collected
   */
  private static boolean parseLinesFromLast(byte[] bytearray, int lineCount,
      List<String> lastNlines)
  {
    // todo: check here for multi byte characters in UTF8
    // code. this implementation will distort the
    // output with unreadable mangled multi bytes
    String lastNChars = new String(bytearray);
    StringBuilder sb = new StringBuilder(lastNChars);
    lastNChars = sb.reverse().toString();
    // Splitting on both \n and \r treats \r\n as one break. StringTokenizer drops empty tokens, so
    // blank lines are never returned.
    StringTokenizer tokens = new StringTokenizer(lastNChars, "\n\r"); //$NON-NLS-1$
    while (tokens.hasMoreTokens())
    {
      StringBuffer sbLine = new StringBuffer(tokens.nextToken());
      lastNlines.add(sbLine.reverse().toString());
      // This returns true only when more text precedes the lineCount-th line, which shows that
      // line is complete. Lines are collected newest first, and tail reverses the list at the end.
      if (lastNlines.size() == lineCount && tokens.hasMoreTokens())
      {
        return true;
      }
    }

    return false;
  }

  /**
   * This implementation is intended for reading text files in UTF8 format
   * 
   * Reads the last N lines of the text file and returns a new array with the
   * lines read. This implementation reads reverted byte chunks from the end of
   * the file. This method does not take multi byte characters into account.
   * 
   * @param fileName
   *          The name of the file to tail
   * @param lineCount
   *          The number of lines to read
   * 
   * @return The last N lines of the file
   * 
   * @throws FileNotFoundException
   *           If the file is not found
   * @throws IOException
   *           If some I/O error occurs
   */
  public static List<String> tail(String fileName, int lineCount)
      throws FileNotFoundException, IOException
  {
    // estimate number of lines per chunk.
    // Lines are probably longer than this value. In this way we reduce the
    // number of
    // requests but read more bytes overall.
    // assume 100 characters per line in a logfile
    int chunkSize = lineCount * EXPECTED_LOG_FILE_LINE_LENGTH;

    try (RandomAccessFile raf = new RandomAccessFile(fileName, "r")) //$NON-NLS-1$
    {
      ArrayList<String> lastNlines = new ArrayList<String>();
      int delta = 0;
      long fromPos;

      // setup the reading here
      long curPos = raf.length() - 1;
      if (curPos < 0)
      {
        // An empty file yields an empty list.
        return lastNlines;
      }

      // read N lines from file
      while (true)
      {
        // the next read position
        fromPos = curPos - chunkSize;

        // is there more to read before the file beginning?
        if (fromPos > 0)
        {
          // go to last position
          raf.seek(fromPos);

          byte[] bytearray = new byte[chunkSize];
          raf.readFully(bytearray);

          if (parseLinesFromLast(bytearray, lineCount, lastNlines))
          {
            // enough lines have been read. Leave the loop
            break;
          }

          // The last collected line may be cut at the chunk start, so it is dropped and curPos
          // moves to just after it. The next chunk then reads it again whole. For example, with
          // chunkSize 1000, fromPos 5000 and a 40-char partial line, the next chunk covers 4040 to
          // 5040.
          delta = lastNlines.get(lastNlines.size() - 1).length();
          lastNlines.remove(lastNlines.size() - 1);
          // the line breaks before the first line of the chunk
          for (int i = 0; i < chunkSize && (bytearray[i] == '\n' || bytearray[i] == '\r'); i++)
          {
            delta++;
          }
          curPos = fromPos + delta;
          // A line at least as long as the chunk could never be completed, so the chunk doubles,
          // for example from 1000 to 2000 bytes.
          if (delta >= chunkSize)
          {
            // the line does not fit into one chunk; read a larger chunk
            chunkSize += chunkSize;
          }

        }
        else
        {
          // final read and we are not half way through after this
          raf.seek(0);

          // corner case: lineCount is too large for this chunk and the last
          // that has been added is not read correctly from the last read. See
          // example for lineCount=7
          // file contents:
          // line one
          // line2
          // line3
          // line4
          // reads:
          // line 4
          // line 3
          // line 2
          // line one
          // take only the remaining bytes as basis for the creation of new
          // lines objects
          byte[] bytearray = new byte[(int) (curPos)];
          // This reads from the file start up to curPos. The file start is a real line start, so
          // no line is cut here.
          raf.readFully(bytearray);

          parseLinesFromLast(bytearray, lineCount, lastNlines);

          // leave the loop
          break;
        }

      }

      // This restores file order, with the oldest line first.
      Collections.reverse(lastNlines);
      return lastNlines;
    }
  }

}
