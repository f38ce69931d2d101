package com.talrero.caf.rules;

/**
 * Stand-in for the portal server's rule type; only used as a type by the task code.
 */
public interface IRule {
}
