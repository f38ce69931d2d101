package com.zallador.caf.shared.task.operations;

import com.zallador.caf.shared.task.util.XMLUtil;
import com.talrero.caf.common.StringTools;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class RuleOperations
{

    
    /**
     * createRule This api inserts a new rule into the rules storage context
     * of the given task rules document for a given TaskTypeId and rule type
     * @param taskRulesDoc Document : document holding the rules
     * @param ruleFragmentDoc Document :Rule to be inserted 
     * @param taskTypeID   String : TaskTypeId
     * @param ruleType   String : type of the rule
     */
    public void createRule(Document taskRulesDoc, Document ruleFragmentDoc, String taskTypeID,
            String ruleType) throws ParserConfigurationException, FactoryConfigurationError,
            SAXException, IOException
    {

        Element storage = getRuleStorage(taskRulesDoc, taskTypeID, ruleType);
        if (storage == null)
            throw new IllegalArgumentException("No rules storage context for " + taskTypeID + "." + ruleType);
        Node importedNode = taskRulesDoc.importNode(ruleFragmentDoc.getDocumentElement(), true);
        storage.appendChild(importedNode);
    }
    
    public Element getRuleStorage(Document taskRulesDoc, String taskTypeID, String ruleType)
    {

        Node configNode = taskRulesDoc.getDocumentElement();
        Node rootNode = XMLUtil.getSingleChildNode(configNode, "Mode", null);
        if (rootNode == null)
            rootNode = configNode;
        List<Node> contextNodes = XMLUtil.getChildNodeList(rootNode, "CONTEXT", null);

        for (int i = 0; i < contextNodes.size(); i++)
        {
            Element elem = (Element) contextNodes.get(i);
            String alias = elem.getAttribute("alias");
            if ((taskTypeID + "." + ruleType + ".rules.storage").equals(alias)
                    || (taskTypeID + "." + ruleType).equals(alias))
            {
                return elem;

            }
        }

        // No rules storage context found
        return null;
    }

    /**
     * updateRuleFragment sets the name, description, editing context URI and, if given, the
     * rule type from the target information on the rule, and replaces the rule's children
     * with those of the given rule element.
     * 
     * @param targetInfo
     * @param ruleElem
     * @param portalRulesElem
     */

    public void updateRuleFragment(IRulesTargetInfo targetInfo, Element ruleElem,
            Element portalRulesElem)
    {
        Node nodeToImport, nodeToBeReplaced;
        Element oldRuleElem = (Element) XMLUtil.getSingleChildNode(portalRulesElem, "rule", null);
        oldRuleElem.setAttribute("name", targetInfo.getRuleName());
        oldRuleElem.setAttribute("description", targetInfo.getRuleDescription());
        oldRuleElem.setAttribute("ruleEditingContextURI", targetInfo.getRuleEditingContextURI());
        portalRulesElem.setAttribute("name", targetInfo.getRuleName());
        portalRulesElem.setAttribute("description", targetInfo.getRuleDescription());
        portalRulesElem.setAttribute("ruleEditingContextURI", targetInfo.getRuleEditingContextURI());
        boolean bRuleChanged = false;
        if (!StringTools.isEmpty(targetInfo.getRuleType()))
        {
            bRuleChanged = true;
            oldRuleElem.setAttribute("ruleType", targetInfo.getRuleType());
            portalRulesElem.setAttribute("ruleType", targetInfo.getRuleType());
        }
        NodeList nodeList = ruleElem.getChildNodes();
        for (int index = 0; index < nodeList.getLength(); index++)
        {
            Node childNode = nodeList.item(index);
            nodeToImport = portalRulesElem.getOwnerDocument().importNode(childNode, true);
            if (bRuleChanged && "attributes".equalsIgnoreCase(nodeToImport.getNodeName()))
            {
                List<Node> attribNodes = XMLUtil.getChildNodeList(nodeToImport, "attribute", null);
                for (int count = 0; count < attribNodes.size(); count++)
                {
                    if ("ruleType".equalsIgnoreCase(((Element) attribNodes.get(count))
                            .getAttribute("name")))
                    {
                        ((Element) attribNodes.get(count)).getFirstChild().setNodeValue(
                                targetInfo.getRuleType());
                    }
                }
            }
            nodeToBeReplaced = XMLUtil.getSingleChildNode(oldRuleElem, nodeToImport.getNodeName(),
                    null);

            if (nodeToBeReplaced != null)
            {
                oldRuleElem.replaceChild(nodeToImport, nodeToBeReplaced);
            }
            else
            {
                oldRuleElem.appendChild(nodeToImport);
            }

        }
    }

    /**
     * Moves the rule element into the context whose alias matches the category name
     * of the target information.
     * 
     * @param targetInfo object has info about the categories
     * @param portalRulesElem rule element to context fragment 
     * @return a flag indicating if the context was changed at all 
     */
    public boolean updateRuleContext(IRulesTargetInfo targetInfo, Element portalRulesElem)
    {
        Node parentNode, childNode, currentCategory, temp;
        String sContextId, sAlias;
        boolean modelChanged = false;
        sContextId = targetInfo.getCategoryName();

        if (sContextId != null)
        {
            currentCategory = portalRulesElem.getParentNode();
            if (currentCategory != null)
            {
                parentNode = currentCategory.getParentNode();
                List contentNodes = XMLUtil.getChildNodeList(parentNode, "CONTEXT", null);
                Iterator inter = contentNodes.iterator();
                try
                {
                    while (inter.hasNext())
                    {
                        childNode = (Node) inter.next();
                        sAlias = ((Element) childNode).getAttribute("alias");
                        if (sContextId.equalsIgnoreCase(sAlias))
                        {
                            temp = currentCategory.removeChild(portalRulesElem);
                            ((Element) childNode).appendChild(temp);
                            modelChanged = true;
                            break;
                        }
                    }
                }
                catch (Exception e)
                {

                }
            }
        }
        return modelChanged;
    }

}
