package com.zallador.caf.shared.diagnostics.common;

import java.net.MalformedURLException;

import javax.management.remote.JMXServiceURL;

/**
 * Builds the service URLs of JMX connectors.
 */
public class JMXServiceURLFactory {

	private JMXServiceURLFactory() {
	}

	/**
	 * @return the URL of the RMI connector registered as {@code jmxrmi} in the RMI registry on host:port
	 */
	public static JMXServiceURL createRmiBasedServiceURL(String host, int port) throws MalformedURLException {
		return new JMXServiceURL("service:jmx:rmi:///jndi/rmi://" + host + ":" + port + "/jmxrmi"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
