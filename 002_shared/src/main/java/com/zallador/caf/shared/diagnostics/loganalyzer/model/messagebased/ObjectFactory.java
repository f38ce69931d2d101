package com.zallador.caf.shared.diagnostics.loganalyzer.model.messagebased;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * Method names do not match the returned types: createMessageBasedReport builds a ComplexReport,
 * and the element creators return MessageElement, ProductElement and ComponentElement. JAXB
 * reaches other classes through field types.
 */
@XmlRegistry
public class ObjectFactory
{

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package:
     * com.zallador.caf.shared.diagnostics.loganalyzer.model.messagebased
     * 
     */
    public ObjectFactory()
    {
    }

    /**
     * Create an instance of {@link ComplexReport }
     * 
     */
    public ComplexReport createMessageBasedReport()
    {
        return new ComplexReport();
    }

    /**
     * Create an instance of {@link MessageElement }
     * 
     */
    public MessageElement createMessageBasedElement()
    {
        return new MessageElement();
    }
    
    /**
     * Create an instance of {@link ProductElement }
     * 
     */
    public ProductElement createProductEventElement()
    {
        return new ProductElement();
    }
    
    /**
     * Create an instance of {@link ComponentElement }
     * 
     */
    public ComponentElement createComponentEventElement()
    {
        return new ComponentElement();
    }
}
