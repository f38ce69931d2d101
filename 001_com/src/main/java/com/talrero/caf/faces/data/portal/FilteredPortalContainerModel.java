/*
 * When a filter term is set, narrows the container listing to the children that the container
 * mechanics match against a regular expression built from the term, using the current user's
 * locale. With an empty term it uses the parent's unfiltered listing. Each matched id becomes a
 * PortalItemModel row, and the row count is set to the number of matches.
 */
package com.talrero.caf.faces.data.portal;

import com.talrero.caf.common.StringTools;
import com.talrero.caf.faces.data.ContentProviderException;
import com.talrero.common.search.util.SearchUtil;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.IContextProvider;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.storage.IContainerMechanics;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;

public class FilteredPortalContainerModel extends PortalContainerModel
{
    private static final long serialVersionUID = 5317687087619361575L;
    
    protected String fFilterTerm = null;

    public String getFilterTerm()
    {
        return fFilterTerm;
    }

    public void setFilterTerm(String filterTerm)
    {
        fFilterTerm = filterTerm;
    }

    /**
     * Delegates to SearchUtil to turn the user's term into the pattern passed to matchChildren.
     */
    protected static String buildRegExForTerm(String term)
    {
        return SearchUtil.buildRegExForTerm(term);
    }

    @Override
    protected void refreshPage()
    {
        // StringTools.isEmpty picks the branch; in the empty case the parent loads all children.
        if (StringTools.isEmpty(getFilterTerm()))
        {
             super.refreshPage();
        }
        else
        {
            try
            {
                IURI containerURI = (IURI)getURI(m_containerID);
                IMechanicsManager mm = (IMechanicsManager) PortalSystem.getComponentProvider(IMechanicsManager.class);
                IContainerMechanics cm = (IContainerMechanics) mm.getMechanics(containerURI);
                // When no container mechanics are found, the current array and row count are left
                // as they were.
                if (cm != null)
                {
                    IContextProvider cp = (IContextProvider)PortalSystem.getComponentProvider(IContextProvider.class);
                    IContext context = cp.acquireContext(true);
                    IThingIDList thingIDList = cm.matchChildren((IThingID)containerURI, buildRegExForTerm(getFilterTerm()), context.getLocale());
                    PortalItemModel[] result = new PortalItemModel[thingIDList.size()];
                    for (int i = 0; i < result.length; ++i)
                    {
                        // Rows are built directly here rather than through createItemModel, so a
                        // subclass override of that method does not apply to filtered results.
                        result[i] = new PortalItemModel(thingIDList.getThingID(i));
                    }
                    setArray(result);
                    setRowCount(result.length);
                }
            }
            catch (PortalException e)
            {
                // Portal failures reach callers as ContentProviderException.
                throw new ContentProviderException(e);
            }
        }
    }
}
