package com.talrero.common.search.util;

import com.talrero.caf.common.StringTools;
import com.talrero.rtl.encode.RegexpEncoder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helpers of keyword searches: the terms of a query, a term with * wildcards as a regular expression, and matching
 * values against such expressions.
 */
public class SearchUtil
{
    /**
     * Group 1 holds a phrase without its quotes and group 2 a word; an unclosed quote is simply
     * part of a word.
     */
    private static final Pattern TERM = Pattern.compile("\"([^\"]*)\"|(\\S+)");

    private SearchUtil()
    {
    }

    /**
     * @return whether all of the value matches each of the patterns
     */
    public static boolean matchesAllRegExPatterns(String value, List<Pattern> patterns)
    {
        for (Pattern pattern : patterns)
        {
            // matches() needs the whole value to match; an empty list of patterns matches every
            // value.
            if (!pattern.matcher(value).matches())
            {
                return false;
            }
        }
        return true;
    }

    /**
     * @return a regular expression matching the texts that contain the term, * in it matching any text; a term that
     *         starts (ends) with * need not be at the start (end) of the text either
     */
    public static String buildRegExForTerm(String term)
    {
        StringBuffer regexBuffer = new StringBuffer();
        // For example, "ab*c" gives ^.* ab .* c .*$ and "*ab" gives ^.* ab .*$, with ab and c
        // passed through RegexpEncoder.
        regexBuffer.append("^");
        if (!term.startsWith("*")  )
        {
            regexBuffer.append(".*");
        }
        // With returnDelims each * comes back as a fragment of its own, so ** gives two .* in a
        // row.
        List<?> fragments = StringTools.getDelimitedList(term, "*", true);
        for (Iterator<?> it2 = fragments.iterator(); it2.hasNext();)
        {
            String temp = (String)it2.next();
            if( "*".equals(temp) )
            {
                regexBuffer.append(".*");
            }
            else
            {
                regexBuffer.append(RegexpEncoder.encoder().encode(temp));
            }
        }
        if (!term.endsWith("*") )
        {
            regexBuffer.append(".*");
        }
        regexBuffer.append("$");
        return regexBuffer.toString();
    }

    /**
     * @param removeQuotes whether a phrase's double quotes are left out of its term
     * @return the terms of the query: its words, and its phrases in double quotes
     */
    public static List<String> parseSearchTerms(String query, boolean removeQuotes)
    {
        List<String> terms = new ArrayList<String>();
        Matcher m = TERM.matcher(query);
        while (m.find())
        {
            // For example, foo "a b" gives [foo, a b] with removeQuotes and [foo, "a b"] without;
            // "" gives an empty term when quotes are removed.
            terms.add((m.group(2) != null) ? m.group(2) : removeQuotes ? m.group(1) : m.group());
        }
        return terms;
    }
}
