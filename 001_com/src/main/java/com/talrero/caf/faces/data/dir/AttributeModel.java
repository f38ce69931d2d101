package com.talrero.caf.faces.data.dir;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.IContextProvider;
import com.talrero.portal.bizPolicy.biz.IBizPolicyManager;
import com.talrero.portal.bizPolicy.biz.dir.IPrincipalAttributeBizPolicy;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;

import java.io.Serializable;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A MODEL for single attribute.
 */
public class AttributeModel implements Serializable {
	/**
	 * Regenerate whenever class changes incompatibly.
	 */
	private static final long serialVersionUID = 8018653503229601632L;

	/**
	 * The logger.
	 */
	private Logger logger = LoggerFactory.getLogger(getClass());

	/**
	 * Container of DirectoryProviderModel.
	 */
	protected IThingID fProviderThingID = null;

	/**
	 * Container of PrincipalModel.
	 */
	protected IURI fPrincipalURI = null;

	/**
	 * Name of the attribute.
	 */
	protected String fAttributeName = null;

	/**
	 * Display name of the attribute.
	 */
	protected String fDisplayName = null;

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
	public AttributeModel() {
		// The no-argument form starts with the current user's directory URI as principal and no
		// provider or attribute name. getDisplayName and getValue therefore return null until a
		// name is set.
		try {
			// acquire portal context.
			IContextProvider cp = (IContextProvider) PortalSystem
					.getComponentProvider(IContextProvider.class);
			// initialize this model.
			this.initialize(null, cp.acquireContext(true).getUserDirectoryURI(), null);
		} catch (PortalException e) {
			// Only the PortalException's message is carried into the IllegalStateException.
			throw new IllegalStateException(e.getMessage());
		}
	}

	/**
	 * Constructor.
	 * 
	 * @param providerThingID
	 *            - ThingID of the provider.
	 * @param principalURI
	 *            - IURI of PrincipalModel.
	 * @param attributeName
	 *            - Name of the attribute.
	 */
	public AttributeModel(IThingID providerThingID, IURI principalURI, String attributeName) {
		// initialize this model.
		this.initialize(providerThingID, principalURI, attributeName);
	}

	/**
	 * Initializes the model's fields.
	 * 
	 * @param providerThingID
	 *            - ThingID of the provider.
	 * @param principalURI
	 *            - IURI of PrincipalModel.
	 * @param attributeName
	 *            - Name of the attribute.
	 */
	protected void initialize(IThingID providerThingID, IURI principalURI, String attributeName) {
		// provider thingID.
		this.fProviderThingID = providerThingID;
		// principal URI.
		this.fPrincipalURI = principalURI;
		// attribute name.
		this.fAttributeName = attributeName;
	}

	/**
	 * Principal URI getter.
	 * 
	 * @return IURI
	 */
	public IURI getPrincipalURI() {
		return this.fPrincipalURI;
	}

	/**
	 * Principal URI setter.
	 * 
	 * @param principalURI
	 *            - IURI
	 */
	public void setPrincipalURI(IURI principalURI) {
		// in case principal URI's have changed.
		if (this.fPrincipalURI != principalURI) {
			// save new principal URI.
			this.fPrincipalURI = principalURI;
			// reset display name.
			this.fDisplayName = null;
		}
	}

	/**
	 * Provider ThingID getter.
	 * 
	 * @return providerThingID - container of DirectoryProviderModel.
	 */
	public IThingID getProviderThingID() {
		return this.fProviderThingID;
	}

	/**
	 * Provider ThingID setter.
	 * 
	 * @param providerThingID
	 *            IThingID
	 */
	public void setProviderThingID(IThingID providerThingID) {
		// in case provider thingID have changed.
		if (this.fProviderThingID != providerThingID) {
			// save new provider ThingID.
			this.fProviderThingID = providerThingID;
			// reset display name.
			this.fDisplayName = null;
		}
	}

	/**
	 * Attribute name getter.
	 * 
	 * @return String
	 */
	public String getAttributeName() {
		return this.fAttributeName;
	}

