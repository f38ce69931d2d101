package com.zallador.caf.shared.diagnostics.envcapture.fs.model;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for DIR complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DIR", propOrder = { "directory", "file" })
public class DirectoryBean implements CommonAccessor
{
  // With field access and no annotation, these lists marshal as child elements named directory and
  // file, in propOrder order.
  protected List<DirectoryBean> directory;

  protected List<FileBean> file;

  public static final String XML_TAG_NAME = "directory";

  @XmlAttribute(name = "permissions")
  protected String permissions;

  // processDirectory does not set this, so it only appears in the XML if set elsewhere.
  @XmlAttribute(name = "md5Hash")
  protected String md5Hash;

  @XmlAttribute(name = "name")
  protected String name;

  @XmlAttribute(name = "size")
  protected Long size;

  /**
   * Gets the value of the size property.
   */ 
  public Long getSize()
    {
      return size;
    }

  public void setSize(Long size)
  {
    this.size = size;
  }
  
  /**
   * Gets the value of the name property.
   */
  public String getName()
  {
    return name;
  }

  /**
   * Sets the value of the name property.
   * 
   */
  public void setName(String value)
  {
    this.name = value;
  }

  /**
   * Gets the underlying file property
   * 
   * @return list of {@link FileBean} objects
   */
  public List<FileBean> getFiles()
  {
    // Created on first access so callers can add without null checks. A list never touched stays
    // null and writes no elements.
    if (file == null)
    {
      file = new ArrayList<FileBean>();
    }

    return this.file;
  }
  
  public List<DirectoryBean>getDirectories(){
    if ( directory == null)
    {
      directory = new ArrayList<DirectoryBean>();
    }
    
    return directory;
  }

  

  /**
   * Gets the value of the permissions property.
   * 
   */
  public String getPermissions()
  {
    return this.permissions;
  }

  /**
   * Sets the value of the permissions property.
   * 
   */
  public void setPermissions(String value)
  {
    this.permissions = value;
  }

  /**
   * Gets the value of the md5Hash property.
   */
  public String getMd5Hash()
  {
    return this.md5Hash;
  }

  /**
   * Sets the value of the md5Hash property.
   * 
   */
  public void setMd5Hash(String value)
  {
    this.md5Hash = value;
  }

  @Override
  public Object get(NodeAttribute key)
  {
    // TIMESTAMP and unknown keys yield null. TYPE yields the class itself.
    if (NodeAttribute.MD5HASH.equals(key))
    {
      return getMd5Hash();
    }
    else if (NodeAttribute.NAME.equals(key))
    {
      return getName();
    }
    else if(NodeAttribute.SIZE.equals(key))
    {
      return getSize();
    }
    else if (NodeAttribute.PERSMISSIONS.equals(key))
    {
      return getPermissions();
    }
    else if (NodeAttribute.FILES.equals(key))
    {
      return getFiles();
    }
    else if (NodeAttribute.DIRECTORIES.equals(key))
    {
      return getDirectories();
    }
    else if (NodeAttribute.TYPE.equals(key))
    {
      return this.getClass();
    }
    else
    {
      return null;
    }
  }

}
