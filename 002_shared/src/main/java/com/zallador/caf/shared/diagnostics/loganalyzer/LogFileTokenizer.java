package com.zallador.caf.shared.diagnostics.loganalyzer;

import com.zallador.caf.shared.diagnostics.loganalyzer.model.log4j.PlainTextEvent;
import com.zallador.caf.shared.diagnostics.util.FileUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Reader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Takes a log file and tokenises it into readable plain text events.
 *
 *
 */
public class LogFileTokenizer {

	/**
	 * The date pattern like: 2009-03-13 11:03:58 GMT
	 */
	private static final String LOG_DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss z";

	/**
	 * Fetch the correct newline delimiter.
	 */
	private static final String NEW_LINE_DELIMITER = System.getProperty("line.separator");

	/**
	 * The white space char.
	 */
	private static final String WHITESPACE_CHAR = " ";

	/**
	 * The opening bracket.
	 */
	private static final String OPENING_BRACKET = "(";

	/**
	 * The closing bracket.
	 */
	private static final String CLOSING_BRACKET = ")";

	/**
	 * The string separator used in info contents (e.g. about types, components)
	 */
	private static final String INFO_STRING_SEPARATOR = ":";

	/**
	 * The exception-like string
	 */
	private static final String EXCEPTION_LIKE = "Exception:";

	/**
	 * The exception-like string with no details
	 */
	private static final String EXCEPTION_LIKE_NODETAILS = "Exception";


	/**
	 * This is the number of lines read from the head and from the tail of a file to find its first
	 * and last event dates.
	 */
	private static final int READ_LAST_N_LINES_FOR_EXPECTED_TOKEN = 500;

	/**
	 * Takes a log file and returns tokenised events in a nice container object.
	 * 
	 * @param fileName
	 *            the file on the disk
	 * @param startLineNumber
	 *            the line number in file to start tokenizing with, where negative or zero value
	 *            means first line
	 * @param readLines
	 *            the number of lines to read, where negative value means until the end of file
	 * @return the tokenised events
	 * @throws Exception
	 *             if failing
	 */
	public static List<PlainTextEvent> getLogFileTokens(String fileName, int startLineNumber,
			int readLines) throws Exception {
		return parse(getReaderFromFile(fileName), startLineNumber, readLines);
	}

	/**
	 * Takes a log file and returns tokenised events in a nice container object.
	 * 
	 * @param fileName
	 *            the file on the disk
	 * @return the tokenised events
	 * @throws Exception
	 *             if failing
	 */
	public static List<PlainTextEvent> getLogFileTokens(String fileName) throws Exception {
		return getLogFileTokens(fileName, -1, -1);
	}

	/**
	 * Takes a log file and returns tokenised events in a nice container object.
	 *
	 * @param inputStream
	 *            the input stream for parsing
	 * @param startLineNumber
	 *            the line number to start tokenizing with, where negative or zero value means
	 *            first line
	 * @param readLines
	 *            the number of lines to read, where negative value means until the end
	 * @return the list with tokens
	 * @throws Exception
	 *             for any I/O error
	 */
	public static List<PlainTextEvent> getLogFileTokens(InputStream inputStream,
			int startLineNumber, int readLines) throws Exception {
		return parse(getReaderFromInputStream(inputStream), startLineNumber, readLines);

	}

	/**
	 * Takes a log file and returns tokenised events in a nice container object.
	 * 
	 * @param inputStream
	 *            the input stream for parsing
	 * @return the list with tokens
	 * @throws Exception
	 *             for any I/O error
	 */
	public static List<PlainTextEvent> getLogFileTokens(InputStream inputStream) throws Exception {
		return parse(getReaderFromInputStream(inputStream), -1, -1);
	}

