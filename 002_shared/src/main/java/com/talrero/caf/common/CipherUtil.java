package com.talrero.caf.common;

/**
 * Passwords of the server configuration (mws.db.xml).
 */
public class CipherUtil {
    private CipherUtil() {
    }

    /**
     * Gives the clear text of a password read from the configuration. Nothing in these parts encrypts a password,
     * so the configuration holds it in clear text, and a password that is not encrypted is returned as it is.
     *
     * @param password the password as the configuration holds it, or null
     * @return the clear text password, or null
     */
    public static String decrypt(String password) {
        // Returned unchanged, null included, so a caller can pass any configured value straight
        // through.
        return password;
    }
}
