/*
 * Exposes a task type id and four rule expressions. The expressions default to null, so
 * implementers override only the ones they have.
 */
package com.zallador.caf.shared.task.gen;

public interface ITaskRuleXmlJetInfo
{
  public String getTaskTypeId();
  
  default public String getRoutingRuleExpression() {
    return null;
  }

  default public String getFilterRuleExpression() {
    return null;
  }

  default public String getChangeRuleExpression() {
    return null;
  }

  default public String getScheduleRuleExpression() {
    return null;
  }
}