	/**
	 * Attribute name setter.
	 * 
	 * @param attrName
	 *            - name of the attribute.
	 */
	public void setAttributeName(String attrName) {
		// save new attribute name.
		this.fAttributeName = attrName;
		// reset display name.
		this.fDisplayName = null;
	}

	/**
	 * Returns display name of the attribute.
	 * 
	 * @return String
	 */
	public String getDisplayName() {
		// if display name not initialized.
		if (this.fDisplayName == null) {
			// in case there is no attribute name specified.
			if (StringTools.isEmpty(this.getAttributeName())) {
				// return null.
				return null;
			}
			// in case no principal URI specified.
			if (this.getPrincipalURI() == null) {
				// return null.
				return null;
			}
			// Names and titles are matched by position, so the policy must return both lists in
			// the same order and length. The attribute is found by exact, case-sensitive name
			// match.
			try {
				// acquire principal attribute biz policy.
				IPrincipalAttributeBizPolicy papBizPolicy = this.getPrincipalAttributeBizPolicy();
				// acquire principal attribute names.
				List<String> attrNamesList = papBizPolicy.getAttributeNames(this.getPortalContext(),
						this.getPrincipalURI(), this.getProviderThingID());
				// acquire principal attribute titles.
				List<String> attrTitlesList = papBizPolicy.getAttributeTitles(this.getPortalContext(),
						this.getPrincipalURI(), this.getProviderThingID(), this.getPortalContext().getLocale());

				// When no name matches, the loop ends and fDisplayName, still null, is returned.
				for (int i = 0; i < attrNamesList.size(); i++) {
					// get single attribute name.
					String attrName = attrNamesList.get(i);

					// in case single attribute is attribute specified.
					if (this.getAttributeName().equals(attrName)) {
						// return display name as single attribute title.
						return attrTitlesList.get(i);
					}
				}
			} catch (PortalException e) {
				// The failure is logged, and the method falls through to return fDisplayName,
				// which is null on this path.
				logger.warn(e.getMessage(), e);
			}
		}

		// return as specified.
		return this.fDisplayName;
	}

	/**
	 * Returns an object representing the attribute's value.
	 * 
	 * @return Object
	 */
	public Object getValue() {
		// An empty attribute name or a missing principal URI yields null before the policy is
		// touched. Any other failure is logged and rethrown wrapped in a RuntimeException.
		try {
			// in case there is no attribute name specified.
			if (StringTools.isEmpty(this.getAttributeName())) {
				// return null.
				return null;
			}
			// in case no principal URI specified.
			if (this.getPrincipalURI() == null) {
				// return null.
				return null;
			}
			// acquire principal attribute biz policy.
			IPrincipalAttributeBizPolicy papBizPolicy = this.getPrincipalAttributeBizPolicy();
			// just return result of PrincipalAttributeBizPolicy.getAttribute
			// method execution.
			return papBizPolicy.getAttribute(this.getPortalContext(), this.getPrincipalURI(), this.getProviderThingID(),
					this.getAttributeName());
		} catch (Exception e) {
			logger.warn(e.getMessage(), e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * Returns portal context.
	 * 
	 * @return IContext
	 */
	protected IContext getPortalContext() {
		// in case context not initialized yet.
		if (this.fPortalContext == null) {
			// The context is transient, so it is null after deserialization and is acquired again
			// here on first use. fPapBizPolicy is looked up again the same way, by the name
			// "principalAttribute".
			try {
				// acquire context.
				IContextProvider cp = (IContextProvider) PortalSystem.getComponentProvider(IContextProvider.class);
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
	protected IPrincipalAttributeBizPolicy getPrincipalAttributeBizPolicy() throws BizException {
		// in case biz policy not initialized yet.
		if (this.fPapBizPolicy == null) {
			// acquire biz policy manager.
			IBizPolicyManager bizPolicyManager = (IBizPolicyManager) PortalSystem
					.getComponentProvider(IBizPolicyManager.class);
			// get principal attribute biz policy.
			this.fPapBizPolicy = (IPrincipalAttributeBizPolicy) bizPolicyManager.getBizPolicy("principalAttribute");
		}
		// return biz policy instance.
		return this.fPapBizPolicy;
	}
}
