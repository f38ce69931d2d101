package com.zallador.caf.shared.diagnostics.envcapture;

import com.zallador.caf.shared.diagnostics.envcapture.cmdline.CommandLineContext;
import com.zallador.caf.shared.diagnostics.envcapture.connection.DbConnectionChecker;
import com.zallador.caf.shared.diagnostics.envcapture.fs.FolderStructureCapturer;
import com.zallador.caf.shared.diagnostics.envcapture.fs.model.LocalInfo;

/**
 * Captures the environment into the snapshot folder: the file structure, the environment variables and Java system
 * properties, and whether the database can be used.
 */
public class EnvCaptureLauncher {

	/**
	 * @param args
	 *            the command line arguments.
	 */
	public static void main(String[] args) {
		CommandLineContext request = new CommandLineContext();
		if (!request.parse(args)) {
			// invalid arguments or help requested -> help or the problems were printed
			return;
		}
		// The capture starts at the head of the chain: folder structure, then LocalInfo, then the
		// database check. The second setSuccessor is called on whatever the first one returns.
		Capturer chain = new FolderStructureCapturer();
		chain.setSuccessor(new LocalInfo()).setSuccessor(new DbConnectionChecker());
		chain.capture(request);
	}
}
