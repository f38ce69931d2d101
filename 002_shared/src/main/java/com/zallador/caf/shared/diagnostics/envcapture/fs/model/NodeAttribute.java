package com.zallador.caf.shared.diagnostics.envcapture.fs.model;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Attributes of the captured file system nodes. Each tag holds a label which
 * is utilized as a return value of the label() method.
 */
public enum NodeAttribute
{
  /**
   * Labels equal the beans' XML attribute names. DIRECTORIES, FILES and TYPE have none, so label()
   * returns null for them.
   */
  SIZE(NodeAttributeLabels.SIZE_LABEL), NAME(NodeAttributeLabels.NAME_LABEL), PERSMISSIONS(
      NodeAttributeLabels.PERMISSIONS), MD5HASH(NodeAttributeLabels.MD5HASH_LABEL),
      TIMESTAMP(NodeAttributeLabels.TIMESTAMP_LABEL), DIRECTORIES(null), FILES(null), TYPE(null);

  private final String label;

  private NodeAttribute(String label)
  {
    this.label = label;
  }
  
  public String label()
  {
    return label;
  }
  

  public static Collection<NodeAttribute>xmlNodeAttributes()
  {
    // NAME is left out. Order is MD5HASH, SIZE, TIMESTAMP, PERSMISSIONS, and each call returns a
    // new list.
    Collection<NodeAttribute> xmlAttrs = new ArrayList<NodeAttribute>();
    xmlAttrs.add(MD5HASH);
    xmlAttrs.add(SIZE);
    xmlAttrs.add(TIMESTAMP);
    xmlAttrs.add(PERSMISSIONS);
    
    return xmlAttrs;
  }
}
