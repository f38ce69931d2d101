package com.zallador.caf.shared.diagnostics.loganalyzer.model.loglevel;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * Registry used when a JAXB context is built from this package; each method returns a new instance
 * with every field at its default.
 */
@XmlRegistry
public class ObjectFactory
{

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package:
     * com.zallador.caf.shared.diagnostics.loganalyzer.model.loglevel
     * 
     */
    public ObjectFactory()
    {
    }

    /**
     * Create an instance of {@link LogLevelInfo }
     * 
     */
    public LogLevelInfo createLogLevelInfo()
    {
        return new LogLevelInfo();
    }

    /**
     * Create an instance of {@link LogLevelElement }
     * 
     */
    public LogLevelElement createLogLevelElement()
    {
        return new LogLevelElement();
    }

    /**
     * Create an instance of {@link LogLevelReport }
     * 
     */
    public LogLevelReport createLogLevelReport()
    {
        return new LogLevelReport();
    }

}
