/*
 * Generates every file of one task type from command-line values and writes them under an output
 * folder. The generate method fills one parameters object per template and runs the bean,
 * definition, inbox, privileges and rule templates. It returns each file's text keyed by its
 * project-relative path. Rule fragments are built per rule type, joined and handed to the rules
 * template, so that template runs last. The main method checks the argument count, writes each
 * entry in insertion order and prints its path.
 */
package com.zallador.caf.shared.task.example;

import com.zallador.caf.shared.codegen.JavaTypeJetInfo;
import com.zallador.caf.shared.task.gen.ITaskDefXmlJetInfo;
import com.zallador.caf.shared.task.gen.TaskClientJetInfo;
import com.zallador.caf.shared.task.gen.TaskRuleXmlJetInfo;
import com.zallador.caf.shared.task.gen.TaskTypeBaseJetInfo;
import com.zallador.caf.shared.task.template.TaskClientBeanTemplate;
import com.zallador.caf.shared.task.template.TaskDefinitionXmlImportTemplate;
import com.zallador.caf.shared.task.template.TaskInboxXmlImportTemplate;
import com.zallador.caf.shared.task.template.TaskRuleBeanTemplate;
import com.zallador.caf.shared.task.template.TaskRulesXmlImportTemplate;
import com.zallador.caf.shared.task.template.TaskSearchBeanTemplate;
import com.zallador.caf.shared.task.template.TaskTypePrivilegesTemplate;
import com.zallador.caf.shared.task.template.rule.*;
import com.zallador.caf.shared.task.util.TaskRuleHelper;
import com.talrero.rtl.encode.XMLEncoder;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Plays the designer for one task type: fills the info objects, runs every template and writes
 * each result into the output folder.
 * <p>
 * Usage: {@code TaskTypeExample <taskTypeId> <taskTypeName> <applicationName> <outputFolder>}
 */
public class TaskTypeExample
{
    /**
     * Passed to every template's create, so all generated files use "\n" line ends whatever the
     * platform.
     */
    private static final String NL = "\n";

    /** The host's base classes of the generated beans. */
    static final String CLIENT_SUPER_CLASS = "com.talrero.caf.faces.data.task.impl.TaskClientBean";
    static final String SEARCH_SUPER_CLASS = "com.talrero.caf.faces.data.task.impl.TaskSearchBean";
    static final String RULE_CONTEXT_SUPER_CLASS = "com.talrero.caf.faces.data.task.impl.TaskRuleContextBean";

    /** The host's portlet types of the inbox page. */
    static final String BAR_PORTLET_XTYPE = "task_inbox_search_bar";
    static final String RESULTS_PORTLET_XTYPE = "task_inbox_search_results";

    public static void main(String[] args) throws Exception
    {
        // Exits with status 2, after the usage line, unless exactly four arguments are given.
        if (args.length != 4)
        {
            System.err.println("Usage: TaskTypeExample <taskTypeId> <taskTypeName> <applicationName> <outputFolder>");
            System.exit(2);
        }
        for (Map.Entry<String, String> file : generate(args[0], args[1], args[2]).entrySet())
        {
            // Each key is a relative path such as src/caf/war/orders/taskclient/Order.java,
            // resolved under the output folder.
            Path path = Paths.get(args[3], file.getKey());
            Files.createDirectories(path.getParent());
            // Files.write replaces any existing file at that path.
            Files.write(path, file.getValue().getBytes(StandardCharsets.UTF_8));
            System.out.println(path);
        }
    }

