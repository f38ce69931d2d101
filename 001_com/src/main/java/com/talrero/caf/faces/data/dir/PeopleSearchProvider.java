/*
 * Searches directories for users, groups or roles that match a keyword query and supplies them as
 * rows of a selectable table. Callers configure one ISearchQuery through the bean setters. The
 * directory, search type and filters are kept in the query's refine-field map, and refresh reads
 * them back from there. For roles it asks the role system for matches. For users and groups it
 * opens one DirectoryPagingIterator per selected directory and merges their pages into a single
 * sorted list. Filters naming an attribute provider are applied after each principal is fetched,
 * while the others go to the directory search as refine queries. Excluded principals are dropped
 * in both paths.
 */
package com.talrero.caf.faces.data.dir;

import com.zallador.mws.osgi.MWSServiceHelper;
import com.talrero.caf.common.StringTools;
import com.talrero.caf.faces.context.ContextUtils;
import com.talrero.caf.faces.data.ISortInfo;
import com.talrero.caf.faces.data.object.SelectableListTableContentProvider;
import com.talrero.caf.faces.search.query.BaseSearchQuery;
import com.talrero.caf.faces.search.query.DefaultSearchQueryFactory;
import com.talrero.caf.faces.search.query.ISearchQuery;
import com.talrero.caf.faces.util.LogUtils;
import com.talrero.common.search.mechanics.ISearchAndFilterFactoryMechanics;
import com.talrero.common.search.query.IQueryFilter;
import com.talrero.common.search.query.IQueryRefine;
import com.talrero.common.search.util.SearchUtil;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.IContextProvider;
import com.talrero.portal.bizPolicy.biz.IBizPolicyManager;
import com.talrero.portal.bizPolicy.biz.dir.IDirServiceBizPolicy;
import com.talrero.portal.framework.presentation.IDynamicExpressionTools;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.view.IViewableMechanics;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.dir.IDirPrincipalList;
import com.talrero.portal.service.dir.IDirRole;
import com.talrero.portal.service.dir.IDirService;
import com.talrero.portal.service.dir.IDirSystem;
import com.talrero.portal.service.dir.IPrincipalAttributeProvider;
import com.talrero.portal.service.dir.IRoleSystem;
import com.talrero.portal.service.dir.PrincipalSortComparator;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.service.view.IListView;
import com.talrero.portal.service.view.IPagingCookie;
import com.talrero.portal.service.view.IView;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import javax.el.ELContext;
import javax.el.ExpressionFactory;
import javax.faces.FacesException;
import javax.faces.context.FacesContext;

/**
 * A IDataProvider implementation that allows searches for directory principals matching
 * a keyword query string.
 */
public class PeopleSearchProvider extends SelectableListTableContentProvider
{
    /**
     * The serial UID used in serialization of this class.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Creates the provider with "row" as row variable and the principal URI as row id.
     */
    public PeopleSearchProvider()
    {
        super();
        setRowVariable( "row" );
        // FacesContext.getCurrentInstance() is only set during a faces request, so the provider
        // must be constructed inside one. The row id expression built from it resolves
        // row.principalURI, so table selection is keyed by the principal URI.
        FacesContext context = FacesContext.getCurrentInstance();
        ELContext elContext = context.getELContext();
        ExpressionFactory expressionFactory = context.getApplication().getExpressionFactory();
        setRowIdExpression( expressionFactory.createValueExpression( elContext, "#{" + "row.principalURI" + "}", Object.class ) );
        setRowType( SimpleWrappedPrincipalModel.class );
    }

    //principals to exclude from the search results
    protected List<IPrincipalProvider> fExcludePrincipalsList = null;

    //search query
    protected ISearchQuery fSearchQuery = null;

    /**
     * Sets the search query
     * @param searchQuery the ISearchQuery object
     */
    public void setSearchQuery( ISearchQuery searchQuery )
    {
        fSearchQuery = searchQuery;
    }

    /**
     * Returns the search query
     * @return the ISearchQuery object
     */
    public ISearchQuery getSearchQuery()
    {
        // The query is created lazily on first access, so every getter and setter below works on
        // one shared instance. A query passed to setSearchQuery replaces it, including any
        // directory, type or limit set earlier.
        if( fSearchQuery == null )
        {
            DefaultSearchQueryFactory dsqf = new DefaultSearchQueryFactory();
            fSearchQuery = dsqf.createSearchQuery();
        }
        return fSearchQuery;
    }

    /**
     * @return the directory service ThingID (if any)
     */
    public String getDirService()
    {
        // Reads the "directory" refine key that setDirService writes. A null value means no
        // directory was chosen, and lookupUsersOrGroups turns that into "*", meaning every
        // directory.
        return (String) getSearchQuery().getRefineFields().get( "directory" );
    }

    /**
     * @param dirService the directory service ThingID to search against
     */
    public void setDirService( String dirService )
    {
        //set it even if it's null; no directory service means all directories are searched
        getSearchQuery().getRefineFields().put( "directory", dirService );
    }

    /**
     * @return the maximum number of results to return
     */
    public Integer getMaxResults()
    {
        // refresh unboxes this value, so it must be non-null before a search runs, and -1 means no
        // limit. setMaxResults and setQueryString cast the query to BaseSearchQuery, so a query
        // given to setSearchQuery must be of that type before they are called.
        return getSearchQuery().getMaxResults();
    }

    /**
     * @param maxResults the maximum number of results to return
     */
    public void setMaxResults( Integer maxResults )
    {
        ( (BaseSearchQuery)getSearchQuery() ).setMaxResults( maxResults );
    }

    /**
     * @return the original query string (used as the default search term)
     */
    public String getQueryString()
    {
        return getSearchQuery().getKeywordsField();
    }

