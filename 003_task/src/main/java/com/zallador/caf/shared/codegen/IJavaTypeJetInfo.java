package com.zallador.caf.shared.codegen;

/**
 * Parameters of a template that writes one Java type.
 */
public interface IJavaTypeJetInfo
{
  /**
   * Simple name of the generated class
   */
  public String getJavaTypeName();

  /**
   * Fully qualified name of the generated class's superclass
   */
  public String getJavaTypeSuperClass();

  /**
   * Package mark (the application name) that goes into the package of the generated class
   */
  public String getPckgMark();

  /**
   * Whether the generated source starts with a package line
   */
  public boolean createPkgDefinition();

  /**
   * Whether the generated class carries the managed bean annotations
   */
  public boolean useAnnotations();

  /**
   * Ready-made Java text of the field declarations, or null
   */
  public String getFieldDeclarations();

  /**
   * Ready-made Java text of the getters and setters, or null
   */
  public String getGettersAndSetters();
}
