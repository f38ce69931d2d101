/*
 * String labels for the node attributes, matching the XML attribute names used on the file and
 * directory beans.
 */
package com.zallador.caf.shared.diagnostics.envcapture.fs.model;

public interface NodeAttributeLabels
{
  public static final String SIZE_LABEL = "size";

  public static final String NAME_LABEL = "name";

  public static final String TIMESTAMP_LABEL = "timestamp";

  public static final String MD5HASH_LABEL = "md5Hash";
  
  public static final String PERMISSIONS = "permissions";
}
