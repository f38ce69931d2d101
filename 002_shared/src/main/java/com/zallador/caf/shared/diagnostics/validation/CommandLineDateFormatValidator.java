/*
 * Accepts null, or a string that DateHelpers.getStringDateAsLong parses without throwing; any
 * throwable from parsing sets a problem naming the subject.
 */
package com.zallador.caf.shared.diagnostics.validation;

import com.zallador.caf.shared.diagnostics.Messages;
import com.zallador.caf.shared.diagnostics.common.DateHelpers;

public class CommandLineDateFormatValidator extends Validator {

    @Override
    public boolean validate(Object subject) {
        if (null == subject) {
            return true;
        }
        if (subject instanceof String) {
            try {
                // Only whether parsing succeeds matters here; the parsed value is discarded.
                DateHelpers.getStringDateAsLong((String) subject);
            } catch (Throwable e) {
                validationProblem = Messages.getErrorMessage("POP.101.0026.com.zallador.caf.shared.diagnostics", subject);
                return false;
            }
            return true;
        } else {
            return false;				
        }
    }
}
