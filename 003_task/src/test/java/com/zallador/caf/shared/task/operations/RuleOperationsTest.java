/*
 * Tests RuleOperations on a rules document generated from the import template: finding storages by
 * alias, adding a rule fragment, rewriting it from a target and another rule's body, and moving it
 * between storages by category.
 */
package com.zallador.caf.shared.task.operations;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zallador.caf.shared.task.gen.TaskRuleXmlJetInfo;
import com.zallador.caf.shared.task.template.TaskRulesXmlImportTemplate;
import com.zallador.caf.shared.task.template.TaskTemplatesTest;
import com.zallador.caf.shared.task.template.rule.TaskRuleFilterAccepterTemplate;
import com.zallador.caf.shared.task.template.rule.TaskRuleRoutingEmptyTemplate;
import com.zallador.caf.shared.task.util.TaskRuleHelper;
import com.zallador.caf.shared.task.util.XMLUtil;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class RuleOperationsTest
{
    static final String ID = TaskTemplatesTest.ID;

    private final RuleOperations operations = new RuleOperations();

    /**
     * Generates the rule fragment XML for the template under the given name and parses it into a
     * DOM document.
     */
    static Document fragment(Object template, String name) throws Exception
    {
        return XMLUtil.loadDocumentFromXML(
                TaskRuleHelper.generateRuleFragment(TaskTemplatesTest.ruleTarget(template, name)));
    }

    /**
     * Each call on the proxy returns the map entry named after the called method, so any method
     * not put here answers null; the tests use that to leave the type or category unset.
     */
    static IRulesTargetInfo rulesTarget(String name, String type, String category)
    {
        Map<String, Object> values = new HashMap<>();
        values.put("getRuleName", name);
        values.put("getRuleDescription", name + " rule");
        values.put("getRuleEditingContextURI", ID + ".distrib.filter.rule.editing.context");
        values.put("getRuleType", type);
        values.put("getCategoryName", category);
        return (IRulesTargetInfo) Proxy.newProxyInstance(IRulesTargetInfo.class.getClassLoader(),
                new Class<?>[] { IRulesTargetInfo.class }, (p, m, a) -> values.get(m.getName()));
    }

    @Test
    public void createUpdateAndMoveARuleInAGeneratedTaskRulesFile() throws Exception
    {
        Document rules = XMLUtil.loadDocumentFromXML(
                TaskRulesXmlImportTemplate.create("\n").generate(new TaskRuleXmlJetInfo(ID)));
        // The generated file has a routing storage whose alias is the task ID plus
        // .routing.rules.storage but none for delegation, so creating a delegation rule is
        // expected to throw IllegalArgumentException.
        Element routing = operations.getRuleStorage(rules, ID, "routing");
        assertEquals(ID + ".routing.rules.storage", routing.getAttribute("alias"));
        assertNull(operations.getRuleStorage(rules, ID, "delegation"));
        Document delegation = fragment(TaskRuleRoutingEmptyTemplate.create("\n"), "Delegate");
        assertThrows(IllegalArgumentException.class, () -> operations.createRule(rules, delegation, ID, "delegation"));

        // Creating a routing rule adds a wm_xt_portalrules child under the routing storage that
        // carries the fragment's name, here Route.
        operations.createRule(rules, fragment(TaskRuleRoutingEmptyTemplate.create("\n"), "Route"), ID, "routing");
        Element portalRules = (Element) XMLUtil.getSingleChildNode(routing, "wm_xt_portalrules", null);
        assertEquals("Route", portalRules.getAttribute("name"));

        // rename and retype it, taking the body of an accepter filter rule
        Element accepter = (Element) XMLUtil.getSingleChildNode(
                fragment(TaskRuleFilterAccepterTemplate.create("\n"), "Accept").getDocumentElement(), "rule", null);
        // Updating renames both the wrapper and its inner rule, sets the rule type and its
        // attribute text to filter, and takes over the accepter's condition, compared here by
        // serialized text.
        operations.updateRuleFragment(rulesTarget("Accepted only", "filter", null), accepter, portalRules);
        Element rule = (Element) XMLUtil.getSingleChildNode(portalRules, "rule", null);
        assertEquals("Accepted only", portalRules.getAttribute("name"));
        assertEquals("Accepted only", rule.getAttribute("name"));
        assertEquals("filter", rule.getAttribute("ruleType"));
        assertEquals("filter", XMLUtil.getNodeText(XMLUtil.findNodeByPath(rule, new String[] { "attributes", "attribute" })));
        assertEquals(XMLUtil.serialize((Element) XMLUtil.getSingleChildNode(accepter, "condition", null)),
                XMLUtil.serialize((Element) XMLUtil.getSingleChildNode(rule, "condition", null)));

        // an unknown category leaves it where it is; a storage alias moves it there
        assertFalse(operations.updateRuleContext(rulesTarget("Accepted only", null, ID + ".nowhere"), portalRules));
        assertSame(routing, portalRules.getParentNode());
        assertTrue(operations.updateRuleContext(rulesTarget("Accepted only", null, ID + ".filter.rules.storage"), portalRules));
        assertSame(operations.getRuleStorage(rules, ID, "filter"), portalRules.getParentNode());
    }
}
