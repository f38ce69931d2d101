/*
 * Stand-in for the portal server (MWS) API: the performance service that times actions.
 */
package com.talrero.rtl.util.perf;

public interface IPerfService {
    /**
     * @return a token for the action, handed to actionStart and actionEnd
     */
    Object actionInit(String category, String name);

    void actionStart(Object token);

    void actionEnd(Object token, Object result);
}
