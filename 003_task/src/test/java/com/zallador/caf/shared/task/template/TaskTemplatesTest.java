/*
 * Runs the code-generating templates of a task type and checks their output, either as text or as
 * parsed XML. The output covers the client, search and rule-context Java beans, and the task
 * definition, inbox and privileges imports. It also covers a taskRules.xml filled with every rule
 * fragment template found beside TaskRuleRoutingEmptyTemplate. Inputs are JetInfo objects filled
 * with fixed values around ID. Resource lookups answer with the key in brackets, and rule targets
 * are map-backed proxies. RuleOperationsTest, in another package, reuses ID and ruleTarget, which
 * is why both are public.
 */
package com.zallador.caf.shared.task.template;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zallador.caf.shared.codegen.JavaTypeJetInfo;
import com.zallador.caf.shared.task.gen.TaskClientJetInfo;
import com.zallador.caf.shared.task.gen.TaskDefXmlJetInfo;
import com.zallador.caf.shared.task.gen.TaskRuleXmlJetInfo;
import com.zallador.caf.shared.task.gen.TaskTypeBaseJetInfo;
import com.zallador.caf.shared.task.operations.ITaskRuleTargetInfo;
import com.zallador.caf.shared.task.template.rule.TaskRuleRoutingEmptyTemplate;
import com.zallador.caf.shared.task.util.TaskRuleHelper;
import com.zallador.caf.shared.task.util.XMLUtil;

import java.lang.reflect.Proxy;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Runs the templates for a made-up task type "OrderApproval_1" of application "orders".
 */
public class TaskTemplatesTest
{
    public static final String ID = "OrderApproval_1";
    /**
     * Line separator handed to every template's create method; the expected strings below assume
     * it.
     */
    static final String NL = "\n";

    /**
     * The anonymous subclass replaces the resource provider, so each localized text comes out as
     * its key in brackets. For example, "inbox.refine.title" becomes "[inbox.refine.title]", which
     * the assertions match literally. votable decides whether a voting table is written.
     */
    static TaskDefXmlJetInfo taskDefInfo(boolean votable)
    {
        TaskDefXmlJetInfo info = new TaskDefXmlJetInfo() {
            @Override
            public ResourceProvider getResourceProvider()
            {
                return key -> "[" + key + "]";
            }
        };
        info.setTaskTypeId(ID);
        info.setTaskTypeDisplayName("Order Approval");
        info.setManagedBeanName("OrderApproval");
        info.setRuleContextBeanName("OrderApprovalRuleContext");
        info.setTaskDataClassName("caf.war.orders.taskclient.OrderApproval$TaskData");
        info.setTaskDescription("Approves orders");
        info.setProjectName("Orders");
        info.setTaskVotable(votable);
        // Two of these values reach the inbox import as tag names: the test below finds elements
        // named inboxBar and inboxResults in the page column. The inbox folder takes its name from
        // taskTypeDisplayNameInbox.
        info.setAttribute("barPortletXTypeName", "inboxBar");
        info.setAttribute("resultsPortletXTypeName", "inboxResults");
        info.setAttribute("taskTypeDisplayNameInbox", "Order Approval Inbox");
        return info;
    }

    /** A rule target as the designer hands it in: only its getters are read. */
    public static ITaskRuleTargetInfo ruleTarget(Object template, String name)
    {
        // Keys are getter names. The proxy answers each call with the value under its method name,
        // and with null for any method not in the map.
        Map<String, Object> values = new HashMap<>();
        values.put("getRuleTemplate", template);
        values.put("getRuleName", name);
        values.put("getRuleDescription", name + " rule");
        values.put("getTaskTypeID", ID);
        return (ITaskRuleTargetInfo) Proxy.newProxyInstance(ITaskRuleTargetInfo.class.getClassLoader(),
                new Class<?>[] { ITaskRuleTargetInfo.class }, (p, m, a) -> values.get(m.getName()));
    }

    /**
     * Returns the root element, from which the tests walk down with child.
     */
    static Element parse(String xml) throws Exception
    {
        return XMLUtil.loadDocumentFromXML(xml).getDocumentElement();
    }

    static Element taskDefinition(String xml) throws Exception
    {
        // Takes the first wm_xt_task_definition at any depth below the root, found by tag name
        // rather than by path, so the test does not depend on the elements that wrap it. If none
        // exists, item(0) gives null.
        return (Element) parse(xml).getElementsByTagName("wm_xt_task_definition").item(0);
    }

    static Element child(Node parent, String path)
    {
        // Splits a path such as "Mode/page/row/column" into element names and hands them to
        // findNodeByPath, one name per level below parent.
        return (Element) XMLUtil.findNodeByPath(parent, path.split("/"));
    }

