/*
 * Represents a portal content thing as an attachment. It answers icon-URL and delete/update
 * permission queries through the portal's mechanics services, and exposes the stored bytes as a
 * commons-fileupload FileItem. Permission checks resolve the attachment ID to a thing ID and look
 * up its mechanics. They return false when the ID is empty or the mechanics are not content
 * mechanics, and they rethrow PortalException as FacesException. getFileItem lazily builds one
 * PortalContentFileItem per instance and reuses it; that wrapper reads content from the content
 * store it resolved when it was constructed.
 */
package com.talrero.caf.faces.data.attachments;

import com.zallador.mws.osgi.MWSServiceHelper;
import com.talrero.caf.common.FileUtil;
import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.IContextProvider;
import com.talrero.portal.framework.presentation.IIconMapUtil;
import com.talrero.portal.framework.presentation.IMimeUtil;
import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.storage.IContentMechanics;
import com.talrero.portal.service.content.IContentStore;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.cluster.IClusterProvider;
import com.talrero.rtl.encode.JSEncoder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import javax.faces.FacesException;
import javax.faces.context.FacesContext;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileItemHeaders;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class wraps portal content things that are used as attachments. Provides access 
 * to the content as a FileItem.
 */
public class PortalAttachmentItem extends AttachmentItem
{
   // - Constants -

   private static final long serialVersionUID = 1L;

   // - Members -

   private Logger logger = LoggerFactory.getLogger(getClass());

   //缓存FileItem数据
   private FileItem fileItem;

   // - Construction -

   /**
    * Constructor.
    */
   public PortalAttachmentItem()
   {
      super();
   }

   /**
    * Constructor.
    * 
    * @param id ID of attachment.
    * @param fileName Name of attachment.
    * @param contentType Content type of attachment.
    * @param contentLength Length of attachment.
    * @param downloadLink Link to attachment content.
    */
   public PortalAttachmentItem(String id, String fileName, String contentType, long contentLength, String downloadLink)
   {
      super(id, fileName, contentType, contentLength, downloadLink);
   }

   /**
    * Get URL for icon that represents this attachment.
    */
   @Override
   public String getIconUrl()
   {
      // The URL is computed once and cached in fIconUrl, so later calls return the cached value
      // even if the request or the content type has changed since.
      if (fIconUrl == null)
      {
         // Attempt to get prefix for URL
         StringBuffer buf = new StringBuffer(256);
         // The current request's scheme, host and port are preferred, so the URL matches how the
         // user reached the server; with no Faces context or no request, the cluster front-end URL
         // becomes the prefix instead.
         FacesContext facesContext = FacesContext.getCurrentInstance();
         if (facesContext != null && facesContext.getExternalContext().getRequest() != null)
         {
            HttpServletRequest request = (HttpServletRequest) facesContext.getExternalContext().getRequest();
            buf.append(request.getScheme()).append("://");
            buf.append(JSEncoder.encoder().encode(request.getServerName()));
            int port = request.getServerPort();
            if ((port > 0) && (port != 80) && (port != 443))
            {
               buf.append(':').append(port);
            }
         }
         else
         {
            IClusterProvider cp = (IClusterProvider) PortalSystem.getComponentProvider(IClusterProvider.class);
            buf.append(cp.getFrontEndUrl());
         }
         buf.append("/ui/images/");
         // In library mode the URL ends at the images directory, with no icon file name appended.
         if (!PortalSystem.isLibraryMode())
         {
            IMimeUtil mu = (IMimeUtil) MWSServiceHelper.lookupOSGIService(IMimeUtil.class);
            String contentType = mu.stripEncoding(getContentType());
            // A null stripped content type becomes an empty string, so the icon map lookup never
            // receives null.
            if (contentType == null)
            {
               contentType = "";
            }
            IIconMapUtil imu = (IIconMapUtil) MWSServiceHelper.lookupOSGIService(IIconMapUtil.class);
            buf.append(imu.getIconName(contentType));
         }
         fIconUrl = buf.toString();
      }
      return fIconUrl;
   }

