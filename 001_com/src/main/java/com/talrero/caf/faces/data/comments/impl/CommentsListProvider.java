package com.talrero.caf.faces.data.comments.impl;

import com.zallador.mws.osgi.MWSServiceHelper;
import com.talrero.caf.faces.bean.BaseFacesSessionBean;
import com.talrero.caf.faces.data.comments.ICommentEntry;
import com.talrero.caf.faces.data.comments.ICommentsListProvider;
import com.talrero.caf.faces.data.portal.PortalContainerModel;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.IContextProvider;
import com.talrero.portal.bizPolicy.biz.IBizPolicyManager;
import com.talrero.portal.bizPolicy.biz.meta.IBasicPolicy;
import com.talrero.portal.bizPolicy.biz.meta.IContainerPolicy;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.storage.IContainerMechanics;
import com.talrero.portal.mech.storage.IContentMechanics;
import com.talrero.portal.service.access.IAclManager;
import com.talrero.portal.service.access.IAclManagerFactory;
import com.talrero.portal.service.global.IGlobalProvider;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.fileupload.FileItem;

/**
 * Provides the list of {@link ICommentEntry}s for given container or for given
 * comment entry resource. List can be updated or deleted using specified user's
 * context.
 */
public class CommentsListProvider extends BaseFacesSessionBean implements
		ICommentsListProvider {
	/**
	 * Common part of the alias name which used to map ACL manager for specified
	 * resource type: acl.resource.type.*resource.type*
	 */
	private static final String ACL_MANAGER_ALIAS_PREFIX = "acl.resource.type.";

	/**
	 * Portal X-Type identifier for Comment Entry resource.
	 */
	static final String COMMENT_ENTRY_XTYPE_NAME = "wm_xt_comment_entry";

	/**
	 * Portal context associated with this component.
	 */
	protected IContext context;

	/**
	 * ID of container with comments.
	 */
	protected String containerID;

	/**
	 * URI of the container with comments.
	 */
	protected IURI containerURI;

	/**
	 * Collection of comments representing this component.
	 */
	protected ICommentEntry[] comments;

	/**
	 * ACL manager.
	 */
	private IAclManager aclManager;

	/**
	 * Default constructor.
	 * 
	 * @throws PortalException
	 */
	public CommentsListProvider() throws PortalException {
		// The user context is acquired once here, and acquireContext hands out this same context
		// for every operation on the bean. The ACL manager is bound separately, to the admin
		// user's name.
		IContextProvider cp = (IContextProvider) PortalSystem
				.getComponentProvider(IContextProvider.class);
		this.context = cp.acquireContext(true);

		// Any failure while building the ACL manager is rethrown as PortalException, so
		// construction fails instead of leaving aclManager null.
		try {
			/* ACL manager must work with admin context */
			IContext adminCtx = cp.acquireAdminContext();
			// In library mode the manager class is resolved through the portal alias lookup in
			// createAclManager. Otherwise it comes from the OSGi IAclManagerFactory service. Both
			// paths bind the admin user and the "mws_securityrealm" resource type.
			if (PortalSystem.isLibraryMode()) {
				this.aclManager = createAclManager(adminCtx.getUserID()
						.getThing().getName(), "mws_securityrealm");
			} else {
				IAclManagerFactory amf = (IAclManagerFactory) MWSServiceHelper
						.lookupOSGIService(IAclManagerFactory.class);
				aclManager = amf.createAclManager(adminCtx.getUserID()
						.getThing().getName(), "mws_securityrealm");
			}

		} catch (Exception e) {
			throw new PortalException(e);
		}

	}

	/**
	 * 
	 * Create a new IAclManager implementation based on the resource type
	 * 
	 * @param userID
	 *            The userID of the user to create manager for
	 * 
	 * @param resourceType
	 *            The resource type the manager works with
	 * 
	 * @return An IAclManager bound to the specified userID and resource type
	 * @throws Exception
	 */
	public IAclManager createAclManager(String userID, String resourceType)
			throws Exception {

		// Example: resource type "mws_securityrealm" gives the alias
		// "acl.resource.type.mws_securityrealm".
		String resourceTypeAlias = ACL_MANAGER_ALIAS_PREFIX + resourceType;

		IThingID resourceTypeID = (IThingID) PortalSystem.getPortalSystem()
				.acquireURI(resourceTypeAlias);

		// An alias that does not resolve is an error; a null manager is never returned.
		if (resourceTypeID != null) {

			IGlobalProvider gp = (IGlobalProvider) PortalSystem
					.getComponentProvider(IGlobalProvider.class);

			// The fully qualified manager class name is stored as the alias thing's description,
			// read in the portal system locale's language. It must name an IAclManager with a
			// public no-argument constructor.
			String aclManagerClass = resourceTypeID.getThing().getDescription(
					gp.getPortalSystemLocale().getLanguage());

			IAclManager aclManager = (IAclManager) Class.forName(
					aclManagerClass).newInstance();
			aclManager.setResourceType(resourceType);
			aclManager.setUserID(userID);

			return aclManager;
		} else {
			throw new Exception("Unknown resource type: " + resourceType);
		}
	}

	/**
	 * Return the identifier of the container with comments.
	 * 
	 * @return the identifier of the container with comments.
	 */
	public String getContainerID() {
		return containerID;
	}

	/**
	 * Set the identifier of the container with comments.
	 * 
	 * @param containerID
	 *            the identifier of the container with comments
	 * @throws PortalException
	 */
	public void setContainerID(String containerID) throws PortalException {
		// The URI is resolved and the cached list dropped only when the ID changes. Setting the
		// same ID again from the view keeps the cache.
		if (this.containerID == null || !this.containerID.equals(containerID)) {
			this.containerID = containerID;
			this.containerURI = PortalContainerModel.getURI(containerID);
			refresh();
		}
	}

	/**
	 * Facility for JAF which must be called when complete faces processing is
	 * complete. The internal objects should do any required cleanup
	 */
	protected void release() {
		comments = null;
	}

	/**
	 * Adds new comment to the associated container.
	 * 
	 * @param text
	 *            the text of the comment to add
	 * @param isHtml
	 *            Whether the added text is html
	 * @param attachments
	 *            the list of the attachments
	 * @throws Exception
	 */
	public String addComment(String text, boolean isHtml,
			List<FileItem> attachments) throws Exception {

		IBizPolicyManager bpm = (IBizPolicyManager) PortalSystem
				.getComponentProvider(IBizPolicyManager.class);
		// Comments are created as children of the container, so the container's policy is cast to
		// IContainerPolicy.
		IContainerPolicy cp = (IContainerPolicy) bpm.getBizPolicy(containerURI);

		Map<String, Object> properties = new HashMap<String, Object>();

		properties.put("xtype", COMMENT_ENTRY_XTYPE_NAME);
		properties.put("htmlText", isHtml);
		properties.put("text", text);
		properties.put("_update_attachments", attachments);
		// Example name: "comment-" + current millis + "-" + a number from 0 to 99. nextDouble is
		// below 1, so 0.374 gives 37.
		properties
				.put("name", "comment-" + System.currentTimeMillis() + "-"
						+ ((int) (new SecureRandom().nextDouble() * 100)));

		// Release is a no-op here, but it stays in finally so a subclass overriding acquireContext
		// and releaseContext stays balanced.
		IContext context = acquireContext();

		String result = null;
		try {
			IThingID entryID = cp.createChild(context,
					(IThingID) containerURI, properties);

			result = entryID.toString();

			// The realm is applied through the admin-bound ACL manager, only after the entry
			// exists, using the new entry's ID string.
			aclManager.applySecurityRealmToResource(result, "", true);
		} finally {
			releaseContext(context);
		}
		// Reached only when creation succeeded; a failure propagates and keeps the cached list.
		refresh();
		return result;
	}

	/**
	 * Checks is current user has permission to create new comments in linked
	 * container.
	 * 
	 * @return whether current user can create new comments
	 * @throws Exception
	 */
	public boolean canCreateComment() throws Exception {
		IBizPolicyManager bpm = (IBizPolicyManager) PortalSystem
				.getComponentProvider(IBizPolicyManager.class);

		IBasicPolicy bp = (IBasicPolicy) bpm.getBizPolicy(containerURI);

		IContext context = acquireContext();
		try {
			// Creation is checked as an "addChild" of the comment X-Type on the container, not on
			// any existing comment.
			return bp.canUser(context, containerURI, "addChild",
					COMMENT_ENTRY_XTYPE_NAME);
		} finally {
			releaseContext(context);
		}
	}

	/**
	 * Checks is current user has permission to delete specified comment from
	 * linked container.
	 * 
	 * @param commentID
	 *            the identifier of the comment
	 * 
	 * @return whether current user can delete comment
	 * @throws Exception
	 */
	public boolean canDeleteComment(String commentID) throws Exception {

		IURI commentURI = PortalContainerModel.getURI(commentID);

		IBizPolicyManager bpm = (IBizPolicyManager) PortalSystem
				.getComponentProvider(IBizPolicyManager.class);

		IBasicPolicy bp = (IBasicPolicy) bpm.getBizPolicy(commentURI);

		IContext context = acquireContext();
		try {
			return bp.canUser(context, commentURI, "delete", null);
		} finally {
			releaseContext(context);
		}
	}

	/**
	 * Checks is current user has permission to update specified comment from
	 * linked container.
	 * 
	 * @param commentID
	 *            the identifier of the comment
	 * 
	 * @return whether current user can update comment
	 * @throws Exception
	 */
	public boolean canUpdateComment(String commentID) throws Exception {

		IURI commentURI = PortalContainerModel.getURI(commentID);

		IBizPolicyManager bpm = (IBizPolicyManager) PortalSystem
				.getComponentProvider(IBizPolicyManager.class);

		IBasicPolicy bp = (IBasicPolicy) bpm.getBizPolicy(commentURI);

		IContext context = acquireContext();
		try {
			return bp.canUser(context, commentURI, "updateProperties", null);
		} finally {
			releaseContext(context);
		}
	}

	/**
	 * Deletes specified comment.
	 * 
	 * @param commentID
	 *            the identifier of the comment
	 * 
	 * @throws Exception
	 */
	public void deleteComment(String commentID) throws Exception {
		IURI commentURI = PortalContainerModel.getURI(commentID);

		IBizPolicyManager bpm = (IBizPolicyManager) PortalSystem
				.getComponentProvider(IBizPolicyManager.class);
		IBasicPolicy bp = (IBasicPolicy) bpm.getBizPolicy(commentURI);

		IMechanicsManager mm = (IMechanicsManager) PortalSystem
				.getComponentProvider(IMechanicsManager.class);

		IContainerMechanics mechanics = (IContainerMechanics) mm
				.getMechanics(commentURI);

		// When the comment has no container mechanics or no child list, the method returns without
		// a permission check and deletes nothing.
		if (!(mechanics instanceof IContainerMechanics)) {
			return;
		}

		IThingIDList childrenList = mechanics
				.listChildren((IThingID) commentURI);

		if (childrenList == null) {
			return;
		}

		// Permission is checked before any attachment is destroyed, so a refused delete leaves the
		// comment and its attachments intact.
		if (!canDeleteComment(commentID)) {
			throw new Exception("Not allowed to delete comment: " + commentID);
		}

		/* Manually destroying resources. */
		for (int j = 0; j < childrenList.size(); j++) {
			// Attachment content is destroyed through its own content mechanics before the comment
			// is deleted. Other child types are skipped here.
			IThingID child = childrenList.getThingID(j);

			// content (attachment) children only
			if (child.getTypeID() == 4) {

				IContentMechanics contentMechanics = (IContentMechanics) mm
						.getMechanics(child);

				contentMechanics.destroy(child);
			}
		}

		IContext context = acquireContext();
		try {
			bp.delete(context, commentURI);
		} finally {
			releaseContext(context);
		}
		refresh();
	}

	/**
	 * Returns the list of {@link ICommentEntry}s for associated container.
	 * 
	 * @return the list of {@link ICommentEntry}s for associated container.
	 * @throws Exception
	 */
	public ICommentEntry[] getCommentsList() throws Exception {
		// The array stays cached until refresh or release clears it. Every mutating method calls
		// refresh, so the next read lists the container again.
		if (comments == null) {
			IThingIDList idList;

			IMechanicsManager mm = (IMechanicsManager) PortalSystem
					.getComponentProvider(IMechanicsManager.class);

			IContainerMechanics cm = (IContainerMechanics) mm
					.getMechanics(containerURI);

			idList = cm.listChildren((IThingID) containerURI);

			comments = new ICommentEntry[idList.size()];

			/* Inverting order of comments. */
			int k = idList.size() - 1;

			// Children are stored in reverse listing order: a listing [a, b, c] yields [c, b, a].
			for (int i = 0; i < idList.size(); i++) {
				comments[k--] = new CommentEntry(idList.getThingID(i));
			}
		}
		return comments;
	}

	/**
	 * Updates specified comment.
	 * 
	 * @param commentID
	 *            the identifier of the comment
	 * @param text
	 *            the new text of the comment
	 * @param attachments
	 *            the list of the attachments
	 * @param deleteAttachments
	 *            the list of the attachments to delete
	 * 
	 * @throws Exception
	 */
	public void updateComment(String commentID, String text,
			List<FileItem> attachments, List<String> deleteAttachments)
			throws Exception {

		IURI commentURI = PortalContainerModel.getURI(commentID);

		IBizPolicyManager bpm = (IBizPolicyManager) PortalSystem
				.getComponentProvider(IBizPolicyManager.class);

		IBasicPolicy bp = (IBasicPolicy) bpm.getBizPolicy(commentURI);

		Map<String, Object> properties = new HashMap<String, Object>();
		properties.put("text", text);
		properties.put("_update_attachments", attachments);
		properties.put("_delete_attachments", deleteAttachments);

		IContext context = acquireContext();
		try {
			// Both attachment lists are passed through as given, including null.
			bp.updateProperties(context, commentURI, properties);
		} finally {
			releaseContext(context);
		}
		refresh();
	}

	/**
	 * Reloads data from server. This will release any internal comments
	 * collection. Call before calling any getter methods, to get the most
	 * up-to-date.
	 */
	public void refresh() {
		comments = null;
	}

	/**
	 * Called when context is required. While unused here, a subclass might want
	 * to perform some operations on the context prior to use.
	 * 
	 * @return Context
	 */
	protected IContext acquireContext() {
		// Returns the context acquired in the constructor, the same one on every call.
		return context;
	}

	/**
	 * Called when the context is no longer needed.
	 * 
	 * @param context
	 *            the context to release
	 */
	protected void releaseContext(IContext context) {

	}

}
