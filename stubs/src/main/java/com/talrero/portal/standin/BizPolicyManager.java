/*
 * Stand-in for the portal server (MWS): the business policies, registered by name; a resource's policy is the one
 * registered under the name of its xtype.
 */
package com.talrero.portal.standin;

import com.talrero.portal.bizPolicy.biz.IBizPolicyManager;
import com.talrero.portal.system.IURI;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BizPolicyManager implements IBizPolicyManager {
    private final Map<String, Object> policies = new ConcurrentHashMap<String, Object>();

    /**
     * @param name a policy name ("access", "directorysystem", ...) or an xtype name ("folder", "content", ...)
     */
    public void register(String name, Object policy) {
        policies.put(name, policy);
    }

    public Object getBizPolicy(String name) {
        return policies.get(name);
    }

    public Object getBizPolicy(IURI uri) {
        Thing thing = BasicMechanics.thingOrNull(uri);
        return (thing != null) ? policies.get(thing.getXType()) : null;
    }

    public Object getComponent(String name) {
        return policies.get(name);
    }
}
