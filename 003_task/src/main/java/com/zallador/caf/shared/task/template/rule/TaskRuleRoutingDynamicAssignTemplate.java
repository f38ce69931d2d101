/*
 * Builds an XML rule document by string concatenation. The document holds one routing rule whose
 * condition is the constant true and whose result is the binding expression
 * #{currentTask.taskData.assignUsers}. create fixes the line separator for one instance, and the
 * field initializers bake that separator into the fixed text pieces. generate then interleaves
 * those pieces with the rule name, the description and the task type ID read from an
 * ITaskRuleTargetInfo.
 */
package com.zallador.caf.shared.task.template.rule;

import com.zallador.caf.shared.task.operations.ITaskRuleTargetInfo;

public class TaskRuleRoutingDynamicAssignTemplate
{
  protected static String nl;
  /**
   * Hands the separator to the constructor through the static nl, which the NL initializer reads,
   * then clears nl so that a later plain new falls back to the system separator. synchronized
   * keeps concurrent calls from picking up each other's separator.
   */
  public static synchronized TaskRuleRoutingDynamicAssignTemplate create(String lineSeparator)
  {
    nl = lineSeparator;
    TaskRuleRoutingDynamicAssignTemplate result = new TaskRuleRoutingDynamicAssignTemplate();
    nl = null;
    return result;
  }

  /**
   * This field must stay declared above the TEXT fields, because field initializers run in textual
   * order and every TEXT piece that contains a line break concatenates NL.
   */
  public final String NL = nl == null ? (System.getProperties().getProperty("line.separator")) : nl;
  protected final String TEXT_1 = NL + "<wm_xt_portalrules name=\"";
  protected final String TEXT_2 = "\" description=\"";
  protected final String TEXT_3 = "\"" + NL + "\truleEditingContextURI=\"";
  protected final String TEXT_4 = ".distrib.rule.editing.context\">" + NL + "\t<rule name=\"";
  protected final String TEXT_5 = "\" description=\"";
  protected final String TEXT_6 = "\"" + NL + "\t\truleEditingContextURI=\"";
  protected final String TEXT_7 = ".distrib.rule.editing.context\">" + NL + "\t\t<condition>" + NL + "\t\t\t<boolean" + NL + "\t\t\t\tdescription=\"a boolean value (true or false)\" constant=\"true\"" + NL + "\t\t\t\tdisplayName=\"boolean\" variableInfo.enabled=\"true\"" + NL + "\t\t\t\tvariableInfo.name=\"true\">" + NL + "\t\t\t</boolean>" + NL + "\t\t</condition>" + NL + "\t\t<result>" + NL + "\t\t\t<bindingExpression" + NL + "\t\t\t\tdescription=\"an external binding expression\"" + NL + "\t\t\t\tconstant=\"#{currentTask.taskData.assignUsers}\"" + NL + "\t\t\t\tdisplayName=\"bindingExpression\" variableInfo.enabled=\"false\">" + NL + "\t\t\t</bindingExpression>" + NL + "\t\t</result>" + NL + "\t\t<attributes>" + NL + "\t\t\t<attribute name=\"ruleType\">routing</attribute>" + NL + "\t\t\t<attribute name=\"taskDefinitionURI\">" + NL + "\t\t\t\t";
  protected final String TEXT_8 = NL + "\t\t\t</attribute>" + NL + "\t\t\t<attribute name=\"origResultText\">#{currentTask.taskData.assignUsers}</attribute>" + NL + "\t\t\t<attribute name=\"ruleEditingContextID\">" + NL + "\t\t\t\ttask.rule.distribution.context" + NL + "\t\t\t</attribute>" + NL + "\t\t\t<attribute name=\"fireOnce\">true</attribute>" + NL + "\t\t\t<attribute name=\"origConditionText\">true</attribute>" + NL + "\t\t</attributes>" + NL + "\t</rule>" + NL + "</wm_xt_portalrules>";
  protected final String TEXT_9 = NL;

  /**
   * A non-ITaskRuleTargetInfo argument throws ClassCastException. Getter values are appended as
   * they are, so they must already be valid inside an XML attribute, and a null getter result is
   * written as the text "null".
   */
  public String generate(Object argument)
  {
    final StringBuffer stringBuffer = new StringBuffer();
    ITaskRuleTargetInfo targetInfo = (ITaskRuleTargetInfo)argument;
    
    String taskTypeID = targetInfo.getTaskTypeID();
    stringBuffer.append(this.TEXT_1);
    stringBuffer.append(targetInfo.getRuleName());stringBuffer.append(this.TEXT_2);
    stringBuffer.append(targetInfo.getRuleDescription());stringBuffer.append(this.TEXT_3);
    // The task type ID is used three times, in both ruleEditingContextURI attributes and in the
    // taskDefinitionURI element. For the ID "abc", both URIs read
    // "abc.distrib.rule.editing.context".
    stringBuffer.append(taskTypeID);stringBuffer.append(this.TEXT_4);
    // The name and description are written twice, once on the wm_xt_portalrules root and once on
    // its single rule.
    stringBuffer.append(targetInfo.getRuleName());stringBuffer.append(this.TEXT_5);
    stringBuffer.append(targetInfo.getRuleDescription());stringBuffer.append(this.TEXT_6);
    stringBuffer.append(taskTypeID);stringBuffer.append(this.TEXT_7);
    stringBuffer.append(taskTypeID);stringBuffer.append(this.TEXT_8);
    // The output therefore begins with NL, through TEXT_1, and ends with NL.
    stringBuffer.append(this.TEXT_9);
    return stringBuffer.toString();
  }
}
