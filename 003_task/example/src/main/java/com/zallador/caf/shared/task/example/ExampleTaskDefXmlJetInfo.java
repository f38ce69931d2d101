/*
 * Task definition parameters whose display names come from displayNames.properties in this class's
 * package. The file is loaded once in the constructor. The resource provider looks up each key on
 * request and returns the value XML-encoded.
 */
package com.zallador.caf.shared.task.example;

import com.zallador.caf.shared.task.gen.TaskDefXmlJetInfo;
import com.talrero.rtl.encode.XMLEncoder;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * TaskDefXmlJetInfo whose display names come from displayNames.properties, XML-encoded.
 */
public class ExampleTaskDefXmlJetInfo extends TaskDefXmlJetInfo
{
  private final Properties displayNames = new Properties();

  public ExampleTaskDefXmlJetInfo() throws IOException {
    // The relative resource name resolves in the package of the runtime class, so a subclass in
    // another package would look for its own copy of the file.
    try (InputStream in = getClass().getResourceAsStream("displayNames.properties")) {
      // Reading through a UTF-8 reader; Properties.load on a raw stream would read the bytes as
      // ISO-8859-1.
      displayNames.load(new InputStreamReader(in, StandardCharsets.UTF_8));
    }
  }

  @Override
  public ResourceProvider getResourceProvider() {
    // Each lookup reads the loaded properties anew and encodes the value for XML text.
    return key -> XMLEncoder.encoder().encode(displayNames.getProperty(key));
  }
}
