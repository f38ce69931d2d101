package com.talrero.caf.common;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.apache.logging.log4j.core.Layout;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.config.Node;
import org.apache.logging.log4j.core.config.plugins.Plugin;
import org.apache.logging.log4j.core.config.plugins.PluginAttribute;
import org.apache.logging.log4j.core.config.plugins.PluginFactory;
import org.apache.logging.log4j.core.layout.AbstractStringLayout;
import org.apache.logging.log4j.core.util.Transform;

/**
 * A log4j2 layout writing each event in the XML format of log4j 1's XMLLayout, the format the diagnostics' log
 * analyzer reads: one {@code <log4j:event>} element per event, with no root element around them. The message, NDC and
 * throwable stand in CDATA sections made safe: a "]]>" in the text closes the section and opens another, and a
 * character that XML does not allow becomes '?'. In a log4j2 configuration: {@code <SafeXMLLayout locationInfo="true"
 * properties="true"/>}.
 */
@Plugin(name = "SafeXMLLayout", category = Node.CATEGORY, elementType = Layout.ELEMENT_TYPE, printObject = true)
public final class SafeXMLLayout extends AbstractStringLayout {

    private static final String LINE_SEP = System.lineSeparator();

    private final boolean locationInfo;

    private final boolean properties;

    private SafeXMLLayout(boolean locationInfo, boolean properties) {
        // Always UTF-8, which getContentType reports.
        super(StandardCharsets.UTF_8);
        this.locationInfo = locationInfo;
        this.properties = properties;
    }

    /**
     * @param locationInfo
     *            whether each event gets a {@code <log4j:locationInfo>} with the class, method, file and line logging it
     * @param properties
     *            whether each event gets {@code <log4j:properties>} with the thread context map
     */
    @PluginFactory
    public static SafeXMLLayout createLayout(@PluginAttribute("locationInfo") boolean locationInfo,
            @PluginAttribute("properties") boolean properties) {
        return new SafeXMLLayout(locationInfo, properties);
    }

    @Override
    public boolean requiresLocation() {
        // Tells log4j to capture the caller's location only when it is written, since that capture
        // is costly.
        return this.locationInfo;
    }

    @Override
    public String getContentType() {
        return "text/xml; charset=" + getCharset();
    }

    @Override
    public String toSerializable(LogEvent event) {
        // AbstractStringLayout reuses this builder across events, so only the string made from it
        // leaves this method.
        StringBuilder buf = getStringBuilder();
        buf.append("<log4j:event logger=\"").append(attribute(event.getLoggerName()))
                .append("\" timestamp=\"").append(event.getTimeMillis())
                .append("\" level=\"").append(event.getLevel())
                .append("\" thread=\"").append(attribute(event.getThreadName())).append("\">").append(LINE_SEP);
        appendCData(buf, "message", event.getMessage().getFormattedMessage());
        // The NDC element is left out when the stack is empty; its entries are joined with single
        // spaces.
        if (event.getContextStack() != null && event.getContextStack().getDepth() > 0) {
            appendCData(buf, "NDC", String.join(" ", event.getContextStack().asList()));
        }
        if (event.getThrown() != null) {
            StringWriter trace = new StringWriter();
            event.getThrown().printStackTrace(new PrintWriter(trace));
            appendCData(buf, "throwable", trace.toString());
        }
        // The source can be null even with locationInfo, and then no location element is written.
        StackTraceElement source = this.locationInfo ? event.getSource() : null;
        if (source != null) {
            buf.append("<log4j:locationInfo class=\"").append(attribute(source.getClassName()))
                    .append("\" method=\"").append(attribute(source.getMethodName()))
                    .append("\" file=\"").append(attribute(source.getFileName()))
                    .append("\" line=\"").append(source.getLineNumber()).append("\"/>").append(LINE_SEP);
        }
        // An empty context map writes no properties element at all.
        if (this.properties && !event.getContextData().isEmpty()) {
            buf.append("<log4j:properties>").append(LINE_SEP);
            for (Map.Entry<String, String> entry : event.getContextData().toMap().entrySet()) {
                buf.append("<log4j:data name=\"").append(attribute(entry.getKey()))
                        .append("\" value=\"").append(attribute(entry.getValue())).append("\"/>").append(LINE_SEP);
            }
            buf.append("</log4j:properties>").append(LINE_SEP);
        }
        // Each event ends with a blank line, so events follow one another directly.
        buf.append("</log4j:event>").append(LINE_SEP).append(LINE_SEP);
        return buf.toString();
    }

    private static void appendCData(StringBuilder buf, String element, String text) {
        buf.append("<log4j:").append(element).append("><![CDATA[");
        // The text is cleaned first, so the CDATA splitting works on characters XML allows.
        Transform.appendEscapingCData(buf, xmlCharacters(text));
        buf.append("]]></log4j:").append(element).append('>').append(LINE_SEP);
    }

    private static String attribute(String text) {
        // Attribute values are cleaned and then tag-escaped; null becomes an empty attribute.
        return Transform.escapeHtmlTags(xmlCharacters(text));
    }

    /** The text with each character that XML 1.0 does not allow replaced by '?'; "" for null. */
    private static String xmlCharacters(String text) {
        return text == null ? ""
                : text.replaceAll("[^\\x09\\x0A\\x0D\\x20-\\uD7FF\\uE000-\\uFFFD\\x{10000}-\\x{10FFFF}]", "?");
    }
}
