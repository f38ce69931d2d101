/*
 * Registry through which JAXB creates Event and Root objects and wraps string values as message,
 * NDC or throwable elements in the log4j namespace. The three QName constants supply the element
 * names for those wrappers.
 */
package com.zallador.caf.shared.diagnostics.loganalyzer.model.log4j;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

@XmlRegistry
public class ObjectFactory {

    /**
     * Namespace and local name must match the XmlElementDecl annotations below so the wrappers
     * marshal under the same names.
     */
    private static final QName _NDC_QNAME = new QName("http://jakarta.apache.org/log4j", "NDC");

    private static final QName _Message_QNAME = new QName("http://jakarta.apache.org/log4j", "message");

    private static final QName _Throwable_QNAME = new QName("http://jakarta.apache.org/log4j", "throwable");

    public ObjectFactory() {
    }

    public Event createEvent() {
        return new Event();
    }

    public Root createRoot() {
        return new Root();
    }

    @XmlElementDecl(namespace = "http://jakarta.apache.org/log4j", name = "NDC")
    public JAXBElement<String> createNDC(String value) {
        // The null scope makes this a global element declaration rather than one local to an
        // enclosing class.
        return new JAXBElement<>(_NDC_QNAME, String.class, null, value);
    }

    @XmlElementDecl(namespace = "http://jakarta.apache.org/log4j", name = "message")
    public JAXBElement<String> createMessage(String value) {
        return new JAXBElement<>(_Message_QNAME, String.class, null, value);
    }

    @XmlElementDecl(namespace = "http://jakarta.apache.org/log4j", name = "throwable")
    public JAXBElement<String> createThrowable(String value) {
        return new JAXBElement<>(_Throwable_QNAME, String.class, null, value);
    }
}
