/*
 * Models a directory group as a principal: it reports principal type 1, takes its display name
 * from the underlying directory principal's "groupName" property, and lists members by asking the
 * principal biz policy for the members of this group's URI. If either lookup throws, the method
 * logs a warning and returns null instead of propagating.
 */
package com.talrero.caf.faces.data.dir;

import com.talrero.caf.faces.util.LogUtils;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;

import java.util.List;

/**
 * Principal model object for a directory group.
 */
public class GroupModel extends PrincipalModel implements IGroupProvider
{
	private static final long serialVersionUID = 1L;

	/** {@inheritDoc} */
	public int getPrincipalType()
	{
		return 1;
	}
	
	/** {@inheritDoc} */
	public String getDisplayName()
	{
		try
		{ 
			return (String) getDirPrincipal().getProperty("groupName"); 
		}
		catch (PortalException e)
		{
			LogUtils.log(LogUtils.LEVEL_WARN, e.getMessage(), e);
			return null;
		}
	}
	
    /** {@inheritDoc} */
    public List<IPrincipalProvider> getMembers()
    {
        try
        {
        	// The member result is wrapped in a PrincipalModelList, the same list type the search
        	// provider builds from URIs and directory principals.
        	return new PrincipalModelList(getPrincipalBizPolicy().getMembers(getPortalContext(), getPrincipalURI()));
        }
        catch (BizException e)
        {
            LogUtils.log(LogUtils.LEVEL_WARN, e.getMessage(), e);
            return null;
        }
    }
}