    /**
     * @param queryString the original query string (search term)
     */
    public void setQueryString( String queryString )
    {
        ( (BaseSearchQuery) getSearchQuery() ).setKeywordsField( queryString );
    }

    /**
     * @return the searchType - 0 = user search, 1 = group search, 2 = role search, -1 = unknown
     */
    public Integer getSearchType()
    {
        // Maps the stored refine string back to its numeric code: "users" gives 0, "groups" 1 and
        // "roles" 2. A missing key, a null value or any other string gives -1.
        String searchType = (String)getSearchQuery().getRefineFields().get( "searchType" );
        Integer searchTypeInt = null;
        if( "users".equals( searchType ) )
            searchTypeInt = 0;
        else if( "roles".equals( searchType ) )
            searchTypeInt = 2;
        else if( "groups".equals( searchType ) )
            searchTypeInt = 1;
        else
            searchTypeInt = -1;

        return searchTypeInt;
    }

    /**
     * @param searchType the search type - 0 = user search, 1 = group search, 2 = role search
     */
    public void setSearchType( Integer searchType )
    {
        // A null type is still put under the key, so the refine map is no longer empty and refresh
        // does not take its empty-query shortcut for that reason alone.
        if( searchType == null )
        {
            getSearchQuery().getRefineFields().put( "searchType", null );
        }
        else
        {
            switch( searchType.intValue() )
            {
                case 0:
                    getSearchQuery().getRefineFields().put( "searchType", "users" );
                    break;
                case 1:
                    getSearchQuery().getRefineFields().put( "searchType", "groups" );
                    break;
                case 2:
                    getSearchQuery().getRefineFields().put( "searchType", "roles" );
                    break;
                // Any code other than 0, 1 or 2 is reported through ContextUtils.error and leaves
                // the previously stored type in place.
                default:
                    ContextUtils.error( "Unexpected searchType value: " + searchType );
                    break;
            }
        }
    }

    /**
     * SetExcludePrincipalsList sets the principals to be excluded from search results.
     * @param excludePrincipalsList principal wrappers to filter from search list
     */
    public void setExcludePrincipalsList( List<IPrincipalProvider> excludePrincipalsList )
    {
        // The caller's list is kept by reference, so changes the caller makes to it later are seen
        // by the next exclusion check.
        fExcludePrincipalsList = excludePrincipalsList;
    }

    /**
     * This method has a null implementation because we do our sorting within the search.
     */
    @Override
    protected void sort()
    {
        //NO-OP: our sorting comes from the search method below.
    }

    /**
     * The table's own sort() does nothing, so a changed sort has to re-run the search before the
     * new order shows. An equal sort is ignored to avoid another directory round trip. The
     * argument must be non-null because equals is called on it.
     */
    @Override
    public void setSort( ISortInfo sort )
    {
        if( !sort.equals( getSort() ) )
        {
            super.setSort( sort );
            refresh();
        }
    }

    /**
     * Check if the passed in principal is in the list of excluded principals.
     * @param principalURI thing ID for principal to check
     * @return true if pricipal is in exclude list
     * @throws PortalException thrown if we can't resolve the exclude list
     */
    protected boolean isPrincipleExcluded( IURI principalURI ) throws PortalException
    {
        // A null or empty exclusion list returns false before any principal model is built.
        if( (fExcludePrincipalsList == null) || (fExcludePrincipalsList.isEmpty() == true) )
            return false;

        // The URI is turned into the same kind of model the caller supplied, so a match depends on
        // IPrincipalProvider.equals. Each excluded entry is checked in turn. The role path uses
        // this URI form.
        IPrincipalProvider tempPrincipalModel = PrincipalModelFactory.createPrincipalModel( principalURI );
        for( IPrincipalProvider exPrincipal : fExcludePrincipalsList )
        {
            if( exPrincipal.equals( tempPrincipalModel ) )
                return true;
        }
        return false;
    }

    /**
     * Check if the passed in principal is in the list of excluded principals.
     * @param principal principal to check
     * @return true if pricipal is in exclude list
     * @throws PortalException thrown if we can't resolve the exclude list
     */
    protected boolean isPrincipleExcluded( IDirPrincipal principal ) throws PortalException
    {
        // Same check as the URI overload, but the model is built from an already fetched
        // principal; the users and groups merge uses this form.
        if( (fExcludePrincipalsList == null) || (fExcludePrincipalsList.isEmpty() == true) )
            return false;

        IPrincipalProvider tempPrincipalModel = PrincipalModelFactory.createPrincipalModel( principal );
        for( IPrincipalProvider exPrincipal : fExcludePrincipalsList )
        {
            if( exPrincipal.equals( tempPrincipalModel ) )
                return true;
        }
        return false;
    }

