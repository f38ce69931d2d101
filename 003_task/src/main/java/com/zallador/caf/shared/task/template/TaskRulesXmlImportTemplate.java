/*
 * Builds an XML import document that holds four rule storage contexts for one task type, from an
 * ITaskRuleXmlJetInfo: routing, filter, change and schedule. The static create method sets the
 * line separator. generate writes the task type id into each context alias and places an optional
 * rule expression inside each context. Each fragment closes the previous context and opens the
 * next alias, so the four sections must be appended in exactly this order.
 */
package com.zallador.caf.shared.task.template;

import com.zallador.caf.shared.task.gen.ITaskRuleXmlJetInfo;

/**
 * Jet Template for creation of task rules definition xml file.
 */
public class TaskRulesXmlImportTemplate
{
    /**
     * Hand-off slot read only during construction. create sets it and then resets it to null, so
     * plain new uses the system separator.
     */
    protected static String nl;

    /**
     * Creates a template instance that uses the given line separator.
     * @param lineSeparator line separator to use, or null for the system default
     * @return new template instance
     */
    public static synchronized TaskRulesXmlImportTemplate create(String lineSeparator)
    {
        // The class-level lock stops concurrent create calls from mixing their separators between
        // this assignment and the reset.
        nl = lineSeparator;
        TaskRulesXmlImportTemplate result = new TaskRulesXmlImportTemplate();
        nl = null;
        return result;
    }

    /**
     * Declared before the fragments because they read NL in textual order during construction.
     */
    public final String NL = nl == null ? System.getProperties()
            .getProperty("line.separator") : nl;
    /**
     * Opens the root, the sync Mode and the first CONTEXT, and stops inside that context's alias
     * attribute.
     */
    protected final String HEADER_START = ""
            + "<CONFIG xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" " + NL + "" +
            "    xsi:noNamespaceSchemaLocation=\"http://www.talrero.com/schema/xmlImport.xsd\""
            + NL + "" + "    depCheck=\"false\"" + NL + "" + ">" + NL + "" +
            "\t<Mode type=\"sync\">" + NL + "" +
            "\t    <!-- Setup distribution rules -->" + NL + "" +
            "\t    <CONTEXT alias=\"";
    /**
     * Example: task type id "t1" gives the alias "t1.routing.rules.storage". The filter, change
     * and schedule aliases follow the same pattern.
     */
    protected final String ROUTING_RULES_END = ".routing.rules.storage\">" + NL + "" +
            "\t    ";
    /**
     * Closes the routing context and opens the filter context's alias. The next two fragments
     * repeat this close-then-open step.
     */
    protected final String ROUTING_RULES_CLOSE = NL + "" +
            "\t    </CONTEXT>" + NL + "" + "\t" + NL +
            "\t    <!-- Setup distribution filters -->" + NL + "" +
            "\t    <CONTEXT alias=\"";
    protected final String FILTER_RULES_END = ".filter.rules.storage\">" + NL + "" +
            "\t    ";
    protected final String FILTER_RULES_CLOSE = NL + "" +
            "\t    </CONTEXT>" + NL + "" + "\t" + NL +
            "\t    <!-- Setup trigger rules -->" + NL + "" + "\t    <CONTEXT alias=\"";
    protected final String CHANGE_RULES_END = ".change.rules.storage\">" + NL +
            "\t    ";
    protected final String CHANGE_RULES_CLOSE = NL + "" +
            "\t    </CONTEXT>" + NL + "" + "\t" + NL +
            "\t    <!-- Setup schedule rules -->" + NL + "" + "\t    <CONTEXT alias=\"";
    protected final String SCHEDULE_RULES_END = ".schedule.rules.storage\">" + NL +
            "\t    ";
    /**
     * Closes the schedule context, the Mode and the root element.
     */
    protected final String MODE_CLOSE_FOOTER = NL + "" + "\t    </CONTEXT>" + NL + "" +
            "\t</Mode>" + NL + "" + "</CONFIG>";
    protected final String TRAILING_NL = NL;
    
    /**
     * Generates template output based on template defined input 
     * @param argument context allows access to ITaskRuleXmlJetInfo methods
     * @return generated content as string     
     */
    public String generate(Object argument)
    {
        final StringBuffer stringBuffer = new StringBuffer();
        final ITaskRuleXmlJetInfo options = (ITaskRuleXmlJetInfo) argument;

        stringBuffer.append(HEADER_START);
        // The id is appended once for each context, four times in total, each time just before
        // that context's alias suffix.
        stringBuffer.append(options.getTaskTypeId());
        stringBuffer.append(ROUTING_RULES_END);
        // A null expression leaves the context empty rather than writing the text null, which is
        // how StringBuffer.append prints a null String.
        if (options.getRoutingRuleExpression() != null)
        {
            stringBuffer.append(options.getRoutingRuleExpression());
        }
        stringBuffer.append(ROUTING_RULES_CLOSE);
        stringBuffer.append(options.getTaskTypeId());
        stringBuffer.append(FILTER_RULES_END);
        if (options.getFilterRuleExpression() != null)
        {
            stringBuffer.append(options.getFilterRuleExpression());
        }
        stringBuffer.append(FILTER_RULES_CLOSE);
        stringBuffer.append(options.getTaskTypeId());
        stringBuffer.append(CHANGE_RULES_END);
        if (options.getChangeRuleExpression() != null)
        {
            stringBuffer.append(options.getChangeRuleExpression());
        }
        stringBuffer.append(CHANGE_RULES_CLOSE);
        stringBuffer.append(options.getTaskTypeId());
        stringBuffer.append(SCHEDULE_RULES_END);
        if (options.getScheduleRuleExpression() != null)
        {
            stringBuffer.append(options.getScheduleRuleExpression());
        }
        stringBuffer.append(MODE_CLOSE_FOOTER);
        // Ends the document with one line separator after the closing root tag.
        stringBuffer.append(TRAILING_NL);
        return stringBuffer.toString();
    }
}