   /**
    * Determine if attachment is deletable by current user context. This
    * first attempts to acquire the content thing represented by this attachment, then
    * acquires the content mechanics for that content and returns the permissions returned
    * by those mechanics.
    * 
    * @return True if the user may delete this attachment, false otherwise.
    */
   @Override
   public boolean isDeletable()
   {
      // An item without an ID, such as one built with the no-arg constructor, is never deletable,
      // and no portal lookup is made.
      if (StringTools.isEmpty(getId()))
      {
         return false;
      }
      try
      {
         IThingID contentId = (IThingID) PortalSystem.getPortalSystem().acquireURI(getId());
         IContextProvider cp = (IContextProvider) PortalSystem.getComponentProvider(IContextProvider.class);
         // The context is acquired only to read the current user's ID for the permission check.
         IContext portalContext = cp.acquireContext(true);
         IMechanicsManager mechMgr = (IMechanicsManager) PortalSystem.getComponentProvider(IMechanicsManager.class);
         IMechanics mech = mechMgr.getMechanics(contentId);
         // Things whose mechanics are not content mechanics, including null mechanics, are
         // reported as not deletable instead of failing.
         if (!(mech instanceof IContentMechanics))
         {
            return false;
         }
         IContentMechanics contentMech = (IContentMechanics) mech;
         return contentMech.canDelete(contentId, portalContext.getUserID());
      }
      catch (PortalException pe)
      {
         throw new FacesException(pe);
      }
   }

   /**
    * Determine if attachment is updatable/editable by current user context. This
    * first attempts to acquire the content thing represented by this attachment, then
    * acquires the content mechanics for that content and returns the permissions returned
    * by those mechanics.
    * 
    * @return True if the user has editor access to this attachment, false otherwise.
    */
   @Override
   public boolean isUpdatable()
   {
      if (StringTools.isEmpty(getId()))
      {
         return false;
      }
      try
      {
         IThingID contentId = (IThingID) PortalSystem.getPortalSystem().acquireURI(getId());
         // getContentMechanics resolves the same ID again and returns null for non-content things,
         // which becomes false here.
         IContentMechanics contentMech = getContentMechanics();
         if (contentMech == null)
         {
            return false;
         }
         IContextProvider cp = (IContextProvider) PortalSystem.getComponentProvider(IContextProvider.class);
         IContext portalContext = cp.acquireContext(true);

         // Both content-update and property-update rights are required; lacking either one gives
         // false.
         return (contentMech.canUpdateContent(contentId, portalContext.getUserID()) && contentMech.canUpdateProperties(
            contentId, portalContext.getUserID()));
      }
      catch (PortalException pe)
      {
         throw new FacesException(pe);
      }
   }

   /**
    * Get the content mechanics for the content thing represented by this attachment.
    * 
    * @return The content mechanics, or null if there is no ID or the thing is not content.
    */
   private IContentMechanics getContentMechanics() throws FacesException
   {
      if (StringTools.isEmpty(getId()))
      {
         return null;
      }
      try
      {
         IThingID contentId = (IThingID) PortalSystem.getPortalSystem().acquireURI(getId());
         IMechanicsManager mechMgr = (IMechanicsManager) PortalSystem.getComponentProvider(IMechanicsManager.class);
         IMechanics mech = mechMgr.getMechanics(contentId);
         if (!(mech instanceof IContentMechanics))
         {
            return null;
         }
         IContentMechanics contentMech = (IContentMechanics) mech;
         return contentMech;
      }
      catch (PortalException pe)
      {
         // Failures while acquiring the URI or the mechanics surface as unchecked FacesException,
         // so callers need no PortalException handling.
         throw new FacesException(pe);
      }
   }

   // - Content FileItem wrapper

   protected static class PortalContentFileItem implements FileItem
   {
      private static final long serialVersionUID = 1L;

      private Logger logger = LoggerFactory.getLogger(getClass());

      /**
       * The owning attachment supplies name, content type and size from its metadata; these are
       * not read from the store.
       */
      PortalAttachmentItem attachmentItem;

      /**
       * Resolved once in the constructor. get and write open a fresh stream from it on every call,
       * while getInputStream shares a single stream held in the in field.
       */
      IContentStore contentStore;

      /**
       * The stream handed out by getInputStream. delete closes and clears it, and get and write
       * call delete first, so any open shared stream is closed before they read.
       */
      InputStream in;

      // - Methods -

