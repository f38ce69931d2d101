/*
 * Manages a portal container's attachments as its child content things. It resolves the container
 * ID to a thing ID, lists viewable content children as attachment items, and creates, updates or
 * deletes children through business policies. The resolved thing ID and the built list are cached
 * in fields. refresh clears them, and each successful add, update or remove clears the list, so
 * the next listAttachments rebuilds it. Each portal call runs inside a context acquired here and
 * released in finally. On upload, a missing or generic MIME type is guessed from the file
 * extension, using a properties table in library mode or a platform service otherwise.
 */
package com.talrero.caf.faces.data.attachments;

import com.zallador.mws.osgi.MWSServiceHelper;
import com.talrero.caf.common.ObjectUtil;
import com.talrero.caf.common.StringTools;
import com.talrero.caf.faces.bean.PageFlowScopeAdapter;
import com.talrero.caf.faces.context.ContextUtils;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.IContextProvider;
import com.talrero.portal.bizPolicy.biz.IBizPolicyManager;
import com.talrero.portal.bizPolicy.biz.meta.IBasicPolicy;
import com.talrero.portal.bizPolicy.biz.meta.IContainerPolicy;
import com.talrero.portal.framework.presentation.IMimeUtil;
import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.storage.IContainerMechanics;
import com.talrero.portal.mech.storage.IContentMechanics;
import com.talrero.portal.service.meta2.IMetaManager;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.service.view.IView;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.rtl.util.obj.IPortalFileBean;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.faces.FacesException;
import javax.faces.context.FacesContext;

import org.apache.commons.fileupload.FileItem;

/**
 * Implementation of IWebDavAwareAttachmentsProvider that creates child content thing for attachment management. 
 *
 */
public class BasePortalContainerAttachmentsProvider extends PageFlowScopeAdapter implements IWebDavAwareAttachmentsProvider, Serializable {
	private static final long serialVersionUID = 40424571115004268L;

	/**
	 * Raw container ID as set by callers: either a numeric database ID or any string the portal
	 * system can acquire as a URI.
	 */
	protected String fContainerID = null;
	/**
	 * Lazily resolved from fContainerID by getContainerThingID. Being transient, it is null after
	 * deserialization and is re-resolved on the next use.
	 */
	transient protected IThingID fContainerThingID = null;
	/**
	 * Cached result of _listAttachments; null means it must be rebuilt on the next listAttachments
	 * call.
	 */
	protected List<IAttachmentItem> fAttachmentsList;
    protected boolean useWebDav;
    protected static final String DEFAULT_MIME_PROPERTIES = "mws-config/mimeTypes.properties";
    protected static final String MIME_CONFIG_FILE ="rtl.util.mime.config";
    /**
     * Static table shared by all instances and replaced by loadMimeType on every addAttachment.
     * addAttachment looks keys up as a dot plus the lowercase extension, for example ".pdf".
     */
    protected static HashMap<String, String> m_mimeExtensions = null;
    public static final String CHARSET_EQUALS = "charset=";

    /**
	 * @return the ID (Thing ID) of the parent container
	 */
	protected String getContainerID() {
		return fContainerID;
	}

	/**
	 * Sets the ID (thing ID) of the parent container for this attachments provider
	 * @param containerID the ID (thing ID)
	 */
	protected void setContainerID(String containerID) {
		// Caches are reset only when the ID really changes, so setting the same ID again keeps the
		// resolved thing ID and the built list.
		if (!ObjectUtil.equal(fContainerID, containerID)) {
			fContainerID = containerID;
			refresh();
		}
	}
	