    /**
     * Runs the search and stores the results as the provider's list.
     */
    public void refresh()
    {
        try
        {
            List<IPrincipalProvider> searchResultsList = null;
            ISearchQuery searchQuery = getSearchQuery();
            int maxResults = searchQuery.getMaxResults().intValue();

            // No search is made, and the table gets an empty list, when the query's invocation id
            // is 0 or when it has neither keywords nor any refine field.
            if( searchQuery.getInvocationID().intValue() == 0 || ( searchQuery.getKeywordsField() == null && searchQuery.getRefineFields().isEmpty() ) )
            {
                searchResultsList = new ArrayList<IPrincipalProvider>();
            }
            else
            {
              IContextProvider cp = (IContextProvider)PortalSystem.getComponentProvider(IContextProvider.class);
              IContext portalContext = cp.acquireContext( true );
              //if no sort info, default to name sort...
              String sortBy = getAsString( getSort().size() > 0 ? getSort().getKey( 0 ) : null, "{name}" );
              boolean isAscending = getSort().size() > 0 ? getSort().isAscending( 0 ) : true;
              // Code 2 goes to the role system and codes 0 and 1 go to the directory merge. For -1
              // neither branch runs, so searchResultsList stays null and null is what setList
              // receives.
              if( getSearchType().intValue() == 2 )
              {
                  searchResultsList = lookupRoles( searchQuery,
                                                maxResults,
                                                portalContext,
                                                sortBy,
                                                isAscending );
              }

              else if( ( getSearchType().intValue() == 0 ) ||
                       ( getSearchType().intValue() == 1 ) )
              {
                 searchResultsList = lookupUsersOrGroups( searchQuery,
                                                          maxResults,
                                                          portalContext,
                                                          sortBy,
                                                   isAscending );
              }
            }
            setList( searchResultsList );
        }
        catch( PortalException pe )
        {
            // PortalException is checked, so it is wrapped in the unchecked FacesException to
            // leave refresh, which declares no exceptions.
            throw new FacesException( pe );
        }
        finally
        {
            // The refresh flag is cleared in finally, so it is reset whether the search succeeds
            // or throws.
            setNeedRefresh( false );
        }
    }

    /**
     * @param dirPrincipal - Principal to check
     * @param papValueSrc - source PrincipalAttributeProvider ThingID and attribute name
     * @param attribFilterRegexList - List of regex filter patterns per attribute value
     * @return returns false if the attribute value does not match the filter
     * @throws PortalException
     */
    protected boolean filterPrincipalByAttribute( IDirPrincipal dirPrincipal,
                                                  PrincipalAttributeValueSource papValueSrc,
                                                  List<Pattern> attribFilterRegexList )
        throws PortalException
    {
        // Starts as included, so a missing value source, a missing pattern list or an unknown
        // provider lets the principal through. Only a found provider whose value fails to match
        // excludes it.
        boolean bInclude = true;
        IMechanicsManager mm = (IMechanicsManager)PortalSystem.getComponentProvider(IMechanicsManager.class);

        if( (papValueSrc != null) && (attribFilterRegexList != null) )
        {
            IDirSystem dirSystem = (IDirSystem)PortalSystem.getComponentProvider(IDirSystem.class);
            IPrincipalAttributeProvider pap = dirSystem.getPrincipalAttributeProvider( papValueSrc.getProviderURI() );
            // An unknown attribute provider is logged as a warning and does not filter anything
            // out.
            if( pap == null )
            {
                String s = ContextUtils.localizeMessage( FacesContext.getCurrentInstance(),
                                                         "com.talrero.caf.faces.resources.FacesPortalResources",
                                                         "POP.018.0006.DirSearchProvider",
                                                         new String[]{ papValueSrc.getProviderURIStr() },
                                                       true );
                LogUtils.log( LogUtils.LEVEL_WARN, s );
            }
            else
            {
                // The attribute is read for the principal's directory URI. A principal with no
                // value for it (null) is excluded whenever a filter is set on that attribute.
                Object attribObj = pap.getAttribute( dirPrincipal.getDirectoryURI(), papValueSrc.getAttrName() );
                if( attribObj != null )
                {
                    String attribValueString = null;
                    // A String value is used as it is. An IThingID is resolved through its
                    // mechanics to the view's "name" property. Any other value falls back to
                    // toString.
                    if( attribObj instanceof String )
                        attribValueString = (String)attribObj;
                    else if( attribObj instanceof IThingID )
                    {
                        // if attribObj is ThingID resolve it as CAF-Portal Mechanics object
                        // get it's thing Name via the view Properties.
                        IURI attribURI = (IURI)attribObj;
                        IViewableMechanics vm = (IViewableMechanics)mm.getMechanics( attribURI );
                        IView view = vm.view( attribURI );
                        attribValueString = view.getProperty( "name" ).toString();
                    }
                    else
                        attribValueString = attribObj.toString();

                    // The value is lowercased because lookupUsersOrGroups builds the patterns from
                    // lowercased filter text, which makes the match case-insensitive. Every
                    // pattern in the list must match.
                    bInclude = SearchUtil.matchesAllRegExPatterns( attribValueString.toLowerCase(),
                                                                   attribFilterRegexList );
                }
                else
                {
                    bInclude = false;
                }
            }
        }
        return bInclude;
    }

