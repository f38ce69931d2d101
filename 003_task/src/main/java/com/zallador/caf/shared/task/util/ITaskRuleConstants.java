package com.zallador.caf.shared.task.util;

/**
 * Contains constants used for the Task Rules.
 */
public interface ITaskRuleConstants {

    ///// rule editing context.
    public static final String ROUTING_RULE_EDITING_CONTEXT = "distrib.rule.editing.context"; //$NON-NLS-1$

    /**
     * The change rule's editing context key uses the "trigger" prefix, not "change" as its rule
     * type does.
     */
    public static final String CHANGE_RULE_EDITING_CONTEXT = "trigger.rule.editing.context";  //$NON-NLS-1$

    public static final String SCHEDULE_RULE_EDITING_CONTEXT = "schedule.rule.editing.context";  //$NON-NLS-1$

    ///// rule type.
    public static final String ROUTING_RULE_TYPE = "routing";  //$NON-NLS-1$

    /**
     * Rule type values are lowercase single words.
     */
    public static final String CHANGE_RULE_TYPE = "change";  //$NON-NLS-1$

    public static final String SCHEDULE_RULE_TYPE = "schedule";  //$NON-NLS-1$

}
