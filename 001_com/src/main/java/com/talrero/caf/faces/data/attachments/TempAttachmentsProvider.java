/*
 * Keeps uploaded attachments in a per-instance portal folder that is created lazily under the
 * current user's root on the first addAttachment call and deleted by removeTempContainer. The
 * folder id is held as the inherited container id, which ties the paths together: addAttachment
 * sets it, listAttachments reads the folder's children through it, and removeTempContainer clears
 * it so a later add starts a fresh folder. Session unbinding and finalization trigger deletion
 * when auto-cleanup is on. migrateAttachmentsToProvider copies each listed item into another
 * provider through the nested TempThingFileItem adapter, which pulls bytes from the portal content
 * store on demand, and then deletes the folder.
 */
package com.talrero.caf.faces.data.attachments;

import com.zallador.mws.osgi.MWSServiceHelper;
import com.talrero.caf.common.FileUtil;
import com.talrero.caf.faces.context.ContextUtils;
import com.talrero.caf.faces.util.LogUtils;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.IContextProvider;
import com.talrero.portal.bizPolicy.biz.IBizPolicyManager;
import com.talrero.portal.bizPolicy.biz.access.IAccessPolicy;
import com.talrero.portal.bizPolicy.biz.meta.IContainerPolicy;
import com.talrero.portal.framework.presentation.IMimeUtil;
import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.storage.IContainerMechanics;
import com.talrero.portal.mech.storage.IContentMechanics;
import com.talrero.portal.service.content.IContentStore;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.service.view.IView;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.cluster.IClusterProvider;
import com.talrero.rtl.encode.Encoder;
import com.talrero.rtl.encode.URLEncoder;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.faces.FacesException;
import javax.faces.context.FacesContext;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileItemHeaders;

/**
 * Implements an attachment provider that stores attached files in a temporary "Temp_Attachments" folder created
 *   under the current user's root folder. The folder is created when the first attachment is added and is removed
 *   by calling {@link TempAttachmentsProvider#removeTempContainer()}.
 */
@Deprecated
public class TempAttachmentsProvider extends BasePortalContainerAttachmentsProvider implements HttpSessionBindingListener {

    private static final long serialVersionUID = 2251989214309755053L;

    /**
     * Defaults to true, so unless setAutoCleanup(false) is called the folder is deleted when the
     * session drops this object or the garbage collector finalizes it.
     */
    protected boolean fAutoCleanup = true;
    
    @Override
    public String getContainerID() {
        return super.getContainerID();
    }

    public boolean isAutoCleanup() {
        return fAutoCleanup;
    }

    /**
     * Sets the auto-cleanup flag for this object. When set, the container created by this object is removed
     *   when this object is unbound from the session or finalized.
     * @param autoCleanup
     */
    public void setAutoCleanup(boolean autoCleanup) {
        fAutoCleanup = autoCleanup;
    }

    public void valueBound(HttpSessionBindingEvent event) {
        // ignore bind event
    }

    /**
     * Called when our session or we are unbound (e.g., logout).
     */
    public void valueUnbound(HttpSessionBindingEvent event) {
        // Errors are logged rather than rethrown so a failed delete does not propagate out of the
        // unbind callback; removeTempContainer has already cleared the container id in its finally
        // block either way.
        if (isAutoCleanup()) {
            try {
                removeTempContainer();
            } catch (Throwable t) {
                LogUtils.log(t);
            }
        }
    }

    @Override
    protected void finalize() throws Throwable {
        // Same cleanup as on unbind; any Throwable is logged so that super.finalize still runs.
        if (isAutoCleanup()) {
            try {
                removeTempContainer();
            } catch (Throwable t) {
                LogUtils.log(t);
            }
        }
        super.finalize();
    }

    @Override
    public boolean isAddAttachmentsAvailable() {
        return true;
    }

    /**
     * Adds an attachment to this list.
     *
     * @param fileItem - the file item to add
     */
    @Override
    public void addAttachment(FileItem fileItem, String fileEncoding) {
        // The folder exists only once something is attached; the id set here is where the
        // inherited addAttachment then stores the file, and what removeTempContainer later
        // deletes.
        if (getContainerID() == null) {
            // create a new temporary container
            try {
                IThingID fTempFolder = createTempFolder();
                setContainerID(fTempFolder.toString());
            } catch (PortalException e) {
                throw new FacesException(e);
            }
        }
        super.addAttachment(fileItem, fileEncoding);
    }

