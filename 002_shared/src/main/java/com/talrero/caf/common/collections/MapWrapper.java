/*
 * Delegates each Map operation to the wrapped map, so a subclass changes behavior by overriding
 * single methods. putAll alone calls the wrapper's own put instead of the wrapped map's.
 */
package com.talrero.caf.common.collections;

import java.io.Serializable;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * A map that hands every call on to the map it wraps; subclasses override what they change.
 */
public class MapWrapper<K, V> implements Map<K, V>, Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The constructor keeps the caller's map itself, not a copy, so changes made through either
     * the wrapper or that map show in both.
     */
    protected final Map<K, V> m_wrapped;

    public MapWrapper(Map<K, V> wrapped) {
        m_wrapped = wrapped;
    }

    public int size() {
        return m_wrapped.size();
    }

    public boolean isEmpty() {
        return m_wrapped.isEmpty();
    }

    public boolean containsKey(Object key) {
        return m_wrapped.containsKey(key);
    }

    public boolean containsValue(Object value) {
        return m_wrapped.containsValue(value);
    }

    public V get(Object key) {
        return m_wrapped.get(key);
    }

    public V put(K key, V value) {
        return m_wrapped.put(key, value);
    }

    public V remove(Object key) {
        return m_wrapped.remove(key);
    }

    public void putAll(Map<? extends K, ? extends V> m) {
        // Going through put lets a subclass's override of put see each entry.
        for (Map.Entry<? extends K, ? extends V> entry : m.entrySet()) {
            put(entry.getKey(), entry.getValue());
        }
    }

    public void clear() {
        m_wrapped.clear();
    }

    /**
     * These views belong to the wrapped map, so removals made through them skip any override of
     * remove.
     */
    public Set<K> keySet() {
        return m_wrapped.keySet();
    }

    public Collection<V> values() {
        return m_wrapped.values();
    }

    public Set<Map.Entry<K, V>> entrySet() {
        return m_wrapped.entrySet();
    }
}
