/*
 * Builds the XML privilege definition for one task type by filling fixed text fragments with
 * values from an ITaskTypeBaseJetInfo. A caller either uses create to pick the line separator or
 * constructs the class directly to get the system one. generate then alternates the TEXT_n
 * constants with the task type's display name and id. The output nests folders for administration,
 * management, rules, comments, collaboration, the application root page and voting, each holding
 * basic privilege entries.
 */
package com.zallador.caf.shared.task.template;

import com.zallador.caf.shared.task.gen.ITaskTypeBaseJetInfo;

/**
 * Each instance fixes its line separator once, in NL, and every TEXT_n fragment is built from that
 * NL when the instance is constructed; generate keeps no state between calls.
 */
public class TaskTypePrivilegesTemplate
{
  /**
   * Static slot that create uses to pass a separator into the field initializers of the next
   * instance; it is null at all other times.
   */
  protected static String nl;
  /**
   * Synchronized because every call writes the same static nl; without the lock, two threads could
   * each build an instance with the other's separator.
   */
  public static synchronized TaskTypePrivilegesTemplate create(String lineSeparator)
  {
    // Must be set before the constructor runs, since the NL initializer reads nl during
    // construction.
    nl = lineSeparator;
    TaskTypePrivilegesTemplate result = new TaskTypePrivilegesTemplate();
    // Reset so that later direct construction with new falls back to the system separator instead
    // of reusing this one.
    nl = null;
    return result;
  }

