package com.talrero.caf.faces.search.saved;

import com.talrero.caf.common.ObjectUtil;
import com.talrero.caf.faces.context.ContextUtils;
import com.talrero.caf.faces.search.query.ISearchQueryFactory;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.IContextProvider;
import com.talrero.portal.bizPolicy.ITraits;
import com.talrero.portal.bizPolicy.biz.IBizPolicyManager;
import com.talrero.portal.bizPolicy.biz.access.IAccessPolicy;
import com.talrero.portal.bizPolicy.biz.meta.IBasicPolicy;
import com.talrero.portal.bizPolicy.biz.meta.IContainerPolicy;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.access.IAccessMechanics;
import com.talrero.portal.mech.alias.IAliasMechanics;
import com.talrero.portal.mech.storage.IContainerMechanics;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.dir.IDirSystem;
import com.talrero.portal.service.global.IGlobalProvider;
import com.talrero.portal.service.meta2.IMetaManager;
import com.talrero.portal.service.meta2.access.IAccessRight;
import com.talrero.portal.service.meta2.access.RightSet;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import javax.faces.FacesException;
import javax.faces.context.FacesContext;

/**
 * Implementation of the ISavedSearchProvider interface that provides saved search capabilities for applications that
 * store their saved search information in a portal folder structure as DBOs (to leverage the portal functionality such
 * as access privileges, et al).
 * 
 * The folder structure of where searches are saved is folder.system/Saved Searches/$root.folder.name/ - Global
 * Searches/ - $user1.dn/ - $user2.dn/ - ... where the folders are automatically created if they don't already exist.
 * In each user folder (either the $user1.dn or $user2... entries), the saved search DBOs for that user are stored.
 * 
 * Note: Since this system is implemented by leveraging the portal, it will only be useful for applications implemented
 * on the portal.
 */
public class DboSavedSearchProvider implements ISavedSearchProvider, Serializable
{
	// Serial version identifier
	private static final long serialVersionUID = 1L;
	
	// The search factory implementation set for this provider
	protected ISearchQueryFactory m_searchQueryFactory = null;
	
	// Cached map of names as displayed by a GUI to ISavedSearch representations
	protected Map<String, ISavedSearch> m_savedSearchesMap = null;
	// The principal whose searches the cached map holds
	protected IURI m_savedSearchesPrincipal = null;
	
	// Lower-case search names mapped to the names as returned by persistence
	protected Map<String, String> fSavedSearchCaseInsensitiveNames = null;
	
	// The root folder under which the global and user-based search folders are stored; if null, it is looked up
	// (or created) by the root search folder name
	protected IThingID m_rootSavedSearchFolder = null;
	
	// The name of the root folder under which the global and user-based search folders are stored
	protected String m_rootSearchFolderName = "Default";
	
	// Folder path strings
	protected static final String FOLDER_SYSTEM_ALIAS = "folder.system";
	protected static final String FOLDER_SAVE_ROOT_ALIAS = "folder.search.saved";
	protected static final String FOLDER_SAVE_ROOT_NAME = "Saved Searches";
	
	// Search DBO literals
	protected static final String SAVED_SEARCH_DBO_XTYPE = "wm_xt_saved_search", GLOBAL_SEARCH_FOLDER_NAME = "Global Searches";
	protected static final String SEARCH_TERMS_PROPERTY = "searchTerms";
	
	/**
	 * Constructor which sets the portal folder where saved DBOs can be created and retrieved.
	 * 
	 * @param searchQueryFactory
	 *        the instance of ISearchQueryFactory for this provider
	 * @param rootFolder
	 *        the folder under which the global and user-based saved search folders exist
	 */
	public DboSavedSearchProvider(ISearchQueryFactory searchQueryFactory, IThingID rootFolder)
	{
		this.m_searchQueryFactory = searchQueryFactory;
		this.m_rootSavedSearchFolder = rootFolder;
	}
	
	/**
	 * Constructor which uses a root folder with the given name below the folder identified by the alias
	 * FOLDER_SAVE_ROOT_ALIAS (folder.search.saved); the necessary folders are created when first needed.
	 * 
	 * @param searchQueryFactory
	 *        the instance of ISearchQueryFactory for this provider
	 * @param rootSearchFolderName
	 *        the name of the root folder under which global &amp; user saved search folders are found
	 */
	public DboSavedSearchProvider(ISearchQueryFactory searchQueryFactory, String rootSearchFolderName)
	{
		this.m_searchQueryFactory = searchQueryFactory;
		this.m_rootSavedSearchFolder = null;
		this.m_rootSearchFolderName = rootSearchFolderName;
	}
	
	/**
	 * Setter Method: sets the search query factory to the instance provided; this can be used if the query factory is
	 * not being specified in the constructor.
	 * 
	 * @param factory
	 *        - the instance of ISearchQueryFactory to set as the factory for this ISavedSearchProvider instance
	 */
	public void setSearchQueryFactory(ISearchQueryFactory factory)
	{
		this.m_searchQueryFactory = factory;
	}
	
	/** See ISavedSearchProvider#createSavedSearch() */
	public ISavedSearch createSavedSearch()
	{
		// saveSearch stores only SavedSearch instances, so searches to be saved should come from
		// here.
		return new SavedSearch();
	}
	
	/** See ISavedSearchProvider#hasSavedSearches() */
	public boolean hasSavedSearches()
	{
		// Check the map for existance; note: call getSavedSearchesMap() in
		// order to ensure that a populated map is always returned
		return !(this.getSavedSearchesMap().isEmpty());
	}
	
	/** See ISavedSearchProvider#deleteSavedSearch(String)[FaceException] */
	public void deleteSavedSearch(String savedSearchID)
	{
		try
		{
			// call internal method providing current user
			this.deleteSavedSearch(savedSearchID, DboSavedSearchProvider.getCurrentPrincipalURI());
		}
		catch (PortalException ex)
		{
			// Failure to resolve the current principal reaches the caller as a FacesException.
			throw new FacesException(ex);
		}
	}
	
