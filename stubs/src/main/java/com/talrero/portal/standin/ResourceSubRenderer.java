/*
 * Stand-in for the portal server (MWS): the default sub-renderer of a resource. It writes, as HTML, the resource's
 * name and description and the text properties handed to it (sorted by name).
 */
package com.talrero.portal.standin;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.framework.presentation.ISubRenderer;
import com.talrero.portal.system.IURI;

import java.io.IOException;
import java.io.Writer;
import java.util.Map;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ResourceSubRenderer implements ISubRenderer {
    public void subrender(HttpServletRequest req, HttpServletResponse resp, Writer out, IContext ctx, IURI resource,
            Map<String, Object> props) throws PortalException, IOException {
        Thing thing = BasicMechanics.thingOrNull(resource);
        if (thing == null) {
            throw new PortalException("No resource to render: " + resource);
        }
        out.write("<div class=\"mws-resource\" title=\"" + escape(resource.toString()) + "\"><b>"
                + escape(thing.getName()) + "</b> " + escape(thing.getDescription()));
        for (Map.Entry<String, Object> e : new TreeMap<String, Object>(props).entrySet()) {
            if (e.getValue() instanceof String) {
                out.write(" <i title=\"" + escape(e.getKey()) + "\">" + escape((String) e.getValue()) + "</i>");
            }
        }
        out.write("</div>");
    }

    private static String escape(String text) {
        return (text == null) ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;");
    }
}