    /** Searches the selected directories and returns the sorted principals found. */
    protected List<IPrincipalProvider> lookupUsersOrGroups( ISearchQuery searchQuery,
                                                            int maxResults,
                                                            IContext portalContext,
                                                            String sortBy,
                                                            boolean isAscending )
        throws PortalException
    {
        // getAsString maps both null and an empty id to "*". For example, an unset directory
        // selects every directory that getDirectoryServices returns for the current user.
        String selectedDirSvc = getAsString( getDirService(), "*" );
        IDirSystem dirSystem = (IDirSystem)PortalSystem.getComponentProvider(IDirSystem.class);
        IThingIDList directories = dirSystem.getDirectoryServices( portalContext.getUserID() );
        List<IThingID> selectedDirectories = new ArrayList<IThingID>();

        // build the selectedDirectories List
        if( ( directories != null ) && ( directories.size() > 0 ) &&
            ( !StringTools.isEmpty( selectedDirSvc ) ||
              ( (selectedDirSvc != null) && (selectedDirSvc.compareTo( "*" ) == 0) ) ) )
        {
            for( int ix=0; ix<directories.size(); ix++ )
            {
                IThingID dirSvcThingID = directories.getThingID( ix );
                //take the selected directory, or every directory for "*"
                if( ( selectedDirSvc.compareTo( dirSvcThingID.toString() ) == 0 ) ||
                    ( selectedDirSvc.compareTo( "*" ) == 0 ) )
                {
                    selectedDirectories.add( dirSvcThingID );
                }
            }
        }

        // Holds only the filters applied here, after fetching, keyed by attribute value source.
        // LinkedHashMap keeps them in the order the query lists them, which sets the order in
        // which they are evaluated below.
        Map<PrincipalAttributeValueSource, List<Pattern>> filtersMap = new LinkedHashMap<PrincipalAttributeValueSource, List<Pattern>>();
        List<?> list = (List<?>)searchQuery.getRefineFields().get( "searchFilters" );
        if( list != null )
        {
            for( Object object : list )
            {
                if( object instanceof PeopleSearchFilter )
                {
                    PeopleSearchFilter filter = (PeopleSearchFilter)object;
                    // Filters without a provider URI are skipped here because
                    // DirectoryPagingIterator turns them into refine queries for the directory
                    // search itself.
                    if( ( filter.getValueSource() != null ) && ( filter.getValueSource().getProviderURI() != null ) )
                    {
                        //do filtering if search value is specified
                        if( !StringTools.isEmpty( filter.getValue() ) )
                        {
                            List<Pattern> attribValuePatternList = new ArrayList<Pattern>();
                            String regexStr = SearchUtil.buildRegExForTerm( filter.getValue().toLowerCase() );
                            Pattern pattern = Pattern.compile( regexStr );
                            attribValuePatternList.add( pattern );
                            // Each source gets a single pattern. A later filter whose source
                            // equals an earlier one replaces it in the map.
                            filtersMap.put( filter.getValueSource(), attribValuePatternList );
                        }
                    }
                }
            }
        }

        List<Object> aggregatedList = new ArrayList<Object>();
        // Set up a list of iterators per directory
        List<DirectoryPagingIterator> dirIteratorsList = new ArrayList<DirectoryPagingIterator>( selectedDirectories.size() );
        Iterator<IThingID> selectedDirSvcIter = selectedDirectories.iterator();
        while( ( selectedDirSvcIter != null ) && ( selectedDirSvcIter.hasNext() ) )
        {
            IThingID dirSvcID = selectedDirSvcIter.next();
            // Each directory is opened and its first page fetched at once, so a directory that
            // fails at setup is logged and left out while the others still contribute.
            try
            {
                DirectoryPagingIterator dirPageIter = new DirectoryPagingIterator( dirSvcID, searchQuery );
                dirPageIter.next();
                dirIteratorsList.add( dirPageIter );
            }
            catch( Exception ex )
            {
                // a directory that fails is logged and skipped
                String s = ContextUtils.localizeMessage( FacesContext.getCurrentInstance(),
                                                         "com.talrero.caf.faces.resources.FacesPortalResources",
                                                         "POP.018.0005.DirSearchProvider",
                                                         new String[]{ dirSvcID.toString(), ex.toString() },
                                                         true );
                LogUtils.log( LogUtils.LEVEL_WARN, s, ex );
            }
        }

        boolean endOfPrincipals = false;
        // Holds at most one entry per directory: the head principal of that iterator, tagged with
        // its sort key. Iterators whose first page came back empty add nothing.
        List<SortEntry> currentPrincipals = new ArrayList<SortEntry>();
        // populate the initial list of current principals from the dirIteratorsList
        Iterator<DirectoryPagingIterator> dirListIter = dirIteratorsList.iterator();
        while( ( dirListIter != null ) && ( dirListIter.hasNext() ) )
        {
            DirectoryPagingIterator dirPageIter = dirListIter.next();
            if( dirPageIter != null )
            {
                IDirPrincipal dirPrincipal = dirPageIter.getPrincipal();
                if( dirPrincipal != null )
                {
                    String sortValue = getSortValue( dirPrincipal, sortBy );
                    SortEntry entry = new SortEntry( sortValue, dirPageIter );
                    currentPrincipals.add( entry );
                }
            }
        }
        int resultsCount = 0;
        // Runs until maxResults included principals have been collected, or until no directory has
        // a principal left. A maxResults of -1 never stops the count.
        while( ( ( maxResults == -1 ) || ( resultsCount < maxResults ) ) &&
               ( endOfPrincipals == false ) )
        {
            // A k-way merge: the heads are sorted by their precomputed Key, the first one is taken
            // and removed, and only that directory is advanced. With directories A (ann, cy) and B
            // (bob), the results come out as ann, bob, cy, each directory read only as far as
            // needed.
            if( currentPrincipals.size() > 0 )
            {
                // Sort current set of principal matchVals so that we can take the top one
                Collections.sort( currentPrincipals, new PrincipalSortComparator( "Key", isAscending ) );
                //Get the SortEntry and the DrectoryPagingIterator for it;
                SortEntry sortEntry = currentPrincipals.get( 0 );
                DirectoryPagingIterator dirPageIter = sortEntry.getDirectoryIterator();
                // remove this element from the list so we can add it back to the list later if necessary
                currentPrincipals.remove( 0 );

                // The taken entry's iterator has not moved since the key was computed, so
                // getPrincipal still returns the principal the key belongs to.
                IDirPrincipal dirPrincipal = dirPageIter.getPrincipal();
                if( dirPrincipal != null )
                {
                    // Skip principals that are in the exclude list.
                    boolean isExcluded = isPrincipleExcluded( dirPrincipal );
                    if( isExcluded == false )
                    {
                        // Attribute filtering was not done in dirPageIter SDK method call. Perform the filter here.
                        // Multiple filters are combined with AND, or with OR when the query uses the Or condition.
                        Set<Map.Entry<PrincipalAttributeValueSource, List<Pattern>>> entrySet = filtersMap.entrySet();
                        // With no filters the principal is included. With AND the value starts
                        // true and must survive every filter; with OR it starts false and needs
                        // one match. getUseOrCondition is unboxed here, so it must be non-null
                        // whenever attribute filters exist.
                        boolean bInclude = filtersMap.isEmpty() || !searchQuery.getUseOrCondition();
                        for( Map.Entry<PrincipalAttributeValueSource, List<Pattern>> entry : entrySet )
                        {
                            boolean isOk = filterPrincipalByAttribute( dirPrincipal,
                                                                       entry.getKey(),
                                                                       entry.getValue() );
                            // Example with filters F1 and F2. With OR, F1 false leaves false and
                            // the loop continues, then F2 true sets true and breaks. With AND, F1
                            // true continues, then F2 false sets false and breaks, excluding the
                            // principal.
                            if( searchQuery.getUseOrCondition() )
                            {
                                // Use Condition is Or.  Allow the loop to continue if not already set due to filter
                                // match then we match
                                bInclude = bInclude || isOk;
                                if( bInclude == false )
                                    continue;
                            }
                            else
                            {
                                // Use Condition is And.  one false makes whole thing false. stop loop.
                                bInclude = bInclude && isOk;
                                if( bInclude )
                                    continue;
                            }
                            break;
                        }
                        if( bInclude )
                        {
                            // Only included principals count toward maxResults. Excluded or
                            // filtered ones still advance their directory below, so they are
                            // skipped without using up the limit.
                            aggregatedList.add( dirPrincipal );
                            //-1 means all available
                            if( maxResults != -1 )
                                resultsCount++;
                        }
                    }
                    // get the next wrapped principal from this dirPageIterator
                    // and keep adding principals until we have a page worth
                    dirPageIter.next();

                    // The directory's next principal becomes its new head entry. When it is
                    // exhausted nothing is re-added, and that directory drops out of the merge.
                    IDirPrincipal nextPrincipal = dirPageIter.getPrincipal();
                    if( nextPrincipal != null )
                    {
                        String nextKey = getSortValue( nextPrincipal, sortBy );
                        SortEntry nextSortEntry = new SortEntry( nextKey, dirPageIter );
                        currentPrincipals.add( nextSortEntry );
                    }
                }
            }
            else
            {
                // No heads remain, so every directory is exhausted and the merge ends even if
                // maxResults was not reached.
                endOfPrincipals = true;
            }
        }

        // Sort aggregated list again
        Collections.sort( aggregatedList, new PrincipalSortComparator( sortBy, isAscending ) );

        // The merged principals have already been sorted again by sortBy, evaluated on the
        // principals themselves, and are wrapped here as IPrincipalProvider rows.
        List<IPrincipalProvider> searchResultsList = new PrincipalModelList( aggregatedList );
        return searchResultsList;
    }

