package com.talrero.caf.faces.data.dir;

import com.zallador.mws.osgi.MWSServiceHelper;
import com.talrero.caf.common.StringTools;
import com.talrero.caf.faces.context.ContextUtils;
import com.talrero.caf.faces.data.ISortInfo;
import com.talrero.caf.faces.data.object.SelectableListTableContentProvider;
import com.talrero.caf.faces.util.LogUtils;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.IContextProvider;
import com.talrero.portal.bizPolicy.biz.IBizPolicyManager;
import com.talrero.portal.bizPolicy.biz.dir.IDirServiceBizPolicy;
import com.talrero.portal.framework.presentation.IDynamicExpressionTools;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.dir.IDirPrincipalList;
import com.talrero.portal.service.dir.IDirRole;
import com.talrero.portal.service.dir.IDirService;
import com.talrero.portal.service.dir.IDirSystem;
import com.talrero.portal.service.dir.IRoleSystem;
import com.talrero.portal.service.dir.PrincipalSortComparator;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.service.view.IListView;
import com.talrero.portal.service.view.IPagingCookie;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.el.ELContext;
import javax.el.ExpressionFactory;
import javax.faces.FacesException;
import javax.faces.context.FacesContext;

/**
 * A ListTableContentProvider which searches across multiple directories
 * using the directory service Biz Policy  
 * Utilizes the PrincipalModelList        
 */
public class DirectorySearchProvider extends SelectableListTableContentProvider
{

	private static final long serialVersionUID = 3741930441858107334L;
	
    protected Integer fMaxResults = 200;
    
    protected Integer fSearchType = -1;

    protected String fDirService = "*"; //$NON-NLS-1$

    protected String fQueryString = null;
    
    protected List<IPrincipalProvider> fExcludePrincipalsList = null;

    
    /**
     * Needs a current FacesContext, because the row id expression is built from it.
     */
    public DirectorySearchProvider()
    {
        setRowVariable("row"); //$NON-NLS-1$
        
        // the row id expression refers to the row variable set above
    	FacesContext ctx = FacesContext.getCurrentInstance();
        ELContext elContext = ctx.getELContext();
        ExpressionFactory expressionFactory = ctx.getApplication().getExpressionFactory();
    	// Each row is identified by its principal URI, read through the "row" variable set above.
    	setRowIdExpression(expressionFactory.createValueExpression(
    			elContext, "#{row.principalURI}", Object.class)); //$NON-NLS-1$
    }
    
    /**
     * Accessor <code>getDirService</code> -- gets the 
     * directory service property
     */
    public String getDirService()
    {
        return fDirService;
    }

    /**
     * Accessor <code>setDirService</code> -- sets the 
     * directory service property
     */
    public void setDirService(String dirService)
    {
        this.fDirService = dirService;
    }
    
	/**
	 * Accessor <code>getMaxResults</code> -- gets the 
	 * value for the maximum number of results to return
	 * @return maxResults
	 */
	public Integer getMaxResults()
	{
		return fMaxResults;
	}
	
	/**
	 * Accessor <code>setMaxResults</code> -- sets the  
	 * value for the maximum number of results to return
	 * @param maxResults
	 */
	public void setMaxResults(Integer maxResults)
	{
		this.fMaxResults = maxResults;
	}
	
    /**
     * Accessor <code>getQueryString</code> -- gets the 
     * query string property for a CN match
     */
    public String getQueryString()
    {
        return fQueryString;
    }

    /**
     * Accessor <code>setQueryString</code> -- sets the 
     * query string property for a CN match
     */
    public void setQueryString(String queryString)
    {
        this.fQueryString = queryString;
    }
    
    /**
     * Accessor <code>getSearchType</code> -- gets the 
     * query search type property
     */
    public Integer getSearchType()
    {
        return fSearchType;
    }

