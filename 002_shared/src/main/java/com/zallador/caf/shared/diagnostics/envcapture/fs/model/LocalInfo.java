package com.zallador.caf.shared.diagnostics.envcapture.fs.model;

import com.zallador.caf.shared.diagnostics.Messages;
import com.zallador.caf.shared.diagnostics.envcapture.Capturer;
import com.zallador.caf.shared.diagnostics.envcapture.cmdline.CommandLineContext;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Gets local information about the system and writes it in a snapshot directory.
 * 
 */
public class LocalInfo extends Capturer
{

  private static Logger logger = LoggerFactory.getLogger(LocalInfo.class);

  @Override
  public void capture(CommandLineContext request)
  {
    // A missing snapshot dir ends the chain here without calling the successor.
    if (!createSnapshotDir())
    {
      logger.error(Messages.getErrorMessage("POP.101.0039.com.zallador.caf.shared.diagnostics", "snapshot"));
      return;
    }

    try
    {
      // Any other action writes nothing but still passes the request on.
      if ("all".equals(request.getAction()))
      {
        logEnvVars();
        logJavaSysProps();
      }
      else if ("env".equals(request.getAction()))
      {
        logEnvVars();
      }
      else if ("java".equals(request.getAction()))
      {
        logJavaSysProps();
      }
    }
    catch (FileNotFoundException e)
    {
      // Only failing to open an output file lands here. For "all", a failure in logEnvVars means
      // sys-props.xml is not written.
      logger.error("File not found ", e);
    }
    
    if (null != successor)
    {
      successor.capture(request);
    }
  }

  /**
   * Logs environment variables into an .xml file.
   * 
   * @throws FileNotFoundException
   */
  private void logEnvVars() throws FileNotFoundException
  {
    // Replaces any existing env-vars.xml.
    PrintStream envVars = new PrintStream(new File(snapshotDir, "env-vars.xml"));
    envVars.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
    envVars.println("<env-vars>");
    for (Map.Entry<String, String> e : System.getenv().entrySet())
    {
      createEntry(envVars, e.getKey(), e.getValue());
    }
    envVars.println("</env-vars>");
    envVars.close();
  }

  /**
   * Logs Java system properties into an .xml file.
   * 
   * @throws FileNotFoundException
   */
  private void logJavaSysProps() throws FileNotFoundException
  {

    PrintStream sysProps = new PrintStream(new File(snapshotDir, "sys-props.xml"));
    sysProps.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
    sysProps.println("<sys-props>");
    for (Map.Entry<Object, Object> e : System.getProperties().entrySet())
    {
      createEntry(sysProps, e.getKey(), e.getValue());
    }
    sysProps.println("</sys-props>");
    sysProps.close();

  }

  /**
   * Create an entry(key/value tuple) in the .xml file
   * 
   * @param to
   *          a stream to the opened .xml file
   * @param key
   *          key content to be written
   * @param value
   *          value content to be written
   */
  private void createEntry(PrintStream to, Object key, Object value)
  {
    to.println("<entry>");
    to.print("<key>");
    to.print(escapeXml(key));
    to.println("</key>");
    to.print("<value>");
    to.print(escapeXml(value));
    to.println("</value>");
    to.println("</entry>");
  }

  /**
   * Escapes XML markup characters so the written text stays well-formed.
   */
  private static String escapeXml(Object content)
  {
    // "&" must be replaced first, or "<" would turn into "&lt;" and then "&amp;lt;". Quotes need
    // no escaping inside element text. A null value is written as "null".
    return String.valueOf(content).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
  }

}
