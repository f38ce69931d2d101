/*
 * Scans Java archives from a class path string, from the MWS/components folder under a server
 * folder, from a deploy folder tree and optionally from a bundles info file, and writes one XML
 * document that lists each archive with its class names (or package names) and a build number. All
 * scanning runs in the seven-argument constructor, in a fixed order: optional product metadata
 * parsing, then the components folder, which records the simple names it sees. After that come the
 * deploy folder, which skips those names and adds into the same components map, and the class
 * path. Last, the components and bundles info entries are merged over the class path map. Build
 * numbers are stored as a side effect of processJarFile, keyed by File, and read back during
 * output. generateXml must then be called on the constructed instance to stream the XML; main
 * wires command-line arguments to these two steps.
 */
package com.zallador.caf.shared.diagnostics.mapper;

import com.zallador.caf.shared.diagnostics.Messages;
import com.zallador.caf.shared.diagnostics.mapper.products.ComponentsParser;
import com.zallador.caf.shared.diagnostics.mapper.products.HistoryParser;
import com.zallador.caf.shared.diagnostics.mapper.products.ProductInfo;
import com.zallador.caf.shared.diagnostics.mapper.products.PropParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * This application scan the jars from the JRE or
 * from the WEB-INF/classes folder from the deployed war, and the jars placed in
 * the components folder of the application server and creates an xml file
 * containing information about the jars and the classes they contain.
 * The xml it is written inside the application server configuration folder and
 * it has the name javaArtifactMapping.xml.
 *
 */
public class ClassPathComponentsMapper {

    private static Logger logger = LoggerFactory.getLogger(ClassPathComponentsMapper.class);

    private static final String COMPONENTS_FOLDER = "components";
    private static final String COMMENTED_LINE_START = "#";
    private static final String BUNDLE_INFO_LINE_DELIMS = ",";
    private static final String MWS = "MWS";
    private static final String NEW_LINE = "\n";
    private static final String EMPTY_STRING = "";
    private static final String XML_ATTRIBUTE_TYPE = "type";
    private static final String XML_OUTPUT_INDENT = "yes";
    private static final String JAR_FILE_EXTENSION = ".jar";
    /**
     * Used as the serializer's output encoding, so class names outside ISO-8859-1 are written as
     * character references or replaced, depending on the transformer.
     */
    private static final String XML_ENCODING = "ISO-8859-1";
    private static final String CDATA_XML = "CDATA";
    private static final String MAPPING_TYPE_CLASS = "class";
    private static final String MAPPING_TYPE_PACKAGE = "package";
    private static final String JAR_XML_ELEMENT = "jar";
    private static final String PRODUCT_XML_ELEMENT = "product";
    private static final String NAME_XML_ELEMENT = "name";
    private static final String RELATIVE_PATH_XML_ELEMENT = "relative_path";
    private static final String BUILD_NUMBER_XML_ELEMENT = "build_number";
    private static final String MAPPING_XML_ELEMENT = "mapping";
    /**
     * Name of the file that generateXml creates or overwrites inside the output (config) folder.
     */
    public static final String MAPPING_FILE_NAME = "javaArtifactMapping.xml";
    private static final String CLASSES = "classes";
    /**
     * Zip entry names use '/' on every platform, so this is also used to turn entry paths into
     * dotted names and bundles info paths into OS paths.
     */
    private static final char ZIP_DELIMITER = '/';
    private static final String PDP_FILE_EXTENSION = ".pdp";
    private static final String WAR_FILE_EXTENSION = ".war";
    private static final String UPDATE_INFO_FILE_NAME = "update.cnf";
    private static final String WEB_INF_CLASSES = "WEB-INF/classes";
    private static final String CLASS_FILE_EXTENSION = ".class";
    private static final char PACKAGE_SEPARATOR = '.';
    private static final String WEBM_BUILD_NUMBER = "webM-buildNumber";
    private static final String DEFAULT_BUILD_NUMBER = "";
    private static final String ATTRIBUTE_PRODUCTID = "productId";
    private static final String ATTRIBUTE_ID = "id";
    private static final String ATTRIBUTE_DISPLAYNAME = "displayName";
    private static final String ATTRIBUTE_VERSION = "version";
    /**
     * Placed between an existing build version and an update name in appendFixNameToBuildVersion.
     */
    private static final String SEPARATOR_BUILD_VERSION = " "; // space
    private static final char CONTENTS_SEPARATOR = '/';


    /**
     * Files to filter.
     */
    private static final FilenameFilter FILE_FILTER = new FilenameFilter() {

        // Directories are accepted so the recursive folder walks can descend into them; regular
        // files pass only with a case-sensitive .war, .pdp or .jar suffix, so "LIB.JAR" is
        // ignored.
        @Override
        public boolean accept(final File dir, final String name) {
            File file = new File(dir, name);
            boolean isValidFileName = (name.endsWith(WAR_FILE_EXTENSION)) || name.endsWith(PDP_FILE_EXTENSION)
                    || name.endsWith(JAR_FILE_EXTENSION);

            return file.isDirectory() || (file.isFile() && isValidFileName);
        }
    };

