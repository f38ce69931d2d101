/*
 * Accepts null, or a host string that InetAddress resolves, then probes that address with a short
 * reachability check; name-resolution and I/O failures each set their own message from the
 * exception text.
 */
package com.zallador.caf.shared.diagnostics.validation;

import com.zallador.caf.shared.diagnostics.Messages;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

public class HostReachableValidator extends Validator {
    
    /**
     * Timeout in milliseconds handed to InetAddress.isReachable.
     */
    private static final int DEFAULT_TIMEOUT =100; //ms
    
    @Override
    public boolean validate(Object subject) {
        if (null == subject) {
            return true;
        }
        if (subject instanceof String) {
            String host = (String) subject;
            InetAddress ia;
            try {
                ia = InetAddress.getByName(host);
                ia.isReachable(DEFAULT_TIMEOUT);
            } catch (UnknownHostException e) {
                validationProblem = Messages.getErrorMessage("POP.101.0027.com.zallador.caf.shared.diagnostics", e.getMessage());
                return false;
            } catch (IOException e) {
                validationProblem = Messages.getErrorMessage("POP.101.0028.com.zallador.caf.shared.diagnostics", e.getMessage());
                return false;
            }
            return true;
        } else {
            return false;				
        }
    }
}
