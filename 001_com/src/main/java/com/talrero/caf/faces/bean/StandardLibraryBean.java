package com.talrero.caf.faces.bean;

import com.talrero.caf.faces.data.IContentProvider;
import com.talrero.caf.faces.render.util.URLUtils;

import java.io.Serializable;

import javax.faces.context.FacesContext;

/**
 * Base of the library beans that give pages a library's resources.
 */
public class StandardLibraryBean implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * @return the URLs of the library's resources: <code>#{library.resourceURL['/path/to/file.gif']}</code> is the
     *         URL of that path in the current application
     */
    public IContentProvider getResourceURL() {
        // A new provider on each call. It holds no state and reads the faces context only when a
        // value is read.
        return new IContentProvider() {
            public Object[] getPropertyKeys() {
                // Lists no keys, although hasProperty answers true for any path.
                return new Object[0];
            }

            public Class<?> getType(Object path) {
                return String.class;
            }

            public Object getValue(Object path) {
                // A null path becomes the text "null".
                return URLUtils.createSharedResourceURL(FacesContext.getCurrentInstance(), String.valueOf(path));
            }

            public boolean hasProperty(Object path) {
                return true;
            }
        };
    }
}
