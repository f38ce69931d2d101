package com.zallador.caf.shared.diagnostics.dbintegrity.database;

import com.zallador.caf.shared.diagnostics.Messages;
import com.zallador.caf.shared.diagnostics.dbintegrity.DbIntegrityCheckRunConfig;
import com.zallador.caf.shared.diagnostics.dbintegrity.model.WmPortletApp;
import com.zallador.caf.shared.diagnostics.dbintegrity.report.LoggerReportListener;
import com.zallador.caf.shared.diagnostics.dbintegrity.report.ReportListener;
import com.zallador.caf.shared.diagnostics.dbintegrity.report.ReportListenerAggregator;
import com.zallador.caf.shared.diagnostics.dbintegrity.report.ReportTools;
import com.zallador.caf.shared.diagnostics.dbintegrity.report.XmlReportListener;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.jar.Attributes;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;

/**
 * Compares the table metadata built out of the portlet descriptors
 * ({@link WmPortletApp}) with the table metadata read from the datasource.
 * 
 * A report is provided with the outcome of the comparison.
 * 
 */
public class DbIntegrityChecker {

	private static final String VARCHAR_TYPE_FORMAT = "VARCHAR(%s)";

	private static final BigInteger DEFAULT_VARCHAR_TYPE_LENGTH = new BigInteger(
			"255");
	/** Descriptor length treated as equal to the default VARCHAR length */
	private static final BigInteger DEFAULT_VARCHAR_TYPE_LENGTH_ALIAS = new BigInteger(
			"0");

	/** Readable error code for the OS that the job run successfully */
	public static final int ERRORS_NOT_FOUND_EXIT_CODE = 0;

	/**
	 * Readable error code for the OS that an error occurred during the job's run
	 */
	private static final int ERRORS_FOUND_EXIT_CODE = 1;

	private static final String XML_REPORT_FILE_NAME = "structured_db_integrity_report.xml";

	private static Logger logger = LogManager.getLogger(DbIntegrityChecker.class);

	private final DbTableMetaDataProvider dbTableMetaDataProvider;
	private final Collection<DbTableMetadata> descriptorDbTableMetadatas;
	private ReportListenerAggregator reportListenerAggregator = null;

	private int maxTableNameLength = Integer.MAX_VALUE;
	private DbIntegrityCheckRunConfig runCfg = null;
	private boolean errorsFound = false;

	private Document document = null;

	/**
	 * The main constructor of the DB integrity checker
	 * 
	 * @param runCfg
	 *            - {@link DbIntegrityCheckRunConfig} instance; cannot be null
	 * @param wmPortletApps
	 *            - {@link WmPortletApp} instances; cannot be null
	 * @param dbTableMetaDataProvider
	 *            - {@link DbTableMetaDataProvider} instance; cannot be null
	 * @throws IOException
	 *             - if report data cannot be written to some file
	 * @throws ParserConfigurationException
	 *             - if XML document cannot be created
	 */
	public DbIntegrityChecker(DbIntegrityCheckRunConfig runCfg,
			Collection<WmPortletApp> wmPortletApps,
			DbTableMetaDataProvider dbTableMetaDataProvider)
			throws IOException, ParserConfigurationException {

		this.runCfg = runCfg;

		initReportListeners(wmPortletApps.size());

		this.dbTableMetaDataProvider = dbTableMetaDataProvider;
		descriptorDbTableMetadatas = new ArrayList<DbTableMetadata>();

		try {
			maxTableNameLength = dbTableMetaDataProvider.getMaxTableNameLength();
		} catch (Exception e) {
			logger.error(Messages.getFormattedString(
					"POP.101.0047.com.zallador.caf.shared.diagnostics",
					maxTableNameLength), e);
		}

		for (WmPortletApp wmPortletApp : wmPortletApps) {
			DbTableMetadata descriptorDbTableMetadata = DbTableMetadataFactory
					.createDbTableDescriptor(wmPortletApp);
			descriptorDbTableMetadatas.add(descriptorDbTableMetadata);
		}
	}

