/*
 * Locates installation directories and reads per-server settings. WM home and portal home are each
 * taken from a system property, then from an environment variable, then from each other: portal
 * home is the MWS directory under WM home, and WM home is the parent of portal home. WM home also
 * has a fallback relative to the working directory. Server and profile paths are built from these
 * homes. getServerProperty reads from an OSGi profile when the profile's props-loader directory
 * exists, and from a standalone script file otherwise.
 */
package com.zallador.caf.shared.diagnostics.common;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Optional;
import java.util.Properties;

public class MwsEnvHelpers {
		private static final String PROP_JMX_PORT = "JMX_PORT";
		private static final String OSGI_PROP_JMX_PORT = "port";
		private static final String OSGI_JMX_CONNECTOR_PROP_FILE_NAME = "com.zallador.jmx.connector";
		private static final String OSGI_PROPS_LOADER_DIR = "com.zallador.platform.config.propsloader";
		private static final String OSGI_CONFIGURATION_DIR = "configuration";
		private static final String OSGI_SERVER_NAME_PREFIX = "MWS_";
		private static final String OSGI_PROFILES_DIR = "profiles";
		public static final String DEFAULT_SERVER_NAME = "default";
		public static final String WIN_SERVER_CFG_FILE = "server.properties.bat";
		public static final String UNIX_SERVER_CFG_FILE = "server.properties.sh";
		public static final String WIN_MAIN_SCRIPT= "mws.bat";
		public static final String UNIX_MAIN_SCRIPT = "mws.sh";
		public static final String DEPLOYABLES_CONTAINER_DIR_NAME = "deploy";
		public static final String CONFIGURATION_CONTAINER_DIR_NAME = "config";

		/**
		 * These four values are read once, at class load; later changes to the properties or
		 * environment have no effect on them.
		 */
		private static final String WM_HOME_SYS_PROP = System.getProperty("webm.home");
		private static final String PORTAL_HOME_SYS_PROP = System.getProperty("portal.home");
		private static final String WM_HOME_ENV_VAR = System.getenv("WM_HOME");
		private static final String PORTAL_HOME_ENV_VAR = System.getenv("PORTAL_HOME");

		private static final String PARENT_DIR = "..";
		/**
		 * Three levels above the working directory; this is used as WM home only when an MWS
		 * directory exists there.
		 */
		private static final String DEFAULT_WM_REL_PATH = PARENT_DIR + File.separator + PARENT_DIR + File.separator + PARENT_DIR;
		private static final String PORTAL_DIR_NAME = "MWS";

		public static String getWmHome() {
			return getWmHome(true);
		}

		/**
		 * The flag prevents endless mutual recursion, because the portal-home lookup here passes
		 * false and so consults only its own property and variable. On success the result is
		 * portal home plus "..": a portal home of /opt/wm/MWS gives /opt/wm/MWS/.., and the path
		 * is not normalised.
		 */
		private static String getWmHome(boolean checkPortalHome) {
			String wmHome = WM_HOME_SYS_PROP;

			if (null == wmHome) {
				wmHome = WM_HOME_ENV_VAR;
			}

			//Checking if we can get WM home out of Portal home
			if (checkPortalHome && (null == wmHome) && (null != getPortalHome(false))) {
				return getPortalHome() + File.separator + PARENT_DIR;
			}

			//Last oportunity to have WM home
			if (null == wmHome && new File(DEFAULT_WM_REL_PATH + File.separator + PORTAL_DIR_NAME).exists()) {
				return DEFAULT_WM_REL_PATH;
			}

			return wmHome;
		}

		public static File getWmHomeAsFile() {
			String wmHome = getWmHome();
			if (null == wmHome) {
				return null;
			}

			return new File(wmHome);
		}
		public static String getPortalHome() {
			String result = getPortalHome(true);
			// The resolved portal home is published as the portal.home system property; the cached
			// constant above is not refreshed by this.
			Optional.ofNullable(result).ifPresent(e -> System.setProperty("portal.home", e));
			return result;
		}
		
		private static String getPortalHome(boolean checkWmHome) {
			String portalHome = PORTAL_HOME_SYS_PROP;

			if (null == portalHome) {
				portalHome = PORTAL_HOME_ENV_VAR;
			}

			//Checking if we can get Portal home out of WM home
			if (checkWmHome && (null == portalHome) && (null != getWmHome(false))) {
				return getWmHome() +  File.separator + PORTAL_DIR_NAME;
			}

			return portalHome;
		}

		/**
		 * Returns <portal home>/server/<serverName>, or null when no portal home can be found.
		 */
		public static String getServerHome(String serverName){
			String portalHome = getPortalHome();

			if (null == portalHome) {
				return null;
			}

			return portalHome + File.separator + "server" + File.separator + serverName;
		}

		public static File getServerConfigDirectory(String serverName) {
			String serverHome = getServerHome(serverName);
			if (serverHome == null) {
				return null;
			}
			
			return new File(serverHome, CONFIGURATION_CONTAINER_DIR_NAME);
		}

		/**
		 * Any IOException, including a missing file, is swallowed, so a read failure returns null
		 * just as an absent property does.
		 */
		public static String getServerProperty(String propertyName, String serverName) {
			String propertyValue = null;
			try {
				if (isOsgiEnv(serverName)) {
					propertyValue = getOsgiServerProperty(propertyName, serverName);
				} else {
					propertyValue = getStandaloneServerProperty(propertyName, serverName);
				}
			} catch (FileNotFoundException ignored) {
			} catch (IOException ignored) {
			}
			return propertyValue;
		}

