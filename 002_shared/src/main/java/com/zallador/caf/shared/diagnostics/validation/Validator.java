/*
 * Subclasses report pass or fail from validate and leave the message in validationProblem.
 */
package com.zallador.caf.shared.diagnostics.validation;

public abstract class Validator {
	
    String validationProblem = null;

    public abstract boolean validate(Object subject);

    public String getValidationProblem() {
        return validationProblem;
    }
    
}
