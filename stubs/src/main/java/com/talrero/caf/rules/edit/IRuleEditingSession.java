package com.talrero.caf.rules.edit;

/**
 * Stand-in for the portal server's rule editing session; only used as a type by the task code.
 */
public interface IRuleEditingSession {
}
