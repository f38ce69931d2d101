/*
 * Serves pageable table content over the children of a portal container whose id is given either
 * as a path or as a numeric database id. refreshPage resolves that id to a URI and finds the
 * container mechanics for it. It then lists the children for the current user's context, wraps
 * each one through createItemModel, and stores the array and row count on the base provider. Rows
 * are exposed under the variable "item" and identified by each item's id.
 */
package com.talrero.caf.faces.data.portal;

import com.talrero.caf.faces.data.ContentProviderException;
import com.talrero.caf.faces.data.object.PageableTableContentProvider;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.IContextProvider;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.storage.IContainerMechanics;
import com.talrero.portal.service.meta2.IMetaManager;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;

public class PortalContainerModel extends PageableTableContentProvider
{
    public final static String ROW_VARIABLE = "item";
    public final static int DEFAULT_PAGE_SIZE = 50;
    
    protected boolean m_isAutoRefresh = true;
    protected boolean m_needRefresh = false;
    /**
     * Holds either a path or a numeric id; getURI resolves it again on every refresh.
     */
    protected String m_containerID = null;
    
    public PortalContainerModel()
    {
        super();
        setRowVariable(ROW_VARIABLE);
    }
    
    public String getContainerID()
    {
        return m_containerID;
    }

    public void setContainerID(String containerID)
    {
        m_containerID = containerID;
    }

    public PortalItemModel getItem()
    {
        return isRowAvailable() ? (PortalItemModel)getCurrentRow() : null;
    }

    protected String calculateRowId(Object item)
    {
        // A null row gets the empty string as its id.
        return item != null ? ((PortalItemModel)item).getItemID() : "";
    }

    protected String calculateRowId(int index, Object data)
    {
        // The row index is ignored; the id comes only from the item.
        return calculateRowId(data);
    }

	public boolean getNeedRefresh() 
	{
		return m_needRefresh;
	}
	
	public boolean isAutoRefresh()
    {
        return m_isAutoRefresh;
    }

    public void setAutoRefresh(boolean autoRefresh) throws ContentProviderException
    {
    	m_isAutoRefresh = autoRefresh;
    }

    public void setNeedRefresh(boolean needRefresh) 
	{
		m_needRefresh = needRefresh;
	}
    
    protected void refreshPage()
    {
        try
        {
            IURI containerURI = (IURI)getURI(m_containerID);
            IMechanicsManager mm = (IMechanicsManager) PortalSystem.getComponentProvider(IMechanicsManager.class);
            IContainerMechanics cm = (IContainerMechanics) mm.getMechanics(containerURI);
            if (cm != null)
            {
                IContextProvider cp = (IContextProvider)PortalSystem.getComponentProvider(IContextProvider.class);
                IContext context = cp.acquireContext(true);
                IThingIDList thingIDList = cm.listChildren((IThingID)containerURI, context.getUserID(), 0, -1);
                PortalItemModel[] result = new PortalItemModel[thingIDList.size()];
                for (int i = 0; i < result.length; ++i)
                {
                    // Goes through createItemModel so that subclasses can supply their own item
                    // model for each child.
                    result[i] = createItemModel(thingIDList.getThingID(i));
                }
                setArray(result);
                setRowCount(result.length);
            }
        }
        catch (PortalException e)
        {
            throw new ContentProviderException(e);
        }
    }
    
    protected PortalItemModel createItemModel(IThingID thingID)
    {
        return new PortalItemModel(thingID);
    }

    public static IURI getURI(String id) throws ContentProviderException
    {
        try
        {
            // Path resolution is tried first, and the id is parsed as an integer only when it
            // returns null. A string such as "42" therefore resolves as a path if one exists, and
            // otherwise as database id 42.
            IURI u = PortalSystem.getPortalSystem().resolveURIByPath(id);
            if (u != null)
            {
                return u;
            }
            try
            {
                int dbID = Integer.parseInt(id);
                IMetaManager mm = (IMetaManager) PortalSystem.getComponentProvider(IMetaManager.class);
                return mm.getDefaultContext().getThingIDService().convertToCurrentFormat(dbID);
            }
            catch (NumberFormatException e)
            {
                // A non-numeric id that matched no path ends here; for example "missing" gives "ID
                // not found: missing".
                throw new ContentProviderException("ID not found: "+id);
            }
        }
        catch (PortalException e)
        {
            // Portal errors from either lookup are wrapped in ContentProviderException.
            throw new ContentProviderException(e);
        }   
    }
    
    @Override
    public String toString()
    {
        // Shows only the container id, for example "id=42".
        StringBuffer sb = new StringBuffer();
        sb.append("id=").append(getContainerID());
        return sb.toString();
    }
}
