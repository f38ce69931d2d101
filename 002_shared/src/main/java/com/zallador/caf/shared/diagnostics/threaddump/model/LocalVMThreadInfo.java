/*
 * Builds an XML thread dump of the running JVM from the platform ThreadMXBean.
 * getCurrentThreadDumpXML takes a snapshot of all live thread ids and fetches each ThreadInfo up
 * to the configured stack depth. It groups the threads by Thread.State name and moves any
 * monitor-deadlocked thread into a DEADLOCKED group. It then writes one State element per group
 * under a Threads root, each holding Thread elements built by createThreadNode, and serialises the
 * DOM to a string. The depth field is set once at construction and is the only instance state.
 */
package com.zallador.caf.shared.diagnostics.threaddump.model;

import java.io.StringWriter;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Thread dump of the local VM in XML format.
 */
public class LocalVMThreadInfo
{
  public static final String TAG_THREADS = "Threads";

  public static final String TAG_STATE = "State";

  public static final String TAG_THREAD = "Thread";

  public static final String TAG_STACK = "Stack";

  public static final String ATTRIBUTE_SERVER = "server";

  public static final String ATTRIBUTE_NAME = "name";

  public static final String ATTRIBUTE_THREAD_ID = "id";

  public static final String ATTRIBUTE_LOCK_NAME = "lockName";

  public static final String ATTRIBUTE_LOCK_OWNER_NAME = "lockOwnerName";

  public static final String ATTRIBUTE_LOCK_OWNER_ID = "lockOwnerID";

  public static final String ATTRIBUTE_LINE = "line";

  /**
   * Pseudo-state used both as a group key and as a State name. Its group is created before the
   * loop, so a DEADLOCKED State element is always emitted, even when it is empty.
   */
  public static final String IMPLICIT_DEADLOCK = "DEADLOCKED";

  /**
   * Maximum number of frames requested per thread; the no-argument constructor passes
   * Integer.MAX_VALUE so whole stacks are kept.
   */
  private int stacktraceDepth_;

  public LocalVMThreadInfo()
  {
    this(Integer.MAX_VALUE);
  }

  public LocalVMThreadInfo(int stackTraceDepthLevel)
  {
    stacktraceDepth_ = stackTraceDepthLevel;
  }

  /**
   * Generates a thread dump of this JVM in XML format
   */
  public String getCurrentThreadDumpXML(String rootNodeName) throws Throwable
  {
    return this.getCurrentThreadDumpXML(rootNodeName, null);
  }