		private static String getStandaloneServerProperty(String propertyName, String serverName) throws FileNotFoundException, IOException {
			String configFile = getPlatformSpecificConfigFile(serverName);
			if (null == configFile) {
				return null;
			}
			File serverProperties = new File(configFile);
			if (!serverProperties.exists() || !serverProperties.isFile()) {
				return null;
			}

            BufferedReader reader = null;

			try {
				reader = new BufferedReader(new FileReader(serverProperties));
				String line = null;
                while(null != (line = reader.readLine())) {
					// Skips lines that start with # or, ignoring case, rem. It keeps only lines
					// that contain the name anywhere, so a longer name that includes it also
					// matches.
					if (line.startsWith("#") || line.toLowerCase().startsWith("rem") || !line.contains(propertyName)) {
						continue;
					}

					// Only the first matching line is considered
					String propValue = line.substring(line.indexOf('=') + 1);
					if (0 < propValue.trim().length()) {
						return propValue.trim();
					}
					return null;
				}
			} finally {
				if (null != reader) {
					try {
						reader.close();
					} catch (IOException ignored) {
					}
				}
			}

			return null;
		}

		/**
		 * In OSGi profiles only JMX_PORT is looked up; every other name yields null.
		 */
		private static String getOsgiServerProperty(String propertyName, String serverName) throws FileNotFoundException, IOException {
			if (PROP_JMX_PORT.equals(propertyName)) {
				return getServerProfileJmxPort(serverName);
			} else {
				return null;
			}
		}

		 /**
		  * Builds <server home>/bin/ followed by the .bat name on Windows or the .sh name
		  * elsewhere; the file is not checked for existence.
		  */
		 public static String getPlatformSpecificConfigFile(String serverName) {
			String configFile;
			String serverHome = getServerHome(serverName);
			if (null == serverHome) {
				return null;
			}

			if (isWindows()) {
				configFile = WIN_SERVER_CFG_FILE;
			} else {
				configFile = UNIX_SERVER_CFG_FILE;
			}

			return serverHome + File.separatorChar + "bin" + File.separatorChar + configFile;
		}

		private static boolean isWindows() {
			return System.getProperty("os.name").toLowerCase().contains("windows");
		}

		/**
		 * Makes a path relative to the canonical WM home. On Windows both sides are lowercased, so
		 * the result is lowercased too. For example, WM home /opt/wm and /opt/wm/MWS/logs/a.log
		 * give MWS/logs/a.log, with the +1 dropping the separator. Without a WM home, or without
		 * the prefix, the input is returned unchanged.
		 */
		public static String stripWmHomeAbsolutePath(String absolutePath) throws IOException {
			File wmHome = getWmHomeAsFile();

			if (null == wmHome) {
				return absolutePath;
			}

			String internalAbsolutePath;
			String internalWmHomeAbsolutePath;

			if (isWindows()) {
				internalAbsolutePath = absolutePath.toLowerCase();
				internalWmHomeAbsolutePath = wmHome.getCanonicalPath().toLowerCase();
			} else {
				internalAbsolutePath = absolutePath;
				internalWmHomeAbsolutePath = wmHome.getCanonicalPath();
			}

			if (0 == internalAbsolutePath.indexOf(internalWmHomeAbsolutePath)) {
				return internalAbsolutePath.substring(internalWmHomeAbsolutePath.length() + 1, internalAbsolutePath.length());
			}

			return absolutePath;
		}

		/**
		 * Builds <WM home>/profiles/MWS_<serverName>; with no WM home, the null parent makes the
		 * path relative to the working directory.
		 */
		public static File getServerProfileHome(String serverName) {
			File wmHomeAsFile = getWmHomeAsFile();

			File profilesDir = new File(wmHomeAsFile, OSGI_PROFILES_DIR);
			File profileDir = new File(profilesDir, OSGI_SERVER_NAME_PREFIX + serverName);
			return profileDir;
		}

		public static File getServerProfileConfigurationHome(String serverName) {
			File serverProfileDirectory = getServerProfileHome(serverName);

			File configurationDir = new File(serverProfileDirectory, OSGI_CONFIGURATION_DIR);
			return configurationDir;
		}

		public static File getServerProfilePropsHome(String serverName) {
			File serverProfileConfigurationDirectory = getServerProfileConfigurationHome(serverName);

			File propsLoaderDir = new File(serverProfileConfigurationDirectory, OSGI_PROPS_LOADER_DIR);
			return propsLoaderDir;
		}

		/**
		 * Reads the port property from the first file in the props-loader directory whose name
		 * starts with the connector prefix, or returns null if no file matches. File.list gives no
		 * ordering, so when several files match, which one is read is unspecified.
		 */
		private static String getServerProfileJmxPort(String serverName) throws FileNotFoundException, IOException {
			File serverProfilePropsHome = getServerProfilePropsHome(serverName);
			String[] list = serverProfilePropsHome.list(new FilenameFilter() {
				@Override
				public boolean accept(File dir, String name) {
					return name.startsWith(OSGI_JMX_CONNECTOR_PROP_FILE_NAME);
				}
			});

			if (list.length > 0) {
				String firstJmxConnectorFound = list[0];

				File jmxProperties = new File(serverProfilePropsHome, firstJmxConnectorFound);
				Properties props = new Properties();
				props.load(new FileReader(jmxProperties));
				return props.getProperty(OSGI_PROP_JMX_PORT);
			}

			return null;
		}

		/**
		 * A server counts as OSGi only when its props-loader directory exists; the path builder
		 * never returns null, so the exists check decides.
		 */
		public static boolean isOsgiEnv(String serverName) {
			File serverProfilePropsHome = getServerProfilePropsHome(serverName);
			return serverProfilePropsHome != null && serverProfilePropsHome.exists();
		}

	}
