package com.talrero.caf.faces.bean;

import java.io.Serializable;

/**
 * Base of the library beans that give pages a library's resources.
 */
public class StandardLibraryBean implements Serializable {
    private static final long serialVersionUID = 1L;
}
