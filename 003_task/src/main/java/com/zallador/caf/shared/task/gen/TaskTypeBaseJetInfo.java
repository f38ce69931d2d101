/*
 * Plain holder of a task type id and display name for ITaskTypeBaseJetInfo. The two values are set
 * either together through the two-argument constructor or one at a time through the setters.
 */
package com.zallador.caf.shared.task.gen;

/**
 * TaskTypeBaseJetInfo parameters object.
 */
public class TaskTypeBaseJetInfo implements ITaskTypeBaseJetInfo
{
  protected String taskTypeId;
  protected String taskTypeDisplayName;
  
  /**
   * Both values stay null until their setters run.
   */
  public TaskTypeBaseJetInfo() {
    //Do nothing
  }
  
  public TaskTypeBaseJetInfo(String taskTypeId, String taskTypeDisplayName) {
    this.taskTypeId = taskTypeId;
    this.taskTypeDisplayName = taskTypeDisplayName;
  }
  
  @Override
  public String getTaskTypeId() {
    return taskTypeId;
  }
  public void setTaskTypeId(String taskTypeId) {
    this.taskTypeId = taskTypeId;
  }
  
  @Override
  public String getTaskTypeDisplayName() {
    return taskTypeDisplayName;
  }
  public void setTaskTypeDisplayName(String taskTypeDisplayName) {
    this.taskTypeDisplayName = taskTypeDisplayName;
  }
}
