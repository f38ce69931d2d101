/*
 * Stand-in for the portal server (MWS): the business policy of folders.
 */
package com.talrero.portal.standin;

import com.talrero.portal.bizPolicy.biz.meta.IContainerPolicy;

public class ContainerPolicy extends BasicPolicy implements IContainerPolicy {
}
