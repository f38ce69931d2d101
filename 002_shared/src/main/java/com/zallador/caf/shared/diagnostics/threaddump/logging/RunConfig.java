package com.zallador.caf.shared.diagnostics.threaddump.logging;

import com.zallador.caf.shared.diagnostics.common.JMXRunConfig;

/**
 * Adds thread-dump settings to the JMX connection settings. Values are stored as given on the
 * command line; the stack depth stays a string here.
 */
public class RunConfig extends JMXRunConfig {
    public enum OutputFormat {
        LEGACY, XML, JSTACK;
    }

    private String action = null;
    private String stackTraceDepth = null;
    /**
     * JSTACK stays in effect unless the -x or -l option changes it.
     */
    private OutputFormat outputFormat = OutputFormat.JSTACK;
    private String javaSignature = null;

    /**
     * @return the action
     */
    public String getAction() {
        return action;
    }

    /**
     * @param action
     *            the action to set
     */
    public void setAction(String action) {
        this.action = action;
    }

    /**
     * @return the stackTraceDepth
     */
    public String getStackTraceDepth() {
        return stackTraceDepth;
    }

    /**
     * @param stackTraceDepth
     *            the stackTraceDepth to set
     */
    public void setStackTraceDepth(String stackTraceDepth) {
        this.stackTraceDepth = stackTraceDepth;
    }

    /**
     * @return the outputFormat
     */
    public OutputFormat getOutputFormat() {
        return outputFormat;
    }

    /**
     * @param format
     *            the outputFormat to set
     */
    public void setOutputFormat(OutputFormat format) {
        this.outputFormat = format;
    }

    public String getJVMSignature() {
        return javaSignature;
    }

    public void setJVMSignature(String sig) {
        javaSignature = sig;
    }

}
