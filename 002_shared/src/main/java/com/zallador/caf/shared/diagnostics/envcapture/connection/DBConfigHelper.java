package com.zallador.caf.shared.diagnostics.envcapture.connection;

import com.zallador.caf.shared.diagnostics.Messages;
import com.zallador.caf.shared.diagnostics.common.MwsEnvHelpers;
import com.zallador.caf.shared.diagnostics.envcapture.cmdline.CommandLineContext;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.SAXException;

/**
 * Finds the database configuration file and turns it into a DatabaseParameters container.
 */
public class DBConfigHelper {

    public static final String PROPERTY_SERVER_NAME = "server.name";
    public static final String DEFAULT_SERVER_NAME = "default";
    // %s => PortalHome  %s => Server Name
    public static final String DB_CFG = "%s" + File.separator + "server"
            + File.separator + "%s" + File.separator + "config"
            + File.separator + "mws.db.xml";

    public static final String DERBY_DRIVER_PACKAGE = "org.apache.derby.jdbc";

    private static Logger logger = LoggerFactory
            .getLogger(DBConfigHelper.class);

    /**
     * Creates the database access parameters
     * 
     * @param request
     *            the command line context containing the parameters
     * @return database access parameter container <code>DatabaseParameters</code>
     * @throws Exception
     *             if the database configuration file was not found or parsed properly
     */
    public static DatabaseParameters createDBParams(CommandLineContext request)
            throws Exception {
        // if the DB config file was not set on command line then we look for it
        String mwsDbXml = request.getDbConfigurationFilePath();
        // A path given on the command line wins, and the file is then not looked for under the
        // portal home.
        if (null == mwsDbXml) {
            // The system property, or "default" when it is unset, is passed to the request as the
            // fallback server name. Example: portal home /opt/mws and server "default" give
            // /opt/mws/server/default/config/mws.db.xml with Unix separators.
            String serverName = System.getProperty(PROPERTY_SERVER_NAME,
                    DEFAULT_SERVER_NAME);
            // final path to DB config file
            mwsDbXml = String.format(DB_CFG, MwsEnvHelpers.getPortalHome(),
                    request.getServerName(serverName));
        }
        // check if the config file was found
        if (!new File(mwsDbXml).exists()) {
            // The message text gets the resolved path appended in parentheses, so the log shows
            // where the file was looked for.
            StringBuilder exceptionMessage = new StringBuilder();
            exceptionMessage.append(Messages
                    .getString("POP.101.0021.com.zallador.caf.shared.diagnostics"));
            exceptionMessage.append(" (");
            exceptionMessage.append(mwsDbXml);
            exceptionMessage.append(")");
            // db config file was not found
            throw new FileNotFoundException(exceptionMessage.toString());
        }
        // create access parameters
        try {
            return DatabaseParameters.create(mwsDbXml);
        } catch (ParserConfigurationException e) {
            // Parser failures are logged here and rethrown unchanged, so callers still see the
            // original exception type. The IllegalArgumentException for malformed content is not
            // caught here and passes through without being logged.
            logger.error(
                    Messages.getErrorMessage("POP.101.0035.com.zallador.caf.shared.diagnostics"),
                    e);
            throw e;
        } catch (SAXException e) {
            logger.error(
                    Messages.getErrorMessage("POP.101.0035.com.zallador.caf.shared.diagnostics"),
                    e);
            throw e;
        } catch (IOException e) {
            logger.error(e.getMessage(), e);
            throw e;
        }
    }

}
