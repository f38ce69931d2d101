/*
 * Names one attribute of a principal source as a provider plus an attribute name, and converts to
 * and from a single "provider;attribute" string. The provider is kept both as a string and as an
 * IThingID. The IThingID is resolved from the string only when first asked for, and it is cleared
 * whenever the string is replaced. Equality and hashing compare the resolved provider and the
 * attribute name, so they can trigger that resolution.
 */
package com.talrero.caf.faces.data.dir;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.PortalSystem;

import java.io.Serializable;

/**
 * Value object for representing a property source of a set 
 *  of principals - used to extract their attribute values
 *
 */
public class PrincipalAttributeValueSource implements Serializable
{
    private static final long serialVersionUID = 7964270359265733271L;
    
    public static final char SEPARATOR_CHAR = ';';
    
	protected IThingID providerURI = null;
	protected String providerURIStr = null;
	protected String attrName = null;
	
	public PrincipalAttributeValueSource()
	{
	}
	
	public PrincipalAttributeValueSource(String rawValueString)
	{
	    // Only the first ';' splits the value, and the rest becomes the attribute name. For
	    // example, "prov;mail" gives provider "prov" and attribute "mail", and ";mail" leaves the
	    // provider null. A string with no ';' leaves both fields null.
	    int separator = rawValueString.indexOf(SEPARATOR_CHAR);
        if (separator != -1)
        {
            if (separator > 0)
                providerURIStr = rawValueString.substring(0, separator);
            attrName = rawValueString.substring(separator + 1);
        }
	}
	
	public PrincipalAttributeValueSource(IThingID providerURI, String attrName)
	{
		if( providerURI == null)
		{
			this.providerURIStr = null;
			this.providerURI = null;
		}
		else
		{
			this.providerURIStr = providerURI.toString();
			this.providerURI = providerURI;
		}
		this.attrName = attrName;
	}
	
	public String getAttrName()
	{
		return attrName;
	}
	public void setAttrName(String attrName)
	{
		this.attrName = attrName;
	}
	
	public IThingID getProviderURI()
	{
	    if ( providerURI == null && providerURIStr != null )
	    {
	        try
	        {
    	        // The resolved ID is cached in the field. A PortalException is rethrown as a
    	        // RuntimeException, so hashCode and equals can throw as well.
    	        providerURI = (IThingID)PortalSystem.getPortalSystem().acquireURI(providerURIStr);
	        }
	        catch (PortalException e)
	        {
	            // Converting to run-time exception on purpose
	            throw new RuntimeException(e);
	        }
	    }
		return providerURI;
	}
	public void setProviderURI(IThingID providerURI)
	{
		this.providerURI = providerURI;
		providerURIStr = providerURI.toString();
	}
	
	public String getProviderURIStr()
	{
	    return providerURIStr;
	}
	public void setProviderURIStr(String providerURIStr)
	{
	    if ( providerURIStr == null || providerURIStr.length() == 0 )
	    {
	        this.providerURIStr = null;
	    }
	    else
	    {
	        this.providerURIStr = providerURIStr;
	    }
	    // Dropping the cached IThingID makes the next getProviderURI resolve the new string again.
	    // An empty string is stored as null.
	    this.providerURI = null;
	}

	public String toString()
	{
	    if ( StringTools.isEmpty(providerURIStr) && StringTools.isEmpty(attrName) )
	        return "";
	    
	    StringBuffer buffer = new StringBuffer();
	    if ( providerURIStr != null )
	    {
	        buffer.append(providerURIStr);
	    }
	    // The separator is always written, so a null provider gives ";attribute", which the string
	    // constructor parses back to a null provider.
	    buffer.append(SEPARATOR_CHAR);
	    buffer.append(attrName);
	    
	    return buffer.toString();
	}

	public int hashCode()
	{
		final int PRIME = 31;
		int result = 1;
		result = PRIME * result + ((getProviderURI() == null) ? 0 : getProviderURI().hashCode());
		result = PRIME * result + ((attrName == null) ? 0 : attrName.hashCode());
		return result;
	}

	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		final PrincipalAttributeValueSource other = (PrincipalAttributeValueSource) obj;
		if (getProviderURI() == null)
		{
			if (other.getProviderURI() != null)
				return false;
		}
		else if (!getProviderURI().equals(other.getProviderURI()))
			return false;
		if (attrName == null)
		{
			if (other.attrName != null)
				return false;
		}
		else if (!attrName.equals(other.attrName))
			return false;
		return true;
	}
}