    /**
     * Accessor <code>setSearchType</code> -- sets the 
     * query search type property
     */
    public void setSearchType(Integer searchType)
    {
        this.fSearchType = searchType;
    }
    
    
    /**
     * Accessor <code>setExcludePrincipalsList</code> -- Sets the principals list to exclude in the final set shown for selection
     * @param excludePrincipalsList
     */
    public void setExcludePrincipalsList(List<IPrincipalProvider> excludePrincipalsList)
    {
    	fExcludePrincipalsList = excludePrincipalsList;
    }
    
    
    /**
     * Implements ListTableContentProvider.sort()
     * Does nothing; sorting is performed in refresh().
     * 
     * @see com.talrero.caf.faces.data.object.ListTableContentProvider#sort()
     */
    protected void sort()
    {
        // do nothing
    }
    
    /**
     * Implements ListTableContentProvider.setSort
     */
    public void setSort(ISortInfo sort)
    {
    	// Only refresh if we are changing the sorting
        if (!sort.equals(getSort()))
        {
            super.setSort(sort);
            refresh();
        }
    }

    
	/**
	 * Returns false when there is no exclusion list or it is empty, and then no principal model is
	 * built. Otherwise the model is compared with each excluded entry using equals.
	 */
	protected boolean isPrincipleExcluded(IURI princURI) throws PortalException
	{
		if(fExcludePrincipalsList != null && !fExcludePrincipalsList.isEmpty())
		{
			IPrincipalProvider tempPrincipalModel = PrincipalModelFactory.createPrincipalModel(princURI);
			for(IPrincipalProvider exPrincipal : fExcludePrincipalsList)
			{
				if(exPrincipal.equals(tempPrincipalModel))
					return true;
			}
		}
		return false;
	}
		    
	
	protected boolean isPrincipleExcluded(IDirPrincipal princ) throws PortalException
	{
		if(fExcludePrincipalsList != null && !fExcludePrincipalsList.isEmpty())
		{
			IPrincipalProvider tempPrincipalModel = PrincipalModelFactory.createPrincipalModel(princ);
			for(IPrincipalProvider exPrincipal : fExcludePrincipalsList)
			{
				if(exPrincipal.equals(tempPrincipalModel))
					return true;
			}
		}
		return false;
	}

	
	
