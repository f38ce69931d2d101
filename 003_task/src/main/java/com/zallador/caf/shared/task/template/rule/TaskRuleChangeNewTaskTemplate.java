/*
 * Renders one change rule for a task type as XML text: a wm_xt_portalrules wrapper holding a
 * single rule that fires when a task's status goes from new to active. The markup is split into
 * TEXT_ fields, built once per instance around the separator NL. generate appends them in order,
 * filling the gaps with the rule name, description and task type ID from an ITaskRuleTargetInfo.
 * The create factory chooses the separator, while a plain new uses the system one; generate keeps
 * no state between calls, so an instance can be reused.
 */
package com.zallador.caf.shared.task.template.rule;

import com.zallador.caf.shared.task.operations.ITaskRuleTargetInfo;

public class TaskRuleChangeNewTaskTemplate
{
  protected static String nl;
  /**
   * Puts the separator in the static nl just long enough for the NL initializer to read it, then
   * resets it to null so plain construction goes back to the system separator. The lock keeps two
   * threads from swapping separators mid-construction, and a null argument also yields the system
   * separator.
   */
  public static synchronized TaskRuleChangeNewTaskTemplate create(String lineSeparator)
  {
    nl = lineSeparator;
    TaskRuleChangeNewTaskTemplate result = new TaskRuleChangeNewTaskTemplate();
    nl = null;
    return result;
  }

  /**
   * Has to stay above the TEXT_ fields: they build on NL during in-order instance initialization
   * and would otherwise embed null.
   */
  public final String NL = nl == null ? (System.getProperties().getProperty("line.separator")) : nl;
  protected final String TEXT_1 = NL + "<wm_xt_portalrules name=\"";
  protected final String TEXT_2 = "\" description=\"";
  protected final String TEXT_3 = "\"" + NL + "\truleEditingContextURI=\"";
  /**
   * The wrapper and the rule carry the same name and description, and each gets a
   * ruleEditingContextURI built from the task type ID plus this suffix.
   */
  protected final String TEXT_4 = ".trigger.rule.editing.context\">" + NL + "\t<rule name=\"";
  protected final String TEXT_5 = "\" description=\"";
  protected final String TEXT_6 = "\"" + NL + "\t\truleEditingContextURI=\"";
  /**
   * The condition ANDs oldTask status equals new with newTask status equals active; the result is
   * an empty string element, and the task type ID follows the final tabs as the taskDefinitionURI
   * text.
   */
  protected final String TEXT_7 = ".trigger.rule.editing.context\">" + NL + "\t\t<condition>" + NL + "\t\t\t<and description=\"AND logical operator\"" + NL + "\t\t\t\tdisplayName=\"and\">" + NL + "\t\t\t\t<equals description=\"equals comparison\"" + NL + "\t\t\t\t\tdisplayName=\"equals\">" + NL + "\t\t\t\t\t<bindingExpression" + NL + "\t\t\t\t\t\tdescription=\"an external binding expression\"" + NL + "\t\t\t\t\t\tconstant=\"#{oldTask.taskInfo.status}\"" + NL + "\t\t\t\t\t\tdisplayName=\"bindingExpression\" variableInfo.enabled=\"false\">" + NL + "\t\t\t\t\t</bindingExpression>" + NL + "\t\t\t\t\t<string description=\"a string value\"" + NL + "\t\t\t\t\t\tconstant=\"new\" displayName=\"string\"" + NL + "\t\t\t\t\t\tvariableInfo.enabled=\"false\">" + NL + "\t\t\t\t\t</string>" + NL + "\t\t\t\t</equals>" + NL + "\t\t\t\t<equals description=\"equals comparison\"" + NL + "\t\t\t\t\tdisplayName=\"equals\">" + NL + "\t\t\t\t\t<bindingExpression" + NL + "\t\t\t\t\t\tdescription=\"an external binding expression\"" + NL + "\t\t\t\t\t\tconstant=\"#{newTask.taskInfo.status}\"" + NL + "\t\t\t\t\t\tdisplayName=\"bindingExpression\" variableInfo.enabled=\"false\">" + NL + "\t\t\t\t\t</bindingExpression>" + NL + "\t\t\t\t\t<string description=\"a string value\"" + NL + "\t\t\t\t\t\tconstant=\"active\" displayName=\"string\"" + NL + "\t\t\t\t\t\tvariableInfo.enabled=\"false\">" + NL + "\t\t\t\t\t</string>" + NL + "\t\t\t\t</equals>" + NL + "\t\t\t</and>" + NL + "\t\t</condition>" + NL + "\t\t<result>" + NL + "\t\t\t<string description=\"a string value\"" + NL + "\t\t\t\tdisplayName=\"string\" variableInfo.enabled=\"false\">" + NL + "\t\t\t</string>" + NL + "\t\t</result>" + NL + "\t\t<attributes>" + NL + "\t\t\t<attribute name=\"ruleType\">change</attribute>" + NL + "\t\t\t<attribute name=\"taskDefinitionURI\">" + NL + "\t\t\t\t";
  /**
   * origConditionText restates the condition as an expression, with &quot; for the quotes and
   * &amp; for the ampersands so the attribute text stays well-formed.
   */
  protected final String TEXT_8 = NL + "\t\t\t</attribute>" + NL + "\t\t\t<attribute name=\"origResultText\"></attribute>" + NL + "\t\t\t<attribute name=\"ruleEditingContextID\">" + NL + "\t\t\t\ttask.rule.trigger.context" + NL + "\t\t\t</attribute>" + NL + "\t\t\t<attribute name=\"origConditionText\">#{oldTask.taskInfo.status} == &quot;new&quot; &amp;&amp; #{newTask.taskInfo.status} == &quot;active&quot;</attribute>" + NL + "\t\t</attributes>" + NL + "\t</rule>" + NL + "</wm_xt_portalrules>";
  protected final String TEXT_9 = NL;

  public String generate(Object argument)
  {
    StringBuffer stringBuffer = new StringBuffer();
    // Throws ClassCastException for any other argument type; a null argument passes the cast and
    // throws NullPointerException at getTaskTypeID.
    ITaskRuleTargetInfo targetInfo = (ITaskRuleTargetInfo) argument;
    // Read once and written three times, so with ID abc both context URIs become
    // abc.trigger.rule.editing.context and taskDefinitionURI holds abc.
    String parm1 = targetInfo.getTaskTypeID();
    stringBuffer.append(TEXT_1);
    // Values are appended exactly as returned, and StringBuffer writes a null one as the text
    // null.
    stringBuffer.append(targetInfo.getRuleName());
    stringBuffer.append(TEXT_2);
    stringBuffer.append(targetInfo.getRuleDescription());
    stringBuffer.append(TEXT_3);
    stringBuffer.append(parm1);
    stringBuffer.append(TEXT_4);
    stringBuffer.append(targetInfo.getRuleName());
    stringBuffer.append(TEXT_5);
    stringBuffer.append(targetInfo.getRuleDescription());
    stringBuffer.append(TEXT_6);
    stringBuffer.append(parm1);
    stringBuffer.append(TEXT_7);
    stringBuffer.append(parm1);
    stringBuffer.append(TEXT_8);
    // Ends the output with a separator, matching the NL that TEXT_1 places before the wrapper.
    stringBuffer.append(TEXT_9);
    return stringBuffer.toString();
  }
}
