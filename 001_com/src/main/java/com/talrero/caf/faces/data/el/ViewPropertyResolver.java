package com.talrero.caf.faces.data.el;

import com.talrero.portal.PortalException;
import com.talrero.portal.service.view.IView;
import com.talrero.portal.system.IURI;

import java.beans.FeatureDescriptor;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.el.ELContext;
import javax.el.ELException;
import javax.el.ELResolver;
import javax.el.PropertyNotWritableException;

/**
 * ELResolver support for Portal IView.
 * Each view is composed by exactly one IURI property and an arbitrary (possibly empty) bag of generic properties.
 */
public class ViewPropertyResolver extends ELResolver 
{
	
	/**
	 * @see javax.el.ELResolver#getCommonPropertyType(javax.el.ELContext, java.lang.Object)
	 */
	@Override
	public Class<?> getCommonPropertyType(ELContext ctx, Object base) 
	{
		// Every view property is reported as String here, including "uri", whose getType is IURI.
		if (base instanceof IView) {
			return String.class;
		} else {
			return null;
		}
	}

	/**
	 * Lists the URI property and the generic properties of the view,
	 * none of them resolvable at design-time.
	 * @see javax.el.ELResolver#getFeatureDescriptors(javax.el.ELContext, java.lang.Object)
	 */
	@Override
	public Iterator<FeatureDescriptor> getFeatureDescriptors(ELContext ctx, Object base) 
	{
		if (base instanceof IView) 
		{
			Map<String, Object> properties;
			try
            {
	            properties = ((IView)base).getProperties();
            }
            catch (PortalException e)
            {
            	throw new ELException(e);
            }

			// A view with no property map gets no descriptors at all, not even "uri", and the
			// method falls through to return null.
			if (properties != null)
			{
				List<FeatureDescriptor> descList = new ArrayList<FeatureDescriptor>();
				
				// always have URI property
                FeatureDescriptor d = new FeatureDescriptor();  
                // The "uri" descriptor always comes first, ahead of the generic properties.
                d.setName("uri");  
                d.setValue("type", IURI.class);
                d.setValue("resolvableAtDesignTime", Boolean.FALSE);
                descList.add(d); 
				
				// ... generic properties
                Set<Map.Entry<String, Object>> entrySet = properties.entrySet(); 
                for (Map.Entry<String, Object> entry : entrySet)
                {  
                    d = new FeatureDescriptor();  
                    d.setName(entry.getKey());
                    // A null property value gives no class to report, so Object is used.
                    Class<?> valueType = Object.class;
                    Object value = entry.getValue();
                    if (value != null)
                    {
                    	valueType = value.getClass();
                    }                    
                    d.setValue("type", valueType);
                    d.setValue("resolvableAtDesignTime", Boolean.FALSE);
                    descList.add(d); 
                }
                
                return descList.iterator();
			}
		}

		// Null for any base that is not a view, or for a view without a property map.
		return null;
	}

	/**
	 * Returns the expected class type for a read operation
	 * @see javax.el.ELResolver#getType(javax.el.ELContext, java.lang.Object, java.lang.Object)
	 */
	@Override
	public Class<?> getType(ELContext ctx, Object base, Object property) 
	{
		if (base instanceof IView && property instanceof String) 
		{ 
			try
            {
				// "uri" is matched in any case and before the generic properties, so a generic
				// property named "uri" or "URI" is never reached. Generic names are matched
				// exactly through contains.
				if ("uri".equalsIgnoreCase((String)property))
				{
					ctx.setPropertyResolved(true);
				    return IURI.class;
				}
				else if (((IView)base).getPropertyNames().contains(property))
				{
					ctx.setPropertyResolved(true);
					Object value = ((IView)base).getProperty((String) property);
					if (value != null)
					{
						return value.getClass();
					}
					else
					{
						return Object.class;
					}
				}
				else
				{
					// Leaves the property unresolved so later resolvers in the chain can still try
					// it.
					return null;
				}
            }
            catch (PortalException e)
            {
            	throw new ELException(e);
            }
		} else {
			return null;
		}
	}

	/**
	 * For the given property, retrieves its value.
	 * There are two cases here: the property is IURI or other property.
	 * NOTE: The <property> can be null here! 
	 * @see javax.el.ELResolver#getValue(javax.el.ELContext, java.lang.Object, java.lang.Object)
	 */
	@Override
	public Object getValue(ELContext ctx, Object base, Object property) 
	{
		// A null or non-String property falls through unresolved, as does any base that is not a
		// view.
		if (base instanceof IView && property instanceof String) {
			try
            {
				if ("uri".equalsIgnoreCase((String)property))
				{
					ctx.setPropertyResolved(true);
					return ((IView)base).getURI(); 
				} 
				else if (((IView)base).getPropertyNames().contains(property))
				{
					ctx.setPropertyResolved(true);
					return ((IView)base).getProperty((String) property);
				}
				else 
				{
					return null;
				}
            }
            catch (PortalException e)
            {
            	throw new ELException(e);
            }
		} else {
			return null;
		}
	}

	/**
	 * @see javax.el.ELResolver#isReadOnly(javax.el.ELContext, java.lang.Object, java.lang.Object)
	 */
	@Override
	public boolean isReadOnly(ELContext ctx, Object base, Object property) 
	{
		if (base instanceof IView) {
			// Views are always read-only. For other bases this also returns true but leaves the
			// property unresolved, so the other resolvers decide.
			ctx.setPropertyResolved(true);
			return true;
		} else {
			return true;
		}
	}

	/**
	 * Setting values onto IView object is not supported
	 * @see javax.el.ELResolver#setValue(javax.el.ELContext, java.lang.Object, java.lang.Object, java.lang.Object)
	 */
	@Override
	public void setValue(ELContext ctx, Object base, Object property, Object value) 
	{
		if (base instanceof IView) {
			// Bases that are not views are ignored here, and the property is left unresolved.
			throw new PropertyNotWritableException();
		}
	}


}
