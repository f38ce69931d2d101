package com.talrero.caf.faces.view.cache;

import com.talrero.caf.faces.view.xml.IBindingExpressionReWriter;

/**
 * Holds, for the thread that builds views, the rewriter of the binding expressions of the view being loaded.
 */
public class BaseCachedBuilder {
    /**
     * Each thread sees only the rewriter it set itself.
     */
    private static final ThreadLocal<IBindingExpressionReWriter> REWRITER =
            new ThreadLocal<IBindingExpressionReWriter>();

    private BaseCachedBuilder() {
    }

    /**
     * @return the rewriter the views loaded by this thread use, or null
     */
    public static IBindingExpressionReWriter getBindingExpressionReWriter() {
        return REWRITER.get();
    }

    /**
     * @param reWriter the rewriter the views loaded by this thread use from now on; null for none
     */
    public static void setBindingExpressionReWriter(IBindingExpressionReWriter reWriter) {
        if (reWriter != null) {
            REWRITER.set(reWriter);
        } else {
            // Null removes the thread's entry instead of storing null, so a pooled thread carries
            // no rewriter into a later request.
            REWRITER.remove();
        }
    }
}
