package com.talrero.caf.faces.data;

import javax.el.ELException;
import javax.el.PropertyNotFoundException;

/**
 * An object whose properties are read by name, in EL as <code>#{provider.name}</code> or
 * <code>#{provider['name']}</code>.
 */
public interface IContentProvider {
    /**
     * These are the names that hasProperty accepts and getValue reads.
     */
    Object[] getPropertyKeys();

    Class<?> getType(Object propertyName) throws PropertyNotFoundException;

    /**
     * Throws PropertyNotFoundException for a name the provider does not have.
     */
    Object getValue(Object propertyName) throws ELException, PropertyNotFoundException;

    /**
     * @return whether the property is one of this provider's; when not, EL reads it as a bean property
     */
    boolean hasProperty(Object propertyName);
}