	/**
	 * Implements ListTableContentProvider.refresh()
	 * This method is responsible for returning the result list
	 * that will be iterated by the list table. The data table
	 * uses the results list in order to populate the table with
	 * data. The rowVariable set on the provider is used by EL
	 * expressions within the data table to access the information
	 * from the results list.
	 * 
	 * @see com.talrero.caf.faces.data.object.ListTableContentProvider#refresh()
	 */
	public void refresh()
	{
	    try
	    {
	        List<IPrincipalProvider> searchResultsList = null;
	        
	        int maxResults = getMaxResults();
	        String queryString = getQueryString();
	        
	        if (queryString == null)
	        {
	            searchResultsList = Collections.emptyList();
	        }
	        else
	        {
	            //------------------------------------------------------------------
	            // Get the context
	            //------------------------------------------------------------------
	            IContextProvider cp = (IContextProvider) PortalSystem.getComponentProvider(IContextProvider.class);
	            IContext portalContext = cp.acquireContext(true);
	            
	            //------------------------------------------------------------------
	            // SortBy
	            //------------------------------------------------------------------
	            String sortBy = null;
	            boolean isAscending = true;

	            // Only the first sort key is used. When no sort is set, "{name}" is used in
	            // ascending order.
	            sortBy = getAsString((getSort().size() > 0)?getSort().getKey(0):null, "{name}");

	            isAscending = (getSort().size() > 0)?getSort().isAscending(0):true;
	            
	            //------------------------------------------------------------------
	            // Roles Search
	            //------------------------------------------------------------------
	            if (getSearchType() == 2)
	            {
	                IRoleSystem roleSystem = ((IDirSystem)PortalSystem.getComponentProvider(IDirSystem.class)).getRoleSystem(); 
	                
	                IPagingCookie pagingCookie = roleSystem.createRoleCookie(portalContext);
	                pagingCookie.setStart(1);
	                // The role lookup asks for a single page of maxResults, starting at position
	                // 1.
	                pagingCookie.setPageSize(maxResults);
	                pagingCookie.setSort(sortBy);
	                pagingCookie.setOrder(isAscending?"ascending":"descending");
	                
	                IListView<IDirRole> viewList = 
	                    ((IDirSystem)PortalSystem.getComponentProvider(IDirSystem.class)).getRoleSystem().lookupRoles(pagingCookie, maxResults);
	                
	                // Exclusions are applied after the cap, so fewer than maxResults roles can be
	                // shown.
	                int end = Math.min(maxResults, viewList.size());
	                
	                List<IURI> uriList = new ArrayList<IURI>();
                    for (int i=0; i < end; i++)
                    {
                        IURI uri = ((IDirRole) viewList.get(i)).getURI();
       					if(!isPrincipleExcluded(uri))
       						uriList.add(uri);
                    }
                    searchResultsList = new PrincipalModelList(uriList);
	            }
	            //------------------------------------------------------------------
	            // Principal Search - If one or more directories match
	            //  then perform an aggregate iteration over all directories and 
	            //  add them all into the search results list 
	            //------------------------------------------------------------------
	            else if (getSearchType() == 0 ||
	                getSearchType() == 1)
	            {
	            	// A null or empty directory service is treated as "*", which selects every
	            	// directory.
	            	String selectedDirSvc = getAsString(getDirService(), "*");
	            	
	            	IThingIDList directories = getDirectoryServices();
	            	
	            	ArrayList<IThingID> selectedDirectories = new ArrayList<IThingID>();
	            	
	            	if (directories != null && directories.size() > 0)
	            	{
	            		if (!StringTools.isEmpty(selectedDirSvc) ||
	            			(selectedDirSvc != null && (selectedDirSvc.compareTo("*")==0)))
	            		{
	                		// Loop through and see if we should add the directory
	            			for(int i=0; i<directories.size(); i++)
	            			{
	            				// A directory is selected when its thing ID string matches
	            				// exactly, or when the selection is "*".
	            				IThingID dirSvcThingID = directories.getThingID(i);
	            				if( (selectedDirSvc.compareTo(dirSvcThingID.toString())==0) ||
	            					(selectedDirSvc.compareTo("*")==0) )
	            				{
	            					selectedDirectories.add(dirSvcThingID);
	            				}
	            			}
	            		}
	            	}

	                ArrayList<IDirPrincipal> aggregatedList = new ArrayList<IDirPrincipal>();
	                ArrayList<DirectoryPagingIterator> dirIteratorsList = 
	                	new ArrayList<DirectoryPagingIterator>(selectedDirectories.size());
	                
	                // Loop through all selected directories and create an iterator for each one
	                Iterator<IThingID> selectedDirSvcIter = selectedDirectories.iterator();
	                while(selectedDirSvcIter != null && selectedDirSvcIter.hasNext())
	                {
	                	// If one directory fails to open or to fetch its first page, a warning is
	                	// logged and that directory is skipped. The search goes on with the
	                	// others.
	                	IThingID dirSvcID = selectedDirSvcIter.next();
	                	try
	                	{
		                	DirectoryPagingIterator dirPageIter = new DirectoryPagingIterator(dirSvcID);
		                	// Call next to get the first value
		                	dirPageIter.next();
		                	dirIteratorsList.add(dirPageIter);
	                	}
	                	catch (Exception ex)
	                	{
	                	    String s = ContextUtils.localizeMessage(
	                	            FacesContext.getCurrentInstance(), 
	                	            "com.talrero.caf.faces.resources.FacesPortalResources", //$NON-NLS-1$
	                	            "POP.018.0005.DirSearchProvider", //$NON-NLS-1$
	                	            new String[] {
                	                dirSvcID.toString(),
                	                ex.toString()},
	                	            true);
	                		LogUtils.log(LogUtils.LEVEL_WARN, s, ex);
	                	}
	                }
	            
	                // Current principle for comparison
	            	boolean endOfPrincipals = false;
	            	ArrayList<DirectorySearchProvider.SortEntry> currentPrincipals = 
	            		new ArrayList<DirectorySearchProvider.SortEntry>();

	                // Seed the merge with the current head of each iterator. An iterator with no
	                // first principal, because the directory is empty or the fetch failed, never
	                // enters the merge.
	                Iterator<DirectoryPagingIterator> dirListIter = dirIteratorsList.iterator();
	                while(dirListIter != null && dirListIter.hasNext())
	                {
	                	DirectoryPagingIterator dirPageIter = dirListIter.next();
	                	if (dirPageIter != null)
	                	{
	                		IDirPrincipal dirPrincipal = dirPageIter.getPrincipal();
	                		if (dirPrincipal != null)
	                		{
		                		String sortValue = getSortValue(dirPrincipal, sortBy);
		                		
		                		DirectorySearchProvider.SortEntry entry = 
		                			new DirectorySearchProvider.SortEntry(sortValue, dirPageIter);
		                		currentPrincipals.add(entry);
	                		}
	                	}
	                }

	                // Iterate through all principals that exist in every directory service selected
	                int resultsCount = 0;
	                // Each pass re-sorts the heads, takes the smallest one and pushes that
	                // directory's next principal. Example with two directories whose heads are
	                // "Adams" and "Baker": "Adams" is taken, its successor "Cole" is added, and
	                // the next pass takes "Baker". Excluded principals are skipped and not
	                // counted, but their directory still advances. The loop ends at maxResults or
	                // when every directory is used up.
	                while(resultsCount < maxResults && !endOfPrincipals)
	                {
	                	// sort the current list of principals
	                	if(currentPrincipals.size() > 0)
	                	{
			        		java.util.Collections.sort(currentPrincipals, 
			        			new PrincipalSortComparator("Key", isAscending));

			        		// Get the top item on the list
	                		SortEntry sortEntry = currentPrincipals.get(0);
	                		DirectoryPagingIterator dirPageIter = sortEntry.getDirectoryIterator();
	                		// Remove the item from the sort list
	                		currentPrincipals.remove(0);
	                		
	                		IDirPrincipal  dirPrincipal = dirPageIter.getPrincipal();
	                		if (dirPrincipal != null)
	                		{
	                			if(!isPrincipleExcluded(dirPrincipal)) //add only if excluded list doesn't contain this principal
	                			{
	                				aggregatedList.add(dirPrincipal);
	                				resultsCount++;
	                			}

	                			// Advance the iterator to the next position
	                			dirPageIter.next();
	                			
	                			// Get the next entry in this list and add it to the current collection
			                	IDirPrincipal nextPrincipal = dirPageIter.getPrincipal();
			                	if (nextPrincipal != null)
			                	{
			                		String nextKey = getSortValue(nextPrincipal, sortBy);
			                		
			                		SortEntry nextSortEntry = 
			                			new DirectorySearchProvider.SortEntry(nextKey, dirPageIter);
			                		currentPrincipals.add(nextSortEntry);
			                	}
	                		}
	                	}
	                	else	// There are no more principals
	                	{
	                		endOfPrincipals = true;
	                	}
	            	}

	            	// Sort the collected principals by the sort expression
	            	Collections.sort(aggregatedList, new PrincipalSortComparator(sortBy, isAscending));
	            	// Final re-sort of the gathered principals, using the same sort expression and
	            	// direction.
	            	searchResultsList = new PrincipalModelList(aggregatedList);
	            }
	        }
	        
	        // Set the new result list
	        setList(searchResultsList);
	    }
	    catch (PortalException pe)
	    {
	        // Only PortalException is wrapped. Other runtime exceptions pass through unchanged.
	        throw new FacesException(pe);
	    }
	    finally
	    {
	        // The refresh flag is cleared even when the search fails, so a failed search is not
	        // retried on its own.
	        setNeedRefresh(false);
	    }
	}
	    
