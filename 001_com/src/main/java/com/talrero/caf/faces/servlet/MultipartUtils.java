package com.talrero.caf.faces.servlet;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.servlet.ServletFileUpload;

/**
 * Helpers for multipart (file upload) requests.
 */
public class MultipartUtils {
    private MultipartUtils() {
    }

    /**
     * @return whether the request is a multipart POST
     */
    public static boolean isMultiPart(HttpServletRequest request) {
        // Commons FileUpload answers true only for POST requests whose content type starts with
        // multipart/.
        return ServletFileUpload.isMultipartContent(request);
    }
}
