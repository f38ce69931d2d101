/*
 * Backs a composite dialog view that shows one person's profile, loaded as a principal model from
 * a person URI. getPersonModel caches that model and, when the URI changes, clears the
 * extra-provider list and raises updateTemplateProviders. On the next render, beforeRenderResponse
 * turns each extra provider into a cloned template panel whose iterator is bound to
 * providerAttributes under a "pap<dbID>" key. getProviderAttributes then maps that key back to the
 * provider's attribute models. The converters format the name, address, locale and phone number
 * from the directory and profile providers, and the Nots getters read notification settings.
 */
package com.zallador.caf.controls.mwsx;

import com.zallador.g11n.text.formatter.AddressFormatter;
import com.zallador.g11n.text.formatter.AddressStyleEntity;
import com.zallador.g11n.text.formatter.NameFormatter;
import com.zallador.g11n.text.formatter.NameStyleEntity;
import com.zallador.g11n.util.iContext;
import com.talrero.caf.common.EqualsUtil;
import com.talrero.caf.common.StringTools;
import com.talrero.caf.common.collections.NothingImplementedMap;
import com.talrero.caf.faces.bean.BaseCompositeViewControlPageBean;
import com.talrero.caf.faces.component.util.ComponentUtils;
import com.talrero.caf.faces.data.dir.AttributeModel;
import com.talrero.caf.faces.data.dir.AttributeProviderModel;
import com.talrero.caf.faces.data.dir.PrincipalModel;
import com.talrero.caf.faces.data.dir.PrincipalModelFactory;
import com.talrero.caf.faces.data.encoding.CharacterEncodingSelectItemGroupProvider;
import com.talrero.caf.faces.util.LogUtils;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.IContextProvider;
import com.talrero.portal.service.meta2.IMetaManager;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.rtl.encode.HTMLEncoder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;
import javax.faces.model.SelectItem;

/**
 * Page bean that corresponds to a pageView called "PersonProfileDialog"
 */
public class PersonProfileDialogBean extends BaseCompositeViewControlPageBean
{

  private static final long serialVersionUID = 1L;

  /**
   * Cached model for the URI it was built from; getPersonModel compares that URI with the current
   * one and rebuilds on any difference.
   */
  private PrincipalModel personModel = null;
  
  /**
   * Fallback value returned by getPersonURI when no "personURI" property or binding supplies one.
   */
  protected String fPersonURI = null;

  /**
   * Starts true so the first render builds the provider panels; getPersonModel sets it again on a
   * person change and beforeRenderResponse clears it after rebuilding.
   */
  protected boolean updateTemplateProviders = true;

  /**
   * Lazily built select items for the extra providers; null means "build on next request", which
   * getPersonModel forces on a person change.
   */
  private List<SelectItem> extraProviderItems;

  /**
   * Created on first use by getCharEncodingsProvider and kept for the bean's lifetime.
   */
  private CharacterEncodingSelectItemGroupProvider charEncodingsProvider = null;

  /**
   * Empty binding table handed to resolveDataBinding for the encodings provider.
   */
  private static final String[][] CHARENCODINGSPROVIDER_PROPERTY_BINDINGS=new String[0][];

  public PersonProfileDialogBean()
  {
    super();
  }

