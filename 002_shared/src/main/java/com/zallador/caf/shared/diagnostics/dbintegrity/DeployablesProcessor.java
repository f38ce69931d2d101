/*
 * Lists the deployed .pdp archives and builds a WmPortletApp for each one that has a usable
 * portlet descriptor. The names come from deployMap.properties, found in the data volume if there
 * is one and otherwise under the installation. Each archive is looked up in the apps volume first,
 * then in the installation's deploy directory. Its wm-portlet.xml is parsed, then the manifest
 * attributes and the portlet library jar's update.cnf are attached. A failure while handling one
 * archive is logged and that archive is skipped.
 */
package com.zallador.caf.shared.diagnostics.dbintegrity;

import com.zallador.caf.shared.diagnostics.Messages;
import com.zallador.caf.shared.diagnostics.dbintegrity.model.WmPortletApp;
import com.talrero.caf.common.FileUtil;
import com.talrero.portal.system.PortalSystem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Optional;
import java.util.Properties;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import javax.xml.bind.JAXBException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Attempts to find the wm-portlet.xml information for all the deployed .pdp files
 *
 * Any .pdp without wm-portlet.xml or without DBO type defined is ignored.
 *
 * Returns a {@link Collection} of available {@link WmPortletApp}
 */
public class DeployablesProcessor {

	private static final String MANIFEST_ATTRIBUTE_WEB_METHODS = "webMethods";
	/**
	 * Filled with the portlet name; for example, portlet "foo" gives the entry
	 * "WEB-INF/lib/foo.jar".
	 */
	private static final String LIB_JAR_FILE_NAME = "WEB-INF/lib/%s.jar";
	private static final String UPDATE_CNF_FILE_NAME = "update.cnf";
	/**
	 * Prefix and suffix for the temporary copies of the library jar and of update.cnf.
	 */
	private static final String TEMP_FILE_PREFIX = "dbIntegrity_";
	private static final String TEMP_FILE_SUFFIX = "_dbIntegrity";

	private static Logger logger = LoggerFactory.getLogger(DeployablesProcessor.class);

	// entry path of the portlet descriptor inside a pdp archive
	private static final String PORTLET_APP_DEF = "WEB-INF" + "/wm-portlet.xml";

	// relative to the data volume - lists the deployed files
	private static final String DEPLOY_MAP_FILE = "deployMap.properties";

	/**
	 * Used only when there is no data volume; it resolves to
	 * serverHome/config/deployMap.properties.
	 */
	private static final String DEPLOY_MAP_DEF = "config" + File.separatorChar + DEPLOY_MAP_FILE;

	private static final String DBO_CONTAINER_FILE_EXTENSION = ".pdp";

	private File serverHome = null;

	private PortletDescriptorParser portletDescriptorParser;

	public DeployablesProcessor(File serverHome) throws JAXBException {
		this.serverHome = serverHome;
		this.portletDescriptorParser = new PortletDescriptorParser();
	}

	/**
	 * Errors in reading deployMap propagate to the caller. Errors for a single archive are caught
	 * inside the loop, so one bad archive does not stop the others.
	 */
	public Collection<WmPortletApp> findWmPortletApps() throws FileNotFoundException, IOException {
		Collection<WmPortletApp> mwPortletApps = new ArrayList<>();
		Collection<String> deployedPdps = findDeployedPdps();
		for (String deployedPdp : deployedPdps) {
			try {
				File pdp = createPdpFile(deployedPdp);
				WmPortletApp wmPortletApp = extractPortletDescriptor(pdp);
				// exclude app if it does not define a DBO type
				if (wmPortletApp != null) {
					// This runs before add, so if the library jar is missing or unreadable the
					// exception skips the add and the app is left out.
					setDboVersion(pdp, wmPortletApp);
					mwPortletApps.add(wmPortletApp);
				}
			}
			catch (Exception e) {
				logger.error(Messages.getErrorMessage("POP.101.0046.com.zallador.caf.shared.diagnostics", deployedPdp), e);
			}
		}
		return mwPortletApps;
	}

	/**
	 * The manifest attributes are read before update.cnf, because setUpdateCnf closes pdpJarFile
	 * in its finally block.
	 */
	private void setDboVersion(File pdp, WmPortletApp wmPortletApp) throws IOException {
		JarFile pdpJarFile = new JarFile(pdp);
		setManifestAttributes(wmPortletApp, pdpJarFile);
		setUpdateCnf(wmPortletApp, pdpJarFile);
	}

	private void setManifestAttributes(WmPortletApp wmPortletApp, JarFile pdpJarFile) throws IOException {
		Attributes attributes = pdpJarFile.getManifest().getAttributes(MANIFEST_ATTRIBUTE_WEB_METHODS);
		wmPortletApp.setManifestAttributes(attributes);
	}

