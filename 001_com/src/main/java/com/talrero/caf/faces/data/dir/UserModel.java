/*
 * Presents a directory user as a principal model with type code 0. Its display name is read as the
 * "name" list property from the viewable mechanics of the user's directory, and its group and role
 * memberships are wrapped as principal providers. Failures are logged as warnings and null is
 * returned.
 */
package com.talrero.caf.faces.data.dir;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.view.IViewableMechanics;
import com.talrero.portal.system.PortalSystem;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * UserModel encapsulates a directory Service user.  Data bindings in the
 * Faces tags decouple the form elements from the actual datasource.
 */
public class UserModel extends PrincipalModel implements IUserProvider
{
    private static final long serialVersionUID = 1L;
    private Logger logger = LoggerFactory.getLogger(getClass());
    
    public int getPrincipalType()
    {
        // user type
        return 0;
    }
    
    public String getDisplayName()
    {
        String result = null;
        try
        {
            // The mechanics are chosen by the principal's directory URI and cast to
            // IViewableMechanics. A PortalException leaves the name null.
            IMechanicsManager mm = (IMechanicsManager) PortalSystem.getComponentProvider(IMechanicsManager.class);
            IViewableMechanics mechanics = (IViewableMechanics) mm.getMechanics(getDirPrincipal().getDirectoryURI());
            result = mechanics.getListProperty(getDirPrincipal(), "name");
        }
        catch (PortalException e)
        {
            logger.warn(e.getMessage(), e);
        }
        
        return result;
    }

    public List<IPrincipalProvider> getGroupMembership()
    {
        try
        {
            // Group entries are wrapped on access by PrincipalModelList. A BizException yields
            // null rather than an empty list.
            return new PrincipalModelList(getPrincipalBizPolicy().getGroupMembership(getPortalContext(), getPrincipalURI()));
        }
        catch (BizException e)
        {
            logger.warn(e.getMessage(), e);
        }
        return null;
    }

    public List<IPrincipalProvider> getRoleMembership()
    {
        try
        {
            return new PrincipalModelList(getPrincipalBizPolicy().getRoleMembership(getPortalContext(), getPrincipalURI()));
        }
        catch (BizException e)
        {
            logger.warn(e.getMessage(), e);
        }
        return null;
    }
}