	/**
	 * Takes a log file and returns the last N bytes. Note the last partial line might be included
	 * as well.
	 * 
	 * @param fileName
	 *            the relative path
	 * @param lastNBytes
	 *            last bytes from end of file
	 * @return the list with tokens
	 * @throws Exception
	 *             any I/O exception
	 */
	public static List<PlainTextEvent> getLogFileTokens(String fileName, int lastNBytes)
			throws Exception {
		String lastNString = FileUtils.readLastNBytes(fileName, lastNBytes);
		InputStreamReader isReader = new InputStreamReader(new ByteArrayInputStream(
				lastNString.getBytes()));
		return parse(isReader, -1, -1);
	}


	/**
	 * Gets (up to) the last N lines from the log file and analyzes
	 * them.
	 * 
	 * @param logAbsolutePathName
	 *            the log to use
	 * @param lastNLines
	 *            N last lines from the log
	 * @return the list with tokens
	 * @throws Exception
	 *             for any I/O error
	 */
	public static List<PlainTextEvent> tail(String logAbsolutePathName, int lastNLines)
			throws Exception {
		List<String> listOfStringLines = FileUtils.tail(logAbsolutePathName, lastNLines);

		// simulate the log file by adding line delimiters at the end of each
		// line
		Reader forParsing = getReaderFromListOfStrings(listOfStringLines);

		return parse(forParsing, -1, -1);
	}

	/**
	 * Searches the folder with the given 'logsFolder' for files which start with some pattern and
	 * returns the list with these files from tha folder which have events with date
	 * initiator/start before given 'timestamp' and the last event time after or equal to some
	 * timestamp.
	 * 
	 * @param timestamp
	 *            the comparing time/timestamp
	 * @param logsFolder
	 *            folder with the logs
	 * @param fileNameStartPattern
	 *            the file match pattern to look for under 'logsFolder'
	 * @return list with absolute file paths which have the required timestamp events
	 * @throws Exception
	 *             for any I/O or format error
	 */
	public static List<String> getLogFileForTimestamp(long timestamp, String logsFolder,
			String fileNameStartPattern) throws Exception {
		ArrayList<String> filesForParsing = new ArrayList<String>();
		File folder = new File(logsFolder);
		if (folder.isDirectory()) {
			File[] childrenFiles = folder.listFiles();
			for (int i = 0; i < childrenFiles.length; i++) {
				File nextFile = childrenFiles[i];
				if (!nextFile.isDirectory()
						&& nextFile.getName().startsWith(fileNameStartPattern)) {
					File constructFullFileName = new File(folder, nextFile.getName());
					filesForParsing.add(constructFullFileName.getAbsolutePath());
				}
			}
		}
		return findMatchingTimestamps(filesForParsing, timestamp);
	}

	private static List<String> findMatchingTimestamps(List<String> filesMatchingNamePattern,
			long timestamp) throws Exception {
		ArrayList<String> matchingFiles = new ArrayList<String>();

		Date compareDate = new Date(timestamp);
		for(String fullPathFileName : filesMatchingNamePattern) {
			// Each file is read twice. The first event is looked for in the first 500 lines and
			// the last event in the last 500 lines. A file with no dated line in either window is
			// skipped. The match includes both ends: start <= timestamp <= end.
			List<PlainTextEvent> startingTokens = parse(getReaderFromFile(fullPathFileName), 0,
					READ_LAST_N_LINES_FOR_EXPECTED_TOKEN);
			List<PlainTextEvent> endTokens = tail(fullPathFileName,
					READ_LAST_N_LINES_FOR_EXPECTED_TOKEN);
			if (startingTokens.size() > 0 && endTokens.size() > 0) {
				Date startDate = startingTokens.get(0).getDate();
				Date endDate = endTokens.get(endTokens.size() - 1).getDate();
				if (startDate.compareTo(compareDate) <= 0
						&& endDate.compareTo(compareDate) >= 0) {
					matchingFiles.add(fullPathFileName);
				}
			}
		}
		return matchingFiles;
	}

