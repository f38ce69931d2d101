/*
 * Logs a key/value diff result one line per entry, reading the shape KeyValueXmlDiffImpl writes:
 * an entry with a diff attribute exists on one side only, otherwise its value holds left and right
 * children.
 */
package com.zallador.caf.shared.diagnostics.diff.report;

import com.zallador.caf.shared.diagnostics.Messages;
import com.zallador.caf.shared.diagnostics.common.XmlHelpers;
import com.zallador.caf.shared.diagnostics.diff.api.XmlDiff;
import com.zallador.caf.shared.diagnostics.diff.api.XmlSharedElements;

import org.w3c.dom.Attr;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Strategy object for this type: one line per entry that differs.
 *
 * @see AbstractXmlDiffReport
 */
public class KeyValueXmlDiffReport extends AbstractXmlDiffReport {

    @Override
    public void printPlainText(Node node, String path) {
        // The result document holds only entry elements under its root, so every child is read as
        // an entry with key and value children.
        NodeList entries = XmlHelpers.findDocRoot(node).getChildNodes();

        for (int i = 0; i < entries.getLength(); ++i) {
            Node entry = entries.item(i);
            String key = XmlHelpers.findChildNodeByName(XmlSharedElements.TAG_NAME_KEY, entry).getTextContent();
            Node value = XmlHelpers.findChildNodeByName(XmlSharedElements.TAG_NAME_VALUE, entry);
            Attr diffAttr = findDiffAttr(entry);

            if (null != diffAttr) {
                // the entry exists in one file only
                String side = XmlDiff.DIFF_ATTR_VALUE_LEFT_ONLY.equals(diffAttr.getValue()) ? "AbstractXmlDiffReport.attr.left"
                                                                                           : "AbstractXmlDiffReport.attr.right";
                logger.info(String.format(ONE_SIDED_ATTR_PATTERN, key, Messages.getString(side), value.getTextContent()));
            } else {
                // the value differs
                logger.info(key + " - " + Messages.getString("AbstractXmlDiffReport.expected.value") + ": "
                        + XmlHelpers.findChildNodeByName(XmlDiff.DIFF_TAG_NAME_LEFT, value).getTextContent() + "; "
                        + Messages.getString("AbstractXmlDiffReport.actual.value") + ": "
                        + XmlHelpers.findChildNodeByName(XmlDiff.DIFF_TAG_NAME_RIGHT, value).getTextContent());
            }
            // Every entry in the result is a difference, so a single entry is enough to mark the
            // comparison as differing.
            noDiff = false;
        }
    }
}