	/** See ISavedSearchProvider#deleteSavedSearch(String, IURI)[FaceException] */
	public void deleteSavedSearch(String savedSearchID, IURI principalURI)
	{
		// Get the ISavedSearch to determine whether it is a global search or not
		ISavedSearch search = this.getSavedSearch(savedSearchID, principalURI);
		
		// If the search exists
		if (search != null)
		{
			try
			{
				// If the search is flagged as 'public', delete it from the
				// Global Search folder
				if (search.isPublic())
				{
					
					// only delete if user has privileges
					if (this.canUserSavePublic())
					{
						// Null selects the global folder. Public searches are deleted only when
						// the user holds the privilege; otherwise nothing is deleted, but the
						// cache is still cleared.
						this.deleteSearch(null, savedSearchID);
					}
				}
				else
				{
					this.deleteSearch(principalURI, savedSearchID);
				}
			}
			catch (PortalException ex)
			{
				throw new FacesException(ex);
			}
			// Clear the cache in order to update the searches map based on the
			// search having been deleted
			this.m_savedSearchesMap = null;
		}
	}
	
	/** See ISavedSearchProvider#getSavedSearch(String) */
	public ISavedSearch getSavedSearch(String savedSearchID)
	{
		Map<String, ISavedSearch> savedSearchesMap = this.getSavedSearchesMap();
		// getSavedSearchesMap() must run first because it rebuilds the lower-case index used here.
		// Lookup ignores case, and a null savedSearchID throws a NullPointerException.
		String key = this.fSavedSearchCaseInsensitiveNames.get(savedSearchID.toLowerCase());
		if (key == null)
			return null;
		else
			return (ISavedSearch) savedSearchesMap.get(key);
	}
	
	/** See ISavedSearchProvider#getSavedSearch(String, IURI) */
	public ISavedSearch getSavedSearch(String savedSearchID, IURI principalURI)
	{
		Map<String, ISavedSearch> savedSearchesMap = this.getSavedSearchesMap(principalURI);
		// The index consulted here is the one just built for principalURI. The no-argument
		// overload builds it for the current user instead.
		String key = this.fSavedSearchCaseInsensitiveNames.get(savedSearchID.toLowerCase());
		if (key == null)
			return null;
		else
			return (ISavedSearch) savedSearchesMap.get(key);
	}
	
	/** See ISavedSearchProvider#getSavedSearches() */
	public ISavedSearch[] getSavedSearches()
	{
		// fetch array from Map and sort by comparator
		ISavedSearch[] array = (ISavedSearch[]) this.getSavedSearchesMap().values().toArray(
				new ISavedSearch[this.getSavedSearchesMap().size()]);
		// The returned order comes from SavedSearchComparator, not from the TreeMap's key order.
		Arrays.sort(array, new SavedSearchComparator());
		return array;
	}
	
	/** See ISavedSearchProvider#getSavedSearches(IURI) */
	public ISavedSearch[] getSavedSearches(IURI principalURI)
	{
		// fetch array from Map and sort by comparator
		ISavedSearch[] array = (ISavedSearch[]) this.getSavedSearchesMap(principalURI).values().toArray(
				new ISavedSearch[this.getSavedSearchesMap(principalURI).size()]);
		Arrays.sort(array, new SavedSearchComparator());
		return array;
	}
	
	/** See ISavedSearchProvider#saveSearch(ISavedSearch)[FaceException] */
	public void saveSearch(ISavedSearch savedSearch)
	{
		try
		{
			// call internal method providing current user
			this.saveSearch(savedSearch, getCurrentPrincipalURI());
		}
		catch (PortalException ex)
		{
			throw new FacesException(ex);
		}
	}
	
	/** See ISavedSearchProvider#saveSearch(ISavedSearch, IURI)[FaceException] */
	public void saveSearch(ISavedSearch savedSearch, IURI principalURI)
	{
		
		try
		{
			
			// Ensure that the search being passed to save is an instance of
			// SavedSearch
			if (!(savedSearch instanceof SavedSearch))
			{
				// Instances not created by createSavedSearch() are ignored silently, and the
				// method returns before the cache is cleared.
				return;
			}
			
			// Cast the saved search to a SavedSearch instance
			SavedSearch ss = (SavedSearch) savedSearch;
			
			// validate name length (required and <= 100)
			if (ss.getDisplayName() == null || ss.getDisplayName().length() > 100)
			{
				
				// Null names and names longer than 100 characters are rejected, while an empty
				// name passes. The message is localized through the current FacesContext.
				String errorMsg = ContextUtils.localizeMessage(FacesContext.getCurrentInstance(),
						"com.talrero.caf.faces.resources.FacesPortalResources",
						"DboSavedSearchProvider.validation.name.length", null, false);
				// The description is defaulted to an empty string before this point, so neither
				// the 255-character check nor the stored property ever sees null.
				throw new FacesException(errorMsg);
			}
			
			// default description to empty string if null
			if (ss.getDescription() == null) ss.setDescription(""); //$NON-NLS-1$
			
			// validate description length (<= 255)
			if (ss.getDescription().length() > 255)
			{
				String errorMsg = ContextUtils.localizeMessage(FacesContext.getCurrentInstance(),
						"com.talrero.caf.faces.resources.FacesPortalResources",
						"DboSavedSearchProvider.validation.description.length", null, false);
				throw new FacesException(errorMsg);
			}
			
			// The display name is the search's identity: addOrUpdateSearch looks the DBO up by
			// this name. Saving under a changed name writes a new DBO and leaves the old one in
			// place.
			ss.setID(ss.getDisplayName());
			
			// If the search is 'public', save it to the "global" folder
			if (ss.isPublic())
			{
				// Only users holding the public privilege write to the global folder. Everyone
				// else gets the search saved privately, with the public flag cleared on the passed
				// instance.
				if (this.canUserSavePublic())
				{
					this.addOrUpdateSearch(null, ss);
				}
				else if(ss.isUpdateable())
				{
					// reject the save if a global search with this name
					// already exists
	                IThingID searchThingID = this.getSavedSearchByID(null, ss.getDisplayName());
	                // A user without the public privilege may not shadow an existing global search
	                // of the same name with an updateable private copy.
	                if(searchThingID !=null)
					{
						String errorMsg = ContextUtils.localizeMessage(FacesContext.getCurrentInstance(),
								"com.talrero.caf.faces.resources.FacesPortalResources",
								"DboSavedSearchProvider.validation.public.access-denined", null, false);
						throw new FacesException(errorMsg);
					}
					// setPublic(false) must come before addOrUpdateSearch. Otherwise its privilege
					// check on existing public searches would throw, and the DBO would be stored
					// with global "false" in the user's folder.
					ss.setUpdateable(true);
					ss.setPublic(false);
					this.addOrUpdateSearch(principalURI, ss);
				}
				else
				{
					// save as a private search since it could not be
					// saved as a public one
					ss.setUpdateable(true);
					ss.setPublic(false);
					this.addOrUpdateSearch(principalURI, ss);
				}
			}
			else
			{
				// Otherwise, save it to the user-specific folder
				this.addOrUpdateSearch(principalURI, ss);
			}
		}
		catch (PortalException ex)
		{
			// wrap any portal exceptions as faces exceptions
			throw new FacesException(ex);
		}
		// Clear the cache in order to update the list based on the search
		// having added
		this.m_savedSearchesMap = null;
	}
	