    @Test
    public void clientSearchAndRuleBeansHoldClassPackageAndFields()
    {
        TaskClientJetInfo client = new TaskClientJetInfo();
        client.setTaskAppName("orders");
        client.setJavaTypeName("OrderApproval");
        client.setJavaTypeSuperClass("host.TaskClientBase");
        client.setTaskTypeId(ID);
        client.setTaskTypeDisplayName("Order Approval");
        client.setCreatePkgDefinition(true);
        client.setUseAnnotations(true);
        // The fields are given as Java string literals already in quotes. The expected INPUTS text
        // has a space before the closing brace and OUTPUTS has none, so both strings must match
        // the template's layout exactly.
        client.setInputFields("\"amount\"");
        client.setOutputFields("\"approved\"");
        String bean = TaskClientBeanTemplate.create(NL).generate(client);
        // The package is built from the task app name: "orders" gives caf.war.orders.taskclient.
        // The bean text is passed as the failure message.
        assertTrue(bean.startsWith("package caf.war.orders.taskclient;"), bean);
        assertTrue(bean.contains("@ManagedBean(name = \"OrderApproval\")"));
        assertTrue(bean.contains("public class OrderApproval extends host.TaskClientBase {"));
        assertTrue(bean.contains("TASK_TYPE_ID = \"" + ID + "\";"));
        assertTrue(bean.contains("INPUTS = new String[] {\"amount\" };"));
        assertTrue(bean.contains("OUTPUTS = new String[] {\"approved\"};"));

        // With both flags off, the same info must yield neither a package line nor the
        // @ManagedBean annotation.
        client.setCreatePkgDefinition(false);
        client.setUseAnnotations(false);
        bean = TaskClientBeanTemplate.create(NL).generate(client);
        assertFalse(bean.contains("package ") || bean.contains("@ManagedBean"));

        TaskClientJetInfo search = new TaskClientJetInfo();
        search.setJavaTypeName("OrderApprovalSearch");
        search.setJavaTypeSuperClass("host.TaskSearchBase");
        search.setTaskTypeId(ID);
        // The task data class name becomes the return type of getTaskData. The nested query class
        // extends the superclass's InboxSearchQuery.
        search.setTaskDataClassName("OrderApproval.TaskData");
        String searchBean = TaskSearchBeanTemplate.create(NL).generate(search);
        assertTrue(searchBean.contains("public class OrderApprovalSearch extends host.TaskSearchBase {"));
        assertTrue(searchBean.contains("public OrderApproval.TaskData getTaskData() {"));
        assertTrue(searchBean.contains("CustomInboxSearchQuery extends host.TaskSearchBase.InboxSearchQuery {"));

        // The package comes from pckgMark here, not from a task app name. "RuleContext" is
        // appended to the type name, so "OrderApproval" yields class and bean name
        // "OrderApprovalRuleContext", and the superclass is imported as well.
        JavaTypeJetInfo rule = new JavaTypeJetInfo();
        rule.setPckgMark("orders");
        rule.setJavaTypeName("OrderApproval");
        rule.setJavaTypeSuperClass("host.RuleContextBase");
        rule.setUseAnnotations(true);
        String ruleBean = TaskRuleBeanTemplate.create(NL).generate(rule);
        assertTrue(ruleBean.startsWith("package caf.war.orders.taskclient;"));
        assertTrue(ruleBean.contains("import host.RuleContextBase;"));
        assertTrue(ruleBean.contains("@ManagedBean(name = \"OrderApprovalRuleContext\")"));
        assertTrue(ruleBean.contains("public class OrderApprovalRuleContext extends host.RuleContextBase {"));
    }

    @Test
    public void taskDefinitionInboxAndPrivilegesAreWellFormedAndNamed() throws Exception
    {
        TaskDefXmlJetInfo info = taskDefInfo(false);
        String definition = TaskDefinitionXmlImportTemplate.create(NL).generate(info);
        Element taskDefinition = taskDefinition(definition);
        assertEquals(ID, taskDefinition.getAttribute("name"));
        assertEquals("Order Approval", taskDefinition.getAttribute("description"));
        assertEquals("OrderApproval", taskDefinition.getAttribute("task_client_name"));
        assertEquals("orders", taskDefinition.getAttribute("task_app_name"));
        // DOM's getAttribute gives "" both for a missing attribute and for an empty one, so either
        // passes for the non-votable task.
        assertEquals("", taskDefinition.getAttribute("taskVotingTable"));
        // The bracketed key shows the display name was looked up through the overridden resource
        // provider.
        assertTrue(definition.contains("[distribution.rules.display-name]"));
        assertTrue(definition.contains("include=\"/WEB-INF/tasks/" + ID + "/taskRules.xml\""));

        // The inbox folder's alias is ID + ".task.app.inbox". The bar portlet's alias adds ".bar",
        // and the results portlet's wiring points at it.
        Element folder = child(parse(TaskInboxXmlImportTemplate.create(NL).generate(info)), "CONTEXT/folder");
        assertEquals("Order Approval Inbox", folder.getAttribute("name"));
        assertEquals(ID + ".task.app.inbox", folder.getAttribute("alias"));
        Element column = child(folder, "Mode/page/row/column");
        assertEquals("[inbox.refine.title]", child(column, "inboxBar").getAttribute("name"));
        assertEquals(ID + ".task.app.inbox.bar", child(column, "inboxResults/wiring").getAttribute("portlet"));

        // The privileges template takes only the id and the display name, and names its container
        // after the display name plus " Task".
        Element privileges = parse(TaskTypePrivilegesTemplate.create(NL).generate(
                new TaskTypeBaseJetInfo(ID, "Order Approval")));
        Element container = child(privileges, "Mode/wm_xt_fabricfolder");
        assertEquals("Order Approval Task", container.getAttribute("name"));
        // getElementsByTagName counts basic elements at every depth under the container, nested
        // folders included. This total changes whenever the template adds or drops one.
        assertEquals(37, container.getElementsByTagName("basic").getLength());
        // The path reaches the first basic of the first nested folder.
        assertEquals(ID + ".privilege.admin", child(container, "wm_xt_fabricfolder/basic").getAttribute("alias"));
    }

