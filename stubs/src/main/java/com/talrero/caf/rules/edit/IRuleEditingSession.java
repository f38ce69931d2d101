/*
 * Stand-in for the portal server's rule editing session; only used as a type by the task code.
 */
package com.talrero.caf.rules.edit;

public interface IRuleEditingSession {
}