	private void setUpdateCnf(WmPortletApp wmPortletApp, JarFile pdpJarFile) throws IOException, FileNotFoundException {
		String pdpJarFileName = String.format(LIB_JAR_FILE_NAME, wmPortletApp.getWmPortlet().getPortletName());
		ZipEntry entry = pdpJarFile.getEntry(pdpJarFileName);
		// The resulting IllegalArgumentException is caught in findWmPortletApps, which logs it and
		// leaves this app out.
		if (entry == null) {
			throw new IllegalArgumentException(Messages.getErrorMessage("POP.101.0045.com.zallador.caf.shared.diagnostics",
					pdpJarFileName));
		}
		else {
			File extractHere = null;
			try {
				InputStream inputStream = pdpJarFile.getInputStream(entry);

				// Create a temporary .jar file we can process using Java's own Zip file API
				extractHere = extract(inputStream);

				JarFile pdpLibJarFile = new JarFile(extractHere);
				ZipEntry updateCnf = pdpLibJarFile.getEntry(UPDATE_CNF_FILE_NAME);
				// update.cnf is optional; when the jar has none, the app's updateCnf is not set.
				if (updateCnf != null) {
					Properties properties = readUpdateCnf(pdpLibJarFile, updateCnf);
					wmPortletApp.setUpdateCnf(properties);
				}

			}
			finally {
				// The outer .pdp jar is closed here, and the extracted library jar is deleted
				// whether or not reading it succeeded.
				pdpJarFile.close();
				// the jar is read -> it is ok to delete it now
				if (extractHere != null && extractHere.exists()) {
					extractHere.delete();
				}
			}
		}
	}

	private File extract(InputStream inputStream) throws IOException {
		File extractHere = File.createTempFile(TEMP_FILE_PREFIX, TEMP_FILE_SUFFIX);
		writeStream(inputStream, extractHere);
		return extractHere;
	}

	private Properties readUpdateCnf(JarFile jarFile, ZipEntry updateCnf) throws IOException, FileNotFoundException {
		// extract the update.cnf into a temp file and then read it as a Properties source
		File updateCnfTempFile = File.createTempFile(TEMP_FILE_PREFIX, TEMP_FILE_SUFFIX);
		InputStream updateCnfStream = jarFile.getInputStream(updateCnf);
		writeStream(updateCnfStream, updateCnfTempFile);
		Properties properties = new Properties();
		properties.load(new FileInputStream(updateCnfTempFile));
		updateCnfTempFile.delete();
		return properties;
	}

	/**
	 * Copies the whole stream into the destination file through FileUtil, overwriting any earlier
	 * content.
	 */
	public void writeStream(InputStream is, File destination) throws IOException {
		FileOutputStream fileOutputStream = new FileOutputStream(destination);
		FileUtil.copyStream(is, fileOutputStream);

	}

	private Collection<String> findDeployedPdps() throws FileNotFoundException, IOException {

		// The data volume can be null, and then the installation's deployMap is used instead.
		Path dataVolume = PortalSystem.getContainerConfig().getDataVolume();

		// use data volume deployMap if present, otherwise the one of the installation
		File deployMap = Optional.ofNullable(dataVolume) //
				.map( //
						volume -> volume.resolve(DEPLOY_MAP_FILE).toFile()) //
				.orElse(new File(this.serverHome, DEPLOY_MAP_DEF));

		Properties deployables = new Properties();
		try (InputStream is = new FileInputStream(deployMap);) {
			deployables.load(is);
		}

		// Only property keys are used, never values. For example, with the keys "a.pdp" and
		// "b.war" only "a.pdp" is returned. The result is a Set, so its iteration order is not
		// defined.
		return deployables.stringPropertyNames().stream() //
				.filter( //
						pdpName -> pdpName.endsWith(DBO_CONTAINER_FILE_EXTENSION)) //
				.collect(Collectors.toSet());
	}

	private File createPdpFile(String name) {
		File fileToInspect;

		// A candidate in the apps volume is used only if it exists. With NOFOLLOW_LINKS, a
		// symbolic link counts as existing even when its target does not.
		Path volumeApp = Optional.ofNullable(PortalSystem.getContainerConfig().getAppsVolume()) //
				.map( //
						appsVolume -> appsVolume.resolve(name))
				.filter( //
						candidate -> Files.exists(candidate, LinkOption.NOFOLLOW_LINKS)) //
				.orElse(null);

		// if file from apps volume does not exist, use file from the installation
		fileToInspect = Optional.ofNullable(volumeApp)
				.map(Path::toFile)
				.orElse(this.serverHome.toPath().resolve("deploy").resolve(name).toFile());

		return fileToInspect;
	}

	private WmPortletApp extractPortletDescriptor(File archive) throws ZipException, IOException, JAXBException {
		WmPortletApp wmPortletApp = null;
		// A missing archive gives null, just like a descriptor without a DBO table, so the caller
		// cannot tell the two cases apart.
		if (archive.exists()) {
			try (ZipFile zipFile = new ZipFile(archive);) {
				ZipEntry entry = zipFile.getEntry(PORTLET_APP_DEF);
				if (entry != null) {
					wmPortletApp = portletDescriptorParser.parse(zipFile.getInputStream(entry));
				}
				else {
					// should never happen if we're dealing with a valid .pdp
					throw new ZipException(Messages.getString("POP.101.0043.com.zallador.caf.shared.diagnostics", new String[] { PORTLET_APP_DEF }));
				}
			}
		}
		return wmPortletApp;
	}

}
