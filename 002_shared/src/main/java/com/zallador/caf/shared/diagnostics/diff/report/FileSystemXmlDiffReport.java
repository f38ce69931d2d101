package com.zallador.caf.shared.diagnostics.diff.report;

import com.zallador.caf.shared.diagnostics.Messages;
import com.zallador.caf.shared.diagnostics.envcapture.fs.model.NodeAttribute;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Strategy object for this type.
 *
 * @see AbstractXmlDiffReport
 */
public class FileSystemXmlDiffReport extends AbstractXmlDiffReport {

    /*
     * (non-Javadoc)
     *
     * @see
     * com.zallador.caf.shared.diagnostics.diff.report.AbstractXmlDiffReport#printPlainText(org.w3c.dom.Node,
     * java.lang.String)
     */
    @Override
    public void printPlainText(Node node, String path) {
        // Only children are examined. Text nodes have no attribute map, so they are neither
        // reported nor recursed into.
        NodeList nodes = node.getChildNodes();

        for (int i = 0; i < nodes.getLength(); ++i) {
            Node item = nodes.item(i);
            NamedNodeMap attributes = item.getAttributes();

            if (null != attributes) {
                // get the diff attribute or null if there isn't one
                Node diffAttr = attributes.getNamedItem("diff");
                if (null != diffAttr) {
                    StringBuilder diffs = new StringBuilder();

                    // diffAttr holds a comma separated list of the diffs of this node:
                    // ex: "a:<attr name>" means the attr value differs
                    // ex: "leftOnly" / "rightOnly" means the whole node exists in only one doc
                    String[] diffNodes = diffAttr.getNodeValue().split(",");
                    // Only the first entry decides whether the node is one-sided.
                    if (diffNodes[0].equals("leftOnly") || diffNodes[0].equals("rightOnly")) {
                        // The node exists on one side only
                        diffs.append(diffNodes[0]).append(LINE_SEPARATOR);
                    } else {
                        for (String diffNode : diffNodes) {
                            String[] diffAttrName = diffNode.split(":");
                            if (2 == diffAttrName.length &&
                                diffAttrName[0].equals("a")) {

                                // Exp stores the value in expected doc and Actual stores the value in actual doc
                                String[] mergedAttrValue = attributes.getNamedItem(diffAttrName[1])
                                                                    .getNodeValue()
                                                                    .split("\\|", -1);
                                diffs.append(diffAttrName[1])
                                     .append(" - ").append(Messages.getString("AbstractXmlDiffReport.expected.value")).append(": ").append(mergedAttrValue[0])
                                     .append("; ").append(Messages.getString("AbstractXmlDiffReport.actual.value")).append(": ").append(mergedAttrValue[1])
                                     .append(LINE_SEPARATOR);
                            }
                        }
                    }

                    // Nothing is logged for a diff attribute that yields no lines.
                    if (0 < diffs.length()) {
                        // Recursion builds paths with a leading '/', which is stripped here.
                        // Example: item "file", path "/root/sub", name "a.txt" gives "file:
                        // root/sub/a.txt".
                        String diffUnit = String.format(FileSystemXmlDiffReport.DIFF_UNIT,
                                                        item.getNodeName(),
                                                        (0 < path.length() && '/' == path.charAt(0)) ? path.substring(1)
                                                                                                      : path,
                                                        attributes.getNamedItem(NodeAttribute.NAME.label()).getNodeValue());
                        logger.info(diffUnit);
                        logger.info(diffs.toString());
                        noDiff = false;
                    }
                }

                // If the folder has children also do diff for subfolders or files
                if (item.hasChildNodes()) {
                    // The child path adds this node's NAME value, so paths mirror the folder
                    // nesting.
                    printPlainText(
                                   item,
                                   path + "/" + attributes.getNamedItem(NodeAttribute.NAME.label())
                                                          .getNodeValue());
                }
            }
        }
    }
}
