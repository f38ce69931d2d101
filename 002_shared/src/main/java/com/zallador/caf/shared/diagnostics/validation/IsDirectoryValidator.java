/*
 * Accepts null, or a path string naming an existing directory; otherwise sets a message with the
 * path, or with the class name for a non-string subject.
 */
package com.zallador.caf.shared.diagnostics.validation;

import com.zallador.caf.shared.diagnostics.Messages;

import java.io.File;

public class IsDirectoryValidator extends Validator {

    @Override
    public boolean validate(Object subject) {
        if (null == subject) {
            return true;
        }
        if (subject instanceof String) {
            File dir = new File((String) subject);
            // A missing path and a path to a regular file both fail here and share one message.
            if (dir.exists() && dir.isDirectory()) {
                return true;					
            } else {
                validationProblem = Messages.getErrorMessage("POP.101.0029.com.zallador.caf.shared.diagnostics", dir.getPath());
                return false;					
            }
        } else {
            validationProblem = Messages.getErrorMessage("POP.101.0025.com.zallador.caf.shared.diagnostics", subject.getClass().getName());
            return false;				
        }
    }
}
