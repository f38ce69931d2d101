/*
 * Stand-in for the portal server (MWS): the business policy of comment entries ("wm_xt_comment_entry"), which hold
 * their attachments as content children. The user who first writes a comment is its author (properties userID,
 * userDisplayName); the property _update_attachments (a list of commons-fileupload FileItems) adds attachments,
 * _delete_attachments (a list of their IDs) removes them.
 */
package com.talrero.portal.standin;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.storage.IContentMechanics;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.fileupload.FileItem;

public class CommentPolicy extends ContainerPolicy {
    @Override
    public void updateProperties(IContext ctx, IURI uri, Map<String, Object> props) throws PortalException {
        Map<String, Object> properties = new HashMap<String, Object>(props);
        List<?> added = (List<?>) properties.remove("_update_attachments");
        List<?> deleted = (List<?>) properties.remove("_delete_attachments");
        Thing comment = BasicMechanics.thing(uri);
        if (!comment.getProperties().containsKey("userID")) {
            Thing user = BasicMechanics.thing(ctx.getUserID());
            String name = Stream.of("firstName", "lastName").map(user.getProperties()::get).filter(Objects::nonNull)
                    .map(Object::toString).collect(Collectors.joining(" "));
            properties.put("userID", user.getName());
            properties.put("userDisplayName", name.isEmpty() ? user.getName() : name);
        }
        super.updateProperties(ctx, uri, properties);

        for (Object id : (deleted != null) ? deleted : Collections.emptyList()) {
            Thing attachment = Store.instance().find(id.toString());
            if (attachment != null && comment.getThingID().equals(attachment.getParentID())) {
                Store.instance().remove(attachment);
            }
        }
        IContentMechanics content = (IContentMechanics) PortalSystem.getComponentProvider(IMechanicsManager.class)
                .getMechanics("content");
        for (Object item : (added != null) ? added : Collections.emptyList()) {
            FileItem file = (FileItem) item;
            Map<String, Object> attachment = new HashMap<String, Object>();
            attachment.put("xtype", "content");
            attachment.put("name", createUniqueName(ctx, comment.getThingID(), file.getName()));
            try {
                attachment.put("newDoc", content.createFileBean("newDoc", file.getInputStream(), file.getName(),
                        file.getContentType(), false));
            } catch (IOException e) {
                throw new PortalException(e);
            }
            createChild(ctx, comment.getThingID(), attachment);
        }
    }
}
