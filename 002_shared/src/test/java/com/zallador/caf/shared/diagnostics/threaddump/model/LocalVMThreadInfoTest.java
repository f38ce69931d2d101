/*
 * Checks the XML thread dump of the running JVM. A thread named Dump-Waiter is started and blocked
 * on a latch, and the test waits until it reports WAITING. The first dump is unfiltered and must
 * carry the server name, this thread's id, a RUNNABLE group around it and a stack line for this
 * test method. The second dump filters on the name in lower case with a depth of 2. It must hold
 * only the waiter, in group "WAITING (1)", with two stack entries and a lock name. The finally
 * block always releases and joins the waiter.
 */
package com.zallador.caf.shared.diagnostics.threaddump.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.util.concurrent.CountDownLatch;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

class LocalVMThreadInfoTest
{
  private static Document parse(String xml) throws Exception
  {
    return DocumentBuilderFactory.newInstance().newDocumentBuilder()
        .parse(new InputSource(new StringReader(xml)));
  }

  /**
   * Returns the first thread element whose name attribute matches, or null; a null result makes
   * the caller's next getAttribute throw, which fails the test.
   */
  private static Element threadNamed(Document doc, String name)
  {
    NodeList threads = doc.getElementsByTagName(LocalVMThreadInfo.TAG_THREAD);
    for (int i = 0; i < threads.getLength(); i++)
    {
      Element thread = (Element) threads.item(i);
      if (thread.getAttribute(LocalVMThreadInfo.ATTRIBUTE_NAME).equals(name))
        return thread;
    }
    return null;
  }

  @Test
  void dumpsThisJvmsThreadsGroupedByState() throws Throwable
  {
    CountDownLatch release = new CountDownLatch(1);
    Thread waiter = new Thread(() -> {
      try
      {
        release.await();
      }
      catch (InterruptedException e)
      {
        // Restores the interrupt flag so the thread ends with its interrupted state intact.
        Thread.currentThread().interrupt();
      }
    }, "Dump-Waiter");
    waiter.start();
    try
    {
      // Polling until WAITING ensures the dumps see the waiter parked on the latch rather than
      // still NEW or RUNNABLE.
      while (waiter.getState() != Thread.State.WAITING)
        Thread.sleep(10);

      Document all = parse(new LocalVMThreadInfo().getCurrentThreadDumpXML("local"));
      assertEquals("local", all.getDocumentElement().getAttribute(LocalVMThreadInfo.ATTRIBUTE_SERVER));
      Element self = threadNamed(all, Thread.currentThread().getName());
      assertEquals(Long.toString(Thread.currentThread().getId()),
          self.getAttribute(LocalVMThreadInfo.ATTRIBUTE_THREAD_ID));
      // The parent of a thread element is its state group; its name begins with the state and then
      // a count in parentheses.
      assertTrue(((Element) self.getParentNode()).getAttribute(LocalVMThreadInfo.ATTRIBUTE_NAME).startsWith("RUNNABLE ("));
      NodeList stack = self.getElementsByTagName(LocalVMThreadInfo.TAG_STACK);
      boolean thisMethodFound = false;
      // The |= keeps the flag true once any stack line starts with this class and method name
      // followed by a colon.
      for (int i = 0; i < stack.getLength(); i++)
        thisMethodFound |= ((Element) stack.item(i)).getAttribute(LocalVMThreadInfo.ATTRIBUTE_LINE)
            .startsWith(LocalVMThreadInfoTest.class.getName() + ".dumpsThisJvmsThreadsGroupedByState:");
      assertTrue(thisMethodFound);

      // The filter "dump-waiter" finds the thread named Dump-Waiter, and the constructor argument
      // 2 matches the two stack entries asserted below.
      Document filtered = parse(new LocalVMThreadInfo(2).getCurrentThreadDumpXML("local", "dump-waiter"));
      NodeList threads = filtered.getElementsByTagName(LocalVMThreadInfo.TAG_THREAD);
      assertEquals(1, threads.getLength());
      Element thread = (Element) threads.item(0);
      assertEquals("WAITING (1)", ((Element) thread.getParentNode()).getAttribute(LocalVMThreadInfo.ATTRIBUTE_NAME));
      assertEquals(2, thread.getElementsByTagName(LocalVMThreadInfo.TAG_STACK).getLength());
      // The waiter is parked inside the latch's await, so the dump reports a lock for it.
      assertTrue(thread.hasAttribute(LocalVMThreadInfo.ATTRIBUTE_LOCK_NAME));
    }
    finally
    {
      // Done in finally so the waiter finishes even when an assertion fails; the join keeps it
      // from outliving the test.
      release.countDown();
      waiter.join();
    }
  }
}
