package com.talrero.caf.faces.component.command.html;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.faces.component.UICommand;
import javax.faces.component.UIComponent;
import javax.faces.component.UIViewRoot;
import javax.faces.context.FacesContext;

/**
 * Helpers around the commands (buttons, links) of a view.
 */
public class CommandUtils {
    /** request parameter naming the component that started an ajax request */
    private static final String SOURCE_PARAM = "javax.faces.source";

    private CommandUtils() {
    }

    /**
     * @return the command whose client id the postback carries (the ajax source first, then the request parameter
     *         names), or null when no command was submitted
     */
    public static UIComponent getSubmittedCommand(FacesContext context) {
        UIViewRoot root = context.getViewRoot();
        Map<String, String> params = context.getExternalContext().getRequestParameterMap();
        List<String> clientIds = new ArrayList<String>();
        // With no view, or on a first request, nothing was submitted.
        if (root == null || !context.isPostback()) {
            return null;
        }
        if (params.containsKey(SOURCE_PARAM)) {
            clientIds.add(params.get(SOURCE_PARAM));
        }
        // A submitted button's client id is itself a parameter name. The ajax source, tried first,
        // may be tried again among the names.
        clientIds.addAll(params.keySet());
        final UIComponent[] found = new UIComponent[1];
        for (String clientId : clientIds) {
            // A match that is not a command (an input field, say) is skipped. The first id that
            // names a command wins.
            root.invokeOnComponent(context, clientId, (ctx, component) -> {
                if (component instanceof UICommand) {
                    found[0] = component;
                }
            });
            if (found[0] != null) {
                return found[0];
            }
        }
        return null;
    }
}
