/*
 * Models a display index table that is read from and written to XML with a displayIndexTable root,
 * a table name, a display table name and a list of display fields. The class overrides hooks of
 * BaseIndexTable: it supplies the root element name, reads the table-level names in parseEx,
 * builds field objects from XML nodes or bare names, and produces the blank XML template. The
 * nested field class reads each field's child elements and writes them back as displayField
 * elements. isDBNameInUse searches the inherited field list by display name.
 */
package com.zallador.caf.shared.task.core.model;

import com.zallador.caf.shared.task.util.XMLUtil;
import com.talrero.caf.common.StringTools;
import com.talrero.rtl.encode.XMLEncoder;

import java.text.MessageFormat;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class IndexedFieldTable extends BaseIndexTable
{
    /**
     * One display field; every property stays null until parse or a setter supplies it.
     */
    public static class IndexedField extends BaseIndexTable.IndexedField
    {
        static final String SIZE="size";
        static final String TYPE="dbType";
        static final String DISPLAY_FIELD_NAME="displayFieldName";
        static final String BIZ_DATA_TYPE="bizDataType";
        
        protected static final String DISPLAY_XML = 
                "<fieldName>{0}</fieldName>" +  
                "<displayFieldName>{1}</displayFieldName>" +
                "<bindingExpression>{2}</bindingExpression>" +
                "<bizDataType>{3}</bizDataType>";
            
        protected String m__bizDataType;
        /**
         * Records whether a size element was present, so that addFieldAsNode writes size back only
         * in that case.
         */
        protected boolean m_hasSize;    
        protected String m__size;
        protected String displayName;   
        
        public IndexedField()
        {}
                
        public IndexedField(Node field)
        {
            parse(field);
        }
            
        @Override
        public void parse(Node field)
        {
            Node node=null;
            
            // Each lookup reuses node; a child that is missing returns null and leaves its
            // property untouched, so parse only adds to values already set.
            if( (node=XMLUtil.getSingleChildNode(field, SIZE, (String)null))!=null ){
                setSize(XMLUtil.getNodeText(node));
                setHasSize(true);
            }
            
            if( (node=XMLUtil.getSingleChildNode(field, TYPE, (String)null))!=null )
                setType(XMLUtil.getNodeText(node));
            
            if( (node=XMLUtil.getSingleChildNode(field, "fieldName", (String)null))!=null )
                setFieldName(XMLUtil.getNodeText(node));
    
            if( (node=XMLUtil.getSingleChildNode(field, "bindingExpression", (String)null))!=null )
                setBindingExpression(XMLUtil.getNodeText(node));
    
            if( (node=XMLUtil.getSingleChildNode(field, DISPLAY_FIELD_NAME, (String)null))!=null )
                setDisplayName(XMLUtil.getNodeText(node));
            
            if( (node=XMLUtil.getSingleChildNode(field, BIZ_DATA_TYPE, (String)null))!=null )
            {
                setBizDataType(XMLUtil.getNodeText(node));              
            }
        }
    
        @Override
        protected void addFieldAsNode(Document doc, Node parent)
        {
        // Builds the element with a null namespace so the output has no namespace prefix.
        Element elem= doc.createElementNS(null,"displayField");
            
            if(elem!=null)
            {
                // The element is attached to the parent first and then filled with its child
                // elements in a fixed order: fieldName, displayFieldName, bindingExpression,
                // dbType, size, bizDataType.
                parent.appendChild(elem);
                              
                addNode(doc,elem, "fieldName", getFieldName());
                addNode(doc,elem, DISPLAY_FIELD_NAME, getDisplayName());
                addNode(doc,elem, "bindingExpression", getBindingExpression());  
                addNode(doc,elem, TYPE, getType());
                
                // setSize alone does not cause size to be written; hasSize must also be true, as
                // parse sets it when it reads a size element.
                if(hasSize())
                    addNode(doc,elem, SIZE, getSize());

    
                addNode(doc,elem, BIZ_DATA_TYPE, getBizDataType());
            }
        }
            
        public String getSize()
        {
            return m__size;
        }
        
        public void setSize(String size)
        {
            m__size = size;
        }
    
        public String getDisplayName()
        {
            return displayName;
        }
    
        public void setDisplayName(String displayName)
        {
            this.displayName = displayName;
        }
    
        public boolean hasSize()
        {
            return m_hasSize;
        }
    
        public void setHasSize(boolean value)
        {
            this.m_hasSize = value;
        }
        
        public void setBizDataType(String value)
        {
            this.m__bizDataType = value;
        }   
        
        public String getBizDataType()
        {
            return m__bizDataType;
        }
        
        public String getTaskDataBinding()
        {
            // Builds an expression keyed by display name: "Amount" gives
            // #{row.taskData["Amount"]}. The name is inserted without escaping, and a null display
            // name becomes the text null.
            return "#{row.taskData[\""+getDisplayName()+"\"]}";
        }
        
        public String getAltTaskDataBinding()
        {
            // The same key without the #{row. } wrapper: "Amount" gives taskData["Amount"].
            return "taskData[\""+getDisplayName()+"\"]";
        }
    }
    
    /**
     * Template for a table with no fields; MessageFormat fills {0} with the table name and {1}
     * with the display name.
     */
    final static String BlankDisplayTableElement =
            "<displayIndexTable>" +
            "<tableName>{0}</tableName>" +
            "<displayTableName>{1}</displayTableName>" +
            "<displayFields>" +
            "</displayFields>"+
            "</displayIndexTable>";
    
    static final String DISPLAY_TABLE="displayIndexTable";
    static final String TABLE_NAME="tableName";
    static final String DISPLAY_TABLE_NAME="displayTableName";
    
    protected String tableName;
    protected String displayTableName;
    
    /**
     * The arguments are inserted as given, so callers must encode them; getEmptyXmlDocument does
     * this, e.g. "A&B" becomes A&amp;B inside tableName.
     */
    public static String getEmptyDisplayTable(String tableName,String tableDisplayName)
    {
        return MessageFormat.format(BlankDisplayTableElement, tableName, tableDisplayName);
    }
    
    public IndexedFieldTable()
    {
        this(BlankDisplayTableElement);
    }
     
    public IndexedFieldTable(String xmlSource)
    {
        super(xmlSource);
    }
        
    @Override   
    protected String getRootNodeName()
    {
        return DISPLAY_TABLE;
    }   
    
    @Override   
    protected void parseEx(Node table)
    {
        // Reads only the two table-level names; the fields themselves come through
        // createIndexedField(Node).
        Node name=XMLUtil.getSingleChildNode(table,TABLE_NAME, (String)null);
        setTableName(XMLUtil.getNodeText(name));
        
        Node tableNameValue=XMLUtil.getSingleChildNode(table, DISPLAY_TABLE_NAME, (String)null);
        setDisplayTableName(XMLUtil.getNodeText(tableNameValue));
    }
    
    @Override   
    protected IndexedFieldTable.IndexedField createIndexedField(String fieldName)
    {
        // A field made from a name alone has no display name, type or size, and hasSize is false.
        IndexedFieldTable.IndexedField f=new IndexedFieldTable.IndexedField();
        f.setFieldName(fieldName);
        return f;
    }
        
    @Override
    protected IndexedFieldTable.IndexedField createIndexedField(Node field)
    {
        return new IndexedFieldTable.IndexedField(field);
    }
    
    @Override
    protected String getEmptyXmlDocument()
    {
        // Both names are XML-encoded before formatting so characters such as < or & cannot break
        // the template's markup.
        return getEmptyDisplayTable(XMLEncoder.encoder().encode(getTableName()),XMLEncoder.encoder().encode(getDisplayTableName()));
    }

    public String getTableName()
    {
        return tableName;
    }

    public void setTableName(String value)
    {
        this.tableName = value;
    }

    public String getDisplayTableName()
    {
        return displayTableName;
    }

    public void setDisplayTableName(String value)
    {
        this.displayTableName = value;
    }
    
    /**
     * The match is made against display names, not field names, and uses case-sensitive equals; a
     * null or empty name never matches.
     */
    public boolean isDBNameInUse(String name)
    {
        if (StringTools.isEmpty(name)) {
            return false;
        }
        
        // Every entry in the inherited list is cast to the nested IndexedField, so the list is
        // expected to hold only that type.
        for (BaseIndexTable.IndexedField fld : indexedFields) {
            if (name.equals(((IndexedFieldTable.IndexedField) fld).getDisplayName())) {
                return true;
            }
        }
        
        return false;
    }
}
