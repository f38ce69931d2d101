package com.zallador.caf.shared.task.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * XML Utility class
 */
public class XMLUtil {

    /**
     * Find node by path.
     * 
     * @param Parent node.
     * @param Array path.
     * @return node
     */
    public static Node findNodeByPath(final Node parent, final String[] path) {
        // Walks one child level per segment. Each segment is a name with an optional zero-based
        // index. For example, {"rules", "rule[2]"} selects the third rule child of the first rules
        // child. An empty path returns parent itself.
        Node currentNode = parent;

        for (String aPath : path) {
            String pathElement = aPath;
            int index = 0;

            // Strips a trailing "[n]", so "rule[2]" gives name "rule" and index 2. A non-numeric
            // index throws NumberFormatException.
            if (pathElement.endsWith("]")) { //$NON-NLS-1$
                pathElement = pathElement.substring(0, pathElement.length() - 1);
                final int lastIndex = pathElement.lastIndexOf("["); //$NON-NLS-1$
                index = Integer.parseInt(pathElement.substring(lastIndex + 1, pathElement.length()));
                pathElement = pathElement.substring(0, lastIndex);
            }

            // A null namespace means a segment matches on local or qualified name in any
            // namespace.
            final List<Node> childNodes = getChildNodeList(currentNode, pathElement, null);
            // A missing step ends the walk with null rather than an exception.
            if (childNodes.size() <= index) {
                return null;
            }
            currentNode = childNodes.get(index);
        }
        return currentNode;
    }

    /**
     * Get single child node.
     * 
     * @param Parent node.
     * @param child node local name.
     * @param child namespaceUri.
     * @return node
     */
    public static Node getSingleChildNode(final Node parentNode, final String childNodeLocalName,
            final String childNamespaceURI) {
        return getSingleChildNode(parentNode, childNodeLocalName, new String[] { childNamespaceURI });
    }

    /**
     * Get single child node.
     * 
     * @param Parent node.
     * @param child node local name.
     * @param child namespaceUri.
     * @return node
     */
    private static Node getSingleChildNode(final Node parentNode, final String childNodeLocalName,
            final String[] childNamespaceURIs) {
        // HashSet keeps a null entry, so a null URI here matches only nodes in no namespace. In
        // getChildNodeList, null instead turns the namespace check off.
        final Set<String> uriSet = new HashSet<>();
        Collections.addAll(uriSet, childNamespaceURIs);

        if (parentNode != null) {
            final NodeList nodeList = parentNode.getChildNodes();
            for (int i = 0; i < nodeList.getLength(); i++) {
                final Node node = nodeList.item(i);
                // The first child matching both name and namespace wins; later matches are
                // ignored.
                if ((childNodeLocalName.equals(node.getLocalName()) || childNodeLocalName
                        .equals(node.getNodeName())) && uriSet.contains(node.getNamespaceURI())) {
                    return node;
                }
            }
        }
        return null;
    }

    /**
     * Get list of child nodes.
     * 
     * @param Parent node.
     * @param child node localNames.
     * @param child nodes namespaceUris.
     * @return nodeList
     */
    public static List<Node> getChildNodeList(final Node parentNode, final String childNodeLocalName,
            final String childNamespaceURI) {
        // With null, the namespace is not checked at all.
        if (childNamespaceURI == null) {
            return getChildNodeList(parentNode, new String[] { childNodeLocalName }, null);
        }
        return getChildNodeList(parentNode, new String[] { childNodeLocalName }, new String[] { childNamespaceURI });
    }

    /**
     * Get list of child nodes.
     * 
     * @param Parent node.
     * @param child node localNames.
     * @param child nodes namespaceUris.
     * @return nodeList
     */
    private static List<Node> getChildNodeList(final Node parentNode, final String[] childNodeLocalNames,
            final String[] childNamespaceURIs) {
        Set<String> uriSet = null;
        if (childNamespaceURIs != null) {
            uriSet = new HashSet<>();
            Collections.addAll(uriSet, childNamespaceURIs);
        }

        final List<String> childNodeLocalNamesList = Arrays.asList(childNodeLocalNames);
        final List<Node> childNodeList = new ArrayList<>();

        if (parentNode != null) {
            final NodeList nodeList = parentNode.getChildNodes();
            for (int i = 0; i < nodeList.getLength(); i++) {
                final Node node = nodeList.item(i);
                // Without URIs, a node matches on local or qualified name. With URIs only the
                // local name counts, so a prefixed name such as "t:rule" never matches there.
                if (uriSet == null) {
                    if (childNodeLocalNamesList.contains(node.getLocalName()) || childNodeLocalNamesList
                            .contains(node.getNodeName())) {
                        childNodeList.add(node);
                    }
                } else if (childNodeLocalNamesList.contains(node.getLocalName())
                        && uriSet.contains(node.getNamespaceURI())) {
                    childNodeList.add(node);
                }
            }
        }
        return childNodeList;
    }