  /**
   * Read once per instance. With create("\r\n") it is "\r\n"; with plain new it is the
   * line.separator system property. Every TEXT_n below joins its lines with this value.
   */
  public final String NL = nl == null ? (System.getProperties().getProperty("line.separator")) : nl;
  /**
   * Opens the context and sync Mode elements and the outer folder, ending inside its name
   * attribute so the display name can follow.
   */
  protected final String TEXT_1 = NL + "<context alias=\"webm.func.priv.task.engine\">" + NL + "\t<Mode type=\"sync\">" + NL + "\t\t<wm_xt_fabricfolder name=\"";
  /**
   * Appends " Task" to the display name, so a display name "Order Review" gives the folder name
   * "Order Review Task", then opens the alias attribute for the id.
   */
  protected final String TEXT_2 = " Task\" alias=\"";
  /**
   * Completes the outer folder alias as id plus ".privileges", opens the Tasks Administration
   * folder, and ends inside the first privilege alias. From here each fragment starts with the
   * suffix of one alias and ends with an open alias=" for the next.
   */
  protected final String TEXT_3 = ".privileges\" description=\"Container with standard task privileges\">" + NL + "\t\t\t<wm_xt_fabricfolder name=\"Tasks Administration\">" + NL + "\t\t\t\t<basic name=\"Tasks Administration\" description=\"Privilege to administer other people's tasks. This is required in order to be able to access tasks from Task List Management\" alias=\"";
  protected final String TEXT_4 = ".privilege.admin\" allowEdit=\"false\"/>" + NL + "\t\t\t\t<basic name=\"Update Task Type\" description=\"Privilege to modify properties of a task type\" alias=\"";
  protected final String TEXT_5 = ".privilege.modifytasktype\" allowEdit=\"false\"/>" + NL + "\t\t\t\t<basic name=\"Delete Task Type\" description=\"Privilege to delete a task type\" alias=\"";
  protected final String TEXT_6 = ".privilege.deletetasktype\" allowEdit=\"false\"/>" + NL + "\t\t\t\t<basic name=\"Queue New Task Instance\" description=\"Privilege to queue new task of this type\" alias=\"";
  /**
   * Closes the administration folder after four entries and opens Tasks Management, whose first
   * entry is View Task Data.
   */
  protected final String TEXT_7 = ".privilege.queuetask\" allowEdit=\"false\"/>" + NL + "\t\t\t</wm_xt_fabricfolder>" + NL + "\t\t\t<wm_xt_fabricfolder name=\"Tasks Management\">" + NL + "\t\t\t\t<basic name=\"View Task Data\" description=\"Privilege to view task business data. This is required in order to be able to search for tasks in the Inbox and Task List Management\" alias=\"";
  protected final String TEXT_8 = ".privilege.viewdata\" allowEdit=\"false\"/>" + NL + "\t\t\t\t<basic name=\"View Task Info\" description=\"Privilege to view general task info\" alias=\"";
  protected final String TEXT_9 = ".privilege.viewinfo\" allowEdit=\"false\"/>" + NL + "\t\t\t\t<basic name=\"View Task Audit\" description=\"Privilege to view task audit trail\" alias=\"";
  protected final String TEXT_10 = ".privilege.viewaudit\" allowEdit=\"false\"/>" + NL + "\t\t\t\t<basic name=\"Complete Task\" description=\"Privilege to complete a task\" alias=\"";
  /**
   * The Complete through Accept entries carry tabs before the line break. They are part of the
   * produced text.
   */
  protected final String TEXT_11 = ".privilege.complete\" allowEdit=\"false\"/>\t\t\t" + NL + "\t\t\t\t<basic name=\"Cancel Task\" description=\"Privilege to cancel a task\" alias=\"";
  protected final String TEXT_12 = ".privilege.cancel\" allowEdit=\"false\"/>\t\t\t" + NL + "\t\t\t\t<basic name=\"Suspend Task\" description=\"Privilege to suspend a task\" alias=\"";
  protected final String TEXT_13 = ".privilege.suspend\" allowEdit=\"false\"/>\t\t\t" + NL + "\t\t\t\t<basic name=\"Resume Task\" description=\"Privilege to resume a task\" alias=\"";
  protected final String TEXT_14 = ".privilege.resume\" allowEdit=\"false\"/>\t\t\t" + NL + "\t\t\t\t<basic name=\"Delegate Task\" description=\"Privilege to delegate a task to people\" alias=\"";
  protected final String TEXT_15 = ".privilege.delegate\" allowEdit=\"false\"/>\t\t\t" + NL + "\t\t\t\t<basic name=\"Accept Task\" description=\"Privilege to accept/unaccept a task to on behalf of other people\" alias=\"";
  protected final String TEXT_16 = ".privilege.accept\" allowEdit=\"false\"/>\t\t\t" + NL + "\t\t\t\t<basic name=\"Assign Task\" description=\"Privilege to assign the task to people\" alias=\"";
  protected final String TEXT_17 = ".privilege.assign\" allowEdit=\"false\"/>" + NL + "\t\t\t\t<basic name=\"Modify Task Data\" description=\"Privilege to modify task business data\" alias=\"";
  protected final String TEXT_18 = ".privilege.modifydata\" allowEdit=\"false\"/>" + NL + "\t\t\t\t<basic name=\"Modify Task Info\" description=\"Privilege to modify task general info\" alias=\"";
  protected final String TEXT_19 = ".privilege.modifyinfo\" allowEdit=\"false\"/>" + NL + "\t\t\t\t<basic name=\"Subscribe to a Task\" description=\"Privilege to subscribe to task notifications\" alias=\"";
  protected final String TEXT_20 = ".privilege.subscribe\" allowEdit=\"false\"/>" + NL + "\t\t\t\t<basic name=\"Rollback Task\" description=\"Privilege to rollback task state from audit trail\" alias=\"";
  protected final String TEXT_21 = ".privilege.rollback\" allowEdit=\"false\"/>" + NL + "\t\t\t\t<basic name=\"Delete Task\" description=\"Privilege to delete a task\" alias=\"";
  /**
   * Closes Tasks Management and opens Rules Management. Its entries end with " />", a space before
   * the slash, unlike the entries above.
   */
  protected final String TEXT_22 = ".privilege.delete\" allowEdit=\"false\"/>" + NL + "\t\t\t</wm_xt_fabricfolder>" + NL + "\t\t\t<wm_xt_fabricfolder name=\"Rules Management\">" + NL + "\t\t\t\t<basic name=\"Create New Rule\" description=\"Privilege to create new task rule\" alias=\"";
  protected final String TEXT_23 = ".privilege.createrule\" allowEdit=\"false\" />" + NL + "\t\t\t\t<basic name=\"Modify Rule\" description=\"Privilege to modify task rule\" alias=\"";
  protected final String TEXT_24 = ".privilege.modifyrule\" allowEdit=\"false\" />" + NL + "\t\t\t\t<basic name=\"Modify Rule Variables\" description=\"Privilege to modify task rule variables only\" alias=\"";
  protected final String TEXT_25 = ".privilege.modifyrulevars\" allowEdit=\"false\" />" + NL + "\t\t\t\t<basic name=\"Delete Rule\" description=\"Privilege to delete a task rule\" alias=\"";
  /**
   * The Task Comments folder has its own alias, so the next id appended ends as id plus
   * ".comment.privileges", not as a privilege.
   */
  protected final String TEXT_26 = ".privilege.deleterule\" allowEdit=\"false\" />" + NL + "\t\t\t</wm_xt_fabricfolder>" + NL + "\t\t\t<wm_xt_fabricfolder name=\"Task Comments\" alias=\"";
  protected final String TEXT_27 = ".comment.privileges\">" + NL + "\t\t\t\t<basic name=\"View Comments\" description=\"Privilege to view task comments\" alias=\"";
  protected final String TEXT_28 = ".privilege.viewcomment\" allowEdit=\"false\" />" + NL + "\t\t\t\t<basic name=\"Add Comment\" description=\"Privilege to add a new comment to a task\" alias=\"";
  protected final String TEXT_29 = ".privilege.createcomment\" allowEdit=\"false\" />" + NL + "\t\t\t\t<basic name=\"Update Comment\" description=\"Privilege to update a comment added to a task\" alias=\"";
  protected final String TEXT_30 = ".privilege.updatecomment\" allowEdit=\"false\" />" + NL + "\t\t\t\t<basic name=\"Update Other People's Comment\" description=\"Privilege to update other people comment added to a task\" alias=\"";
  protected final String TEXT_31 = ".privilege.updateotherpeoplecomment\" allowEdit=\"false\" />" + NL + "\t\t\t\t<basic name=\"Delete Comments\" description=\"Privilege to delete a comment added to a task\" alias=\"";
  protected final String TEXT_32 = ".privilege.deletecomment\" allowEdit=\"false\" />" + NL + "\t\t\t\t<basic name=\"Delete Other People's Comment\" description=\"Privilege to delete other people comment added to a task\" alias=\"";
  /**
   * Task Collaboration also carries an alias, completed by TEXT_34 as id plus
   * ".collaboration.privileges".
   */
  protected final String TEXT_33 = ".privilege.deleteotherpeoplecomment\" allowEdit=\"false\" />" + NL + "\t\t\t</wm_xt_fabricfolder>" + NL + "\t\t\t<wm_xt_fabricfolder name=\"Task Collaboration\" alias=\"";
  protected final String TEXT_34 = ".collaboration.privileges\">" + NL + "\t\t\t\t<basic name=\"View Collaboration Process\" description=\"Privilege to view task collaboration process\" alias=\"";
  protected final String TEXT_35 = ".privilege.viewcollaboration\" allowEdit=\"false\" />" + NL + "\t\t\t\t<basic name=\"Create Collaboration Process\" description=\"Privilege to create new collaboration tasks\" alias=\"";
  protected final String TEXT_36 = ".privilege.createcollaboration\" allowEdit=\"false\" />" + NL + "\t\t\t\t<basic name=\"Update Collaboration Process\" description=\"Privilege to update collaboration process\" alias=\"";
  protected final String TEXT_37 = ".privilege.updatecollaboration\" allowEdit=\"false\" />" + NL + "\t\t\t\t<basic name=\"Delete Collaboration Process\" description=\"Privilege to delete collaboration process\" alias=\"";
  protected final String TEXT_38 = ".privilege.deletecollaboration\" allowEdit=\"false\" />" + NL + "\t\t\t\t<basic name=\"Search User's Collaboration Processes\" description=\"Privilege to search Collaboration Processes user participates with\" alias=\"";
  protected final String TEXT_39 = ".privilege.searchusercollaboration\" allowEdit=\"false\" />" + NL + "\t\t\t\t<basic name=\"Search Other People's Collaboration Processes\" description=\"Privilege to search any collaboration processes\" alias=\"";
  /**
   * The application root page folder's alias is completed by TEXT_41 as id plus ".app.privileges".
   * It holds a single inbox privilege.
   */
  protected final String TEXT_40 = ".privilege.searchallcollaboration\" allowEdit=\"false\" />" + NL + "\t\t\t</wm_xt_fabricfolder>" + NL + "\t\t\t<wm_xt_fabricfolder name=\"Task Application Root Page\" alias=\"";
  protected final String TEXT_41 = ".app.privileges\">" + NL + "\t\t\t\t<basic name=\"View Task Inbox\" description=\"Privilege to view task inbox page\" alias=\"";
  /**
   * The Task Voting folder has no alias attribute, so it takes no id of its own; only its one
   * entry does.
   */
  protected final String TEXT_42 = ".privilege.task.app.inbox\" allowEdit=\"false\" />" + NL + "\t\t\t</wm_xt_fabricfolder>" + NL + "\t\t\t<wm_xt_fabricfolder name=\"Task Voting\">" + NL + "\t\t\t\t<basic name=\"View Voting Statistics\" description=\"Privilege to view voting statistics\" alias=\"";
  /**
   * Ends the last alias and closes the voting folder, the outer folder, Mode and context. It takes
   * nothing after it, so generate ends with it.
   */
  protected final String TEXT_43 = ".privilege.viewstatistics\" allowEdit=\"false\" />" + NL + "\t\t\t</wm_xt_fabricfolder>" + NL + "\t\t</wm_xt_fabricfolder>" + NL + "\t</Mode>" + NL + "</context>";

