package com.zallador.caf.shared.task.core.model;

import com.zallador.caf.shared.task.util.XMLUtil;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A table of indexed fields: the table's own values, read by {@link #parseEx(Node)}, and a
 * {@code displayFields} element holding one {@code displayField} element per field.
 */
public abstract class BaseIndexTable extends BaseTable
{
    /**
     * One field of the table.
     */
    public abstract static class IndexedField
    {
        /**
         * The values read by parse or set through the setters. They are null until set.
         */
        protected String fieldName;
        protected String type;
        protected String bindingExpression;
        
        /**
         * Reads the field's values from its element.
         */
        public abstract void parse(Node field);
        
        /**
         * Writes the field as a new element under the parent.
         */
        protected abstract void addFieldAsNode(Document doc, Node parent);
        
        /**
         * Appends an element holding the value to the parent; a null value is left out.
         */
        protected void addNode(Document doc, Node parent, String name, String value)
        {
            if (value != null)
            {
                parent.appendChild(XMLUtil.createElementWithText(doc, null, name, value));
            }
        }
        
        public String getFieldName()
        {
            return fieldName;
        }
        
        public void setFieldName(String fieldName)
        {
            this.fieldName = fieldName;
        }
        
        public String getType()
        {
            return type;
        }
        
        public void setType(String type)
        {
            this.type = type;
        }
        
        public String getBindingExpression()
        {
            return bindingExpression;
        }
        
        public void setBindingExpression(String bindingExpression)
        {
            this.bindingExpression = bindingExpression;
        }
    }
    
    /**
     * Element names shared by the constructor and toXml.
     */
    static final String DISPLAY_FIELDS = "displayFields";
    static final String DISPLAY_FIELD = "displayField";
    
    private static final Logger logger = LoggerFactory.getLogger(BaseIndexTable.class);
    
    /**
     * Parsed fields come first, in document order, then those added later. The initializer runs
     * before the constructor body, so the list already exists when the parse loop adds to it.
     */
    protected List<IndexedField> indexedFields = new ArrayList<IndexedField>();
    
    public BaseIndexTable(String xmlSource)
    {
        super(xmlSource);
        // parseEx and createIndexedField run inside this constructor, before any subclass field
        // initializers. Overrides must not rely on subclass fields, and values they store there
        // can be overwritten by those initializers.
        Node table = getTable();
        parseEx(table);
        Node fields = XMLUtil.getSingleChildNode(table, DISPLAY_FIELDS, (String)null);
        for (Node field : XMLUtil.getChildNodeList(fields, DISPLAY_FIELD, null))
        {
            indexedFields.add(createIndexedField(field));
        }
    }
    
    /**
     * Adds a new field with the given name to the table.
     * @return the new field, for its other values to be set
     */
    public IndexedField addIndexedField(String fieldName)
    {
        // The name is not checked against existing fields, so the same name can be added twice.
        IndexedField field = createIndexedField(fieldName);
        indexedFields.add(field);
        return field;
    }
    
    /**
     * @return the table with its current values and fields, or null when it cannot be written
     */
    public String toXml()
    {
        try
        {
            // Built from the empty document each time, so the written field list comes only from
            // indexedFields.
            Document doc = XMLUtil.loadDocumentFromXML(getEmptyXmlDocument());
            Element root = doc.getDocumentElement();
            Node fields = XMLUtil.getSingleChildNode(root, DISPLAY_FIELDS, (String)null);
            for (IndexedField field : indexedFields)
            {
                // The fields are written in list order.
                field.addFieldAsNode(doc, fields);
            }
            String res = XMLUtil.serialize(root);
            // drop anything serialized before the root element
            return res.substring(res.indexOf("<" + getRootNodeName() + ">"));
        }
        catch (Exception e)
        {
            // Only the message is logged. Callers get null instead of an exception.
            logger.error(e.getMessage());
        }
        return null;
    }
    
    /**
     * Reads the table's own values from its root element.
     */
    protected abstract void parseEx(Node table);
    
    protected abstract IndexedField createIndexedField(String fieldName);
    
    protected abstract IndexedField createIndexedField(Node field);
}
