package com.talrero.caf.faces.data.dir;

import com.talrero.caf.faces.util.LogUtils;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.IContextProvider;
import com.talrero.portal.bizPolicy.biz.IBizPolicyManager;
import com.talrero.portal.bizPolicy.biz.dir.IDirSystemBizPolicy;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;

import java.io.Serializable;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Extension of AbstractList that is appropriate for using Principal objects as elements in a List.
 * This is an adapter for a List that returns PrincipalModel objects.
 */
public class PrincipalModelList extends AbstractList implements Serializable
{
    private static final long serialVersionUID = 3174657406513741347L;
    
    protected List<Object> membersList = null;

    // Cache of the wrapped objects.
    protected Map<IDirPrincipal, PrincipalModel> wrappedObjCache = new HashMap<>();
    /**
     * These are transient and fetched lazily, so after deserialization both are reacquired on
     * first use instead of being restored.
     */
    private transient IDirSystemBizPolicy fDirSysBizPolicy;
    private transient IContext fPortalContext;
    
    /**
     * The given list is copied, so later changes to the caller's list are not seen here and
     * changes here are not seen there. A null argument throws.
     */
    public PrincipalModelList(List<?> membersList)
    {
        super();
        this.membersList = new ArrayList<>(membersList);
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.util.AbstractList#add(int, java.lang.Object)
     */
    public void add(int index, Object element)
    {
        // Only the raw member is stored; it is wrapped on its first get.
        this.membersList.add(index, element);
    }

    /**
     * Returns the cached wrapper for the removed member, not the raw element. The result is null
     * if the member was never wrapped by get, cannot be resolved, or its lookup fails. The cache
     * entry itself is kept.
     */
    public Object remove(int index)
    {
        Object obj = membersList.remove(index);
        
        IPrincipalProvider o = null;
        try
        {
            IDirPrincipal dirPrincipal = calcDirPrincipal(obj);
            if (dirPrincipal != null)
                o = wrappedObjCache.get(dirPrincipal);
        }
        catch (PortalException e)
        {
            // Do nothing; no cached model is returned.
        }
        
        return o;
    }
    
    public void clear()
    {
        // Cached wrappers stay in wrappedObjCache.
        membersList.clear();
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.util.List#size()
     */
    public int size()
    {
        return membersList.size();
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.util.List#get(int)
     */
    public IPrincipalProvider get(int index)
    {
        // Members may be IDirPrincipal, IURI, a URI String or PrincipalModel. Anything
        // unresolvable comes back as null, so get can return null for a non-null element.
        return wrapObject(membersList.get(index));
    }

    protected IContext getPortalContext()
    {
        // A failure here is rethrown unchecked, so it passes through the PortalException handlers
        // in wrapObject, remove and set.
        if (fPortalContext == null)
        {
            try
            {
                IContextProvider cp = (IContextProvider) PortalSystem.getComponentProvider(IContextProvider.class);
                fPortalContext = cp.acquireContext(true);
            } 
            catch (PortalException e)
            {
                // This is an unrecoverable event, so just include it in a runtime exception and allow any container handler to process it.
                throw new RuntimeException(e);
            }
            
        }
        return fPortalContext;
    }
    
    protected IDirSystemBizPolicy getDirSystemBizPolicy() throws BizException 
    {
        if(fDirSysBizPolicy == null)
        {
            IBizPolicyManager bizPolicyManager = (IBizPolicyManager) PortalSystem.getComponentProvider(IBizPolicyManager.class);
            fDirSysBizPolicy = (IDirSystemBizPolicy) bizPolicyManager.getBizPolicy("directorysystem");
        }
        return fDirSysBizPolicy;
    }

    protected IDirPrincipal calcDirPrincipal(Object obj) throws PortalException
    {
        IDirPrincipal dirPrincipal = null;

        // Any other type yields null. A String is first turned into a URI and then looked up.
        if (obj instanceof IDirPrincipal)
        {
            dirPrincipal = (IDirPrincipal) obj;
        }
        else if (obj instanceof IURI)
        {
            dirPrincipal = getDirSystemBizPolicy().lookupPrincipalByURI(getPortalContext(), (IURI)obj);
        }
        else if (obj instanceof String)
        {
            IURI uri = PortalSystem.getPortalSystem().acquireURI((String)obj);
            dirPrincipal = getDirSystemBizPolicy().lookupPrincipalByURI(getPortalContext(), uri);
        }
        
        return dirPrincipal;
    }
    
    /**
     * Utility method that will determine if a given object needs to be wrapped, and wraps it.
     * 
     * @param obj
     *            Object the object to wrap.
     * 
     * @return Object either the incoming object, or one of the wrapper objects (UserModel, GroupModel, or RoleModel).
     */
    public PrincipalModel wrapObject(Object obj)
    {
        PrincipalModel wrappedObj;

        try
        {
            if (obj == null)
            {
                return null;
            }
            
            // Already-wrapped models are returned unchanged and are not cached.
            if (obj instanceof PrincipalModel)
            {
                return (PrincipalModel) obj;
            }

            IDirPrincipal dirPrincipal = calcDirPrincipal(obj);
            if (dirPrincipal == null)
            {
                LogUtils.log(LogUtils.LEVEL_WARN, "PrincipalModelList: Unexpected object type in list: " + obj.getClass());
                return null;
            }
            
            // Check the cache to see if we already have a wrapped object for this principal.
            wrappedObj = wrappedObjCache.get(dirPrincipal);
            // The cache is keyed by IDirPrincipal, so members that resolve to equal principals
            // share one wrapper, and repeated get calls return the same object.
            if (wrappedObj != null)
            {
                return wrappedObj;
            }

            // 0 = user, 1 = group, 2 = role
            switch (dirPrincipal.getType())
            {
                case 0:
                    {
                        wrappedObj = new UserModel();
                        break;
                    }
                case 1:
                    {
                        wrappedObj = new GroupModel();
                        break;
                    }
                case 2:
                    {
                        wrappedObj = new RoleModel();
                        break;
                    }
                default:
                    return null;
            }

            wrappedObj.setDirPrincipal(dirPrincipal);
            wrappedObjCache.put(dirPrincipal, wrappedObj);
            
            return wrappedObj;
        }
        catch (PortalException e)
        {
            // Lookup failures are logged and yield null rather than propagating.
            LogUtils.log(LogUtils.LEVEL_WARN, e.getMessage(), e);

            return null;
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.util.AbstractList#set(int, java.lang.Object)
     */
    public IPrincipalProvider set(int index, Object element)
    {
        // The old member's cached wrapper is read before the slot is replaced. As with remove,
        // null is returned if it was never wrapped.
        Object oldMember = membersList.get(index);

        IPrincipalProvider o = null;
        try
        {
            IDirPrincipal dirPrincipal = calcDirPrincipal(oldMember);
            if (dirPrincipal != null)
                o = wrappedObjCache.get(dirPrincipal);
        }
        catch (PortalException e)
        {
            // Do nothing; no cached model is returned.
        }

        // Replace the old member in the list.
        membersList.set(index, element);
        return o;
    }
}
