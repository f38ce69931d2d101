package com.zallador.caf.shared.task.is.model;

import com.talrero.caf.common.model.IDocumentStructureProvider;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSRecordRef;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * An implementation of the caf IFieldInfo() interface for webMethods Integration Server
 */
public class ISFieldInfo implements IDocumentStructureProvider.IFieldInfo
{
    
    /**
     * Create a new instance from an NSNode of type NSField or NSRecord
     * This method also adds a root document name to a map of
     * references already visuted
     * @param node        The NSNode
     * @param nsType      The root document name defining the node
     */    
    public ISFieldInfo(NSNode node, NSName nsType)
    {
        // When nsType is given, the node's own full name is marked as visited before init walks
        // the children. A reference back to the root document is then built without fields instead
        // of being expanded again. The type derived by init is then replaced with nsType's full
        // name.
        if (nsType != null)
        {
            addMap(resolveName(node));
            this.init(node, true);
            setType(nsType.getFullName());
        }
        else
        {
            this.init(node, true);
        }        
    }
    
    /**
     * Create a new instance from an NSNode of type NSField or NSRecord
     * This method also adds a root document name to a map of
     * references already visuted
     * @param node        The NSNode
     * @param nsType      The root document name defining the node
     * @param isConnectionURL      Source:Used to store URl of the IS connection to which this taskDeifnition belongs
     */     
    public ISFieldInfo(NSNode node, NSName nsType, String isConnectionURL)
    {
        // The connection URL is stored only when nsType is non-null. Otherwise this behaves like
        // ISFieldInfo(NSNode).
        if (nsType != null)
        {
            addMap(resolveName(node));
            this.init(node, true);
            setType(nsType.getFullName());
            setSource(isConnectionURL);
        }
        else
        {
            this.init(node, true);
        }        
    }    
    
    /**
     * Create a new instance from an NSNode of type NSField or NSRecord
     * @param node        The NSNode of type NSField or NSRecord
     */
    public ISFieldInfo(NSNode node)
    {
        this.init(node, true);
    }
    
    /**
     * Create a new instance from an NSNode of type NSField or NSRecord
     * @param node        The NSNode of type NSField or NSRecord
     * @param reference   An already instantiated reference map
     */
    public ISFieldInfo(NSNode node, Map<String, String> reference)
    {
        // Children receive this same map, so all levels of one walk share a single visited set.
        this.m_ReferenceMap = reference;
        this.init(node, true); // passing reference here, so it doesn't have to be created over and over again        
    }    

    /**
     * Create a new instance from an NSNode of type NSField or NSRecord
     * @param node        The NSNode of type NSField or NSRecord
     * @param bFields     boolean value if there is nee for atributes
     */
    public ISFieldInfo(NSNode node, boolean bFields)
    {
        // When bFields is false, children are not read and getFields returns null. getFields uses
        // this for references already on the current path, which stops the recursion.
        this.init(node, bFields); 
    }    
    
    /* (non-Javadoc)
     * @see com.talrero.caf.common.model.IDocumentStructureProvider.IFieldInfo#getName()
     */
    public String getName()
    {
        return m_sName;
    }
    
    /**
     * Sets the name of the field
     * @param sName
     */
    public void setName(String sName)
    {
        m_sName = sName;
    }

    /* (non-Javadoc)
     * @see com.talrero.caf.common.model.IDocumentStructureProvider.IFieldInfo#getType()
     */
    public String getType()
    {
        return m_sType;
    }
    
    /**
     * Sets the type name
     * @param sType
     */
    public void setType(String sType)
    {
        m_sType = sType;
    }


    /**
     * Return the source IS connection of the field
     * @return
     */    
    public String getSource()
    {
        return m_sSrc;
    }
    
    /**
     * Sets the source IS connection
     * @param sSource
     */    
    public void setSource(String sSource)
    {
        m_sSrc = sSource;
    }    
    
    /* (non-Javadoc)
     * @see com.talrero.caf.common.model.IDocumentStructureProvider.IFieldInfo#isComplexType()
     */
    public boolean isComplexType()
    {
        return m_bComplex;
    }
 
    /**
     * Sets if this type is a TYPE_DOCUMENT or a TYPE_DOCREF
     * @param bComplex
     */
    public void setComplexType(boolean bComplex)
    {
        m_bComplex = bComplex;
    }    
    
