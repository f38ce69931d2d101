/*
 * Base for XML diff reports: executeReport loads the left and right files into the XmlDiff set by
 * setXmlDiff, applies the configured ignore rules, runs the diff and then writes the resulting
 * document. Output is either an indented XML rendering via printXml or subclass-specific plain
 * text via printPlainText. The noDiff flag is shared with subclasses, which clear it whenever they
 * print a difference, so setXmlDiff must be called before executeReport.
 */
package com.zallador.caf.shared.diagnostics.diff.report;

import com.talrero.rtl.encode.XMLEncoder;
import com.zallador.caf.shared.diagnostics.Messages;
import com.zallador.caf.shared.diagnostics.diff.ReportRunConfig;
import com.zallador.caf.shared.diagnostics.diff.api.XmlDiff;

import java.io.FileInputStream;
import java.io.PrintStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Base class for report executors.
 *
 */
public abstract class AbstractXmlDiffReport {

    protected static final String LINE_SEPARATOR = System.getProperty("line.separator");
    protected static final String EMPTY_STRING   = "";
    private static final String INDENT_UNIT      = " ";
    /**
     * Diff heading with three values, e.g. node name, path and name give "file: a/b/x.txt".
     */
    protected static final String DIFF_UNIT      = "%s: %s/%s";
    /**
     * With no attributes the formatted tag keeps a space, e.g. "<root >".
     */
    private static final String START_TAG = "%s<%s %s>";
    private static final String END_TAG   = "%s</%s>";
    private static final String SHORT_TAG = "%s<%s %s />";
    protected static final String ONE_SIDED_ATTR_PATTERN = "%s (%s): %s";

    protected static Logger logger = LoggerFactory.getLogger(AbstractXmlDiffReport.class);

    /**
     * Null means printed lines go to the logger instead of a file.
     */
    private PrintStream printStream = null;
    /**
     * Stays true only when nothing was reported; the no-difference message depends on it after
     * output.
     */
    protected boolean noDiff        = true;
    private XmlDiff xmlDiff         = null;

    /**
     * Abstract method for producing a simplified plain text output from XmlDiff report.
     *
     * @param node XmlDiff report node to print
     * @param path path of the parent node
     */
    public abstract void printPlainText(Node node, String path);

    /**
     * Method for producing an XML doc from XmlDiff report.
     *
     * @param node XmlDiff report doc tree
     * @param indent spaces used to nicely format and indent the XML doc.
     */
    public void printXml(Node node, String indent) {
        // Walks children only, so the passed node itself is never printed; each recursion level
        // adds one INDENT_UNIT.
        NodeList nodes = node.getChildNodes();
        for (int i = 0; i < nodes.getLength(); ++i) {
            Node item = nodes.item(i);
            NamedNodeMap attributes = item.getAttributes();
            StringBuilder attrs = new StringBuilder();

            if (null != attributes) {
                for (int j = 0; j < attributes.getLength(); ++j) {
                    Node attr = attributes.item(j);
                    attrs.append(attr.getNodeName()).append("=\"").append(XMLEncoder.encoder().encode(attr.getNodeValue())).append("\" ");
                }
                // Drops the trailing space left after the last attribute, e.g. a="1" b="2" rather
                // than a="1" b="2" with a space.
                if (0 < attrs.length()) { attrs.deleteCharAt(attrs.length() - 1); }
            }

            // Whitespace-only text is skipped; other text is printed encoded but untrimmed.
            if (Node.TEXT_NODE == item.getNodeType() && 0 < item.getTextContent().trim().length()) {
                print(indent + XMLEncoder.encoder().encode(item.getTextContent()));
            } else if (Node.TEXT_NODE != item.getNodeType() && item.hasChildNodes()) {
                String tag = String.format(START_TAG, indent, item.getNodeName(), attrs);
                print(tag);
                printXml(item, indent + INDENT_UNIT);
                tag = String.format(END_TAG, indent, item.getNodeName());
                print(tag);
            } else if (Node.TEXT_NODE != item.getNodeType()) {
                String tag = String.format(SHORT_TAG, indent, item.getNodeName(), attrs);
                print(tag);
            }
        }
    }

    private void print(String s) {
        if (null != printStream) {
            printStream.println(s);
        } else {
            logger.info(s);
        }
    }

    /**
     * Ignore rules are set after load and before diff() so they apply to this comparison.
     */
    public void executeReport(ReportRunConfig runCfg) throws Exception {
        xmlDiff.load(new FileInputStream(runCfg.getLeftFile()),
                     new FileInputStream(runCfg.getRightFile()));
        xmlDiff.ignoreAttributes(runCfg.getIgnoreAttributes());
        xmlDiff.ignoreSubtrees(runCfg.getIgnoreSubtrees());
        xmlDiff.ignoreEndNodes(runCfg.getIgnoreEndNodes());

        Document diff = xmlDiff.diff();

        logger.info(LINE_SEPARATOR);
        logger.info(LINE_SEPARATOR);
        logger.info(Messages.getString("AbstractXmlDiffReport.report.label"));
        logger.info(LINE_SEPARATOR);

        if (runCfg.isXmlOutput()) {
            // Without an output file the XML goes to the logger through print.
            printStream = (null == runCfg.getXmlOutputFile()) ? null
                                                                  : new PrintStream(runCfg.getXmlOutputFile());
            // XML mode always counts as output, so the no-difference message is never logged here.
            noDiff = false;
            printXml(diff, EMPTY_STRING);
        } else {
            printPlainText(diff, EMPTY_STRING);
        }

        if (noDiff) {
            logger.info(Messages.getString("AbstractXmlDiffReport.nodiff"));
        }
    }

    public void setXmlDiff(XmlDiff xmlDiff) {
        this.xmlDiff = xmlDiff;
    }

    /**
     * Returns the element's "diff" attribute, or null when the node has no attribute map or no
     * such attribute.
     */
    Attr findDiffAttr(Node node) {
        NamedNodeMap attributes = node.getAttributes();
        if (null != attributes) {
            Attr diff = (Attr) attributes.getNamedItem("diff");
            return diff;
        } else {
            return null;
        }
    }

}
