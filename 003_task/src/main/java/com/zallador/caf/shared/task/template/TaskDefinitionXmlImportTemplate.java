/*
 * Builds a task definition XML import document as one string from the values in an
 * ITaskDefXmlJetInfo. The markup lives in the instance constants TEXT_1 to TEXT_124, most of which
 * end inside an open attribute value. generate appends these constants in order and writes a
 * getter result between each pair. The line separator inside the constants is fixed when an
 * instance is built: create hands a chosen separator in through the static nl field, and a plain
 * constructor call uses the line.separator system property. generate never changes instance state,
 * so one instance can render any number of documents.
 */
package com.zallador.caf.shared.task.template;

import com.zallador.caf.shared.task.gen.ITaskDefXmlJetInfo;

public class TaskDefinitionXmlImportTemplate
{
  /**
   * Hand-off slot read only by the NL initializer while an instance is being built. create sets it
   * just before construction and clears it right after, so it holds a value only inside create.
   */
  protected static String nl;
  /**
   * Synchronized because the separator travels through a shared static field; two concurrent
   * create calls could otherwise give one instance the other's separator. For example, create with
   * a lone newline gives an instance whose NL, and every constant built from NL, uses that newline
   * even on a system whose default separator differs.
   */
  public static synchronized TaskDefinitionXmlImportTemplate create(String lineSeparator)
  {
    // Must be set before new runs, because NL is computed by a field initializer that runs inside
    // the constructor.
    nl = lineSeparator;
    TaskDefinitionXmlImportTemplate result = new TaskDefinitionXmlImportTemplate();
    // Cleared so that later direct constructions fall back to the system separator instead of
    // reusing this one.
    nl = null;
    return result;
  }

