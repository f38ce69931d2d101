/*
 * Stand-in for the portal server (MWS) API: a presentation component that renders a resource inside a page.
 */
package com.talrero.portal.framework.presentation;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.system.IComponent;
import com.talrero.portal.system.IURI;

import java.io.IOException;
import java.io.Writer;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface ISubRenderer extends IComponent {
    /**
     * Writes the resource's output.
     *
     * @param props the request ("request"), response ("response") and the properties the includer hands on
     */
    void subrender(HttpServletRequest req, HttpServletResponse resp, Writer out, IContext ctx, IURI resource,
            Map<String, Object> props) throws PortalException, IOException;
}