    /**
     * Install folder.
     */
    private File installContentsFolder;

    /**
     * Install folder properties.
     */
    private File installPropsFolder;

    /**
     * Install folder history.
     */
    private File installHistoryFolder;

    /**
     * Subfolder names resolved under the install folder; all three must be valid directories when
     * product parsing is enabled, or the constructor throws.
     */
    private final String FOLDER_CONTENTS = "bms";
    private final String FOLDER_PROP = "products";
    private final String FOLDER_HISTORY = "history";

    /**
     * Use Products parsing.
     */
    private boolean useProductsParsing = true;

    /**
     * The deploy folder of the application server.
     */
    private final File deployFolder;
    /**
     * The class path jars.
     */
    private final String classPath;
    /**
     * The application server installation folder.
     */
    private final String serverInstallationFolder;
    /**
     * The type of mapping that needs to be generated. This attribute could have
     * two values : class or package.
     */
    private final String mappingType;
    /**
     * Map which contains the jar file and the list of classes in this file. The
     * information comes from the class path jars, the components and deploy
     * folders and the bundles info file.
     */
    private final Map<File, List<String>> classPathMap;
    /**
     * The configuration folder of the application server. The generated xml is
     * written in this folder.
     */
    private final File configFolder;
    /**
     * Map which contains the jar file and the list of classes in this file. The
     * information comes from the application server components folder.
     */
    private Map<File, List<String>> componentsFolderMap;
    /**
     * Map the contains the jar file as key and the build number read from
     * it's manifest and update information.
     */
    private Map<File, String> jarToBuildNumberMap;

    /**
     * ProductInfos parsed from Contents
     */
    private Collection<ProductInfo> productInfos;

    /**
     * ComponentsFolder
     */
    private File componentsFolder;

    /**
     * Parsed components.
     */
    private List<String> parsedComponents = new ArrayList<String>();


    /**
     * At least five arguments are required (server, deploy, output, class path, install folder);
     * the sixth selects the mapping type and defaults to "class", and the seventh, read only when
     * a sixth is present, is the bundles info path.
     */
    public static void main(String args[]) throws TransformerConfigurationException, SAXException {

        if (args.length > 4) {
            String mapping;
            String absolutePathToBundlesInfo = null;

            if (args.length > 5) {
                mapping = args[5];
                if (args.length > 6) {
                    absolutePathToBundlesInfo = args[6];
                }
            } else {
                // by default use class mapping
                mapping = MAPPING_TYPE_CLASS;
            }

            ClassPathComponentsMapper mapper = new ClassPathComponentsMapper(args[0], args[1], args[2], args[3], args[4],
                    mapping, absolutePathToBundlesInfo);

            mapper.generateXml();
        } else {

            // With fewer than five arguments nothing is scanned; only this usage text is printed
            // to standard output.
            String message = Messages.getString("ClassPathComponentsMapper.usage") + NEW_LINE + NEW_LINE
                    + "ClassPathComponentsMapper SERVER_FOLDER DEPLOY_FOLDER OUTPUT_FOLDER CLASS_PATH INSTALL_FOLDER MAPPING_TYPE"
                    + NEW_LINE + "SERVER_FOLDER "
                    + Messages.getString("ClassPathComponentsMapper.server.folder.description") + NEW_LINE
                    + "DEPLOY_FOLDER " + Messages.getString("ClassPathComponentsMapper.deploy.folder.description")
                    + NEW_LINE + "OUPUT_FOLDER " + Messages.getString("ClassPathComponentsMapper.output.folder.description")
                    + NEW_LINE + "INSTALL_FOLDER " + Messages.getString("ClassPathComponentsMapper.install.folder.description")
                    + NEW_LINE + "MAPPING_TYPE " + Messages.getString("ClassPathComponentsMapper.mapping.type") + NEW_LINE
                    + NEW_LINE + Messages.getString("ClassPathComponentsMapper.example") + NEW_LINE
                    + "ClassPathComponentsMapper \"C:\\ZallaDor\\webMethods8\\MWS\\\" "
                    + "\"C:\\ZallaDor\\webMethods8\\MWS\\server\\default\\deploy\" \"C:\\ZallaDor\\webMethods8\\MWS\\server\\default\\config\" \""
                    + "C:\\Program Files\\Java\\jdk1.5.0_19\\bin\\\" package "
                    + "\"C:\\ZallaDor\\profiles\\MWS_default\\configuration\\org.eclipse.equinox.simpleconfigurator\\bundles.info\"" + NEW_LINE;

            System.out.println(message);
       }
    }

