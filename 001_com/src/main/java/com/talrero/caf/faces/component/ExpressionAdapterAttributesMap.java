package com.talrero.caf.faces.component;

import com.sun.faces.application.MethodExpressionMethodBindingAdapter;
import com.talrero.caf.faces.component.util.ComponentUtils;

import java.io.Serializable;
import java.util.AbstractMap;
import java.util.Map;
import java.util.Set;

import javax.el.MethodExpression;
import javax.faces.el.MethodBinding;

/**
 * The attributes of a component under their old names too: an old name stands for its new name, and an action's
 * method binding (old) is kept as a method expression (new) and read back as a binding under the old name.
 */
@SuppressWarnings("deprecation")
public class ExpressionAdapterAttributesMap extends AbstractMap<String, Object> implements Serializable {
    private static final long serialVersionUID = 1L;

    private final Map<String, Object> fAttributes;
    private final Map<String, String> fValueKeys;
    private final Map<String, String> fActionKeys;

    /**
     * @param attributes the component's attributes
     * @param valueKeys the new names of the old names of values; null for none
     * @param actionKeys the new names of the old names of actions; null for none
     */
    public ExpressionAdapterAttributesMap(Map<String, Object> attributes, Map<String, String> valueKeys,
            Map<String, String> actionKeys) {
        fAttributes = attributes;
        fValueKeys = valueKeys;
        fActionKeys = actionKeys;
    }

    @Override
    public Set<Map.Entry<String, Object>> entrySet() {
        return fAttributes.entrySet();
    }

    @Override
    public Object get(Object key) {
        Object value = fAttributes.get(newName(key));
        return (isAction(key) && value instanceof MethodExpression)
                ? ComponentUtils.wrapExpression((MethodExpression) value) : value;
    }

    @Override
    public Object put(String key, Object value) {
        if (isAction(key) && value instanceof MethodBinding) {
            value = new MethodExpressionMethodBindingAdapter((MethodBinding) value);
        }
        return fAttributes.put((String) newName(key), value);
    }

    @Override
    public boolean containsKey(Object key) {
        return fAttributes.containsKey(newName(key));
    }

    @Override
    public Object remove(Object key) {
        return fAttributes.remove(newName(key));
    }

    private boolean isAction(Object key) {
        return fActionKeys != null && fActionKeys.containsKey(key);
    }

    private Object newName(Object key) {
        if (isAction(key)) {
            return fActionKeys.get(key);
        }
        return (fValueKeys != null && fValueKeys.containsKey(key)) ? fValueKeys.get(key) : key;
    }
}