	/** See ISavedSearchProvider#updateSavedSearch(String, ISavedSearch)[FaceException] */
	public void updateSavedSearch(String savedSearchID, ISavedSearch savedSearch)
	{
		try
		{
			this.updateSavedSearch(savedSearchID, savedSearch, getCurrentPrincipalURI());
		}
		catch (PortalException ex)
		{
			throw new FacesException(ex);
			
		}
	}
	
	/**
	 * Updates only when savedSearchID matches a cached key exactly, case included; otherwise
	 * nothing happens. saveSearch then resets the ID to the display name, so the stored name comes
	 * from the display name, not from savedSearchID.
	 */
	public void updateSavedSearch(String savedSearchID, ISavedSearch savedSearch, IURI principalURI)
	{	
	
		// Get the current list of saved searches
		Map<String, ISavedSearch> searches = (Map<String, ISavedSearch>) this.getSavedSearchesMap(principalURI);
		
		// If it contains the name of the search being updated 
		if (searches.containsKey(savedSearchID))
		{
			// Set the ID to the name of the search
			savedSearch.setID(savedSearchID);
			// Save the state of the saved search
			this.saveSearch(savedSearch, principalURI);
			// Reset the cached list in order to ensure that
			// all is updated
			this.m_savedSearchesMap = null;
		}
	}
	
	/**
	 * Same answer as canUserSavePublic(); it is evaluated on each call, never cached.
	 */
	public boolean getSupportsPublicSavedSearch()
	{
		boolean supports = false;
		
		if (canUserSavePublic())
		{
			supports = true;
		}
		
		return supports;
		
	}
	/**
	 * Getter Method: gets the cached map of String ID to ISavedSearch entries for the current user; if the map is null,
	 * then it is initialized; the map is internal as the interface does not expect list of saved searches as string
	 * name to saved search instance.
	 * 
	 * @return the map of name to ISavedSearch instances
	 */
	protected Map<String, ISavedSearch> getSavedSearchesMap()
	{
		try
		{
			return getSavedSearchesMap(getCurrentPrincipalURI());
		}
		catch(PortalException pe)
		{
			throw new FacesException(pe);
		}
	}
	
	
	/**
	 * Rebuilds the cache when it was cleared or was built for another principal. Global searches
	 * are loaded first and the principal's own searches second, so a user search with the same
	 * exact name replaces the global one. Only one principal is cached at a time, so alternating
	 * principals reloads on every call.
	 */
	protected Map<String, ISavedSearch> getSavedSearchesMap(IURI principalURI)
	{
		// If the map is null, attempt to repopulate it
		
		if (this.m_savedSearchesMap == null || !ObjectUtil.equal(principalURI, this.m_savedSearchesPrincipal))
		{
			// The principal is recorded before loading, and both maps are replaced together, so
			// fSavedSearchCaseInsensitiveNames always describes the same principal as
			// m_savedSearchesMap.
			this.m_savedSearchesPrincipal = principalURI;
			// Initialize the map
			this.m_savedSearchesMap = new TreeMap<String, ISavedSearch>();// to make sorted
			
			// save case sensitive names map so we obtain correct names
			// from the Persistence mechanism
			fSavedSearchCaseInsensitiveNames = new HashMap<String, String>();
			
			try
			{
				//get Global Searches
				IThingIDList globalSearches = this.getSavedSearchThings(null);

				// A null or empty list adds nothing, and user searches are still loaded
				// afterwards.
				if (globalSearches != null && globalSearches.size() > 0)
				{

					// If there are global searches to process, iterate
					// through them
					boolean updateable = canUserSavePublic();
					
					for (Iterator<?> listIter = globalSearches.getList().iterator(); listIter != null
							&& listIter.hasNext();)
					{
						
						IThingID thingID = (IThingID) listIter.next();
					
						// Convert the IThingID into an ISavedSearch instance;
						// note that the boolean is used to indicate whether
						// the saved search is global, which is always the case as
						// it is in the global folder
						ISavedSearch search = convertDboToSavedSearch(thingID, true);
						
						if (search != null)
						{
							
							((SavedSearch) search).setUpdateable(updateable);
							((SavedSearch) search).setDeletable(updateable);
							// Add the saved search to the list for
							// later processing
							
							String name = thingID.getThing().getName();
							m_savedSearchesMap.put(name, search);
							// what persistence returns
							fSavedSearchCaseInsensitiveNames.put(name.toLowerCase(), name);
						}
					}
				}
				
				// Get the user-specific searches
				IThingIDList userSearches = this.getSavedSearchThings(principalURI);
				// If there are user-specific searches to process, iterate
				// through them
				if (userSearches != null && userSearches.size() > 0)
				{
					for (Iterator<?> listIter = userSearches.getList().iterator(); listIter != null && listIter.hasNext();)
					{
						IThingID thingID = (IThingID) listIter.next();
						// Convert the IThingID into an ISavedSearch instance;
						// this time, false is passed in as it is not a global
						// search
						ISavedSearch search = convertDboToSavedSearch(thingID, false);
						
						if (search != null)
						{
							// Add the saved search to the list for later
							
							String name = thingID.getThing().getName();
							m_savedSearchesMap.put(name, search);
							// Keys in m_savedSearchesMap are case-sensitive but the lower-case
							// index keeps only the last name written. For example, global "Open
							// Orders" and user "open orders" both stay in the TreeMap, but "open
							// orders" and "OPEN ORDERS" both resolve to the user's entry.
							fSavedSearchCaseInsensitiveNames.put(name.toLowerCase(), name);
						}
					}
				}
			}
			catch (Exception ex)
			{
				// Throw any exceptions that occur as faces exceptions
				throw new FacesException(ex);
			}
		}
		// Return the populated list
		return this.m_savedSearchesMap;
	}
	