  /**
   * Builds the list once per person and returns the cached list afterwards; an empty list is
   * cached too, so there is no retry until getPersonModel resets the field.
   */
  public List<SelectItem> getExtraAttributeProviderItems()
  {
    if (extraProviderItems == null) 
    {      
      PrincipalModel person = getPersonModel();      
      extraProviderItems = new ArrayList<SelectItem>();
      
      if (person != null)
      {
        // Every provider of the person is considered; the filter below drops the well-known ones.
        AttributeProviderModel attributeProviders[] = person.getAttributeProviders();
        try
        {
          // These five URIs identify the providers that are not offered as extra providers; if
          // acquiring any of them throws, the loop never runs and the list stays empty.
          IURI papUserProfileUri = PortalSystem.getPortalSystem().acquireURI("pap.user.profile");
          IURI papUserNotsUri = PortalSystem.getPortalSystem().acquireURI("pap.user.notifications");
          IURI papUserPrefsUri = PortalSystem.getPortalSystem().acquireURI("pap.user.prefs");
          IURI papUserCalendarUri = PortalSystem.getPortalSystem().acquireURI("pap.user.calendar");
          IURI papRoleAttribMapUri = PortalSystem.getPortalSystem().acquireURI("pap.role.attribmap");

          for (final AttributeProviderModel attributeProviderModel : attributeProviders)
          {
            IThingID providerThingID = attributeProviderModel.getProviderThingID();
            // A provider is kept only when it has an id and that id equals none of the five URIs
            // above.
            if (providerThingID != null
              && ! EqualsUtil.areEqual(papUserProfileUri, providerThingID)
              && ! EqualsUtil.areEqual(papUserNotsUri, providerThingID)
              && ! EqualsUtil.areEqual(papUserPrefsUri, providerThingID)
              && ! EqualsUtil.areEqual(papUserCalendarUri, providerThingID)
              && ! EqualsUtil.areEqual(papRoleAttribMapUri, providerThingID)              
              )
            {
              String attributeNames[] = attributeProviderModel.getAttributeNames();
              // Providers that expose no attribute names are left out, so no empty panel is
              // generated for them.
              if (attributeNames != null && attributeNames.length != 0)
              {
                // The item value encodes the provider's database id, e.g. dbID 42 gives "pap42";
                // getProviderAttributes parses this form back to a thing id, and
                // beforeRenderResponse uses it as the panel id.
                String id = "pap" + attributeProviderModel.getProviderThingID().getDbID();
                extraProviderItems.add(new SelectItem(id,attributeProviderModel.getDisplayName()));
              }
            }
          }
        }
        catch (Exception e)
        {      
          // Items added before a failure stay in the list, and the partial list is still cached
          // and returned.
          error(e);
        }
      }
    }
    return extraProviderItems;
  }

  public String getPersonURI()
  {
    // The property or binding named "personURI" takes precedence; fPersonURI is only the fallback.
    return (String)getPropertyOrBindingValue("personURI", String.class, fPersonURI, null);
  }

  public void setPersonURI(String personURI)
  {
    fPersonURI = personURI;
  }

  /**
   * Returns the PrincipalModel for the current person URI, recreating it
   * whenever the URI changes.
   *
   * @return the PrincipalModel
   */
  public PrincipalModel getPersonModel()
  {
    // The URI is read on every call, so a changed binding is picked up the next time anything asks
    // for the model.
    String principalURI = this.getPersonURI();
    // Rebuild only for a non-empty URI when there is no model or the cached model's URI string
    // differs; an empty URI returns whatever model is cached, possibly null.
    if (StringTools.isEmpty(principalURI) == false
      && (this.personModel == null || ! principalURI.equals(this.personModel.getPrincipalURI().toString())) )
    {
      try
      {
        this.personModel = (PrincipalModel)PrincipalModelFactory.createPrincipalModel(principalURI);
      }
      catch (Exception e)
      {
        // A failed creation leaves the model null, so every getter and converter in this bean
        // returns null or its fallback for this URI.
        this.personModel = null;
        error(e);
      }
      
      // Reset even when creation failed, so the next render drops the old person's panels and
      // rebuilds from the new state.
      this.extraProviderItems = null;
      this.updateTemplateProviders = true;
    }
    return this.personModel;
  }

