package com.zallador.caf.shared.task.util;

import com.zallador.caf.shared.task.operations.ITaskRuleTargetInfo;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Utility helper methods used in conjunction with task rules.
 */
public class TaskRuleHelper {

    public static final String GENEREATE_METHOD_NAME = "generate"; //$NON-NLS-1$
    public static final Class<?>[] GENERATE_METHOD_PARAM_TYPES = { Object.class };

    /**
     * Generate the xml rule fragment.
     *
     * @param jetInstance
     *            the JET instance
     * @param targetInfo
     *            the target info
     * @return the string
     * @throws Exception
     */
    public static String generateFromJET(Object jetInstance, Object targetInfo) throws Exception {

        String ruleXmlImportFragment;

        // getMethod finds only a public generate(Object); a template whose generate takes a
        // narrower parameter type is not found and NoSuchMethodException is thrown.
        Method generateMethod = jetInstance.getClass().getMethod(GENEREATE_METHOD_NAME, GENERATE_METHOD_PARAM_TYPES);

        Object result = generateMethod.invoke(jetInstance, targetInfo);

        // A non-String result throws ClassCastException; a null result is returned as null.
        ruleXmlImportFragment = (String) result;

        return ruleXmlImportFragment;
    }

    /**
     * Generate the xml rule fragment.
     *
     * @param ruleTargetInfo
     *            the rule target info
     * @return the string
     * @throws InvocationTargetException
     */
    public static String generateRuleFragment(ITaskRuleTargetInfo ruleTargetInfo) throws InvocationTargetException {

        String ruleXmlImportFragment = null;

        try {
            // Every failure is wrapped, so callers see one checked type. An exception thrown
            // inside generate arrives already wrapped and is wrapped twice.
            ruleXmlImportFragment = generateFromJET(ruleTargetInfo.getRuleTemplate(), ruleTargetInfo);
        } catch (Exception e) {
            throw new InvocationTargetException(e);
        }

        return ruleXmlImportFragment;
    }

}