    /**
     * Asks the role system for roles whose names match a regular expression built from the keyword
     * and role filters. It keeps up to maxResults roles that are not excluded and orders them so
     * that a display name equal to the keyword comes first.
     */
    protected List<IPrincipalProvider> lookupRoles( ISearchQuery searchQuery,
                                                    int maxResults,
                                                    IContext portalContext,
                                                    String sortBy,
                                                    boolean isAscending )
        throws PortalException, BizException
    {
        IDirSystem dirSystem = (IDirSystem)PortalSystem.getComponentProvider(IDirSystem.class);
        IRoleSystem roleSystem = dirSystem.getRoleSystem();
        IPagingCookie pagingCookie = roleSystem.createRoleCookie( portalContext );
        // Role paging counts from 1, unlike the directory cookie, which init creates with a start
        // of 0.
        pagingCookie.setStart( 1 ); //Indexes start with 1, so set initial paging cookie start index to 1
        pagingCookie.setPageSize( searchQuery.getMaxResults() );
        pagingCookie.setSort( sortBy );
        pagingCookie.setOrder( isAscending ? "ascending" : "descending" );
        // Besides returning the regular expression, this call stores the keyword on the cookie, so
        // it must run before lookupRoles uses the cookie.
        String regEx = calculateAdvancedTerms( searchQuery, pagingCookie );
        IListView<IDirRole> rolesViewList = roleSystem.lookupRoles( pagingCookie, maxResults, regEx );

        List<IURI> uriList = new ArrayList<IURI>();
        Iterator roleIter = rolesViewList.iterator();
        while( roleIter.hasNext() )
        {
            IView roleView = (IView)roleIter.next();
            // The limit is checked before each add and excluded roles are never added. Example:
            // with maxResults 2 and the first role excluded, roles two and three are kept.
            if( ( maxResults != -1 ) && ( uriList.size() >= maxResults ) )
                break;
            IURI uri = roleView.getURI();
            boolean isExcluded = isPrincipleExcluded( uri );
            if( isExcluded == false )
            {
                uriList.add( uri );
            }
        }

        // The list is then re-sorted on "{DisplayName}" by RoleMatchSortComparator, using the raw
        // keyword as the exact-match value.
        List<IPrincipalProvider> searchResultsList = new PrincipalModelList( uriList );

        //Re-sort the role by moving the exact match to the top.
        Collections.sort( searchResultsList, new RoleMatchSortComparator( "{DisplayName}", isAscending, searchQuery.getKeywordsField() ) );

        return searchResultsList;
    }