  @Override
  protected void beforeRenderResponse()
  {
    // Panels are rebuilt only when the flag is set; otherwise the existing clones from an earlier
    // render are kept.
    super.beforeRenderResponse();
    if (this.updateTemplateProviders)
    {
      UIComponent container = findComponentInRoot("extraProvidersContainer");
      // Clearing first stops panels from the previous person remaining beside the new ones; the
      // container is used without a null check, so it must exist in the view.
      container.getChildren().clear();

      PersonProfileDialog dialog = (PersonProfileDialog)this.getCompositeViewNamingContainer();
      // The dialog's scoped variable name lets each clone's value expression refer back to this
      // bean instance.
      String pageBeanName = dialog.getScopedVariableName();
      List<SelectItem> extraAttributeProviderItems = this.getExtraAttributeProviderItems();
      if (extraAttributeProviderItems != null)
      {
        for (SelectItem selectItem : extraAttributeProviderItems)
        {
          // The template is looked up per item, and a copy that fails is reported and its provider
          // skipped without aborting the other panels.
          UIComponent templatePanel = findComponentInRoot("templatePanel");
          UIComponent copy;
          try
          {
            copy = ComponentUtils.copyComponent(getFacesContext(), templatePanel);
          }
          catch (Exception e)
          {
            this.error(e);
            continue;
          }
          // The clone takes the item value as its id, e.g. "pap42", and is rendered explicitly
          // regardless of the template's own rendered setting.
          copy.setId((String)selectItem.getValue());
          copy.setRendered(true);
          container.getChildren().add(copy);
          // The iterator inside the clone is renamed, e.g. "pap42__ait", and bound to
          // "#{<bean>.providerAttributes['pap42']}", which resolves through
          // getProviderAttributes().get("pap42").
          UIComponent iteratorComponent = findComponent(copy, "attributesIterator");
          iteratorComponent.setId(copy.getId() + "__ait");
          iteratorComponent.setValueExpression("value", this.createValueExpression(
            "#{" + pageBeanName + ".providerAttributes['" + selectItem.getValue()+ "']}"));

        }
      }

      // Runs once, after all clones are in place; the flag is then cleared so later renders keep
      // these panels until the person changes.
      ComponentUtils.clearShadowComponentMap(getFacesContext(), container);
      this.updateTemplateProviders = false;
    }
  }

  @Override
  protected void beforeInvokeApplication()
  {
    super.beforeInvokeApplication();
    // Called for its side effect: a person URI changed by this request resets the model and the
    // panel flag before the render phase.
    getPersonModel();
  }

  /**
   * Returns a new display-only converter on each call; getAsObject hands the submitted string back
   * unchanged.
   */
  public Converter getNameValue_converter()
  {
    return new Converter()
    {
      public String getAsString(FacesContext fc, UIComponent uiComponent, Object value)
      {
        // Values that are not principal models are shown through toString.
        if (value instanceof PrincipalModel)
        {
          PrincipalModel model = (PrincipalModel)value;
          
          // The provider returned for a null id supplies firstName and lastName; the profile
          // provider supplies middle_name.
          AttributeProviderModel dirSvcProvider = model.getAttributeProvider(null);
          AttributeProviderModel profileProvider;
          try
          {
            // If the profile provider's URI cannot be acquired, the warning is logged and the
            // model's toString is shown instead of a formatted name.
            profileProvider = model.getAttributeProvider((IThingID)PortalSystem.getPortalSystem().acquireURI("pap.user.profile"));
          }
          catch (PortalException e)
          {
            LogUtils.log(LogUtils.LEVEL_WARN, e.getMessage(), e);
            return value.toString();
          }
          // Attributes that are absent leave the matching name fields unset, so the formatter sees
          // only the parts that exist.
          NameStyleEntity nameStyle = new NameStyleEntity();
          
          if (dirSvcProvider != null)
          {
            AttributeModel attributeModel = dirSvcProvider.getAttributeModel("firstName");
            if (attributeModel != null)
              nameStyle.setFirstName((String)attributeModel.getValue());
            attributeModel = dirSvcProvider.getAttributeModel("lastName");
            if (attributeModel != null)
              nameStyle.setLastName((String)attributeModel.getValue());
          }
          if (profileProvider != null)
          {
            AttributeModel attributeModel = profileProvider.getAttributeModel("middle_name");
            if (attributeModel != null)
              nameStyle.setMiddleName((String)attributeModel.getValue());
          }
          
          NameFormatter formatter = new NameFormatter();
          
          try
          {
            // The formatter uses the current context when one is available; any formatting failure
            // is logged and falls through to toString.
            IContextProvider cp = (IContextProvider)PortalSystem.getComponentProvider(IContextProvider.class);
            IContext mwsContext = cp.acquireContext(false);
            if (mwsContext != null) 
            {
              formatter.setIContext(mwsContext.getiContext());
            }
            return formatter.getFormattedResultInline(nameStyle);
          } 
          catch (Exception e) 
          {
            LogUtils.log(LogUtils.LEVEL_WARN, e.getMessage(), e);
          }
        }
        
        return value.toString();
      }
      public Object getAsObject(FacesContext fc, UIComponent uiComponent, String s)
      {
        return s;
      }
    };
  }

