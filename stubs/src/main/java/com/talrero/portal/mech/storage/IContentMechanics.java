/*
 * Stand-in for the portal server (MWS) API: the mechanics of content things (files), whose bytes a content store
 * keeps.
 */
package com.talrero.portal.mech.storage;

import com.talrero.portal.PortalException;
import com.talrero.portal.service.content.IContentStore;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.rtl.util.obj.IPortalFileBean;

import java.io.InputStream;

public interface IContentMechanics extends IBasicMechanics {
    /**
     * Reads the stream into a file bean; a content thing takes it as the property of that name ("newDoc").
     */
    IPortalFileBean createFileBean(String name, InputStream in, String fileName, String mimeType, boolean b)
            throws PortalException;

    boolean canViewContent(IThingID content, IThingID user, Object arg) throws PortalException;

    boolean canDelete(IThingID content, IThingID user) throws PortalException;

    boolean canUpdateContent(IThingID content, IThingID user) throws PortalException;

    boolean canUpdateProperties(IThingID content, IThingID user) throws PortalException;

    /**
     * @param kind what the link shows, e.g. "content"
     */
    String getLink(IThingID content, String kind) throws PortalException;

    IContentStore getContentStore(IThingID content) throws PortalException;

    /**
     * Removes the content thing and its bytes.
     */
    void destroy(IThingID content) throws PortalException;
}
