/*
 * Collects package-private string constants for setting up a server environment: config command
 * prefixes and shell arguments, server directory and file names, JMX and log4j settings given both
 * as bare keys and as full key=value lines, and the element, attribute and placeholder names used
 * to write an Ant build file. The class has no methods or mutable state, so every value is fixed
 * when the class loads.
 */
package com.zallador.caf.shared.diagnostics.setupenv;

import java.io.File;

class SetupEnvConstants {

	static final String EMPTY_STRING = "";

	/**
	 * Passed to sh so that the following string runs as one command; SLASH_C does the same job for
	 * cmd on Windows.
	 */
	static final String UNIX_COMMAND_ARGUMENT = "-c";
	static final String EXECUTE_PUTCONFIG = "Execute putconfig:";
	static final String EXECUTE_GETCONFIG = "Execute getconfig:";
	static final String DEFAULT = "default";
	static final String DEPLOY_XML_FILE = "deploy.xml";
	static final String SERVER_PARAMETER = "s";
	static final String INVALID_ARGUMENTS = "Invalid Arguments";
	static final String CMD = "cmd";
	static final String SET_WIN = "set ";
	static final String PUTCONFIG_SPACE = "putconfig ";
	static final String GETCONFIG_SPACE = "getconfig ";
	/**
	 * Same value as PUTCONFIG_SPACE, trailing space included, so a name appended directly follows
	 * a single space; GETCONFIG works the same way.
	 */
	static final String PUTCONFIG = PUTCONFIG_SPACE;
	static final String GETCONFIG = GETCONFIG_SPACE;
	/**
	 * Built from File.separator at class load, so this is /server/ on Unix-like systems and
	 * \server\ on Windows; DIR_CONFIG and DIR_BIN follow the same pattern.
	 */
	static final String DIR_SERVER = File.separator + "server" + File.separator;
	static final String DIR_CONFIG = File.separator + "config" + File.separator;
	static final String DIR_BIN = File.separator + "bin" + File.separator;
	static final String FILE_LOG4J_INIT_PROPERTIES = "log4j.init.properties";
	static final String FILE_LOG4J_APPENDER_XMLLOGFILE = "log4j.appender.xmlLogFile";
	static final String FILE_SERVER_PROPERTIES_BAT = "server.properties.bat";
	static final String FILE_SERVER_PROPERTIES_SH = "server.properties.sh";
	static final String JMX_OPTS = "JMX_OPTS";
	static final String JMX_PORT = "JMX_PORT";
	/**
	 * This is a Java system property key, not an operating system name; LINE_SEPARATOR below is
	 * another such key.
	 */
	static final String OS_NAME = "os.name";
	static final String SPACE = " ";
	static final String MWS_SPACE = "mws ";
	static final String PARAM_S_SPACE = "-s ";
	static final String MWS_SH = "./mws.sh";
	static final String SLASH_BIN = "/bin";
	static final String SH = "sh";
	static final String PARAM_S = "-s";
	static final String SLASH_C = "/c";
	static final String LINE_SEPARATOR = "line.separator";
	/**
	 * The value is lower case, and os.name values usually begin with Windows, so the property
	 * value must be lower-cased before it can match this.
	 */
	static final String WINDOWS = "windows";
	/**
	 * %JMX_PORT% is batch-file variable syntax, so once expanded this line takes the port set by
	 * JMX_PORT_SET_VALUE rather than holding a port itself.
	 */
	static final String JMX_OPTS_SET_VALUE = "JMX_OPTS=-Dcom.sun.management.jmxremote.port=%JMX_PORT% "
			+ "-Dcom.sun.management.jmxremote -Dcom.sun.management.jmxremote.authenticate=false -Dcom.sun.management.jmxremote.ssl=false";
	/**
	 * 5002 is also the port the thread-dump LoggerFactory falls back to when neither a port nor a
	 * server name is given.
	 */
	static final String JMX_PORT_SET_VALUE = "JMX_PORT=5002";
	/**
	 * Each SET_VALUE_ constant is the key constant that follows it, plus an equals sign and a
	 * value, so changing a key means changing both.
	 */
	static final String SET_VALUE_LOG4J_APPENDER_XMLLOGFILE_LAYOUT = "log4j.appender.xmlLogFile.layout=com.talrero.caf.common.SafeXMLLayout";
	static final String LOG4J_APPENDER_XMLLOGFILE_LAYOUT = "log4j.appender.xmlLogFile.layout";
	static final String SET_VALUE_LOG4J_APPENDER_XMLLOGFILE_FILE = "log4j.appender.xmlLogFile.File=${log4j.logging.dir}/../errors.log";
	static final String LOG4J_APPENDER_XMLLOGFILE_FILE = "log4j.appender.xmlLogFile.File";
	static final String SET_VALUE_LOG4J_APPENDER_XMLLOGFILE_MAXBACKUPINDEX = "log4j.appender.xmlLogFile.MaxBackupIndex=10";
	static final String LOG4J_APPENDER_XMLLOGFILE_MAXBACKUPINDEX = "log4j.appender.xmlLogFile.MaxBackupIndex";
	static final String SET_VALUE_LOG4J_APPENDER_XMLLOGFILE_MAXFILESIZE = "log4j.appender.xmlLogFile.MaxFileSize=10MB";
	static final String LOG4J_APPENDER_XMLLOGFILE_MAXFILESIZE = "log4j.appender.xmlLogFile.MaxFileSize";
	static final String SET_VALUE_LOG4J_APPENDER_XMLLOGFILE_THRESHOLD = "log4j.appender.xmlLogFile.threshold=WARN";
	static final String LOG4J_APPENDER_XMLLOGFILE_THRESHOLD = "log4j.appender.xmlLogFile.threshold";
	static final String SET_VALUE_LOG4J_APPENDER_XMLLOGFILE = "log4j.appender.xmlLogFile=org.apache.log4j.RollingFileAppender";
	static final String MSG_SUCCESS = "Environment Setup Successfull!";

