package com.zallador.caf.shared.task.gen;

/**
 * TaskTypeBaseJetInfo parameters interface.
 */
public interface ITaskTypeBaseJetInfo
{
  /**
   * Getter method for the Task Type Id
   */
  public String getTaskTypeId();

  /**
   * Getter method for the Task Type Display Name
   * 
   */
  public String getTaskTypeDisplayName();
}
