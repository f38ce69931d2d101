/*
 * Builds the attachment list for a portal folder. It asks the folder's container mechanics for its
 * children and wraps each viewable content child as a PortalAttachmentItem. The list is built once
 * per instance in fAttachmentsList, and later calls return at once. When WebDAV is in use, each
 * download link is rebuilt from the front-end URL plus the encoded folder path from just below the
 * root down to the parent, followed by the file name.
 */
package com.talrero.caf.faces.data.attachments;

import com.talrero.caf.faces.context.ContextUtils;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.storage.IContainerMechanics;
import com.talrero.portal.mech.storage.IContentMechanics;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.service.view.IView;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.cluster.IClusterProvider;
import com.talrero.rtl.encode.URLEncoder;

import java.util.ArrayList;
import java.util.Date;

import javax.faces.FacesException;
import javax.faces.context.FacesContext;

public class PortalContainerAttachmentsProvider extends BasePortalContainerAttachmentsProvider
{

   // - Constants -
   private static final long serialVersionUID = -5663915264966625142L;

   // - Public Methods -

   @Override
   public String getContainerID()
   {
      return super.getContainerID();
   }

   @Override
   public void setContainerID(String containerID)
   {
      super.setContainerID(containerID);
   }

   // - Protected and Private Methods -

   /**
    * Get attachments for content container via portal mechanics. Lists the children of the
    * container and builds an attachment item from a view of each viewable content child.
    */
   @Override
   protected void _listAttachments(IThingID parentID) throws PortalException
   {
      IContext portalContext = null;
      try
      {
         // If we've already loaded this container's attachments, then just pass
         if (fAttachmentsList != null)
         {
            return;
         }
         // The list is assigned before any check, so an access denial or a non-container parent
         // leaves an empty list that is still cached and stops later attempts.
         fAttachmentsList = new ArrayList<>();

         portalContext = acquireContext();
         IMechanicsManager mechManager = (IMechanicsManager) PortalSystem
            .getComponentProvider(IMechanicsManager.class);
         IMechanics mech = mechManager.getMechanics(parentID);
         if (mech instanceof IContainerMechanics)
         {
            IContainerMechanics containerMechanics = (IContainerMechanics) mech;

            // The list permission is checked only when the context traits report hasAccess();
            // otherwise children are listed without that check. A denied user ends up with the
            // empty list.
            if (portalContext.getTraits().hasAccess() && !containerMechanics.canListChildren(parentID, portalContext.getUserID(), null))
            {
               return;
            }

            IThingIDList childrenList = containerMechanics.listChildren(parentID);

            if (childrenList != null)
            {
               // loop through all folder children and process only content
               for (int i = 0; i < childrenList.size(); i++)
               {
                  IThingID child = childrenList.getThingID(i);
                  // type 4 is content
                  if (child.getTypeID() == 4)
                  {
                     IContentMechanics contentMechanics = 
                           (IContentMechanics) mechManager.getMechanics(child);

                     // Each child follows the same pattern: unviewable content is skipped only
                     // when hasAccess() is true.
                     if (portalContext.getTraits().hasAccess() && !contentMechanics.canViewContent(child,
                        portalContext.getUserID(), null))
                     {
                        continue;
                     }

                     IView thingView = contentMechanics.view(child);

                     // build attachment item
                     String attachmentId = child.toString();
                     // Name, date, MIME type and length are read from the view by property key,
                     // and contentLength is unboxed to a long.
                     String fileName = (String) thingView.getProperty("name");
                     Date lastModified = (Date) thingView.getProperty("lastModifiedDate");
                     String contentType = (String) thingView.getProperty("mimeType");
                     long contentLength = (Long) thingView.getProperty("contentLength");
                     String downloadLink = contentMechanics.getLink(child, "content");
                     // With WebDAV, the mechanics link is replaced. For example, parent folder
                     // Docs under Projects under the root, with file report.txt, gives
                     // frontEndUrl/wm_mws_config/repository/mws/Projects/Docs/report.txt.
                     if (isUseWebDav())
                     {
                        downloadLink = setWebDavURL(parentID) +  "/" + encodeWebDavUrl(fileName);
                     }

                     PortalAttachmentItem attachmentItem = new PortalAttachmentItem(attachmentId, fileName, contentType,
                        contentLength, downloadLink);
                     // Set last modification date
                     attachmentItem.setLastModifiedDate(lastModified);
                     // save attachment in list
                     fAttachmentsList.add(attachmentItem);
                  }
               }
            }
         }
         else
         {
            // Parent is not a container
            String s = ContextUtils.localizeMessage(FacesContext.getCurrentInstance(),
               "com.talrero.caf.faces.resources.FacesPortalResources",
               "POP.018.0008.AttachmentsProvider", new String[] { fContainerID }, true);
            // A non-container parent is reported as a localized Faces error naming fContainerID,
            // and the method returns normally with an empty list.
            ContextUtils.error(s);
         }
      }   
      catch (Exception e)
      {
         // Every exception, runtime ones included, is rethrown wrapped in PortalException.
         throw new PortalException(e);
      }
      finally
      {
         // The context is released only if it was acquired, and this also runs on the early
         // returns and on failure.
         if (portalContext != null)
         {
            releaseContext(portalContext);
         }
      }	  
   }

   protected String setWebDavURL(IThingID parentId)
   {
      try
      {
         // Front end URL of the portal
         IClusterProvider cp = (IClusterProvider) PortalSystem.getComponentProvider(IClusterProvider.class);
         String frontEndUrl = cp.getFrontEndUrl().toString();
         // Obtain the root folder 
         IThingID rootThing = (IThingID) PortalSystem.getPortalSystem().acquireURI("folder.root");

         StringBuffer buf = new StringBuffer();
         // The path starts with the parent's own encoded name, and each loop step prepends the
         // next ancestor, so the segments end up ordered from the root side downward.
         buf.append(encodeWebDavUrl(parentId.getThing().getName()));

         parentId = parentId.getThing().getParentID();

         // While the parent has not reached the root, prepend the name of the folder being traversed
         while(!rootThing.getThing().getName().equalsIgnoreCase(parentId.getThing().getName()) )
         {
            buf.insert(0, encodeWebDavUrl(parentId.getThing().getName()) + "/");
            parentId = parentId.getThing().getParentID();            
         }
         return frontEndUrl +  "/wm_mws_config/repository/mws/" + buf.toString() ;
      }
      catch(Exception e)
      {
         // Lookup or traversal failures become unchecked FacesException.
         throw new FacesException(e);
      }

   }

   /**
    * URL-encode the input string for use in a WebDAV URL. An encoded apostrophe (%27)
    * is encoded a second time as %2527.
    */
   protected static String encodeWebDavUrl(String value) throws Exception
   {
      value = URLEncoder.encoder().encode(value);
      value = value.replace("%27", "%2527");
      return value;
   }

}
