/*
 * Mutable parameters for templates that write one Java type, used here for the rule context bean.
 * Setters store values unchanged. Strings stay null and flags stay false until set. Both
 * ready-made member texts are always null, so templates get no prepared field or accessor code
 * from it.
 */
package com.zallador.caf.shared.codegen;

/**
 * JavaTypeJetInfo parameters object.
 */
public class JavaTypeJetInfo implements IJavaTypeJetInfo
{
  private String javaTypeName;
  private String javaTypeSuperClass;
  private String pckgMark;
  private boolean createPkgDefinition;
  private boolean useAnnotations;

  @Override
  public String getJavaTypeName() {
    return javaTypeName;
  }
  public void setJavaTypeName(String javaTypeName) {
    this.javaTypeName = javaTypeName;
  }

  @Override
  public String getJavaTypeSuperClass() {
    return javaTypeSuperClass;
  }
  public void setJavaTypeSuperClass(String javaTypeSuperClass) {
    this.javaTypeSuperClass = javaTypeSuperClass;
  }

  @Override
  public String getPckgMark() {
    return pckgMark;
  }
  public void setPckgMark(String pckgMark) {
    this.pckgMark = pckgMark;
  }

  @Override
  public boolean createPkgDefinition() {
    return createPkgDefinition;
  }
  public void setCreatePkgDefinition(boolean createPkgDefinition) {
    this.createPkgDefinition = createPkgDefinition;
  }

  @Override
  public boolean useAnnotations() {
    return useAnnotations;
  }
  public void setUseAnnotations(boolean useAnnotations) {
    this.useAnnotations = useAnnotations;
  }

  @Override
  public String getFieldDeclarations() {
    // No setter exists for this or the getters-and-setters text; both always return null.
    return null;
  }

  @Override
  public String getGettersAndSetters() {
    return null;
  }
}
