package com.zallador.caf.shared.diagnostics.common;

/**
 * Represents issues encountered during Derby operations.
 */
public class DerbyException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Carries a message only; no cause can be attached through this class.
	 */
	public DerbyException(String msg) {
		super(msg);
	}
}
