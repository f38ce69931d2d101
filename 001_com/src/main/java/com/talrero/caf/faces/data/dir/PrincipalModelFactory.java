/*
 * Turns principal identifiers into user, group or role models backed by a directory principal, and
 * registers itself as the provider factory when the class is initialized. Every entry point
 * resolves its input to an IDirPrincipal through the "directorysystem" business policy, using a
 * context acquired from the IContextProvider. It then hands that principal to the IDirPrincipal
 * overload, which picks UserModel, GroupModel or RoleModel from the principal type. The string
 * entry point tries the input as a URI first and falls back to ID lookup, while the ID and DN
 * entry points try several lookups in a fixed order. Each path returns null rather than throwing
 * when nothing is found.
 */
package com.talrero.caf.faces.data.dir;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.IContextProvider;
import com.talrero.portal.bizPolicy.biz.IBizPolicyManager;
import com.talrero.portal.bizPolicy.biz.dir.IDirSystemBizPolicy;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;

/**
 * PrincipalModelFactory creates PrincipalModel objects.
 * <br/>
 * Initialization hook:  Adds an instance of the principal provider factory to the PrincipalProviderFactory singleton.
 */
public class PrincipalModelFactory
{
    /**
     * Adapter that forwards each IPrincipalProviderFactory call to the matching static method
     * below. It is initialized before the static block because static initializers run in textual
     * order, so setInstance never receives null.
     */
    private static IPrincipalProviderFactory factoryImpl = new IPrincipalProviderFactory()
    {
        public IPrincipalProvider createPrincipalModel(String principalURI) throws Exception
        {
            return PrincipalModelFactory.createPrincipalModel(principalURI);
        }

        public IPrincipalProvider createPrincipalModelFromDN(String principalDN) throws Exception
        {
            return PrincipalModelFactory.createPrincipalModelFromDN(principalDN);
        }
        
        public IPrincipalProvider createPrincipalModelFromID(String principalID) throws Exception
        {
            return PrincipalModelFactory.createPrincipalModelFromID(principalID);
        }
    };
    
    /**
     * Registration happens only when this class is initialized, so PrincipalProviderFactory holds
     * this instance only after something has loaded PrincipalModelFactory.
     */
    static
    {
        PrincipalProviderFactory.setInstance(factoryImpl);
    }
    
    /**
     * The policy is fetched from the component provider on every call, so
     * createPrincipalModelFromID fetches it once per attempt, up to four times.
     */
    protected static IDirSystemBizPolicy getDirSystemBizPolicy() throws BizException 
    {
        IBizPolicyManager bizPolicyManager = (IBizPolicyManager) PortalSystem.getComponentProvider(IBizPolicyManager.class);
        IDirSystemBizPolicy dirSysBizPolicy = (IDirSystemBizPolicy) bizPolicyManager.getBizPolicy("directorysystem");
        return dirSysBizPolicy;
    }
    
    /**
     * Creates an PrincipalModel object for a given portal URI (user, group, role).
     * @param principalURI String containing the URI or other identifier for the principal, as handled by acquireURI().
     * @return PrincipalModel 
     * @throws PortalException
     */
    public static IPrincipalProvider createPrincipalModel(String principalURI) throws PortalException
    {
        IPrincipalProvider model = null;

        // When the string cannot be acquired as a URI, it is treated as a principal ID instead and
        // goes through the fallback chain of createPrincipalModelFromID.
        IURI uri = PortalSystem.getPortalSystem().acquireURI(principalURI);
        if (uri != null)
        {
            model = createPrincipalModel(uri);
        }
        else
        {
            model = createPrincipalModelFromID(principalURI);
        }
        
        return model;
    }
        