	/**
	 * @return the IThingID that represents the parent container 
	 * @throws PortalException
	 */
	protected IThingID getContainerThingID() throws PortalException {
		// Resolution runs only while the cache is empty, so after one success later calls reuse
		// the thing ID until refresh clears it.
		if (fContainerThingID == null) {
			String containerId = getContainerID();
			// An empty ID returns null without caching anything; callers treat null as having no
			// usable container.
			if (StringTools.isEmpty(containerId)) {
				return null;
			}
			/*
			 * 1. Handle CASE: containerId is in the format of DB ID, for example:'800000'
			 */
			if (Character.isDigit(containerId.charAt(0))) {
				// A leading digit is only a hint: "800000" parses as a database ID, while
				// something like "8a1" throws NumberFormatException and falls through to URI
				// acquisition below.
				try {
					int dbId = Integer.parseInt(containerId);
					IMetaManager metaManager = (IMetaManager)PortalSystem.getComponentProvider(IMetaManager.class);
					fContainerThingID = metaManager.getDefaultContext().getThingIDService().convertToCurrentFormat(dbId);
				} catch (NumberFormatException e) {
					// Move on to check other type of IDs
				}
			}
			/*
			 * 2. acquire Thing (must be a IThingID for content creation)
			 */
			if (fContainerThingID == null) {
				// A URI that is not an IThingID leaves the cache null, so this method returns null
				// and tries again on the next call.
				IURI uri = PortalSystem.getPortalSystem().acquireURI(containerId);
				if (uri instanceof IThingID) {
					fContainerThingID = (IThingID)uri;
				}
			}
		}
		return fContainerThingID;
	}

	/**
	 * Clears both caches; the next access re-resolves the container and rebuilds the attachment
	 * list.
	 */
	public void refresh() {
		fContainerThingID = null;
		fAttachmentsList = null;
	}

	/**
	 * Returns true only when the container resolves, its mechanics is container mechanics, and the
	 * current user may add a child of the content type's default xtype. A PortalException is
	 * reported and yields false.
	 */
	public boolean isAddAttachmentsAvailable() {
		IContext portalContext = null;
		try {
			// The context is acquired before any early return, so the finally block always has it
			// to release.
			portalContext = acquireContext();
			IThingID parentID = getContainerThingID();
			if (parentID == null) {
				return false;
			}
			IMechanicsManager mechMgr = (IMechanicsManager)PortalSystem.getComponentProvider(IMechanicsManager.class);
			IMechanics mech = mechMgr.getMechanics(parentID);
			if (!(mech instanceof IContainerMechanics)) {
				return false;
			}
			IContainerMechanics containerMech = (IContainerMechanics)mech;
			// 4 is the content type ID
			int xtype = parentID.getMetaContext().getXTypeService().getDefaultXTypeIDForTypeID(4);
			// The permission check runs for the user of the context acquired above.
			return containerMech.canAddChild(parentID , portalContext.getUserID(), xtype);
		} catch(PortalException pe) {
			ContextUtils.error(pe);
			return false;
		} finally {
			if (portalContext!=null) {
				releaseContext(portalContext);
			}
		}
	}