    /**
     * Constructs the mapper.
     *
     * @param serverFolder
     * @param deployFolder
     * @param outputFolder
     * @param classPath
     * @param mapping
     *            this parameter could have two values: class and package
     */
    public ClassPathComponentsMapper(String serverFolder, String deployFolder, String outputFolder, String classPath,
            String mapping) {
        // Passing a null install folder turns product parsing off and skips the bundles info step.
        this(serverFolder, deployFolder, outputFolder, classPath, null, mapping);
    }

    /**
     * Constructs the mapper.
     *
     * @param serverFolder
     * @param deployFolder
     * @param outputFolder
     * @param classPath
     * @param installFolder
     * @param mapping
     */
    public ClassPathComponentsMapper(String serverFolder, String deployFolder, String outputFolder, String classPath,
            String installFolder, String mapping) {

        // Passes a null bundles info path, so only the folders and class path are scanned.
        this(serverFolder, deployFolder, outputFolder, classPath, installFolder, mapping, null);
    }


    /**
     * Constructs the mapper.
     *
     * @param serverFolder
     * @param deployFolder
     * @param outputFolder
     * @param classPath
     * @param installFolder
     * @param mapping
     * @param absolutePathToBundlesInfo
     */
    public ClassPathComponentsMapper(String serverFolder, String deployFolder, String outputFolder, String classPath,
            String installFolder, String mapping, String absolutePathToBundlesInfo) {

        // Product parsing stays enabled only when an install folder is given and exists; a missing
        // folder silently disables it, whereas an existing one makes its three subfolders
        // mandatory further down.
        File install = null;

        if (installFolder == null) {
            useProductsParsing = false;
        } else {
            install = new File(installFolder);
            if (!install.exists()) {
                useProductsParsing = false;
            }
        }

        this.classPath = classPath;
        // A trailing separator is added before slashes are normalised, e.g. "C:\srv" becomes
        // "C:\srv\" and then "C:/srv/", so getRelativePath strips the whole prefix including the
        // separator and "/opt/srv2/x" is not matched by a server folder of "/opt/srv".
        String pathSeparator = System.getProperty("file.separator");
        this.jarToBuildNumberMap = new HashMap<File, String>();

        String serverFolderOSDependant;
        if (serverFolder.endsWith(pathSeparator)) {
            serverFolderOSDependant = serverFolder;
        } else {
            serverFolderOSDependant = serverFolder + pathSeparator;
        }

        this.serverInstallationFolder = serverFolderOSDependant.replace('\\', '/');

        // Anything other than exactly "package", including null or "Package", falls back to class
        // mapping.
        if ((mapping != null) && mapping.equals(MAPPING_TYPE_PACKAGE)) {
            this.mappingType = MAPPING_TYPE_PACKAGE;
        } else {
            this.mappingType = MAPPING_TYPE_CLASS;
        }

        // Both folders are checked eagerly, so an invalid deploy or output folder fails
        // construction with an exception before any scanning starts.
        this.deployFolder = new File(deployFolder);
        checkIfFolderIsValid(this.deployFolder);

        this.configFolder = new File(outputFolder);
        checkIfFolderIsValid(this.configFolder);

        // Products are parsed before any archive is scanned, although they are only consulted
        // later, in generateXml.
        if (useProductsParsing) {
            installContentsFolder = new File(install, FOLDER_CONTENTS);
            checkIfFolderIsValid(installContentsFolder);

            installPropsFolder = new File(install, FOLDER_PROP);
            checkIfFolderIsValid(installPropsFolder);

            installHistoryFolder = new File(install, FOLDER_HISTORY);
            checkIfFolderIsValid(installHistoryFolder);

            processProducts();
        }

        // The components folder must be processed before the deploy folder: processDeployFolder
        // reads parsedComponents and writes into componentsFolderMap, which is created here.
        processComponentsFolder();
        processDeployFolder(this.deployFolder);
        classPathMap = processClassPathJars();

        // For a File present in both maps the components entry replaces the class path one; in the
        // LinkedHashMap the key keeps its original class path position.
        classPathMap.putAll(componentsFolderMap);

        // Bundles info entries are merged last and so override earlier entries for the same File;
        // any failure while reading the file is logged and the mapper is still constructed without
        // those entries.
        if(absolutePathToBundlesInfo!=null){
            try{
                classPathMap.putAll(processBundlesInfo(absolutePathToBundlesInfo));
            }catch(Throwable thr){
                logger.error("Error while processBundlesInfo", thr);
            }
        }
    }

