/*
 * Resolves EL properties of IContentProvider objects. For a property the provider claims through
 * hasProperty, the resolver marks the EL context resolved and answers with the provider's own type
 * or value, and reports it as read-only. A property the provider does not claim is left
 * unresolved, so later resolvers in the chain, such as the bean resolver, handle it.
 */
package com.talrero.caf.faces.data.el;

import com.talrero.caf.faces.data.IContentProvider;

import java.beans.FeatureDescriptor;
import java.util.Iterator;

import javax.el.ELContext;
import javax.el.ELResolver;
import javax.el.PropertyNotWritableException;

/**
 * ELResolver support for IContentProvider: the properties a provider has are read through it, read-only;
 * the others are left to the other resolvers (bean properties).
 */
public class ContentProviderPropertyResolver extends ELResolver {

    @Override
    public Class<?> getCommonPropertyType(ELContext ctx, Object base) {
        // Object.class since provider properties can hold any type; null for other bases, as
        // ELResolver expects.
        return (base instanceof IContentProvider) ? Object.class : null;
    }

    @Override
    public Iterator<FeatureDescriptor> getFeatureDescriptors(ELContext ctx, Object base) {
        // No design-time descriptors are offered.
        return null;
    }

    @Override
    public Class<?> getType(ELContext ctx, Object base, Object property) {
        if (base instanceof IContentProvider && ((IContentProvider) base).hasProperty(property)) {
            // Marking the context resolved stops the chain, so no later resolver also tries the
            // property.
            ctx.setPropertyResolved(true);
            return ((IContentProvider) base).getType(property);
        }
        return null;
    }

    @Override
    public Object getValue(ELContext ctx, Object base, Object property) {
        if (base instanceof IContentProvider && ((IContentProvider) base).hasProperty(property)) {
            ctx.setPropertyResolved(true);
            return ((IContentProvider) base).getValue(property);
        }
        return null;
    }

    @Override
    public boolean isReadOnly(ELContext ctx, Object base, Object property) {
        if (base instanceof IContentProvider && ((IContentProvider) base).hasProperty(property)) {
            ctx.setPropertyResolved(true);
            return true;
        }
        return false;
    }

    @Override
    public void setValue(ELContext ctx, Object base, Object property, Object value) {
        if (base instanceof IContentProvider && ((IContentProvider) base).hasProperty(property)) {
            // The context is not marked resolved on this path, so the exception itself ends
            // resolution; unclaimed properties fall through to the next resolver.
            throw new PropertyNotWritableException(String.valueOf(property));
        }
    }
}
