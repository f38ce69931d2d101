package com.zallador.caf.shared.task.operations;

/**
 * Describes a task rule to be created. It is identified either by a rule type (a model id, or
 * "typeId.modelId" when both are known) or, when the rule type is null, by a rule template that
 * carries the model information.
 */
public interface ITaskRuleTargetInfo {

      /**
       * Returns the TaskDefinition context description
       */
      public String getRuleDescription();

      /**
       * Set the the task definition context description
       * @param ruleDescription
       */
     public void setRuleDescription(String ruleDescription);
     
 
     /**
      * Gets the Rule type. This is the ModelId if that is known. If ModelId and Type are both
      * known, pass it in as a "typeId.modelId". If this is NULL, then you must specifiy the Template
      * to create a rule
    * @return String the Rule type
    */
   public String getRuleType(); // this is the type of the rule not task.
   
   
   /**
    * Rule Type could be taskType or task, for task or task type rules  respectively
    * @param type
    */
   public void setRuleType(String type);
   
   /**
    * The rule template has all the model information that can be passed instead of the ruleType
    * @return
    */
   public Object getRuleTemplate();

   /**
    * Set the rule template to the object that is passed in. This has all of the
    * model information that can be seen by the engine.
    * @param template
    */
  public void setRuleTemplate(Object template);

  
  /**
   * Returns the task type id
   * @return String
   */
  public String getTaskTypeID();


    /**
     * Sets the task type id
     * @param taskTypeID
     */
    public void setTaskTypeID(String taskTypeID);

    /*
     * Standard settor method
     */
    public void setRuleName(String ruleName);

    /*
     * Standard getter
     */
    public String getRuleName();

}
