/*
 * Describes a task type for building its definition XML. The implementer supplies the identity,
 * bean names, flags and a ResourceProvider, and the interface derives the rest. File paths are
 * built from getTaskTypeId under WEB-INF/tasks/<id>/, so a null id puts the text null in the path.
 * Each display-name getter looks up a fixed resource key through getResourceProvider, so the
 * provider must be available before any of them is called. The table and scope defaults are empty
 * strings, and the attribute defaults store nothing.
 */
package com.zallador.caf.shared.task.gen;

import com.zallador.caf.shared.task.core.model.TaskVotingTable;
import com.zallador.caf.shared.task.util.ITaskDefXmlConstants;
import com.talrero.rtl.encode.XMLEncoder;

public interface ITaskDefXmlJetInfo extends ITaskDefXmlConstants
{
  /**
   * These are resource keys, not display text. Each is passed to getResourceString by its matching
   * getter below, so renaming one means the provider's resources must use the new key.
   */
  public static final String DISTRIBUTION_DISPLAY_NAME = "distribution.rules.display-name";
  public static final String DISTRIBUTION_PORTLET_DISPLAY_NAME = "distribution.rules.portlet.display-name";

  public static final String DISTRIBUTION_FILTER_DISPLAY_NAME = "distribution.filter.rules.display-name";
  public static final String DISTRIBUTION_FILTER_PORTLET_NAME = "distribution.filter.rules.portlet.display-name";

  public static final String TRIGGER_DISPLAY_NAME = "trigger.rules.display-name";
  public static final String TRIGGER_PORTLET_DISPLAY_NAME = "trigger.rules.portlet.display-name";

  public static final String SCHEDULE_DISPLAY_NAME = "schedule.rules.display-name";
  public static final String SCHEDULE_PORTLET_DISPLAY_NAME = "schedule.rules.portlet.display-name";

  public static final String DELEGATION_DISPLAY_NAME = "delegation.rules.display-name";
  public static final String DELEGATION_PORTLET_DISPLAY_NAME = "delegation.rules.portlet.display-name";

  public static final String BUTTON_RETURN_DISPLAY_NAME = "button.action.return";

  public static final String INBOX_REFINE_DISPLAY_NAME = "inbox.refine.title";
  public static final String INBOX_RESULTS_DISPLAY_NAME = "inbox.results.title";
 
  public static final String CLASS_TASKDATA = "$TaskData";

  public String getTaskTypeId();
  public String getManagedBeanName();
  
  public boolean isTaskHpstraEnabled();
  public boolean isTaskVotable();
  
  public String getRuleContextBeanName();
  public String getTaskDescription();
  public String getTaskTypeDisplayName();
  public String getTaskDataClassName();
  
  public String getProjectName();
  
  /**
   * Source of the strings for every display-name default below. If this returns null, each of
   * those getters throws NullPointerException.
   */
  public ResourceProvider getResourceProvider();

  /**
   * Has a single method mapping a key to text, so it can be supplied as a lambda.
   */
  public interface ResourceProvider
  {
    public String getResourceString(String key);
  }

  /**
   * This default keeps no state. setAttribute discards the value and getAttribute returns null, so
   * attributes are stored only where an implementer overrides both.
   */
  default public Object getAttribute(String name) {
    return null;
  }

  default public void setAttribute(String name, Object value) {
  }

  default public String getIndexTable() {
    return "";
  }

  default public String getHpstraTable() {
    return "";
  }

  default public String getCommentScope() {
    return "";
  }

  default public String getAttachmentScope() {
    return "";
  }

  /**
   * Encodes the simple-majority voting table with XMLEncoder again on each call and returns the
   * encoded string, not the table object.
   */
  default public String getDefaultTaskVotingTable() {
    return XMLEncoder.encoder().encode(TaskVotingTable.getSimpleMajority());
  }

  /**
   * Example: for task type id ABC this gives WEB-INF/tasks/ABC/taskDefinition.xml. The four path
   * getters after it follow the same pattern and differ only in the file name.
   */
  default public String getTaskDefinitionFileName() {
    return "WEB-INF/tasks/" + getTaskTypeId() + "/taskDefinition.xml";
  }

  default public String getTaskRulesFileName() {
    return "WEB-INF/tasks/" + getTaskTypeId() + "/taskRules.xml";
  }
  
  default public String getTaskInboxFileName() {
    return "WEB-INF/tasks/" + getTaskTypeId() + "/taskInbox.xml";
  }
  
  default public String getTaskDetailsFileName() {
    return "WEB-INF/tasks/" + getTaskTypeId() + "/taskDetails.xml";
  }
  
  default public String getTaskStartFileName() {
    return "WEB-INF/tasks/" + getTaskTypeId() + "/taskStart.xml";
  }
  
  /**
   * Asks the provider on each call and caches nothing, so the provider's current answer is always
   * used.
   */
  default public String getDistributionRulesDisplayName() {
    return getResourceProvider().getResourceString(DISTRIBUTION_DISPLAY_NAME);
  }

  default public String getDistributionRulesPortletDisplayName() {
    return getResourceProvider().getResourceString(DISTRIBUTION_PORTLET_DISPLAY_NAME);
  }

  default public String getDistributionFilterRulesDisplayName() {
    return getResourceProvider().getResourceString(DISTRIBUTION_FILTER_DISPLAY_NAME);
  }

  default public String getDistributionFilterRulesPortletDisplayName() {
    return getResourceProvider().getResourceString(DISTRIBUTION_FILTER_PORTLET_NAME);
  }

  default public String getTriggerRulesDisplayName() {
    return getResourceProvider().getResourceString(TRIGGER_DISPLAY_NAME);
  }

  default public String getTriggerRulesPortletDisplayName() {
    return getResourceProvider().getResourceString(TRIGGER_PORTLET_DISPLAY_NAME);
  }

  default public String getScheduleRulesDisplayName() {
    return getResourceProvider().getResourceString(SCHEDULE_DISPLAY_NAME);
  }

  default public String getScheduleRulesPortletDisplayName() {
    return getResourceProvider().getResourceString(SCHEDULE_PORTLET_DISPLAY_NAME);
  }

  default public String getDelegationRulesDisplayName() {
    return getResourceProvider().getResourceString(DELEGATION_DISPLAY_NAME);
  }

  default public String getDelegationRulesPortletDisplayName() {
    return getResourceProvider().getResourceString(DELEGATION_PORTLET_DISPLAY_NAME);
  }

  default public String getButtonReturnDisplayName() {
    return getResourceProvider().getResourceString(BUTTON_RETURN_DISPLAY_NAME);
  }

  default public String getInboxRefineDisplayName() {
    return getResourceProvider().getResourceString(INBOX_REFINE_DISPLAY_NAME);
  }

  default public String getInboxResultsDisplayName() {
    return getResourceProvider().getResourceString(INBOX_RESULTS_DISPLAY_NAME);
  }
}