    /**
     * Builds the search terms for a role query, stores the keyword on the cookie and returns the
     * terms joined as alternative regular expressions.
     */
    private String calculateAdvancedTerms( ISearchQuery searchQuery, IPagingCookie pagingCookie )
    {
        // Only a real Boolean true under "isAdvancedSearch" turns on advanced mode; a string
        // "true" or a missing key means a plain keyword search.
        boolean isAdvancedSearch = Boolean.TRUE.equals( searchQuery.getRefineFields().get( "isAdvancedSearch" ) );
        List<String> searchTerms = null;

        String keywordQuery = searchQuery.getKeywordsField();

        if( !isAdvancedSearch )
        {
            searchTerms = new ArrayList<String>();
            // In a plain search an empty keyword becomes "*", and a keyword without an asterisk is
            // wrapped: "smith" becomes "*smith*". A keyword that already has an asterisk, such as
            // "sm*", is kept as typed.
            if( StringTools.isEmpty( keywordQuery ) )
            {
                keywordQuery = "*";
            }
            else if( keywordQuery.indexOf( '*' ) < 0 )
            {
                keywordQuery = "*" + keywordQuery + "*";
            }
            searchTerms.addAll( SearchUtil.parseSearchTerms( keywordQuery, true ) );
        }

        // In advanced mode the keyword is stored exactly as given, including null, because the
        // adjustments above only run in plain mode.
        pagingCookie.setQueryString( keywordQuery );

        if( isAdvancedSearch )
        {
            List<?> list = (List<?>)searchQuery.getRefineFields().get( "searchFilters" );
            if( searchTerms == null )
                searchTerms = new ArrayList<String>();
            if( list != null )
            {
                for( Object object : list )
                {
                    if( object instanceof PeopleSearchFilter )
                    {
                        PeopleSearchFilter filter = (PeopleSearchFilter)object;
                        // Only filters without a provider URI on the attributes "roleName" or
                        // "roleId" contribute terms in advanced mode; other filters are ignored
                        // for roles.
                        if( ( filter.getValueSource() != null ) && (filter.getValueSource().getProviderURI() == null) &&
                                ( "roleName".equals( filter.getValueSource().getAttrName() ) ||
                                  "roleId".equals( filter.getValueSource().getAttrName() )
                                ) )
                        {
                            //do filtering if search value is specified
                            if( !StringTools.isEmpty( filter.getValue() ) )
                                searchTerms.addAll( SearchUtil.parseSearchTerms( filter.getValue(), true ) );
                        }
                    }
                }
            }
        }

        StringBuffer regExBuffer = new StringBuffer();
        // Each term is wrapped in asterisks, turned into a regular expression and parenthesized,
        // and the pieces are joined with "|". Terms "ann" and "bob" give "(R1)|(R2)", where R1 and
        // R2 are the expressions for "*ann*" and "*bob*".
        for( String string : searchTerms )
        {
            String regExForTerm = SearchUtil.buildRegExForTerm( "*" + string + "*" );
            if( regExBuffer.length() > 0 )
                regExBuffer.append( "|" );
            regExBuffer.append( "(" ).append( regExForTerm ).append( ")" );
        }

        // No terms gives an empty string, for example in advanced mode with no role filters.
        return regExBuffer.toString();
    }

    /**
     * Iterate directories to atain the principals
     */
    public class DirectoryPagingIterator
    {
        /**
         * currentPage 0 means no page has been fetched yet, which forces the first next() call to
         * search. The initial currentIdxInPage of 1 is reset to 0 on that fetch.
         */
        public int currentPage = 0;
        public int currentIdxInPage = 1;
        public int pageStartIdx = 1;
        /**
         * Fetch size for each search call. It stays 50 except for the system directory, where init
         * raises it.
         */
        public int pageSize = 50;
        public String sortExpression = "{name}";
        public String sortOrder = "";
        public IThingID directoryServiceThingID = null;
        public IPagingCookie pagingCookie = null;
        public IDirPrincipalList principalList = null;
        public IDirServiceBizPolicy bizPolicy = null;
        public IDirPrincipal currentPrincipal = null;
        protected int searchType = 0;
        public com.talrero.common.search.query.ISearchQuery searchQuery = null;

        /**
         * Binds the iterator to one directory and converts the portal query's refine fields into a
         * search query for the search-and-filter mechanics. No principal is available until next()
         * has been called.
         */
        public DirectoryPagingIterator( IThingID directoryService, ISearchQuery cafSearchQuery )
            throws Exception
        {
            directoryServiceThingID = directoryService;
            init();

            IMechanicsManager mm = (IMechanicsManager)PortalSystem.getComponentProvider( IMechanicsManager.class );
            ISearchAndFilterFactoryMechanics sm = (ISearchAndFilterFactoryMechanics)mm.getMechanics( "searchandfilterfactory" );
            Set<Map.Entry<String, Object>> entrySet = cafSearchQuery.getRefineFields().entrySet();
            List<IQueryRefine> refineQueryList = new ArrayList<IQueryRefine>();
            for( Map.Entry<String, Object> entry : entrySet )
            {
                // The directory id is left out because this iterator is already bound to one
                // directory.
                if( "directory".equals( entry.getKey() ) )
                {
                    //IGNORE 'directory'
                }
                else if( "searchType".equals( entry.getKey() ) )
                {
                    // An unrecognized or null type string leaves searchType at its initial 0, so
                    // the directory is searched for users.
                    String searchTypeStr = (String)(entry.getValue());
                    if( "users".equals( searchTypeStr ) )
                        searchType = 0; //USER_TYPE
                    else if( "roles".equals( searchTypeStr ) )
                        searchType = 2; //ROLE_TYPE
                    else if( "groups".equals( searchTypeStr ) )
                        searchType = 1; //GROUP_TYPE
                }
                else if( "searchFilters".equals( entry.getKey() ) )
                {
                    // A "searchFilters" entry must hold a non-null list, because it is iterated
                    // without a check. Filters with a provider URI are skipped here;
                    // lookupUsersOrGroups applies them after fetching.
                    List<?> list = (List<?>)entry.getValue();
                    for( Object object : list )
                    {
                        if( object instanceof PeopleSearchFilter )
                        {
                            PeopleSearchFilter filter = (PeopleSearchFilter)object;
                            if( ( filter.getValueSource() != null ) && ( filter.getValueSource().getProviderURI() == null ) )
                            {
                                String value = filter.getValue();
                                if( !StringTools.isEmpty( value ) )
                                {
                                    String attrName = filter.getValueSource().getAttrName();
                                    // The filter attribute "name" is sent to the directory under
                                    // the refine name "user"; all other attribute names are passed
                                    // unchanged.
                                    if( "name".equals( attrName ) )
                                        attrName = "user";
                                    IQueryRefine query = sm.createQueryRefine( attrName, value );
                                    refineQueryList.add( query );
                                }
                            }
                        }
                    }
                }
            }
            IQueryRefine[] refineEntries = refineQueryList.toArray( new IQueryRefine[refineQueryList.size()] );
            IQueryFilter[] filterEntries = null;
            // No filter entries are passed. A null max results becomes -1, and a null OR flag
            // becomes TRUE.
            searchQuery = sm.createSearchQuery( cafSearchQuery.getKeywordsField(),
                                                refineEntries,
                                                filterEntries,
                                                cafSearchQuery.getMaxResults() == null ? -1 : cafSearchQuery.getMaxResults(),
                                                cafSearchQuery.getUseOrCondition() == null ? Boolean.TRUE : cafSearchQuery.getUseOrCondition() );

        }