	// Ant XML File Constants
	static final String UPDATE_CLASS_PATH = "update-class-path";
	static final String GENERATING_JAVA_ARTIFACT_MAPPING_XML = "Generating javaArtifactMapping.xml...";
	static final String ID = "id";
	static final String FILESET = "fileset";
	static final String DIR = "dir";
	static final String INCLUDE = "include";
	static final String CAF_DIAGNOSTICS_JAR_PATH = "common/lib/wm-caf-diagnostics.jar";
	static final String YES = "yes";
	static final String CLASS = "class";
	/**
	 * Strings of the form ${...} are Ant property references, which Ant expands when the generated
	 * build runs; Java does not expand them.
	 */
	static final String CLASS_PATH_PROP_ARG = "${class.path.prop}";
	static final String SERVER_HOME_CONFIG = "${server.home}/config";
	static final String SERVER_HOME_DEPLOY = "${server.home}/deploy";
	static final String WEBM_HOME = "${webm.home}";
	static final String FORK = "fork";
	static final String FAILONERROR = "failonerror";
	static final String CLASSPATHCOMPONENTMAPPER = "com.zallador.caf.shared.diagnostics.mapper.ClassPathComponentsMapper";
	static final String CLASSNAME = "classname";
	static final String RUN_CLASSPATH = "run.classpath";
	static final String CLASSPATHREF = "classpathref";
	static final String TRUE = "true";
	static final String ARG = "arg";
	static final String VALUE = "value";
	static final String JAVA = "java";
	static final String PATHCONVERT = "pathconvert";
	static final String PATH = "path";
	static final String ECHO = "echo";
	static final String NAME = "name";
	static final String MAPPING_TARGET_NAME = "java-artifact-mapping";
	static final String TARGET = "target";
	static final String CLASS_PATH = "class.path";
	static final String REFID = "refid";
	static final String CLASS_PATH_PROP = "class.path.prop";
	static final String PROPERTY = "property";
	static final String BIN = "bin";
	static final String UPDATE = "update";
	static final String STOP = "stop";

}
