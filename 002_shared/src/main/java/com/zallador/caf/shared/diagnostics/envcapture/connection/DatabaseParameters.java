/*
 * Loads database access settings from an XML configuration file into six string fields that are
 * read through getters. create is the only entry point: it runs the private constructor, which
 * calls init once to parse the file into a DOM document. The two class names are taken by tag
 * name, while driver, URL, user and password are taken by fixed sibling positions under the first
 * PARAMS element. A missing file raises FileNotFoundException, and any break in the expected
 * structure becomes an IllegalArgumentException.
 */
package com.zallador.caf.shared.diagnostics.envcapture.connection;

import com.zallador.caf.shared.diagnostics.Messages;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Container for the database parameters, read from a DB configuration file
 */
public class DatabaseParameters {
    private String sqlWorkerClass;
    private String connProvClass;
    private String driver;
    private String url;
    private String user;
    private String password;

    /**
     * Creates an instance of parameters container
     * 
     * @param pathToConfFile
     *            path to a database configuration file
     * @return database access parameter container <code>DatabaseParameters</code>
     * @throws ParserConfigurationException
     * @throws SAXException
     * @throws IOException
     */
    public static DatabaseParameters create(String pathToConfFile)
            throws ParserConfigurationException, SAXException, IOException {
        return new DatabaseParameters(pathToConfFile);
    }

    /**
     * Private constructor
     */
    private DatabaseParameters(String pathToConfFile)
            throws ParserConfigurationException, SAXException, IOException {
        init(pathToConfFile);
    }

    private void init(String pathToConfFile)
            throws ParserConfigurationException, SAXException, IOException {
        File file = new File(pathToConfFile);
        if (file.exists()) {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // do not resolve external entities
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.parse(file);
            // Normalizing merges adjacent text nodes, so each getFirstChild below returns the
            // whole element text rather than a fragment of it.
            doc.getDocumentElement().normalize();
            // Now parse it
            try {
                NodeList workerClassList = doc
                        .getElementsByTagName("SQLWORKERCLASS");
                // If the tag is absent, item(0) returns null and the chained call throws
                // NullPointerException, which the catch below turns into an
                // IllegalArgumentException.
                sqlWorkerClass = workerClassList.item(0).getFirstChild()
                        .getNodeValue();
                NodeList connProvClassList = doc
                        .getElementsByTagName("CONNPROVIDERCLASS");
                connProvClass = connProvClassList.item(0).getFirstChild()
                        .getNodeValue();
                NodeList paramsList = doc.getElementsByTagName("PARAMS");
                // Child 0 of PARAMS is assumed to be the whitespace text before the first element,
                // so one next-sibling step reaches the driver element. For children [ws, DRIVER,
                // ws, URL, ws, USER, ws, E, ws, PASSWORD], each later two-step move skips one
                // whitespace node, and the four-step move to the password skips whitespace,
                // element E and more whitespace. Reformatting or reordering the file shifts these
                // positions.
                Node params = paramsList.item(0).getChildNodes().item(0);
                Node driverNode = params.getNextSibling();
                driver = driverNode.getFirstChild().getNodeValue();
                Node urlNode = driverNode.getNextSibling().getNextSibling();
                url = urlNode.getFirstChild().getNodeValue();
                Node userNode = urlNode.getNextSibling().getNextSibling();
                user = userNode.getFirstChild().getNodeValue();
                Node passwordNode = userNode.getNextSibling().getNextSibling()
                        .getNextSibling().getNextSibling();
                password = passwordNode.getFirstChild().getNodeValue();
            } catch (Exception e) {
                throw new IllegalArgumentException(
                        Messages.getErrorMessage("POP.101.0035.com.zallador.caf.shared.diagnostics"),
                        e);
            }
        } else {
            throw new FileNotFoundException(Messages.getFormattedString(
                    "POP.101.0018.com.zallador.caf.shared.diagnostics",
                    pathToConfFile));
        }
    }

    public final String getSqlWorkerClass() {
        return sqlWorkerClass;
    }

    public final String getConnProvClass() {
        return connProvClass;
    }

    public final String getDriver() {
        return driver;
    }

    public final String getUrl() {
        return url;
    }

    public final String getUser() {
        return user;
    }

    public final String getPassword() {
        return password;
    }

    @Override
    public String toString() {
        // The password is left out, so printing or logging the object does not reveal it.
        return "DatabaseParameters [sqlWorkerClass=" + sqlWorkerClass
                + ", connProvClass=" + connProvClass + ", driver=" + driver
                + ", url=" + url + ", user=" + user + "]";
    }
}