    protected IThingID createTempFolder() throws PortalException {
        // get the user's personal folder
        IThingID userFolderID = (IThingID) PortalSystem.getPortalSystem().acquireURI("user.current.root");
        // acquire a portal context
        IContextProvider cp = (IContextProvider) PortalSystem.getComponentProvider(IContextProvider.class);
        IContext portalContext = cp.acquireContext(true);
        // create the temp folder
        IBizPolicyManager bizPolicyMgr = (IBizPolicyManager) PortalSystem.getBizPolicyProvider();
        IContainerPolicy containerPolicy = (IContainerPolicy) bizPolicyMgr.getBizPolicy(userFolderID);
        // The folder name is asked of the container policy with "Temp_Attachments" as the base,
        // and the result becomes the name property of the new child.
        String uniqueName = containerPolicy.createUniqueName(portalContext, userFolderID, "Temp_Attachments");
        Map<String, Object> props = new HashMap<>();
        props.put("xtype", "folder"); //$NON-NLS-1$ //$NON-NLS-2$
        props.put("name", uniqueName);
        IThingID child = containerPolicy.createChild(portalContext, userFolderID, props);
        // make owner-access only
        IURI everyoneURI = PortalSystem.getPortalSystem().acquireURI("dir.everyone.group");
        IAccessPolicy accessPolicy = (IAccessPolicy) bizPolicyMgr.getBizPolicy("access");
        // Access entries for the everyone group are removed only from the new folder, not from the
        // user's root above it.
        accessPolicy.removeAces(portalContext, child, Collections.singletonList(everyoneURI), true);

        return child;
    }

    /**
     * Lists the attachments contained in this provider
     *
     * @return a list of attachment items.
     */
    @Override
    public List<IAttachmentItem> listAttachments() {
        try {
            // Before any attachment is added there is no container, so an empty immutable list is
            // returned and the cache is left untouched.
            IThingID parentID = getContainerThingID();
            if (parentID == null) {
                return Collections.emptyList();
            }
            // otherwise build the list
            _listAttachments(parentID);
        } catch (PortalException pe) {
            throw new FacesException(pe);
        }
        // Returns the cached list; while fAttachmentsList is non-null this method never rebuilds
        // it, so folder changes made after the first listing are not picked up here.
        return fAttachmentsList;
    }

