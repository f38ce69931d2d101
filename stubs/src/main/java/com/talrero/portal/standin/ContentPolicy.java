/*
 * Stand-in for the portal server (MWS): the business policy of content things ("content"). A file bean given as the
 * property newDoc (IContentMechanics.createFileBean) becomes the thing's content: its bytes (property "content")
 * and, when the file names one, its mime type.
 */
package com.talrero.portal.standin;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.system.IURI;

import java.util.HashMap;
import java.util.Map;

public class ContentPolicy extends BasicPolicy {
    @Override
    public void updateProperties(IContext ctx, IURI uri, Map<String, Object> props) throws PortalException {
        Map<String, Object> properties = new HashMap<String, Object>(props);
        if (props.get("newDoc") instanceof ContentMechanics.FileBean) {
            ContentMechanics.FileBean file = (ContentMechanics.FileBean) properties.remove("newDoc");
            properties.put("content", file.bytes);
            if (file.mimeType != null) {
                properties.put("mimeType", file.mimeType);
            }
        }
        super.updateProperties(ctx, uri, properties);
    }
}
