package com.zallador.caf.shared.task.core.model;

import com.zallador.caf.shared.task.util.XMLUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * A table kept as an XML document: read from the given XML text, or from the subclass's
 * empty document when none is given.
 */
public abstract class BaseTable
{
    private String xmlSource;
    private Document document;
    
    public BaseTable()
    {
    }
    
    public BaseTable(String xmlSource)
    {
        this.xmlSource = xmlSource;
    }
    
    /**
     * @return the table's document, parsed on first use
     * @throws IllegalArgumentException when the XML text cannot be parsed
     */
    public Document getDocument()
    {
        // Parsed once and cached, so every later call returns the same document and changes made
        // to it are kept.
        if (document == null)
        {
            // A table built without XML text, or with null, starts from the subclass's empty
            // document.
            String xml = xmlSource != null ? xmlSource : getEmptyXmlDocument();
            try
            {
                document = XMLUtil.loadDocumentFromXML(xml);
            }
            catch (Exception e)
            {
                // Parse failures become unchecked, naming the table's root node.
                throw new IllegalArgumentException("Cannot parse table " + getRootNodeName(), e);
            }
        }
        return document;
    }
    
    /**
     * @return the table's root element
     */
    public Node getTable()
    {
        return getDocument().getDocumentElement();
    }
    
    protected abstract String getRootNodeName();
    
    /**
     * @return the XML text of a table without values
     */
    protected abstract String getEmptyXmlDocument();
}
