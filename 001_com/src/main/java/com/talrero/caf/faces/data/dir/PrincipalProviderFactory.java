package com.talrero.caf.faces.data.dir;

/**
 * Holds the principal provider factory that code outside this library uses; PrincipalModelFactory registers itself
 * here when its class is loaded.
 */
public class PrincipalProviderFactory {
    /**
     * A single factory shared by every caller of this class.
     */
    private static IPrincipalProviderFactory instance;

    private PrincipalProviderFactory() {
    }

    /**
     * Replaces any earlier factory; passing null unsets it.
     */
    public static void setInstance(IPrincipalProviderFactory factory) {
        instance = factory;
    }

    /**
     * @return the registered factory, or null before one is set
     */
    public static IPrincipalProviderFactory getInstance() {
        return instance;
    }
}
