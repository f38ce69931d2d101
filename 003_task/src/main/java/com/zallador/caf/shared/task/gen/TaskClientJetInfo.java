/*
 * Mutable holder for the client-generation values of ITaskClientJetInfo, filled through setters
 * and read back through the interface getters. The field-list strings replace the interface's null
 * defaults. The task app name has no field of its own and is stored as the package mark inherited
 * from JavaTypeJetInfo.
 */
package com.zallador.caf.shared.task.gen;

import com.zallador.caf.shared.codegen.JavaTypeJetInfo;

/**
 * TaskClientJetInfo parameters object.
 */

public class TaskClientJetInfo extends JavaTypeJetInfo implements ITaskClientJetInfo
{
  private String taskTypeDisplayName;
  private String taskTypeId;
  private String taskDescription;
  private String taskDataClassName;
  private String fieldNamesArray;
  private String inputFields;
  private String outputFields;
  
  @Override
  public String getFieldNamesArray() {
    return fieldNamesArray;
  }
  public void setFieldNamesArray(String fieldNamesArray) {
    this.fieldNamesArray = fieldNamesArray;
  }

  @Override
  public String getInputFields() {
    return inputFields;
  }
  public void setInputFields(String inputFields) {
    this.inputFields = inputFields;
  }
  
  @Override
  public String getOutputFields() {
    return outputFields;
  }
  public void setOutputFields(String outputFields) {
    this.outputFields = outputFields;
  }

  /**
   * Both reading and writing go through the inherited package-mark accessors, so setting the app
   * name and setting the package mark change the same value.
   */
  @Override
  public String getTaskAppName() {
    return getPckgMark();
  }
  public void setTaskAppName(String taskAppName) {
    setPckgMark(taskAppName);
  }
  
  @Override
  public String getTaskTypeDisplayName() {
    return taskTypeDisplayName;
  }
  public void setTaskTypeDisplayName(String taskTypeDisplayName) {
    this.taskTypeDisplayName = taskTypeDisplayName;
  }
  
  @Override
  public String getTaskTypeId() {
    return taskTypeId;
  }
  public void setTaskTypeId(String taskTypeId) {
    this.taskTypeId = taskTypeId;
  }
  
  /**
   * ITaskClientJetInfo does not declare this getter, so callers that hold only the interface
   * cannot reach it.
   */
  public String getTaskDescription() {
    return taskDescription;
  }
  public void setTaskDescription(String taskDescription) {
    this.taskDescription = taskDescription;
  }
  
  public void setTaskDataClassName(String taskDataClassName) {
    this.taskDataClassName = taskDataClassName;
  }
  
  @Override
  public String getTaskDataClassName() {
    return taskDataClassName;
  }
}
