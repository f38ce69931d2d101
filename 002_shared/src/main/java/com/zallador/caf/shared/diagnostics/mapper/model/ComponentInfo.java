package com.zallador.caf.shared.diagnostics.mapper.model;

import com.zallador.caf.shared.diagnostics.Messages;

/**
 * Handles information about a component (owned by a product)
 *
 */
public final class ComponentInfo
{
    
     /**
      * Equality uses only the file name and relative path. Build number and product id are
      * ignored, so entries differing only there collapse in a set. A null relative path equals
      * only another null.
      */
     @Override
    public boolean equals (Object obj)
    {
        
        // check type 
        if (!(obj instanceof ComponentInfo))
        {
            return false;
        }
        ComponentInfo otherComponentInfo = (ComponentInfo)obj;
        
        // same file name ?
        boolean result = fileName.equals(otherComponentInfo.getFileName());
        if (!result) {
            return false;
        }
        if (relativePath == null) {
            result = otherComponentInfo.getRelativePath() == null;
        } else {
            result = relativePath.equals(otherComponentInfo.getRelativePath());
        }
        
        return result;
    }
    
    
    /**
     * Uses the same two fields as equals so equal instances hash alike; a null relative path adds
     * nothing.
     */
    @Override
    public int hashCode ()
    {
        int hash = 1;
        hash += 31 * getFileName().hashCode();
        if (relativePath != null)
        {
            hash += 31 * relativePath.hashCode();
        }
        return hash;
    }
    
    @Override
    public String toString(){
        // A null relative path prints as "null".
        return getFileName() + " : " + getRelativePath();
    }
    
    
    /**
     * 
     * Constructor
     * 
     * @param fileName
     *        the component file name (not null)
     * @param relativePath
     *        the relative path to $SAG_HOME
     * @param buildNumber
     *        the build number
     * @param productId
     *        the owner product id
     */
    public ComponentInfo (String fileName, String relativePath, String buildNumber, String productId)
    {
        // The file name is required because equals and hashCode call methods on it without a null
        // check.
        if (fileName == null)
        {
            throw new IllegalArgumentException(Messages.getString("POP.101.0019.com.zallador.caf.shared.diagnostics")); //$NON-NLS-1$
        }
        
        this.fileName = fileName;
        this.relativePath = relativePath;
        this.buildNumber = buildNumber;
        this.productId = productId;
    }
    
    /**
     * 
     * @return the component file name (not null)
     */

    public String getFileName ()
    {
        return fileName;
    }
    
    /**
     * 
     * @return the relative path of the component to SAG_HOME
     */

    public String getRelativePath ()
    {
        return relativePath;
    }
    
    /**
     * 
     * @return the build number of the component
     */

    public String getBuildNumber ()
    {
        return buildNumber;
    }

    /**
     * @return the owner product id
     */
    public String getProductId()
    {
        return productId;
    }
    
    private final String fileName;
    private final String relativePath;
    private final String buildNumber;
    private final String productId;
}
