package com.talrero.caf.common;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * Reads and writes bean properties by name, through their getters and setters; a {@link Map}'s
 * properties are its entries.
 */
public class ObjectUtil {
    private ObjectUtil() {
    }

    /**
     * Null-safe equality.
     */
    public static boolean equal(Object a, Object b) {
        return EqualsUtil.areEqual(a, b);
    }

    /**
     * @return the value of the named property of {@code bean}
     * @throws NoSuchMethodException when the bean has no getter for it
     */
    @SuppressWarnings("rawtypes")
    public static Object getPropertyValue(Object bean, String property) throws Exception {
        // A Map answers any name; a missing key gives null, not an exception.
        if (bean instanceof Map) {
            return ((Map) bean).get(property);
        }
        Method getter = findProperty(bean, property).getReadMethod();
        if (getter == null) {
            throw new NoSuchMethodException(bean.getClass().getName() + ": no getter for " + property);
        }
        // Needed to call a public getter declared in a class that is not public.
        getter.setAccessible(true);
        // An exception thrown by the getter arrives wrapped in InvocationTargetException.
        return getter.invoke(bean);
    }

    /**
     * Sets the named property of {@code bean} through its setter.
     *
     * @throws NoSuchMethodException when the bean has no setter for it
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static void setPropertyValue(Object bean, String property, Object value) throws Exception {
        if (bean instanceof Map) {
            ((Map) bean).put(property, value);
            return;
        }
        Method setter = findProperty(bean, property).getWriteMethod();
        if (setter == null) {
            throw new NoSuchMethodException(bean.getClass().getName() + ": no setter for " + property);
        }
        setter.setAccessible(true);
        setter.invoke(bean, value);
    }

    /**
     * Sets the named property from its text, converted to the setter's type (a boolean or a String).
     */
    public static void setPropertyByString(Object bean, String property, String value) throws Exception {
        // A Map takes the text as it is, with no conversion.
        if (bean instanceof Map) {
            setPropertyValue(bean, property, value);
            return;
        }
        PropertyDescriptor pd = findProperty(bean, property);
        Class<?> type = pd.getPropertyType();
        Object converted = value;
        // Text goes unchanged to String or Object properties. Null is passed unconverted to any
        // type, and a primitive boolean setter then makes invoke throw IllegalArgumentException.
        if (type != null && value != null && !type.isAssignableFrom(String.class)) {
            if (type == boolean.class || type == Boolean.class) {
                // Only "true", in any case, gives true; any other text, "yes" included, gives
                // false.
                converted = Boolean.valueOf(value.trim());
            } else {
                throw new IllegalArgumentException(property + ": cannot convert text to " + type.getName());
            }
        }
        setPropertyValue(bean, property, converted);
    }

    private static PropertyDescriptor findProperty(Object bean, String property) throws Exception {
        // Names follow the bean rules: getName gives "name", and getURL gives "URL".
        BeanInfo info = Introspector.getBeanInfo(bean.getClass());
        for (PropertyDescriptor pd : info.getPropertyDescriptors()) {
            if (pd.getName().equals(property)) {
                return pd;
            }
        }
        throw new NoSuchMethodException(bean.getClass().getName() + ": no property " + property);
    }
}
