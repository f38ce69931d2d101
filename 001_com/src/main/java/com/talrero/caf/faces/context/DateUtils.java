package com.talrero.caf.faces.context;

import java.util.Locale;

import javax.faces.component.UIViewRoot;
import javax.faces.context.FacesContext;

/**
 * Dates as the user reads them.
 */
public class DateUtils {
    private DateUtils() {
    }

    /**
     * @return the locale of the user's view (the portal user's locale, as the view handler gives it)
     */
    public static Locale getUserLocale(FacesContext ctx) {
        UIViewRoot root = ctx.getViewRoot();
        // Before a view root exists, the view handler works the locale out from the request, as it
        // does for a new view.
        return (root != null) ? root.getLocale() : ctx.getApplication().getViewHandler().calculateLocale(ctx);
    }
}
