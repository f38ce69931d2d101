package com.zallador.caf.shared.diagnostics.mapper.products;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Extract readable info about products from *.prop files
 */
public class PropParser
{
	private static Logger logger = LoggerFactory.getLogger(PropParser.class);

	private static final String EXTENSION_PROP = ".prop";
	private static final String PROP_INSTALLDIR = "/props/installDir="; // begins with /
	private static final char CHAR_SECTION_SEPARATOR = '/';

	/**
	 * Add installation directory to existing ProductInfo instances
	 * 
	 * @param propFolderPath
	 *            the path to the folder containing .prop files
	 * @param productInfos
	 *            the list of ProductInfo instances
	 * @throws Exception
	 */
	public static void addPropsToProductInfos(String propFolderPath, Collection<ProductInfo> productInfos) throws Exception
	{
		File propFolder = new File(propFolderPath);

		// one file / ProductInfo
		for (ProductInfo pInfo : productInfos)
		{
			String canonicalName = pInfo.getCanonicalName();
			// Keeps the last '/' section including the slash: "A/B" gives "/B", resolved as
			// "B.prop" under the folder. A name without '/' throws
			// StringIndexOutOfBoundsException.
			String productCode = canonicalName.substring(canonicalName.lastIndexOf((int) CHAR_SECTION_SEPARATOR));
			File productPropFile = new File(propFolder, productCode + EXTENSION_PROP);

			// A missing file is only logged; the install dir stays as it was.
			if (!productPropFile.exists())
			{
				logger.warn("PropParser.addPropsToProductInfos : File for product " + canonicalName + " does not exists !");
				continue;
			}

			// extract info from prop file
			BufferedReader reader = null;
			try
			{
				reader = new BufferedReader(new FileReader(productPropFile));

				// Example: for name "A/B", the line "A/B/props/installDir=/opt/x" sets "/opt/x".
				String searchLine = canonicalName + PROP_INSTALLDIR;

				// look for the install dir line
				String oneLine;
				while ((oneLine = reader.readLine()) != null)
				{
					// Empty values are skipped. If several lines match, the last one wins.
					if (oneLine.startsWith(searchLine) && oneLine.length() > searchLine.length())
					{
						String installDir = oneLine.substring(searchLine.length());
						pInfo.setInstallDir(installDir);
					}
				}
			} finally
			{
				try
				{
					if (reader != null)
						reader.close();
				} catch (IOException e)
				{
					logger.error(e.getMessage(), e);
				}
			}
		}
	}

}
