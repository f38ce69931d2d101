package com.talrero.caf.faces.data.dir;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.IContextProvider;
import com.talrero.portal.bizPolicy.biz.IBizPolicyManager;
import com.talrero.portal.bizPolicy.biz.dir.IPrincipalAttributeBizPolicy;
import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Model of the collection of {@link AttributeModel}s.
 */
public class AttributeProviderModel implements Serializable {
	/**
	 * Regenerate whenever class changes incompatibly.
	 */
	private static final long serialVersionUID = 5257027154344892048L;

	/**
	 * The logger.
	 */
	private Logger logger = LoggerFactory.getLogger(getClass());

	/**
	 * Provider ThingID container.
	 */
	protected IThingID fProviderThingID = null;

	/**
	 * Principal URI.
	 */
	protected IURI fPrincipalURI;

	/**
	 * Map of AttributeModel's.
	 */
	protected Map<String, AttributeModel> fAttrsMap;

	/*** Transient portal-services-related fields - must be initialized. ***/
	/**
	 * Portal context acquired.
	 */
	protected transient IContext fPortalContext;

	/**
	 * Instance of PrincipalAttributeBizPolicy.
	 * 
	 */
	protected transient IPrincipalAttributeBizPolicy fPapBizPolicy;

	/**
	 * Default constructor.
	 */
	public AttributeProviderModel() {
		// Default form: the current user's directory URI as principal and no provider, so
		// getDisplayName returns the fixed "Directory Service" label.
		try {
			// acquire portal context.
			IContextProvider cp = (IContextProvider) PortalSystem
					.getComponentProvider(IContextProvider.class);
			// initialize this model.
			this.initialize(null, cp.acquireContext(true)
					.getUserDirectoryURI());
		} catch (PortalException e) {
			// Only the PortalException's message is carried into the IllegalStateException.
			throw new IllegalStateException(e.getMessage());
		}
	}

	/**
	 * Constructor.
	 * 
	 * @param providerThingID
	 *            - ThingID of provider.
	 * @param principalURI
	 *            - URI of principal.
	 */
	public AttributeProviderModel(IThingID providerThingID, IURI principalURI) {
		// initialize this model.
		this.initialize(providerThingID, principalURI);
	}

	/**
	 * Initializes the model's fields.
	 * 
	 * @param providerThingID
	 *            - ThingID of provider.
	 * @param principalURI
	 *            - URI of principal.
	 */
	protected void initialize(IThingID providerThingID, IURI principalURI) {
		// provider thing ID container.
		this.fProviderThingID = providerThingID;
		// principal URI.
		this.fPrincipalURI = principalURI;
	}

	/**
	 * Return URI of the principal.
	 * 
	 * @return IURI
	 */
	public IURI getPrincipalURI() {
		return this.fPrincipalURI;
	}

	/**
	 * Set URI of the principal.
	 * 
	 * @param principalURI
	 *            - IURI.
	 */
	public void setPrincipalURI(IURI principalURI) {
		// in case principal URI's have changed.
		if (this.fPrincipalURI != principalURI) {
			// save new principal URI.
			this.fPrincipalURI = principalURI;
			// reset attributes map.
			this.fAttrsMap = null;
		}
	}

	/**
	 * Return thingID - container of DirectoryProviderModel.
	 * 
	 * @return DirectoryProviderModel ThingID - container
	 */
	public IThingID getProviderThingID() {
		return this.fProviderThingID;
	}

	/**
	 * Set container ThingID of DirectoryProviderModel.
	 * 
	 * @param providerThingID
	 *            IThingID.
	 */
	public void setProviderThingID(IThingID providerThingID) {
		// in case provider thingID have changed.
		if (this.fProviderThingID != providerThingID) {
			// save new provider ThingID.
			this.fProviderThingID = providerThingID;
			// reset attributes map.
			this.fAttrsMap = null;
		}
	}

	/**
	 * Returns clean provider name.
	 * 
	 * @return providerName.
	 */
	public String getDisplayName() {
		// in case provider ThingID refers to nothing also.
		if (this.fProviderThingID == null) {
			// the only value that we could return here - fixed name
			return "Directory Service";
		}
		// The provider thing's name is looked up with a locale key such as "en_US", or "en" when
		// the locale has no country.
		try {
			// acquire model from this provider thing ID.
			return this.fProviderThingID.getThing().getName(
					this.getLocaleLanguageWithCountry(this
							.getPortalContext().getLocale()));
		} catch (MetaException e) {
			// A MetaException is logged, and the display name becomes null instead of failing the
			// page.
			logger.warn(e.getMessage(), e);
		}
		return null;
	}

