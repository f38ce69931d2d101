/*
 * Builds, by string concatenation, an XML rule document holding one schedule rule with an empty
 * result. The rule's condition holds when the current task's status equals "active" and the
 * current date-time plus ExpirationThresholdDays times 86400000 is greater than the task's expire
 * date. create fixes the line separator for one instance. generate interleaves the fixed text
 * pieces with the rule name and the task type ID from an ITaskRuleTargetInfo.
 */
package com.zallador.caf.shared.task.template.rule;

import com.zallador.caf.shared.task.operations.ITaskRuleTargetInfo;

public class TaskRuleScheduleExpiringTaskTemplate
{
  protected static String nl;
  /**
   * Passes the separator into the NL initializer through the static nl, then clears it so that a
   * plain new falls back to the system separator. synchronized keeps concurrent calls from seeing
   * each other's value.
   */
  public static synchronized TaskRuleScheduleExpiringTaskTemplate create(String lineSeparator)
  {
    nl = lineSeparator;
    TaskRuleScheduleExpiringTaskTemplate result = new TaskRuleScheduleExpiringTaskTemplate();
    nl = null;
    return result;
  }

  /**
   * This field must be declared before the TEXT fields, since initializers run in textual order
   * and those fields concatenate NL.
   */
  public final String NL = nl == null ? (System.getProperties().getProperty("line.separator")) : nl;
  protected final String TEXT_1 = NL + "<wm_xt_portalrules name=\"";
  /**
   * The description is fixed as empty here and in TEXT_4, so getRuleDescription is never read.
   */
  protected final String TEXT_2 = "\" description=\"\"" + NL + "\truleEditingContextURI=\"";
  protected final String TEXT_3 = ".schedule.rule.editing.context\">" + NL + "\t<rule name=\"";
  protected final String TEXT_4 = "\" description=\"\"" + NL + "\t\truleEditingContextURI=\"";
  /**
   * The condition tree is and(equals(status, "active"), greaterThen(add(currentDateTime,
   * mult(ExpirationThresholdDays, 86400000)), expireDate)). ExpirationThresholdDays is the only
   * element marked as an editable variable, with default 1. With that default the added amount is
   * 1 × 86400000 = 86400000, and a value of 3 gives 259200000. The result element is left as a
   * string with no constant.
   */
  protected final String TEXT_5 = ".schedule.rule.editing.context\">" + NL + "\t\t<condition>" + NL + "\t\t\t<and description=\"AND logical operator\"" + NL + "\t\t\t\tdisplayName=\"and\">" + NL + "\t\t\t\t<equals description=\"equals comparison\"" + NL + "\t\t\t\t\tdisplayName=\"equals\">" + NL + "\t\t\t\t\t<bindingExpression" + NL + "\t\t\t\t\t\tdescription=\"an external binding expression\"" + NL + "\t\t\t\t\t\tconstant=\"#{currentTask.taskInfo.status}\"" + NL + "\t\t\t\t\t\tdisplayName=\"bindingExpression\" variableInfo.enabled=\"false\">" + NL + "\t\t\t\t\t</bindingExpression>" + NL + "\t\t\t\t\t<string description=\"a string value\"" + NL + "\t\t\t\t\t\tconstant=\"active\" displayName=\"string\"" + NL + "\t\t\t\t\t\tvariableInfo.enabled=\"false\">" + NL + "\t\t\t\t\t</string>" + NL + "\t\t\t\t</equals>" + NL + "\t\t\t\t<greaterThen" + NL + "\t\t\t\t\tdescription=\"greater then comparison\"" + NL + "\t\t\t\t\tdisplayName=\"greaterThen\">" + NL + "\t\t\t\t\t<add description=\"Addition operator\"" + NL + "\t\t\t\t\t\tdisplayName=\"add\">" + NL + "\t\t\t\t\t\t<bindingExpression" + NL + "\t\t\t\t\t\t\tdescription=\"an external binding expression\"" + NL + "\t\t\t\t\t\t\tconstant=\"#{System.currentDateTime}\"" + NL + "\t\t\t\t\t\t\tdisplayName=\"bindingExpression\" variableInfo.enabled=\"false\">" + NL + "\t\t\t\t\t\t</bindingExpression>" + NL + "\t\t\t\t\t\t<mult" + NL + "\t\t\t\t\t\t\tdescription=\"Multiplication operator\" displayName=\"mult\">" + NL + "\t\t\t\t\t\t\t<string description=\"a string value\"" + NL + "\t\t\t\t\t\t\t\tconstant=\"ExpirationThresholdDays\" displayName=\"string\"" + NL + "\t\t\t\t\t\t\t\tvariableInfo.enabled=\"true\"" + NL + "\t\t\t\t\t\t\t\tvariableInfo.name=\"ExpirationThresholdDays\"" + NL + "\t\t\t\t\t\t\t\tvariableInfo.default=\"1\">" + NL + "\t\t\t\t\t\t\t</string>" + NL + "\t\t\t\t\t\t\t<int description=\"an integer value\"" + NL + "\t\t\t\t\t\t\t\tconstant=\"86400000\" displayName=\"int\"" + NL + "\t\t\t\t\t\t\t\tvariableInfo.enabled=\"false\">" + NL + "\t\t\t\t\t\t\t</int>" + NL + "\t\t\t\t\t\t</mult>" + NL + "\t\t\t\t\t</add>" + NL + "\t\t\t\t\t<bindingExpression" + NL + "\t\t\t\t\t\tdescription=\"an external binding expression\"" + NL + "\t\t\t\t\t\tconstant=\"#{currentTask.taskInfo.expireDate}\"" + NL + "\t\t\t\t\t\tdisplayName=\"bindingExpression\" variableInfo.enabled=\"false\">" + NL + "\t\t\t\t\t</bindingExpression>" + NL + "\t\t\t\t</greaterThen>" + NL + "\t\t\t</and>" + NL + "\t\t</condition>" + NL + "\t\t<result>" + NL + "\t\t\t<string description=\"a string value\"" + NL + "\t\t\t\t\t\tdisplayName=\"string\" variableInfo.enabled=\"false\">" + NL + "\t\t\t</string>\t\t" + NL + "\t\t</result>" + NL + "\t\t<attributes>" + NL + "\t\t\t<attribute name=\"ruleType\">schedule</attribute>" + NL + "\t\t\t<attribute name=\"taskDefinitionURI\">" + NL + "\t\t\t\t";
  /**
   * origConditionText spells the same tree as one expression. The quotes, && and > are written as
   * &quot;, &amp;&amp; and &gt; so that the element content stays well-formed XML. The '\t' char
   * is concatenated as a tab between && and the opening parenthesis. checkTime and startTime are
   * fixed literals.
   */
  protected final String TEXT_6 = NL + "\t\t\t</attribute>" + NL + "\t\t\t<attribute name=\"origResultText\"></attribute>" + NL + "\t\t\t<attribute name=\"ruleEditingContextID\">" + NL + "\t\t\t\ttask.rule.schedule.context" + NL + "\t\t\t</attribute>" + NL + "\t\t\t<attribute name=\"checkTime\">0DT1:0</attribute>" + NL + "\t\t\t<attribute name=\"startTime\">0:0</attribute>" + NL + "\t\t\t<attribute name=\"origConditionText\">#{currentTask.taskInfo.status} == &quot;active&quot; &amp;&amp;" + '\t' + "(#{System.currentDateTime} + (ExpirationThresholdDays * 86400000)) &gt; #{currentTask.taskInfo.expireDate}</attribute>" + NL + "\t\t</attributes>" + NL + "\t</rule>" + NL + "</wm_xt_portalrules>";
  protected final String TEXT_7 = NL;

