/*
 * Groups a set of products and a set of components into one value and renders them as text. The
 * constructor stores both sets as given, without copying, and the getters hand out read-only views
 * of them. The owner product id is a fixed placeholder.
 */
package com.zallador.caf.shared.diagnostics.mapper.model;

import java.util.Collections;
import java.util.Set;

/**
 *         Handles information about involved parties : Products and Components
 */
public class InvolvedPartiesInfo
{
    /**
     * No information
     */
    public static final String UNKNOWN = "unknown";

    /**
     * Constructor
     */
    public InvolvedPartiesInfo(Set<ProductInfo> products, Set<ComponentInfo> components)
    {
        this.products = products;
        this.components = components;
    }

    /**
     * @return the Components involved (unmodifiable set)
     */
    public Set<ComponentInfo> getComponents()
    {
        // The view blocks changes made through it, but changes the caller makes to the set given
        // to the constructor still show through; a null set makes this call throw.
        return Collections.unmodifiableSet(components);
    }

    /**
     * @return the Products involved (unmodifiable set)
     */
    public Set<ProductInfo> getProducts()
    {
        return Collections.unmodifiableSet(products);
    }

    /**
     * Always returns UNKNOWN; no product is chosen from the products set.
     */
    public String getOwnderProductId()
    {
        return UNKNOWN;
    }

    @Override
    public String toString()
    {
        // Goes through the getters, so a null set also fails here; each element prints through its
        // own toString.
        StringBuilder result = new StringBuilder("Products: " + getProducts().toString());
        result.append("\nComponents: " + getComponents().toString());
        result.append("\nOwner Product ID: " + getOwnderProductId());

        return result.toString();
    }

    private final Set<ProductInfo> products;
    private final Set<ComponentInfo> components;
}
