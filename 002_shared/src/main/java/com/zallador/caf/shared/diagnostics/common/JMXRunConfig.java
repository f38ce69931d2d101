package com.zallador.caf.shared.diagnostics.common;

/**
 * The settings of a JMX tool's run. The server name stays null unless given: then the port is taken from the
 * server's own configuration instead of the port option.
 */
public class JMXRunConfig {
	/**
	 * Every setting starts unset (null or false) until its setter runs.
	 */
	private String host = null;
	private String port = null;
	private String username = null;
	private String password = null;
	private boolean ssl = false;
	/**
	 * While this is null, the port setting applies; once set, the server's own configuration
	 * supplies the port.
	 */
	private String serverName = null;
	private String outputFile = null;

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public boolean isSsl() {
		return ssl;
	}

	public void setSsl(boolean ssl) {
		this.ssl = ssl;
	}

	public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public String getOutputFile() {
		return outputFile;
	}

	public void setOutputFile(String outputFile) {
		this.outputFile = outputFile;
	}
}