    /**
     * Get Node text.
     * 
     * @param node
     * @return null or node text string
     */
    public static String getNodeText(final Node node) {
        if (node == null) {
            return null;
        }
        String textValue = null;

        if (node instanceof Text) {
            textValue = node.getNodeValue();
        } else {
            // Only the first child is read. Text after a leading element, or in later children, is
            // ignored.
            final Node child = node.getFirstChild();
            if (child instanceof Text) {
                final Text textNode = (Text) child;
                textValue = textNode.getNodeValue();
            }
            // Text and CDATA sections are also CharacterData, so this repeats the Text case. A
            // leading comment is returned as its content.
            if (child instanceof CharacterData) {
                final CharacterData cdataNode = (CharacterData) child;
                textValue = cdataNode.getNodeValue();
            }
        }

        if (textValue == null) {
            return null;
        }
        // Whitespace-only content yields an empty string, not null.
        return textValue.trim();
    }

    /**
     * Set text to node.
     * 
     * @param node
     * @param text
     */
    private static void setNodeText(final Node node, final String text) {
        if (node == null) {
            return;
        }

        if (node instanceof Text) {
            node.setNodeValue(text);
        } else {
            // Only a first child that is character data is overwritten. If the first child is an
            // element, the node is left unchanged.
            Node child = node.getFirstChild();
            if (child != null) {
                if (child instanceof Text) {
                    final Text textNode = (Text) child;
                    textNode.setNodeValue(text);
                }
                if (child instanceof CharacterData) {
                    final CharacterData cdataNode = (CharacterData) child;
                    cdataNode.setNodeValue(text);
                }
            } else {
                // An empty element gets a fresh text node.
                child = node.getOwnerDocument().createTextNode(text);
                node.appendChild(child);
            }
        }
    }

    /**
     * Create element.
     * 
     * @param parent node
     * @param element name
     * @return new created element
     */
    public static Node createElement(final Node parent, final String name) {
        // A document holds one root element. The new element becomes the root if none exists;
        // otherwise it is appended under the root rather than beside it.
        if (parent instanceof Document) {
            final Node newNode = ((Document) parent).createElement(name);
            final Node root = ((Document) parent).getDocumentElement();
            return root == null ? parent.appendChild(newNode) : root.appendChild(newNode);
        } else {
            final Node newNode = parent.getOwnerDocument().createElement(name);
            return parent.appendChild(newNode);
        }
    }

    /**
     * Create element with text.
     * 
     * @param ownerDocument
     * @param elementNamespaceURI
     * @param elementLocalName
     * @param bodyText
     * @return the new created element
     */
    public static Element createElementWithText(final Document ownerDocument, final String elementNamespaceURI,
            final String elementLocalName, final String bodyText) {
        // The element is created detached; the caller must append it.
        final Element childElement = ownerDocument.createElementNS(elementNamespaceURI, elementLocalName);
        setNodeText(childElement, bodyText);
        return childElement;
    }

    /**
     * Load document from XML.
     *
     * @param xml
     *            the xml
     * @return the document
     * @throws ParserConfigurationException
     * @throws FactoryConfigurationError
     * @throws SAXException
     * @throws IOException
     */
    public static Document loadDocumentFromXML(final String xml) throws ParserConfigurationException,
            FactoryConfigurationError,
            SAXException, IOException {
        return loadDocumentFromReader(new StringReader(xml));
    }

    /**
     * Load document from a reader.
     *
     * @param reader
     *            the reader.
     * @return the document.
     * @throws ParserConfigurationException
     * @throws FactoryConfigurationError
     * @throws SAXException
     * @throws IOException
     */
    public static Document loadDocumentFromReader(final Reader reader) throws ParserConfigurationException,
            FactoryConfigurationError, SAXException, IOException {
        return _loadDocument(new InputSource(reader));
    }

