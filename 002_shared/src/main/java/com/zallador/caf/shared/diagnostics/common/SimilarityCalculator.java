package com.zallador.caf.shared.diagnostics.common;

import com.zallador.caf.shared.diagnostics.Messages;

import java.util.regex.Pattern;

/**
 * A utility for comparing two messages and determine the similarity between the
 * two messages.
 *
 */
public final class SimilarityCalculator {

    private SimilarityCalculator() {
        // empty constructor
    }

    /**
     * Each run of whitespace or the listed punctuation counts as one delimiter, so "a, b" gives
     * two tokens, not three.
     */
    private static final String PATTERN = "[(\\s,.!?;:(){}/]++"; //$NON-NLS-1$

    /**
     * A regex to to split messages by whitespace and punctuation
     */
    private static final Pattern SPLITTER = Pattern.compile(PATTERN);

    /**
     * Splits the message into words and punctuation as delimiters.
     *
     * @param message
     *            the message to tokenized
     * @return a list containing the words which formed the message
     */
    public static String[] tokenizeMessage(String message) {
        // A leading delimiter gives an empty first token. Trailing delimiters give none, and input
        // made only of delimiters gives an empty array.
        String[] result = SPLITTER.split(message);
        return result;
    }

    /**
     * 
     * @param tokens
     *            the original message tokenized
     * @param message
     *            the new message to compare
     * @param similarity
     *            the similarity factor to use when calculation similarity
     * @return the similarity result of the two messages
     */

    public static SimilarityData calculateSimilarity(String[] tokens, String message, float similarity) {
        // The factor is a fraction from 0 to 1. Both tests below use a strict greater-than and
        // neither ratio can exceed 1, so a factor of 1 never yields a similar result.
        if (similarity < 0 || similarity > 1) {
            throw new IllegalArgumentException(Messages.getString("POP.101.0016.com.zallador.caf.shared.diagnostics")); //$NON-NLS-1$
        }

        String[] tokensOfComparisonMessage = tokenizeMessage(message);

        // If length of message word count differs greatly or is a reduced
        // original message...
        float comparisonMessageLength = tokensOfComparisonMessage.length;
        int messagelength = tokens.length;
        // Shorter count over longer, e.g. 8 and 10 tokens give 0.8. Two empty token lists give
        // 0/0, which is NaN and fails the test below.
        float lengthRatio = comparisonMessageLength >= messagelength ? messagelength / comparisonMessageLength
                : comparisonMessageLength / messagelength;

        if (lengthRatio > similarity) {
            return calculateSimilarityBasedOnContent(tokens, message, similarity);
        }
        return new SimilarityData();
    }

    private static SimilarityData calculateSimilarityBasedOnContent(String[] tokensTokens, String message,
            float similarity) {

        // Calculate by how many words messages are similar
        int singleMatchesFound = calculateSplitMatches(tokensTokens, message);

        // Message similarity is calculated by splitting the messages and
        // counting the number of matches. The matches are then divided by the
        // count of split messages
        if (singleMatchesFound > 0) {

            // If similarity of counts is significant...

            float tokensCount = tokensTokens.length;
            // Matches over the original token count, e.g. 6 of 8 gives 0.75, which is not above a
            // factor of 0.75.
            float tokensSimilarity = singleMatchesFound / tokensCount;
            if (tokensSimilarity > similarity) {
                return new SimilarityData(true, tokensSimilarity);
            }
        }
        return new SimilarityData();
    }

    /**
     * Tokens are searched as substrings of the raw message, not as whole words, so "at" counts
     * inside "that". Repeated tokens each count.
     */
    private static int calculateSplitMatches(String[] tokens, String message) {
        int matchesFound = 0;
        for (int i = 0; i < tokens.length; i++) {
            String string = tokens[i];
            if (message.contains(string)) {
                matchesFound++;
            }
        }

        return matchesFound;
    }

    public static boolean areMessagesSimiliar(String message, String comparedMessage, int similarity) {
        // similarity is a percentage, e.g. 75 becomes 0.75. Values outside 0..100 throw, but only
        // when both messages are non-null; a null message returns false first.
        float floatSimilarity = similarity / 100f;
        if (message != null && comparedMessage != null) {
            String[] tokens = SimilarityCalculator.tokenizeMessage(message);
            SimilarityData data = SimilarityCalculator.calculateSimilarity(tokens, comparedMessage, floatSimilarity);
            return data.isSimilar();
        }

        return false;
    }
}
