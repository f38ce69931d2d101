package com.talrero.caf.faces.data.dir;

import com.talrero.caf.common.StringTools;
import com.talrero.caf.faces.bean.PageFlowScopeAdapter;
import com.talrero.portal.PortalException;
import com.talrero.portal.system.IURI;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Page flow scoped wrapper around a PrincipalModel that persists only the principal DN.
 */
public class SimpleWrappedPrincipalModel extends PageFlowScopeAdapter implements IPrincipalProvider, Externalizable
{
    private Logger logger = LoggerFactory.getLogger(getClass());
    /**
     * Null until a setter or readExternal finds a principal. While it is null every getter returns
     * null, except the type, which returns -1.
     */
    protected PrincipalModel fPrincipalModel = null;
    
    /**
     * Read the PrincipalDN via java IO, and recreate the model from that
     */
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
    {
        // Only the DN is stored, so reading looks the principal up again in the directory. The
        // empty string written for a missing model leaves the model null. A DN that no longer
        // matches a principal also leaves it null.
        String principalDN = in.readUTF();
        if(!StringTools.isEmpty(principalDN))
        {
            setPrincipalDN(principalDN);
        }
    }

    /**
     * Only persist the principal DN for the wrapped PrincipalModel
     */
    public void writeExternal(ObjectOutput out) throws IOException
    {
        String principalDN = fPrincipalModel == null? null : fPrincipalModel.getPrincipalDN();
        // writeUTF rejects null, so an absent DN is written as an empty string
        out.writeUTF(principalDN == null ? "" : principalDN);
    }
     
    public PrincipalModel getWrappedPrincipalModel()
    {
        return fPrincipalModel;
    }

    public int getPrincipalType()
    {
        if(fPrincipalModel == null)
            return -1;
        else
            return fPrincipalModel.getPrincipalType();
    }

    public Map<Object, Object> getAttributes()
    {
        if(fPrincipalModel == null)
            return null;
        else
            return fPrincipalModel.getAttributes();
    }

    public String getDisplayName()
    {
        if(fPrincipalModel == null)
            return null;
        else
            return fPrincipalModel.getDisplayName();
    }

    public String getEmail()
    {
        if(fPrincipalModel == null)
            return null;
        else
            return fPrincipalModel.getEmail();
    }

    public String getIconURL()
    {
        if(fPrincipalModel == null)
            return null;
        else
            return fPrincipalModel.getIconURL();
    }

    public String getLink()
    {
        if(fPrincipalModel == null)
            return null;
        else
            return fPrincipalModel.getLink();
    }

    public String getPrincipalDN()
    {
        if(fPrincipalModel == null)
            return null;
        else
            return fPrincipalModel.getPrincipalDN();
    }

    public String getPrincipalID()
    {
        if(fPrincipalModel == null)
            return null;
        else
            return fPrincipalModel.getPrincipalID();
    }
    
    /**
     * Set the PrincipalModel using a principal ID.
     * @param alias
     */
    public void setPrincipalAlias(String alias)
    {
        try
        {
            // Resolves by URI, or by ID if the text is not a URI. A lookup failure is rethrown
            // unchecked, and no match sets the model to null.
            fPrincipalModel = (PrincipalModel) PrincipalModelFactory.createPrincipalModel(alias);
        }
        catch (PortalException e)
        {
            // TODO Handle differently
            throw new RuntimeException(e);
        }
    }
    /**
     * Recreate the principal model using a DN.
     * @param dn
     */
    public void setPrincipalDN(String dn)
    {
        try
        {
            // Tries role, user and then group by DN; no match sets the model to null.
            fPrincipalModel = (PrincipalModel) PrincipalModelFactory.createPrincipalModelFromDN(dn);
        }
        catch (PortalException e)
        {
            // TODO Handle differently
            throw new RuntimeException(e);
        }
    }
    
    /**
     * Recreate the principal model using the provider principalID.
     * @param principalID
     */
    public void setPrincipalID(String principalID)
    {
        try
        {
            fPrincipalModel = (PrincipalModel) PrincipalModelFactory.createPrincipalModelFromID(principalID);
        }
        catch (PortalException e)
        {
            // TODO Handle differently
            throw new RuntimeException(e);
        }
    }

    public IURI getPrincipalURI()
    {
        try
        {
            // Any exception from the model is logged and turned into null.
            return fPrincipalModel == null ? null : fPrincipalModel.getPrincipalURI();
        }
        catch (Exception e)
        {
            logger.warn(e.getMessage(), e);
            return null;
        }
    }
    
    /**
     * Delegates equality to the wrapped principal model.
     * @param obj
     * @return the wrapped model's equals result
     */
    @Override
    public boolean equals(Object obj)
    {
        // Without a model only identity counts, matching the identity hash below.
        if (fPrincipalModel == null)
            return this == obj;
        // Another wrapper is unwrapped, so two wrappers of equal models are equal. hashCode
        // delegates the same way to keep the two consistent.
        if (obj instanceof SimpleWrappedPrincipalModel)
            obj = ((SimpleWrappedPrincipalModel) obj).fPrincipalModel;

        return fPrincipalModel.equals(obj);
    }

    @Override
    public int hashCode()
    {
        return fPrincipalModel == null ? System.identityHashCode(this) : fPrincipalModel.hashCode();
    }

    public String getPrincipalURIAsString()
    {
        return fPrincipalModel == null ? null : fPrincipalModel.getPrincipalURIAsString();
    }
  
}
