/*
 * Exposes a saved search, stored as a portal thing, as a view with four named properties. The
 * constructor keeps the URI and, when it is a thing ID, loads the thing. getProperties walks the
 * fixed name list and calls getProperty for each name, which resolves the name against this object
 * through ObjectUtil. The exception is typeString, a localized label chosen by the global flag.
 * The name, description, date and global getters all read the loaded thing, so they need an
 * instance built from a thing ID.
 */
package com.talrero.caf.faces.search.saved;

import com.talrero.caf.common.ObjectUtil;
import com.talrero.portal.PortalException;
import com.talrero.portal.resources.Ui;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.view.IView;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;

import java.sql.Time;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SavedSearchView implements IView
{
	private static final long serialVersionUID = 9047439770117297907L;

	protected IURI m_uri = null;
	protected IThing m_thing = null;

	/**
	 * Static list shared by all instances and returned directly by getPropertyNames; each name
	 * must resolve through ObjectUtil.getPropertyValue on this object.
	 */
	static Collection<String> propertyNames = new ArrayList<String>();
	static {
		propertyNames.add("name");
		propertyNames.add("description");
		propertyNames.add("global");
		propertyNames.add("lastModifiedDate");
	}



	public SavedSearchView()
	{
	}

	public SavedSearchView(IURI searchURI) throws PortalException
	{
		m_uri = searchURI;
        if (searchURI != null && searchURI instanceof IThingID)
        {
        	IThingID thingID = (IThingID) searchURI;
        	m_thing = thingID.getThing();
      }
	}


	public IURI getURI() throws PortalException {
		return m_uri;
	}

	public Object getProperty(String name) throws PortalException {
		// typeString is not in the property list, so getProperties never includes it; it is only
		// returned to callers who ask for it by name.
		if ("typeString".equals(name)) {
			if (getGlobal()) {
				return PortalSystem.localizeMessage(Ui.class, "search.saved.system", null, false);
			} else {
				return PortalSystem.localizeMessage(Ui.class, "search.saved.user", null, false);
			}
		} else {
			try {
				return ObjectUtil.getPropertyValue(this, name);
			} catch (Exception e) {
				// Any failure of the property read is rethrown through
				// PortalException.reuseOrWrapException, so callers see only PortalException.
				throw PortalException.reuseOrWrapException(e);
			}
		}
	}

	public Map<String, Object> getProperties() throws PortalException	{
		// Sized to the four listed names; each entry costs one getProperty call and so one read of
		// the thing.
		Map<String, Object> result = new HashMap<String,Object>(propertyNames.size());
		for (Iterator<String> it = propertyNames.iterator(); it.hasNext();) {
			String propName = it.next();
			result.put(propName, getProperty(propName));
		}
		return result;
	}

	public Collection<String> getPropertyNames() throws PortalException {
		return propertyNames;
	}

	public String getName() throws PortalException
	{
		return m_thing.getName();
	}

	public String getDescription() throws PortalException
	{
		return m_thing.getDescription();
	}

	public Date getLastModifiedDate() throws PortalException
	{

		Time lastModTime = m_thing.getLastModifiedDate();
		// Converts the thing's java.sql.Time to a plain Date holding the same millisecond value.
		return new Date(lastModTime.getTime());
	}

	public boolean getGlobal() throws PortalException
	{
		String isGlobal;
		try	{
			isGlobal=(String) ObjectUtil.getPropertyValue(this.m_thing, "global");
		} catch (Exception e) {
			throw PortalException.reuseOrWrapException(e);
		}

		// Boolean.valueOf gives false for null or any text other than "true" in any case, so a
		// missing global flag yields the user label.
		return Boolean.valueOf(isGlobal).booleanValue();
	}

    public String toString()
    {
    	try
    	{
    		return getProperties().toString();
    	}
    	catch (PortalException e)
    	{
    		// Falls back to Object's identity string when any property read fails.
    		return super.toString();
    	}
    }
}
