/*
 * Builds the Java source text of a task client bean class by joining fixed text fragments with
 * values read from an ITaskClientJetInfo. The static create method sets the line separator, which
 * every fragment field embeds when the instance is constructed. generate then appends the pieces
 * in one fixed order: an optional package line, imports, optional JSF annotations, the class
 * header, and a nested TaskData class holding input and output name arrays. It ends with accessor
 * methods. Each fragment stops exactly where the next inserted value belongs, so the fragments and
 * the append calls must stay in step.
 */
package com.zallador.caf.shared.task.template;

import com.zallador.caf.shared.task.gen.ITaskClientJetInfo;

/**
 * Jet Template for creation of task client object.
 */
public class TaskClientBeanTemplate
{
    /**
     * Hand-off slot that is read only while the constructor's field initializers run. create sets
     * it, constructs the instance and resets it to null, so an instance made with plain new uses
     * the system line separator.
     */
    protected static String nl;

    /**
     * Creates a template instance that uses the given line separator.
     * @param lineSeparator line separator to use, or null for the system default
     * @return new template instance
     */
    public static synchronized TaskClientBeanTemplate create(String lineSeparator)
    {
        // The class-level lock stops two concurrent create calls from seeing each other's
        // separator between this assignment and the reset two lines below.
        nl = lineSeparator;
        TaskClientBeanTemplate result = new TaskClientBeanTemplate();
        nl = null;
        return result;
    }

