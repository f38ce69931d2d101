package com.zallador.caf.shared.diagnostics.envcapture.fs.model;

import java.io.File;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for FILE complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "FILE", propOrder = { "file" })
public class FileBean implements CommonAccessor
{
  // Matches the element name under which DirectoryBean lists its files.
  public static final String XML_TAG_NAME = "file";

  protected File file;

  /**
   * Size in bytes.
   */
  @XmlAttribute(name = "size")
  protected Long size;

  /**
   * The time the file was last modified, in milliseconds since the epoch
   */
  @XmlAttribute(name = "timestamp")
  protected Long timestamp;

  /**
   * The MD5 hash sum of the file content
   */
  @XmlAttribute(name = "md5Hash")
  protected String md5Hash;

  /**
   * The name of the file.
   */
  @XmlAttribute(name = "name")
  protected String name;

  /**
   * Gets the value of the name property.
   * 
   * 
   */
  public String getName()
  {
    return name;
  }

  /**
   * Sets the value of the name property.
   * 
   * 
   */
  public void setName(String value)
  {
    this.name = value;
  }

  /**
   * Gets the value of the size property.
   * 
   * 
   */
  public Long getSize()
  {
    return size;
  }

  /**
   * Sets the value of the size property.
   * 
   * 
   */
  public void setSize(Long value)
  {
    this.size = value;
  }

  /**
   * Gets the value of the timestamp property.
   * 
   * 
   */
  public Long getTimestamp()
  {
    return timestamp;
  }

  /**
   * Sets the value of the timestamp property.
   * 
   * 
   */
  public void setTimestamp(Long value)
  {
    this.timestamp = value;
  }

  /**
   * Gets the value of the md5Hash property.
   * 
   * 
   */
  public String getMd5Hash()
  {
    return md5Hash;
  }

  /**
   * Sets the value of the md5Hash property.
   * 
   * 
   */
  public void setMd5Hash(String value)
  {
    // May hold a hex digest, 32 zeros for oversized files, "unknown", or the file name when
    // hashing was skipped.
    this.md5Hash = value;
  }

  @Override
  public Object get(NodeAttribute key)
  {
    // PERSMISSIONS, DIRECTORIES and FILES are not file attributes and return null, like any
    // unknown key.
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
    else if (NodeAttribute.TIMESTAMP.equals(key))
    {
      return getTimestamp();
    }
    else if(NodeAttribute.TYPE.equals(key))
    {
      return this.getClass();
    }
    else {
      return null;
    }
  }
}
