/*
 * Stand-in for the portal server's (MWS) performance service: keeps each timed action that ended.
 */
package com.talrero.portal.standin;

import com.talrero.rtl.util.perf.IPerfService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PerfService implements IPerfService {
    private final List<Action> ended = new CopyOnWriteArrayList<Action>();

    public Object actionInit(String category, String name) {
        return new Action(category, name);
    }

    public void actionStart(Object token) {
        ((Action) token).start = System.nanoTime();
    }

    public void actionEnd(Object token, Object result) {
        Action action = (Action) token;
        action.nanos = System.nanoTime() - action.start;
        ended.add(action);
    }

    /** @return the actions that ended, oldest first */
    public List<Action> getEndedActions() {
        return new ArrayList<Action>(ended);
    }

    /** One timed action. */
    public static class Action {
        private final String category;
        private final String name;
        private volatile long start;
        private volatile long nanos;

        Action(String category, String name) {
            this.category = category;
            this.name = name;
        }

        public String getCategory() {
            return category;
        }

        public String getName() {
            return name;
        }

        /** @return the time from its start to its end */
        public long getNanos() {
            return nanos;
        }
    }
}
