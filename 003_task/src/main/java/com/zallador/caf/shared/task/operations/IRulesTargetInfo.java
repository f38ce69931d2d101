package com.zallador.caf.shared.task.operations;

import com.talrero.caf.rules.IRule;
import com.talrero.caf.rules.edit.IRuleEditingSession;

/**
 * Rule details read by RuleOperations. The rule name, description and editing context URI are
 * written onto the rule elements. The rule type is written only when it is not empty. The category
 * name selects the CONTEXT whose alias matches it, ignoring case.
 */
public interface IRulesTargetInfo
{
    /**
     * Returns the project name
     * @return
     */
    public String getProjectName(); 

    /**
     * Sets the project name
     * @param projectName
     */    
    public void setProjectName(String projectName);    
   
    /**
     * Returns the task definition context description
     */
    public String getRuleDescription();

    /**
     * Set the the task definition context description
     * @param ruleDescription
     */
    public void setRuleDescription(String ruleDescription);

    /**
     * Gets the rule type
     * @return String the Rule type
     */
    public String getRuleType(); // this is the type of the rule not task.

    /**
     * Rule Type could be taskType or task, for task or task type rules 
     * respectively. This method sets the rule type.
     * 
     * @param type
     *            Type of the rule being created.
     */
    public void setRuleType(String type);
    
    /**
     * Returns name of the rule category
     * @return The name used as the category
     */    
    public String getCategoryName();    

    /**
     * Sets the rule category name
     * @param categoryName  A name to be used as the category
     */    
    public void setCategoryName(String categoryName);

    /**
     * Get the rule object
     * @return the new rule
     */
    public IRule getRule();
    
    /**
     * Set the rule object
     * @param rule
     */
    public void setRule(IRule rule);

    /**
     * Standard set method.
     * @param ruleName
     */
    public void setRuleName(String ruleName);

    /**
     * Standard get method.
     * @return String ruleName
     */
    public String getRuleName();

    /**
     * The Rule Editing URI along with the version. 
     * @return
     */
    public String getRuleEditingContextURI();
    
    /**
     * Rule Editing Context URI: You can get the versioned context uri or not 
     * based on boolean flag.  
     * @param isVersioned
     * @return
     */
    public String getRuleEditingContextURI(boolean isVersioned);

    /**
     * Standard get method.
     * @return IRuleEditingSession
     */
    public IRuleEditingSession getRuleEditingSession();

    /**
     * Standard set method.
     * @param session
     */
    public void setRuleEditingSession(IRuleEditingSession session);
}
