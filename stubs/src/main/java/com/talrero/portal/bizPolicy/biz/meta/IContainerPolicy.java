/*
 * Stand-in for the portal server (MWS) API: the business policy of things that hold children.
 */
package com.talrero.portal.bizPolicy.biz.meta;

public interface IContainerPolicy extends IBasicPolicy {
}
