package com.zallador.caf.shared.diagnostics.envcapture.fs.model;

/**
 * The common behavior of the classes included in the captured "fs" model. By utilizing the method
 * {@link CommonAccessor#get(NodeAttribute)} the common attributes exposed by the children of {@link CommonAccessor} can be accessed.
 */
public interface CommonAccessor
{

  /**
   * Get a node attribute value depending on the key argument
   * 
   * @param key
   *          the key used to extract the necessary value
   * @return the value corresponding to the key argument
   */
  public Object get(NodeAttribute key);

}
