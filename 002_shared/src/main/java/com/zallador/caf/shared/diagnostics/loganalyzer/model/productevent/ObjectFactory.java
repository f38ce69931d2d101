package com.zallador.caf.shared.diagnostics.loganalyzer.model.productevent;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each Java content interface and Java
 * element interface generated in the com.zallador.caf.shared.diagnostics.
 * loganalyzer.model.productevent package.
 * <p>
 * An ObjectFactory allows you to programatically construct new instances of the
 * Java representation for XML content. The Java representation of XML content
 * can consist of schema derived interfaces and classes representing the binding
 * of schema type definitions, element declarations and model groups. Factory
 * methods for each of these are provided in this class.
 */
@XmlRegistry
public class ObjectFactory
{

  /**
   * Create a new ObjectFactory that can be used to create new instances of
   * schema derived classes for package: com.zallador.caf.shared.diagnostics.
   * loganalyzer.model.productevent
   * 
   */
  public ObjectFactory()
  {
  }

  /**
   * Create an instance of {@link ProductEventReport }
   * 
   */
  public ProductEventReport createProductEventReport()
  {
    // JAXB finds this factory through @XmlRegistry. Each method returns an empty instance whose
    // required attributes and list are not set yet, so callers must fill them in before
    // marshalling.
    return new ProductEventReport();
  }

  /**
   * Create an instance of {@link ProductEventElement }
   * 
   */
  public ProductEventElement createProductEventElement()
  {
    // The productEventInfo list of the new element stays null until getProductEventInfo is first
    // called.
    return new ProductEventElement();
  }

  /**
   * Create an instance of {@link ProductEventInfo }
   * 
   */
  public ProductEventInfo createProductEventInfo()
  {
    return new ProductEventInfo();
  }

}