	/**
	 * Must stay declared above every TEXT field, because Java runs instance field initializers in
	 * source order. If it moved below them, those constants would concatenate a still-null NL,
	 * which Java writes as the word null. When nl is null, as in any construction outside create,
	 * the line.separator system property is used.
	 */
	public final String NL = nl == null ? (System.getProperties().getProperty("line.separator")) : nl;
	/**
	 * Opens the root element and leaves its taskId attribute value open; generate closes it by
	 * appending the task type id and then TEXT_2. The same open-value pattern runs through the
	 * constants that follow, so a change to one constant's trailing quote must be checked against
	 * the start of the next constant.
	 */
	protected final String TEXT_1 = 
"<!-- Task definition file -->" + NL +
"<CONFIG xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" " + NL +
"    xsi:noNamespaceSchemaLocation=\"http://www.talrero.com/schema/xmlImport.xsd\"" + NL +
"    taskId=\"";
	protected final String TEXT_2 = 
"\" " + NL +
"    displayName=\"";
	protected final String TEXT_3 = 
"\" " + NL +
"    clientBeanName=\"";
	protected final String TEXT_4 = 
"\" " + NL +
"    ruleContextBeanName=\"";
	protected final String TEXT_5 = 
"\"" + NL +
">" + NL +
"    <!-- Setup rules storage -->" + NL +
"    <CONTEXT alias=\"task.rules.storage\">" + NL +
"        <folder name=\"";
	/**
	 * Builds the parent rules folder name from the id and a fixed word. For task type id orders,
	 * TEXT_5, the id and TEXT_6 give the folder name orders Rules, and the alias that follows
	 * starts with the id again.
	 */
	protected final String TEXT_6 = 
" Rules\" alias=\"";
	protected final String TEXT_7 = 
".rules.storage\">" + NL +
"            <folder name=\"";
	protected final String TEXT_8 = 
"\" alias=\"";
	/**
	 * Defines the routing rules folder alias as the id plus .routing.rules.storage. The task
	 * definition (TEXT_31), the distribution rule editing context (TEXT_60) and the distribution
	 * rules admin (TEXT_89) repeat this exact suffix, so all four constants must change together.
	 */
	protected final String TEXT_9 = 
".routing.rules.storage\"/>" + NL +
"            <folder name=\"";
	protected final String TEXT_10 = 
"\" alias=\"";
	protected final String TEXT_11 = 
".filter.rules.storage\"/>" + NL +
"            <folder name=\"";
	protected final String TEXT_12 = 
"\" alias=\"";
	protected final String TEXT_13 = 
".change.rules.storage\"/>" + NL +
"            <folder name=\"";
	protected final String TEXT_14 = 
"\" alias=\"";
	protected final String TEXT_15 = 
".schedule.rules.storage\"/>" + NL +
"            <folder name=\"";
	protected final String TEXT_16 = 
"\" alias=\"";
	protected final String TEXT_17 = 
".delegation.rules.storage\"/>" + NL +
"            <folder name=\"Rule Editing Context Storage\" alias=\"";
	/**
	 * Closes the rules storage context and opens the saved search storage. Each alias in that
	 * block is the task type id that generate appends just before the suffix.
	 */
	protected final String TEXT_18 = 
".context.storage\"/>" + NL +
"        </folder>" + NL +
"    </CONTEXT>" + NL +
"    " + NL +
"    <!-- saved search storage -->" + NL +
"    <CONTEXT alias=\"folder.search.saved\">" + NL +
"    \t<folder name=\"";
	protected final String TEXT_19 = 
" Saved Searches\" alias=\"";
	protected final String TEXT_20 = 
".saved.search.storage\">" + NL +
"    \t\t<folder name=\"Global Searches\" alias=\"";
	protected final String TEXT_21 = 
".saved.search.global.storage\"/>" + NL +
"    \t</folder>" + NL +
"    </CONTEXT>" + NL +
"" + NL +
"\t<!-- subscription storage -->" + NL +
"\t<CONTEXT alias=\"task.subscriptions.storage\">" + NL +
"\t\t<Mode type=\"sync\">" + NL +
"\t        <folder name=\"";
	/**
	 * The subscriptions folder is named with the id followed by a fixed word, so id orders gives
	 * orders Subscriptions.
	 */
	protected final String TEXT_22 = 
" Subscriptions\" alias=\"";
	protected final String TEXT_23 = 
".subscriptions.storage\">" + NL +
"\t\t\t</folder>" + NL +
"\t\t</Mode>    " + NL +
"    </CONTEXT>" + NL +
"" + NL +
"    <!-- setup test task application -->" + NL +
"    <CONTEXT alias=\"task.definition.storage\">" + NL +
"        <wm_xt_task_definition" + NL +
"        \tname=\"";
	protected final String TEXT_24 = 
"\"" + NL +
"        \tdescription=\"";
	protected final String TEXT_25 = 
"\" " + NL +
"        \tisHpstraEnabled=\"";
	protected final String TEXT_26 = 
"\"" + NL +
"        \talias=\"";
	/**
	 * A single comma placed between two copies of the task type id. For id orders, TEXT_26, the
	 * id, this comma, the id and TEXT_28 give the alias orders,orders.definition.
	 */
	protected final String TEXT_27 = 
",";
	protected final String TEXT_28 = 
".definition\" " + NL +
"        \taudit_options=\"65535\" " + NL +
"        \ttask_data_impl_class=\"";
	protected final String TEXT_29 = 
"\"" + NL +
"            isEnabled=\"true\"" + NL +
"            isVotingSupported=\"true\"" + NL +
"            isVotable=\"";
	protected final String TEXT_30 = 
"\"" + NL +
"            distr_rules_folder_uri=\"";
	protected final String TEXT_31 = 
".routing.rules.storage\" " + NL +
"            distr_filter_folder_uri=\"";
	protected final String TEXT_32 = 
".filter.rules.storage\" " + NL +
"            trigger_rules_folder_uri=\"";
	protected final String TEXT_33 = 
".change.rules.storage\" " + NL +
"            schedule_rules_folder_uri=\"";
	protected final String TEXT_34 = 
".schedule.rules.storage\"" + NL +
"            delegation_rules_folder_uri=\"";
	protected final String TEXT_35 = 
".delegation.rules.storage\" " + NL +
"            task_client_name=\"";
	protected final String TEXT_36 = 
"\"" + NL +
"            subscriptions_folder=\"";
	protected final String TEXT_37 = 
".subscriptions.storage\"" + NL +
"\t\t\ttask_app_name=\"";
	protected final String TEXT_38 = 
"\"" + NL +
"\t\t\ttask_description=\"";
	protected final String TEXT_39 = 
"\" " + NL +
"\t\t\tcomment_storage_type=\"";
	protected final String TEXT_40 = 
"\"" + NL +
"\t\t\tattach_storage_type=\"";
	protected final String TEXT_41 = 
"\"" + NL +
"\t\t\ttask_type_id=\"";
	protected final String TEXT_42 = 
"\"" + NL +
"\t\t\tcollab_tasks=\"";
	/**
	 * Leaves the output inside the still-open task definition element, so generate can add
	 * optional attributes before TEXT_55 closes it.
	 */
	protected final String TEXT_43 = 
"\"" + NL +
"\t\t\t";
	/**
	 * TEXT_44 through TEXT_54 form the optional attribute block. Each attribute is separated from
	 * the next by NL and tabs, and generate appends that separator whether or not the attribute
	 * itself is written.
	 */
	protected final String TEXT_44 = 
"indexTableDis=\"";
	protected final String TEXT_45 = 
"\"";
	protected final String TEXT_46 = 
NL + "\t\t\t";
	protected final String TEXT_47 = 
"hpstraTableDis=\"";
	protected final String TEXT_48 = 
"\"";
	protected final String TEXT_49 = 
NL + "\t\t\t";
	protected final String TEXT_50 = 
"taskVotingTable=\"";
	protected final String TEXT_51 = 
"\"";
	protected final String TEXT_52 = 
NL + "\t\t\t";
	protected final String TEXT_53 = 
"taskVotingTable=\"";
	protected final String TEXT_54 = 
"\"";
	/**
	 * Closes the task definition element and opens the rule editing contexts. Each of the five
	 * contexts that follow is named by the id, a one-space constant and that rule type's display
	 * name.
	 */
	protected final String TEXT_55 = 
NL + "\t\t\t" + NL +
"         />" + NL +
"    </CONTEXT>" + NL +
"" + NL +
"    <!-- Setup Rule editing contexts -->" + NL +
"    <CONTEXT alias=\"folder.rule.contexts\">" + NL +
"        <wm_task_rule_editing_context " + NL +
"        \tname=\"";
	protected final String TEXT_56 = 
" ";
	protected final String TEXT_57 = 
"\" " + NL +
"        \talias=\"";
	protected final String TEXT_58 = 
".distrib.rule.editing.context\" " + NL +
"        \truleType=\"distribution\"" + NL +
"            taskDefinitionURI=\"";
	protected final String TEXT_59 = 
".definition\" " + NL +
"            rulesStorageFolder=\"";
	protected final String TEXT_60 = 
".routing.rules.storage\"/>" + NL +
"            " + NL +
"        <wm_task_rule_editing_context " + NL +
"        \tname=\"";
	protected final String TEXT_61 = 
" ";
	protected final String TEXT_62 = 
"\" " + NL +
"        \talias=\"";
	protected final String TEXT_63 = 
".distrib.filter.rule.editing.context\" " + NL +
"        \truleType=\"distribution.filter\"" + NL +
"            taskDefinitionURI=\"";
	protected final String TEXT_64 = 
".definition\" " + NL +
"            rulesStorageFolder=\"";
	protected final String TEXT_65 = 
".filter.rules.storage\"/>" + NL +
"" + NL +
"        <wm_task_rule_editing_context " + NL +
"        \tname=\"";
	protected final String TEXT_66 = 
" ";
	protected final String TEXT_67 = 
"\" " + NL +
"        \talias=\"";
	protected final String TEXT_68 = 
".trigger.rule.editing.context\" " + NL +
"        \truleType=\"trigger\"" + NL +
"            taskDefinitionURI=\"";
	protected final String TEXT_69 = 
".definition\" " + NL +
"            rulesStorageFolder=\"";
	protected final String TEXT_70 = 
".change.rules.storage\"/>" + NL +
"        " + NL +
"        <wm_task_rule_editing_context " + NL +
"        \tname=\"";
	protected final String TEXT_71 = 
" ";
	protected final String TEXT_72 = 
"\" " + NL +
"        \talias=\"";
	protected final String TEXT_73 = 
".schedule.rule.editing.context\" " + NL +
"        \truleType=\"schedule\"" + NL +
"            taskDefinitionURI=\"";
	protected final String TEXT_74 = 
".definition\" " + NL +
"            rulesStorageFolder=\"";
	protected final String TEXT_75 = 
".schedule.rules.storage\"/>" + NL +
"" + NL +
"        <wm_task_rule_editing_context " + NL +
"        \tname=\"";
	protected final String TEXT_76 = 
" ";
	protected final String TEXT_77 = 
"\" " + NL +
"        \talias=\"";
	protected final String TEXT_78 = 
".delegation.rule.editing.context\" " + NL +
"        \truleType=\"delegation\"" + NL +
"            taskDefinitionURI=\"";
	protected final String TEXT_79 = 
".definition\" " + NL +
"            rulesStorageFolder=\"";
	protected final String TEXT_80 = 
".delegation.rules.storage\"/>" + NL +
"" + NL +
"    </CONTEXT>" + NL +
"" + NL +
"    <!-- include task rules file -->" + NL +
"\t<include include=\"/";
	/**
	 * Closes the rules include and opens the task app folder. Its alias, the id plus .task.app, is
	 * reused by TEXT_84 as the alias of the context that holds the admin pages.
	 */
	protected final String TEXT_81 = 
"\"/>" + NL +
"" + NL +
"\t<!-- Publish Task pages -->" + NL +
"\t<CONTEXT alias=\"webm.apps.workflow\">" + NL +
"\t\t<folder name=\"";
	protected final String TEXT_82 = 
"\" description=\"\" alias=\"";
	protected final String TEXT_83 = 
".task.app\" isTaskFolder=\"true\"/>" + NL +
"    </CONTEXT>" + NL +
"" + NL +
"\t<CONTEXT alias=\"";
	protected final String TEXT_84 = 
".task.app\">" + NL +
"\t    <!-- Setup Rule Admins -->" + NL +
"        <folder name=\"";
	protected final String TEXT_85 = 
"\" alias=\"";
	protected final String TEXT_86 = 
".distribution.rules.admin.page\">" + NL +
"          <page>" + NL +
"            <row>" + NL +
"              <column>" + NL +
"          \t    <wm_ruleadmin name=\"";
	protected final String TEXT_87 = 
"\"" + NL +
"\t  \t\t  \t    alias=\"";
	protected final String TEXT_88 = 
".distribution.rules.admin\"" + NL +
"              \t\truleFolderURI=\"";
	protected final String TEXT_89 = 
".routing.rules.storage\"" + NL +
"                    ruleTextResourceBundle=\"com.talrero.portal.portlet.wm_ruleadmin.resources.RuleadminResources\"" + NL +
"                    viewRulesTextKey=\"text.taskrule.viewrules\"" + NL +
"                    evalOrderTextKey=\"text.taskrule.evalorder\"" + NL +
"                    addRuleTextKey=\"text.taskrule.addrule\"" + NL +
"                    modifyRuleTextKey=\"text.taskrule.modifyrule\"" + NL +
"                    cloneRuleTextKey=\"text.taskrule.clonerule\"" + NL +
"                    ruleEditingContextURI=\"";
	protected final String TEXT_90 = 
".distrib.rule.editing.context\">" + NL +
"                </wm_ruleadmin>" + NL +
"            \t<wm_task_search___returnurlbutton name=\"";
	protected final String TEXT_91 = 
"\" alias=\"";
	protected final String TEXT_92 = 
".distribution.rules.return\">" + NL +
"                  <layout name=\"titlebar\" value=\"false\"/> " + NL +
"                  <layout name=\"border\" value=\"false\"/>            \t\t\t" + NL +
"            \t</wm_task_search___returnurlbutton>" + NL +
"              </column>" + NL +
"            </row>" + NL +
"            <hobos/>" + NL +
"          </page>" + NL +
"        </folder>" + NL +
"        <folder name=\"";
	protected final String TEXT_93 = 
"\" alias=\"";
	protected final String TEXT_94 = 
".distribution.filter.rules.admin.page\">" + NL +
"          <page>" + NL +
"            <row>" + NL +
"              <column>" + NL +
"          \t\t<wm_ruleadmin name=\"";
	protected final String TEXT_95 = 
"\"" + NL +
"\t\t\t\t\talias=\"";
	protected final String TEXT_96 = 
".distribution.filter.rules.admin\"" + NL +
"\t\t            ruleFolderURI=\"";
	protected final String TEXT_97 = 
".filter.rules.storage\"" + NL +
"        \t\t    ruleTextResourceBundle=\"com.talrero.portal.portlet.wm_ruleadmin.resources.RuleadminResources\"" + NL +
"\t\t            viewRulesTextKey=\"text.taskrule.viewrules\"" + NL +
"\t\t            evalOrderTextKey=\"text.taskrule.evalorder\"" + NL +
"\t\t            addRuleTextKey=\"text.taskrule.addrule\"" + NL +
"\t\t            modifyRuleTextKey=\"text.taskrule.modifyrule\"" + NL +
"\t\t            cloneRuleTextKey=\"text.taskrule.clonerule\"" + NL +
"\t\t            ruleEditingContextURI=\"";
	protected final String TEXT_98 = 
".distrib.filter.rule.editing.context\">" + NL +
"        \t\t</wm_ruleadmin>        " + NL +
"            \t<wm_task_search___returnurlbutton name=\"";
	protected final String TEXT_99 = 
"\" alias=\"";
	protected final String TEXT_100 = 
".distribution.filter.rules.return\">" + NL +
"                  <layout name=\"titlebar\" value=\"false\"/> " + NL +
"                  <layout name=\"border\" value=\"false\"/>            \t\t\t" + NL +
"            \t</wm_task_search___returnurlbutton>" + NL +
"              </column>" + NL +
"            </row>" + NL +
"            <hobos/>" + NL +
"          </page>" + NL +
"        </folder>" + NL +
"        <folder name=\"";
	protected final String TEXT_101 = 
"\" alias=\"";
	protected final String TEXT_102 = 
".trigger.rules.admin.page\">" + NL +
"          <page>" + NL +
"            <row>" + NL +
"              <column>" + NL +
"\t\t        <wm_ruleadmin name=\"";
	protected final String TEXT_103 = 
"\"" + NL +
"\t\t\t\t\talias=\"";
	protected final String TEXT_104 = 
".trigger.rules.admin\"" + NL +
"\t\t            ruleFolderURI=\"";
	protected final String TEXT_105 = 
".change.rules.storage\"" + NL +
"\t\t            ruleTextResourceBundle=\"com.talrero.portal.portlet.wm_ruleadmin.resources.RuleadminResources\"" + NL +
"\t\t            viewRulesTextKey=\"text.taskrule.viewrules\"" + NL +
"\t\t            evalOrderTextKey=\"text.taskrule.evalorder\"" + NL +
"\t\t            addRuleTextKey=\"text.taskrule.addrule\"" + NL +
"\t\t            modifyRuleTextKey=\"text.taskrule.modifyrule\"" + NL +
"\t\t            cloneRuleTextKey=\"text.taskrule.clonerule\"" + NL +
"\t\t            ruleEditingContextURI=\"";
	protected final String TEXT_106 = 
".trigger.rule.editing.context\">" + NL +
"\t\t        </wm_ruleadmin>" + NL +
"            \t<wm_task_search___returnurlbutton name=\"";
	protected final String TEXT_107 = 
"\" alias=\"";
	protected final String TEXT_108 = 
".trigger.rules.return\">" + NL +
"                  <layout name=\"titlebar\" value=\"false\"/> " + NL +
"                  <layout name=\"border\" value=\"false\"/>            \t\t\t" + NL +
"            \t</wm_task_search___returnurlbutton>" + NL +
"              </column>" + NL +
"            </row>" + NL +
"            <hobos/>" + NL +
"          </page>" + NL +
"        </folder>" + NL +
"        <folder name=\"";
	protected final String TEXT_109 = 
"\" alias=\"";
	protected final String TEXT_110 = 
".schedule.rules.admin.page\">" + NL +
"          <page>" + NL +
"            <row>" + NL +
"              <column>" + NL +
"\t\t        <wm_ruleadmin name=\"";
	protected final String TEXT_111 = 
"\"" + NL +
"\t\t\t\t\talias=\"";
	protected final String TEXT_112 = 
".schedule.rules.admin\"" + NL +
"\t\t            ruleFolderURI=\"";
	protected final String TEXT_113 = 
".schedule.rules.storage\"" + NL +
"\t\t            ruleTextResourceBundle=\"com.talrero.portal.portlet.wm_ruleadmin.resources.RuleadminResources\"" + NL +
"\t\t            viewRulesTextKey=\"text.taskrule.viewrules\"" + NL +
"\t\t            evalOrderTextKey=\"text.taskrule.evalorder\"" + NL +
"\t\t            addRuleTextKey=\"text.taskrule.addrule\"" + NL +
"\t\t            modifyRuleTextKey=\"text.taskrule.modifyrule\"" + NL +
"\t\t            cloneRuleTextKey=\"text.taskrule.clonerule\"" + NL +
"\t\t            ruleEditingContextURI=\"";
	protected final String TEXT_114 = 
".schedule.rule.editing.context\">" + NL +
"\t\t        </wm_ruleadmin>" + NL +
"            \t<wm_task_search___returnurlbutton name=\"";
	protected final String TEXT_115 = 
"\" alias=\"";
	/**
	 * Ends the schedule admin page. Unlike the four pages above, it then opens the delegation rule
	 * admin directly in the task app context, with no folder, page or return button around it.
	 */
	protected final String TEXT_116 = 
".schedule.rules.return\">" + NL +
"                  <layout name=\"titlebar\" value=\"false\"/> " + NL +
"                  <layout name=\"border\" value=\"false\"/>            \t\t\t" + NL +
"            \t</wm_task_search___returnurlbutton>" + NL +
"              </column>" + NL +
"            </row>" + NL +
"            <hobos/>" + NL +
"          </page>" + NL +
"        </folder>" + NL +
"        <wm_ruleadmin name=\"";
	protected final String TEXT_117 = 
"\" " + NL +
"\t\t\talias=\"";
	protected final String TEXT_118 = 
".delegation.rules.admin\"" + NL +
"            ruleFolderURI=\"";
	protected final String TEXT_119 = 
".delegation.rules.storage\"" + NL +
"            ruleTextResourceBundle=\"com.talrero.portal.portlet.wm_ruleadmin.resources.RuleadminResources\"" + NL +
"            viewRulesTextKey=\"text.taskrule.viewrules\"" + NL +
"            evalOrderTextKey=\"text.taskrule.evalorder\"" + NL +
"            addRuleTextKey=\"text.taskrule.addrule\"" + NL +
"            modifyRuleTextKey=\"text.taskrule.modifyrule\"" + NL +
"            cloneRuleTextKey=\"text.taskrule.clonerule\"" + NL +
"            ruleEditingContextURI=\"";
	protected final String TEXT_120 = 
".delegation.rule.editing.context\">" + NL +
"        </wm_ruleadmin>" + NL +
"    </CONTEXT>" + NL +
"" + NL +
"\t<!-- Start Task -->" + NL +
"\t<include include=\"/";
	protected final String TEXT_121 = 
"\"/>" + NL +
"\t" + NL +
"\t<!-- Custom Task Details -->" + NL +
"\t<include include=\"/";
	protected final String TEXT_122 = 
"\"/>" + NL +
"\t" + NL +
"\t<!-- Custom Inbox Page -->" + NL +
"\t<include include=\"/";
	protected final String TEXT_123 = 
"\"/>" + NL +
"\t" + NL +
"</CONFIG>";
	/**
	 * Line separator appended after the closing root tag, so the document always ends with NL.
	 */
	protected final String TEXT_124 = NL;