  /**
   * Same approach as the plain name converter, but it also takes the name suffix and user title
   * from the profile provider.
   */
  public Converter getProfNameValue_converter()
  {
    return new Converter()
    {
      public String getAsString(FacesContext fc, UIComponent uiComponent, Object value)
      {
        if (value instanceof PrincipalModel)
        {
          PrincipalModel model = (PrincipalModel)value;
          // For principal type 2 the model's display name is returned directly, without reading
          // any provider.
          if (model.getPrincipalType() == 2)
            return model.getDisplayName();
          
          AttributeProviderModel dirSvcProvider = model.getAttributeProvider(null);
          AttributeProviderModel profileProvider;
          try
          {
            profileProvider = model.getAttributeProvider((IThingID)PortalSystem.getPortalSystem().acquireURI("pap.user.profile"));
          }
          catch (PortalException e)
          {
            LogUtils.log(LogUtils.LEVEL_WARN, e.getMessage(), e);
            return value.toString();
          }
          NameStyleEntity nameStyle = new NameStyleEntity();
          if (dirSvcProvider != null)
          {
            AttributeModel attributeModel = dirSvcProvider.getAttributeModel("firstName");
            if (attributeModel != null)
              nameStyle.setFirstName((String)attributeModel.getValue());
            attributeModel = dirSvcProvider.getAttributeModel("lastName");
            if (attributeModel != null)
              nameStyle.setLastName((String)attributeModel.getValue());
          }
          if (profileProvider != null)
          {
            AttributeModel attributeModel = profileProvider.getAttributeModel("middle_name");
            if (attributeModel != null)
              nameStyle.setMiddleName((String)attributeModel.getValue());
            // name_suffix and user_title come from the profile provider only; the directory
            // provider contributes just first and last name here.
            attributeModel = profileProvider.getAttributeModel("name_suffix");
            if (attributeModel != null)
              nameStyle.setNameSuffix((String)attributeModel.getValue());
            attributeModel = profileProvider.getAttributeModel("user_title");
            if (attributeModel != null)
              nameStyle.setUserTitle((String)attributeModel.getValue());
          }                
          
          NameFormatter formatter = new NameFormatter();

          try
          {
            IContextProvider cp = (IContextProvider)PortalSystem.getComponentProvider(IContextProvider.class);
            IContext mwsContext = cp.acquireContext(false);
            if (mwsContext != null) 
            {
              formatter.setIContext(mwsContext.getiContext());
            }
            return formatter.getFormattedResultInline(nameStyle);
          } 
          catch (Exception e) 
          {
            LogUtils.log(LogUtils.LEVEL_WARN, e.getMessage(), e);
          }        
        }        
        return value.toString();
      }      
      public Object getAsObject(FacesContext fc, UIComponent uiComponent, String s)
      {
        return s;
      }
    };
  }
  