    /**
     * Creates a PrincipalModel object for a given portal URI (user, group, role).
     * @param principalURI IURI of the principal.
     * @return PrincipalModel 
     * @throws PortalException
     */
    public static IPrincipalProvider createPrincipalModel(IURI principalURI) throws PortalException {
        
        IContextProvider cp = (IContextProvider) PortalSystem.getComponentProvider(IContextProvider.class);
        IContext context = cp.acquireContext(true);
        
        IDirPrincipal dirPrincipal = getDirSystemBizPolicy().lookupPrincipalByURI(context, principalURI);
        // An unknown URI yields null rather than an exception.
        if (dirPrincipal == null) {
            return null;
        }
        IPrincipalProvider model = createPrincipalModel(dirPrincipal); 

        return model;
    }
    
    /**
     * Creates a PrincipalModel object for a given directory principal (user, group, role).
     * @param dirPrincipal Directory Service thing representing the principal. 
     * @return PrincipalModel 
     * @throws PortalException
     */
    public static IPrincipalProvider createPrincipalModel(IDirPrincipal dirPrincipal) throws PortalException {

        // dirPrincipal must be non-null because getType is called on it, and the callers in this
        // class check for null first. Any type other than 0, 1 or 2 returns null, so model is
        // always set by the time setDirPrincipal runs.
        PrincipalModel model = null;
        
        // 0 = user, 1 = group, 2 = role
        switch (dirPrincipal.getType()) 
        {
            case 0:
                {
                    model = new UserModel();
                    break;  
                }
            case 1:
                {
                    model = new GroupModel();
                    break;                  
                }
            case 2:
                {
                    model = new RoleModel();
                    break;                  
                }
            default:
                return null;
        }

        model.setDirPrincipal(dirPrincipal);
        return model;
    }
    
    public static IPrincipalProvider createPrincipalModelFromID(String principalID) throws PortalException {
        IPrincipalProvider model = null;
        
        IDirPrincipal dirPrincipal;
        dirPrincipal = null;    
        IContextProvider cp = (IContextProvider) PortalSystem.getComponentProvider(IContextProvider.class);
        IContext context = cp.acquireContext(true);
        
        // The ID is first tried as a URI. Only if that gives no principal are ID lookups made with
        // the arguments 2, 0 and 1 in that order, and the first non-null result wins.
        IURI principalUri = PortalSystem.getPortalSystem().acquireURI(principalID);
        if(principalUri != null)    	
        	dirPrincipal = getDirSystemBizPolicy().lookupPrincipalByURI(context, principalUri);
        
        if (dirPrincipal == null) 
        {
            dirPrincipal = getDirSystemBizPolicy().lookupPrincipalByID(context, principalID, 2);
        }
        
        if (dirPrincipal == null) 
        {
            dirPrincipal = getDirSystemBizPolicy().lookupPrincipalByID(context, principalID, 0);
        }
        
        if (dirPrincipal == null) 
        {
            dirPrincipal = getDirSystemBizPolicy().lookupPrincipalByID(context, principalID, 1);
        }
        
        // If every lookup fails, null is returned.
        if (dirPrincipal != null) 
        {
            model = createPrincipalModel(dirPrincipal);     
        }
        
        return model;
    }
    
    public static IPrincipalProvider createPrincipalModelFromDN(String principalDN) throws PortalException {
        IPrincipalProvider model = null;
        
        IDirPrincipal dirPrincipal;
        dirPrincipal = null;    
        IContextProvider cp = (IContextProvider) PortalSystem.getComponentProvider(IContextProvider.class);
        IContext context = cp.acquireContext(true);
        
        // dirPrincipal was just set to null, so this first DN lookup always runs. The next two run
        // only while nothing has been found, in the order 2, 0, 1.
        if (dirPrincipal == null) 
        {
            dirPrincipal = getDirSystemBizPolicy().lookupPrincipalByDN(context, principalDN, 2);
        }
        
        if (dirPrincipal == null) 
        {
            dirPrincipal = getDirSystemBizPolicy().lookupPrincipalByDN(context, principalDN, 0);
        }
        
        if (dirPrincipal == null) 
        {
            dirPrincipal = getDirSystemBizPolicy().lookupPrincipalByDN(context, principalDN, 1);
        }
        
        if (dirPrincipal != null) 
        {
            model = createPrincipalModel(dirPrincipal);     
        }
        
        return model;
    }

}