	/**
	 * Method which gets the IURI instance of the currently logged in user.
	 * 
	 * @return the IURI instance of the currently logged in user
	 * @throws PortalException
	 */
	protected static IURI getCurrentPrincipalURI() throws PortalException
	{
		IContextProvider cp = (IContextProvider) PortalSystem.getComponentProvider(IContextProvider.class);
		IContext context = cp.acquireContext(true);
		IURI currentPrincipalURI = context.getUserDirectoryURI();
		return currentPrincipalURI;
	}
	
	/**
	 * Method for getting the portal folder in which searches are stored [if the searches are global, in the Global
	 * Searches folder, and if they are user specific, in the folder for that user]; note that a portal folder is
	 * basically a DBO instance in which other DBOs can be contained; the DBOs representing searches are created within
	 * the portal folder instance
	 * 
	 * @param principalURI
	 *        the full IURI instance for the principal to find the saved searches for
	 * @return the ID of the folder in which a given user's searches are stored
	 * @throws PortalException
	 */
	public IThingID getSearchContainer(IURI principalURI) throws PortalException
	{
		// Determine whether to return the user-specific search folder or
		// the global search folder
		if (principalURI == null)
		{
			// Null means the global folder. Both branches create missing folders, so even
			// read-only calls such as listing may write to the portal.
			return getGlobalSearchContainer();
		}
		
		// Return the user-based container
		return getUserSearchContainer(principalURI);
	}
	
	/**
	 * Method for getting the portal folder in which all global searches are stored; this will create the folder if it
	 * does not already exist
	 * 
	 * @return the IThingID for the IContainerPolicy instance to use to manage the global search DBOs
	 */
	public IThingID getGlobalSearchContainer() throws PortalException
	{
		// The global folder is owned by the admin user when it has to be created.
		IThingID adminUserID = this.getAdminThingID();
		// Get the container ID in which the global searches would be stored
		IThingID containerID = this.getOrCreateFolder(this.getRootSavedSearchFolder(),
				DboSavedSearchProvider.GLOBAL_SEARCH_FOLDER_NAME, adminUserID);
		return containerID;
	}
	
	/**
	 * Method for getting the portal folder in which searches specific to the user represented by the full IURI instance
	 * for the DN of the user is stored; this will create the folder if it does not already exist
	 * 
	 * @param principalURI
	 *        the full IURI instance for the user directory principal that the searches are being retrieved for
	 * @return the IThingID for the IContainerPolicy instance to use to manage the search DBOs
	 */
	public IThingID getUserSearchContainer(IURI principalURI) throws PortalException
	{
		IThingID containerID = null;
		IDirSystem dirSystem = (IDirSystem) PortalSystem.getComponentProvider(IDirSystem.class);
		IDirPrincipal dirPrincipal = (IDirPrincipal) dirSystem.lookup(principalURI);
		IThingID ownerThingID = dirPrincipal.getDirectoryPrincipalID();
		String principalDN = dirPrincipal.getDN();
		// Each user's folder is named by the principal's DN and is a sibling of "Global Searches"
		// under the root folder. It is owned by that principal when first created.
		containerID = this.getOrCreateFolder(this.getRootSavedSearchFolder(), principalDN, ownerThingID);
		return containerID;
	}
	
	/**
	 * Method for getting the searches that are saved against a folder considered the saved searches folder for the
	 * application and principal passed in; for global searches, this should be retrieved from the Global Searches
	 * folder, and for user-specific searches, it should be retrieved from the folder for the user itself
	 * 
	 * @param principalURI
	 *        the full IURI instance for the user directory principal that the searches are being retrieved for
	 * @return the IThingIDList which is a list of IThingID instances representing the searches
	 * @throws PortalException
	 */
	public IThingIDList getSavedSearchThings(IURI principalURI) throws PortalException
	{
		IThingID searchFolder = this.getSearchContainer(principalURI);
		IContextProvider cp = (IContextProvider) PortalSystem.getComponentProvider(IContextProvider.class);
		IContext context = cp.acquireContext(true);
		// Children are listed with the current user's ID, whichever principal's folder is read.
		IThingIDList savedSearchList = DboSavedSearchProvider.getContainerMech(searchFolder).listChildren(searchFolder,
				context.getUserID(), 0, -1);
		return savedSearchList;
	}
	
	/**
	 * Method which gets the IContainerMechanics instance for the folder ID passed in
	 * 
	 * @param containerID
	 *        - the IThingID that references a portal folder for which the IContainerMechanics implementation is to be
	 *        obtained
	 * @return the IContainerMechanics implementation for the folder ID passed in
	 * @throws PortalException
	 */
	protected static IContainerMechanics getContainerMech(IThingID containerID) throws PortalException
	{
		IMechanicsManager mgr = (IMechanicsManager) PortalSystem.getComponentProvider(IMechanicsManager.class);
		IContainerMechanics containerMechanics = (IContainerMechanics) mgr.getMechanics(containerID);
		return containerMechanics;
	}
	
	/**
	 * Method which gets the IContainerPolicy instance for the folder ID passed in
	 * 
	 * @param containerID
	 *        - the IThingID that references a portal folder for which the IContainerPolicy implementation is to be
	 *        obtained
	 * @return the IContainerPolicy implementation for the folder ID passed in
	 * @throws PortalException
	 */
	protected static IContainerPolicy getContainerBizPolicy(IThingID containerID) throws PortalException
	{
		IBizPolicyManager mgr = (IBizPolicyManager) PortalSystem.getComponentProvider(IBizPolicyManager.class);
		IContainerPolicy containerPolicy = (IContainerPolicy) mgr.getBizPolicy(containerID);
		return containerPolicy;
	}
	
