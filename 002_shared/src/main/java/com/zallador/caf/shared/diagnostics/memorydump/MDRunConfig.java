/*
 * Holds JMX run settings plus a compress flag, false by default, that tells the memory-dump
 * launcher to zip the dump.
 */
package com.zallador.caf.shared.diagnostics.memorydump;

import com.zallador.caf.shared.diagnostics.common.JMXRunConfig;

public class MDRunConfig extends JMXRunConfig {

	private boolean compress_ = false;

	public boolean isCompressed() {
		return compress_;
	}
	
	public void setCompressed(boolean compressed) {
		 compress_ = compressed;
	}
}