    /**
     * Returns an empty map when the file is missing or has fewer than five ancestor directories.
     * Unlike processJar, it keeps archives with an empty class list, so a listed jar that doesn't
     * exist still produces an empty jar element.
     */
    private Map<File,List<String>> processBundlesInfo(final String absolutePathBundlesInfo) throws FileNotFoundException, IOException{

        File bundlesInfoFile = new File(absolutePathBundlesInfo);
        Map<File,List<String>> result = new LinkedHashMap<File,List<String>>();

        if(bundlesInfoFile.exists()){
            File parent = bundlesInfoFile.getParentFile();
            // The parent of the file is climbed four more times, so the platform folder lies five
            // levels above bundles.info; e.g. /opt/p/profiles/X/configuration/cfg/bundles.info
            // gives /opt/p and a runtime folder of /opt/p/common/runtime.
            int counter = 0;
            // walk up from the bundles info folder to the platform install folder
            while( (parent!=null) && (counter<4)){
                parent= parent.getParentFile();
                counter ++;
            }
            if( (parent!=null) && (parent.isDirectory()) ){
                File platformInstallDir = parent;
                File runtimeDir = new File(platformInstallDir, "common");
                runtimeDir = new File(runtimeDir, "runtime");
                BufferedReader reader = null;

                try{
                    reader = new BufferedReader(new InputStreamReader(new FileInputStream(bundlesInfoFile)));

                    String line = null;
                    // Each non-comment line is split on commas and the first token ending in .jar
                    // (case-insensitive) is used with any leading "file:" removed; lines without
                    // such a token are skipped.
                    while((line = reader.readLine())!=null){
                        if(line.startsWith(COMMENTED_LINE_START)){
                            continue;
                        }
                        StringTokenizer st = new StringTokenizer(line, BUNDLE_INFO_LINE_DELIMS);
                        String jarRelativePath= null;
                        while(st.hasMoreTokens()){
                            String token = st.nextToken();
                            if(token.toLowerCase().endsWith(JAR_FILE_EXTENSION)){
                                jarRelativePath = token.replaceFirst("^file:", EMPTY_STRING);
                                break;
                            }
                        }
                        if(jarRelativePath!=null){
                            // Turns the forward-slash path into an OS path resolved under the
                            // runtime folder, e.g. "org.foo,1.0,plugins/org.foo.jar,4,false" maps
                            // to common/runtime/plugins/org.foo.jar; the char is concatenated with
                            // an empty string to get the CharSequence overload of replace.
                            jarRelativePath = jarRelativePath.replace(ZIP_DELIMITER+EMPTY_STRING,System.getProperty("file.separator"));
                            File jarFile = new File(runtimeDir, jarRelativePath);
                            List<String>classes = processJarFile(jarFile);
                            result.put(jarFile, classes);
                        }
                    }

                }finally{
                    if(reader!=null){
                        try{
                            reader.close();
                        }catch(IOException ioEx){
                            throw ioEx;
                        }
                    }

                }

            }
        }
        return result;
    }

    /**
     * The three parsers run in sequence on the same collection, and any exception is only logged.
     * If parseContents fails, productInfos stays null and no product data is used; a later failure
     * leaves products partly filled, without props or display names.
     */
    private void processProducts() {
        try {

            productInfos = ComponentsParser.parseContents(installContentsFolder.getAbsolutePath());
            PropParser.addPropsToProductInfos(installPropsFolder.getAbsolutePath(), productInfos);
            HistoryParser.addDisplayNameAndVersionToProductInfos(installHistoryFolder.getAbsolutePath(), productInfos);


        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
        }
    }

