/**
 * Gives elements in this package the log4j namespace by default, with qualified local element
 * names.
 */
@XmlSchema(namespace = "http://jakarta.apache.org/log4j", elementFormDefault = XmlNsForm.QUALIFIED)
package com.zallador.caf.shared.diagnostics.loganalyzer.model.log4j;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
