/*
 * Parses wm-portlet.xml streams into WmPortletApp objects with one unmarshaller, created once in
 * the constructor. Descriptors that do not name an xtype table are turned into null, which the
 * caller takes as "leave this app out".
 */
package com.zallador.caf.shared.diagnostics.dbintegrity;

import com.zallador.caf.shared.diagnostics.dbintegrity.model.WmPortletApp;
import com.zallador.caf.shared.diagnostics.dbintegrity.model.Xtype;

import java.io.InputStream;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;

public class PortletDescriptorParser {

	private final Unmarshaller unmarshaller;

	public PortletDescriptorParser() throws JAXBException {
		// The caller's class loader is saved so it can be restored even if newInstance throws.
		ClassLoader contextClassLoader = Thread.currentThread().getContextClassLoader();
		final JAXBContext jaxbContext;
		try {
			// create the JAXB context with this class's classloader
			Thread.currentThread().setContextClassLoader(this.getClass().getClassLoader());

			jaxbContext = JAXBContext.newInstance(WmPortletApp.class);
		}
		finally {
			// reset original classloader
			Thread.currentThread().setContextClassLoader(contextClassLoader);
		}

		this.unmarshaller = jaxbContext.createUnmarshaller();
	}

	public WmPortletApp parse(InputStream is) throws JAXBException {
		WmPortletApp wmPortletApp = (WmPortletApp) this.unmarshaller.unmarshal(is);
		Xtype xtype = wmPortletApp.getWmPortlet().getXtype();
		// A present xtype still needs a table name; for example, an xtype without one gives null
		// just as a missing xtype does.
		if (xtype == null || xtype.getTableName() == null) {
			// exclude this app from the integrity check
			wmPortletApp = null;
		}
		return wmPortletApp;
	}

}
