/*
 * Stand-in for the portal server's rule type; only used as a type by the task code.
 */
package com.talrero.caf.rules;

public interface IRule {
}