	// Allows us to presort within a list	
	public class DirectoryPagingIterator
	{
		public int currentPage = 0;
		public int currentIdxInPage = 1;
		
		public int pageStartIdx = 1;
		public int pageSize = 50;
		
		public String sortExpression = getAsString((getSort().size() > 0)?getSort().getKey(0):null, "{name}");
		public String sortOrder = ((getSort().size() > 0)?getSort().isAscending(0):true) ? "ascending" : "descending";
		
		public IThingID directoryServiceThingID = null;
		public IPagingCookie pagingCookie = null;
		
		public IDirPrincipalList principalList = null;
		public IDirServiceBizPolicy bizPolicy = null;
		
		public IDirPrincipal currentPrincipal = null;
		
		public DirectoryPagingIterator(IThingID directoryService) throws Exception
		{
			directoryServiceThingID = directoryService;
			init();
		}
		
		protected void init()	throws Exception
		{
			if(bizPolicy == null)
			{
                IBizPolicyManager bizManager = 
                	(IBizPolicyManager) PortalSystem.getComponentProvider(IBizPolicyManager.class);			 
                bizPolicy = (IDirServiceBizPolicy)
                	bizManager.getBizPolicy("directoryservice"); //$NON-NLS-1$
			}
			if(pagingCookie == null)
			{
				IContextProvider cp = (IContextProvider) 
					PortalSystem.getComponentProvider(IContextProvider.class);
				IContext portalContext = cp.acquireContext(true);
				
				// The paging cookie is named after the directory's thing, so each directory gets
				// its own cookie.
				pagingCookie = bizPolicy.getPagingCookie(portalContext, 
					directoryServiceThingID, "dirPageIterator"+directoryServiceThingID.getThing().getName(),
					0, pageSize, sortExpression, sortOrder, true);
			}
			// by default page size is 50. Set it to high value if it is system directory.
			IDirSystem dirSystem = (IDirSystem) PortalSystem.getComponentProvider(IDirSystem.class);
	        IDirService dirService = dirSystem.getDirectoryServiceFromThingID(directoryServiceThingID);
	        // The cookie above was created with 50. next() writes pageSize into the cookie before
	        // every fetch, so the larger value is already used for the first page.
	        if(dirService.isSystemDirectory())
	        	pageSize = 100000;
		}
		