    @Test
    public void votableTaskDefinitionHoldsTheSimpleMajorityTable() throws Exception
    {
        Element taskDefinition = taskDefinition(TaskDefinitionXmlImportTemplate.create(NL).generate(taskDefInfo(true)));
        // The voting table is stored as escaped markup inside the attribute, so after parsing the
        // attribute value is the literal XML text.
        assertEquals("true", taskDefinition.getAttribute("isVotable"));
        assertEquals("<taskVotingTable><strategy>Percentage</strategy><value>51</value></taskVotingTable>",
                taskDefinition.getAttribute("taskVotingTable"));
    }

    /**
     * @return taskRules.xml holding every rule fragment in the storage of its rule type
     */
    static String taskRulesWithEveryFragment() throws Exception
    {
        // Concatenated fragments for each rule type, keyed by the lowercased type word.
        Map<String, StringBuilder> byType = new HashMap<>();
        // Lists the compiled classes in the package folder of TaskRuleRoutingEmptyTemplate.
        // Paths.get works on this URI only while the classes sit on the file system rather than
        // inside a jar.
        Path folder = Paths.get(TaskRuleRoutingEmptyTemplate.class.getResource(".").toURI());
        try (DirectoryStream<Path> classes = Files.newDirectoryStream(folder, "TaskRule*Template.class"))
        {
            for (Path file : classes)
            {
                // TaskRule<Type><Kind>Template
                String name = file.getFileName().toString().replace(".class", "");
                // Each matching class must have a static create(String) taking the line separator.
                // It is loaded by name and invoked with a null receiver because the method is
                // static.
                Object template = Class.forName(TaskRuleRoutingEmptyTemplate.class.getPackage().getName() + "." + name)
                        .getMethod("create", String.class).invoke(null, NL);
                String fragment = TaskRuleHelper.generateRuleFragment(ruleTarget(template, name));
                Element portalRules = parse(fragment);
                // The class name was given as the rule name, so the fragment's portalRules carries
                // it.
                assertEquals(name, portalRules.getAttribute("name"));
                Element type = child(portalRules, "rule/attributes/attribute");
                assertEquals("ruleType", type.getAttribute("name"));
                // The type is the first capitalized word after TaskRule, lowercased. For example,
                // TaskRuleFilterAccepterTemplate gives "Filter" and then "filter".
                String ruleType = name.replaceAll("^TaskRule([A-Z][a-z]+).*$", "$1").toLowerCase();
                assertEquals(ruleType, XMLUtil.getNodeText(type), name);
                // Fragments of one type are appended in the order the directory stream lists the
                // files.
                byType.computeIfAbsent(ruleType, k -> new StringBuilder()).append(fragment);
            }
        }
        TaskRuleXmlJetInfo info = new TaskRuleXmlJetInfo(ID);
        // Each of the four types needs at least one template class in the folder; otherwise get
        // returns null here and toString throws.
        info.setRoutingRuleExpression(byType.get("routing").toString());
        info.setFilterRuleExpression(byType.get("filter").toString());
        info.setChangeRuleExpression(byType.get("change").toString());
        info.setScheduleRuleExpression(byType.get("schedule").toString());
        return TaskRulesXmlImportTemplate.create(NL).generate(info);
    }

    @Test
    public void everyRuleFragmentLandsInTheStorageOfItsType() throws Exception
    {
        Document rules = XMLUtil.loadDocumentFromXML(taskRulesWithEveryFragment());
        List<Node> contexts = XMLUtil.getChildNodeList(child(rules.getDocumentElement(), "Mode"), "CONTEXT", null);
        // The generated file holds one CONTEXT per rule type under Mode, in the same order as the
        // types array below, which the index i relies on.
        assertEquals(4, contexts.size());
        String[] types = { "routing", "filter", "change", "schedule" };
        // These are the numbers of template classes per type in the folder: 3 routing, 3 filter, 5
        // change and 2 schedule, 13 in all. Adding or removing a rule template changes them.
        int[] counts = { 3, 3, 5, 2 };
        for (int i = 0; i < 4; i++)
        {
            Element context = (Element) contexts.get(i);
            assertEquals(ID + "." + types[i] + ".rules.storage", context.getAttribute("alias"));
            assertEquals(counts[i], XMLUtil.getChildNodeList(context, "wm_xt_portalrules", null).size());
        }
    }
}