    /**
     * Helper method to return the list of attachmentItems if not cached.
     * 
     * @param parentID
     * @throws PortalException
     */
    @Override
    @SuppressWarnings("unchecked")
    protected void _listAttachments(IThingID parentID) throws PortalException {
        // The list is assigned before any checks, so on each early exit below (non-container
        // parent, no list permission, null children) the cache ends up as an empty list and
        // listAttachments returns that.
        if (fAttachmentsList == null) {
            fAttachmentsList = new ArrayList<>();

            IContextProvider cp = (IContextProvider) PortalSystem.getComponentProvider(IContextProvider.class);
            IContext portalContext = cp.acquireContext(true);

            IMechanicsManager mechManager = (IMechanicsManager) PortalSystem.getComponentProvider(IMechanicsManager.class);

            // attachments can only be listed from a container
            IMechanics mech = mechManager.getMechanics(parentID);
            if (!(mech instanceof IContainerMechanics)) {
                // Nothing is thrown: the localized message, with the container id as its argument,
                // is passed to ContextUtils.error and the listing stays empty.
                String s = ContextUtils.localizeMessage(FacesContext.getCurrentInstance(), "com.talrero.caf.faces.resources.FacesPortalResources", "POP.018.0008.AttachmentsProvider", //$NON-NLS-1$
                        new String[] {fContainerID}, true);
                ContextUtils.error(s);
                return;
            }
            IContainerMechanics containerMechanics = (IContainerMechanics) mech;

            if (containerMechanics.canListChildren(parentID, portalContext.getUserID(), null)) {
                IThingIDList childrenList = containerMechanics.listChildren(parentID);
                if (childrenList != null) {
                    for (int i = 0; i < childrenList.size(); i++) {
                        IThingID child = childrenList.getThingID(i);
                        // Only add childs of type content
                        if (child.getTypeID() == 4) {
                            // make sure we can view content
                            IContentMechanics contentMechanics = (IContentMechanics) mechManager.getMechanics(child);
                            // Children the current user cannot view are skipped one by one instead
                            // of failing the whole listing.
                            if (contentMechanics.canViewContent(child, portalContext.getUserID(), null)) {
                                IView thingView = contentMechanics.view(child);
                                String attachmentId = child.toString();
                                String fileName = (String) thingView.getProperty("name");
                                Date lastModified = (Date) thingView.getProperty("lastModifiedDate");
                                String contentType = (String) thingView.getProperty("mimeType");
                                long contentLength = (Long) thingView.getProperty("contentLength");
                                
                                String downloadLink = contentMechanics.getLink(child, "content");
                                // With WebDAV on, the portal content link is replaced by the
                                // folder's WebDAV URL plus the URL-encoded file name, e.g.
                                // ".../repository/mws/users/home/Temp_Attachments/report.pdf".
                                if (isUseWebDav()) {
                                    downloadLink = setWebDavURL(parentID) + "/" + URLEncoder.encoder().encode(fileName);
                                }
                                
                                PortalAttachmentItem attachmentItem = new PortalAttachmentItem(attachmentId, fileName, contentType, contentLength, downloadLink);
                                attachmentItem.setLastModifiedDate(lastModified);
                                fAttachmentsList.add(attachmentItem);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds and returns a URL and sets no field; the path is made of URL-encoded folder names
     * from just below the root folder down to parentId.
     */
    protected String setWebDavURL(IThingID parentId) {
        try {
            IClusterProvider cp = (IClusterProvider) PortalSystem.getComponentProvider(IClusterProvider.class);
            String frontEndUrl = cp.getFrontEndUrl().toString();
            IThingID rootThing = (IThingID) PortalSystem.getPortalSystem().acquireURI("folder.root");
            StringBuffer buf = new StringBuffer();
            Encoder e = URLEncoder.encoder();
            buf.append(e.encode(parentId.getThing().getName()));

            // prepend the ancestor folder names up to the root folder
            parentId = parentId.getThing().getParentID();
            // Walks upward, prepending each ancestor's encoded name plus "/", until an ancestor's
            // name equals the root folder's name ignoring case; the root itself is left out.
            // Example: Temp_Attachments inside "home" inside "users" inside the root gives
            // "users/home/Temp_Attachments".
            while (!rootThing.getThing().getName().equalsIgnoreCase(parentId.getThing().getName())) {
                buf.insert(0, e.encode(parentId.getThing().getName()) + "/");
                parentId = parentId.getThing().getParentID();
            }

            // Only the names are encoded; the slashes, the front-end URL and the fixed repository
            // prefix are joined as is.
            String encodedHomeFolderWebDAVURL = frontEndUrl + "/wm_mws_config/repository/mws/" + buf.toString();
            
            return encodedHomeFolderWebDAVURL;
        } catch (PortalException e) {
            throw new FacesException(e);
        }

    }

    public void removeTempContainer() {
        // No container id means no folder was created or it was already removed, so repeated calls
        // do nothing.
        if (getContainerID() != null) {
            try {
                IContextProvider cp = (IContextProvider) PortalSystem.getComponentProvider(IContextProvider.class);
                IContext portalContext = cp.acquireContext(true);
                IThingID tempFolder = getContainerThingID();
                // delete temp folder
                IBizPolicyManager bizPolicyMgr = (IBizPolicyManager) PortalSystem.getComponentProvider(IBizPolicyManager.class);
                IContainerPolicy containerPolicy = (IContainerPolicy) bizPolicyMgr.getBizPolicy(tempFolder);
                containerPolicy.delete(portalContext, tempFolder);
            } catch (BizException e) {
                throw new FacesException(e);
            } catch (PortalException e) {
                throw new FacesException(e);
            } finally {
                // Cleared even when the delete fails, so the provider forgets that folder and the
                // next addAttachment creates a new one instead of reusing it.
                setContainerID(null);
            }
        }
    }

    /**
     * Migrates the attachments in this provider to the given provider.
     *
     * @param targetProvider
     */
    public void migrateAttachmentsToProvider(IAttachmentsProvider targetProvider) {
        // The MIME utility supplies the encoding passed with each item, derived only from the
        // item's content type.
        IMimeUtil mu = (IMimeUtil) MWSServiceHelper.lookupOSGIService(IMimeUtil.class);
        List<IAttachmentItem> attachments = listAttachments();
        for (IAttachmentItem item : attachments) {
            String fileEncoding = mu.getEncoding(item.getContentType());
            FileItem fileItem = new TempThingFileItem(item);
            // Each wrapped item reads its bytes from the temp folder only when the target asks for
            // them, so every addAttachment call finishes before the folder is removed at the end
            // of this method.
            targetProvider.addAttachment(fileItem, fileEncoding);
        }
        // remove the temp folder (with the attachments inside)
        removeTempContainer();
    }

    /**
     * Used to migrate from this provider to another provider.
     */
    public static class TempThingFileItem implements FileItem {
        private static final long serialVersionUID = -5592528289375314997L;

        /**
         * Backs only metadata and content reads; field-name, header, output-stream, write and
         * delete operations throw UnsupportedOperationException.
         */
        protected IAttachmentItem attachmentItem = null;

        public TempThingFileItem(IAttachmentItem attachmentItem) {
            this.attachmentItem = attachmentItem;
        }

        @Override
        public void delete() {
            throw new UnsupportedOperationException("Not Implemented");
        }

        @Override
        public byte[] get() {
            try {
                // The attachment id is the thing id's string form from _listAttachments, so it
                // resolves back to the stored item; anything without content mechanics yields
                // null.
                IURI uri = PortalSystem.getPortalSystem().acquireURI(attachmentItem.getId());
                IMechanicsManager mm = (IMechanicsManager) PortalSystem.getComponentProvider(IMechanicsManager.class);
                IMechanics mechanics = mm.getMechanics(uri);
                if (!(mechanics instanceof IContentMechanics)) {
                    return null;
                }
                IContentStore contentStore = ((IContentMechanics) mechanics).getContentStore((IThingID) uri);
                // The store stream is closed after the whole content is copied into the array; any
                // failure, checked or unchecked, surfaces as a RuntimeException.
                try (InputStream inputStream = contentStore.getInputStream(false)) {
                    return FileUtil.getContentToBytes(inputStream);
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        @Override
        public String getContentType() {
            return attachmentItem.getContentType();
        }

        @Override
        public String getFieldName() {
            throw new UnsupportedOperationException("Not Implemented");
        }

        @Override
        public InputStream getInputStream() throws IOException {
            try {
                IURI uri = PortalSystem.getPortalSystem().acquireURI(attachmentItem.getId());
                IMechanicsManager mm = (IMechanicsManager) PortalSystem.getComponentProvider(IMechanicsManager.class);
                IMechanics mechanics = mm.getMechanics(uri);
                if (!(mechanics instanceof IContentMechanics)) {
                    return null;
                }
                IContentStore contentStore = ((IContentMechanics) mechanics).getContentStore((IThingID) uri);
                // Unlike get, the open stream is handed to the caller, who must close it; a
                // PortalException is rethrown as IOException to fit the FileItem signature.
                return contentStore.getInputStream(true);
            } catch (PortalException e) {
                throw new IOException(e);
            }
        }

        @Override
        public String getName() {
            return attachmentItem.getFileName();
        }

        @Override
        public OutputStream getOutputStream() throws IOException {
            throw new UnsupportedOperationException("Not Implemented");
        }

        @Override
        public long getSize() {
            // Size comes from the contentLength property read during listing, not from the stored
            // bytes.
            return attachmentItem.getContentLength();
        }

        @Override
        public String getString() {
            // Decodes with the platform default charset.
            return new String(get());
        }

        @Override
        public String getString(String characterEncoding) throws UnsupportedEncodingException {
            // A null or empty encoding falls back to the default-charset decoding of getString().
            if ((characterEncoding != null) && (characterEncoding.length() > 0)) {
                return new String(get(), characterEncoding);
            } else {
                return getString();
            }
        }

        @Override
        public boolean isFormField() {
            // Reported as an uploaded file rather than a form field.
            return false;
        }

        @Override
        public boolean isInMemory() {
            // Not in memory because every get or getInputStream call fetches the content again
            // from the portal store.
            return false;
        }

        @Override
        public void setFieldName(String fieldName) {
            throw new UnsupportedOperationException("Not Implemented");
        }

        @Override
        public void setFormField(boolean formField) {
            throw new UnsupportedOperationException("Not Implemented");
        }

        @Override
        public void write(File file) throws Exception {
            throw new UnsupportedOperationException("Not Implemented");
        }

        @Override
        public FileItemHeaders getHeaders() {
            throw new UnsupportedOperationException("Not implemented");
        }

        @Override
        public void setHeaders(FileItemHeaders headers) {
            throw new UnsupportedOperationException("Not implemented");
        }
    }
}