    /**
     * A product matches when the archive's slash-separated relative path equals its install dir,
     * '/', and a component path, e.g. install dir "MWS" with component "lib/a.jar" matches
     * "MWS/lib/a.jar". With no install dir the component path is compared alone. The first
     * matching product in iteration order wins, and null means no match or parsing disabled.
     */
    private ProductInfo getProductInfoForArchive(String archivePath) {

        if (useProductsParsing) {
            if (productInfos != null) {
                for (ProductInfo productInfo : productInfos) {
                    Set<String> cPaths = productInfo.getComponentPaths();

                    if (cPaths != null) {

                        String prefix = productInfo.getInstallDir();

                        if (prefix == null) {
                            prefix = EMPTY_STRING;
                        } else {
                            prefix += CONTENTS_SEPARATOR;
                        }

                        for (String path : cPaths) {

                            path = prefix + path;

                            if (archivePath.equals(path)) {
                                return productInfo;
                            }
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * Process the application server components folder.
     */
    private void processComponentsFolder(){

        // The components folder is resolved as <server folder>/MWS/components and must exist,
        // otherwise construction fails.
        File mwsFolder = new File(this.serverInstallationFolder, MWS);
        componentsFolder = new File(mwsFolder, COMPONENTS_FOLDER);
        checkIfFolderIsValid(componentsFolder);
        componentsFolderMap = processComponentsFolder(componentsFolder);


    }

    /**
     * Process the components folder
     *
     * @param componentsFolder
     * @return a Map which contains the jar file and the list of classes in this
     *         file.
     */
    private Map<File, List<String>> processComponentsFolder(final File componentsFolder) {
        // Passing true records every accepted file name in parsedComponents so processDeployFolder
        // can skip duplicates by name.
        return processJarsInFolder(componentsFolder, true);
    }


    /**
     * Process the class path jars.
     *
     * @return a Map which contains the jar file and the list of classes in this
     *         file.
     */
    private Map<File, List<String>> processClassPathJars() {

        // A null class path gives an empty map. Otherwise the string is split on the platform path
        // separator (";" on Windows, ":" elsewhere), and entries that are directories, missing or
        // not zip files yield no classes and are left out.
        Map<File, List<String>> result;

        if (classPath == null) {
            result = new LinkedHashMap<File, List<String>>();
        } else {

            String pathSeparator = System.getProperty("path.separator");
            String[] splittedClassPath = classPath.split(pathSeparator);

            result = new LinkedHashMap<File, List<String>>();
            for (String classPathJar : splittedClassPath) {
                processJar(result, classPathJar);
            }
        }

        return result;
    }

    /**
     * Archives with no class entries, including ones that could not be opened, are not added,
     * though their build number has already been recorded by processJarFile.
     */
    private void processJar(Map<File, List<String>> result, final String jarFile) {

        File file = new File(jarFile);
        List<String> classesInJarFile = processJarFile(file);

        if (!classesInJarFile.isEmpty()) {
            result.put(file, classesInJarFile);
        }
    }


    /**
     * Process the deploy folder of the application server.
     *
     * @param folderToProcess
     */
    private void processDeployFolder(final File folderToProcess) {

        final File[] fileList = folderToProcess.listFiles(FILE_FILTER);
        for (File file : fileList) {
            if (file.isDirectory()) {
                if (file.canRead()) {
                    processDeployFolder(file);
                } else {
                    String path;
                    try {
                        path = file.getCanonicalPath();
                    } catch (Exception x) {
                        path = file.getName();
                    }
                    System.out.println("WARN Can not read " + path + " skipping");
                }
            } else {
                // The skip compares simple file names only, so a deploy archive sharing a name
                // with any components archive is ignored even if it sits in a different folder.
                if(!this.parsedComponents.contains(file.getName())){
                    List<String> classesInJar = processJarFile(file);
                    if (!classesInJar.isEmpty()) {
                        // Deploy archives go into componentsFolderMap rather than a separate map,
                        // so they are merged over the class path with the same priority as
                        // components.
                        componentsFolderMap.put(file, classesInJar);
                    }
                }
            }
        }
    }

    /**
     * Compute the map of jars from a folder.
     *
     * @param folderToProcess
     * @param addProcessedToParsedFiles
     * @return
     */
    private Map<File, List<String>> processJarsInFolder(final File folderToProcess,
            boolean addProcessedToParsedFiles) {

        // Subfolder results are merged depth-first into one LinkedHashMap, so entries appear in
        // the order listFiles returns them at each level.
        Map<File, List<String>> map = new LinkedHashMap<File, List<String>>();

        File[] fileList = folderToProcess.listFiles(FILE_FILTER);

        for (File file : fileList) {

            if (file.isDirectory()) {
                Map<File, List<String>> subFolderMap = processJarsInFolder(file, addProcessedToParsedFiles);
                map.putAll(subFolderMap);
            } else {
                // The name is recorded before the archive is opened, so even archives without
                // classes block same-named deploy files.
                if (addProcessedToParsedFiles) {
                    this.parsedComponents.add(file.getName());
                }
                List<String> classesInJar = processJarFile(file);
                if (!classesInJar.isEmpty()) {
                    map.put(file, classesInJar);
                }
            }
        }

        return map;
    }

    /**
     * It populates the map that contains the jar file and the list of classes
     * in this file.
     *
     * @param file
     *            the jar file that needs to be processed
     * @return list of classes in the jar
     */
    private List<String> processJarFile(File file) {

        // The archive is opened twice, first as a JarFile for the build number and then as a
        // ZipFile for the entries.
        ZipFile zipFile = null;

        String buildNumberinfo = null;

        try{
            // read build version from file
            buildNumberinfo = getJarBuildVersion( file );
        }catch(Throwable thr){
            buildNumberinfo = DEFAULT_BUILD_NUMBER;//empty string
        }

        // Recorded even when the archive cannot be opened below, so this map can hold files that
        // never reach classPathMap.
        jarToBuildNumberMap.put(file, buildNumberinfo);

        try {

            zipFile = new ZipFile(file, ZipFile.OPEN_READ);

            // The list is built completely before the finally block closes the zip file.
            return getClassesInJar(zipFile);

        } catch (final IOException e) {
            // A missing, unreadable or non-zip file produces an empty list, which callers treat as
            // "nothing to map".
            return Collections.emptyList();
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException ex) {
                    logger.error("Error while closing zipFile " + zipFile.getName(), ex);
                }
            }
        }
    }

    /**
     * Writes e.g. <mapping type="class"><jar name="a.jar" relative_path="lib/a.jar"
     * build_number="9.0" productId="p"><class name="com.x.A"/></jar><product id="p"
     * displayName="P" version="9.0"/></mapping>, with all jars first and products after them.
     */
    public void generateXml() throws TransformerConfigurationException, SAXException {

        // The cast requires the default TransformerFactory to support SAX, which
        // newTransformerHandler depends on.
        SAXTransformerFactory transformerFactory = (SAXTransformerFactory) TransformerFactory.newInstance();

        TransformerHandler transformerHandler = transformerFactory.newTransformerHandler();
        Transformer serializer = transformerHandler.getTransformer();

        serializer.setOutputProperty(OutputKeys.ENCODING, XML_ENCODING);

        serializer.setOutputProperty(OutputKeys.INDENT, XML_OUTPUT_INDENT);

        File mappingFile = new File(this.configFolder, MAPPING_FILE_NAME);

        StreamResult streamResult = new StreamResult(mappingFile);
        transformerHandler.setResult(streamResult);
        transformerHandler.startDocument();

        AttributesImpl attributes = new AttributesImpl();

        attributes.addAttribute(EMPTY_STRING, EMPTY_STRING, XML_ATTRIBUTE_TYPE, CDATA_XML, this.mappingType);

        transformerHandler.startElement(EMPTY_STRING, EMPTY_STRING, MAPPING_XML_ELEMENT, attributes);

        processJars(transformerHandler);

        // Product elements are written only when parsing was enabled and parseContents produced a
        // collection.
        if (useProductsParsing && (productInfos != null)) {
            addProductsToXML(transformerHandler);
        }

        transformerHandler.endElement(EMPTY_STRING, EMPTY_STRING, MAPPING_XML_ELEMENT);
        transformerHandler.endDocument();
    }

    /**
     * Products without a canonical name are skipped entirely; display name and version are added
     * only when present.
     */
    private void addProductsToXML(TransformerHandler transformerHandler) throws SAXException {

        // write product information in xml
        AttributesImpl jarAttributes = new AttributesImpl();

        for (ProductInfo pInfo : productInfos) {

            // The one attributes object is reused, so it is cleared first to keep the previous
            // product's values from leaking into this element.
            jarAttributes.clear();

            if (pInfo.getCanonicalName() != null) {

                jarAttributes.addAttribute(EMPTY_STRING, EMPTY_STRING, ATTRIBUTE_ID, CDATA_XML, pInfo.getCanonicalName());

                if (pInfo.getDisplayName() != null) {
                    jarAttributes
                            .addAttribute(EMPTY_STRING, EMPTY_STRING, ATTRIBUTE_DISPLAYNAME, CDATA_XML, pInfo.getDisplayName());
                }

                if (pInfo.getVersion() != null) {
                    jarAttributes.addAttribute(EMPTY_STRING, EMPTY_STRING, ATTRIBUTE_VERSION, CDATA_XML, pInfo.getVersion());
                }

                transformerHandler.startElement(EMPTY_STRING, EMPTY_STRING, PRODUCT_XML_ELEMENT, jarAttributes);
                transformerHandler.endElement(EMPTY_STRING, EMPTY_STRING, PRODUCT_XML_ELEMENT);
            }
        }
    }

    /**
     * Process the jar file and write this information in the xml.
     *
     * @param transformerHandler
     * @throws SAXException
     */
    private void processJars(TransformerHandler transformerHandler) throws SAXException {


        // Jars are written in classPathMap insertion order: class path entries first, then
        // components and deploy entries not already present, then bundles info entries.
        AttributesImpl jarAttributes = new AttributesImpl();
        Set<File> jars = this.classPathMap.keySet();
        for (File jar : jars) {
            jarAttributes.clear();
            jarAttributes.addAttribute(EMPTY_STRING, EMPTY_STRING, NAME_XML_ELEMENT, CDATA_XML, jar.getName());

            // The relative path is used both as the XML attribute and as the key for product
            // matching, so both depend on the server folder prefix.
            String relativePath = getRelativePath(jar);

            ProductInfo pInfo = getProductInfoForArchive(relativePath);

            jarAttributes.addAttribute(EMPTY_STRING, EMPTY_STRING, RELATIVE_PATH_XML_ELEMENT, CDATA_XML, relativePath);

            String buildNumber = getBuildNumber(jar);
            jarAttributes.addAttribute(EMPTY_STRING, EMPTY_STRING, BUILD_NUMBER_XML_ELEMENT, CDATA_XML, buildNumber);

            // productId is added only when the archive matched a product that has a canonical
            // name.
            if ((pInfo != null) && (pInfo.getCanonicalName() != null)) {

                jarAttributes
                        .addAttribute(EMPTY_STRING, EMPTY_STRING, ATTRIBUTE_PRODUCTID, CDATA_XML, pInfo.getCanonicalName());
            }

            transformerHandler.startElement(EMPTY_STRING, EMPTY_STRING, JAR_XML_ELEMENT, jarAttributes);

            List<String> listClasses = this.classPathMap.get(jar);
            processClasses(transformerHandler, listClasses);

            transformerHandler.endElement(EMPTY_STRING, EMPTY_STRING, JAR_XML_ELEMENT);
        }
    }


    /**
     * Write the information about the classes in the xml file.
     *
     * @param handler
     * @param listClasses
     * @throws SAXException
     */
    private void processClasses(TransformerHandler handler, List<String> listClasses) throws SAXException {

        // The element name is the mapping type itself, so class mode emits <class name=.../> and
        // package mode emits <package name=.../>; an empty list leaves the jar element without
        // children.
        AttributesImpl attributes = new AttributesImpl();
        for (String className : listClasses) {

            attributes.clear();
            attributes.addAttribute(EMPTY_STRING, EMPTY_STRING, NAME_XML_ELEMENT, CDATA_XML, className);

            handler.startElement(EMPTY_STRING, EMPTY_STRING, this.mappingType, attributes);
            handler.endElement(EMPTY_STRING, EMPTY_STRING, this.mappingType);
        }
    }

    /**
     * Generate the relative path of the <code>file</code> icluded in the war or
     * in the MWS installation folder path.
     *
     * @param file
     *            the file on which the relative path needs to be computed
     * @return the relative path
     */
    private String getRelativePath(final File file) {

        // Backslashes are normalised before a case-sensitive prefix check; e.g. server "C:/srv/"
        // and file C:\srv\MWS\components\a.jar give "MWS/components/a.jar", while files outside
        // the server folder keep their full slash-separated absolute path.
        String path = file.getAbsolutePath();
        path = path.replace('\\', '/');

        if (path.startsWith(this.serverInstallationFolder)) {
            path = path.substring(this.serverInstallationFolder.length());
        }

        return path;
    }

    /**
     * Get the build number for the <code>file</code>.
     *
     * @param file
     *            the file on which the build number needs to be found
     * @return the build number, otherwise a empty string is returned
     */
    private String getBuildNumber(final File file) {

        // Files never passed through processJarFile have no entry here and get the empty default.
        String buildNumber = this.jarToBuildNumberMap.get(file);

        if (buildNumber == null) {
            buildNumber = DEFAULT_BUILD_NUMBER;
        }

        return buildNumber;
    }

    /**
     * Checks that the folder exists, is a directory and can be read.
     *
     * @param installFolder
     */
    private void checkIfFolderIsValid(final File installFolder) {
        // Checks run in order of existence, then type, then readability; the first two fail with
        // IllegalArgumentException and the last with IllegalStateException, each message ending
        // with the folder path.
        if (!installFolder.exists()) {
            throw new IllegalArgumentException(
                    Messages.getErrorMessage("POP.101.0001.com.zallador.caf.shared.diagnostics", (Object[]) null)
                            + installFolder.getPath());
        }

        if (!installFolder.isDirectory()) {
            throw new IllegalArgumentException(
                    Messages.getErrorMessage("POP.101.0002.com.zallador.caf.shared.diagnostics", (Object[]) null)
                            + installFolder.getPath());
        }

        if (!installFolder.canRead()) {
            throw new IllegalStateException(
                    Messages.getErrorMessage("POP.101.0003.com.zallador.caf.shared.diagnostics", (Object[]) null)
                            + installFolder.getPath());
        }
    }

    /**
     * Computes the list of classes which are located in the archive. The
     * package of the class is added in front of the class name.
     *
     * @param jarFile
     * @return
     */
    private List<String> getClassesInJar(final ZipFile jarFile) {
        // Only non-directory entries ending in .class are mapped. E.g.
        // "WEB-INF/classes/com/x/A.class" becomes "com.x.A", or "com.x" in package mode, and an
        // inner class "com/x/A$B.class" becomes "com.x.A$B".
        Enumeration<? extends ZipEntry> zipEntries = jarFile.entries();

        // The set removes duplicates while keeping first-seen order, which matters in package mode
        // where every class of a package collapses to one name.
        Set<String> result = new LinkedHashSet<String>();
        while (zipEntries.hasMoreElements()) {
            ZipEntry entry = zipEntries.nextElement();

            String entryName = entry.getName();
            boolean isJavaClassFile = !entry.isDirectory() && entryName.endsWith(CLASS_FILE_EXTENSION);

            if (!isJavaClassFile) {
                continue;
            }

            // The "classes" prefix is stripped before the "WEB-INF/classes" prefix, and the .class
            // suffix is cut before slashes become dots.
            entryName = removeClassesPrefix(entryName);
            entryName = removeWebInfPrefix(entryName);
            entryName = removeClassExtension(entryName);
            entryName = entryName.replace(ZIP_DELIMITER, PACKAGE_SEPARATOR);

            if (this.mappingType.equalsIgnoreCase(MAPPING_TYPE_PACKAGE)) {
                entryName = removeClassName(entryName);
            }

            result.add(entryName);
        }
        return new LinkedList<String>(result);
    }

    /**
     * If the entryName starts with "classes/" prefix then this is removed
     *
     * @param entryName
     * @return
     */
    private String removeClassesPrefix(final String entryName) {

        // Drops the prefix plus the one character after it, e.g. "classes/com/x/A.class" becomes
        // "com/x/A.class".
        String result;
        if (entryName.startsWith(CLASSES)) {
            result = entryName.substring(CLASSES.length() + 1);
        } else {
            result = entryName;
        }
        return result;
    }

    /**
     * Removes the simple class name from the fully qualified class name,
     * leaving the package name.
     *
     * @param className
     * @return
     */
    private String removeClassName(final String className) {
        // Keeps everything before the last dot, e.g. "com.x.A" gives "com.x"; a class in the
        // default package has no dot and keeps its own name.
        int index = className.lastIndexOf(PACKAGE_SEPARATOR);
        String result;
        if (index > -1) {
            result = className.substring(0, index);
        } else {
            result = className;
        }
        return result;
    }

    /**
     * This method removes the .class file extension from the
     * <code>entryName</code>.
     *
     * @param entryName
     * @return
     */
    private String removeClassExtension(final String entryName) {
        // Cuts the last six characters unconditionally, so callers must pass names already known
        // to end with .class.
        int index = CLASS_FILE_EXTENSION.length();
        return entryName.substring(0, entryName.length() - index);
    }

    /**
     * Removes the prefix of WEB-INF/classes if exists
     *
     * @param entryName
     * @return
     */
    private String removeWebInfPrefix(final String entryName) {
        // The extra character removed is the slash after the prefix, e.g.
        // "WEB-INF/classes/com/x/A.class" becomes "com/x/A.class".
        String result = entryName;
        if (result.startsWith(WEB_INF_CLASSES)) {
            result = result.substring(WEB_INF_CLASSES.length() + 1);
        }
        return result;
    }

    /**
     * Appends the Fix Name to the Build Version if it exists.
     * @param buildVersion
     * @param fixName
     * @return
     */
    private String appendFixNameToBuildVersion(String buildVersion, String fixName) {

        // E.g. "9.0.42" and "Fix3" give "9.0.42 Fix3", while an empty build version gives just
        // "Fix3" with no leading space.
        StringBuilder result = new StringBuilder();
        result.append(buildVersion);
        if (buildVersion.length() > 0) {
            result.append(SEPARATOR_BUILD_VERSION);
        }
        result.append(fixName);

        return result.toString();
    }

    /**
     * Reads the Build version from Jar File.
     *
     * @param file
     * @return
     * @throws Exception
     */
    private String getJarBuildVersion(File file) throws Exception {

        // Exceptions propagate to processJarFile, which replaces the whole result with the empty
        // default, so a failure reading update.cnf also discards a version already read from the
        // manifest.
        JarFile jarFile = null;

        String buildNumber = DEFAULT_BUILD_NUMBER;

        try {
            jarFile = new JarFile(file);
            Manifest manifest = jarFile.getManifest();
            if (manifest != null) {
                // getEntries returns only the named per-entry sections of the manifest; attributes
                // in the main section are not read here.
                Map<String, Attributes> manifestEntries = manifest.getEntries();
                for (Map.Entry<String, Attributes> entry : manifestEntries.entrySet()) {
                    String releaseVersion = entry.getValue().getValue(Attributes.Name.IMPLEMENTATION_VERSION);
                    String webmBuildNumber = entry.getValue().getValue(WEBM_BUILD_NUMBER);
                    boolean attributesRead = false;

                    // Sections are scanned in map order until one supplies a non-empty attribute.
                    // Implementation-Version "9.0" with build number "42" gives "9.0.42", and a
                    // build number alone gives ".42".
                    if ((releaseVersion != null) && (releaseVersion.length() > 0)) {
                        buildNumber = releaseVersion;
                        attributesRead = true;
                    }

                    if ((webmBuildNumber != null) && (webmBuildNumber.length() > 0)) {
                        buildNumber = buildNumber + PACKAGE_SEPARATOR + webmBuildNumber;
                        attributesRead = true;
                    }

                    if (attributesRead) {
                        break;
                    }
                }
            }

            // Only the first entry whose name ends with update.cnf, in any folder of the archive,
            // is used.
            Enumeration<JarEntry> entries = jarFile.entries();
            JarEntry updateCNF = null;
            while (entries.hasMoreElements()) {
                JarEntry jarEntry = entries.nextElement();
                if (jarEntry.getName().endsWith(UPDATE_INFO_FILE_NAME)) {
                    updateCNF = jarEntry;
                    break;
                }
            }

            if (updateCNF != null) {
                InputStream updateCNFStream = jarFile.getInputStream(updateCNF);
                Properties properties = new Properties();
                properties.load(updateCNFStream);
                // If the properties have an updateName, it is appended to whatever build number
                // was found, even an empty one.
                String updateName = (String) properties.get("updateName");
                if (updateName != null) {
                    buildNumber = this.appendFixNameToBuildVersion(buildNumber, updateName);
                }
            }
        } finally {
            if (jarFile != null) {
                jarFile.close();
            }
        }

        return buildNumber;
    }
}