	public void addAttachment(FileItem fileItem, String fileEncoding) {
        // This runs outside the try, so a failure while loading the MIME table leaves as a
        // FacesException instead of being reported like the errors below.
        loadMimeType();
        IContext portalContext = null;
		try {
			// parent
			IThingID parentID = getContainerThingID();
			// Validation errors thrown here are caught by the catch-all below and reported through
			// ContextUtils.error, so callers of addAttachment never see them.
			if (parentID == null) {
				String s = ContextUtils.localizeMessage(FacesContext.getCurrentInstance(), 
						"com.talrero.caf.faces.resources.FacesPortalResources", "POP.018.0007.AttachmentsProvider", new String[] {fContainerID}, true);
				throw new FacesException(s);
			}
			// attachment
			if (fileItem == null) {
				String s = ContextUtils.localizeMessage(FacesContext.getCurrentInstance(), 
						"com.talrero.caf.faces.resources.FacesPortalResources", "POP.018.0010.AttachmentsProvider", new String[] {}, true);
				throw new FacesException(s);
			}
			// The context is acquired only after both checks pass, so failed validation needs no
			// release.
			portalContext = acquireContext();
			IBizPolicyManager bizPolicyMgr = (IBizPolicyManager)PortalSystem.getComponentProvider(IBizPolicyManager.class);
			IContainerPolicy containerPolicy = (IContainerPolicy)bizPolicyMgr.getBizPolicy(parentID);
			// Make sure the name is unique
			String uniqueName = containerPolicy.createUniqueName(portalContext, parentID , fileItem.getName());
            String mimeType = fileItem.getContentType();
            // Because && binds tighter than ||, a null type always triggers a guess, while
            // "application/octet-stream" triggers one only when no encoding was passed. For
            // example, octet-stream with "UTF-8" keeps the type as uploaded.
            if (mimeType == null  || mimeType.equals("application/octet-stream") && fileEncoding == null  ) {

                if(PortalSystem.isLibraryMode()){
                    String fileName = fileItem.getName();
                    // Takes the text after the last dot. For a name with no dot, lastIndexOf gives
                    // -1, so the whole name is used: "README" is looked up as ".readme".
                    String ext = fileName.substring(fileName.lastIndexOf('.') + 1);
                    // An unknown extension gives a null type, and getEncoding(null) then gives a
                    // null encoding.
                    mimeType =  m_mimeExtensions.get("." + ext.toLowerCase());
                    fileEncoding = getEncoding(mimeType);
                } else {
                    com.talrero.portal.framework.presentation.IMimeUtil mimeUtil = (IMimeUtil)MWSServiceHelper.lookupOSGIService(com.talrero.portal.framework.presentation.IMimeUtil.class);
                    // If the service knows no type for the name, the uploaded type and the passed
                    // encoding are kept unchanged.
                    if (mimeUtil.getContentTypeFromLocation(fileItem.getName()) != null) {
                        mimeType = mimeUtil.getContentTypeFromLocation(fileItem.getName());
                        fileEncoding = mimeUtil.getEncoding(mimeType);
                    }
                }
            }
			// Create property map for thing
			Map<String, Object> props = new HashMap<String, Object>();
			props.put("xtype", "content");
			props.put("name", uniqueName);
			if (!StringTools.isEmpty(fileEncoding)) {
				props.put("fileEncoding", fileEncoding);
			}

			IMechanicsManager mechManager = (IMechanicsManager)PortalSystem.getComponentProvider(IMechanicsManager.class);
			IContentMechanics contentMechanics = (IContentMechanics) mechManager.getMechanics("content");
			// The file bean is created under the name "newDoc", the same key it is stored under in
			// the property map.
			IPortalFileBean portalFileBean = contentMechanics.createFileBean("newDoc", fileItem.getInputStream(),
																				fileItem.getName(), mimeType, false);
			// set file content
			props.put("newDoc",portalFileBean);
			// Apply changes
			containerPolicy.createChild(portalContext, parentID , props);
			// Clearing the cache makes the next listAttachments include the new child.
			fAttachmentsList = null;
		} catch(Exception pe) {
			ContextUtils.error(pe);
		} finally {
			if (portalContext!=null) {
				releaseContext(portalContext);
			}
		}
	}
	
	/**
	 * @param attachmentID the attachment's thing ID to remove
	 */
	public void removeAttachment(String attachmentID) {
		// Validation failures throw FacesException. Only PortalException is caught below, so those
		// FacesExceptions reach the caller while portal errors are only reported.
		IContext portalContext = null;
		try {
			// parent
			IThingID parentID = getContainerThingID();
			if (parentID == null) {
				String s = ContextUtils.localizeMessage(FacesContext.getCurrentInstance(), 
						"com.talrero.caf.faces.resources.FacesPortalResources", "POP.018.0007.AttachmentsProvider", new String[] {fContainerID}, true);
				throw new FacesException(s);
			}
			// attachment
			if (StringTools.isEmpty(attachmentID)) {
				String s = ContextUtils.localizeMessage(FacesContext.getCurrentInstance(), 
						"com.talrero.caf.faces.resources.FacesPortalResources", "POP.018.0009.AttachmentsProvider", new String[] {}, true);
				throw new FacesException(s);
			}
			portalContext = acquireContext();
			// - acquire thingID
			IThingID contentId = (IThingID)PortalSystem.getPortalSystem().acquireURI(attachmentID);
			// Ownership check: a thing whose parent is not this container is refused, so only
			// direct children can be deleted through this provider.
			if (!parentID.equals(contentId.getThing().getParentID())) {
				String s = ContextUtils.localizeMessage(FacesContext.getCurrentInstance(), 
						"com.talrero.caf.faces.resources.FacesPortalResources", "POP.018.0011.AttachmentsProvider", new String[] {attachmentID}, true);
				throw new FacesException(s);
			}
			// delete child (content's thing)
			IBizPolicyManager bizPolicyMgr = (IBizPolicyManager)PortalSystem.getComponentProvider(IBizPolicyManager.class);
			IBasicPolicy basicPolicy = (IBasicPolicy)bizPolicyMgr.getBizPolicy(contentId);
			basicPolicy.delete(portalContext, contentId);
			fAttachmentsList = null;
		} catch(PortalException pe) {
			ContextUtils.error(pe);
		} finally {
			if (portalContext!=null) {
				releaseContext(portalContext);
			}
		}
	}
	