  /**
   * Casting a non-ITaskRuleTargetInfo argument throws ClassCastException. Getter values are
   * inserted unescaped, and a null value becomes the text "null".
   */
  public String generate(Object argument)
  {
    final StringBuffer stringBuffer = new StringBuffer();
    ITaskRuleTargetInfo targetInfo = (ITaskRuleTargetInfo)argument;
    
    String taskTypeID = targetInfo.getTaskTypeID();
    stringBuffer.append(this.TEXT_1);
    stringBuffer.append(targetInfo.getRuleName());stringBuffer.append(this.TEXT_2);
    // For the type ID "abc", both ruleEditingContextURI attributes read
    // "abc.schedule.rule.editing.context", and the same ID fills the taskDefinitionURI element.
    stringBuffer.append(taskTypeID);stringBuffer.append(this.TEXT_3);
    stringBuffer.append(targetInfo.getRuleName());stringBuffer.append(this.TEXT_4);
    stringBuffer.append(taskTypeID);stringBuffer.append(this.TEXT_5);
    stringBuffer.append(taskTypeID);stringBuffer.append(this.TEXT_6);
    // The output begins with NL, through TEXT_1, and ends with this trailing NL.
    stringBuffer.append(this.TEXT_7);
    return stringBuffer.toString();
  }
}
