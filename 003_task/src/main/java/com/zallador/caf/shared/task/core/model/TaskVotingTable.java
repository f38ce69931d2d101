/*
 * Holds a task voting rule, a strategy and a value, which are read from and written back to a
 * taskVotingTable XML document kept by BaseTable. The XML constructor copies the texts of the two
 * child elements into fields. toXml writes the fields back into the DOM before serializing, so
 * in-memory changes show up in the output. getSimpleMajority builds the preset rule with strategy
 * Percentage and value 51 and returns its XML.
 */
package com.zallador.caf.shared.task.core.model;

import com.zallador.caf.shared.task.util.XMLUtil;
import com.talrero.caf.common.StringTools;

import java.util.Scanner;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Node;

public class TaskVotingTable extends BaseTable
{
    private static final String SIMPLE_MAJORITY_VALUE = "51";
    private static final String SIMPLE_MAJORITY_STRATEGY = "Percentage";
    private static final String ROOT_NODE = "taskVotingTable";
    private static final String CHILD_NODE_STRATEGY = "strategy";
    private static final String CHILD_NODE_VALUE = "value";
    
    private String strategy;
    private String value;
    
    private static final Logger logger = LoggerFactory.getLogger(TaskVotingTable.class); 
    
    public TaskVotingTable()
    {
    }
    
    public TaskVotingTable(String xmlSource)
    {
        super(xmlSource);
        strategy = extractVal(CHILD_NODE_STRATEGY);
        value = extractVal(CHILD_NODE_VALUE);
    }
    
    private String extractVal(String tag) {
        Node fieldValue = XMLUtil.getSingleChildNode(getTable(), tag, (String) null);
        return XMLUtil.getNodeText(fieldValue);
    }
    
    public String getStrategy()
    {
        return strategy;
    }
    
    /**
     * Null is ignored, so this setter cannot clear a strategy once it is set; setValue behaves the
     * same way.
     */
    public void setStrategy(String strategy)
    {
        if(strategy != null)
            this.strategy = strategy;
    }
    
    public String getValue()
    {
        return value;
    }
    
    public void setValue(String value)
    {
        if(value != null)
            this.value = value;
    }
    
    /**
     * If the root tag is not found in the serialized text, indexOf returns -1 and substring
     * throws. The catch logs this and the method returns null, as it does for any other failure.
     */
    public String toXml() {
        
        try{
            XMLUtil.updateElementValue(getTable(), CHILD_NODE_STRATEGY, strategy);
            XMLUtil.updateElementValue(getTable(), CHILD_NODE_VALUE, value);
            String res = XMLUtil.serialize(getDocument().getDocumentElement());
            // drop anything serialized before the root element
            return res.substring(res.indexOf("<" + getRootNodeName() + ">"));
        }catch(Exception e){
            logger.error(e.getMessage());
        }
        
        return null;
    }
    
    protected String getRootNodeName() {
        return ROOT_NODE;
    }
    
    public static String getSimpleMajority(){
        TaskVotingTable result = new TaskVotingTable();
        result.strategy = SIMPLE_MAJORITY_STRATEGY;
        result.value = SIMPLE_MAJORITY_VALUE;
        
        XMLUtil.updateElementValue(result.getTable(), CHILD_NODE_STRATEGY, SIMPLE_MAJORITY_STRATEGY);
        XMLUtil.updateElementValue(result.getTable(), CHILD_NODE_VALUE, SIMPLE_MAJORITY_VALUE);
        
        return result.toXml();
    }
    
    /**
     * Reads the template from a classpath resource resolved relative to the package of the runtime
     * class, decoded with StringTools.SYSTEM_ENCODING.
     */
    public String getEmptyXmlDocument()
    {
        // "\\A" as delimiter reads the whole resource in one token
        try (Scanner scanner = new Scanner((getClass().getResourceAsStream("BlankDisplayTableElement.xml")), StringTools.SYSTEM_ENCODING)) {
            return scanner.useDelimiter("\\A").next();
        }
    }
}