	/**
	 * Method which gets an IThing instance from the full IURI of the thing to be returned
	 * 
	 * @param searchURI
	 *        - the full IURI instance of the thing to find
	 * @return the IThing instance
	 * @throws PortalException
	 */
	public static IThing getSavedSearchFromURI(IURI searchURI) throws PortalException
	{
		// The URI must resolve to an IThingID; the cast fails otherwise.
		IThingID thingID = (IThingID) PortalSystem.getPortalSystem().acquireURI(searchURI.toString());
		return thingID.getThing();
	}
	
	/**
	 * Method which adds a new DBO for the search criteria and other information provided in the saved search instance,
	 * or updates the existing DBO with the same name
	 * 
	 * @param principalURI
	 *        the full IURI instance for the user directory principal whose folder holds the search; note: if null is
	 *        passed in, the search is stored in the global search folder
	 * @param savedSearch
	 *        the instance of ISavedSearch to use to populate the search DBO
	 * @return the IThingID for the created or updated search DBO
	 * @throws PortalException
	 */
	public IThingID addOrUpdateSearch(IURI principalURI, ISavedSearch savedSearch) throws PortalException
	{		
		IThingID searchThingID = this.getSavedSearchByID(principalURI, savedSearch.getDisplayName());

				
		if (searchThingID == null)
		{
			//create a new one
			searchThingID = this.createSearch(principalURI, savedSearch);
		}
		else
		{
			// update the existing DBO; public searches require the privilege
			
			if (savedSearch.isPublic() && !this.canUserSavePublic())
			{
				String errorMsg = ContextUtils.localizeMessage(FacesContext.getCurrentInstance(),
						"com.talrero.caf.faces.resources.FacesPortalResources",
						"DboSavedSearchProvider.validation.public.access-denined", null, false);
				throw new FacesException(errorMsg);
			}
			
			IContextProvider cp = (IContextProvider) PortalSystem
					.getComponentProvider(IContextProvider.class);
			IContext userContext = cp.acquireContext(true);
			
			IBizPolicyManager bpm = (IBizPolicyManager) PortalSystem
					.getComponentProvider(IBizPolicyManager.class);
			IBasicPolicy bp = (IBasicPolicy) bpm.getBizPolicy(searchThingID);
			
            ITraits cachedTraits = null;
			try
			{				
                // Cache traits, use ACCESS_FREE_TRAITS for the update operation
                cachedTraits = userContext.getTraits();
                // Traits are switched to ACCESS_FREE_TRAITS only for this update. The finally
                // block restores the cached traits, so the shared request context is not left with
                // them even when the update throws.
                userContext.setTraits(cp.getSingletonTraits(IContextProvider.SingletonTraits.ACCESS_FREE_TRAITS));
                
				Map<String, Object> propMap = this.convertSavedSearchToPropertiesMap(savedSearch);
				bp.updateProperties(userContext, searchThingID, propMap);
			}
			finally
			{
                if (userContext != null)
                {
                    userContext.setTraits(cachedTraits);
                }
			}
		}
		
		return searchThingID;
	}
	
	public IThingID createSearch(IURI principalURI, ISavedSearch savedSearch) throws PortalException
	{
		IDirPrincipal dirPrincipal = null;
		
		IThingID ownerThingID = null;
		IThingID containerID = null;
		// If the principal URI specified is null, the caller is intent on
		// creating the search in the global search folder, otherwise, it is
		// assumed that the desire is to create the search as a user-based search
		if (principalURI == null)
		{
			containerID = this.getGlobalSearchContainer();
			ownerThingID = this.getAdminThingID();
		}
		else
		{
			// Get the user-based folder in which the search should be
			// created
			containerID = this.getUserSearchContainer(principalURI);
			IDirSystem dirSystem = (IDirSystem) PortalSystem.getComponentProvider(IDirSystem.class);
			dirPrincipal = (IDirPrincipal) dirSystem.lookup(principalURI);
			ownerThingID = dirPrincipal.getDirectoryPrincipalID();
		}
		// Get the IContainerPolicy instance to use to add the new DBO
		IContainerPolicy containerPolicy = DboSavedSearchProvider.getContainerBizPolicy(containerID);
		// Create the map of DBO properties to pass to indicate the DBO type
		// to add to the folder, the properties, etc.
		Map<String, Object> properties = this.convertSavedSearchToPropertiesMap(savedSearch);
		// The xtype marks the DBO as a saved search; folders made by createFolder use "folder".
		properties.put("xtype", DboSavedSearchProvider.SAVED_SEARCH_DBO_XTYPE);
		IGlobalProvider gp = (IGlobalProvider) PortalSystem.getComponentProvider(IGlobalProvider.class);
		IContextProvider cp = (IContextProvider) PortalSystem.getComponentProvider(IContextProvider.class);
		IContext oldContext = cp.getCurrentContextForThread();
		// A public search is created under the context named after the owner thing; a private one
		// under the principal's DN. dirPrincipal is set only when principalURI is non-null, so a
		// null principalURI must come with isPublic() true.
		IContext userContext = savedSearch.isPublic() ? cp.acquireContext(ownerThingID.getThing().getName())
				: cp.acquireContextByDN(dirPrincipal.getDN(), false, true);
		IThingID newThingID = null;
        ITraits cachedTraits = null;
		try
		{
			// Use the portal system locale
			userContext.setLocale(gp.getPortalSystemLocale());
            // cache traits and use ACCESS_FREE_TRAITS for the create operation
            cachedTraits = userContext.getTraits();
			userContext.setTraits(cp.getSingletonTraits(IContextProvider.SingletonTraits.ACCESS_FREE_TRAITS));
			// Create the DBO as the owner of the search
			newThingID = containerPolicy.createChild(userContext, containerID, properties);
		}
		finally
		{
            if (userContext != null)
            {
                userContext.setTraits(cachedTraits);
            }
			// Puts back the thread's context as it was before the owner's context was acquired.
			// Calls after this one then do not run under the owner's context, even when
			// createChild throws.
			cp.setCurrentContext(oldContext);
		}
		// If the search is being added to the Global Search folder, an alias
		// is added for it; the alias name is built from the hash codes of the
		// root search folder name and of the display name of the search
		if (principalURI == null)
		{
			// The alias is "saved.search." followed by two hash codes with no separator. For
			// example, root name "Default" (hash -1085510111) and display name "A" (hash 65) give
			// "saved.search.-108551011165".
			String aliasName = "saved.search.";
			// If the root search folder was specified by name, use
			// that to add additional path data
			if (this.m_rootSearchFolderName != null)
			{
				// The first constructor leaves this field at "Default", so the else branch is
				// taken only when the second constructor received a null name.
				aliasName = aliasName + this.m_rootSearchFolderName.hashCode();
			}
			else
			{
				// Otherwise, the root saved search folder was specified
				// instead of a folder name, so use the name of that
				// folder instead to add additional path data
				aliasName = aliasName + this.m_rootSavedSearchFolder.getThing().getName().hashCode();
			}
			// Finally, add the display name of the global saved search to the
			// alias path data as well before adding the alias
			aliasName = aliasName + savedSearch.getDisplayName().hashCode();
			// Get the mechanics manager to get the alias mechanics
			// implementation in order to add the alias
			IMechanicsManager mm = (IMechanicsManager) PortalSystem.getComponentProvider(IMechanicsManager.class);
			IAliasMechanics am = (IAliasMechanics) mm.getMechanics("alias");
			am.createAlias(aliasName, newThingID, false);
		}
		//Resulting ID
		return newThingID;
	}
	
