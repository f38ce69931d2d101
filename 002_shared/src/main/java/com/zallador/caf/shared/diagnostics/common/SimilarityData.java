/*
 * Carries the result of one message comparison: whether the messages count as similar, and their
 * token-match ratio. The no-argument constructor means "not similar" with ratio 0, which
 * SimilarityCalculator returns whenever a threshold check fails.
 */
package com.zallador.caf.shared.diagnostics.common;

public class SimilarityData {

    private boolean similar = false;
    private float messageSimilarity = 0;

    public SimilarityData() {
        // empty default constructor
    }

    public SimilarityData(boolean similar, float messageSimilarity) {
        this.similar = similar;
        this.messageSimilarity = messageSimilarity;
    }

    public boolean isSimilar() {
        return similar;
    }

    public void setSimilar(boolean similar) {
        this.similar = similar;
    }

    public float getMessageSimilarity() {
        return messageSimilarity;
    }

    public void setMessageSimilarity(float messageSimilarity) {
        this.messageSimilarity = messageSimilarity;
    }
}
