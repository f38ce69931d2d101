/*
 * Mutable product record that the parsers fill in stages. ComponentsParser sets the canonical name
 * and adds component paths, HistoryParser adds the display name and version, and PropParser adds
 * the install dir. Any field may still be null if its stage found nothing.
 */
package com.zallador.caf.shared.diagnostics.mapper.products;

import java.util.HashSet;
import java.util.Set;

public class ProductInfo
{
	public String getCanonicalName()
	{
		return canonicalName_;
	}

	public void setCanonicalName(String canonicalName)
	{
		canonicalName_ = canonicalName;
	}

	public String getDisplayName()
	{
		return displayName_;
	}

	public void setDisplayName(String displayName)
	{
		displayName_ = displayName;
	}

	public String getVersion()
	{
		return version_;
	}

	public void setVersion(String version)
	{
		version_ = version;
	}

	public String getInstallDir()
	{
		return installDir_;
	}

	public void setInstallDir(String installDir)
	{
		installDir_ = installDir;
	}

	public void addComponentPath(String componentPath)
	{
		// Created on the first add, so getComponentPaths returns null for a product without
		// components; a repeated path is stored once.
		if (componentPaths_ == null)
		{
			componentPaths_ = new HashSet<String>();
		}
		componentPaths_.add(componentPath);
	}

	public Set<String> getComponentPaths()
	{
		return componentPaths_;
	}

	private String canonicalName_;
	private String displayName_;
	private String version_;
	private String installDir_;
	private Set<String> componentPaths_;
}
