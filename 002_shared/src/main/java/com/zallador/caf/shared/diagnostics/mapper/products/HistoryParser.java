package com.zallador.caf.shared.diagnostics.mapper.products;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Extract readable info about products from history.txt
 */
public class HistoryParser
{
	private static Logger logger = LoggerFactory.getLogger(HistoryParser.class);

	private static final String HISTORY_FILENAME = "history.txt";
	private static final String INSTALL_PATTERN = "(install)";
	private static final String REINSTALL_PATTERN = "(reinstall)";
	private static final char INFO_SEPARATOR = ':';

	/**
	 * Add display name and version to existing ProductInfo instances
	 * 
	 * @param historyFolderPath
	 *            the path to the folder containing history.txt
	 * @param productInfos
	 *            the list of ProductInfo instances
	 * @throws Exception
	 */
	public static void addDisplayNameAndVersionToProductInfos(String historyFolderPath, Collection<ProductInfo> productInfos) throws Exception
	{
		// If history.txt is missing, FileReader throws FileNotFoundException. It propagates before
		// any ProductInfo is changed.
		File historyFolder = new File(historyFolderPath);
		File historyFile = new File(historyFolder, HISTORY_FILENAME);

		// SW_Product_CANONICAL -> [displayName, version]
		HashMap<String, List<String>> history = new HashMap<String, List<String>>();

		// extract info from history.txt
		BufferedReader reader = null;
		try
		{
			reader = new BufferedReader(new FileReader(historyFile));

			// iterate each line :
			// when a main line is found (containing "install" or "reinstall"),
			// parsing extraction is performed

			String oneLine;
			while ((oneLine = reader.readLine()) != null)
			{
				// we need to find a first line
				int instIndex = oneLine.lastIndexOf(INSTALL_PATTERN);
				// "(reinstall)" does not contain "(install)", hence the second search.
				if (instIndex < 0)
				{
					instIndex = oneLine.lastIndexOf(REINSTALL_PATTERN);
				}
				// main line found: find additional specific info
				if (instIndex > 0)
				{
					// The check above rejects index 0, so a marker at the line start with no
					// display name is skipped.
					String displayName = oneLine.substring(0, instIndex).trim();

					// The next two lines are consumed as version, then canonical name, whatever
					// they hold. They are never scanned as main lines themselves.
					String version = getInfoFromLine(reader.readLine());
					String canonical = getInfoFromLine(reader.readLine());

					// add only if all exists
					if (version == null || canonical == null)
					{
						// The entry is dropped when the file ends within those two lines.
						continue;
					}

					List<String> extraInfo = new ArrayList<String>();
					extraInfo.add(displayName);
					extraInfo.add(version);

					// A later entry for the same canonical name replaces an earlier one.
					history.put(canonical, extraInfo);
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

		// complete the existing ProductInfo objects
		for (ProductInfo pInfo : productInfos)
		{
			// Products without a history entry keep their current display name and version.
			List<String> infoForProduct = history.get(pInfo.getCanonicalName());
			if (infoForProduct != null)
			{
				// order : displayName, version
				pInfo.setDisplayName(infoForProduct.get(0));
				pInfo.setVersion(infoForProduct.get(1));
			}
		}
	}

	/**
	 * Extracts the useful information from this line
	 * 
	 * @param line
	 *            a line from history.txt that holds info
	 * @return the needed value
	 */
	private static String getInfoFromLine(String line)
	{
		if (line != null)
		{
			// Example: "Version : 1.2 " gives "1.2". Without ':' the index is -1, so the whole
			// line is trimmed and kept.
			int separatorIndex = line.indexOf(INFO_SEPARATOR);
			line = line.substring(separatorIndex + 1).trim();
		}
		return line;
	}
}
