/*
 * Builds an XML import document that defines a task inbox folder from an ITaskDefXmlJetInfo, with
 * an optional search bar element and an optional search results element. The static create method
 * sets the line separator embedded in every fragment field, and generate appends fragments and
 * values in one fixed order. Most aliases in the output are the task type id followed by a fixed
 * suffix, so the folder, bar, results and wiring entries refer to one another through that id. The
 * tag names of both portlets come from untyped attributes rather than typed getters.
 */
package com.zallador.caf.shared.task.template;

import com.zallador.caf.shared.task.gen.ITaskDefXmlJetInfo;

/**
 * Jet Template for creation of task inbox xml import file.
 */
public class TaskInboxXmlImportTemplate
{
    /**
     * Hand-off slot read only during construction. create sets it and then resets it to null, so
     * plain new uses the system separator.
     */
    protected static String nl;

    /**
     * Creates a template instance that uses the given line separator.
     * @param lineSeparator line separator to use, or null for the system default
     * @return new template instance
     */
    public static synchronized TaskInboxXmlImportTemplate create(String lineSeparator)
    {
        // The class-level lock stops concurrent create calls from mixing their separators between
        // this assignment and the reset.
        nl = lineSeparator;
        TaskInboxXmlImportTemplate result = new TaskInboxXmlImportTemplate();
        nl = null;
        return result;
    }

    /**
     * Must come before the fragments, which are built from NL in textual order while the instance
     * is constructed.
     */
    public final String NL = nl == null ? System.getProperties()
            .getProperty("line.separator") : nl;
    protected final String CONFIG_HEADER = ""
            + "<CONFIG xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" " + NL + "" +
            "    xsi:noNamespaceSchemaLocation=\"http://www.talrero.com/schema/xmlImport.xsd\""
            + NL + "" + ">" + NL + "" + "\t<CONTEXT alias=\"";
    /**
     * Completes the context alias started in CONFIG_HEADER. For task type id "t1" the alias
     * becomes "t1.task.app".
     */
    protected final String FOLDER_OPEN = ".task.app\">" + NL + "" + "\t\t<folder name=\"";
    protected final String FOLDER_DESCRIPTION_PREFIX = "\" description=\"";
    protected final String FOLDER_ALIAS_PREFIX = "\" alias=\"";
    /**
     * Completes the folder alias, for example "t1.task.app.inbox", then opens the sync mode, page,
     * row and column that hold the portlets.
     */
    protected final String INBOX_MODE_START = ".task.app.inbox\" isTaskFolder=\"true\">" + NL +
            "" + "\t\t\t<Mode type=\"sync\">" + NL + "" +
            "\t            <page>" + NL + "" + "\t            \t<row>" + NL +
            "\t            \t\t<column>" + NL + "" +
            "\t            \t\t\t";
    protected final String BAR_PORTLET_START = NL +
            ""
            + "\t            \t\t\t<";
    /**
     * The bar portlet's xtype name is used directly as the element's tag name. It is opened before
     * this fragment and closed with the same name after BAR_PORTLET_CLOSE_OPEN.
     */
    protected final String BAR_PORTLET_NAME_ATTR = " " + NL +
            ""
            + "\t                            name=\"";
    protected final String BAR_PORTLET_DESCRIPTION_PREFIX = "\"" + NL +
            ""
            + "\t            \t\t\t\tdescription=\"Search for ";
    protected final String BAR_PORTLET_ALIAS_ATTR = "\"" + NL +
            "" + "\t                            alias=\"";
    protected final String BAR_PORTLET_CLOSE_OPEN = ".task.app.inbox.bar\">" + NL
            +
            "" + "\t                        </";
    protected final String BAR_PORTLET_END = ">" + NL + "" +
            "\t                        ";
    protected final String BETWEEN_PORTLETS = NL + "" +
            "\t                        ";
    protected final String RESULTS_PORTLET_START = NL +
            "" + "\t                        <";
    protected final String RESULTS_NAME_ATTR = NL +
            "" + "\t                            name=\"";
    protected final String RESULTS_DESCRIPTION_ATTR = "\"" + NL +
            ""
            + "\t                            description=\"";
    protected final String RESULTS_ALIAS_PREFIX = " search results\"" + NL +
            ""
            + "\t                            alias=\"";
    protected final String RESULTS_ALIAS_END = ".task.app.inbox.result\">" + NL + "" +
            "\t\t\t\t\t\t\t\t";
    /**
     * The wiring points at the bar portlet through its alias, the id plus ".task.app.inbox.bar",
     * so the results portlet reads the bar's lastSearchState property.
     */
    protected final String WIRING_START = NL +
            "" + "\t                            <wiring name=\"queryString\" portlet=\"";
    protected final String WIRING_END = ".task.app.inbox.bar\" property=\"lastSearchState\"/>"
            + NL +
            "" + "\t                            ";
    protected final String RESULTS_PORTLET_CLOSE_OPEN = NL + "" +
            "\t                        </";
    protected final String RESULTS_PORTLET_END = ">" + NL + "" +
            "\t                        ";
    /**
     * Closes, in order, the column, row, page, mode, folder, context and root that the earlier
     * fragments opened.
     */
    protected final String INBOX_FOOTER = NL
            + "\t                    </column>" + NL + "" + "\t                </row>"
            + NL + "" + "\t                <hobos/>" + NL + "" + "\t            </page>"
            + NL + "" + "\t        </Mode>" + NL + "        </folder>" + NL + "    </CONTEXT>" +
            NL + "</CONFIG>";
    protected final String TRAILING_NL = NL;
    
