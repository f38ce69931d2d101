/*
 * Immutable description of a product with a required id and an optional display name and version.
 * Equality and hashing use only the id and the display name, so two instances that differ only in
 * version are equal and count as one entry in a Set.
 */
package com.zallador.caf.shared.diagnostics.mapper.model;

import com.zallador.caf.shared.diagnostics.Messages;

/**
 *         Handles information about a Product
 */
public final class ProductInfo
{

    public ProductInfo(String productId, String displayName, String version)
    {
        // Rejecting a null id lets equals and hashCode dereference productId without checks.
        if (productId == null)
        {
            throw new IllegalArgumentException(Messages.getString("POP.101.0020.com.zallador.caf.shared.diagnostics")); //$NON-NLS-1$
        }
        this.productId = productId;
        this.displayName = displayName;
        this.version = version;
    }

    /**
     * @return The display name of the Product
     */
    public String getDisplayName()
    {
        return displayName;
    }

    /**
     * @return The product id (not null)
     */
    public String getProductId()
    {
        return productId;
    }

    /**
     * @return The product version
     */
    public String getVersion()
    {
        return version;
    }

    @Override
    public boolean equals(Object obj)
    {

        // check type
        if (!(obj instanceof ProductInfo))
        {
            return false;
        }
        ProductInfo otherProductInfo = (ProductInfo) obj;

        // same product id ?
        boolean result = productId.equals(otherProductInfo.getProductId());
        if (!result)
        {
            return false;
        }
        // A null display name matches only another null display name, never a non-null one.
        if (displayName == null)
        {
            result = otherProductInfo.getDisplayName() == null;
        } else
        {
            result = getDisplayName().equals(otherProductInfo.getDisplayName());
        }

        return result;
    }

    @Override
    public int hashCode()
    {
        int hash = 1;
        // Uses the same two fields as equals, so equal instances always hash alike. For example,
        // an id whose hashCode is 10 and a null display name give 1 + 31 * 10 = 311. Integer
        // overflow wraps silently, which is harmless for a hash.
        hash += 31 * productId.hashCode();
        if (displayName != null)
        {
            hash += 31 * displayName.hashCode();
        }
        return hash;
    }

    @Override
    public String toString()
    {
        // Prints "id : name", or "id : null" when there is no display name; the version is not
        // shown.
        return getProductId() + " : " + getDisplayName();
    }

    private final String displayName;
    private final String productId;
    private final String version;
}
