package com.talrero.caf.faces.render.xsrf;

import javax.servlet.http.HttpServletRequest;

/**
 * Hands out the anti cross-site request forgery tokens (AXSRFT) that pages carry.
 */
public interface IAXSRFTVendingMachine {
    /**
     * @return the token of the request
     */
    String produceToken(HttpServletRequest request);
}
