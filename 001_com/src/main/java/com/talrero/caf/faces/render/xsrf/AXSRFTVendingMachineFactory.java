/*
 * Hands out one shared token machine: for each request it makes a random token once, keeps it in a
 * request attribute named after this class, and returns that same token on every later call for
 * that request.
 */
package com.talrero.caf.faces.render.xsrf;

import java.math.BigInteger;
import java.security.SecureRandom;

import javax.servlet.http.HttpServletRequest;

/**
 * Gives the AXSRFT vending machine: one random token per request, kept in a request attribute.
 */
public class AXSRFTVendingMachineFactory {
    private static final String TOKEN_ATTRIBUTE = AXSRFTVendingMachineFactory.class.getName() + ".token";
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final IAXSRFTVendingMachine UNIT = new IAXSRFTVendingMachine() {
        public String produceToken(HttpServletRequest request) {
            String token = (String) request.getAttribute(TOKEN_ATTRIBUTE);
            if (token == null) {
                // This gives at most 25 base-36 digits, and fewer when the high bits are zero.
                token = new BigInteger(128, RANDOM).toString(36);
                request.setAttribute(TOKEN_ATTRIBUTE, token);
            }
            return token;
        }
    };

    private AXSRFTVendingMachineFactory() {
    }

    public static IAXSRFTVendingMachine getUnit() {
        return UNIT;
    }
}
