package com.talrero.caf.faces.data.comments;

import com.talrero.portal.PortalException;

import java.util.List;

import org.apache.commons.fileupload.FileItem;

/**
 * The comments of a container: listed, added, updated and deleted, and whether the user may do so.
 */
public interface ICommentsListProvider {
    String getContainerID();

    /**
     * Changes which container the other methods work on. It can fail with a PortalException.
     */
    void setContainerID(String id) throws PortalException;

    /**
     * @param attachments files to attach to the comment, or null
     * @return the ID of the new comment
     */
    String addComment(String text, boolean isHtml, List<FileItem> attachments) throws Exception;

    /**
     * The can-methods and the changes all declare Exception, so callers must catch it.
     */
    boolean canCreateComment() throws Exception;

    boolean canDeleteComment(String commentID) throws Exception;

    boolean canUpdateComment(String commentID) throws Exception;

    void deleteComment(String commentID) throws Exception;

    /**
     * @return the comments, newest first
     */
    ICommentEntry[] getCommentsList() throws Exception;

    /**
     * @param attachments files to attach, or null
     * @param deleteAttachments IDs of attachments to remove, or null
     */
    void updateComment(String commentID, String text, List<FileItem> attachments, List<String> deleteAttachments)
            throws Exception;

    void refresh();
}
