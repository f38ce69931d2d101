package com.talrero.caf.faces.data.dir;

/**
 * Makes the principal providers of directory principals.
 */
public interface IPrincipalProviderFactory {
    /**
     * @param principalURI the principal's URI or alias, else its ID
     */
    IPrincipalProvider createPrincipalModel(String principalURI) throws Exception;

    /**
     * Lookup failures come as checked exceptions, so callers must catch Exception.
     */
    IPrincipalProvider createPrincipalModelFromDN(String principalDN) throws Exception;

    IPrincipalProvider createPrincipalModelFromID(String principalID) throws Exception;
}
