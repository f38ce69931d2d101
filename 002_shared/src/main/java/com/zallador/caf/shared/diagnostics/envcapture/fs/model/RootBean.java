package com.zallador.caf.shared.diagnostics.envcapture.fs.model;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for ROOT complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ROOT", propOrder = { "rootFolder" })
public class RootBean implements CommonAccessor
{
  public static final String XML_TAG_NAME = "rootFolder";
  
  // Marshals as one rootFolder element per directory. FolderStructureCapturer adds only while the
  // list is empty, so it writes exactly one.
  protected List<DirectoryBean> rootFolder;

  /**
   * Gets the value of the dir property.
   * 
   * <p>
   * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside the JAXB object.
   * 
   * <p>
   * For example, to add a new item, do as follows:
   * 
   * <pre>
   * getDir().add(newItem);
   * </pre>
   * 
   * 
   * <p>
   * Objects of the following type(s) are allowed in the list {@link DirectoryBean }
   * 
   * 
   */
  public List<DirectoryBean> getDir()
  {
    if (rootFolder == null)
    {
      rootFolder = new ArrayList<DirectoryBean>();
    }
    return this.rootFolder;
  }
  
  // Replaces the live list. null is allowed, and getDir then starts a new empty one.
  public void setDir(List<DirectoryBean> dir)
  {
    rootFolder = dir;
  }

  @Override
  public Object get(NodeAttribute key)
  {
    // Only DIRECTORIES and TYPE are answered. Every other key returns null.
    if(NodeAttribute.DIRECTORIES.equals(key))
    {
      return getDir();
    }
    else if(NodeAttribute.TYPE.equals(key))
    {
      return this.getClass();
    }
    else
    {
      return null;
    }
  }


}