    /**
     * Generates template output based on template defined input 
     * @param argument context allows access to ITaskDefXmlJetInfo methods
     * @return generated content as string
     */
    public String generate(Object argument)
    {
        final StringBuffer stringBuffer = new StringBuffer();
        final ITaskDefXmlJetInfo options = (ITaskDefXmlJetInfo) argument;

        // These attributes are cast to String, so a value of any other type fails with
        // ClassCastException. A null bar or results name removes that portlet below.
        final String barPortletXTypeName = (String) options.getAttribute("barPortletXTypeName");
        final String resultsPortletXTypeName = (String) options.getAttribute("resultsPortletXTypeName");
        final String taskTypeDisplayNameInbox = (String) options.getAttribute("taskTypeDisplayNameInbox");
        
        stringBuffer.append(CONFIG_HEADER);
        stringBuffer.append(options.getTaskTypeId());
        stringBuffer.append(FOLDER_OPEN);
        // The same inbox display name fills both the folder name and its description.
        stringBuffer.append(taskTypeDisplayNameInbox);
        stringBuffer.append(FOLDER_DESCRIPTION_PREFIX);
        stringBuffer.append(taskTypeDisplayNameInbox);
        stringBuffer.append(FOLDER_ALIAS_PREFIX);
        stringBuffer.append(options.getTaskTypeId());
        stringBuffer.append(INBOX_MODE_START);
        // Without a bar xtype name the whole bar element is left out, and only the spacing in
        // BETWEEN_PORTLETS remains.
        if (barPortletXTypeName != null)
        {
            stringBuffer.append(BAR_PORTLET_START);
            stringBuffer.append(barPortletXTypeName);
            stringBuffer.append(BAR_PORTLET_NAME_ATTR);
            stringBuffer.append(options.getInboxRefineDisplayName());
            stringBuffer.append(BAR_PORTLET_DESCRIPTION_PREFIX);
            stringBuffer.append(options.getTaskTypeDisplayName());
            stringBuffer.append(BAR_PORTLET_ALIAS_ATTR);
            stringBuffer.append(options.getTaskTypeId());
            stringBuffer.append(BAR_PORTLET_CLOSE_OPEN);
            stringBuffer.append(barPortletXTypeName);
            stringBuffer.append(BAR_PORTLET_END);
        }
        // Written whether or not either portlet is present, so the spacing between the column
        // contents stays the same.
        stringBuffer.append(BETWEEN_PORTLETS);
        if (resultsPortletXTypeName != null)
        {
            stringBuffer.append(RESULTS_PORTLET_START);
            stringBuffer.append(resultsPortletXTypeName);
            stringBuffer.append(RESULTS_NAME_ATTR);
            stringBuffer.append(options.getInboxResultsDisplayName());
            stringBuffer.append(RESULTS_DESCRIPTION_ATTR);
            stringBuffer.append(options.getTaskTypeDisplayName());
            stringBuffer.append(RESULTS_ALIAS_PREFIX);
            stringBuffer.append(options.getTaskTypeId());
            stringBuffer.append(RESULTS_ALIAS_END);

            // Wiring is written only when both portlets are emitted, because it refers to the bar
            // portlet's alias. A results portlet on its own gets no wiring.
            if (barPortletXTypeName != null)
            {
                stringBuffer.append(WIRING_START);
                stringBuffer.append(options.getTaskTypeId());
                stringBuffer.append(WIRING_END);
            }
            stringBuffer.append(RESULTS_PORTLET_CLOSE_OPEN);
            stringBuffer.append(resultsPortletXTypeName);
            stringBuffer.append(RESULTS_PORTLET_END);
        }
        stringBuffer.append(INBOX_FOOTER);
        // Ends the document with one line separator after the closing root tag.
        stringBuffer.append(TRAILING_NL);
        return stringBuffer.toString();
    }
}
