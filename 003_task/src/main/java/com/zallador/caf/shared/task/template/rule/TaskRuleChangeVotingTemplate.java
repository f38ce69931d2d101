/*
 * Builds the XML text of one change rule for a task type. The rule sits inside an outer
 * wm_xt_portalrules element. Its condition checks that #{currentTask.taskData.taskUsers} does not
 * contain #{currentTask.taskInfo.lastModifiedBy}. Its result appends that user to the list and
 * then evaluates #{currentTask.applyChanges}. create fixes the line separator for one instance,
 * the constant text pieces are built from it once at construction, and generate interleaves them
 * with the rule name, description and task type ID read from the argument. All fields are final
 * and generate changes none of them, so one instance can serve any number of calls.
 */
package com.zallador.caf.shared.task.template.rule;

import com.zallador.caf.shared.task.operations.ITaskRuleTargetInfo;

public class TaskRuleChangeVotingTemplate
{
	/**
	 * Hand-off slot read only by the NL initializer during construction; create sets it just
	 * before new and clears it right after, so it is non-null only inside that synchronized
	 * window.
	 */
	protected static String nl;
	/**
	 * Synchronized because the separator travels through the shared static nl: without the lock,
	 * two concurrent calls could each build an instance with the other's separator. Passing null
	 * gives the same result as a plain new, the system line separator.
	 */
	public static synchronized TaskRuleChangeVotingTemplate create(String lineSeparator)
	{
		nl = lineSeparator;
		TaskRuleChangeVotingTemplate result = new TaskRuleChangeVotingTemplate();
		nl = null;
		return result;
	}