	/**
	 * Method which gets an IThingID representing a saved search of the current user.
	 * 
	 * @param searchID
	 *        The ID of the search (e.g., in name and ID based interfaces, it could be the user defined name)
	 * @return the IThingID instance representing the search or null if not found
	 * @throws PortalException
	 */
	public IThingID getCurrentUserSavedSearchByID(String searchID) throws PortalException
	{
		IThingID thingID = this.getSavedSearchByID(DboSavedSearchProvider.getCurrentPrincipalURI(), searchID);
		return thingID;
	}
	
	/**
	 * Method which gets the IThingID representing a specific saved search based on the container representing the user
	 * to whom the search belongs
	 * 
	 * @param principalURI
	 *        The full IURI instance of the current user; note: if principalURI is null, the global search folder is
	 *        used
	 * @param searchName
	 *        The ID of the search (e.g., in name and ID based interfaces, it could be the user defined name)
	 * @return the IThingID instance representing the search or null if not found
	 * @throws PortalException
	 */
	public IThingID getSavedSearchByID(IURI principalURI, String searchName) throws PortalException
	{
		IThingID containerID;
		// If the principal URI specified is null, look in the global search
		// folder, otherwise, look in the user-based folder
		if (principalURI == null)
		{
			containerID = this.getGlobalSearchContainer();
		}
		else
		{
			// Get the user-based folder in which the search should be found
			containerID = this.getUserSearchContainer(principalURI);
		}
		
		IContainerMechanics containerMechanics = DboSavedSearchProvider.getContainerMech(containerID);
		// getPrimaryChild returns null when the folder has no child with that name, which callers
		// take as "not saved yet".
		IThingID searchThingID = containerMechanics.getPrimaryChild(containerID, searchName);
		return searchThingID;
	}
	
	/**
	 * Method which returns whether a search exists for a given name.
	 * 
	 * @param principalURI
	 *        The full IURI instance of the user who owns the folder (when null, the global search folder should be used)
	 * @param searchName
	 *        The name of the search to check the existence of
	 * @return true if it exists, otherwise, false
	 * @throws PortalException
	 */
	public boolean searchExists(IURI principalURI, String searchName) throws PortalException
	{
		IThingID searchThingID = this.getSavedSearchByID(principalURI, searchName);
		return searchThingID != null;
	}
	
	/**
	 * Method which deletes the search represented by the search name in either the user-based folder or the global
	 * search folder
	 * 
	 * @param principalURI
	 *        the full IURI instance of the current user (when null, the global search folder should be used)
	 * @param searchID
	 *        the ID of the search (e.g., in name and ID based interfaces, it could be the user defined name)
	 * @throws PortalException
	 */
	protected void deleteSearch(IURI principalURI, String searchID) throws PortalException
	{
		IThingID containerID;
		// If the principal URI specified is null, look in the global search
		// folder, otherwise, look in the user-based folder
		if (principalURI == null)
		{
			containerID = this.getGlobalSearchContainer();
		}
		else
		{
			// Get the user-based folder in which the search should be found
			containerID = this.getUserSearchContainer(principalURI);
		}
		
		IContainerMechanics containerMechanics = DboSavedSearchProvider.getContainerMech(containerID);
		IThingID searchThingID = containerMechanics.getPrimaryChild(containerID, searchID);
		
		// Get the IThing representing the saved search
		if (searchThingID != null)
		{
			// Delete the DBO that references the saved search
			IBizPolicyManager mgr = (IBizPolicyManager) PortalSystem.getComponentProvider(IBizPolicyManager.class);
			IBasicPolicy policy = (IBasicPolicy) mgr.getBizPolicy(searchThingID);
			IContextProvider cp = (IContextProvider) PortalSystem.getComponentProvider(IContextProvider.class);
			IContext userContext = cp.acquireContext(true);
			
            ITraits cachedTraits = null;
			try
			{
                // Cache traits, use ACCESS_FREE_TRAITS for the remove operation
                cachedTraits = userContext.getTraits();
                // Same trait swap as in addOrUpdateSearch; the finally block restores the caller's
                // traits after the delete.
                userContext.setTraits(cp.getSingletonTraits(IContextProvider.SingletonTraits.ACCESS_FREE_TRAITS));
                
				policy.delete(userContext, searchThingID);
			}
			finally
			{
                if (userContext != null)
                {
                    userContext.setTraits(cachedTraits);
                }
			}
		}
	}
	