    /* (non-Javadoc)
     * @see com.talrero.caf.common.model.IDocumentStructureProvider.IFieldInfo#isArray()
     */
    public boolean isArray()
    {
        return m_bArray;
    }

    /**
     * Sets if the type is an array or not
     * @param bArray
     */
    public void setArray(boolean bArray)
    {
        m_bArray = bArray;
    }
    
    /* (non-Javadoc)
     * @see com.talrero.caf.common.model.IDocumentStructureProvider.IFieldInfo#isReadOnly()
     */
    public boolean isReadOnly()
    {
        return m_bReadOnly;
    }

    /**
     * Sets if the field is read-only or not
     * @param bReadOnly
     */
    public void setReadOnly(boolean bReadOnly)
    {
        m_bReadOnly = bReadOnly;
    }
     
    /* (non-Javadoc)
     * @see com.talrero.caf.common.model.IDocumentStructureProvider.IFieldInfo#getFields()
     */
    public IDocumentStructureProvider.IFieldInfo[] getFields()
    {
        return this.children;
    }
    
    /**
     * Sets children if any
     * @param aFields
     */
    public void setFields(IDocumentStructureProvider.IFieldInfo[] aFields)
    {
        this.children = aFields;
    }   
    
    /**
     * Standard initializer call
     */
    protected void init(Object node, boolean bFields)
    {
        // getName(Object) returns "Undefined" for anything that is not an NSField, so the fallback
        // below only runs for an NSField with a null name. An exception in the fallback is ignored
        // and the name stays null.
        this.setName(this.getName(node));
        try
        {
            if (this.getName() == null)
            {
                this.setName(((NSNode)node).getNSName().getNodeName().toString());
            }
        }
        catch (Exception e) {}
        this.setType(this.getType(node));
        this.setComplexType(this.isComplexType(node));
        this.setArray(this.isArray(node));
        this.setReadOnly(this.isReadOnly(node));
        if (bFields)
        {
            this.setFields(this.getFields(node));
        }
    }
    
    /**
     * Return the name of the NSField or NSRecord
     * @param node
     * @return
     */
    protected String getName(Object node)
    {
        return (node instanceof NSField) ? ((NSField)node).getName() : "Undefined";
    }
    
    /**
     * Return the name of the NSType if the object is NSRecordRef
     * OR the name and type if it is NSType
     * OR just return is object is NSRecord
     * @param nsobject
     * @return
     */
    protected String getType(Object node)
    {
        // This branch is tested before NSRecord, so a reference node takes it even if it also
        // matches NSRecord. The type is then the target's name, or null when there is no target.
        if (node instanceof NSRecordRef)
        {
            NSName nsName = ((NSRecordRef)node).getTargetName();
            return (nsName != null) ? nsName.getValue() : null;
        }
        else if (node instanceof NSRecord)
        {
            return null;
        }
        else if (node instanceof NSField)
        {
            // The NSField type codes are handled as the inline comments label them: 1 for string,
            // 3 for object. Any other code gives a null type.
            int isType = ((NSField)node).getType();

            switch (isType) 
            {
                case 1: // string field
                    // Only two dimensions gives "java.lang.String[]". A one-dimensional string
                    // list keeps the plain string name and relies on isArray being true.
                    if (((NSField)node).getDimensions() == 2)
                    {
                        return ISDataTypes.TYPE_STRING_TABLE_NAME;
                    }
                    else
                    {
                        return ISDataTypes.TYPE_STRING_NAME;                               
                    }
                case 3: // object field
                    // The wrapper type goes through the ISDataTypes codes, so a wrapper code with
                    // no case there gives a null type.
                    return ISDataTypes.getTypeDisplayName(((NSField)node).getJavaWrapperType()); // will return the correct value for an NSField of type Object
            }
        }
        return null;
    }
    
    /**
     * Set if the field is read-only or not
     * @param node
     * @return
     */
    protected boolean isReadOnly(Object node)
    {
        return false;
    }
    
    /**
     * Returns if this node is a NSRecord type node or not
     * @param node
     * @return
     */
    protected boolean isComplexType(Object node)
    {
        return (node instanceof NSRecord);
    }
    
    /**
     * Returns if this node is an array or not
     * @param node
     * @return
     */
    protected boolean isArray(Object node)
    {
        if (node instanceof NSField)
        {
            // Any non-zero dimension counts as an array, so both 1 and 2 give true.
            return (((NSField)node).getDimensions() != 0);
        }
        return false;
    }
    