		public IDirPrincipal getPrincipal()
		{
			return currentPrincipal;
		}
		
		/**
		 * The first call always fetches a page. After that, a new page is fetched once pageSize
		 * entries have been read. With pageSize 50, pages start at 1, 51, 101 and so on. When a
		 * fetch fails, or a page runs out early, the current principal becomes null, which ends
		 * this directory in the merge.
		 */
		public void next() throws PortalException
		{
			IDirPrincipal nextPrincipal = null;
			IContextProvider cp = (IContextProvider) 
				PortalSystem.getComponentProvider(IContextProvider.class);
			IContext portalContext = cp.acquireContext(true);

			// Get a new page
			if (currentPage == 0 || currentIdxInPage >= pageSize)
			{
				// increment page index
				if(currentPage > 0) 
					pageStartIdx += pageSize;
				
				//Update paging cookie to maintain proper page index
				pagingCookie.setStart(pageStartIdx);
				pagingCookie.setPageSize(pageSize);
				pagingCookie.setSort(sortExpression);
				pagingCookie.setOrder(sortOrder);
				
				try
				{
					// Now call for more members
					principalList = bizPolicy.searchDirectory(portalContext, 
						    directoryServiceThingID, getSearchType(), getQueryString(), 
						    pagingCookie);
				}
            	catch (Exception ex)
            	{
            	    String s = ContextUtils.localizeMessage(
            	            FacesContext.getCurrentInstance(), 
            	            "com.talrero.caf.faces.resources.FacesPortalResources", //$NON-NLS-1$
            	            "POP.018.0003.DirSearchProvider", //$NON-NLS-1$
            	            new String[] {
        	                directoryServiceThingID.getThing().getName(),
        	                ex.toString()},
            	            true);
                		LogUtils.log(LogUtils.LEVEL_WARN, s, ex);
                		principalList = null;
            	}
			
				// Reset the index to 0 on each fetch, because the list is read from 0 even though
				// the first start position is 1.
				currentIdxInPage = 0;
				currentPage++;
			}
			
			// Get the current principle
			if (principalList != null && currentIdxInPage < principalList.size())
			{
				nextPrincipal = (IDirPrincipal)principalList.get(currentIdxInPage);
				currentIdxInPage++;
			}
			
			// now return the principal
			currentPrincipal = nextPrincipal;
		}
	}
	
