package com.talrero.caf.faces.data.i18n;

import com.zallador.g11n.util.JavaLocale;
import com.zallador.g11n.util.iContext;
import com.talrero.caf.common.StringTools;
import com.talrero.caf.faces.context.ContextUtils;
import com.talrero.caf.faces.data.ISelectItemProvider;
import com.talrero.caf.faces.data.object.DefaultSelectItemGroupProvider;
import com.talrero.caf.faces.data.object.DefaultSelectItemProvider;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.IContextProvider;
import com.talrero.portal.service.global.IGlobalProvider;
import com.talrero.portal.service.global.ILanguagePackManager;
import com.talrero.portal.system.PortalSystem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.faces.model.SelectItem;

/**
 * The LocaleSelectItemGroupProvider loads the available locale codes from Software AGs java-locale jar file. 
 * For each locale code it determines whether or not that locale has a registered language pack.
 * For those locales that are installed, the locale select item that is returned sets the background colour and 
 * the font colour to blue and white, respectively, so that they can be identified in the select item list as being installed. 
 * <br><br> 
 * The use can filter the list to only display locale codes for those languages that are installed.
 */
public class LocaleSelectItemGroupProvider extends DefaultSelectItemGroupProvider
{
	private static final long serialVersionUID = -5960465258885328189L;

	// static fields	    
    public static final String STYLE_REGULAR_LOCALE = "";
    /**
     * Marks installed locales. Regular locales get the empty style.
     */
    public static final String STYLE_INSTALLED_LOCALE = "color:white;background-color:blue";
    
    // fields
    private boolean showInstalledLangPacksOnly = false; 
	
    // constructor
    public LocaleSelectItemGroupProvider()
    {
    	super();
        // The filter starts off, so every available locale is listed at first.
        List<ISelectItemProvider> selectItems = loadLanguagePackInfo();
    	initialize(selectItems);
    }

    // properties
    public boolean getShowInstalledLangPacksOnly()
    {
	   return showInstalledLangPacksOnly; 
    }
    public void setShowInstalledLangPacksOnly(boolean showInstalledLangPacksOnly)
    {
    	this.showInstalledLangPacksOnly = showInstalledLangPacksOnly;
    	// Changing the filter rebuilds the whole list from the portal on every call.
    	initialize(loadLanguagePackInfo());
    }    
	
    // methods
    
    private List<ISelectItemProvider> loadLanguagePackInfo()
    {
    	// load list of all locale codes
    	List<String> localeCodesAll = loadAllLocaleCodes();
    	
    	// load installed locale codes
    	List<ISelectItemProvider> localeCodesInstalled = loadAllInstalledLocales(localeCodesAll);
    	
    	return localeCodesInstalled;
    }
    
    private List<String> loadAllLocaleCodes()
    {
    	// create array
    	List<String> allLocalCodes = new ArrayList<String>(135);
    	
    	Iterator<String> iter = JavaLocale.getAvailableAsRfc3066();
    	// A null iterator counts as no available locales.
    	while (iter != null && iter.hasNext())
    	{
    		allLocalCodes.add(iter.next().toString());    		
    	}
    	
    	// sort list
    	Collections.sort(allLocalCodes);    	
    	
    	// Sorted by code text, and the items built from this list keep that order.
    	return allLocalCodes;
    }
    
    private List<ISelectItemProvider> loadAllInstalledLocales(List<String> allLocalCodes)
    {
    	List<ISelectItemProvider> locales = new ArrayList<ISelectItemProvider>();
    	
    	// context
    	IContext context = null;
        try
        {
            IContextProvider cp = (IContextProvider)PortalSystem.getComponentProvider(IContextProvider.class);
            // The context supplies the locale for the display names. A portal failure becomes
            // unchecked, so construction or the setter fails.
            context = cp.acquireContext(true);
        }
        catch (PortalException e)
        {
           throw new RuntimeException(e);
        }
        
        // get all installed language packs
        IGlobalProvider gp = (IGlobalProvider) PortalSystem.getComponentProvider(IGlobalProvider.class);
        ILanguagePackManager languagePackManager = gp.getLanguagePackManager();
        // English is always treated as installed, so add it here.
        Collection<Locale> installedLangPackLocales = languagePackManager.getRegisteredLocales();
        // Because the test below is a prefix match, adding English marks every English variant,
        // such as en_US, as installed.
        installedLangPackLocales.add(Locale.ENGLISH);
        
        // loop thru all locale Codes
    	Iterator<String> iter = allLocalCodes.iterator();
    	while (iter != null && iter.hasNext())
    	{
    		String localeCode = iter.next();  

    		// get locale version of this locale code
        	iContext icxt = new iContext(localeCode);
        	Locale locale = icxt.getJavaLocale(true);
        	
        	// check if it is installed
        	boolean installed = false;
        	Iterator<Locale> it = installedLangPackLocales.iterator();
            while (it.hasNext()) 
            {
             	Locale installedLocale = (Locale) it.next();
             	// Prefix test on the locale strings: an installed "de" matches "de", "de_DE" and
             	// "de_CH".
             	installed = locale.toString().startsWith(installedLocale.toString());   
             	if (installed) 
             	{
                   	break;  // break out if we find a match
             	}
            }
            
            // check if we should continue or not
       	 	if (!installed && showInstalledLangPacksOnly) 
       	 	{
       	 		continue;  // don't display uninstalled locales in the select list
       	 	}
       	 	else
       	 	{
       	 		// build the fields for the select item

       	 		if (localeCode == null || localeCode.length() < 1)
       	 		{
       	 			// Empty codes are skipped even when installed.
       	 			continue;
       	 		}
       	 		
       	 		// display name
       	 		String title = null;
           	 	if (!StringTools.isEmpty(localeCode))
   	            {
   	            	iContext ic = new iContext(localeCode); 
   	               	// For example, "pt_BR" becomes "pt-BR : " followed by its display name in the
   	               	// user's locale.
   	               	title = localeCode.replace('_','-') + " : " + ic.getDisplayName(context.getLocale());
   	            }
   	            else
   	            {
   	                title = ContextUtils.localizeMessage(ContextUtils.getFacesContext(), 
   	                	"com.talrero.caf.faces.resources.FacesPortalResources",
   	                	"locale.default",
   	                	null,
   	                	false);
   	            }
           	 	
           		SelectItem selectItem = new SelectItem(localeCode, title);
               
           		// make installed items white on blue
               	DefaultSelectItemProvider dsip = new DefaultSelectItemProvider(selectItem);
               	dsip.setStyle(installed ? STYLE_INSTALLED_LOCALE : STYLE_REGULAR_LOCALE);
               
               	// add to list
               	locales.add(dsip);
       	 	}    		
    	}
    	
    	// Holds only installed locales when the filter is on, and all non-empty codes otherwise.
    	return locales;
    }
}
