/*
 * Pairs subjects with validators, runs every validator on every subject and collects each failure
 * message; getValidationProblems returns null until validate has run.
 */
package com.zallador.caf.shared.diagnostics.validation;

import java.util.ArrayList;
import java.util.Collection;

import org.apache.logging.log4j.Logger;

public class ValidationCase {
	
    /**
     * Each list is created by its add method, so null means nothing was added.
     */
    private Collection<Object> subjects = null;
    private Collection<Validator> validators = null;
    private Collection<String> validationProblems = null;
    
    public void addSubject(Object o) {
        if (null == subjects) {
            subjects = new ArrayList<Object>();
        }
        subjects.add(o);
    }

    public void addValidator(Validator validator) {
        if (null == validators) {
            validators = new ArrayList<Validator>();
        }
        validators.add(validator);
    }
    
    public boolean validate() {
        // A fresh list on each run keeps earlier results from carrying over.
        validationProblems = new ArrayList<String>();
        // With no subjects or no validators the case passes.
        if (null != validators && null != subjects) {
            for (Object subject : subjects) {
                for (Validator validator : validators) {
                    // Failures count per subject and validator pair, so two subjects failing one
                    // validator add two entries.
                    if (!validator.validate(subject)) {
                        validationProblems.add(validator.getValidationProblem());
                    }
                }
            }			
        }
        return validationProblems.isEmpty();		
    }
    
    public boolean validateAndPrintProblems(Logger logger) {
        if (!this.validate()) {
            for (String err : this.getValidationProblems()) {
                logger.error(err);
            }
            return false;
        }
        return true;
    }

    public Collection<String> getValidationProblems() {
        return validationProblems;
    }
}
