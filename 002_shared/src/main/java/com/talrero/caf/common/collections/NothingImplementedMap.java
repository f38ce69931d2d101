/*
 * Gives a Map whose twelve operations each throw UnsupportedOperationException, as a base for
 * objects that only answer lookups. A subclass overrides the methods it supports, and any other
 * call fails at once instead of returning a wrong empty result.
 */
package com.talrero.caf.common.collections;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * A map whose every method throws {@link UnsupportedOperationException}; subclasses implement
 * only what they answer, typically {@link #get(Object)} for EL lookups.
 */
public class NothingImplementedMap<K, V> implements Map<K, V> {
    public int size() {
        throw new UnsupportedOperationException();
    }

    public boolean isEmpty() {
        throw new UnsupportedOperationException();
    }

    /**
     * Map default methods such as getOrDefault call containsKey when get returns null, so a
     * subclass that overrides only get still throws there.
     */
    public boolean containsKey(Object key) {
        throw new UnsupportedOperationException();
    }

    public boolean containsValue(Object value) {
        throw new UnsupportedOperationException();
    }

    public V get(Object key) {
        throw new UnsupportedOperationException();
    }

    public V put(K key, V value) {
        throw new UnsupportedOperationException();
    }

    public V remove(Object key) {
        throw new UnsupportedOperationException();
    }

    public void putAll(Map<? extends K, ? extends V> m) {
        throw new UnsupportedOperationException();
    }

    public void clear() {
        throw new UnsupportedOperationException();
    }

    public Set<K> keySet() {
        throw new UnsupportedOperationException();
    }

    public Collection<V> values() {
        throw new UnsupportedOperationException();
    }

    public Set<Map.Entry<K, V>> entrySet() {
        throw new UnsupportedOperationException();
    }
}