    /**
     * Declared before every fragment because instance field initializers run in textual order. A
     * fragment placed above this line would read NL as null and embed the text null. Example:
     * create("\n") gives NL "\n" on any platform.
     */
    public final String NL = nl == null ? System.getProperties()
            .getProperty("line.separator") : nl;
    protected final String EMPTY_START = "";
    protected final String PACKAGE_PREFIX = "package caf.war.";
    protected final String PACKAGE_SUFFIX = ".taskclient; ";
    protected final String IMPORTS_CORE = " " + NL + "" + NL +
            "" + "import com.talrero.portal.service.task.ITaskData;" + NL + "" +
            "import com.talrero.caf.faces.data.ContentProviderException;" + NL;
    protected final String IMPORTS_ANNOTATIONS = NL + "" +
            "import javax.faces.bean.ManagedBean;" + NL + "" +
            "import javax.faces.bean.SessionScoped;" + NL + "" +
            "import com.talrero.caf.faces.annotations.ExpireWithPageFlow;" + NL + "" +
            "import com.talrero.caf.faces.annotations.DTManagedBean;" + NL +
            "import com.talrero.caf.faces.annotations.BeanType;";
    protected final String CLASS_DOC_START = " " + NL + "" + "/**" + NL +
            " * Task Client bean for '";
    protected final String CLASS_DOC_END = "' task." + NL + "" + " */";
    protected final String MANAGED_BEAN_START = NL + "" +
            "@ManagedBean(name = \"";
    protected final String MANAGED_BEAN_END = "\")" + NL + "" +
            "@SessionScoped" + NL + "" + "@ExpireWithPageFlow" + NL + "" +
            "@DTManagedBean(beanType = BeanType.DEFAULT)";
    protected final String CLASS_DECL_START = " " + NL + "" +
            "public class ";
    protected final String EXTENDS_KEYWORD = " extends ";
    /**
     * Ends right before the serialVersionUID value. generate appends a number here, and
     * TASK_TYPE_ID_START then supplies the closing "L;".
     */
    protected final String CLASS_BODY_START = " {" + NL + "" + NL +
            "\tprivate static final long serialVersionUID = ";
    protected final String TASK_TYPE_ID_START = "L;" + NL + "\t" + NL +
            ""
            + "\t/**" + NL + "" + "\t * Globally unique task type id" + NL + "" + "\t */" +
            NL + ""
            + "\tprivate static final String TASK_TYPE_ID = \"";
    /**
     * Ends with "public " so that generate can append the class name as the constructor name,
     * which must match the class declared earlier.
     */
    protected final String TASK_TYPE_ID_END = "\";" + NL + "" + NL +
            ""
            + "\t/**" + NL + "" + "\t * Default constructor" + NL + "" + "\t */" + NL +
            "" +
            "\tpublic ";
    /**
     * Closes the outer constructor and opens the nested TaskData class, stopping just before that
     * class's own serialVersionUID value.
     */
    protected final String CONSTRUCTOR_AND_TASKDATA_START = "() {" + NL + "" +
            "\t\tsuper();" + NL
            + "\t\tsetTaskTypeID(TASK_TYPE_ID);" + NL + "" + "\t}" + NL +
            "\t" + NL + "" + "\t/**" + NL
            + "\t * Task Data Object" + NL + "" + "\t */" + NL + "" +
            "\tpublic static class TaskData extends com.talrero.caf.faces.data.task.impl.TaskData {"
            + NL + "" + NL + "" + "" +
            "\t\tprivate static final long serialVersionUID = ";
    protected final String TASKDATA_SERIAL_END = "L;" + NL + "" + "\t\t";
    protected final String INPUTS_DECL_START = " " + NL + "\t\t\t" + NL +
            ""
            + "\t\tpublic static final String[] INPUTS = new String[] {";
    protected final String INPUTS_END_OUTPUTS_START = " };" + NL + "" +
            "\t\tpublic static final String[] OUTPUTS = new String[] {";
    protected final String OUTPUTS_END = "};" + NL;
    protected final String TASKDATA_CONSTRUCTOR_START = " " + NL +
            "" + "\t\tpublic TaskData() {" + NL +
            "\t\t}" + NL + "" +
            "\t\t" + NL + "\t\t";
    /**
     * Closes TaskData, then adds getTaskData and newTaskData to the outer class and closes it.
     * Nothing is appended after this fragment.
     */
    protected final String CLASS_TAIL = NL + "\t\t" + NL + "" + "\t}" + NL +
            "\t" + NL +
            "\t/**" + NL + "" + "\t * Return current task data object" + NL +
            "\t * @return current task data" + NL + "" + "\t */" + NL +
            "\tpublic TaskData getTaskData() {" + NL + "" +
            "\t\treturn (TaskData)getValue(PROPERTY_KEY_TASKDATA);" + NL + "" +
            "\t}" + NL + "" + NL + "\t/**" + NL +
            "\t * Creates new task data object" + NL + "" + "\t * @return newly created task data object" + NL + "" + "\t */\t" +
            NL +
            "\tprotected ITaskData newTaskData() throws ContentProviderException {" + NL +
            "\t\treturn new TaskData();" + NL + "\t}" + NL + "" + NL + "}";
    /**
     * Generates template output based on template defined input 
     * @param argument context allows access to ITaskClientJetInfo methods
     * @return generated content as string
     */
    public String generate(Object argument)
    { //NOSONAR
        final StringBuffer stringBuffer = new StringBuffer();
        // An argument that is not an ITaskClientJetInfo fails here with ClassCastException, before
        // any output is built.
        final ITaskClientJetInfo options = (ITaskClientJetInfo) argument;
        
        stringBuffer.append(EMPTY_START);
        
        // Example: if getTaskAppName returns "orders", this produces "package
        // caf.war.orders.taskclient; ".
        if (options.createPkgDefinition())
        {
            stringBuffer.append(PACKAGE_PREFIX);
            stringBuffer.append(options.getTaskAppName());
            stringBuffer.append(PACKAGE_SUFFIX);
        }
        stringBuffer.append(IMPORTS_CORE);

        // The annotation imports and the annotations written further down test the same flag, so
        // the imports and the annotations appear together.
        if (options.useAnnotations())
        {
            stringBuffer.append(IMPORTS_ANNOTATIONS);
        }

        stringBuffer.append(CLASS_DOC_START);
        stringBuffer.append(options.getTaskTypeDisplayName());
        stringBuffer.append(CLASS_DOC_END);

        if (options.useAnnotations())
        {
        
            stringBuffer.append(MANAGED_BEAN_START);
            // The managed bean name is the Java type name itself, so a type named "OrderClient" is
            // registered as bean "OrderClient".
            stringBuffer.append(options.getJavaTypeName());
            stringBuffer.append(MANAGED_BEAN_END);
        }

        stringBuffer.append(CLASS_DECL_START);
        stringBuffer.append(options.getJavaTypeName());
        stringBuffer.append(EXTENDS_KEYWORD);
        stringBuffer.append(options.getJavaTypeSuperClass());
        stringBuffer.append(CLASS_BODY_START);
        // Math.random() is below 1, so the product runs from 0 to just under Long.MAX_VALUE and
        // Math.round yields a non-negative long. Each run writes a different serial version.
        stringBuffer.append(Math.round(Math.random() * Long.MAX_VALUE)); // bean serial version
        stringBuffer.append(TASK_TYPE_ID_START);
        stringBuffer.append(options.getTaskTypeId());
        stringBuffer.append(TASK_TYPE_ID_END);
        // The class name is repeated here as the constructor name that TASK_TYPE_ID_END left open.
        stringBuffer.append(options.getJavaTypeName());
        stringBuffer.append(CONSTRUCTOR_AND_TASKDATA_START);
        stringBuffer.append(Math.round(Math.random() * Long.MAX_VALUE)); // Task data serial version
        stringBuffer.append(TASKDATA_SERIAL_END);
        // Each optional piece is checked for null because StringBuffer.append writes a null String
        // as the text null. When a piece is absent its section is left empty; for example, a null
        // getInputFields yields "new String[] { };".
        if (options.getFieldNamesArray() != null)
        {
            // This text lands inside the TaskData body, after its serialVersionUID and before the
            // INPUTS array.
            stringBuffer.append(options.getFieldNamesArray());
        }
        stringBuffer.append(INPUTS_DECL_START);
        if (options.getInputFields() != null)
        {
            stringBuffer.append(options.getInputFields());
        }
        stringBuffer.append(INPUTS_END_OUTPUTS_START);
        if (options.getOutputFields() != null)
        {
            stringBuffer.append(options.getOutputFields());
        }
        stringBuffer.append(OUTPUTS_END);
        // Field declarations go after OUTPUTS and before the TaskData constructor. Getters and
        // setters follow that constructor, inside TaskData.
        if (options.getFieldDeclarations() != null)
        {
            stringBuffer.append(options.getFieldDeclarations());
        }
        stringBuffer.append(TASKDATA_CONSTRUCTOR_START);
        if (options.getGettersAndSetters() != null)
        {
            stringBuffer.append(options.getGettersAndSetters());
        }
        stringBuffer.append(CLASS_TAIL);
        return stringBuffer.toString();
    }
}
