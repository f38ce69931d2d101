/*
 * Accepts null, or a collection whose elements are all non-empty strings; otherwise records a
 * problem message naming the collection, or naming the class when the subject is not a collection.
 */
package com.zallador.caf.shared.diagnostics.validation;

import com.zallador.caf.shared.diagnostics.Messages;

import java.util.Collection;

public class CollectionValidator extends Validator {

    @Override
    public boolean validate(Object subject) {
        if (null == subject) {
            return true;
        }
        if (subject instanceof Collection) {
            // The unchecked cast means elements must be Strings, and the scan stops at the first
            // null or zero-length element.
            @SuppressWarnings("unchecked") Collection<String> collection = (Collection<String>) subject;
            for (String e : collection) {
                if (null == e || e.length() == 0) {
                    validationProblem = Messages.getErrorMessage("POP.101.0024.com.zallador.caf.shared.diagnostics", collection);
                    return false;
                }
            }
            return true;
        } else {
            validationProblem = Messages.getErrorMessage("POP.101.0025.com.zallador.caf.shared.diagnostics", subject.getClass().getName());
            return false;				
        }
    }
}
