package com.zallador.caf.shared.diagnostics.envcapture;

import com.zallador.caf.shared.diagnostics.envcapture.cmdline.CommandLineContext;

import java.io.File;

/**
 * A link of the environment capture's chain: it captures what the command line's action asks of it, then hands the
 * request on to its successor.
 */
public abstract class Capturer {

	/**
	 * The snapshot folder, in the working folder. The file system capture leaves out folders of this name.
	 */
	private static final String SNAPSHOT_DIR_NAME = "envcapture";

	/**
	 * Null ends the chain.
	 */
	protected Capturer successor = null;

	/**
	 * A relative path, resolved against the process's working folder.
	 */
	protected File snapshotDir = new File(SNAPSHOT_DIR_NAME);

	/**
	 * Sets the capturer that the request is handed on to.
	 * 
	 * @return the successor, to chain the next one on
	 */
	public Capturer setSuccessor(Capturer successor) {
		this.successor = successor;
		// Returning the successor instead of this lets calls chain:
		// a.setSuccessor(b).setSuccessor(c) gives a, then b, then c.
		return successor;
	}

	/**
	 * Creates the snapshot folder, unless it exists.
	 * 
	 * @return whether the folder is there
	 */
	protected boolean createSnapshotDir() {
		// mkdirs returns false for a folder that exists, so that case is checked first. A plain
		// file of this name gives false.
		return snapshotDir.isDirectory() || snapshotDir.mkdirs();
	}

	/**
	 * Captures what the request's action asks of this capturer, then hands the request on to the successor.
	 */
	public abstract void capture(CommandLineContext request);
}