	/**
	 * Method which converts is passed an IThingID instance representing a generically stored saved search DBO and
	 * converts it into an instance of type SavedSearch
	 * 
	 * @param dboThingID
	 *        the IThingID instance representing the saved search that exists in the persistent store
	 * @param globalSearch
	 *        a boolean indicating whether the search is global (i.e. stored in the Global Searches folder rather than
	 *        in a user-based folder)
	 * @return the ISavedSearch instance representing the specified search
	 * @throws PortalException
	 */
	protected ISavedSearch convertDboToSavedSearch(IThingID dboThingID, boolean globalSearch) throws PortalException
	{
		// The instance to return
		ISavedSearch retSearch = null;
		// If the search exists, attempt to convert it into a SavedSearch
		if (dboThingID != null)
		{
			// Create a DBO view class for the saved search instance
			SavedSearchView view = new SavedSearchView(dboThingID);
			// Create a default SavedSearch instance
			retSearch = new SavedSearch();
			// Set the ID, name, description, and global properties
			// based on the values in the view
			retSearch.setDisplayName(view.getName());
			retSearch.setID(view.getName());
			retSearch.setDescription(view.getDescription());
			// The public flag follows the folder the DBO was read from; the stored "global"
			// property is never read back.
			retSearch.setPublic(globalSearch);
			// Read the search terms property directly from the thing
			String searchTermsString;
			try
			{
				// searchTerms is read raw from the thing, and any failure reaches the caller as a
				// PortalException.
				searchTermsString = (String)ObjectUtil.getPropertyValue(dboThingID.getThing(), SEARCH_TERMS_PROPERTY);
			} catch (Exception e)
			{
				throw PortalException.reuseOrWrapException(e);
			}
			retSearch.setQueryStateString(searchTermsString);
			//set the ID (same as display name so far)
			retSearch.setID(view.getName());
		}
		//Return the converted ISavedSearch instance 
		return retSearch;
	}
	
	/**
	 * Method for creating a Map of property values suitable for passing in when creating a DBO for the SavedSearch
	 * instance passed in. The returned map properties will be used whenever a DBO needs to be created or updated for
	 * the saved search.
	 * 
	 * @param savedSearch
	 *        The ISavedSearch instance to create permanent storage for
	 * @return A map representing the properties of the ISavedSearch instance passed in
	 */
	protected Map<String, Object> convertSavedSearchToPropertiesMap(ISavedSearch savedSearch)
	{
		// Create a blank map
		Map<String, Object> properties = new HashMap<String, Object>();
		// If the item being converted is specified, convert its value into
		// the properties that represent an ISavedSearch instance
		if (savedSearch != null)
		{
			// The name written here is the display name, which is the key getSavedSearchByID later
			// passes to getPrimaryChild.
			properties.put("name", savedSearch.getDisplayName());
			properties.put("description", savedSearch.getDescription());
			properties.put("searchTerms", savedSearch.getQueryStateString());
			// Stored as the string "true" or "false".
			properties.put("global", new Boolean(savedSearch.isPublic()).toString());
		}
		return properties;
	}
	
	/**
	 * Method which gets the IThingID of the admin user of the portal in which the portal methods are being executed
	 * 
	 * @return the IThingID of the admin user of the portal on which methods are being executed
	 */
	protected IThingID getAdminThingID()
	{
		// The admin ID comes from the default meta context, not from the current user's context.
		IMetaManager mgr = (IMetaManager) PortalSystem.getComponentProvider(IMetaManager.class);
		return mgr.getDefaultContext().getUserService().getAdminUserID();
	}
	
	/**
	 * Method which either gets the folder ID for the folder name specified or creates a new portal folder instance if
	 * the folder does not exist
	 * 
	 * @param parentFolder
	 *        the parent portal folder in which a folder with the name specified exists [or is to be created]
	 * @param folderName
	 *        the name of the portal folder to get or create
	 * @param folderOwner
	 *        the owner of the folder to create in case it does not already exist
	 * @return the IThingID of the portal folder
	 * @throws PortalException
	 */
	protected IThingID getOrCreateFolder(IThingID parentFolder, String folderName, IThingID folderOwner)
			throws PortalException
	{
		IContainerMechanics containerMechanics = DboSavedSearchProvider.getContainerMech(parentFolder);
		// A missing folder is created with folderOwner as its owner; an existing folder is
		// returned whatever its owner.
		IThingID folderID = containerMechanics.getPrimaryChild(parentFolder, folderName);
		// If the folder doesn't already exist, create it
		if (folderID == null)
		{
			folderID = this.createFolder(parentFolder, folderName, folderOwner);
		}
		// Return the folder ID for the folder specified
		return folderID;
	}
	
	/**
	 * Method which creates a new portal folder
	 * 
	 * @param parentFolder
	 *        the parent portal folder in which a folder with the name specified is to be created
	 * @param folderName
	 *        the name of the portal folder to create
	 * @param folderOwner
	 *        the owner of the folder being created
	 * @return the IThingID of the new, created portal folder
	 * @throws PortalException
	 */
	protected IThingID createFolder(IThingID parentFolder, String folderName, IThingID folderOwner)
			throws PortalException
	{
		// Create the variable that will hold the ID of the folder that is being
		// created
		IThingID newFolderID = null;
		// Create the map of DBO properties that indicate the DBO type, the
		// name, etc
		Map<String, Object> properties = new HashMap<String, Object>();
		properties.put("name", folderName);
		properties.put("xtype", "folder");
		IGlobalProvider gp = (IGlobalProvider) PortalSystem.getComponentProvider(IGlobalProvider.class);
		// Get the IContainerPolicy instance to use when adding the DBO
		IContainerPolicy containerPolicy = DboSavedSearchProvider.getContainerBizPolicy(parentFolder);
		IContextProvider cp = (IContextProvider) PortalSystem.getComponentProvider(IContextProvider.class);
		IContext oldContext = cp.getCurrentContextForThread();
		// The folder is created under a context acquired by the owner's ID string, so the owner
		// becomes the creator.
		IContext userContext = cp.acquireContextByAlias(folderOwner.toString(), false, true);
		ITraits cachedTraits = null;
		try
		{
			// Use the portal system locale
            userContext.setLocale(gp.getPortalSystemLocale());
            // cache traits and use ACCESS_FREE_TRAITS for the create operation
            cachedTraits = userContext.getTraits();
			userContext.setTraits(cp.getSingletonTraits(IContextProvider.SingletonTraits.ACCESS_FREE_TRAITS));
			// Create the DBO as the owner of the folder
			newFolderID = containerPolicy.createChild(userContext, parentFolder, properties);
		}
		finally
		{
            if (userContext != null)
		    {
			userContext.setTraits(cachedTraits);
		}
			// Restores the thread's previous context after creating the folder as its owner.
			cp.setCurrentContext(oldContext);
		}
		// Return the ID of the newly created portal folder
		return newFolderID;
	}
	
