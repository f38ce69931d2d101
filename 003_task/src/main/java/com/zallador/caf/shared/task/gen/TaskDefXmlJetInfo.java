/*
 * Stores the settable values of ITaskDefXmlJetInfo in protected fields and returns them through
 * the interface getters. getResourceProvider is left to a concrete subclass. A real map replaces
 * the interface's stateless attribute defaults, and the table and scope getters replace the
 * empty-string defaults.
 */
package com.zallador.caf.shared.task.gen;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * TaskDefXmlJetInfo parameters object.
 */
public abstract class TaskDefXmlJetInfo implements ITaskDefXmlJetInfo
{
  protected String taskTypeId;
  protected String managedBeanName;
  /**
   * Both boolean flags start false, so a task is neither Hpstra-enabled nor votable until its
   * setter is called.
   */
  protected boolean taskHpstraEnabled;
  protected String ruleContextBeanName;
  protected String taskDescription;
  protected String taskTypeDisplayName;
  protected String taskDataClassName;
  protected String projectName;
  protected String indexTable;
  protected String hpstraTable;
  protected String commentScope;
  protected String attachmentScope;
  protected boolean isTaskVotable;

  /**
   * Backs getAttribute and setAttribute. HashMap accepts a null name or value, a repeated name
   * replaces the earlier value, and an unknown name reads as null.
   */
  protected Map<String, Object> attributes = new HashMap<String, Object>();

  @Override
  public String getTaskTypeId() {
    return taskTypeId;
  }

  public void setTaskTypeId(String taskTypeId) {
    this.taskTypeId = taskTypeId;
  }

  @Override
  public Object getAttribute(String name) {
    return attributes.get(name);
  }

  @Override
  public void setAttribute(String name, Object value) {
    attributes.put(name, value);
  }

  @Override
  public String getManagedBeanName() {
    return managedBeanName;
  }

  public void setManagedBeanName(String managedBeanName) {
    this.managedBeanName = managedBeanName;
  }

  @Override
  public boolean isTaskHpstraEnabled() {
    return taskHpstraEnabled;
  }

  public void setTaskHpstraEnabled(boolean taskHpstraEnabled) {
    this.taskHpstraEnabled = taskHpstraEnabled;
  }

  @Override
  public String getRuleContextBeanName() {
    return ruleContextBeanName;
  }

  public void setRuleContextBeanName(String ruleContextBeanName) {
    this.ruleContextBeanName = ruleContextBeanName;
  }

  @Override
  public String getTaskDescription() {
    return taskDescription;
  }

  public void setTaskDescription(String taskDescription) {
    this.taskDescription = taskDescription;
  }

  @Override
  public String getTaskTypeDisplayName() {
    return taskTypeDisplayName;
  }

  public void setTaskTypeDisplayName(String taskTypeDisplayName) {
    this.taskTypeDisplayName = taskTypeDisplayName;
  }

  @Override
  public String getTaskDataClassName() {
    return taskDataClassName;
  }

  public void setTaskDataClassName(String taskDataClassName) {
    this.taskDataClassName = taskDataClassName;
  }

  @Override
  public String getProjectName() {
    return projectName;
  }

  public void setProjectName(String projectName) {
    this.projectName = projectName;
  }

  /**
   * Unlike the interface default of an empty string, this returns null until setIndexTable is
   * called. The same holds for the hpstra table and both scopes below.
   */
  @Override
  public String getIndexTable() {
    return indexTable;
  }

  public void setIndexTable(String indexTable) {
    this.indexTable = indexTable;
  }

  @Override
  public String getHpstraTable() {
    return hpstraTable;
  }

  public void setHpstraTable(String hpstraTable) {
    this.hpstraTable = hpstraTable;
  }

  @Override
  public String getCommentScope() {
    return commentScope;
  }

  public void setCommentScope(String commentScope) {
    this.commentScope = commentScope;
  }

  @Override
  public String getAttachmentScope() {
    return attachmentScope;
  }

  public void setAttachmentScope(String attachmentScope) {
    this.attachmentScope = attachmentScope;
  }

  @Override
  public boolean isTaskVotable() {
    return isTaskVotable;
  }

  /**
   * The field is named isTaskVotable, but the accessors are isTaskVotable and setTaskVotable, so
   * bean tools see the property as taskVotable.
   */
  public void setTaskVotable(boolean isTaskVotable) {
    this.isTaskVotable = isTaskVotable;
  }
}
