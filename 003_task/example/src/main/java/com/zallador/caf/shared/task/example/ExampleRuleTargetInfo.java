/*
 * Mutable holder for ITaskRuleTargetInfo. Each setter stores its value unchanged and each getter
 * returns it, with no checks. Every field stays null until set. TaskTypeExample fills one per rule
 * template and passes it to TaskRuleHelper.generateRuleFragment.
 */
package com.zallador.caf.shared.task.example;

import com.zallador.caf.shared.task.operations.ITaskRuleTargetInfo;

/**
 * ITaskRuleTargetInfo parameters object: one rule of a task type and the template that writes it.
 */
public class ExampleRuleTargetInfo implements ITaskRuleTargetInfo
{
  private String ruleName;
  private String ruleDescription;
  private String ruleType;
  /**
   * Untyped: TaskTypeExample stores here the template object made by a rule template class's
   * create method, and the rule name is taken from that object's class.
   */
  private Object ruleTemplate;
  private String taskTypeID;

  @Override
  public String getRuleDescription() {
    return ruleDescription;
  }
  @Override
  public void setRuleDescription(String ruleDescription) {
    this.ruleDescription = ruleDescription;
  }

  @Override
  public String getRuleType() {
    return ruleType;
  }
  @Override
  public void setRuleType(String type) {
    this.ruleType = type;
  }

  @Override
  public Object getRuleTemplate() {
    return ruleTemplate;
  }
  @Override
  public void setRuleTemplate(Object template) {
    this.ruleTemplate = template;
  }

  @Override
  public String getTaskTypeID() {
    return taskTypeID;
  }
  @Override
  public void setTaskTypeID(String taskTypeID) {
    this.taskTypeID = taskTypeID;
  }

  @Override
  public String getRuleName() {
    return ruleName;
  }
  @Override
  public void setRuleName(String ruleName) {
    this.ruleName = ruleName;
  }
}