	/**
	 * Unlike addAttachment, every PortalException and IOException is rethrown wrapped in a
	 * FacesException, and the content type is used exactly as uploaded, with no MIME guessing.
	 */
	public void updateAttachment(String attachmentID, 
									FileItem fileItem, String fileEncoding) {
		IContext portalContext = null;
		try {
			// parent
			IThingID parentID = getContainerThingID();
			if (parentID == null) {
				String s = ContextUtils.localizeMessage(FacesContext.getCurrentInstance(), 
						"com.talrero.caf.faces.resources.FacesPortalResources", "POP.018.0007.AttachmentsProvider", new String[] {fContainerID}, true);
				throw new FacesException(s);
			}
			// attachment ID
			if (StringTools.isEmpty(attachmentID)) {
				String s = ContextUtils.localizeMessage(FacesContext.getCurrentInstance(), 
						"com.talrero.caf.faces.resources.FacesPortalResources", "POP.018.0009.AttachmentsProvider", new String[] {}, true);
				throw new FacesException(s);
			}
			// attachment
			if (fileItem == null) {
				String s = ContextUtils.localizeMessage(FacesContext.getCurrentInstance(), 
						"com.talrero.caf.faces.resources.FacesPortalResources", "POP.018.0010.AttachmentsProvider", new String[] {}, true);
				throw new FacesException(s);
			}
			portalContext = acquireContext();
			// - acquire thingID
			IThingID contentId = (IThingID)PortalSystem.getPortalSystem().acquireURI(attachmentID);
			if (!parentID.equals(contentId.getThing().getParentID())) {
				String s = ContextUtils.localizeMessage(FacesContext.getCurrentInstance(), 
						"com.talrero.caf.faces.resources.FacesPortalResources", "POP.018.0011.AttachmentsProvider", new String[] {attachmentID}, true);
				throw new FacesException(s);
			}
			// update content of child
			IBizPolicyManager bizPolicyMgr = (IBizPolicyManager)PortalSystem.getComponentProvider(IBizPolicyManager.class);
			IBasicPolicy contentPolicy = (IBasicPolicy)bizPolicyMgr.getBizPolicy(contentId);
			Map<String, Object> props = new HashMap<String, Object>();
			// The name changes only when the uploaded file name differs from the current one. For
			// example, replacing "a.txt" with "b.txt" sets the name to "b.txt", or to the unique
			// variant the container policy returns.
			if (!fileItem.getName().equals(contentId.getThing().getName())) {
				IContainerPolicy containerPolicy = (IContainerPolicy)bizPolicyMgr.getBizPolicy(parentID);
				// Make sure the name is unique
				String uniqueName = containerPolicy.createUniqueName(portalContext, parentID , fileItem.getName());
				props.put("name", uniqueName);
			}
			// The uploaded file name is recorded on every update, whether or not the name changed.
			props.put("originalFilePath", fileItem.getName());
			if (!StringTools.isEmpty(fileEncoding)) {
				props.put("fileEncoding", fileEncoding);
			} 
			IMechanicsManager mechManager = (IMechanicsManager)PortalSystem.getComponentProvider(IMechanicsManager.class);
			IContentMechanics contentMechanics = (IContentMechanics) mechManager.getMechanics("content");
			IPortalFileBean portalFileBean = contentMechanics.createFileBean("newDoc", fileItem.getInputStream(),
																				fileItem.getName(), fileItem.getContentType(), false);
			props.put("newDoc",portalFileBean);
			contentPolicy.updateProperties(portalContext, contentId, props);
			fAttachmentsList = null;
		} catch(PortalException pe) {
			throw new FacesException(pe);
		} catch (IOException ioe) {
			throw new FacesException(ioe);
		} finally {
			if (portalContext!=null) {
				releaseContext(portalContext);
			}
		}
	}