  /**
   * Formats the profile address as HTML with line breaks; without a profile provider the model's
   * toString is shown.
   */
  public Converter getAddressValue_converter()
  {
    return new Converter()
    {
      public String getAsString(FacesContext fc, UIComponent uiComponent, Object value)
      {
        if (value instanceof PrincipalModel)
        {
          PrincipalModel model = (PrincipalModel)value;
          
          AttributeProviderModel profileProvider;
          try
          {
            profileProvider = model.getAttributeProvider((IThingID)PortalSystem.getPortalSystem().acquireURI("pap.user.profile"));
          }
          catch (PortalException e)
          {
            LogUtils.log(LogUtils.LEVEL_WARN, e.getMessage(), e);
            return value.toString();
          }          
          AddressStyleEntity addrStyle = new AddressStyleEntity();
          
          if (profileProvider != null)
          {
            AttributeModel attributeModel = profileProvider.getAttributeModel("address1");
            if (attributeModel != null)
              addrStyle.setAddressLine1((String)attributeModel.getValue());
            attributeModel = profileProvider.getAttributeModel("address2");
            if (attributeModel != null)
              addrStyle.setAddressLine2((String)attributeModel.getValue());
            attributeModel = profileProvider.getAttributeModel("city");
            if (attributeModel != null)
              addrStyle.setCity((String)attributeModel.getValue());
            attributeModel = profileProvider.getAttributeModel("address_state");
            if (attributeModel != null)
            {
              // The single address_state value is set as both state and province.
              addrStyle.setAddressState((String)attributeModel.getValue());
              addrStyle.setAddressProvince((String)attributeModel.getValue());
            }
            attributeModel = profileProvider.getAttributeModel("country_region_id");
            if (attributeModel != null)
              addrStyle.setCountryRegionID((String)attributeModel.getValue());
            attributeModel = profileProvider.getAttributeModel("postal_code");
            if (attributeModel != null)
              addrStyle.setPostalCode((String)attributeModel.getValue());
            
            AddressFormatter formatter = new AddressFormatter();
                
            try
            {
              IContextProvider cp = (IContextProvider)PortalSystem.getComponentProvider(IContextProvider.class);
              IContext mwsContext = cp.acquireContext(false);
              if (mwsContext != null) 
              {
                formatter.setIContext(mwsContext.getiContext());
              }
              // The formatter joins lines with "\r\n", the result is HTML-encoded, and only then
              // are the breaks replaced by "<br/>". This way user text is escaped while the break
              // tags survive, e.g. "1 Main St\r\nSpringfield" becomes "1 Main St<br/>Springfield".
              // Swapping the order would escape the tags.
              formatter.setLineBreak("\r\n");
              String encValue = HTMLEncoder.encoder().encode(formatter.getFormattedResultInline(addrStyle));
              return StringTools.change(encValue,"\r\n","<br/>");
            } 
            catch (Exception e) 
            {
              LogUtils.log(LogUtils.LEVEL_WARN, e.getMessage(), e);
            }                    
          }
        }
        return value.toString();
      }
      public Object getAsObject(FacesContext fc, UIComponent uiComponent, String s)
      {
        return s;
      }
    };
  }
  
  /**
   * Shows the profile's locale code with its display name in the viewer's locale.
   */
  public Converter getLocaleValue_converter()
  {
    return new Converter()
    {
      public String getAsString(FacesContext fc, UIComponent uiComponent, Object value)
      {
        if (value instanceof PrincipalModel)
        {
          PrincipalModel model = (PrincipalModel)value;
          
          AttributeProviderModel profileProvider;
          try
          {
            profileProvider = model.getAttributeProvider((IThingID)PortalSystem.getPortalSystem().acquireURI("pap.user.profile"));
          }
          catch (PortalException e)
          {
            LogUtils.log(LogUtils.LEVEL_WARN, e.getMessage(), e);
            return value.toString();
          }
          
          if (profileProvider != null)
          {
            AttributeModel attributeModel = profileProvider.getAttributeModel("locale");
            if (attributeModel != null)
            {
              String localeValue = (String)attributeModel.getValue();
              
              // A failure to get the context is ignored, and the display locale then falls back to
              // the JVM default.
              IContext mwsContext = null;

              try
              {
                IContextProvider cp = (IContextProvider)PortalSystem.getComponentProvider(IContextProvider.class);
                mwsContext = cp.acquireContext(false);              
              }
              catch (PortalException e)
              {
                //ignore
              }

              Locale locale = null;
              if (mwsContext != null)
                locale = mwsContext.getLocale();
              else
                locale = Locale.getDefault();
              
              // A value such as "en_US" is shown as "en-US : " followed by its display name, and
              // an empty value shows "Default". A missing locale attribute or profile provider
              // falls through to toString.
              if (!StringTools.isEmpty(localeValue))
              {
                iContext ic = new iContext(localeValue);
                return localeValue.replace('_','-') + " : " + ic.getDisplayName(locale);
              }
              else
              {
                return "Default";
              }
            }
          }
        }
        return value.toString();
      }
      public Object getAsObject(FacesContext fc, UIComponent uiComponent, String s)
      {
        return s;
      }
    };
  }  

