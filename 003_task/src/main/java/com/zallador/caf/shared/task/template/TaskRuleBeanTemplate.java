/*
 * Builds Java source text for an empty rule context class that extends a given superclass, using
 * an IJavaTypeJetInfo. The static create method sets the line separator used by every fragment.
 * generate appends an optional package line, imports that include the superclass, optional JSF
 * annotations, and the class declaration. The bean name, display name and class name are all
 * derived from the Java type name.
 */
package com.zallador.caf.shared.task.template;

import com.zallador.caf.shared.codegen.IJavaTypeJetInfo;

/**
 * Jet Template for creation of rules context object
 */
public class TaskRuleBeanTemplate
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
    public static synchronized TaskRuleBeanTemplate create(String lineSeparator)
    {
        nl = lineSeparator;
        TaskRuleBeanTemplate result = new TaskRuleBeanTemplate();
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
    protected final String PACKAGE_PREFIX = "package caf.war.";
    protected final String PACKAGE_SUFFIX = ".taskclient; ";
    protected final String IMPORTS_START = " " + NL + "" + NL + "" +
            "import com.talrero.caf.faces.data.task.ITaskData;" + NL + "" +
            "import com.talrero.caf.faces.data.ContentProviderException;" + NL + "" +
            "import ";
    protected final String IMPORT_SUPER_END = ";" + NL;
    protected final String ANNOTATION_IMPORTS = NL + "" +
            "import javax.faces.bean.ManagedBean;" + NL + "" +
            "import javax.faces.bean.SessionScoped;" + NL + "" +
            "import com.talrero.caf.faces.annotations.DTManagedBean;" + NL + "" +
            "import com.talrero.caf.faces.annotations.BeanType;" + NL + "" +
            "import com.talrero.caf.faces.annotations.ExpireWithPageFlow;" + NL + " " +
            NL + "" + NL + "" +
            "@ManagedBean(name = \"";
    /**
     * Adds the "RuleContext" suffix to the bean name and leaves the DTManagedBean displayName
     * attribute open.
     */
    protected final String MANAGED_BEAN_NAME_END = "RuleContext\")" + NL + "" +
            "@SessionScoped" + NL + "" + "@ExpireWithPageFlow" + NL + "" +
            "@DTManagedBean(displayName = \"";
    protected final String DISPLAY_NAME_END = " Rule Context\", beanType = BeanType.DEFAULT)";
    protected final String CLASS_DECL_START = " " + NL + "" +
            "public class ";
    protected final String CONTEXT_EXTENDS_START = "RuleContext extends ";
    protected final String CLASS_END = " {" + NL + "" + "}";
    /**
     * Generates template output based on template defined input 
     * @param argument context allows access to IJavaTypeJetInfo methods
     * @return generated content as string
     */
    public String generate(Object argument)
    {
        final StringBuffer stringBuffer = new StringBuffer();
        final IJavaTypeJetInfo options = (IJavaTypeJetInfo) argument;
        
        stringBuffer.append(EMPTY_START);
        // Example: a getPckgMark of "orders" produces "package caf.war.orders.taskclient; ". A
        // null value leaves out the package line.
        if (options.getPckgMark() != null)
        {
            stringBuffer.append(PACKAGE_PREFIX);
            stringBuffer.append(options.getPckgMark());
            stringBuffer.append(PACKAGE_SUFFIX);
        }
        stringBuffer.append(IMPORTS_START);
        // The superclass name is written both as an import and in the extends clause, so it must
        // be a fully qualified name for the import statement to be valid.
        stringBuffer.append(options.getJavaTypeSuperClass());
        stringBuffer.append(IMPORT_SUPER_END);

        if (options.useAnnotations())
        {
            stringBuffer.append(ANNOTATION_IMPORTS);
            
            // Example: the type name "Approval" gives bean name "ApprovalRuleContext" and display
            // name "Approval Rule Context".
            stringBuffer.append(options.getJavaTypeName());
            stringBuffer.append(MANAGED_BEAN_NAME_END);
            
            stringBuffer.append(options.getJavaTypeName());
            stringBuffer.append(DISPLAY_NAME_END);
        }

        stringBuffer.append(CLASS_DECL_START);
        // With the same example the class is declared as "ApprovalRuleContext", which matches the
        // bean name above.
        stringBuffer.append(options.getJavaTypeName());
        stringBuffer.append(CONTEXT_EXTENDS_START);
        stringBuffer.append(options.getJavaTypeSuperClass());
        stringBuffer.append(CLASS_END);
        
        return stringBuffer.toString();
    }
}
