package com.zallador.caf.shared.diagnostics.logviewer;

import com.zallador.caf.shared.diagnostics.common.SimilarityCalculator;
import com.zallador.caf.shared.diagnostics.loganalyzer.model.log4j.PlainTextEvent;
import com.zallador.caf.shared.diagnostics.util.StringUtils;

import java.util.Date;

public class LogViewerSearch
{

	private static final String DASH_SYMBOL = "-"; //$NON-NLS-1$

	/***
	 * Find id for date/time text. Note: will ignore the seconds
	 */
	public static int findIdForDateTimeText(String searchText, Date startDate, PlainTextEvent[] tokens,
			int startPosition)
	{
		// A similarity of -1 turns off similarity matching, so a plain case-insensitive substring
		// search is used.
		return findIdForDateTimeTextImpl(searchText, startDate, tokens, startPosition, -1, null);
	}

	/***
	 * Attempts a similarity search; search for startDate then similarity for each message
	 */
	public static int findIdForDateTimeTextWithSimilarity(String searchText, Date startDate,
			PlainTextEvent[] tokens, int startPosition, int similarity)
	{
		return findIdForDateTimeTextImpl(searchText, startDate, tokens, startPosition, similarity, null);
	}

	/***
	 * Similarity search that only considers messages containing the given NDC and compares
	 * the text following it
	 */
	public static int findIdForDateTimeTextWithSimilarity(String searchText, Date startDate,
			PlainTextEvent[] tokens, int startPosition, int similarity, String ndc)
	{
		return findIdForDateTimeTextImpl(searchText, startDate, tokens, startPosition, similarity, ndc);
	}
	
	private static int findIdForDateTimeTextImpl(String searchText, Date startDate, PlainTextEvent[] tokens,
	    int startPosition, int similarity, String ndc)
	{
		int result = -1;

		if (searchText == null && startDate == null)
		{
			return result;
		}

		if (ndc != null)
		{
			//trim ndc
			ndc = ndc.trim();
		}
		
		// Returns the first index at or after startPosition that matches both tests; a null date
		// or an empty search text counts as a match for that test.
		for (int i = startPosition; i < tokens.length; i++)
		{
			PlainTextEvent pte = tokens[i];
			boolean somethingFound = false;
			boolean dateFound = false;
			if (startDate != null)
			{
				if (!datesEqualUpToMinutes(pte.getDate(), startDate))
				{
					continue;
				}
				else
				{
					dateFound = true;
				}
			}
			else
			{
				//no date present to hit on; so consider than as found:
				dateFound = true;
			}

			if (StringUtils.notEmpty(searchText))
			{
				// The ndc only applies in similarity mode, i.e. when similarity is above zero.
				if (similarity > 0)
				{
					//remove NDC first
					String message = (pte.getMessage().trim());

          if (ndc != null)
          {
          	//we have an ndc to search for, so try to search by using it:
          	int ndcIndex = message.indexOf(ndc);
          	// Events without the ndc are skipped. Only the text after its first occurrence is
          	// compared, with a leading dash removed, e.g. "[x] - Started" with ndc "[x]" compares
          	// "Started".
          	if (ndcIndex > -1)
          	{
          		//ndc present
          		int subStringIndex = ndcIndex + ndc.length();
          		message = message.substring(subStringIndex);
          	}
          	else
          	{
          		//no ndc found
          		continue;
          	}
          }

          message = message.trim();

          if (message.startsWith(DASH_SYMBOL))
					{
						message = message.substring(1).trim();
					}

					//try to do a similarity search:
					somethingFound =
							SimilarityCalculator.areMessagesSimiliar(message, searchText, similarity);

				}
				else
				{
					somethingFound = someTextFoundInPTEStrings(pte, searchText);
				}
			}

			else
			{
				//no text to hit on; so consider found
				somethingFound = true;
			}

			if (somethingFound && dateFound)
			{
				return i;
			}

		}

		return result;
	}

	private static boolean someTextFoundInPTEStrings(PlainTextEvent pte, String searchText)
	{
		// Lowercasing both sides makes the search case-insensitive. Message, component, stack
		// trace and message type are checked in that order, and the first hit wins.
		searchText = searchText.toLowerCase();
		//first check in the message
		String message = pte.getMessage();
		if (StringUtils.notEmpty(message))
		{
			message = message.toLowerCase();
			if (message.contains(searchText))
			{
				return true;
			}
		}

		//check component
		String component = pte.getComponent();
		if (StringUtils.notEmpty(component))
		{
			component = component.toLowerCase();
			if (component.contains(searchText))
			{
				return true;
			}
		}

		//check the stack trace:
		String stackTrace = pte.getStackTrace();
		if (StringUtils.notEmpty(stackTrace))
		{
			stackTrace = stackTrace.toLowerCase();
			if (stackTrace.contains(searchText))
			{
				return true;
			}
		}

		//check the type:
		String type = pte.getMessageType();
		if (StringUtils.notEmpty(type))
		{
			type = type.toLowerCase();
			if (type.contains(searchText))
			{
				return true;
			}
		}

		return false;
	}

	private static boolean datesEqualUpToMinutes(Date date1, Date date2)
	{
		long time1 = date1.getTime();
		long time2 = date2.getTime();
		
		// Both times are cut down to the whole minute, so 12:34:00.000 and 12:34:59.999 are equal
		// but 12:34:59 and 12:35:00 are not.
		time1 = (time1 / (60*1000))*60*1000;
		time2 = (time2 / (60*1000))*60*1000;
		
		return (time1 == time2);
	}
}