	/**
	 * If the container does not resolve, an error is reported and an empty list is returned
	 * without touching the cache. Otherwise the cached field itself is returned.
	 */
	public List<IAttachmentItem> listAttachments() {
		try {
			// parent
			IThingID parentID = getContainerThingID();
			if (parentID == null) {
				String s = ContextUtils.localizeMessage(FacesContext.getCurrentInstance(), 
						"com.talrero.caf.faces.resources.FacesPortalResources", "POP.018.0007.AttachmentsProvider", new String[] {fContainerID}, true);
				ContextUtils.error(s);
				return Collections.emptyList();
			}
			_listAttachments(parentID);
		} catch(PortalException pe) {
			throw new FacesException(pe);
		}
		return fAttachmentsList;
	}
	
	protected void _listAttachments(IThingID parentID) throws PortalException {
		IContext portalContext = null;
		try {
			// Once built, the list is reused until refresh or a successful add, update or remove
			// sets it back to null.
			if (fAttachmentsList != null) {
				return;
			}
			// The list is assigned before the checks below. An early return therefore leaves an
			// empty list cached, which stays until the cache is cleared.
			fAttachmentsList = new ArrayList<IAttachmentItem>();
			portalContext = acquireContext();

			IMechanicsManager mechManager = (IMechanicsManager)PortalSystem.getComponentProvider(IMechanicsManager.class);
			IMechanics mech = mechManager.getMechanics(parentID);
			if (!(mech instanceof IContainerMechanics)) {
				String s = ContextUtils.localizeMessage(FacesContext.getCurrentInstance(), 
						"com.talrero.caf.faces.resources.FacesPortalResources", "POP.018.0008.AttachmentsProvider", new String[] {fContainerID}, true);
				ContextUtils.error(s);
				return;
			}
			IContainerMechanics containerMechanics = (IContainerMechanics)mech;
			if (!containerMechanics.canListChildren(parentID, portalContext.getUserID(), null)) {
				return;
			}
			IThingIDList childrenList = containerMechanics.listChildren(parentID);
			if (childrenList == null) {
				return;
			} else {
				for (int i = 0; i < childrenList.size(); i++) {
					IThingID child = childrenList.getThingID(i);
					// only content things (type ID 4) are attachments
					if (child.getTypeID() != 4) {
						continue;
					}
					IContentMechanics contentMechanics = (IContentMechanics) mechManager.getMechanics(child);
					// Content the user may not view is skipped rather than causing an error.
					if (!contentMechanics.canViewContent(child, portalContext.getUserID(), null)) {
						continue;
					}
					IView thingView = contentMechanics.view(child);
					// The attachment ID is the child's string form, which removeAttachment and
					// updateAttachment later turn back into a thing ID with acquireURI.
					String attachmentId = child.toString();
					String fileName = (String)thingView.getProperty("name");
					String contentType = (String)thingView.getProperty("mimeType");
					long contentLength = ((Long)thingView.getProperty("contentLength")).longValue();
					String downloadLink = contentMechanics.getLink(child, "content");
					fAttachmentsList.add(new PortalAttachmentItem(attachmentId, fileName, contentType, contentLength, downloadLink));
				}
			}

		} finally {
			if (portalContext!=null) {
				releaseContext(portalContext);
			}
		}
	}

