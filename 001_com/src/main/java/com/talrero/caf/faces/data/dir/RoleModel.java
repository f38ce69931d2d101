/*
 * Presents a directory role as a principal model: type code 2, a display name taken from the name
 * of the role's directory principal ID, its members wrapped as principal providers, and whether
 * its role provider can look up membership. Failures are logged as warnings and turned into null
 * or false.
 */
package com.talrero.caf.faces.data.dir;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.dir.IDirRole;
import com.talrero.portal.service.dir.IDirSystem;
import com.talrero.portal.system.PortalSystem;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * RoleModel encapsulates a directory Service role.  Data bindings in the
 * coral tags decouple the form elements from the actual datasource.
 */
public class RoleModel extends PrincipalModel implements IRoleProvider
{
    private Logger logger = LoggerFactory.getLogger(getClass());
    
    /**
     * Matches the role code used by the factory's type switch.
     */
    public int getPrincipalType()
    {
        // role type
        return 2;
    }
    
    public String getDisplayName()
    {
        String result = null;
        try
        {
            result = getDirPrincipal().getDirectoryPrincipalID().getThing().getName();
        }
        catch (PortalException e)
        {
            logger.warn(e.getMessage(), e);
        }
        return result;
    }

    public List<IPrincipalProvider> getMembers()
    {
        try
        {
            // Member entries from the biz policy are copied into a PrincipalModelList, which wraps
            // each one on access. A BizException yields null, not an empty list.
            return new PrincipalModelList(getPrincipalBizPolicy().getMembers(getPortalContext(), getPrincipalURI()));
        }
        catch (BizException e)
        {
            logger.warn(e.getMessage(), e);
        }
        return null;
    }

    public boolean supportsMembership()
    {
        boolean supportsMembership = false;
        
        IDirPrincipal dirPrincipal = getDirPrincipal();
        try
        {
            // Principals that are not IDirRole instances report false without looking up a
            // provider.
            if (dirPrincipal instanceof IDirRole)
            {
                IDirRole role = (IDirRole) dirPrincipal;
                IDirSystem dirSystem = (IDirSystem) PortalSystem.getComponentProvider(IDirSystem.class);
                com.talrero.portal.service.dir.IRoleProvider rp = dirSystem.getRoleSystem().getRoleProviderFromThing(role.getRoleProviderID());
                supportsMembership = rp.supportsRoleMembershipLookup();
            }
        }
        catch (PortalException e)
        {
            logger.warn(e.getMessage(), e);
        }
        return supportsMembership;
    }
}
