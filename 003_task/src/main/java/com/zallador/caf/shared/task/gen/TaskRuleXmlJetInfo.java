/*
 * Mutable holder of a task type id and four rule expression strings, each returned through the
 * matching ITaskRuleXmlJetInfo getter. Every expression starts as null, the same as the interface
 * default, until its setter is called.
 */
package com.zallador.caf.shared.task.gen;

public class TaskRuleXmlJetInfo implements ITaskRuleXmlJetInfo
{
  protected String taskTypeId;
  
  protected String routingRuleExpression;
  protected String filterRuleExpression;
  protected String changeRuleExpression;
  protected String scheduleRuleExpression;

  /**
   * Leaves every field null, so the id must then be set through setTaskTypeId.
   */
  public TaskRuleXmlJetInfo() {
    //Do nothing
  }

  /**
   * Sets only the id, and the four rule expressions stay null.
   */
  public TaskRuleXmlJetInfo(String taskTypeId) {
    this.taskTypeId = taskTypeId;
  }
  
  @Override
  public String getTaskTypeId() {
    return taskTypeId;
  }
  public void setTaskTypeId(String taskTypeId) {
    this.taskTypeId = taskTypeId;
  }

  @Override
  public String getRoutingRuleExpression() {
    return routingRuleExpression;
  }
  public void setRoutingRuleExpression(String routingRuleExpression) {
    this.routingRuleExpression = routingRuleExpression;
  }

  @Override
  public String getFilterRuleExpression() {
    return filterRuleExpression;
  }
  public void setFilterRuleExpression(String filterRuleExpression) {
    this.filterRuleExpression = filterRuleExpression;
  }
  
  @Override
  public String getChangeRuleExpression() {
    return changeRuleExpression;
  }
  public void setChangeRuleExpression(String changeRuleExpression) {
    this.changeRuleExpression = changeRuleExpression;
  }
  
  @Override
  public String getScheduleRuleExpression() {
    return scheduleRuleExpression;
  }
  public void setScheduleRuleExpression(String scheduleRuleExpression) {
    this.scheduleRuleExpression = scheduleRuleExpression;
  }
}