  	/**
  	 * Returns the whole document in one pass and only reads from the options object. The argument
  	 * must implement ITaskDefXmlJetInfo: any other type fails the cast with ClassCastException,
  	 * and null passes the cast but throws NullPointerException at the first getter call.
  	 */
  	public String generate(Object argument)
  	{
    	// The buffer is local to each call, so concurrent generate calls on one instance do not
    	// share output.
    	final StringBuffer stringBuffer = new StringBuffer();
    	
ITaskDefXmlJetInfo options = (ITaskDefXmlJetInfo) argument;
    	stringBuffer.append(TEXT_1);
    	// Getter results are appended as they are, with no XML escaping, so values must already be
    	// valid inside a double-quoted attribute. StringBuffer writes a null reference as the text
    	// null, so a null from any getter that is not guarded below appears literally in the XML.
    	stringBuffer.append(options.getTaskTypeId());
    	stringBuffer.append(TEXT_2);
    	stringBuffer.append(options.getTaskTypeDisplayName());
    	stringBuffer.append(TEXT_3);
    	stringBuffer.append(options.getManagedBeanName());
    	stringBuffer.append(TEXT_4);
    	stringBuffer.append(options.getRuleContextBeanName());
    	stringBuffer.append(TEXT_5);
    	// The task type id is the prefix of every alias defined below. For id orders, the appends
    	// through TEXT_18 produce aliases such as orders.rules.storage,
    	// orders.routing.rules.storage and orders.context.storage.
    	stringBuffer.append(options.getTaskTypeId());
    	stringBuffer.append(TEXT_6);
    	stringBuffer.append(options.getTaskTypeId());
    	stringBuffer.append(TEXT_7);
    	// Each of the five rule folders takes its display name from its own getter and its alias
    	// from the id plus a fixed suffix.
    	stringBuffer.append(options.getDistributionRulesDisplayName());
    	stringBuffer.append(TEXT_8);
    	stringBuffer.append(options.getTaskTypeId());
    	stringBuffer.append(TEXT_9);
    	stringBuffer.append(options.getDistributionFilterRulesDisplayName());
    	stringBuffer.append(TEXT_10);
    	stringBuffer.append(options.getTaskTypeId());
    	stringBuffer.append(TEXT_11);
    	stringBuffer.append(options.getTriggerRulesDisplayName());
    	stringBuffer.append(TEXT_12);
    	stringBuffer.append(options.getTaskTypeId());
    	stringBuffer.append(TEXT_13);
    	stringBuffer.append(options.getScheduleRulesDisplayName());
    	stringBuffer.append(TEXT_14);
    	stringBuffer.append(options.getTaskTypeId());
    	stringBuffer.append(TEXT_15);
    	stringBuffer.append(options.getDelegationRulesDisplayName());
    	stringBuffer.append(TEXT_16);
    	stringBuffer.append(options.getTaskTypeId());
    	stringBuffer.append(TEXT_17);
    	stringBuffer.append(options.getTaskTypeId());
    	stringBuffer.append(TEXT_18);
    	stringBuffer.append(options.getTaskTypeId());
    	stringBuffer.append(TEXT_19);
    	stringBuffer.append(options.getTaskTypeId());
    	stringBuffer.append(TEXT_20);
    	stringBuffer.append(options.getTaskTypeId());
    	stringBuffer.append(TEXT_21);
    	stringBuffer.append(options.getTaskTypeId());
    	stringBuffer.append(TEXT_22);
    	// Defines the subscriptions folder alias as the id plus .subscriptions.storage; the task
    	// definition's subscriptions_folder attribute repeats it at TEXT_37.
    	stringBuffer.append(options.getTaskTypeId());
    	stringBuffer.append(TEXT_23);
    	stringBuffer.append(options.getTaskTypeId());
    	stringBuffer.append(TEXT_24);
    	stringBuffer.append(options.getTaskTypeDisplayName());
    	stringBuffer.append(TEXT_25);
    	// A boolean result is written as the word true or false, so the attribute value is one of
    	// those two words.
    	stringBuffer.append(options.isTaskHpstraEnabled());
    	stringBuffer.append(TEXT_26);
    	stringBuffer.append(options.getTaskTypeId());
    	stringBuffer.append(TEXT_27);
    	stringBuffer.append(options.getTaskTypeId());
    	stringBuffer.append(TEXT_28);
    	stringBuffer.append(options.getTaskDataClassName());
    	stringBuffer.append(TEXT_29);
    	stringBuffer.append(options.isTaskVotable());
    	stringBuffer.append(TEXT_30);
    	// These five folder URIs must match the aliases in the rules storage block. Each pairs the
    	// same id with the same suffix used there, routing, filter, change, schedule and
    	// delegation in that order.
    	stringBuffer.append(options.getTaskTypeId());
    	stringBuffer.append(TEXT_31);
    	stringBuffer.append(options.getTaskTypeId());
    	stringBuffer.append(TEXT_32);
    	stringBuffer.append(options.getTaskTypeId());
    	stringBuffer.append(TEXT_33);
    	stringBuffer.append(options.getTaskTypeId());
    	stringBuffer.append(TEXT_34);
    	stringBuffer.append(options.getTaskTypeId());
    	stringBuffer.append(TEXT_35);
    	// The managed bean name fills both clientBeanName on the root element and task_client_name
    	// here.
    	stringBuffer.append(options.getManagedBeanName());
    	stringBuffer.append(TEXT_36);
    	stringBuffer.append(options.getTaskTypeId());
    	stringBuffer.append(TEXT_37);
    	// Unlike the other getters, a null project name throws NullPointerException here because
    	// toLowerCase is called on it. A name such as MyProject is written as myproject.
    	stringBuffer.append(options.getProjectName().toLowerCase());
    	stringBuffer.append(TEXT_38);
    	stringBuffer.append(options.getTaskDescription());
    	stringBuffer.append(TEXT_39);
    	stringBuffer.append(options.getCommentScope());
    	stringBuffer.append(TEXT_40);
    	stringBuffer.append(options.getAttachmentScope());
    	stringBuffer.append(TEXT_41);
    	stringBuffer.append(options.getTaskTypeId());
    	stringBuffer.append(TEXT_42);
    	stringBuffer.append(options.getTaskTypeId());
    	stringBuffer.append(TEXT_43);
    	// The index table attribute is written only when the value is non-null; with null it is
    	// left out instead of being written as null. The NL and tabs of TEXT_46 still follow,
    	// which leaves a blank indented line.
    	if (options.getIndexTable() != null) {
    	stringBuffer.append(TEXT_44);
    	stringBuffer.append(options.getIndexTable());
    	stringBuffer.append(TEXT_45);
    }
    	stringBuffer.append(TEXT_46);
    	// The same null guard applies to the hpstra table, with TEXT_49 following either way.
    	if (options.getHpstraTable() != null) {
    	stringBuffer.append(TEXT_47);
    	stringBuffer.append(options.getHpstraTable());
    	stringBuffer.append(TEXT_48);
    } 
    	stringBuffer.append(TEXT_49);
    	// The two voting branches test opposite conditions, so as long as isTaskVotable returns
    	// the same answer both times, exactly one taskVotingTable attribute is written. A votable
    	// task gets the default voting table name; any other task gets an empty value.
    	if (options.isTaskVotable()) {
    	stringBuffer.append(TEXT_50);
    	stringBuffer.append(options.getDefaultTaskVotingTable());
    	stringBuffer.append(TEXT_51);
    }
    	stringBuffer.append(TEXT_52);
    	if (!options.isTaskVotable()) {
    	stringBuffer.append(TEXT_53);
    	// Appending an empty string adds nothing, so the attribute comes out with an empty quoted
    	// value.
    	stringBuffer.append("");
    	stringBuffer.append(TEXT_54);
    }
    	stringBuffer.append(TEXT_55);
    	// Starts the rule editing contexts. For id orders and a distribution display name Routing,
    	// this block writes the name orders Routing and the alias
    	// orders.distrib.rule.editing.context. Its taskDefinitionURI is orders.definition and its
    	// rules folder is orders.routing.rules.storage.
    	stringBuffer.append(options.getTaskTypeId());
    	stringBuffer.append(TEXT_56);
    	stringBuffer.append(options.getDistributionRulesDisplayName());
    	stringBuffer.append(TEXT_57);
    	stringBuffer.append(options.getTaskTypeId());
    	stringBuffer.append(TEXT_58);
    	stringBuffer.append(options.getTaskTypeId());
    	stringBuffer.append(TEXT_59);
    	stringBuffer.append(options.getTaskTypeId());
    	stringBuffer.append(TEXT_60);
    	stringBuffer.append(options.getTaskTypeId());
    	stringBuffer.append(TEXT_61);
    	stringBuffer.append(options.getDistributionFilterRulesDisplayName());
    	stringBuffer.append(TEXT_62);
    	stringBuffer.append(options.getTaskTypeId());
    	stringBuffer.append(TEXT_63);
    	stringBuffer.append(options.getTaskTypeId());
    	stringBuffer.append(TEXT_64);
    	stringBuffer.append(options.getTaskTypeId());
    	stringBuffer.append(TEXT_65);
    	stringBuffer.append(options.getTaskTypeId());
    	stringBuffer.append(TEXT_66);
    	stringBuffer.append(options.getTriggerRulesDisplayName());
    	stringBuffer.append(TEXT_67);
    	stringBuffer.append(options.getTaskTypeId());
    	stringBuffer.append(TEXT_68);
    	stringBuffer.append(options.getTaskTypeId());
    	stringBuffer.append(TEXT_69);
    	stringBuffer.append(options.getTaskTypeId());
    	stringBuffer.append(TEXT_70);
    	stringBuffer.append(options.getTaskTypeId());
    	stringBuffer.append(TEXT_71);
    	stringBuffer.append(options.getScheduleRulesDisplayName());
    	stringBuffer.append(TEXT_72);
    	stringBuffer.append(options.getTaskTypeId());
    	stringBuffer.append(TEXT_73);
    	stringBuffer.append(options.getTaskTypeId());
    	stringBuffer.append(TEXT_74);
    	stringBuffer.append(options.getTaskTypeId());
    	stringBuffer.append(TEXT_75);
    	stringBuffer.append(options.getTaskTypeId());
    	stringBuffer.append(TEXT_76);
    	stringBuffer.append(options.getDelegationRulesDisplayName());
    	stringBuffer.append(TEXT_77);
    	stringBuffer.append(options.getTaskTypeId());
    	stringBuffer.append(TEXT_78);
    	stringBuffer.append(options.getTaskTypeId());
    	stringBuffer.append(TEXT_79);
    	stringBuffer.append(options.getTaskTypeId());
    	stringBuffer.append(TEXT_80);
    	// TEXT_80 already ends with a leading slash, so a rules file name such as rules.xml
    	// becomes /rules.xml. A name that already starts with a slash ends up with two.
    	stringBuffer.append(options.getTaskRulesFileName());
    	stringBuffer.append(TEXT_81);
    	// The display name labels the task app folder. Its alias, the id plus .task.app, is
    	// written here and then reused by TEXT_84 as the alias of the context that holds the admin
    	// pages.
    	stringBuffer.append(options.getTaskTypeDisplayName());
    	stringBuffer.append(TEXT_82);
    	stringBuffer.append(options.getTaskTypeId());
    	stringBuffer.append(TEXT_83);
    	stringBuffer.append(options.getTaskTypeId());
    	stringBuffer.append(TEXT_84);
    	// Each of the four admin pages uses its portlet display name twice, first as the folder
    	// name and then as the wm_ruleadmin name.
    	stringBuffer.append(options.getDistributionRulesPortletDisplayName());
    	stringBuffer.append(TEXT_85);
    	stringBuffer.append(options.getTaskTypeId());
    	stringBuffer.append(TEXT_86);
    	stringBuffer.append(options.getDistributionRulesPortletDisplayName());
    	stringBuffer.append(TEXT_87);
    	stringBuffer.append(options.getTaskTypeId());
    	stringBuffer.append(TEXT_88);
    	stringBuffer.append(options.getTaskTypeId());
    	stringBuffer.append(TEXT_89);
    	// ruleEditingContextURI links this admin to the context alias written with TEXT_58. Each
    	// of the five admins below pairs with one editing context in the same way, so renaming a
    	// context suffix means changing both constants.
    	stringBuffer.append(options.getTaskTypeId());
    	stringBuffer.append(TEXT_90);
    	// The same return button label is reused on all four admin pages; only the alias suffix
    	// after the id differs.
    	stringBuffer.append(options.getButtonReturnDisplayName());
    	stringBuffer.append(TEXT_91);
    	stringBuffer.append(options.getTaskTypeId());
    	stringBuffer.append(TEXT_92);
    	stringBuffer.append(options.getDistributionFilterRulesPortletDisplayName());
    	stringBuffer.append(TEXT_93);
    	stringBuffer.append(options.getTaskTypeId());
    	stringBuffer.append(TEXT_94);
    	stringBuffer.append(options.getDistributionFilterRulesPortletDisplayName());
    	stringBuffer.append(TEXT_95);
    	stringBuffer.append(options.getTaskTypeId());
    	stringBuffer.append(TEXT_96);
    	stringBuffer.append(options.getTaskTypeId());
    	stringBuffer.append(TEXT_97);
    	stringBuffer.append(options.getTaskTypeId());
    	stringBuffer.append(TEXT_98);
    	stringBuffer.append(options.getButtonReturnDisplayName());
    	stringBuffer.append(TEXT_99);
    	stringBuffer.append(options.getTaskTypeId());
    	stringBuffer.append(TEXT_100);
    	stringBuffer.append(options.getTriggerRulesPortletDisplayName());
    	stringBuffer.append(TEXT_101);
    	stringBuffer.append(options.getTaskTypeId());
    	stringBuffer.append(TEXT_102);
    	stringBuffer.append(options.getTriggerRulesPortletDisplayName());
    	stringBuffer.append(TEXT_103);
    	stringBuffer.append(options.getTaskTypeId());
    	stringBuffer.append(TEXT_104);
    	stringBuffer.append(options.getTaskTypeId());
    	stringBuffer.append(TEXT_105);
    	stringBuffer.append(options.getTaskTypeId());
    	stringBuffer.append(TEXT_106);
    	stringBuffer.append(options.getButtonReturnDisplayName());
    	stringBuffer.append(TEXT_107);
    	stringBuffer.append(options.getTaskTypeId());
    	stringBuffer.append(TEXT_108);
    	stringBuffer.append(options.getScheduleRulesPortletDisplayName());
    	stringBuffer.append(TEXT_109);
    	stringBuffer.append(options.getTaskTypeId());
    	stringBuffer.append(TEXT_110);
    	stringBuffer.append(options.getScheduleRulesPortletDisplayName());
    	stringBuffer.append(TEXT_111);
    	stringBuffer.append(options.getTaskTypeId());
    	stringBuffer.append(TEXT_112);
    	stringBuffer.append(options.getTaskTypeId());
    	stringBuffer.append(TEXT_113);
    	stringBuffer.append(options.getTaskTypeId());
    	stringBuffer.append(TEXT_114);
    	stringBuffer.append(options.getButtonReturnDisplayName());
    	stringBuffer.append(TEXT_115);
    	stringBuffer.append(options.getTaskTypeId());
    	stringBuffer.append(TEXT_116);
    	// The delegation admin takes its portlet display name only once, as the wm_ruleadmin name,
    	// because it has no enclosing folder.
    	stringBuffer.append(options.getDelegationRulesPortletDisplayName());
    	stringBuffer.append(TEXT_117);
    	stringBuffer.append(options.getTaskTypeId());
    	stringBuffer.append(TEXT_118);
    	stringBuffer.append(options.getTaskTypeId());
    	stringBuffer.append(TEXT_119);
    	stringBuffer.append(options.getTaskTypeId());
    	stringBuffer.append(TEXT_120);
    	// The three page includes follow the same pattern as the rules include: the preceding
    	// constant supplies the leading slash and the following one closes the element.
    	stringBuffer.append(options.getTaskStartFileName());
    	stringBuffer.append(TEXT_121);
    	stringBuffer.append(options.getTaskDetailsFileName());
    	stringBuffer.append(TEXT_122);
    	stringBuffer.append(options.getTaskInboxFileName());
    	stringBuffer.append(TEXT_123);
    	// Ends the output with NL, so the last line of the document is terminated.
    	stringBuffer.append(TEXT_124);
    	return stringBuffer.toString();
  	}
}
