package com.zallador.caf.shared.diagnostics.mapper.products;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.StringTokenizer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds one ProductInfo per product id, taken from the first line of each .contents file in a
 * folder. Files sharing an id merge their component paths into one instance.
 */
public class ComponentsParser
{
	private static final String EXTENSION_CONTENTS = ".contents";
	private static final char CHAR_EQUALS = '=';
	private static final char CHAR_SECTION_SEPARATOR = '/';
	private static final String[] ALLOWED_COMPONENT_EXTENSIONS = { ".jar", ".war", ".pdp" };

	private static Logger logger = LoggerFactory.getLogger(ComponentsParser.class);

	// ...........................................................................................

	/**
	 * Parse the files and produce a collection of ProductInfo objects
	 * 
	 * @param contentsFolderPath
	 *            the path to the contents folder
	 * @return the Collection of ProductInfo instances containing data extracted from .contents files
	 */
	public static Collection<ProductInfo> parseContents(String contentsFolderPath) throws Exception
	{
		HashMap<String, ProductInfo> productInfos = new HashMap<String, ProductInfo>();

		File contentsFolder = new File(contentsFolderPath);

		// iterate files in folder
		File[] fileList = contentsFolder.listFiles();
		for (File file : fileList)
		{
			// The suffix match is case-sensitive; other files are ignored.
			if (!file.getName().endsWith(EXTENSION_CONTENTS))
				continue;

			BufferedReader reader = null;
			try
			{
				reader = new BufferedReader(new FileReader(file));

				// the first line identifies the product: key=value
				String firstLine = reader.readLine();
				// An empty file is skipped; the finally block still closes it.
				if (firstLine == null)
				{
					continue;
				}

				// Throws StringIndexOutOfBoundsException if the text after '=' has fewer than two
				// '/'.
				String productID = getProductCanonicalNameFromContents(firstLine);

				// find the ProductInfo
				ProductInfo productInfo = productInfos.get(productID);
				if (productInfo == null)
				{
					productInfo = new ProductInfo();
					productInfos.put(productID, productInfo);
					productInfo.setCanonicalName(productID);
				}

				// first line processed

				String oneLine;
				while ((oneLine = reader.readLine()) != null)
				{
					// each line has this format
					// <sequence> <filePath> <hash>
					StringTokenizer tokenizer = new StringTokenizer(oneLine);

					// sequence
					if (tokenizer.hasMoreTokens())
						tokenizer.nextToken();
					// filePath
					if (tokenizer.hasMoreTokens())
					{
						String componentPath = tokenizer.nextToken();

						// Only the second token of a line is checked, against a case-sensitive
						// suffix list; lines with fewer tokens add nothing.
						if (checkIfExtensionIsAllowed(componentPath))
						{
							productInfo.addComponentPath(componentPath);
						}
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
					// Close failures are only logged; read failures still propagate.
					logger.error(e.getMessage(), e);
				}
			}
		}
		// Order of the returned products is undefined, since they come from a HashMap.
		return productInfos.values();
	}

	private static boolean checkIfExtensionIsAllowed(String componentPath)
	{
		for (String extension : ALLOWED_COMPONENT_EXTENSIONS)
		{
			if (componentPath.endsWith(extension))
				return true;
		}
		return false;
	}

	/**
	 * @param firstLine
	 *            a line with this format product.product_product.VERSION=current_product_version/ZallaDor_Product_...
	 * @return the ZallaDor_Product_ value
	 */
	private static String getProductCanonicalNameFromContents(String firstLine)
	{
		// remove header: product.product_product.VERSION=current_product_version/
		firstLine = firstLine.substring(firstLine.indexOf((int) CHAR_EQUALS) + 1);

		// remove product "/"
		firstLine = firstLine.substring(0, firstLine.lastIndexOf((int) CHAR_SECTION_SEPARATOR));
		// remove version "/"
		firstLine = firstLine.substring(0, firstLine.lastIndexOf((int) CHAR_SECTION_SEPARATOR));

		// Keeps the text after the first '=' and drops the last two '/' sections: "k=A/B/C/D"
		// gives "A/B". Without '=' the whole line is used.
		return firstLine;
	}
}
