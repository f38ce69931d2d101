/*
 * Stand-in for the portal server's (MWS) expression tools: each "{property}" of an expression is replaced by the
 * target's property: a view's property, a map's entry, else the bean's getter (get or is, then the name with its
 * first letter upper-cased). An expression that is one "{property}" gives the value itself; one without braces is a
 * property name.
 */
package com.talrero.portal.standin;

import com.talrero.portal.PortalException;
import com.talrero.portal.framework.presentation.IDynamicExpressionTools;
import com.talrero.portal.service.view.IView;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DynamicExpressionTools implements IDynamicExpressionTools {
    private static final Pattern PROPERTY = Pattern.compile("\\{([^}]+)\\}");

    public Object evaluate(String expression, Object target, Object a3, Object a4, Object a5) throws PortalException {
        return value(expression, target);
    }

    public static Object value(String expression, Object target) throws PortalException {
        Matcher m = PROPERTY.matcher(expression);
        if (expression.indexOf('{') < 0) {
            return property(target, expression);
        } else if (m.matches()) {
            return property(target, m.group(1));
        }
        StringBuilder text = new StringBuilder();
        m.reset();
        while (m.find()) {
            Object value = property(target, m.group(1));
            m.appendReplacement(text, Matcher.quoteReplacement((value != null) ? value.toString() : ""));
        }
        m.appendTail(text);
        return text.toString();
    }

    private static Object property(Object target, String name) throws PortalException {
        if (target instanceof IView) {
            return ((IView) target).getProperty(name);
        } else if (target instanceof Map) {
            return ((Map<?, ?>) target).get(name);
        }
        String suffix = Character.toUpperCase(name.charAt(0)) + name.substring(1);
        for (String prefix : new String[] { "get", "is" }) {
            try {
                Method getter = target.getClass().getMethod(prefix + suffix);
                getter.setAccessible(true);
                return getter.invoke(target);
            } catch (NoSuchMethodException e) {
                continue;
            } catch (ReflectiveOperationException e) {
                throw new PortalException(e);
            }
        }
        return null;
    }
}