	/**
	 * @param locale
	 *            the locale to convert
	 * @return locale in string representation.
	 */
	protected String getLocaleLanguageWithCountry(Locale locale) {
		String language = locale.getLanguage();
		String country = locale.getCountry();

		String localeString = null;
		// Examples: Locale("de", "AT") gives "de_AT"; Locale("fr") gives "fr".
		if ((country != null) && (country.length() > 0)) {
			localeString = String.format("%s_%s", locale.getLanguage(), locale
					.getCountry());
		} else {
			localeString = language;
		}
		return localeString;
	}

	/**
	 * Returns portal context.
	 * 
	 * @return IContext
	 */

	protected IContext getPortalContext() {
		// in case context not initialized yet.
		if (this.fPortalContext == null) {
			// The context is transient; it is acquired again on first use after deserialization,
			// and fPapBizPolicy is handled the same way.
			try {
				// acquire context.
				IContextProvider cp = (IContextProvider) PortalSystem
						.getComponentProvider(IContextProvider.class);
				this.fPortalContext = cp.acquireContext(true);
			} catch (PortalException e) {
				throw new RuntimeException(e);
			}
		}
		// return instance of IContext.
		return this.fPortalContext;
	}

	/**
	 * Acquires and returns instance of IPrincipalAttributeBizPolicy.
	 * 
	 * @return IPrincipalAttributeBizPolicy
	 * @throws BizException
	 */
	protected IPrincipalAttributeBizPolicy getPrincipalAttributeBizPolicy()
			throws BizException {
		// in case biz policy not initialized yet.
		if (this.fPapBizPolicy == null) {
			// acquire biz policy manager.
			IBizPolicyManager bizPolicyManager = (IBizPolicyManager) PortalSystem
					.getComponentProvider(IBizPolicyManager.class);
			// get principal attribute biz policy.
			this.fPapBizPolicy = (IPrincipalAttributeBizPolicy) bizPolicyManager
					.getBizPolicy("principalAttribute");
		}
		// return biz policy instance.
		return this.fPapBizPolicy;
	}

	/**
	 * Return the array of attribute names.
	 * 
	 * @return String[]
	 */
	public String[] getAttributeNames() {
		// return the array of attribute names from Map.
		return this.getAttributesMap().keySet().toArray(
				new String[this.getAttributesMap().size()]);
	}

	/**
	 * Return the array of AttributeModels.
	 * 
	 * @return AttributeModel[]
	 */
	public AttributeModel[] getAttributeModels() {
		// return the array list of AttributeModels from Map.
		return this.getAttributesMap().values().toArray(
				new AttributeModel[this.getAttributesMap().size()]);
	}

	/**
	 * Select single attribute by name.
	 * 
	 * @param attributeName
	 *            - name of the attribute.
	 * @return AttributeModel
	 */
	public AttributeModel getAttributeModel(String attributeName) {
		// return single attribute model instance.
		return this.getAttributesMap().get(attributeName);
	}

	/**
	 * Initializes and returns map of {@link AttributeModel}.
	 * 
	 * @return Map<String, AttributeModel>
	 */
	protected Map<String, AttributeModel> getAttributesMap() {
		// in case no map initialized yet.
		if (this.fAttrsMap == null) {
			// initialize map.
			this.fAttrsMap = new HashMap<String, AttributeModel>();

			// The map is built once and kept until setPrincipalURI or setProviderThingID stores a
			// different reference. Those setters compare by identity, so an equal but distinct
			// object also resets it. A null names list or a policy failure leaves an empty map
			// that stays cached until then. Every model gets this provider and principal, and a
			// repeated name keeps the last model. The name and model arrays come from the same
			// unmodified HashMap, so their orders match each other but not the policy's order.
			try {
				// acquire principal attribute biz policy.
				IPrincipalAttributeBizPolicy papBizPolicy = this
						.getPrincipalAttributeBizPolicy();
				// acquire principal attribute names list.
				List<String> attrNamesList = papBizPolicy.getAttributeNames(
						this.getPortalContext(), this.getPrincipalURI(), this
								.getProviderThingID());
				// in case attribute names list is specified.
				if (attrNamesList != null) {
					// get iterator of attribute list.
					Iterator<String> it = attrNamesList.iterator();
					// while iterator returns next single attribute value.
					while (it.hasNext()) {
						// get attribute name.
						String attrName = it.next();
						// initialize object of AttributeModel.
						AttributeModel attributeModel = new AttributeModel(
								this.getProviderThingID(), this
										.getPrincipalURI(), attrName);
						// add to map.
						this.fAttrsMap.put(attrName, attributeModel);
					}
				}
			} catch (BizException e) {
				// Both failure kinds are only logged; callers see an empty attribute set.
				logger.warn(e.getMessage(), e);
			} catch (PortalException e) {
				logger.warn(e.getMessage(), e);
			}
		}
		// return initialized map.
		return this.fAttrsMap;
	}
}