	/**
	 * Separates the type and component info in the string.
	 *
	 *
	 * @param infoString
	 *            the string to be separated
	 * @return first item is the component, the second - type
	 */
	private static List<String> separateTypeComponentInfo(String infoString) {
		ArrayList<String> result = new ArrayList<String>();
		// cut the opening/closing brackets
		if (infoString.startsWith(OPENING_BRACKET) && infoString.endsWith(CLOSING_BRACKET)) {
			// The brackets are removed only when both are present. "(core:ERROR)" gives component
			// "core" and type "ERROR". "(core)" gives only "core". "(core:)" gives "core" and an
			// empty type.
			infoString = infoString.substring(1, infoString.length() - 1);
		}
		int separatorIndex = infoString.indexOf(INFO_STRING_SEPARATOR);
		if (separatorIndex > 0) {
			result.add(infoString.substring(0, separatorIndex));
		} else {
			result.add(infoString);
		}
		// Any separator yields a second item, possibly empty. A separator at index 0 keeps the
		// whole string as the first item: ":ERROR" gives ":ERROR" and "ERROR".
		if (separatorIndex >= 0 && infoString.length() > separatorIndex) {
			result.add(infoString.substring(separatorIndex + 1, infoString.length()));
		}

		return result;
	}

	/**
	 * Adds info (exception info or other strings) to current token.
	 *
	 * @param currentEventToken
	 *            the event whose message is to be changed
	 * @param currentlyInException
	 *            true if previous lines are part of exception info
	 * @param oneLine
	 *            the line to the appended
	 * @return true if in the next lines should be part of exception info
	 */
	private static boolean addInfoToCurrentToken(PlainTextEvent currentEventToken,
			boolean currentlyInException, String oneLine) {
		boolean inException = currentlyInException;
		// Lines that come before the first dated line are dropped.
		if (currentEventToken != null) {
			StringTokenizer newST = new StringTokenizer(oneLine);
			if (newST.hasMoreTokens()) {
				String checkString = newST.nextToken();
				// Only the first token of the line is checked. Once exception mode is on, it stays
				// on for every following continuation line of this event. A blank line is appended
				// as it is.
				if (checkString.endsWith(EXCEPTION_LIKE)
						|| checkString.endsWith(EXCEPTION_LIKE_NODETAILS)) {
					inException = true;
				}
			}

			if (inException) {
				// additional stack trace information - no need to
				// eliminate white spaces or crop
				currentEventToken.appendToStackTrace(NEW_LINE_DELIMITER);
				currentEventToken.appendToStackTrace(oneLine);
			} else {
				// additional message specific information
				currentEventToken.appendMessage(NEW_LINE_DELIMITER);
				currentEventToken.appendMessage(oneLine);
			}
		}
		return inException;
	}

	private static Reader getReaderFromFile(String path) throws FileNotFoundException {
		return new FileReader(path);
	}

	private static Reader getReaderFromInputStream(InputStream is) {
		return new InputStreamReader(is);
	}

