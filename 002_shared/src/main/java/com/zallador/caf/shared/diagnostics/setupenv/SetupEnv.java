/*
 * Prepares one server instance by editing its files under the home directory returned by
 * MwsEnvHelpers.getPortalHome. configure runs three steps in order. configureJMX rewrites the
 * server.properties script so that JMX_PORT and JMX_OPTS are set. configureLog4j runs getconfig,
 * edits the xmlLogFile appender keys in log4j.init.properties and runs putconfig.
 * configureDeployXml adds a class-path mapping step to deploy.xml's update-class-path target, then
 * runs stop and update. All steps share mwsHome and serverInstanceName, set once in the
 * constructor, and run external commands through executeCommand.
 */
package com.zallador.caf.shared.diagnostics.setupenv;

import com.zallador.caf.shared.diagnostics.common.MwsEnvHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class SetupEnv {
  
  /**
   * Root of every path built here, and parent of the bin directory that commands run in.
   */
  private String mwsHome = null;
  private static Logger logger = LoggerFactory.getLogger(SetupEnv.class);
  private String serverInstanceName;
  
  /**
   * Any of the listed checked exceptions ends the run with a log entry; the success message is
   * logged only when configure returns normally.
   */
  public static void main(String[] args) {
    try {
      SetupEnv setupEnv = new SetupEnv(args);
      setupEnv.configure();
      logger.info("Environment Setup Successfull!");
    } catch (IOException ioe) {
      logger.error(ioe.getMessage(), ioe);
    } catch (TransformerConfigurationException tce) {
      logger.error(tce.getMessage(), tce);
    } catch (ParserConfigurationException pce) {
      logger.error(pce.getMessage(), pce);
    } catch (SAXException saxe) {
      logger.error(saxe.getMessage(), saxe);
    } catch (TransformerException te) {
      logger.error(te.getMessage(), te);
    } catch (TransformerFactoryConfigurationError tfce) {
      logger.error(tfce.getMessage(), tfce);
    } catch (InterruptedException ie) {
      logger.error(ie.getMessage(), ie);
    }
  }
  
  public SetupEnv(String[] args) {
    this.mwsHome = MwsEnvHelpers.getPortalHome();
    this.serverInstanceName = getServerInstanceName(args);
  }
  
  
  /**
   * Lines are matched and written with this prefix: "set " for the Windows batch file and nothing
   * for the shell script, so the key reads "set JMX_PORT" or "JMX_PORT".
   */
  private String getOsSetCmd() {
    if (isWindowsOS()) {
      return "set ";
    } else {
      return "";
    }
  }
  
  private boolean isWindowsOS() {
    return System.getProperty("os.name").toLowerCase().contains("windows");
  }
  
  /**
   * The port is taken from the script's own JMX_PORT variable, %JMX_PORT% or ${JMX_PORT}. The
   * shell form quotes the value because it contains spaces; the batch form does not, because set
   * takes the rest of the line. On Linux this gives
   * JMX_OPTS="-Dcom.sun.management.jmxremote.port=${JMX_PORT} -Dcom.sun.management.jmxremote ...".
   */
  private String getJmxOptsLine() {
    String opts = "-Dcom.sun.management.jmxremote.port=" + (isWindowsOS() ? "%JMX_PORT%" : "${JMX_PORT}")
        + " -Dcom.sun.management.jmxremote -Dcom.sun.management.jmxremote.authenticate=false -Dcom.sun.management.jmxremote.ssl=false";
    if (isWindowsOS()) {
      return getOsSetCmd() + "JMX_OPTS=" + opts;
    }
    return getOsSetCmd() + "JMX_OPTS=\"" + opts + "\"";
  }
  
  /**
   * Looks for an argument equal to "s" (no dash) and takes the next one as the instance name,
   * stopping at the first match. With no "s" the name stays "default". If "s" is the last
   * argument, or args is null, the exception is caught, a warning is logged and "default" is
   * returned.
   */
  private String getServerInstanceName(String args[]) {
    String serverInstanceName = "default";
    try {
      for (int i = 0; i < args.length; i++) {
        if (args[i].equals("s")) {
          serverInstanceName = args[i + 1];
          break;
        }
      }
      return serverInstanceName;
    } catch (Exception e) {
      logger.warn("Invalid Arguments");
    }
    return serverInstanceName;
  }
  
  /**
   * Steps run in this order, and the first exception stops the rest; configureDeployXml can run
   * the stop and update commands, so it runs last.
   */
  public void configure() throws IOException, TransformerConfigurationException, ParserConfigurationException, SAXException, TransformerException, TransformerFactoryConfigurationError, InterruptedException {
    
    configureJMX();
    
    configureLog4j();
    
    configureDeployXml();
  }
  
  /**
   * Rewrites the instance's server.properties script (.bat on Windows, .sh elsewhere) line by
   * line. A line starting with a key is replaced by that key's fixed value, so "set JMX_PORT=7000"
   * becomes "set JMX_PORT=5002". Every other line passes through unchanged.
   */
  private void configureJMX() throws IOException {
    StringBuffer fileStr = new StringBuffer();
    
    String fileServerProperties = null;
    if (isWindowsOS()) {
      fileServerProperties = "server.properties.bat";
    } else {
      fileServerProperties = "server.properties.sh";
    }
    File file = new File(mwsHome + SetupEnvConstants.DIR_SERVER + serverInstanceName + SetupEnvConstants.DIR_BIN + fileServerProperties);
    try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file)))) {
      String lineStr;
      while ((lineStr = br.readLine()) != null) {
        if (lineStr.startsWith(getOsSetCmd() + "JMX_PORT")) {
          lineStr = getOsSetCmd() + "JMX_PORT=5002";
        }
        if (lineStr.startsWith(getOsSetCmd() + "JMX_OPTS")) {
          lineStr = getJmxOptsLine();
        }
        fileStr.append(lineStr + System.getProperty("line.separator"));
      }
    }
    
    // One empty line is appended on each run. The checks look for the key anywhere in the text,
    // not just at line starts, so a key line is appended only when the file never mentions the
    // key.
    fileStr.append(System.getProperty("line.separator"));
    if (!fileStr.toString().contains(getOsSetCmd() + "JMX_PORT")) {
      fileStr.append(getOsSetCmd() + "JMX_PORT=5002" + System.getProperty("line.separator"));
    }
    if (!fileStr.toString().contains(getOsSetCmd() + "JMX_OPTS")) {
      fileStr.append(getJmxOptsLine() + System.getProperty("line.separator"));
    }
    
    // Overwrites the same file that was read above.
    store(fileStr, mwsHome, SetupEnvConstants.DIR_SERVER, serverInstanceName, SetupEnvConstants.DIR_BIN, fileServerProperties);
  }
  
  /**
   * Joins the path pieces with no separator added, so each piece must carry its own. The text is
   * written with the platform default charset and replaces any existing content.
   */
  private void store(StringBuffer fileStr, String... envPath) throws FileNotFoundException, IOException {
    String file = concatArgs(new StringBuilder(), envPath);
    FileOutputStream fos = new FileOutputStream(new File(file));
    fos.write(fileStr.toString().getBytes());
    fos.flush();
    fos.close();
    logger.info("File " + file + " saved successfully");
  }
  
  /**
   * getconfig runs before the file is read and putconfig after it is stored, so the edit sits
   * between the two commands. executeCommand drains each command's output before returning, so the
   * next step starts only after the command closes its output.
   */
  private void configureLog4j() throws IOException, InterruptedException {
    executeCommand("getconfig ", "log4j.init.properties");
    
    StringBuffer fileStr = changeLog4jConfData();
    
    store(fileStr, mwsHome, SetupEnvConstants.DIR_SERVER, serverInstanceName, SetupEnvConstants.DIR_CONFIG, "log4j.init.properties");
    
    executeCommand("putconfig ", "log4j.init.properties");
  }
  
  /**
   * Uses the same replace-then-append scheme as configureJMX, for six xmlLogFile keys. The first
   * prefix ends in "=" so that lines such as ".threshold" or ".File" are not caught by it and
   * overwritten with the appender class line.
   */
  private StringBuffer changeLog4jConfData() throws FileNotFoundException, IOException {
    StringBuffer fileStr = new StringBuffer();
    File file = new File(mwsHome + SetupEnvConstants.DIR_SERVER + serverInstanceName + SetupEnvConstants.DIR_CONFIG + "log4j.init.properties");
    String lineStr = "";
    try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file)))) {
      while ((lineStr = br.readLine()) != null) {
        if (lineStr.startsWith("log4j.appender.xmlLogFile=")) {
          lineStr = "log4j.appender.xmlLogFile=org.apache.logging.log4j.core.appender.RollingFileAppender";
        }
        if (lineStr.startsWith("log4j.appender.xmlLogFile.threshold")) {
          lineStr = "log4j.appender.xmlLogFile.threshold=WARN";
        }
        if (lineStr.startsWith("log4j.appender.xmlLogFile.MaxFileSize")) {
          lineStr = "log4j.appender.xmlLogFile.MaxFileSize=10MB";
        }
        if (lineStr.startsWith("log4j.appender.xmlLogFile.MaxBackupIndex")) {
          lineStr = "log4j.appender.xmlLogFile.MaxBackupIndex=10";
        }
        if (lineStr.startsWith("log4j.appender.xmlLogFile.File")) {
          lineStr = "log4j.appender.xmlLogFile.File=${log4j.logging.dir}/../errors.log";
        }
        if (lineStr.startsWith("log4j.appender.xmlLogFile.layout")) {
          lineStr = "log4j.appender.xmlLogFile.layout=com.talrero.caf.common.SafeXMLLayout";
        }
        fileStr.append(lineStr + System.getProperty("line.separator"));
      }
    }
    
    fileStr.append(System.getProperty("line.separator"));
    // This check is met by any of the sub-keys too, so the appender class line is added only when
    // no xmlLogFile key exists at all.
    if (!fileStr.toString().contains("log4j.appender.xmlLogFile")) {
      fileStr.append("log4j.appender.xmlLogFile=org.apache.logging.log4j.core.appender.RollingFileAppender" + System.getProperty("line.separator"));
    }
    if (!fileStr.toString().contains("log4j.appender.xmlLogFile.threshold")) {
      fileStr.append("log4j.appender.xmlLogFile.threshold=WARN" + System.getProperty("line.separator"));
    }
    if (!fileStr.toString().contains("log4j.appender.xmlLogFile.MaxFileSize")) {
      fileStr.append("log4j.appender.xmlLogFile.MaxFileSize=10MB" + System.getProperty("line.separator"));
    }
    if (!fileStr.toString().contains("log4j.appender.xmlLogFile.MaxBackupIndex")) {
      fileStr.append("log4j.appender.xmlLogFile.MaxBackupIndex=10" + System.getProperty("line.separator"));
    }
    if (!fileStr.toString().contains("log4j.appender.xmlLogFile.File")) {
      fileStr.append("log4j.appender.xmlLogFile.File=${log4j.logging.dir}/../errors.log" + System.getProperty("line.separator"));
    }
    if (!fileStr.toString().contains("log4j.appender.xmlLogFile.layout")) {
      fileStr.append("log4j.appender.xmlLogFile.layout=com.talrero.caf.common.SafeXMLLayout" + System.getProperty("line.separator"));
    }
    return fileStr;
  }
  
  /**
   * Scans every target element. As soon as a target named java-artifact-mapping is met, the method
   * returns without changes. A target named update-class-path has its echo, path, pathconvert and
   * java children counted; four or more means the step is already there and nothing is done. A
   * target with only echo and java children counts 2, so the four new elements are appended after
   * its existing children. Only then is the file saved and stop and update are run.
   */
  private void configureDeployXml() throws  IOException , SAXException , ParserConfigurationException , TransformerException, InterruptedException  {
    
    File deployFile = new File(mwsHome + SetupEnvConstants.DIR_SERVER + "deploy.xml");
    Document doc = parserXML(deployFile);
    
    NodeList list = doc.getElementsByTagName("target");
    
    Node updateClassPathNode = null;
    for (int i = 0; i < list.getLength(); i++) {
      Node node = list.item(i);
      NamedNodeMap  attributes = node.getAttributes();
      for (int j = 0; j < attributes.getLength(); j++) {
        Node attribute = attributes.item(j);
        if ("name".equals(attribute.getNodeName()) && "java-artifact-mapping".equals(attribute.getNodeValue())) {
          return;
        }
        if ("name".equals(attribute.getNodeName()) && "update-class-path".equals(attribute.getNodeValue())) {
          NodeList childNodes = node.getChildNodes();
          int neededTagsCount = 0;
          // Counts occurrences rather than distinct names, so two echo and two path children also
          // reach 4.
          for (int k = 0; k < childNodes.getLength(); k++) {
            if ("echo".equals(childNodes.item(k).getNodeName()) ||
                "path".equals(childNodes.item(k).getNodeName()) ||
                "pathconvert".equals(childNodes.item(k).getNodeName()) ||
                "java".equals(childNodes.item(k).getNodeName())) {
              neededTagsCount++;
            }
          }
          if (neededTagsCount >= 4) {
            return;
          } else {
             // If several such targets fall short, the last one scanned is the one edited.
             updateClassPathNode = node;
          }
          
        }
      }
    }
    if (updateClassPathNode != null) {
      appendElements(doc, updateClassPathNode);
      save(doc, deployFile);  
      updateMWS();
    }
    return;
  }
  
  /**
   * Appends, in order: an echo message, then a path with id run.classpath holding a fileset with
   * one jar under the home property. Next comes a pathconvert that turns reference class.path into
   * property class.path.prop. Last is a forked java task with failonerror that runs
   * ClassPathComponentsMapper on run.classpath.
   */
  private void appendElements(Document doc, Node node) {
    Node target = node;
    
    Element echo = doc.createElement("echo");
    target.appendChild(echo);
    echo.appendChild(doc.createTextNode("Generating javaArtifactMapping.xml..."));
    
    Element path = doc.createElement("path");
    path.setAttribute("id", "run.classpath");
    Element fileSet = doc.createElement("fileset");
    fileSet.setAttribute("dir", "${webm.home}");
    Element include = doc.createElement("include");
    include.setAttribute("name", "common/lib/wm-caf-diagnostics.jar");
    fileSet.appendChild(include);
    path.appendChild(fileSet);
    target.appendChild(path);
    
    Element pathconvert = doc.createElement("pathconvert");
    pathconvert.setAttribute("property", "class.path.prop");
    pathconvert.setAttribute("refid", "class.path");
    target.appendChild(pathconvert);
    
    Element java = doc.createElement("java");
    java.setAttribute("classpathref", "run.classpath");
    java.setAttribute("classname", "com.zallador.caf.shared.diagnostics.mapper.ClassPathComponentsMapper");
    java.setAttribute("failonerror", "true");
    java.setAttribute("fork", "true");
    // The five arg elements are passed in this order: home, deploy directory, config directory,
    // the class-path argument constant and "class".
    Element arg = doc.createElement("arg");
    arg.setAttribute("value", "${webm.home}");
    java.appendChild(arg);
    
    arg = doc.createElement("arg");
    arg.setAttribute("value", "${server.home}/deploy");
    java.appendChild(arg);
    
    arg = doc.createElement("arg");
    arg.setAttribute("value", "${server.home}/config");
    java.appendChild(arg);
    
    arg = doc.createElement("arg");
    arg.setAttribute("value", SetupEnvConstants.CLASS_PATH_PROP_ARG);
    java.appendChild(arg);
    
    arg = doc.createElement("arg");
    arg.setAttribute("value", "class");
    java.appendChild(arg);
    
    target.appendChild(java);
  }
  
  /**
   * Uses the default identity transform with indentation and rewrites the whole file, so the
   * original spacing can change.
   */
  private void save(Document document, File file) throws TransformerException {
    TransformerFactory transfac = TransformerFactory.newInstance();
    Transformer trans = transfac.newTransformer();
    trans.setOutputProperty(OutputKeys.INDENT, "yes");
    StreamResult result = new StreamResult(file);
    DOMSource source = new DOMSource(document);
    trans.transform(source, result);
  }
  
  private Document parserXML(File file) throws SAXException, IOException, ParserConfigurationException {
    return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
  }
  
  /**
   * Runs two separate processes one after the other; update starts only once stop's output has
   * closed.
   */
  private void updateMWS() throws IOException, InterruptedException {
    executeCommand("stop");
    executeCommand("update");
  }
  
  /**
   * Builds one command line from a fixed prefix plus the arguments joined with no separator, which
   * is why callers pass "getconfig " with its trailing space. For instance "default", getconfig
   * becomes sh -c "./mws.sh -s default getconfig log4j.init.properties". On Windows it becomes cmd
   * /c "cd <home>\bin && mws -s default getconfig log4j.init.properties".
   */
  private void executeCommand(String... commands) throws IOException, InterruptedException {
    ProcessBuilder processBuilder;
    File mwsDir = new File(mwsHome + File.separator + "bin");
    if (!isWindowsOS()) {
      StringBuilder nonWinCommandSetup = new StringBuilder("./mws.sh");
      nonWinCommandSetup.append(" ");
      nonWinCommandSetup.append("-s");
      nonWinCommandSetup.append(" ");
      nonWinCommandSetup.append(serverInstanceName);
      nonWinCommandSetup.append(" ");
      String command = concatArgs(nonWinCommandSetup, commands);
      logger.info("Command arguments:sh -c " + command);
      processBuilder = new ProcessBuilder("sh", "-c", command);
    } else {
      String cdDir = "cd " + mwsDir + " && ";
      StringBuilder winMwsCommandSetup = new StringBuilder(cdDir);
      winMwsCommandSetup.append("mws ");
      winMwsCommandSetup.append("-s ");
      winMwsCommandSetup.append(serverInstanceName);
      winMwsCommandSetup.append(" ");
      String command = concatArgs(winMwsCommandSetup, commands);
      processBuilder = new ProcessBuilder("cmd", "/c", command);
    }
    
    // ./mws.sh is a relative path, so the working directory has to be the bin directory; on
    // Windows the cd does the same inside cmd.
    processBuilder.directory(mwsDir);
    // stderr is merged into stdout so that the single reader below drains both and the child
    // cannot stall on a full error pipe.
    processBuilder.redirectErrorStream(true);
    Process p = processBuilder.start();
    logger.info("Command " + processBuilder.command().toString() + " has been executed");
    // Reading to end of stream makes this call block until the command closes its output; each
    // line is copied to the log.
    try (BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
      String tmpStr = null;
      while ((tmpStr = br.readLine()) != null) {
        logger.info(tmpStr);
      }
    }
  }
  
  /**
   * Appends into the given builder itself, without separators, and returns its whole text.
   */
  private String concatArgs(StringBuilder baseArgument, String[] additionalArguments) {
    for (String arg : additionalArguments) {
      baseArgument = baseArgument.append(arg);
    }
    return baseArgument.toString();
  }
}
