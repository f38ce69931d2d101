/*
 * Accepts null, or a server instance name whose platform-specific config file, located through
 * MwsEnvHelpers, is an existing regular file; otherwise records a message naming the server, or
 * the subject's class for non-strings.
 */
package com.zallador.caf.shared.diagnostics.validation;

import com.zallador.caf.shared.diagnostics.Messages;
import com.zallador.caf.shared.diagnostics.common.MwsEnvHelpers;

import java.io.File;

public class ServerInstanceValidator extends Validator {

    @Override
    public boolean validate(Object subject) {
        if (null == subject) {
            return true;
        }
        if (subject instanceof String) {
            String serverName = (String) subject;
            String serverConfigFile = MwsEnvHelpers.getPlatformSpecificConfigFile(serverName);

            // The null check comes first because new File(null) throws NullPointerException, and
            // both outcomes yield one message.
            if (null != serverConfigFile && new File(serverConfigFile).isFile()) {
                return true;					
            } else {
                validationProblem = Messages.getErrorMessage("POP.101.0032.com.zallador.caf.shared.diagnostics", serverName);
                return false;					
            }
        } else {
            validationProblem = Messages.getErrorMessage("POP.101.0025.com.zallador.caf.shared.diagnostics", subject.getClass().getName());
            return false;				
        }
    }
}