      public PortalContentFileItem(PortalAttachmentItem attachmentItem) throws Exception
      {
         // Resolution errors propagate out of the constructor to getFileItem, which turns them
         // into IOException.
         this.attachmentItem = attachmentItem;
         IThingID contentId = (IThingID) PortalSystem.getPortalSystem().acquireURI(attachmentItem.getId());
         this.contentStore = attachmentItem.getContentMechanics().getContentStore(contentId);
      }

      @Override
      public void delete()
      {
         // Only the shared stream is released; nothing in the store is touched. Close errors are
         // ignored and the field is cleared regardless, so a later getInputStream opens a new
         // stream.
         if (in != null)
         {
            try
            {
               in.close();
            }
            catch (IOException ioe)
            {
               // eat it
            }
            in = null;
         }
      }

      @Override
      public byte[] get()
      {
         delete();
         try
         {
            // The recorded contentLength, cast to int, sets only the initial buffer capacity; the
            // returned array holds whatever the stream actually yields.
            ByteArrayOutputStream baos = new ByteArrayOutputStream((int) getSize());
            // A separate stream is opened for this call and closed in finally, independent of the
            // shared one.
            InputStream is = contentStore.getInputStream(false);
            try
            {
               FileUtil.copyStream(is, baos);
               return baos.toByteArray();
            }
            finally
            {
               is.close();
            }
         }
         catch (IOException ioe)
         {
            // An I/O failure is logged and get returns null instead of throwing.
            logger.warn(ioe.getMessage(), ioe);
         }
         return null;
      }

      @Override
      public String getContentType()
      {
         return attachmentItem.getContentType();
      }

      @Override
      public String getFieldName()
      {
         return null;
      }

      @Override
      public InputStream getInputStream() throws IOException
      {
         // Repeated calls return the same stream object, so a second caller continues from
         // wherever the first left it until delete resets it.
         if (in == null)
         {
            in = contentStore.getInputStream(false);
         }
         return in;
      }

      @Override
      public String getName()
      {
         return attachmentItem.getFileName();
      }

      @Override
      public OutputStream getOutputStream() throws IOException
      {
         return null;
      }

      @Override
      public long getSize()
      {
         // The size comes from the attachment metadata, not from the stored bytes.
         return attachmentItem.getContentLength();
      }

      @Override
      public String getString()
      {
         // Decodes with the platform default charset.
         return new String(get());
      }

      @Override
      public String getString(String characterEncoding) throws UnsupportedEncodingException
      {
         // A null or empty encoding falls back to the default-charset decode in getString().
         if ((characterEncoding != null) && (characterEncoding.length() > 0))
         {
            return new String(get(), characterEncoding);
         }
         return getString();
      }

      @Override
      public boolean isFormField()
      {
         return false;
      }

      @Override
      public boolean isInMemory()
      {
         // Reported as not in memory because content is read from the store on demand.
         return false;
      }

      @Override
      public void setFieldName(String name)
      {
      }

      @Override
      public void setFormField(boolean field)
      {
      }

      @Override
      public void write(File file) throws Exception
      {
         // Closes the shared stream, then copies a freshly opened store stream into the file. Both
         // streams are closed in nested finally blocks even when the copy fails.
         delete();
         try
         {
            FileOutputStream fos = new FileOutputStream(file);
            try
            {
               InputStream is = contentStore.getInputStream(false);
               try
               {
                  FileUtil.copyStream(is, fos);
               }
               finally
               {
                  is.close();
               }
            }
            finally
            {
               fos.close();
            }
         }
         catch (IOException ioe)
         {
            // Unlike get, write logs I/O failures and then rethrows them to the caller.
            logger.warn(ioe.getMessage(), ioe);
            throw ioe;
         }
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

   /**
    * Get the uploaded file as a FileItem.
    * 
    * @return FileItem version of file.
    */
   public FileItem getFileItem() throws IOException
   {
      try
      {
         // The wrapper is built on the first call and cached in fileItem, so later calls share one
         // instance along with its stream state.
         if (fileItem == null)
         {
            fileItem = new PortalContentFileItem(this);
         }
         return fileItem;
      }
      catch (Exception e)
      {
         // Any construction failure becomes an IOException carrying only the message; the original
         // exception is logged here and not chained as the cause.
         logger.warn(e.getMessage(), e);
         throw new IOException(e.getMessage());
      }
   }
}
