/*
 * Builds Java source text for a task search bean from an ITaskClientJetInfo. The bean is a class
 * that extends a given superclass and has a random serial version, a fixed task type id passed to
 * the superclass constructor, a getter typed to the task data class, and an inner
 * CustomInboxSearchQuery class. The static create method sets the line separator embedded in the
 * fragments, and generate appends them in one fixed order. The inner query class extends a nested
 * class of the bean's superclass, chosen by the search provider flag.
 */
package com.zallador.caf.shared.task.template;

import com.zallador.caf.shared.task.gen.ITaskClientJetInfo;

/**
 * Jet Template for creation of task search bean.
 */
public class TaskSearchBeanTemplate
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
    public static synchronized TaskSearchBeanTemplate create(String lineSeparator)
    {
        nl = lineSeparator;
        TaskSearchBeanTemplate result = new TaskSearchBeanTemplate();
        nl = null;
        return result;
    }

    /**
     * Declared before the fragments because they are built from NL in textual order during
     * construction.
     */
    public final String NL = nl == null ? System.getProperties().getProperty(
            "line.separator") : nl;
    protected final String EMPTY_START = "";
    protected final String CLASS_DOC_START = NL + "" + "/**" + NL + "" +
            " * Task Search bean for '";
    protected final String CLASS_DOC_END_CLASS_DECL_START = "' task." + NL + "" +
            " */" + NL + "" +
            "public class ";
    protected final String EXTENDS_KEYWORD = " extends ";
    protected final String CLASS_BODY_START = " {" + NL + "" + NL +
            "\tprivate static final long serialVersionUID = ";
    protected final String TASK_TYPE_ID_START = "L;" + NL + "" + "    " + NL +
            "\tprivate static final String TASK_TYPE_ID = \"";
    protected final String TASK_TYPE_ID_END = "\";" + NL + "" + NL +
            "\tpublic ";
    /**
     * The generated constructor passes TASK_TYPE_ID to the superclass and replaces m_searchQuery
     * with a CustomInboxSearchQuery, which getSearchQuery later casts back to that type.
     */
    protected final String CONSTRUCTOR_START = "() {" + NL + "" +
            "\t\tsuper(TASK_TYPE_ID); // task type id to search" + NL + "" +
            "\t\tm_searchQuery = new CustomInboxSearchQuery(); " + NL +
            "\t}" + NL + "" + NL + "" + "\t/**" + NL +
            "\t * Typed ITaskData getter" + NL + "" + "\t * @return current task data" + NL +
            "\t */" + NL +
            "\tpublic ";
    protected final String TYPED_GETTER_START = " getTaskData() {" + NL +
            "\t\treturn (";
    /**
     * Ends with "extends " so that the superclass name, a dot and the chosen query class name
     * follow as the inner class's parent.
     */
    protected final String TYPED_GETTER_END = ")getValue(PROPERTY_TASKDATA);" + NL + "" +
            "\t}" + NL + "" + NL + "\t/**" + NL +
            "\t * Typed custom search query" + NL + "" + "\t */" + NL +
            "\tpublic CustomInboxSearchQuery getSearchQuery() {  " + NL +
            "\t\treturn (CustomInboxSearchQuery)m_searchQuery;" + NL + "" +
            "\t}" + NL + "" + NL + "\t/**" + NL +
            "\t * Custom inbox search query that can be extended" + NL + "" + "\t **/" + NL +
            "\tpublic class CustomInboxSearchQuery extends ";
    protected final String DOT = ".";
    protected final String INNER_CLASS_BODY_START = " {" + NL + "" +
            "\t\tprivate static final long serialVersionUID = ";
    protected final String INNER_CLASS_END = "L;" + NL + "\t\t" + NL +
            "\t\tpublic CustomInboxSearchQuery() {" + NL + "" +
            "\t\t\tsuper();" + NL + "" + "\t\t}" + NL + "" +
            NL + "" + "\t}\t\t\t\t" + NL + "" + NL + "}";
    protected final String TRAILING_NL = NL;
    /**
     * Generates template output based on template defined input 
     * @param argument context allows access to ITaskClientJetInfo methods
     * @return generated content as string
     */
    public String generate(Object argument)
    {
        final StringBuffer stringBuffer = new StringBuffer();
        final ITaskClientJetInfo options = (ITaskClientJetInfo) argument;

        stringBuffer.append(EMPTY_START);

        // Example: if isHpstraSearchProvider is true and the superclass is "p.Base", the inner
        // class extends "p.Base.HpstraInboxSearchQuery"; otherwise it extends
        // "p.Base.InboxSearchQuery".
        final String queryClass = options.isHpstraSearchProvider() ? "HpstraInboxSearchQuery"
                : "InboxSearchQuery";
                
        stringBuffer.append(CLASS_DOC_START);
        stringBuffer.append(options.getTaskTypeDisplayName());
        stringBuffer.append(CLASS_DOC_END_CLASS_DECL_START);        
        stringBuffer.append(options.getJavaTypeName());
        stringBuffer.append(EXTENDS_KEYWORD);
        stringBuffer.append(options.getJavaTypeSuperClass());                
        stringBuffer.append(CLASS_BODY_START);
        // Math.random() is below 1, so the rounded product is a non-negative long below or equal
        // to Long.MAX_VALUE, and each run writes a different value.
        stringBuffer.append(Math.round(Math.random() * Long.MAX_VALUE)); // search bean serial version
        stringBuffer.append(TASK_TYPE_ID_START);
        stringBuffer.append(options.getTaskTypeId());
        stringBuffer.append(TASK_TYPE_ID_END);
        // Repeats the class name as the constructor name that TASK_TYPE_ID_END left open.
        stringBuffer.append(options.getJavaTypeName());
        stringBuffer.append(CONSTRUCTOR_START);
        // The task data class name is used twice: once as the getter's return type and once as the
        // cast applied to getValue's result.
        stringBuffer.append(options.getTaskDataClassName());
        stringBuffer.append(TYPED_GETTER_START);
        stringBuffer.append(options.getTaskDataClassName());
        stringBuffer.append(TYPED_GETTER_END);
        stringBuffer.append(options.getJavaTypeSuperClass());
        stringBuffer.append(DOT);
        stringBuffer.append(queryClass);        
        stringBuffer.append(INNER_CLASS_BODY_START);
        // The inner class gets its own random serial version, produced the same way as the bean's.
        stringBuffer.append(Math.round(Math.random() * Long.MAX_VALUE)); // CustomInboxSearchQuery serial version        
        stringBuffer.append(INNER_CLASS_END);
        // Ends the output with one line separator after the closing brace.
        stringBuffer.append(TRAILING_NL);
        return stringBuffer.toString();
    }
}
