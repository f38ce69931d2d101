package com.zallador.caf.shared.diagnostics.loganalyzer.model.loggerevent;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * JAXB looks up this registry when a context is built from the package name; each method returns a
 * new instance with every field at its default.
 */
@XmlRegistry
public class ObjectFactory
{

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package:
     * com.zallador.caf.shared.diagnostics.loganalyzer.model.loggerevent
     * 
     */
    public ObjectFactory()
    {
    }

    /**
     * Create an instance of {@link LoggerEventInfo }
     * 
     */
    public LoggerEventInfo createLoggerEventInfo()
    {
        return new LoggerEventInfo();
    }

    /**
     * Create an instance of {@link LoggerEventElement }
     * 
     */
    public LoggerEventElement createLoggerEventElement()
    {
        return new LoggerEventElement();
    }

    /**
     * Create an instance of {@link LoggerEventReport }
     * 
     */
    public LoggerEventReport createLoggerEventReport()
    {
        return new LoggerEventReport();
    }

}
