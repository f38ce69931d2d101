/*
 * Declares the values that describe a task type for client generation, on top of IJavaTypeJetInfo.
 * Unless an implementer overrides them, the three field-list getters return null,
 * isHpstraSearchProvider returns false, and the package mark is the task app name.
 */
package com.zallador.caf.shared.task.gen;

import com.zallador.caf.shared.codegen.IJavaTypeJetInfo;

public interface ITaskClientJetInfo extends IJavaTypeJetInfo
{
  default public String getFieldNamesArray() {
    return null;
  }

  default public String getInputFields() {
    return null;
  }

  default public String getOutputFields() {
    return null;
  }

  default public boolean isHpstraSearchProvider() {
    return false;
  }

  public String getTaskAppName();

  @Override
  public String getJavaTypeName();

  @Override
  public String getJavaTypeSuperClass();

  public String getTaskTypeDisplayName();

  public String getTaskTypeId();

  public String getTaskDataClassName();

  /**
   * An implementer must not also define getTaskAppName through getPckgMark while relying on this
   * default, or the two calls recurse without end.
   */
  @Override
  default public String getPckgMark() {
    return getTaskAppName();
  }
}