	/**
	 * Splits the read lines into events; a line starting with a date begins a new event, other
	 * lines are appended to the current one.
	 * 
	 * @param reader
	 *            the source to read, closed when done
	 * @param startLineNumber
	 *            the line to start with, where negative or zero value means first line
	 * @param readLines
	 *            the number of lines to read, where negative value means until the end
	 * @return the parsed events
	 * @throws Exception
	 *             for any I/O error
	 */
	private static List<PlainTextEvent> parse(Reader reader, int startLineNumber, int readLines)
			throws Exception {
		LineNumberReader br = null;
		ArrayList<PlainTextEvent> result = new ArrayList<PlainTextEvent>();
		try {
			// A new formatter is made for each call, so none is shared between parses.
			SimpleDateFormat sdf = new SimpleDateFormat(LOG_DATE_TIME_PATTERN);
			br = new LineNumberReader(reader);
			// This skips startLineNumber - 1 lines, so the next line read is line startLineNumber,
			// counted from 1. For example, 3 skips two lines.
			if (startLineNumber > 0) {
				for (int skippedLines = 1; skippedLines < startLineNumber
						&& br.readLine() != null; skippedLines++)
					;
			}
			if (readLines < 0) {
				readLines = Integer.MAX_VALUE;
			}
			String oneLine;

			PlainTextEvent currentEventToken = null;
			boolean inException = false;

			int numberOfReadLines = 0;
			// The line is read before the limit is checked. Once the limit is reached, one more
			// line is consumed and then dropped. The counter only grows for lines that were
			// actually read. A readLines of 0 processes no line.
			while ((oneLine = br.readLine()) != null && numberOfReadLines++ < readLines) {
				StringTokenizer st = new StringTokenizer(oneLine);
				StringBuilder sb = new StringBuilder();
				boolean enoughData = true;
				boolean isDate = true;
				Date parsedDate = null;
				// A new event starts only when the first three whitespace-separated tokens form a
				// date, as in "2009-03-13 11:03:58 GMT". Lines with fewer tokens, or tokens that
				// fail to parse, continue the current event.
				for (int i = 0; i < 3; i++) {
					if (!st.hasMoreTokens()) {
						enoughData = false;
						isDate = false;
						break;
					}
					sb.append(st.nextToken());
					if (i != 2) {
						sb.append(" ");
					}
				}

				if (enoughData) {
					try {
						parsedDate = sdf.parse(sb.toString());
					} catch (ParseException pe) {
						isDate = false;
					}

					if (isDate) {
						// one new token for the tokenizer results
						if (currentEventToken != null) {
							// The previous event's end line is the number of the line that opens
							// the new event. Numbers count from the start of the input, skipped
							// lines included.
							currentEventToken.setEndLine(br.getLineNumber());
							result.add(currentEventToken);
						}
						// prepare a new next event which is about to be
						// parsed
						currentEventToken = new PlainTextEvent(parsedDate);
						currentEventToken.setStartLine(br.getLineNumber());
						// Exception mode always ends when a new dated event begins.
						inException = false;
						while (st.hasMoreTokens()) {
							String mt = st.nextToken();
							boolean componentInfoAlreadyPresent = currentEventToken != null
									&& currentEventToken.getComponent() != null;
							// scan for types & components
							if (mt.startsWith(OPENING_BRACKET) && !inException
									&& !componentInfoAlreadyPresent) {
								Iterator<String> infoStrings = separateTypeComponentInfo(mt)
										.iterator();
								if (infoStrings.hasNext()) {
									currentEventToken.setComponent(infoStrings.next());
								}
								if (infoStrings.hasNext()) {
									currentEventToken.setMessageType(infoStrings.next());
								}
							} else if (mt.endsWith(EXCEPTION_LIKE) || inException) {
								inException = true;
								// remaining tokens are part of the stack trace
								currentEventToken.appendToStackTrace(WHITESPACE_CHAR);
								currentEventToken.appendToStackTrace(mt);

							} else {
								currentEventToken.appendMessage(WHITESPACE_CHAR);
								currentEventToken.appendMessage(mt);
							}
						}
					} else {
						inException = addInfoToCurrentToken(currentEventToken, inException, oneLine);
					}
				} else // did not contain date
				{
					inException = addInfoToCurrentToken(currentEventToken, inException, oneLine);
				}
			}

			// add also the final token - not yet closed, as the file is done.
			if (currentEventToken != null) {
				currentEventToken.setEndLine(br.getLineNumber());
				result.add(currentEventToken);
			}

		} finally {
			if (br != null) {
				// Closing the line reader also closes the reader it wraps, so a stream passed in
				// by a caller is closed when parsing ends.
				br.close();
			}
		}
		return result;

	}

	private static Reader getReaderFromListOfStrings(List<String> listOfStringLines) {
		StringBuilder simulateFile = new StringBuilder();
		for (String oneLine : listOfStringLines) {
			simulateFile.append(oneLine);
			simulateFile.append(NEW_LINE_DELIMITER);
		}
		return new InputStreamReader(new ByteArrayInputStream(simulateFile.toString().getBytes()));
	}
}
