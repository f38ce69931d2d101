/*
 * Builds the XML text of a distribution filter rule for a task type. The rule is true when
 * #{currentTask.taskData.taskUsers} does not contain #{currentUser.principalID}, and its result is
 * the string constant true. create fixes the line separator for one instance, and the constant
 * pieces are built from it at construction. generate places the rule name, description and task
 * type ID from the argument between those pieces.
 */
package com.zallador.caf.shared.task.template.rule;

import com.zallador.caf.shared.task.operations.ITaskRuleTargetInfo;

public class TaskRuleFilterVotedTemplate
{
	protected static String nl;
	/**
	 * Synchronized because the separator passes through the shared static nl; resetting it
	 * afterwards keeps later plain new calls on the system separator.
	 */
	public static synchronized TaskRuleFilterVotedTemplate create(String lineSeparator)
	{
		nl = lineSeparator;
		TaskRuleFilterVotedTemplate result = new TaskRuleFilterVotedTemplate();
		nl = null;
		return result;
	}

	/**
	 * Stays above the TEXT_ fields, since field initializers run in source order and those fields
	 * concatenate NL.
	 */
	public final String NL = nl == null ? (System.getProperties().getProperty("line.separator")) : nl;
	protected final String TEXT_1 = NL + "<wm_xt_portalrules name=\"";
	protected final String TEXT_2 = "\" description=\"";
	protected final String TEXT_3 = "\"" + NL + "\truleEditingContextURI=\"";
	protected final String TEXT_4 = ".distrib.filter.rule.editing.context\">" + NL + "\t<rule name=\"";
	protected final String TEXT_5 = "\" description=\"";
	protected final String TEXT_6 = "\"" + NL + "\t\truleEditingContextURI=\"";
	/**
	 * The not wraps a contains with the list first and the user second, matching origConditionText
	 * in TEXT_8. It checks the same taskUsers list that the change rule template appends
	 * lastModifiedBy to.
	 */
	protected final String TEXT_7 = ".distrib.filter.rule.editing.context\">" + NL + "\t\t<condition>" + NL + "\t\t\t<not description=\"NOT logical operator\"" + NL + "\t\t\t\tdisplayName=\"not\">" + NL + "\t\t\t\t<contains description=\"contains comparison\"" + NL + "\t\t\t\t\tdisplayName=\"contains\">" + NL + "\t\t\t\t\t<bindingExpression" + NL + "\t\t\t\t\t\tdescription=\"an external binding expression\"" + NL + "\t\t\t\t\t\tconstant=\"#{currentTask.taskData.taskUsers}\"" + NL
		+ "\t\t\t\t\t\tdisplayName=\"bindingExpression\" variableInfo.enabled=\"false\">" + NL + "\t\t\t\t\t</bindingExpression>" + NL + "\t\t\t\t\t<bindingExpression" + NL + "\t\t\t\t\t\tdescription=\"an external binding expression\"" + NL + "\t\t\t\t\t\tconstant=\"#{currentUser.principalID}\"" + NL + "\t\t\t\t\t\tdisplayName=\"bindingExpression\" variableInfo.enabled=\"false\">" + NL + "\t\t\t\t\t</bindingExpression>" + NL + "\t\t\t\t</contains>" + NL + "\t\t\t</not>" + NL
		+ "\t\t</condition>" + NL + "\t\t<result>" + NL + "\t\t\t<string description=\"a string value\" constant=\"true\"" + NL + "\t\t\t\tdisplayName=\"string\" variableInfo.enabled=\"false\">" + NL + "\t\t\t</string>" + NL + "\t\t</result>" + NL + "\t\t<attributes>" + NL + "\t\t\t<attribute name=\"ruleType\">filter</attribute>" + NL + "\t\t\t<attribute name=\"taskDefinitionURI\">" + NL + "\t\t\t\t";
	/**
	 * Unlike the other templates, the origConditionText value ends with a separator and indent
	 * before its closing tag, so the attribute text carries that trailing whitespace.
	 */
	protected final String TEXT_8 = NL + "\t\t\t</attribute>" + NL + "\t\t\t<attribute name=\"origResultText\">" + NL + "\t\t\t\t&quot;true&quot;" + NL + "\t\t\t</attribute>" + NL + "\t\t\t<attribute name=\"ruleEditingContextID\">" + NL + "\t\t\t\ttask.rule.distribution.filter.context" + NL + "\t\t\t</attribute>" + NL + "\t\t\t<attribute name=\"origConditionText\">! (#{currentTask.taskData.taskUsers} contains #{currentUser.principalID})" + NL + "\t\t\t</attribute>" + NL + "\t\t</attributes>" + NL + "\t</rule>" + NL + "</wm_xt_portalrules>";
	protected final String TEXT_9 = NL;
	/**
	 * The argument must be an ITaskRuleTargetInfo. With task type ID t1, both rule editing context
	 * URIs read t1.distrib.filter.rule.editing.context.
	 */
	public String generate(Object argument)
	{
		final StringBuffer stringBuffer = new StringBuffer();

		ITaskRuleTargetInfo parameters = (ITaskRuleTargetInfo)argument;
		String taskTypeID = parameters.getTaskTypeID();
		stringBuffer.append(TEXT_1);
		stringBuffer.append(parameters.getRuleName());
		stringBuffer.append(TEXT_2);
		stringBuffer.append(parameters.getRuleDescription());
		stringBuffer.append(TEXT_3);
		stringBuffer.append(taskTypeID);
		stringBuffer.append(TEXT_4);
		stringBuffer.append(parameters.getRuleName());
		stringBuffer.append(TEXT_5);
		stringBuffer.append(parameters.getRuleDescription());
		stringBuffer.append(TEXT_6);
		stringBuffer.append(taskTypeID);
		stringBuffer.append(TEXT_7);
		stringBuffer.append(taskTypeID);
		stringBuffer.append(TEXT_8);
		// Trailing separator after the closing root tag, matching the one TEXT_1 puts before the
		// opening tag.
		stringBuffer.append(TEXT_9);
		return stringBuffer.toString();
	}
}
