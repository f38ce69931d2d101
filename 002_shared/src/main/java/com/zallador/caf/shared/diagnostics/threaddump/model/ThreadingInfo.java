package com.zallador.caf.shared.diagnostics.threaddump.model;

import com.zallador.caf.shared.diagnostics.Messages;
import com.zallador.caf.shared.diagnostics.threaddump.logging.LoggerFactory;
import com.zallador.caf.shared.diagnostics.threaddump.logging.RunConfig;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.util.ArrayList;
import java.util.List;

import javax.management.AttributeNotFoundException;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.MBeanServerConnection;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.ReflectionException;
import javax.management.openmbean.CompositeData;
import javax.management.remote.JMXConnector;

/**
 * Reads threading information of a JVM over a JMX connection.
 */
public class ThreadingInfo
{
  private MBeanServerConnection mServerConnection;

  private ObjectName mThreadObjectName;

  private int mStackTraceDepth;

  /**
   * Instances are obtained only through create(), which runs init before returning.
   */
  private ThreadingInfo()
  {
  }

  public void init(RunConfig runCfg) throws Exception,
      MalformedObjectNameException
  {
    JMXConnector connector = LoggerFactory.createJMXConnector(runCfg);
    try
    {
      mServerConnection = connector.getMBeanServerConnection();
      mThreadObjectName = ObjectName.getInstance("java.lang:type=Threading"); //$NON-NLS-1$

      // read depth from input string
      try
      {
        // The depth must parse as an int of 0 or more. Null, non-numeric and negative values all
        // raise the same message.
        mStackTraceDepth = Integer.valueOf(runCfg.getStackTraceDepth());
        if (0 > mStackTraceDepth)
          throw new Exception(Messages.getErrorMessage(
              "POP.101.0037.com.zallador.caf.shared.diagnostics", runCfg //$NON-NLS-1$
                  .getStackTraceDepth()));
      }
      catch (NumberFormatException e)
      {
        throw new Exception(Messages.getErrorMessage(
            "POP.101.0037.com.zallador.caf.shared.diagnostics", runCfg //$NON-NLS-1$
                .getStackTraceDepth()));
      }

      // The signature is the VM name and version separated by one space.
      runCfg.setJVMSignature(getJavaSignature(mServerConnection));
    }
    catch (Exception e)
    {
      // Any failure after the connector exists closes it and rethrows the original exception, with
      // a close failure attached as suppressed. On success the connector stays open because
      // mServerConnection depends on it.
      try
      {
        connector.close();
      }
      catch (IOException closeEx)
      {
        e.addSuppressed(closeEx);
      }
      throw e;
    }
  }

  private String getJavaSignature(MBeanServerConnection connection)
  {
    try
    {
      RuntimeMXBean rmbean = ManagementFactory.newPlatformMXBeanProxy(
          connection, ManagementFactory.RUNTIME_MXBEAN_NAME, RuntimeMXBean.class);
      return rmbean.getVmName() + " " + rmbean.getVmVersion(); //$NON-NLS-1$
    }
    catch (IOException ex)
    {
      ex.printStackTrace();
    }

    // The caller gets null when the remote runtime bean cannot be read, and init then stores a
    // null signature.
    return null;
  }

  public static ThreadingInfo create(RunConfig runCfg) throws Exception
  {
    ThreadingInfo threadingInfo = new ThreadingInfo();
    threadingInfo.init(runCfg);
    return threadingInfo;
  }

  /**
   * Finds cycles of threads that are in deadlock waiting to acquire object
   * monitors.
   * 
   * @return A array of IDs for the threads that are deadlocked waiting to
   *         acquire object monitors or null if no deadlock is detected.
   */
  public long[] findMonitorDeadlockedThreads()
      throws MalformedObjectNameException, NullPointerException,
      InstanceNotFoundException, MBeanException, ReflectionException,
      IOException
  {
    return (long[]) mServerConnection.invoke(mThreadObjectName,
        "findMonitorDeadlockedThreads", null, null); //$NON-NLS-1$
  }

  /**
   * Returns true if there are any detected deadlocked threads
   * 
   * @return The result of the JMX call findMonitorDeadlockedThreads
   */
  public boolean hasDeadlockedThreads() throws MalformedObjectNameException,
      InstanceNotFoundException, NullPointerException, MBeanException,
      ReflectionException, IOException
  {
    // This relies on the operation returning null, not an empty array, when no thread is
    // deadlocked.
    return (findMonitorDeadlockedThreads() != null);
  }

  /**
   * Returns all thread Ids of the running JVM
   * 
   * @return Java array for all thread Ids
   */
  public long[] findAllThreadIds() throws AttributeNotFoundException,
      InstanceNotFoundException, MBeanException, ReflectionException,
      IOException
  {
    return (long[]) mServerConnection.getAttribute(mThreadObjectName,
        "AllThreadIds"); //$NON-NLS-1$
  }

  /**
   * For all thread Ids retrieves the CompositeData instances
   */
  public List<CompositeData> getThreadsInfo(long[] threadIds)
      throws AttributeNotFoundException, InstanceNotFoundException,
      MBeanException, ReflectionException, IOException
  {
    CompositeData data;

    // A null id array gives null, not an empty list. Threads that ended before their info was read
    // are left out, so the list can be shorter than the array.
    if (threadIds != null)
    {
      List<CompositeData> compositeData = new ArrayList<CompositeData>();

      for (long id : threadIds)
      {
        data = getThreadInfo(id, mStackTraceDepth);
        if (null != data)
          compositeData.add(data);
      }

      return compositeData;
    }

    return null;
  }

  /**
   * Gets the CompositeData instance of a currently running JVM thread
   * 
   * @param threadId
   *          The thread Id
   * @return The ThreadInfo CompositeData instance
   */
  public CompositeData getThreadInfo(long threadId, int depth)
      throws InstanceNotFoundException, MBeanException, ReflectionException,
      IOException
  {
    // The signature strings name primitive types, so the call resolves to the getThreadInfo(long,
    // int) operation. Boxed type names would not match it.
    return (CompositeData) mServerConnection.invoke(mThreadObjectName,
        "getThreadInfo", new Object[]
        { threadId, depth }, new String[]
        { "long", "int" }); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
  }

  /**
   * Retrieves the CompositeData instance of a Thread stacktrace by a given
   * thread ID
   * 
   * @param threadId
   *          The thread Id
   * @return The stack trace as an array of CompositeData instances
   */
  public CompositeData[] getThreadStackTrace(long threadId)
      throws InstanceNotFoundException, MBeanException, ReflectionException,
      IOException
  {
    // The thread must still be alive; for an ended thread data is null.
    CompositeData data = getThreadInfo(threadId, mStackTraceDepth);
    return (CompositeData[]) data.get("stackTrace"); //$NON-NLS-1$
  }

}