	// creates the root saved search folder in the system folder, with its
	// alias and default access rights
	protected IThingID createRootFolder() throws PortalException
	{
		// Get the "system folder" (shared 'root' folder for system-specific folders) 
		IThingID systemContainerID = (IThingID) PortalSystem.getPortalSystem().acquireURI("folder.system");
		IThingID adminUserID = this.getAdminThingID();
		// Create the Saved Searches folder in the system folder
		IThingID newRootFolder = createFolder(systemContainerID, FOLDER_SAVE_ROOT_NAME, adminUserID);
		// create alias to new root folder
		IMechanicsManager mechanicsManager = (IMechanicsManager) PortalSystem
				.getComponentProvider(IMechanicsManager.class);
		
		IAliasMechanics aliasMechanics = (IAliasMechanics) mechanicsManager.getMechanics("alias");
		// Registers the alias that getRootSavedSearchFolder resolves, which is what keeps later
		// calls from creating a second Saved Searches folder.
		aliasMechanics.createAlias(FOLDER_SAVE_ROOT_ALIAS, newRootFolder, true);
		//set default access policy for new root folder
		//-grant the everyone group right 0
		IURI everyoneURI = PortalSystem.getPortalSystem().acquireURI("dir.everyone.group");
		IAccessMechanics accessMech = (IAccessMechanics)mechanicsManager.getMechanics("access");
		// The everyone group is granted right 0 on the root folder; right 0 is also the right
		// canUserSavePublic tests on the privilege thing.
		accessMech.setAcesEx(newRootFolder,Collections.singletonList(everyoneURI),true,new RightSet(new int[]{0}),
				IAccessRight.NO_RIGHTS,IAccessRight.NO_RIGHTS);		
		//-give admin role all rights
		IURI adminRoleURI = PortalSystem.getPortalSystem().acquireURI("dir.admin.role");
		// The admin role receives all rights on the new root folder.
		accessMech.setAcesEx(newRootFolder,Collections.singletonList(adminRoleURI),true,IAccessRight.ALL_RIGHTS, 
				IAccessRight.NO_RIGHTS,IAccessRight.NO_RIGHTS);		
		return newRootFolder;
	}
	
	/**
	 * Method which either gets the folder ID for the root application search folder or creates a new portal folder
	 * instance; if the folder does not exist, then the necessary folders will be created
	 * 
	 * @return the IThingID of the portal folder in which all searches for the application are saved
	 * @throws PortalException
	 */
	public IThingID getRootSavedSearchFolder() throws PortalException
	{
		// If the root application search folder has not already been retrieved or created
		if (this.m_rootSavedSearchFolder == null)
		{

			// Get the ID of the admin user for the portal in which this code executes
			IThingID adminUserID = this.getAdminThingID();
			// Get the search container ID identified by the system alias
			// FOLDER_SAVE_ROOT_ALIAS
            IThingID searchContainerID = (IThingID) PortalSystem.getPortalSystem().acquireURI(FOLDER_SAVE_ROOT_ALIAS);
            // The alias resolves to null until createRootFolder has run once. After that, the
            // alias it registers is found here and the Saved Searches folder is not created again.
            if (searchContainerID == null)
            {
            	//first we make sure system context folder exists..
            	searchContainerID = createRootFolder();
            }
			
			// The result is kept in m_rootSavedSearchFolder, so the lookup runs once per instance.
			// A folder passed to the first constructor or to setRootSavedSearchFolder bypasses it
			// entirely.
			m_rootSavedSearchFolder = this.getOrCreateFolder(searchContainerID, this.m_rootSearchFolderName, adminUserID);
		}
		// Return the ID of the folder in which saved application searches are maintained
		return this.m_rootSavedSearchFolder;
	}
	
	/**
	 * Setter Method: sets the folder ID for the root application search folder specified
	 * 
	 * @param savedSearchFolder
	 *        the portal folder instance in which saved searches should be stored and retrieved; by setting this folder,
	 *        all user and global searches for the application would be saved in the same folder space
	 */
	public void setRootSavedSearchFolder(IThingID savedSearchFolder)
	{
		this.m_rootSavedSearchFolder = savedSearchFolder;
	}
	
	/**
	 * Method which gets whether the current user has privileges to save public (aka global) saved searches
	 * 
	 * @return boolean indicating whether the active user has privileges to save public saved searches
	 */
	public boolean canUserSavePublic()
	{
		// Returns false when the privilege alias does not resolve or when any check fails. Errors
		// are logged and never thrown, so save and list calls keep working without the privilege.
		boolean canSave = false;
		String privilege = "webm.func.priv.saved.search.public";
		try
		{
			IURI privilegeURI = PortalSystem.getPortalSystem().acquireURI(privilege);
			//if url is valid
			if(privilegeURI!=null)
			{
				IContextProvider cp = (IContextProvider)PortalSystem.getComponentProvider(IContextProvider.class);
				IContext context = cp.acquireContext(true);
				IBizPolicyManager bpm = (IBizPolicyManager)PortalSystem.getComponentProvider(IBizPolicyManager.class);
				IAccessPolicy ap = (IAccessPolicy) bpm.getBizPolicy("access");
				//check rights for logged in user
				canSave = ap.getAccessEx(context, (IThingID)privilegeURI, context.getUserID()).contains(0);
			}
		}catch(Exception ex)
		{
			// don't let this kill invocation process
			ContextUtils.error(ex);
		}
		return canSave;
	}
}