    /**
     * @return the text of each file of the task type, by its path in the project
     */
    static Map<String, String> generate(String id, String name, String app) throws Exception
    {
        Map<String, String> files = new LinkedHashMap<>();
        // Drops every character that is not a letter, digit or underscore, for example "Order
        // Review-2" becomes "OrderReview2".
        String javaName = name.replaceAll("[^A-Za-z0-9_]", "");
        // For application "orders" this is caf.war.orders.taskclient, and javaFolder becomes
        // src/caf/war/orders/taskclient/.
        String pkg = "caf.war." + app + ".taskclient";
        String javaFolder = "src/" + pkg.replace('.', '/') + "/";
        // The encoded name goes into the XML-producing infos, while the Java bean infos get the
        // raw name.
        String xmlName = XMLEncoder.encoder().encode(name);

        TaskClientJetInfo client = new TaskClientJetInfo();
        client.setTaskAppName(app);
        client.setJavaTypeName(javaName);
        client.setJavaTypeSuperClass(CLIENT_SUPER_CLASS);
        client.setTaskTypeId(id);
        client.setTaskTypeDisplayName(name);
        client.setCreatePkgDefinition(true);
        client.setUseAnnotations(true);
        files.put(javaFolder + javaName + ".java", TaskClientBeanTemplate.create(NL).generate(client));

        TaskClientJetInfo search = new TaskClientJetInfo();
        search.setTaskAppName(app);
        search.setJavaTypeName(javaName + "Search");
        search.setJavaTypeSuperClass(SEARCH_SUPER_CLASS);
        search.setTaskTypeId(id);
        search.setTaskTypeDisplayName(name);
        // The search bean refers to a TaskData type nested in the client bean class.
        search.setTaskDataClassName(pkg + "." + javaName + ".TaskData");
        files.put(javaFolder + javaName + "Search.java", TaskSearchBeanTemplate.create(NL).generate(search));

        JavaTypeJetInfo ruleContext = new JavaTypeJetInfo();
        // The rule context bean gets the application name as its package mark and no task type id.
        ruleContext.setPckgMark(app);
        ruleContext.setJavaTypeName(javaName);
        ruleContext.setJavaTypeSuperClass(RULE_CONTEXT_SUPER_CLASS);
        ruleContext.setCreatePkgDefinition(true);
        ruleContext.setUseAnnotations(true);
        files.put(javaFolder + javaName + "RuleContext.java", TaskRuleBeanTemplate.create(NL).generate(ruleContext));

        // The constructor loads displayNames.properties and may throw IOException.
        ExampleTaskDefXmlJetInfo definition = new ExampleTaskDefXmlJetInfo();
        definition.setTaskTypeId(id);
        definition.setTaskTypeDisplayName(xmlName);
        definition.setTaskDescription(xmlName);
        definition.setManagedBeanName(javaName);
        definition.setRuleContextBeanName(javaName + "RuleContext");
        // Built from the CLASS_TASKDATA constant, whereas the search bean's TaskData name is
        // written out literally.
        definition.setTaskDataClassName(pkg + "." + javaName + ITaskDefXmlJetInfo.CLASS_TASKDATA);
        definition.setProjectName(app);
        definition.setCommentScope("");
        definition.setAttachmentScope("");
        definition.setAttribute("barPortletXTypeName", BAR_PORTLET_XTYPE);
        definition.setAttribute("resultsPortletXTypeName", RESULTS_PORTLET_XTYPE);
        definition.setAttribute("taskTypeDisplayNameInbox", xmlName + " Inbox");
        // The definition and inbox files share one parameters object; their paths come from its
        // file-name getters.
        files.put(definition.getTaskDefinitionFileName(), TaskDefinitionXmlImportTemplate.create(NL).generate(definition));
        files.put(definition.getTaskInboxFileName(), TaskInboxXmlImportTemplate.create(NL).generate(definition));

        files.put(ITaskDefXmlJetInfo.FOLDER_TASKS + id + "/taskPrivileges.xml",
                TaskTypePrivilegesTemplate.create(NL).generate(new TaskTypeBaseJetInfo(id, xmlName)));

        // Rows of rule type and template; within each type, fragments are joined in the order of
        // these rows.
        Object[][] rules = {
            { "routing", TaskRuleRoutingEmptyTemplate.create(NL) },
            { "routing", TaskRuleRoutingDynamicAssignTemplate.create(NL) },
            { "routing", TaskRuleRoutingEscalatedTemplate.create(NL) },
            { "filter", TaskRuleFilterEmptyTemplate.create(NL) },
            { "filter", TaskRuleFilterAccepterTemplate.create(NL) },
            { "filter", TaskRuleFilterVotedTemplate.create(NL) },
            { "change", TaskRuleChangeEmptyTemplate.create(NL) },
            { "change", TaskRuleChangeNewTaskTemplate.create(NL) },
            { "change", TaskRuleChangeCompleteTaskTemplate.create(NL) },
            { "change", TaskRuleChangeEscalatedTaskTemplate.create(NL) },
            { "change", TaskRuleChangeVotingTemplate.create(NL) },
            { "schedule", TaskRuleScheduleEmptyTemplate.create(NL) },
            { "schedule", TaskRuleScheduleExpiringTaskTemplate.create(NL) },
        };
        // Ordered by first appearance of each type, with each builder holding that type's joined
        // fragments.
        Map<String, StringBuilder> fragments = new LinkedHashMap<>();
        for (Object[] rule : rules)
        {
            ExampleRuleTargetInfo target = new ExampleRuleTargetInfo();
            // Strips the leading TaskRule and trailing Template from the class name, so
            // TaskRuleRoutingEmptyTemplate gives RoutingEmpty.
            target.setRuleName(rule[1].getClass().getSimpleName().replaceAll("^TaskRule|Template$", ""));
            target.setRuleDescription(target.getRuleName() + " rule of " + xmlName);
            target.setRuleType((String) rule[0]);
            target.setRuleTemplate(rule[1]);
            target.setTaskTypeID(id);
            // computeIfAbsent makes a builder on a type's first row and appends to it afterwards.
            fragments.computeIfAbsent(target.getRuleType(), type -> new StringBuilder())
                    .append(TaskRuleHelper.generateRuleFragment(target));
        }
        TaskRuleXmlJetInfo taskRules = new TaskRuleXmlJetInfo(id);
        // Each of the four types needs at least one row in rules; otherwise get returns null and
        // toString throws here.
        taskRules.setRoutingRuleExpression(fragments.get("routing").toString());
        taskRules.setFilterRuleExpression(fragments.get("filter").toString());
        taskRules.setChangeRuleExpression(fragments.get("change").toString());
        taskRules.setScheduleRuleExpression(fragments.get("schedule").toString());
        files.put(definition.getTaskRulesFileName(), TaskRulesXmlImportTemplate.create(NL).generate(taskRules));
        // Seven puts, in the order client, search, rule context, definition, inbox, privileges and
        // rules.
        return files;
    }
}
