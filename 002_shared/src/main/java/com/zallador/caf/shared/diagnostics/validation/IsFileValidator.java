/*
 * Accepts null, or a path string naming an existing regular file; otherwise sets a message with
 * the path, or with the class name for a non-string subject.
 */
package com.zallador.caf.shared.diagnostics.validation;

import com.zallador.caf.shared.diagnostics.Messages;

import java.io.File;

public class IsFileValidator extends Validator {

    @Override
    public boolean validate(Object subject) {
        if (null == subject) {
            return true;
        }
        if (subject instanceof String) {
            File file = new File((String) subject);
            // A directory path fails here just like a missing path, and both share one message.
            if (file.exists() && file.isFile()) {
                return true;					
            } else {
                validationProblem = Messages.getErrorMessage("POP.101.0030.com.zallador.caf.shared.diagnostics", file.getPath());
                return false;					
            }
        } else {
            validationProblem = Messages.getErrorMessage("POP.101.0025.com.zallador.caf.shared.diagnostics", subject.getClass().getName());
            return false;				
        }
    }
}
