package com.zallador.caf.shared.diagnostics.diff.report;

import com.zallador.caf.shared.diagnostics.Messages;
import com.zallador.caf.shared.diagnostics.common.XmlHelpers;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Attr;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Strategy object for this type.
 *
 * @see AbstractXmlDiffReport
 */
public class ThreadDumpXmlDiffReport extends AbstractXmlDiffReport {
    private static final String NEW_LINE = System.getProperty("line.separator");

    @Override
    public void printPlainText(Node node, String path) {
        // Find all state nodes
        Node docRoot = XmlHelpers.findDocRoot(node);
        NodeList states = docRoot.getChildNodes();

        // Iterate through all states and collect the diffs of their threads
        for (int i = 0; i < states.getLength(); ++i) {
            Node state = states.item(i);
            // Whitespace text between states has no children, so it yields no lines.
            List<String> diffs = processThreadsInState(state);

            // Output the diffs
            for (String line : diffs) {
                logger.info(line);
                // noDiff is cleared only when at least one line is logged.
                noDiff = false;
            }
        }
    }

    private List<String> processThreadsInState(Node state) {
        // Iterate through all threads in this state
        NodeList threads = state.getChildNodes();
        List<String> diffs = new ArrayList<String>();

        for (int i = 0; i < threads.getLength(); ++i) {
            Node thread = threads.item(i);

            diffs.addAll(processThread(thread));
        }

        if (0 < diffs.size()) {
            // If diffs were added, then prepend a heading for the state that was processed
            String template = "ThreadDumpXmlDiffReport.state.name";
            // A state needs an "id" attribute only once it has diffs.
            Attr id = (Attr) state.getAttributes().getNamedItem("id");

            // The heading is inserted after collecting, so states without diffs print nothing.
            diffs.add(0, Messages.getFormattedString(template, id.getValue()));
        }

        return diffs;
    }

    private List<String> processThread(Node thread) {
        List<String> diffs = new ArrayList<String>();
        // A one-sided thread produces a single line, and its children are not examined. It must
        // have "name" and "id" children.
        String singleSided = checkSingleSided(thread);

        if (null != singleSided) {
            String template = "ThreadDumpXmlDiffReport.thread.name.single.sided";
            Node name = XmlHelpers.findChildNodeByName("name", thread);
            Node id = XmlHelpers.findChildNodeByName("id", thread);

            diffs.add(Messages.getFormattedString(template, name.getTextContent().trim(), id.getTextContent().trim(), singleSided));

            return diffs;
        }

        String threadName = null;

        // Iterate through the children of the node
        NodeList children = thread.getChildNodes();

        for (int i = 0; i < children.getLength(); ++i) {
            Node child = children.item(i);

            if (child.getNodeName().equals("name")) {
                // If no "name" child comes before a diff, or none exists at all, the header is
                // built with a null name.
                threadName = child.getTextContent().trim();
            }

            // get the diff attribute or null if there isn't one
            NamedNodeMap attributes = child.getAttributes();

            if (null != attributes) {
                Attr diffAttr = (Attr) attributes.getNamedItem("diff");

                // Only children whose diff attribute is exactly "t" are reported.
                if ((diffAttr != null) && diffAttr.getValue().equals("t")) {
                    createDiffLine(diffs, child);
                }
            }
        }

        if (0 < diffs.size()) {
            // Lines were added so there is a diff for this thread. Build and add the header
            String template = "ThreadDumpXmlDiffReport.thread.name";

            diffs.add(0, Messages.getFormattedString(template, threadName));
            // Added as a separate entry, so it logs as a blank separator after each thread.
            diffs.add(NEW_LINE);
        }

        return diffs;
    }

    /**
     * Returns "leftOnly" or "rightOnly", and null for any other or missing diff value.
     */
    private String checkSingleSided(Node thread) {
        NamedNodeMap attributes = thread.getAttributes();

        if (null == attributes) {
            return null;
        }

        Attr diffAttr = (Attr) attributes.getNamedItem("diff");

        if (null == diffAttr) {
            return null;
        }

        String value = diffAttr.getValue();
        if (!"leftOnly".equals(value) && !"rightOnly".equals(value)) {
            return null;
        }

        return value;
    }

    private void createDiffLine(List<String> diffs, Node node) {
        // Build a line describing the difference
        Node left = XmlHelpers.findChildNodeByName("left", node);
        Node right = XmlHelpers.findChildNodeByName("right", node);

        // A stacktrace diff adds five entries: the node name, the expected label, the left text,
        // the actual label and the right text.
        if (node.getNodeName().equals("stacktrace")) {
            // The more complex "expected vs. actual" formatting for full stacktraces
            diffs.add(node.getNodeName());
            diffs.add(Messages.getString("ThreadDumpXmlDiffReport.diff.line.stacktrace.expected"));
            diffs.add(left.getTextContent().trim());
            diffs.add(Messages.getString("ThreadDumpXmlDiffReport.diff.line.stacktrace.actual"));
            diffs.add(right.getTextContent().trim());
        } else {
            // The simple case for diffs of a single line
            String template = "ThreadDumpXmlDiffReport.diff.line";

            diffs.add(Messages.getFormattedString(template, node.getNodeName(), left.getTextContent().trim(), right
                    .getTextContent().trim()));
        }
    }
}