  /**
   * The argument must implement ITaskTypeBaseJetInfo; anything else throws ClassCastException at
   * the cast, and null fails at the first getter call. The result is the 43 fragments in order,
   * with the display name after TEXT_1 and the id after each of TEXT_2 through TEXT_42.
   */
  public String generate(Object argument)
  {
    // StringBuffer is synchronized, though the buffer stays local to this call.
    StringBuffer stringBuffer = new StringBuffer();
    
    // Cast once so the getters below can be called without repeating it.
    ITaskTypeBaseJetInfo targetInfo = ((ITaskTypeBaseJetInfo) argument);
	
// The display name is used only here, inside the outer folder's name attribute; every alias is
// built from the id.
stringBuffer.append(TEXT_1);
stringBuffer.append(targetInfo.getTaskTypeDisplayName());
stringBuffer.append(TEXT_2);
// The id is appended before each of TEXT_3 through TEXT_43, 41 times in all, and each following
// fragment supplies the suffix. For id "T1" this gives "T1.privileges", then "T1.privilege.admin",
// and so on. The getter is called anew each time, and its value goes into the attribute as
// returned, with no escaping.
stringBuffer.append(targetInfo.getTaskTypeId());
stringBuffer.append(TEXT_3);
stringBuffer.append(targetInfo.getTaskTypeId());
stringBuffer.append(TEXT_4);
stringBuffer.append(targetInfo.getTaskTypeId());
stringBuffer.append(TEXT_5);
stringBuffer.append(targetInfo.getTaskTypeId());
stringBuffer.append(TEXT_6);
stringBuffer.append(targetInfo.getTaskTypeId());
stringBuffer.append(TEXT_7);
stringBuffer.append(targetInfo.getTaskTypeId());
stringBuffer.append(TEXT_8);
stringBuffer.append(targetInfo.getTaskTypeId());
stringBuffer.append(TEXT_9);
stringBuffer.append(targetInfo.getTaskTypeId());
stringBuffer.append(TEXT_10);
stringBuffer.append(targetInfo.getTaskTypeId());
stringBuffer.append(TEXT_11);
stringBuffer.append(targetInfo.getTaskTypeId());
stringBuffer.append(TEXT_12);
stringBuffer.append(targetInfo.getTaskTypeId());
stringBuffer.append(TEXT_13);
stringBuffer.append(targetInfo.getTaskTypeId());
stringBuffer.append(TEXT_14);
stringBuffer.append(targetInfo.getTaskTypeId());
stringBuffer.append(TEXT_15);
stringBuffer.append(targetInfo.getTaskTypeId());
stringBuffer.append(TEXT_16);
stringBuffer.append(targetInfo.getTaskTypeId());
stringBuffer.append(TEXT_17);
stringBuffer.append(targetInfo.getTaskTypeId());
stringBuffer.append(TEXT_18);
stringBuffer.append(targetInfo.getTaskTypeId());
stringBuffer.append(TEXT_19);
stringBuffer.append(targetInfo.getTaskTypeId());
stringBuffer.append(TEXT_20);
stringBuffer.append(targetInfo.getTaskTypeId());
stringBuffer.append(TEXT_21);
stringBuffer.append(targetInfo.getTaskTypeId());
stringBuffer.append(TEXT_22);
stringBuffer.append(targetInfo.getTaskTypeId());
stringBuffer.append(TEXT_23);
stringBuffer.append(targetInfo.getTaskTypeId());
stringBuffer.append(TEXT_24);
stringBuffer.append(targetInfo.getTaskTypeId());
stringBuffer.append(TEXT_25);
stringBuffer.append(targetInfo.getTaskTypeId());
stringBuffer.append(TEXT_26);
// This id starts the Task Comments folder alias, not a privilege, because TEXT_26 ended inside
// that folder's opening tag.
stringBuffer.append(targetInfo.getTaskTypeId());
stringBuffer.append(TEXT_27);
stringBuffer.append(targetInfo.getTaskTypeId());
stringBuffer.append(TEXT_28);
stringBuffer.append(targetInfo.getTaskTypeId());
stringBuffer.append(TEXT_29);
stringBuffer.append(targetInfo.getTaskTypeId());
stringBuffer.append(TEXT_30);
stringBuffer.append(targetInfo.getTaskTypeId());
stringBuffer.append(TEXT_31);
stringBuffer.append(targetInfo.getTaskTypeId());
stringBuffer.append(TEXT_32);
stringBuffer.append(targetInfo.getTaskTypeId());
stringBuffer.append(TEXT_33);
// Here too the id starts a folder alias, that of Task Collaboration, completed by TEXT_34.
stringBuffer.append(targetInfo.getTaskTypeId());
stringBuffer.append(TEXT_34);
stringBuffer.append(targetInfo.getTaskTypeId());
stringBuffer.append(TEXT_35);
stringBuffer.append(targetInfo.getTaskTypeId());
stringBuffer.append(TEXT_36);
stringBuffer.append(targetInfo.getTaskTypeId());
stringBuffer.append(TEXT_37);
stringBuffer.append(targetInfo.getTaskTypeId());
stringBuffer.append(TEXT_38);
stringBuffer.append(targetInfo.getTaskTypeId());
stringBuffer.append(TEXT_39);
stringBuffer.append(targetInfo.getTaskTypeId());
stringBuffer.append(TEXT_40);
// The id ends as the application root page folder alias. The one after it, before TEXT_42, becomes
// the inbox privilege.
stringBuffer.append(targetInfo.getTaskTypeId());
stringBuffer.append(TEXT_41);
stringBuffer.append(targetInfo.getTaskTypeId());
stringBuffer.append(TEXT_42);
// The last id completes the View Voting Statistics alias; TEXT_43 then closes every open element.
stringBuffer.append(targetInfo.getTaskTypeId());
stringBuffer.append(TEXT_43);
    // Returns the whole document as one string with NL as the separator and no trailing line break
    // after the closing context tag.
    return stringBuffer.toString();
  }
}