    /**
     * Render a document as a byte array.
     *
     * @param document
     *            the document.
     * @return the document as a byte array.
     * @throws IOException
     * @throws TransformerException
     */
    public static byte[] docToBytes(final Document document) throws IOException, TransformerException {
        final TransformerFactory transformerFactory = TransformerFactory.newInstance();
        final Transformer transformer = transformerFactory.newTransformer();
        // The output keeps the XML declaration, unlike format.
        transformer.setOutputProperty(OutputKeys.INDENT, "yes"); //$NON-NLS-1$

        // XMLOutput standard output style
        transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2"); //$NON-NLS-1$ //$NON-NLS-2$
        final DOMSource source = new DOMSource(document);
        try (ByteArrayOutputStream bos = new ByteArrayOutputStream()) {
            final StreamResult result = new StreamResult(bos);
            transformer.transform(source, result);
            final byte[] resultData = bos.toByteArray();
            return resultData;
        }

    }

    /**
     * Serialize Element.
     * 
     * @param input Element.
     * @return serialized Element.
     * @throws IOException
     */
    public static String serialize(final Element elem) throws IOException {
        final StringWriter out = new StringWriter();
        // Indenting is off, so no whitespace is added between elements.
        final OutputFormat xmlFormat = new OutputFormat("text/xml", "UTF-8", false); //$NON-NLS-1$ //$NON-NLS-2$
        final XMLSerializer xmlSerializer = new XMLSerializer(out, xmlFormat);
        xmlSerializer.serialize(elem);
        return out.toString();
    }

    /**
     * Format xml.
     * 
     * @param input xml document.
     * @return indented xml string.
     * @throws ParserConfigurationException
     * @throws FactoryConfigurationError
     * @throws SAXException
     * @throws IOException
     * @throws TransformerException
     */
    public static String format(final Document xml) throws ParserConfigurationException, FactoryConfigurationError,
            SAXException, IOException, TransformerException {
        final TransformerFactory tf = TransformerFactory.newInstance();
        final Transformer transformer = tf.newTransformer();
        transformer.setOutputProperty(OutputKeys.INDENT, "yes"); //$NON-NLS-1$
        // Output starts at the root element with no XML declaration, unlike docToBytes.
        transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");  //$NON-NLS-1$
        transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");  //$NON-NLS-1$
        transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2"); //$NON-NLS-1$ //$NON-NLS-2$

        final DOMSource domSource = new DOMSource(xml);

        try (ByteArrayOutputStream bos = new ByteArrayOutputStream()) {
            final StreamResult result = new StreamResult(bos);
            transformer.transform(domSource, result);
            return bos.toString();
        }
    }

    /**
     * Update element.
     * 
     * @param Parent node.
     * @param Node tag name.
     * @param Tag value.
     * @return void.
     */
    public static void updateElementValue(final Node node, final String tagName, final String value) {
        // Every direct child with this qualified name is updated, not only the first;
        // grandchildren are not searched. setTextContent replaces all content of each matched
        // child.
        final NodeList nodes = node.getChildNodes();
        Node nodeElement = null;
        for (int i = 0; i < nodes.getLength(); i++) {
            nodeElement = nodes.item(i);
            if (nodeElement.getNodeName().equals(tagName)) {
                nodeElement.setTextContent(value);
            }
        }
    }

    /**
     * Create New Document.
     * 
     * @return new Document.
     * @throws ParserConfigurationException
     */
    public static Document createNewDocument() throws ParserConfigurationException {
        final DocumentBuilderFactory documentFactory = DocumentBuilderFactory.newInstance();
        final DocumentBuilder documentBuilder = documentFactory.newDocumentBuilder();
        return documentBuilder.newDocument();
    }

    /**
     * Load document.
     * 
     * @param InputSource.
     * @return document.
     * @throws ParserConfigurationException
     * @throws FactoryConfigurationError
     * @throws SAXException
     * @throws IOException
     */
    private static Document _loadDocument(final InputSource inputSource) throws ParserConfigurationException,
            FactoryConfigurationError,
            SAXException, IOException {
        final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // The lookup helpers need this. Without namespace awareness, parsed nodes report a null
        // local name and namespace URI, so lookups with a namespace never match.
        factory.setNamespaceAware(true);
        // do not resolve external entities or DTDs while parsing
        factory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
        factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
        // This feature name is specific to Xerces. setFeature throws ParserConfigurationException
        // on a parser that does not support it.
        factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //$NON-NLS-1$
        // Entity references stay in the tree as their own nodes. When one is the first child,
        // getNodeText returns null for that element.
        factory.setExpandEntityReferences(false);
        final DocumentBuilder builder = factory.newDocumentBuilder();
        return builder.parse(inputSource);
    }

}
