/*
 * Builds an in-memory DOM of the given threads grouped by thread state and serializes it as
 * indented XML text. render walks every Thread.State constant in enum order and scans the whole
 * list for threads in that state. It adds a state element to the root only when that element
 * gained at least one thread, so states with no threads never appear. Each thread element carries
 * the thread's name, its id and the stack text that the inherited appendStack writes into a
 * StringBuilder.
 */
package com.zallador.caf.shared.diagnostics.threaddump.logging.renderer;

import com.zallador.caf.shared.diagnostics.common.XmlHelpers;
import com.zallador.caf.shared.diagnostics.diff.api.XmlSharedElements;
import com.zallador.caf.shared.diagnostics.threaddump.logging.RunConfig;

import java.io.StringWriter;
import java.lang.management.ThreadInfo;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Renders a thread dump as the XML document that envdiff compares: &lt;threads&gt; holds a &lt;state id="..."&gt; per
 * thread state, each holding its threads with their name, id and stack trace.
 */
public class XmlLogRenderer extends LogRenderer {
    /**
     * Tag names used only by this renderer; the root tag, the id attribute and the thread's child
     * tags come from XmlSharedElements.
     */
    private static final String TAG_NAME_STATE = "state";
    private static final String TAG_NAME_THREAD = "thread";

    public XmlLogRenderer(RunConfig runCfg) {
        super(runCfg);
    }

    @Override
    protected String render(List<ThreadInfo> threads) throws Exception {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element root = doc.createElement(XmlSharedElements.ROOT_TAG_NAME_THREAD_DUMP);
        doc.appendChild(root);
        // The enum is the outer loop and the list the inner one. That costs states times threads
        // checks, e.g. 6 states and 200 threads make 1200 comparisons, but the output follows the
        // enum's fixed order, NEW first, whatever the order of the list.
        for (Thread.State state : Thread.State.values()) {
            Element stateNode = doc.createElement(TAG_NAME_STATE);
            // The state's constant name becomes the id, e.g. id="RUNNABLE", which is how thread
            // dumps are matched state by state.
            stateNode.setAttribute(XmlSharedElements.ATTR_NAME_ID, state.name());
            for (ThreadInfo thread : threads) {
                if (state == thread.getThreadState()) {
                    Element threadNode = doc.createElement(TAG_NAME_THREAD);
                    XmlHelpers.appendTextElement(threadNode, XmlSharedElements.TAG_NAME_NAME, thread.getThreadName());
                    XmlHelpers.appendTextElement(threadNode, XmlSharedElements.TAG_NAME_ID, Long.toString(thread.getThreadId()));
                    StringBuilder stack = new StringBuilder();
                    appendStack(stack, thread);
                    XmlHelpers.appendTextElement(threadNode, XmlSharedElements.TAG_NAME_STACKTRACE, stack.toString());
                    stateNode.appendChild(threadNode);
                }
            }
            // A state element built but left without children is simply dropped rather than
            // written empty.
            if (stateNode.hasChildNodes()) {
                root.appendChild(stateNode);
            }
        }
        // The no-argument transformer copies the DOM as it is; INDENT only asks for line breaks
        // and indentation, whose exact whitespace depends on the transformer implementation.
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        StringWriter xml = new StringWriter();
        transformer.transform(new DOMSource(doc), new StreamResult(xml));
        return xml.toString();
    }
}
