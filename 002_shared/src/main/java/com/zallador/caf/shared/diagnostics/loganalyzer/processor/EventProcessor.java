package com.zallador.caf.shared.diagnostics.loganalyzer.processor;

import com.zallador.caf.shared.diagnostics.loganalyzer.model.log4j.Event;

/**
 * Provides an interface for a processor of log4j {@link Event}s.
 * {@link #process(Event)} will be called for each {@link Event} and can be used
 * to prepare data to be returned to by {@link #report()}.
 * 
 * 
 */
public interface EventProcessor
{

  /**
   * Processes the <code>event</code>. The representation of the processed data
   * is not defined by this interface.
   * 
   * @param event
   */
  void process(Event event);

  /**
   * Returns a report of processed data.
   * 
   * @return a implementation specific representation of the processed data
   */
  Object report();
}