  /**
   * Builds the phone number from the four profile attributes, skipping empty parts; e.g. "1",
   * "555", "0100", "12" give "+ 1 555 0100 X (12)". Without an extension a trailing space remains.
   * A missing profile provider yields an empty string, not toString.
   */
  public Converter getPhoneValue_converter()
  {
    return new Converter()
    {
      public String getAsString(FacesContext fc, UIComponent uiComponent, Object value)
      {
        if (value instanceof PrincipalModel)
        {
          PrincipalModel model = (PrincipalModel)value;
          
          AttributeProviderModel profileProvider;
          try
          {
            profileProvider = model.getAttributeProvider((IThingID)PortalSystem.getPortalSystem().acquireURI("pap.user.profile"));
          }
          catch (PortalException e)
          {
            LogUtils.log(LogUtils.LEVEL_WARN, e.getMessage(), e);
            return value.toString();
          } 
          
          StringBuilder buffer = new StringBuilder();  
          
          if (profileProvider != null)
          {
            AttributeModel attributeModel = profileProvider.getAttributeModel("phone1_country_code");
            if (attributeModel != null)
            {
              String valueStr = (String)attributeModel.getValue();
              if (!StringTools.isEmpty(valueStr))
              {
                buffer.append("+ ")
                  .append(valueStr)
                  .append(" ");
              }
            }
            attributeModel = profileProvider.getAttributeModel("phone1_areacode");
            if (attributeModel != null)
            {
              String valueStr = (String)attributeModel.getValue();
              if (!StringTools.isEmpty(valueStr))
              {
                buffer.append(valueStr)
                  .append(" ");
              }
            }
            attributeModel = profileProvider.getAttributeModel("phone1");
            if (attributeModel != null)
            {
              String valueStr = (String)attributeModel.getValue();
              if (!StringTools.isEmpty(valueStr))
              {
                buffer.append(valueStr)
                  .append(" ");
              }
            }   
            attributeModel = profileProvider.getAttributeModel("phone1_extension");
            if (attributeModel != null)
            {
              String valueStr = (String)attributeModel.getValue();
              if (!StringTools.isEmpty(valueStr))
              {
                buffer.append("X (").append(valueStr).append(")");
              }
            }            
          }          
          return buffer.toString();
        }
        return value.toString();
      }
      public Object getAsObject(FacesContext fc, UIComponent uiComponent, String s)
      {
        return s;
      }
    };
  }  

  /**
   * Reads notifEmail from the notifications provider; returns null when there is no person, the
   * URI cannot be acquired, or the provider or attribute is absent.
   */
  public String getNotsEmail()
  {
    PrincipalModel person = this.getPersonModel();
    if (person == null)
    {
      return null;
    }

    IThingID notsPapUri;
    try { notsPapUri = (IThingID)PortalSystem.getPortalSystem().acquireURI("pap.user.notifications"); }
    catch (PortalException e) { this.error(e); return null; }
    AttributeProviderModel attributeProvider = this.getPersonModel().getAttributeProvider( notsPapUri );
    if (attributeProvider != null)
    {
      AttributeModel attributeModel = attributeProvider.getAttributeModel("notifEmail");
      if (attributeModel != null)
      {
        return (String)attributeModel.getValue();
      }
    }

    return null;
  }

  /**
   * Same lookup as getNotsEmail, but for the notifPager attribute.
   */
  public String getNotsPagerEmail()
  {
    PrincipalModel person = this.getPersonModel();
    if (person == null)
    {
      return null;
    }

    IThingID notsPapUri;
    try { notsPapUri = (IThingID)PortalSystem.getPortalSystem().acquireURI("pap.user.notifications"); }
    catch (PortalException e) { this.error(e); return null; }
    AttributeProviderModel attributeProvider = person.getAttributeProvider( notsPapUri );
    if (attributeProvider != null)
    {
      AttributeModel attributeModel = attributeProvider.getAttributeModel("notifPager");
      if (attributeModel != null)
      {
        return (String)attributeModel.getValue();
      }
    }

    return null;
  }

  /**
   * Same lookup for notifPagerEncoding, the encoding paired with the pager address.
   */
  public String getNotsPagerEmailEncoding()
  {
    PrincipalModel person = this.getPersonModel();
    if (person == null)
    {
      return null;
    }

    IThingID notsPapUri;
    try { notsPapUri = (IThingID)PortalSystem.getPortalSystem().acquireURI("pap.user.notifications"); }
    catch (PortalException e) { this.error(e); return null; }
    AttributeProviderModel attributeProvider = this.getPersonModel().getAttributeProvider( notsPapUri );
    if (attributeProvider != null)
    {
      AttributeModel attributeModel = attributeProvider.getAttributeModel("notifPagerEncoding");
      if (attributeModel != null)
      {
        return (String)attributeModel.getValue();
      }
    }

    return null;
  }

