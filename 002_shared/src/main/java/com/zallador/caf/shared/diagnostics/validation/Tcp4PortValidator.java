/*
 * Accepts null, or a decimal string whose value lies between 0 and 65535 inclusive; out-of-range
 * and unparseable text both set one message quoting the string.
 */
package com.zallador.caf.shared.diagnostics.validation;

import com.zallador.caf.shared.diagnostics.Messages;

public class Tcp4PortValidator extends Validator {

    @Override
    public boolean validate(Object subject) {
        if (null == subject) {
            return true;
        }
        if (subject instanceof String) {
            String portStr = (String) subject;
            int port;
            try {
                // parseInt rejects text like "80a" and values past int range through the catch
                // below, while "70000" parses but fails the range check.
                port = Integer.parseInt(portStr);
                if (port < 0 || port > 65535) {
                    validationProblem = Messages.getErrorMessage("POP.101.0031.com.zallador.caf.shared.diagnostics", portStr);
                    return false;		        	
                }
            }
            catch (NumberFormatException e) {
                validationProblem = Messages.getErrorMessage("POP.101.0031.com.zallador.caf.shared.diagnostics", portStr);
                return false;		        	            	
            }
            return true;
        } else {
            return false;				
        }
    }
}
