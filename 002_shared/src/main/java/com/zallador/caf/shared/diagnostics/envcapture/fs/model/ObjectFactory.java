package com.zallador.caf.shared.diagnostics.envcapture.fs.model;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each Java content interface and Java element interface in the com.zallador.caf.shared.diagnostics.envcapture.fs.model package.
 * <p>
 * An ObjectFactory allows you to programatically construct new instances of the Java representation for XML content. The Java representation of XML content can consist of schema derived interfaces and classes representing the binding of schema type definitions, element declarations and model groups. Factory methods for each of these are provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory
{

  /**
   * Empty namespace URIs make these elements unqualified. JAXBContext.newInstance with this
   * package name locates the context through this class, so it must stay in the package.
   */
  private final static QName _Folder_QNAME = new QName("", "folder");

  private final static QName _Dir_QNAME = new QName("", "dir");

  private final static QName _File_QNAME = new QName("", "file");

  /**
   * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: com.zallador.caf.shared.diagnostics.envcapture.fs.model
   * 
   */
  public ObjectFactory()
  {
  }

  /**
   * Create an instance of {@link FileBean }
   * 
   */
  public FileBean createFileBean()
  {
    return new FileBean();
  }

  /**
   * Create an instance of {@link DirectoryBean }
   * 
   */
  public DirectoryBean createDirectoryBean()
  {
    return new DirectoryBean();
  }

  /**
   * Create an instance of {@link RootBean }
   * 
   */
  public RootBean createRootBean()
  {
    return new RootBean();
  }

  /**
   * Create an instance of {@link JAXBElement }{@code <}{@link RootBean }{@code >}
   * 
   */
  @XmlElementDecl(namespace = "", name = "folder")
  public JAXBElement<RootBean> createRoot(RootBean value)
  {
    // Scope is null, so "folder" is a global element. It is the document root written by
    // FolderStructureCapturer.
    return new JAXBElement<RootBean>(_Folder_QNAME, RootBean.class, null, value);
  }

  /**
   * Create an instance of {@link JAXBElement }{@code <}{@link DirectoryBean }{@code >}
   * 
   */
  @XmlElementDecl(namespace = "", name = "dir")
  public JAXBElement<DirectoryBean> createDir(DirectoryBean value)
  {
    return new JAXBElement<DirectoryBean>(_Dir_QNAME, DirectoryBean.class, null, value);
  }

  /**
   * Create an instance of {@link JAXBElement }{@code <}{@link FileBean }{@code >}
   * 
   */
  @XmlElementDecl(namespace = "", name = "file")
  public JAXBElement<FileBean> createFile(FileBean value)
  {
    return new JAXBElement<FileBean>(_File_QNAME, FileBean.class, null, value);
  }

}