        /**
         * Fetches the directory business policy and a paging cookie once, keeping any already set.
         * The cookie name is built from the directory's thing name, so each directory gets its own
         * cookie.
         */
        protected void init()
            throws Exception
        {
            if( bizPolicy == null )
            {
                IBizPolicyManager bizManager = (IBizPolicyManager)PortalSystem.getComponentProvider( IBizPolicyManager.class );
                bizPolicy = (IDirServiceBizPolicy)bizManager.getBizPolicy( "directoryservice" );
            }

            if( pagingCookie == null )
            {
              IContextProvider cp = (IContextProvider)PortalSystem.getComponentProvider(IContextProvider.class);
              IContext portalContext = cp.acquireContext( true );
                pagingCookie = bizPolicy.getPagingCookie( portalContext,
                                                          directoryServiceThingID,
                                                          "dirPageIterator" + directoryServiceThingID.getThing().getName(),
                                                          0,
                                                          pageSize,
                                                          sortExpression,
                                                          sortOrder,
                                                          true );
            }

            //the system directory is not paged
            IDirSystem dirSystem = (IDirSystem)PortalSystem.getComponentProvider(IDirSystem.class);
            // The page size changes here, after the cookie was created with 50. next() copies
            // pageSize onto the cookie before every fetch, so the system directory is still
            // searched in pages of 100000.
            IDirService dirService = dirSystem.getDirectoryServiceFromThingID( this.directoryServiceThingID );
            if( dirService.isSystemDirectory() )
                pageSize = 100000; //virtually the same as disabling paging.
        }

        public IDirPrincipal getPrincipal()
        {
            return currentPrincipal;
        }

        /**
         * Advances to the next principal and fetches another page when the current one is used up.
         * Afterwards currentPrincipal holds the new principal, or null when the directory has no
         * more.
         */
        public void next()
            throws PortalException
        {
            IDirPrincipal nextPrincipal = null;
          IContextProvider cp = (IContextProvider)PortalSystem.getComponentProvider(IContextProvider.class);
          IContext portalContext = cp.acquireContext( true );

            // A new page is requested before the first read and once pageSize entries have been
            // consumed. A page shorter than pageSize never reaches that index, so the iterator
            // ends after its last entry without another call.
            if( currentPage == 0 ||
                ( currentIdxInPage >= pageSize ) )
            {
                // Pages start at 1, 51, 101 and so on with a size of 50, because the start moves
                // by pageSize for every fetch after the first.
                if( currentPage > 0 )
                    pageStartIdx += pageSize;

                pagingCookie.setStart( pageStartIdx );
                pagingCookie.setPageSize( pageSize );
                pagingCookie.setSort( sortExpression );
                pagingCookie.setOrder( sortOrder );

                try
                {
                    principalList = bizPolicy.searchDirectoryRefined( portalContext,
                                                                      directoryServiceThingID,
                                                                      searchType,
                                                                      searchQuery,
                                                                      pagingCookie );
                }
                catch( Exception ex )
                {
                    // a directory that can't be searched is logged and yields no principals
                    String s = ContextUtils.localizeMessage( FacesContext.getCurrentInstance(),
                                                             "com.talrero.caf.faces.resources.FacesPortalResources",
                                                             "POP.018.0003.DirSearchProvider",
                                                             new String[]{ directoryServiceThingID.getThing().getName(),
                                                                           ex.toString() },
                                                             true );
                    LogUtils.log( LogUtils.LEVEL_WARN, s, ex );
                    // A failed search is logged and treated as an empty page, so this directory
                    // stops yielding principals while the merge continues with the others.
                    principalList = null;
                }
                // Index and page count are reset after every fetch attempt, successful or not.
                currentIdxInPage = 0;
                currentPage++;
            }
            // An index past the end of a short or null list leaves nextPrincipal null, which marks
            // this directory as exhausted for the merge.
            if( ( principalList != null ) && ( currentIdxInPage < principalList.size() ) )
            {
                nextPrincipal = (IDirPrincipal)( principalList.get( currentIdxInPage ) );
                currentIdxInPage++;
            }

            currentPrincipal = nextPrincipal;
        }
    }

    /**
     * Class that represents a sort key and where the value was derived from.
     */
    protected class SortEntry implements Comparable<Object>
    {
        /**
         * The sort key is computed once per principal when the entry is made, so the merge does
         * not evaluate the sort expression again on each comparison.
         */
        protected String m_sortExpression = null;
        protected DirectoryPagingIterator m_dirIter = null;