  /**
   * Generates a thread dump of this JVM in XML format, keeping only threads
   * whose name contains the given filter (case insensitive)
   */
  public String getCurrentThreadDumpXML(String rootNodeName, String nameFilter)
      throws Throwable
  {
    ThreadMXBean mbean = ManagementFactory.getThreadMXBean();

    // The MXBean returns null rather than an empty array when there is no deadlock, which is why
    // the membership test below checks for null first.
    long[] deadlockedThreads = mbean.findMonitorDeadlockedThreads();
    long[] tInfoIds = mbean.getAllThreadIds();

    // Maps a state name to a list of ThreadInfo. HashMap iteration order is unspecified, so the
    // order of State elements in the output is too.
    HashMap groupedByStateThreads = new HashMap();
    groupedByStateThreads.put(IMPLICIT_DEADLOCK, new ArrayList());

    for (int i = 0; i < tInfoIds.length; i++)
    {
      long tId = tInfoIds[i];
      ThreadInfo currentThreadInfo = mbean.getThreadInfo(tId, stacktraceDepth_);

      // threads that ended since getAllThreadIds() have no info
      if (currentThreadInfo == null)
        continue;

      String threadStateName = currentThreadInfo.getThreadState().name();

      // A deadlock overrides the thread's real state, so a BLOCKED thread caught in a cycle is
      // listed only under DEADLOCKED.
      if ((deadlockedThreads != null)
          && (this.containsID(deadlockedThreads, tId)))
        threadStateName = IMPLICIT_DEADLOCK;

      List stateThreads = (List) groupedByStateThreads.get(threadStateName);
      if (stateThreads == null)
      {
        stateThreads = new ArrayList();
        groupedByStateThreads.put(threadStateName, stateThreads);
      }

      stateThreads.add(currentThreadInfo);
    }

    DocumentBuilder dBuilder = DocumentBuilderFactory
        .newInstance().newDocumentBuilder();

    Document doc = dBuilder.newDocument();
    Iterator keySetIter = groupedByStateThreads.keySet().iterator();
    Element rootElement = doc.createElement(TAG_THREADS);
    rootElement.setAttribute(ATTRIBUTE_SERVER, rootNodeName);
    doc.appendChild(rootElement);

    while (keySetIter.hasNext())
    {
      String stateName = (String) keySetIter.next();
      List thisStateThreads = (List) groupedByStateThreads.get(stateName);

      Element stateNode = doc.createElement(TAG_STATE);
      rootElement.appendChild(stateNode);

      // Counts only the threads that pass the name filter, for use in the State label.
      int childrenAdded = 0;
      for (Iterator threadsInThisState = thisStateThreads.iterator(); threadsInThisState
          .hasNext();)
      {
        ThreadInfo threadInfo = (ThreadInfo) threadsInThisState.next();

        boolean addChild = true;

        // A null filter keeps every thread. Filtering happens after grouping, so a state whose
        // threads are all filtered out still yields an empty State element.
        if ((nameFilter != null)
            && (!this.containsString(threadInfo.getThreadName(), nameFilter)))
        {
          addChild = false;
        }

        if (addChild)
        {
          Node threadNode = this.createThreadNode(threadInfo, doc);
          stateNode.appendChild(threadNode);
          childrenAdded++;
        }
      }

      // The count suffix appears only when at least one child was added. For example, three
      // matching runnable threads give "RUNNABLE (3)", while an empty group gives just
      // "DEADLOCKED".
      stateNode.setAttribute(ATTRIBUTE_NAME, stateName
          + (childrenAdded > 0 ? (" (" + childrenAdded + ")") : ""));
    }

    // A default Transformer does an identity copy of the DOM into the writer, with no output
    // properties set.
    StringWriter result = new StringWriter();
    TransformerFactory
        .newInstance()
        .newTransformer()
        .transform(new DOMSource(doc),
            new StreamResult(result));

    return result.toString();
  }

  private Node createThreadNode(ThreadInfo threadInfo, Document doc)
  {
    Element threadNode = doc.createElement(TAG_THREAD);
    threadNode.setAttribute(ATTRIBUTE_NAME, threadInfo.getThreadName());
    threadNode.setAttribute(ATTRIBUTE_THREAD_ID, Long.toString(threadInfo
        .getThreadId()));

    if (threadInfo.getLockName() != null)
    {
      threadNode.setAttribute(ATTRIBUTE_LOCK_NAME, threadInfo.getLockName());
    }

    if (threadInfo.getLockOwnerName() != null)
    {
      threadNode.setAttribute(ATTRIBUTE_LOCK_OWNER_NAME,
          threadInfo.getLockOwnerName());
    }

    // The owner id is written under the same condition as the owner name.
    if (threadInfo.getLockOwnerName() != null)
    {
      threadNode.setAttribute(ATTRIBUTE_LOCK_OWNER_ID, Long
          .toString(threadInfo.getLockOwnerId()));
    }

    StackTraceElement[] stElements = threadInfo.getStackTrace();
    for (int i = 0; i < stElements.length; i++)
    {
      StackTraceElement stElement = stElements[i];
      Element stackTraceNode = doc.createElement(TAG_STACK);

      stackTraceNode.setAttribute(ATTRIBUTE_LINE, stElement.getClassName()
          + "." + stElement.getMethodName() + ":" + stElement.getLineNumber());

      threadNode.appendChild(stackTraceNode);
    }

    return threadNode;
  }

  /**
   * Case-insensitive substring test that returns false if either argument is null, so a thread
   * with a null name never matches a filter.
   */
  private boolean containsString(String s1, String s2)
  {
    // take care of nulls
    if ((s1 != null) && (s2 != null))
    {
      // consider insensitive case
      if (s1.toLowerCase().contains(s2.toLowerCase()))
        return true;
    }

    return false;
  }

  /**
   * Linear scan over the deadlocked-id array.
   */
  private boolean containsID(long[] array, long id)
  {
    for (int i = 0; i < array.length; i++)
    {
      if (array[i] == id)
        return true;
    }

    return false;
  }

}
