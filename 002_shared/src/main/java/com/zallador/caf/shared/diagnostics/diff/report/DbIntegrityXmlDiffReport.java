package com.zallador.caf.shared.diagnostics.diff.report;

import com.zallador.caf.shared.diagnostics.Messages;

import java.util.ArrayList;
import java.util.Collection;

import org.w3c.dom.Attr;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Strategy object for this type.
 *
 * @see AbstractXmlDiffReport
 */
public class DbIntegrityXmlDiffReport extends AbstractXmlDiffReport {

    /*
     * (non-Javadoc)
     *
     * @see
     * com.zallador.caf.shared.diagnostics.diff.report.AbstractXmlDiffReport#printPlainText(org.w3c.dom.Node,
     * java.lang.String)
     */
    @Override
    public void printPlainText(Node node, String path) {
        // The document node adds nothing to the path, so its children start from "".
        String diffUnit= EMPTY_STRING;

        if (!isDocumentElement(node)) {
            // Example: path "/db" with node table name="users" gives "/db/table(users)".
            diffUnit = path + '/' + node.getNodeName();
            Attr nameAttr = getAttr(node, "name");

            if (null != nameAttr) {
                diffUnit += '(' + nameAttr.getValue() + ')';
            }
        }

        printText(node, diffUnit);

        // Text children are visited too. Their path ends in "/#text", but they have no attributes,
        // so printText prints nothing for them.
        if (node.hasChildNodes()) {
            NodeList childNodes = node.getChildNodes();

            for (int i= 0; i < childNodes.getLength(); i++) {
                printPlainText(childNodes.item(i), diffUnit);
            }
        }
    }

    private Attr getAttr(Node node, String name) {
        NamedNodeMap attributes = node.getAttributes();
        if (null != attributes) {
            return (Attr) attributes.getNamedItem(name);
        } else {
            return null;
        }
    }

    private boolean isDocumentElement(Node node) {
        return Node.DOCUMENT_NODE == node.getNodeType();
    }

    private void printText(Node node, String diffUnit) {
        NamedNodeMap attributes = node.getAttributes();
        Attr diffAttr = null;

        if (null != attributes &&
            null != (diffAttr = findDiffAttr(node))) {

            Collection<StringBuilder> diffLines = new ArrayList<StringBuilder>();

            // diffAttr holds a comma separated list of the diffs of this node:
            // ex: "a:<attr name>" means the attr value differs
            // ex: "a:<attr name>[leftOnly]" means the attr exists in only one doc
            // ex: "leftOnly" / "rightOnly" means the whole node exists in only one doc
            String[] diffNodes = diffAttr.getNodeValue().split(",");
            // Only the first entry is checked for a one-sided node. When it matches, any further
            // entries are not reported.
            if (diffNodes[0].equals("leftOnly") || diffNodes[0].equals("rightOnly")) {
                // The node exists on one side only
                StringBuilder diffs = new StringBuilder();
                diffs.append(diffNodes[0]);
                diffLines.add(diffs);
            } else {
                for (String diffNode : diffNodes) {
                    String[] diffAttrName = diffNode.split(":");
                    // Entries not of the form "a:<name>" are skipped without output.
                    if (2 == diffAttrName.length &&
                        diffAttrName[0].equals("a")) {
                        StringBuilder diffs = new StringBuilder();
                        String side = getSideIfOneSidedAttr(diffAttrName[1]);
                        if (null != side) {
                            // diffAttrName[1] (ex: "version[leftOnly]") holds the attr name (ex: "version") and the side it exists on
                            String attrName  = diffAttrName[1].substring(0, diffAttrName[1].indexOf('['));
                            // The printed value is read from this node's own attribute of that
                            // name, which must exist.
                            String attrValue = attributes.getNamedItem(attrName).getNodeValue();
                            diffs.append(String.format(ONE_SIDED_ATTR_PATTERN, attrName, getOneSidedLocalizedMessage(side), attrValue));
                        } else {
                            // The attr exists on both sides with different values
                            String[] mergedAttrValue = attributes.getNamedItem(diffAttrName[1])
                                                                 .getNodeValue()
                                                                 .split("\\|", -1);
                            // Exp stores the value in the expected doc and Actual stores the value in the actual doc
                            diffs.append(diffAttrName[1])
                                 .append(" - ").append(Messages.getString("AbstractXmlDiffReport.expected.value")).append(": ").append(mergedAttrValue[0])
                                 .append("; ").append(Messages.getString("AbstractXmlDiffReport.actual.value")).append(": ").append(mergedAttrValue[1]);
                        }
                        diffLines.add(diffs);
                    }
                }

            }
            // A diff attribute that produces no lines logs nothing and leaves noDiff unchanged.
            if (0 < diffLines.size()) {
                logger.info(diffUnit);

                for (StringBuilder diffLine : diffLines) {
                    logger.info(diffLine.toString());
                }

                // A blank line separates the groups of different nodes.
                logger.info(EMPTY_STRING);
                noDiff = false;
            }
        }
    }

    /**
     * Returns the suffix with its brackets, which is the exact form getOneSidedLocalizedMessage
     * accepts.
     */
    private String getSideIfOneSidedAttr(String diffAttr) {
        if (diffAttr.endsWith("[leftOnly]")) {
            return "[leftOnly]";
        } else if (diffAttr.endsWith("[rightOnly]")) {
            return "[rightOnly]";
        } else {
            return null;
        }
    }

    private String getOneSidedLocalizedMessage(String side) {
        if ("[leftOnly]".equals(side)) {
            return Messages.getString("AbstractXmlDiffReport.attr.left");
        } else if ("[rightOnly]".equals(side)) {
            return Messages.getString("AbstractXmlDiffReport.attr.right");
        } else {
            // Any side other than the two bracketed suffixes is rejected.
            throw new IllegalArgumentException(side);
        }
    }
}