  /**
   * Same lookup for the notifMobileText attribute.
   */
  public String getNotsMobileEmail()
  {
    PrincipalModel person = this.getPersonModel();
    if (person == null)
    {
      return null;
    }

    IThingID notsPapUri;
    try { notsPapUri = (IThingID)PortalSystem.getPortalSystem().acquireURI("pap.user.notifications"); }
    catch (PortalException e) { this.error(e); return null; }
    AttributeProviderModel attributeProvider = this.getPersonModel().getAttributeProvider( notsPapUri );
    if (attributeProvider != null)
    {
      AttributeModel attributeModel = attributeProvider.getAttributeModel("notifMobileText");
      if (attributeModel != null)
      {
        return (String)attributeModel.getValue();
      }
    }

    return null;
  }

  /**
   * Same lookup for notifMobileEncoding.
   */
  public String getNotsMobileEmailEncoding()
  {
    PrincipalModel person = this.getPersonModel();
    if (person == null)
    {
      return null;
    }

    IThingID notsPapUri;
    try { notsPapUri = (IThingID)PortalSystem.getPortalSystem().acquireURI("pap.user.notifications"); }
    catch (PortalException e) { this.error(e); return null; }
    AttributeProviderModel attributeProvider = this.getPersonModel().getAttributeProvider( notsPapUri );
    if (attributeProvider != null)
    {
      AttributeModel attributeModel = attributeProvider.getAttributeModel("notifMobileEncoding");
      if (attributeModel != null)
      {
        return (String)attributeModel.getValue();
      }
    }

    return null;
  }

  public CharacterEncodingSelectItemGroupProvider getCharEncodingsProvider()
  {
    // Only creation is lazy; resolveDataBinding below runs on every call against the same
    // instance.
    if (this.charEncodingsProvider == null)
    {
        this.charEncodingsProvider = new CharacterEncodingSelectItemGroupProvider();
    }

    this.resolveDataBinding(
        CHARENCODINGSPROVIDER_PROPERTY_BINDINGS,
        this.charEncodingsProvider,
        "charEncodingsProvider",
        false,
        false);

    return this.charEncodingsProvider;
  }
  
  /**
   * Returns a new map view on each call; only get is overridden, and it resolves the key to a
   * provider of the current person and returns that provider's attribute models.
   */
  public Map<String, AttributeModel[]> getProviderAttributes()
  {
    return new NothingImplementedMap() 
    {
      @Override
      public  Object get(Object key)
      {
        // The key "test" returns null before any lookup is made.
        if ("test".equals(key))
           return null;

        PrincipalModel person = PersonProfileDialogBean.this.getPersonModel();
        if (person != null)
        {
          String id = (String)key;
          try
          {
            IThingID providerThingID = null;
            
            // ids of the form "pap<dbID>" are resolved through the thing id service
            if (id != null && id.length() > 3 && Character.isDigit(id.charAt(3)))
            {
              // The digits after the first three characters are parsed, e.g. "pap42" gives 42. The
              // check only requires a digit at index 3, not the "pap" prefix. A non-numeric tail
              // such as "pap4x" is swallowed here and falls through to the URI lookup below.
              int dbID = -1; 
              try
              {
                dbID = Integer.parseInt(id.substring(3));
                
                IMetaManager mm = (IMetaManager)PortalSystem.getComponentProvider(IMetaManager.class);
                providerThingID = mm.getDefaultContext().getThingIDService().convertToCurrentFormat(dbID);              
              }
              catch (NumberFormatException e) {}
            }
            // Keys that did not yield a thing id are treated as URI aliases, and anything that is
            // not a thing id returns null.
            if (providerThingID == null && id != null)
            {
              IURI uri = PortalSystem.getPortalSystem().acquireURI(id);
              if (uri instanceof IThingID == false)
              {
                return null;
              }
              else
              {
                providerThingID = (IThingID)uri;
              }
            }
            // A provider missing for this person makes the next call throw; the Throwable handler
            // logs it and the map returns null.
            AttributeProviderModel attributeProvider = person.getAttributeProvider(providerThingID);
            return attributeProvider.getAttributeModels();
          }
          catch(Throwable t)
          {
            PersonProfileDialogBean.this.log(t);
          }
        }
        return null;
      }
    };
  }
}
