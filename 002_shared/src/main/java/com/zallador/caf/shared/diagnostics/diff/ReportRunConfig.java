/*
 * Holds the settings of one envdiff run as plain mutable properties: the output mode and file,
 * three ignore lists and the two input paths.
 */
package com.zallador.caf.shared.diagnostics.diff;

import java.util.Collection;

/**
 * Wrapper class to contain all configuration for the run of a report
 *
 */
public class ReportRunConfig
{
    private boolean xmlOutput = false;

    private String xmlOutputFile = null;

    /**
     * Null means the matching option was not given, because EnvDiffLauncher sets these only when
     * an option string is present.
     */
    private Collection<String> ignoreAttributes = null;

    private Collection<String> ignoreSubtrees = null;

    private Collection<String> ignoreEndNodes = null;

    /**
     * Both paths stay null until set. EnvDiffLauncher sets both before handing the config on.
     */
    private String leftFile = null;

    private String rightFile = null;

    public ReportRunConfig()
    {
    }

    public boolean isXmlOutput()
    {
        return xmlOutput;
    }

    public void setXmlOutput(boolean xmlOutput)
    {
        this.xmlOutput = xmlOutput;
    }

    public String getXmlOutputFile()
    {
        return xmlOutputFile;
    }

    public void setXmlOutputFile(String xmlOutputFile)
    {
        this.xmlOutputFile = xmlOutputFile;
    }

    public Collection<String> getIgnoreAttributes()
    {
        return ignoreAttributes;
    }

    public void setIgnoreAttributes(Collection<String> ignoreAttributes)
    {
        // Stores the reference as given, with no copy, so later changes to the caller's collection
        // show through the getter.
        this.ignoreAttributes = ignoreAttributes;
    }

    public Collection<String> getIgnoreSubtrees()
    {
        return ignoreSubtrees;
    }

    public void setIgnoreSubtrees(Collection<String> ignoreSubtrees)
    {
        this.ignoreSubtrees = ignoreSubtrees;
    }

    public Collection<String> getIgnoreEndNodes()
    {
        return ignoreEndNodes;
    }

    public void setIgnoreEndNodes(Collection<String> ignoreEndNodes)
    {
        this.ignoreEndNodes = ignoreEndNodes;
    }

    public String getLeftFile()
    {
        return leftFile;
    }

    public void setLeftFile(String leftFile)
    {
        this.leftFile = leftFile;
    }

    public String getRightFile()
    {
        return rightFile;
    }

    public void setRightFile(String rightFile)
    {
        this.rightFile = rightFile;
    }
}