    /**
     * Retrieves children fields if any
     * @param node
     * @return
     */
    protected IDocumentStructureProvider.IFieldInfo[] getFields(Object node)
    {
        // Returns null for nodes that are not records, and an array (possibly empty) for records
        // and references.
        ArrayList<ISFieldInfo> aList = new ArrayList<ISFieldInfo>();
        NSField[] oField = null;
        
        if (node instanceof NSRecordRef)
        {
            oField = ((NSRecordRef)node).getFields();
        }
        else if (node instanceof NSRecord)
        {
            oField = ((NSRecord)node).getFields();
        }
        else
        {
            return null;
        }
        String sRecName = null;
        for (int i = 0; i < oField.length; i++)
        {
            // This guards against cycles. If the target document is already on the current path,
            // the child is built without fields. Otherwise its name is added, the child is built
            // with the shared map, and the name is removed again, so sibling references to the
            // same document still expand. For example, if A references B and B references A, the
            // inner A becomes a leaf.
            if (oField[i] instanceof NSRecordRef)
            {
                // first check if the fieldname was already visted
                sRecName = this.resolveName(((NSRecordRef)oField[i]).getTargetName());
                if (this.isMapped(sRecName))
                {
                    aList.add(new ISFieldInfo(oField[i], false));
                }
                else
                {
                    this.addMap(sRecName);
                    aList.add(new ISFieldInfo(oField[i], this.m_ReferenceMap));
                    this.removeMap(sRecName);
                }
            }
            else if (oField[i] instanceof NSRecord)
            {
                // Inline records are not put in the map; only references are tracked.
                aList.add(new ISFieldInfo(oField[i], this.m_ReferenceMap));
            }
            else if (oField[i] instanceof NSField)
            {
                aList.add(new ISFieldInfo(oField[i], this.m_ReferenceMap));
            }
        } 
        return aList.toArray(new IDocumentStructureProvider.IFieldInfo[aList.size()]);
    }
    
    /**
     * Return NSNode name
     * @param node The node (NSField or NSRecord)
     * @return The name
     */
    protected String resolveName(NSNode node)
    {
        if (node != null)
        {
            return this.resolveName(node.getNSName());
        }
        return null;
    }
    
    /**
     * Return NSName name
     * @param name The name of the NSName
     * @return The name
     */
    protected String resolveName(NSName name)
    {
        if (name != null)
        {
            return name.getFullName();
        }
        return null;
    }
    
    /**
     * Check in hashMap for Boolean if the value is found
     * @param sValue  The value to search and test
     * @return Boolean
     */
    protected boolean isMapped(String sValue)
    {
        // A null map means nothing has been visited yet.
        if (this.m_ReferenceMap != null)
        {
            if (this.m_ReferenceMap.containsKey(sValue)) 
            {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Add an entry in the visited map
     * @param sValue  The value to store
     */
    protected void addMap(String sValue)
    {
        if (this.m_ReferenceMap == null)
        {
            this.m_ReferenceMap = new HashMap<String, String>();
        }
        // Key and value are the same string, and only the keys are ever checked.
        this.m_ReferenceMap.put(sValue, sValue);
    }
    
    /**
     * Remove an entry in the visited map
     * @param sValue  The value to remove
     */
    protected void removeMap(String sValue)
    {
        if (this.m_ReferenceMap != null)
        {
            this.m_ReferenceMap.remove(sValue);
        }
    }
    
    /*
     * Name of the field 
     */
    protected String m_sName;  // name of the field
    
    /*
     * The type name 
     */
    protected String m_sType;
    
    /*
     * From which IS  connection
     */
    protected String m_sSrc;
    
    /*
     * Is this field is a TYPE_REFERENCE or a TYPE_DOCUMENT
     */
    protected boolean m_bComplex;
    
    /*
     * Is this field is an array or not
     */
    protected boolean m_bArray;
    
    /*
     * Is this field is Read-only or not
     */    
    protected boolean m_bReadOnly;
    
    /*
     * The field children
     */
    protected IDocumentStructureProvider.IFieldInfo [] children;

    /*
     * Keep track of all NSRefODoc visted objects
     */
    protected Map<String, String> m_ReferenceMap; 
}