	private void initReportListeners(int tableCount) throws IOException,
			ParserConfigurationException {

		reportListenerAggregator = new ReportListenerAggregator();

		reportListenerAggregator.addReportListener(new LoggerReportListener(
				runCfg, logger, tableCount));

		if (runCfg.isXmlOutput()) {
			DocumentBuilder documentBuilder = DocumentBuilderFactory
					.newInstance().newDocumentBuilder();
			document = documentBuilder.newDocument();
			reportListenerAggregator.addReportListener(new XmlReportListener(
					document));
		}
	}

	/**
	 * Adds instance implementing the {@link ReportListener} interface to the
	 * {@link DbIntegrityChecker}
	 */
	public void addReportListener(ReportListener reportListener) {
		reportListenerAggregator.addReportListener(reportListener);
	}

	/**
	 * <ul>
	 * <li>1) For each portlet descriptor table metadata, reads the metadata
	 * of the table with the same name from the runtime DB.</li>
	 * <li>2) If the table is not found, it is reported as missing.</li>
	 * <li>3) Otherwise the two tables' metadata are compared and reported.</li>
	 * <li>4) The XML report is written, if requested.</li>
	 * </ul>
	 * 
	 * @return zero (0) if errors NOT found and 1 otherwise
	 * 
	 * @throws TransformerFactoryConfigurationError
	 * @throws TransformerException
	 */
	public int check() throws TransformerFactoryConfigurationError,
			TransformerException {

		for (DbTableMetadata descriptorDbTableMetadata : descriptorDbTableMetadatas) {
			String tableName = createTableName(descriptorDbTableMetadata);

			Attributes manifestAttributes = descriptorDbTableMetadata
					.getManifestAttributes();
			Properties updateCnf = descriptorDbTableMetadata.getUpdateCnf();

			DbTableMetadata datasourceDbTableMetadata = dbTableMetaDataProvider
					.createDbTableMetaData(tableName);

			if (tableFound(tableName, datasourceDbTableMetadata)) {
				reportListenerAggregator
						.tableFound(tableName,
								datasourceDbTableMetadata.getRowCount(),
								manifestAttributes, updateCnf);
				compareTables(descriptorDbTableMetadata, datasourceDbTableMetadata);
			} else {
				reportListenerAggregator.tableNotFound(tableName,
						manifestAttributes, updateCnf);
				errorsFound = true;
			}
		}

		serializeReports();

		if (errorsFound) {
			return ERRORS_FOUND_EXIT_CODE;
		}
		return ERRORS_NOT_FOUND_EXIT_CODE;
	}

	private boolean tableFound(String tableName,
			DbTableMetadata datasourceDbTableMetadata) {
		return (null != datasourceDbTableMetadata)
				&& tableName.equals(datasourceDbTableMetadata.getTableName());
	}

	/**
	 * The table name is constructed by adding a T_ prefix and by uppercasing the
	 * name of the portlet the tables backs up.
	 * 
	 */
	private String createTableName(DbTableMetadata dbTableMetadataToMatch) {
		String tableName = DbUtils.generateUniqueName("T_"
				+ dbTableMetadataToMatch.getPortletName().toUpperCase(Locale.ENGLISH),
				maxTableNameLength);
		return tableName;
	}

	/**
	 * Compares the two collections of {@link DbTableColumnMetadata} items
	 * 
	 * <ul>
	 * <li>column found and data type matches</li>
	 * <li>column found, but the data type does not match</li>
	 * <li>column not found</li>
	 * </ul>
	 * 
	 * @param descriptorTableMetadata
	 * @param datasourceTableMetadata
	 */
	private void compareTables(DbTableMetadata descriptorTableMetadata,
			DbTableMetadata datasourceTableMetadata) {

		Collection<DbTableColumnMetadata> descriptorTableColumnsMetadata = descriptorTableMetadata
				.getDbTableColumnsMetadata();
		List<DbTableColumnMetadata> datasourceTableColumnsMetadata = datasourceTableMetadata
				.getDbTableColumnsMetadata();

		for (DbTableColumnMetadata descriptorTableColumnMetadata : descriptorTableColumnsMetadata) {
			String descriptorColumnName = descriptorTableColumnMetadata
					.getColumnName();

			if (datasourceTableColumnsMetadata
					.contains(descriptorTableColumnMetadata)) {

				reportListenerAggregator.columnFound(
						descriptorTableMetadata.getTableName(),
						descriptorColumnName);
				int indexOfDatasourceColumnMetadata = datasourceTableColumnsMetadata
						.indexOf(descriptorTableColumnMetadata);
				DbTableColumnMetadata datasourceTableColumnMetadata = datasourceTableColumnsMetadata
						.get(indexOfDatasourceColumnMetadata);
				compareColumns(descriptorTableMetadata,
						descriptorTableColumnMetadata,
						datasourceTableColumnMetadata);
			} else {
				reportListenerAggregator.columnNotFound(
						descriptorTableMetadata.getTableName(), descriptorColumnName);
				errorsFound = true;
			}
		}
	}

