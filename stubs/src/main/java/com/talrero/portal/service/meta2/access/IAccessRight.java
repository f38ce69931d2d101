/*
 * Stand-in for the portal server (MWS) API: the sets of no and of all access rights (the stand-in numbers the rights
 * 0 to 31).
 */
package com.talrero.portal.service.meta2.access;

import java.util.stream.IntStream;

public interface IAccessRight {
    RightSet NO_RIGHTS = new RightSet(new int[0]);

    RightSet ALL_RIGHTS = new RightSet(IntStream.range(0, 32).toArray());
}
