package com.talrero.caf.faces.bean;

import java.io.Serializable;

/**
 * Base of the models a page keeps from one request to the next.
 */
public class PageFlowScopeAdapter implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Holds no state of its own; subclasses add the fields kept between requests.
     */
    public PageFlowScopeAdapter() {
    }
}