	/**
	 * Must stay declared before every TEXT_ field: instance initializers run in source order, so
	 * moving it below them would make those fields concatenate the text null instead of a
	 * separator. Example: create("\n") gives NL equal to "\n", while new with nl null gives the
	 * line.separator property.
	 */
	public final String NL = nl == null ? (System.getProperties().getProperty("line.separator")) : nl;
	protected final String TEXT_1 = NL + "\t\t<wm_xt_portalrules name=\"";
	protected final String TEXT_2 = "\" description=\"";
	protected final String TEXT_3 = "\"" + NL + "\t\t\truleEditingContextURI=\"";
	protected final String TEXT_4 = ".trigger.rule.editing.context\">" + NL + "\t\t\t<rule name=\"";
	protected final String TEXT_5 = "\" description=\"";
	protected final String TEXT_6 = "\"" + NL + "\t\t\t\truleEditingContextURI=\"";
	/**
	 * Holds the whole expression tree. The condition and result elements mirror the
	 * origConditionText and origResultText attributes in TEXT_8, so editing one without the other
	 * leaves the two forms disagreeing. It stops inside the taskDefinitionURI attribute, where
	 * generate inserts the task type ID.
	 */
	protected final String TEXT_7 = ".trigger.rule.editing.context\">" + NL + "\t\t\t\t<condition>" + NL + "\t\t\t\t\t<doesNotContain" + NL + "\t\t\t\t\t\tdescription=\"does not contain comparison\"" + NL
		+ "\t\t\t\t\t\tdisplayName=\"doesNotContain\">" + NL + "\t\t\t\t\t\t<bindingExpression" + NL + "\t\t\t\t\t\t\tdescription=\"an external binding expression\"" + NL + "\t\t\t\t\t\t\tconstant=\"#{currentTask.taskData.taskUsers}\"" + NL
		+ "\t\t\t\t\t\t\tdisplayName=\"bindingExpression\" variableInfo.enabled=\"false\">" + NL + "\t\t\t\t\t\t</bindingExpression>" + NL + "\t\t\t\t\t\t<bindingExpression" + NL + "\t\t\t\t\t\t\tdescription=\"an external binding expression\"" + NL + "\t\t\t\t\t\t\tconstant=\"#{currentTask.taskInfo.lastModifiedBy}\"" + NL + "\t\t\t\t\t\t\tdisplayName=\"bindingExpression\" variableInfo.enabled=\"false\">" + NL + "\t\t\t\t\t\t</bindingExpression>" + NL
		+ "\t\t\t\t\t</doesNotContain>" + NL + "\t\t\t\t</condition>" + NL + "\t\t\t\t<result>" + NL + "\t\t\t\t\t<semicolon description=\"Multiple statement operator\"" + NL + "\t\t\t\t\t\tdisplayName=\"semicolon\">" + NL + "\t\t\t\t\t\t<assign description=\"Assignment\"" + NL + "\t\t\t\t\t\t\tdisplayName=\"assign\">" + NL + "\t\t\t\t\t\t\t<bindingExpression" + NL + "\t\t\t\t\t\t\t\tdescription=\"an external binding expression\"" + NL + "\t\t\t\t\t\t\t\tconstant=\"#{currentTask.taskData.taskUsers}\"" + NL + "\t\t\t\t\t\t\t\tdisplayName=\"bindingExpression\" variableInfo.enabled=\"false\">" + NL + "\t\t\t\t\t\t\t</bindingExpression>" + NL
		+ "\t\t\t\t\t\t\t<add description=\"Addition operator\"" + NL + "\t\t\t\t\t\t\t\tdisplayName=\"add\">" + NL + "\t\t\t\t\t\t\t\t<bindingExpression" + NL + "\t\t\t\t\t\t\t\t\tdescription=\"an external binding expression\"" + NL + "\t\t\t\t\t\t\t\t\tconstant=\"#{currentTask.taskData.taskUsers}\"" + NL + "\t\t\t\t\t\t\t\t\tdisplayName=\"bindingExpression\" variableInfo.enabled=\"false\">" + NL + "\t\t\t\t\t\t\t\t</bindingExpression>" + NL + "\t\t\t\t\t\t\t\t<bindingExpression" + NL + "\t\t\t\t\t\t\t\t\tdescription=\"an external binding expression\"" + NL + "\t\t\t\t\t\t\t\t\tconstant=\"#{currentTask.taskInfo.lastModifiedBy}\"" + NL
		+ "\t\t\t\t\t\t\t\t\tdisplayName=\"bindingExpression\" variableInfo.enabled=\"false\">" + NL + "\t\t\t\t\t\t\t\t</bindingExpression>" + NL + "\t\t\t\t\t\t\t</add>" + NL + "\t\t\t\t\t\t</assign>" + NL + "\t\t\t\t\t\t<bindingExpression" + NL + "\t\t\t\t\t\t\tdescription=\"an external binding expression\"" + NL + "\t\t\t\t\t\t\tconstant=\"#{currentTask.applyChanges}\"" + NL
		+ "\t\t\t\t\t\t\tdisplayName=\"bindingExpression\" variableInfo.enabled=\"false\">" + NL + "\t\t\t\t\t\t</bindingExpression>" + NL + "\t\t\t\t\t</semicolon>" + NL + "\t\t\t\t</result>" + NL + "\t\t\t\t<attributes>" + NL + "\t\t\t\t\t<attribute name=\"ruleType\">change</attribute>" + NL + "\t\t\t\t\t<attribute name=\"taskDefinitionURI\">" + NL + "\t\t\t\t\t\t";
	protected final String TEXT_8 = NL + "\t\t\t\t\t</attribute>" + NL + "\t\t\t\t\t<attribute name=\"origResultText\">#{currentTask.taskData.taskUsers} = #{currentTask.taskData.taskUsers} + #{currentTask.taskInfo.lastModifiedBy}; #{currentTask.applyChanges};</attribute>" + NL
		+ "\t\t\t\t\t<attribute name=\"ruleEditingContextID\">" + NL + "\t\t\t\t\t\ttask.rule.trigger.context" + NL + "\t\t\t\t\t</attribute>" + NL + "\t\t\t\t\t<attribute name=\"origConditionText\">#{currentTask.taskData.taskUsers} doesNotContain #{currentTask.taskInfo.lastModifiedBy}</attribute>" + NL + "\t\t\t\t</attributes>" + NL + "\t\t\t</rule>" + NL + "\t\t</wm_xt_portalrules>";
	protected final String TEXT_9 = NL;
	/**
	 * Casts the argument, so anything but an ITaskRuleTargetInfo fails with ClassCastException and
	 * null fails with NullPointerException at getTaskTypeID. Name and description each appear
	 * twice, on the outer element and on the inner rule; the task type ID appears three times.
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
		// The task type ID becomes the prefix of the editing context URI: an ID of t1 yields
		// ruleEditingContextURI="t1.trigger.rule.editing.context", and the same happens for the
		// inner rule.
		stringBuffer.append(taskTypeID);
		stringBuffer.append(TEXT_4);
		stringBuffer.append(parameters.getRuleName());
		stringBuffer.append(TEXT_5);
		stringBuffer.append(parameters.getRuleDescription());
		stringBuffer.append(TEXT_6);
		stringBuffer.append(taskTypeID);
		stringBuffer.append(TEXT_7);
		// Third use of the ID: the text of the taskDefinitionURI attribute, between the trailing
		// indent of TEXT_7 and the leading separator of TEXT_8.
		stringBuffer.append(taskTypeID);
		stringBuffer.append(TEXT_8);
		// The output therefore begins with a separator from TEXT_1 and ends with one from TEXT_9.
		// StringBuffer writes a null getter result as the four letters null.
		stringBuffer.append(TEXT_9);
		return stringBuffer.toString();
	}
}
