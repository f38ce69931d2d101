/*
 * Stand-in for the portal server (MWS) API: an uploaded file, as content mechanics hand it to a content thing.
 */
package com.talrero.rtl.util.obj;

public interface IPortalFileBean {
}