	/**
	 * @see com.talrero.caf.faces.data.attachments.IAttachmentsProvider#getHasAttachments()
	 */
	public boolean getHasAttachments() {
		// Unlike listing, this counts every child, whatever its type or view permission, and it
		// does not use the cache. It can therefore return true while listAttachments returns an
		// empty list.
		IContext portalContext = null;
		try {
			// parent
			IThingID parentID = getContainerThingID();
			if (parentID == null) {
				return false;
			}
			portalContext = acquireContext();

			IMechanicsManager mechManager = (IMechanicsManager)PortalSystem.getComponentProvider(IMechanicsManager.class);
			IMechanics mech = mechManager.getMechanics(parentID);
			if (!(mech instanceof IContainerMechanics)) {
				String s = ContextUtils.localizeMessage(FacesContext.getCurrentInstance(), 
						"com.talrero.caf.faces.resources.FacesPortalResources", "POP.018.0008.AttachmentsProvider", new String[] {fContainerID}, true);
				ContextUtils.error(s);
				return false;
			}
			IContainerMechanics containerMechanics = (IContainerMechanics)mech;
			if (!containerMechanics.canListChildren(parentID, portalContext.getUserID(), null)) {
				return false;
			}
			IThingIDList childrenList = containerMechanics.listChildren(parentID);
			if (childrenList == null) {
				return false;
			} else {
				return childrenList.size() > 0;
			}
		} catch(PortalException pe) {
			throw new FacesException(pe);
		} finally {
			if (portalContext!=null) {
				releaseContext(portalContext);
			}
		}
	}

	/**
	 * @return the useWebDav
	 */
	public boolean isUseWebDav() {
		return useWebDav;
	}

	/**
	 * @param useWebDav the useWebDav to set
	 */
	public void setUseWebDav(boolean useWebDav) {
		this.useWebDav = useWebDav;
	}
	
	/**
	 * Acquires IContext
	 * @return IContext
	 * @throws PortalException
	 */
	protected IContext acquireContext() throws PortalException {
		IContextProvider cp = (IContextProvider) PortalSystem.getComponentProvider(IContextProvider.class);
		return cp.acquireContext(true);
	}

	/**
	 * Releases IContext.
	 * 
	 * @param context
	 */
	protected void releaseContext(IContext context) {
	}

    private void loadMimeType(){
        // A fresh map replaces the static one on each call, so entries from an earlier load do not
        // carry over.
        m_mimeExtensions = new HashMap<String, String>();
        Properties mimeTypesTemp = null;
        try{
            // A system property path overrides the bundled classpath resource. If the property
            // names a file that does not exist, no stream is opened and the table stays empty.
            String mimeTypeLocation = System.getProperty(MIME_CONFIG_FILE);
            InputStream inputStream = null;
            if(mimeTypeLocation == null){
                inputStream = this.getClass().getClassLoader().getResourceAsStream("mws-config/mimeTypes.properties");
            } else if(mimeTypeLocation != null){
                File file = new File(mimeTypeLocation);
                if (file.exists()){
                    inputStream = new FileInputStream(mimeTypeLocation);
                }
            }
            mimeTypesTemp = new Properties();
            if(inputStream != null){
                mimeTypesTemp.load(inputStream);
                inputStream.close();
            }
        } catch (Exception e) {
            throw new FacesException(e);
        }

        // Every loaded entry is copied as a string pair into the shared map.
        Enumeration<Object> keys = mimeTypesTemp.keys();
        String key;
        String value;
        while (keys.hasMoreElements()) {
            key = (String)keys.nextElement();
            value = mimeTypesTemp.getProperty(key);
            m_mimeExtensions.put(key, value);
        }
  }

    /**
     * Extracts the charset parameter value. For "text/html; charset=UTF-8; q=1", start points just
     * past "charset=" and end at the following ';', giving "UTF-8". Without a trailing ';' the
     * rest of the string is taken. The match is case-sensitive, so "Charset=" gives null.
     */
    public static String getEncoding(String mimeType) {
        String encoding = null;
        if (mimeType != null) {
            int charsetIndex = mimeType.indexOf(CHARSET_EQUALS);
            if (charsetIndex != -1) {
                int start = charsetIndex + CHARSET_EQUALS.length();
                int end = mimeType.indexOf(';', start);
                if (end != -1) {
                    encoding = mimeType.substring(start, end).trim();
                }
                else {
                    encoding = mimeType.substring(start).trim();
                }
                // A charset parameter with an empty or blank value, such as "text/plain;
                // charset=", gives null rather than an empty string.
                if (encoding.length()<1) {
                    encoding = null;
				}
			}
        }
        return encoding;
    }
}