	/**
	 * Compares the two {@link DbTableColumnMetadata} items
	 * 
	 * <ul>
	 * <li>data types do match</li>
	 * <li>data types do not match</li>
	 * </ul>
	 * 
	 * @param descriptorTableMetadata
	 * @param descriptorTableColumnMetadata
	 * @param datasourceTableColumnMetadata
	 */
	private void compareColumns(DbTableMetadata descriptorTableMetadata,
			DbTableColumnMetadata descriptorTableColumnMetadata,
			DbTableColumnMetadata datasourceTableColumnMetadata) {

		BigInteger descriptorDataType = descriptorTableColumnMetadata.getDataType();
		BigInteger dbDataType = datasourceTableColumnMetadata.getDataType();

		if (descriptorDataType.intValue() != DbUtils.DBO_DATA_TYPE_STRING) {
			return;
		}

		if (dbDataType.intValue() != Types.VARCHAR) {
			return;
		}

		BigInteger descriptorDataLength = descriptorTableColumnMetadata
				.getDataLength();
		BigInteger datasourceDataLength = datasourceTableColumnMetadata
				.getDataLength();
		String descriptorTypeAndLength = createTypeAndLengthLabel(descriptorDataLength);

		if (!equalDataLength(descriptorDataLength, datasourceDataLength)) {
			String datasourceTypeAndLength = createTypeAndLengthLabel(datasourceDataLength);
			reportListenerAggregator.differentColumnDataTypes(
					descriptorTableMetadata.getTableName(),
					descriptorTableColumnMetadata.getColumnName(),
					descriptorTypeAndLength, datasourceTypeAndLength);
			errorsFound = true;
		} else {
			reportListenerAggregator.equalColumnDataTypes(
					descriptorTableMetadata.getTableName(),
					descriptorTableColumnMetadata.getColumnName(),
					descriptorTypeAndLength);
		}
	}

	private boolean equalDataLength(BigInteger descriptorDataLength,
			BigInteger datasourceDataLength) {

		// a missing descriptor length stands for the default VARCHAR length
		if ((null == descriptorDataLength)
				&& (datasourceDataLength.equals(DEFAULT_VARCHAR_TYPE_LENGTH))) {
			return true;
		}

		if (null != descriptorDataLength) {
			if (datasourceDataLength.equals(descriptorDataLength)) {
				return true;
			}

			if (DEFAULT_VARCHAR_TYPE_LENGTH_ALIAS.equals(descriptorDataLength)
					&& (DEFAULT_VARCHAR_TYPE_LENGTH.equals(datasourceDataLength))) {
				return true;
			}
		}

		return false;
	}

	private String createTypeAndLengthLabel(Object dataLength) {
		if (null == dataLength) {
			return String.format(VARCHAR_TYPE_FORMAT, DEFAULT_VARCHAR_TYPE_LENGTH);
		}

		return String.format(VARCHAR_TYPE_FORMAT, dataLength);
	}

	private void serializeReports() throws TransformerFactoryConfigurationError,
			TransformerException {

		if (runCfg.isXmlOutput()) {
			String reportFilePath = ReportTools.createReportFilePath(runCfg,
					XML_REPORT_FILE_NAME);
			Transformer transformer = TransformerFactory.newInstance()
					.newTransformer();

			transformer.transform(new DOMSource(document), new StreamResult(
					new File(reportFilePath)));
		}
	}
}
