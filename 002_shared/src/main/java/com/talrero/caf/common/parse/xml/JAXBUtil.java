/*
 * Keeps one JAXBContext built for a given set of classes. Each marshal or unmarshal call creates
 * its own Marshaller or Unmarshaller from it, because a JAXBContext may be shared across threads
 * but marshallers and unmarshallers may not.
 */
package com.talrero.caf.common.parse.xml;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

/**
 * Marshals and unmarshals objects of a fixed set of JAXB classes to and from text.
 */
public class JAXBUtil {
    private final JAXBContext m_context;

    private JAXBUtil(JAXBContext context) {
        m_context = context;
    }

    /**
     * @throws IllegalArgumentException when JAXB refuses the classes
     */
    public static JAXBUtil getInstance(Class<?>[] classes) {
        try {
            return new JAXBUtil(JAXBContext.newInstance(classes));
        } catch (JAXBException e) {
            // The checked JAXBException becomes unchecked, with the original kept as its cause, so
            // getInstance declares no throws clause.
            throw new IllegalArgumentException(e);
        }
    }

    public String marshal(Object o) throws JAXBException {
        Marshaller marshaller = m_context.createMarshaller();
        marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
        StringWriter out = new StringWriter();
        marshaller.marshal(o, out);
        return out.toString();
    }

    public Object unmarshal(String xml) throws JAXBException {
        return m_context.createUnmarshaller().unmarshal(new StringReader(xml));
    }
}
