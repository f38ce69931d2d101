/*
 * Stand-in for the portal server (MWS) API: where the bytes of a content thing are kept.
 */
package com.talrero.portal.service.content;

import java.io.IOException;
import java.io.InputStream;

public interface IContentStore {
    /**
     * @return a new stream of the content's bytes
     */
    InputStream getInputStream(boolean b) throws IOException;
}
