/*
 * Stand-in for the portal server (MWS): the mechanics of content things ("content"). A content thing's bytes are its
 * property "content" (ContentPolicy sets them from a file bean); its content store reads them, and its views give
 * their length as contentLength. Reading and changing are allowed as AccessPolicy.may says.
 */
package com.talrero.portal.standin;

import com.talrero.portal.PortalException;
import com.talrero.portal.mech.storage.IContentMechanics;
import com.talrero.portal.service.content.IContentStore;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.view.IView;
import com.talrero.portal.system.IURI;
import com.talrero.rtl.util.obj.IPortalFileBean;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

public class ContentMechanics extends BasicMechanics implements IContentMechanics {
    /** Reads and closes the stream. */
    public IPortalFileBean createFileBean(String name, InputStream in, String fileName, String mimeType, boolean b)
            throws PortalException {
        try (InputStream content = in) {
            return new FileBean(mimeType, content.readAllBytes());
        } catch (IOException e) {
            throw new PortalException(e);
        }
    }

    public boolean canViewContent(IThingID content, IThingID user, Object arg) throws PortalException {
        return AccessPolicy.may(user, thing(content), AccessPolicy.READ);
    }

    public boolean canDelete(IThingID content, IThingID user) throws PortalException {
        return AccessPolicy.may(user, thing(content), AccessPolicy.WRITE);
    }

    public boolean canUpdateContent(IThingID content, IThingID user) throws PortalException {
        return AccessPolicy.may(user, thing(content), AccessPolicy.WRITE);
    }

    public boolean canUpdateProperties(IThingID content, IThingID user) throws PortalException {
        return AccessPolicy.may(user, thing(content), AccessPolicy.WRITE);
    }

    /** @return the thing's URI, then ? and the kind */
    public String getLink(IThingID content, String kind) {
        return getLink((IURI) content) + "?" + kind;
    }

    /** @return a store whose streams, like a file's, cannot be read once closed */
    public IContentStore getContentStore(IThingID content) throws PortalException {
        Thing thing = thing(content);
        return b -> new BufferedInputStream(new ByteArrayInputStream(bytes(thing)));
    }

    public void destroy(IThingID content) throws PortalException {
        Store.instance().remove(thing(content));
    }

    @Override
    public IView view(IURI uri) {
        Thing thing = thingOrNull(uri);
        IView view = super.view(uri);
        if (view != null) {
            Map<String, Object> properties = ((View) view).getProperties();
            properties.remove("content");
            properties.put("contentLength", Long.valueOf(bytes(thing).length));
        }
        return view;
    }

    private static byte[] bytes(Thing thing) {
        Object content = thing.getProperties().get("content");
        return (content instanceof byte[]) ? (byte[]) content : new byte[0];
    }

    /** An uploaded file: its mime type (or null) and bytes. */
    static class FileBean implements IPortalFileBean {
        final String mimeType;
        final byte[] bytes;

        FileBean(String mimeType, byte[] bytes) {
            this.mimeType = mimeType;
            this.bytes = bytes;
        }
    }
}