	// Pairs a sort key with the directory iterator it was taken from
	protected class SortEntry implements Comparable<Object>
	{
		protected String m_sortExpression = null;
		protected DirectoryPagingIterator m_dirIter = null;
		
		public SortEntry(String sortExpression, DirectoryPagingIterator directoryIterator)
		{
			this.setKey(sortExpression);
			this.setDirectoryIterator(directoryIterator);
		}
		
		protected void setKey(String key)
		{
			m_sortExpression = key;
		}
		
		public String getKey()
		{
			return m_sortExpression;
		}
		
		protected void setDirectoryIterator(DirectoryPagingIterator directoryIterator)
		{
			m_dirIter = directoryIterator;
		}
		
		public DirectoryPagingIterator getDirectoryIterator()
		{
			return m_dirIter;
		}
		
		public int compareTo(Object o)
		{
			String thisKey = this.getKey();
			String thatKey = null;
			if (o != null && o instanceof DirectorySearchProvider.SortEntry)
				thatKey = ((DirectorySearchProvider.SortEntry)o).getKey();
			return thisKey.compareTo(thatKey);
		}
	}
	
    /**
     * Static method for evaluating the sort provided.
     * @param obj		- the object to match the provided 
     * 						sort expression
     * @param propertyExpression - the expression to use for 
     * 						sorting based on IDynamicExpressionTools
     * @return        - the value to use for sorting
     */
	public static String getSortValue(Object obj, String propertyExpression)
	{
		// By default, put entries at the end of the list
		String retStr = "ZZZZ";
		try
		{
            IDynamicExpressionTools det = 
                (IDynamicExpressionTools) MWSServiceHelper.lookupOSGIService(IDynamicExpressionTools.class);
            Object objVal = det.evaluate(propertyExpression, obj, null, null, null);
            if ( objVal != null && objVal instanceof String && ((String)objVal).length() > 0)
            	retStr = (String)objVal; 
		}
    	catch (PortalException ex)
    	{
    	    String s = ContextUtils.localizeMessage(
    	            FacesContext.getCurrentInstance(), 
    	            "com.talrero.caf.faces.resources.FacesPortalResources", //$NON-NLS-1$
    	            "POP.018.0004.DirSearchProvider", //$NON-NLS-1$
    	            new String[] {
	                propertyExpression,
	                obj.toString(),
	                ex.toString()},
    	            true);
    		LogUtils.log(LogUtils.LEVEL_WARN, s, ex);
    	}
		return retStr; 
	}    

	/**
	 * Null values, and values whose string form is empty, both give the default.
	 */
	protected String getAsString(Object o, String defaultValue)
	{
	    if (o != null)
	    {
	        String s = o.toString();
	        if (s.length() > 0)
	            return s;
	    }
	    return defaultValue;
	}
	
	/**
	 * Accepts an Integer or a numeric string. Anything else gives the default, including other
	 * Number types, "" and unparsable text such as "abc".
	 */
	protected int getAsInt(Object o, int defaultValue)
	{
	    if (o instanceof Integer)
	    {
	    	Integer i = (Integer) o;
	        return i.intValue();
	    }
	    else if (o instanceof String)
	    {
	        String s = (String)o;
	        if (s.length() > 0)
	        {
	            try
	            {
	                return Integer.parseInt(s);
	            }
	            catch (Exception e)
	            {
	            	// Ignore the exception
	            }
	        }
	    }
	    return defaultValue;
	}
	
	/**
	 * Lists every directory service, without filtering by user.
	 */
	protected IThingIDList getDirectoryServices() throws PortalException
	{
        IDirSystem dirSystem = (IDirSystem) PortalSystem.getComponentProvider(IDirSystem.class);
        IThingIDList directories = dirSystem.getDirectoryServices();
        return directories;
	}
}