        public SortEntry( String sortExpression,
                          DirectoryPagingIterator directoryIterator )
        {
            setKey( sortExpression );
            setDirectoryIterator( directoryIterator );
        }

        /**
         * @param key sort key
         */
        protected void setKey( String key )
        {
            m_sortExpression = key;
        }

        /**
         * @return sort key
         */
        public String getKey()
        {
            return m_sortExpression;
        }

        /**
         * @param directoryIterator Set the DirectoryPagingIterator
         */
        protected void setDirectoryIterator( DirectoryPagingIterator directoryIterator )
        {
            m_dirIter = directoryIterator;
        }

        /**
         * @return DirectoryPagingIterator
         */
        public DirectoryPagingIterator getDirectoryIterator()
        {
            return m_dirIter;
        }

        /**
         * Compare to the passed in obj by key value.
         */
        public int compareTo( Object o )
        {
            // Keys come from getSortValue and are never null. Comparing with null or a
            // non-SortEntry makes thatKey null, and String.compareTo then throws
            // NullPointerException. Order is case-sensitive.
            String thisKey = getKey();
            String thatKey = null;
            if( o != null && o instanceof SortEntry )
                thatKey = ( (SortEntry)o ).getKey();
            return thisKey.compareTo( thatKey );
        }
    }

    /**
     * Orders role rows by a property, placing a row whose value equals the match string exactly
     * (case-sensitive) before any other.
     */
    protected class RoleMatchSortComparator implements Comparator<Object>
    {
        String m_sortProp = null;
        boolean m_ascending = true;
        String m_match = null;

        public RoleMatchSortComparator( String sortProperty, boolean ascendingSort, String match )
        {
            m_sortProp = sortProperty;
            m_ascending = ascendingSort;
            m_match = match;
        }

        public int compare( Object o1, Object o2 )
        {
            int cmp = -1;

            String sortVal1 = getSortValue( o1, m_sortProp );
            String sortVal2 = getSortValue( o2, m_sortProp );

            // An exact match on o1 wins first, so when both values equal the match o1 is still
            // reported as smaller. Other pairs compare case-insensitively.
            if( m_match != null && m_match.equals( sortVal1 ) )
                cmp = -1;
            else if( m_match != null && m_match.equals( sortVal2 ) )
                cmp = 1;
            else
                cmp = sortVal1.compareToIgnoreCase( sortVal2 );

            // The result is negated after OR-ing it with itself shifted right one bit, which keeps
            // it nonzero and prevents overflow: -1 becomes 1, 1 becomes -1, 5 becomes -7, and
            // Integer.MIN_VALUE becomes positive. The exact-match rule is reversed as well, so in
            // descending order a matching row sorts after the others.
            if( m_ascending == false )
                cmp = -( cmp | ( cmp >>> 1L ) );

            return cmp;
        }
    }

    /**
     * Utility function that evaluates a property expression for the target
     * object and resturns a non-null string.
     * @param obj target object we are get a property of
     * @param propertyExpression
     * @return value of property evaluated.
     */
    public static String getSortValue( Object obj, String propertyExpression )
    {
        // Null, non-String or empty results, and evaluation failures, all give this placeholder,
        // so comparators never receive a null key.
        String retStr = "ZZZZ";
        try
        {
            // The expression tools service is looked up for each call. Expressions such as
            // "{name}" are evaluated against the given principal or row object.
            IDynamicExpressionTools det = (IDynamicExpressionTools)MWSServiceHelper.lookupOSGIService( IDynamicExpressionTools.class );
            Object objVal = det.evaluate( propertyExpression, obj, null, null, null );
            if( ( objVal != null ) &&
                ( objVal instanceof String ) &&
                ( ( (String)objVal ).length() > 0 ) )
            {
                retStr = (String)objVal;
            }
        }
        catch( PortalException ex )
        {
            String s = ContextUtils.localizeMessage( FacesContext.getCurrentInstance(),
                                                     "com.talrero.caf.faces.resources.FacesPortalResources",
                                                     "POP.018.0004.DirSearchProvider",
                                                     new String[]{ propertyExpression, obj.toString(), ex.toString() },
                                                     true );
            LogUtils.log( LogUtils.LEVEL_WARN, s, ex );
        }
        return retStr;
    }

    /**
     * @param o object to convert to a string
     * @param defaultValue value to return if obj param is nulL or length is 0
     * @return defaultValue if obj.toString() length is 0 other wise obj.toString()
     */
    protected String getAsString( Object o, String defaultValue )
    {
        // A null value or an empty toString gives the default: getAsString(null, "{name}") returns
        // "{name}", and getAsString("", "*") returns "*".
        if( o != null )
        {
            String s = o.toString();
            if( s.length() > 0 )
                return s;
        }
        return defaultValue;
    }

    /**
     * @param o object to convert to an int
     * @param defaultValue value to return if obj param is neither an Integer nor a parsable non-empty String
     * @return the int value of o, otherwise defaultValue
     */
    protected int getAsInt( Object o, int defaultValue )
    {
        // Integers are returned as they are, and non-empty strings are parsed: "42" gives 42,
        // while "4x" or "" give the default. Any other type, such as a Long, also gives the
        // default.
        if( o instanceof Integer )
        {
            Integer i = (Integer)o;
            return i.intValue();
        }
        if( o instanceof String )
        {
            String s = (String)o;
            if( s.length() > 0 )
            {
                try
                {
                    return Integer.parseInt( s );
                }
                catch( Exception e )
                {
                    return defaultValue;
                }
            }
        }
        return defaultValue;
    }
}
