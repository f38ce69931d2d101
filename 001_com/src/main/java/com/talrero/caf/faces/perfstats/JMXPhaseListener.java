/*
 * Times the invoke-application phase of each JSF request against a performance service looked up
 * through OSGi. beforePhase finds the submitted command. If the command has an action expression,
 * it registers an action named by the expression string, stores the returned token in a
 * thread-local and starts the action. afterPhase ends the action for that token and clears the
 * thread-local, so both callbacks must run on the same thread for a phase.
 */
package com.talrero.caf.faces.perfstats;

import com.zallador.mws.osgi.MWSServiceHelper;
import com.talrero.caf.faces.component.command.html.CommandUtils;
import com.talrero.rtl.util.perf.IPerfService;

import javax.el.MethodExpression;
import javax.faces.component.UICommand;
import javax.faces.component.UIComponent;
import javax.faces.event.PhaseEvent;
import javax.faces.event.PhaseId;
import javax.faces.event.PhaseListener;

/**
 * This phase listener reports the action expression of the submitted command to the
 * performance service, timing the invoke application phase.
 */
public class JMXPhaseListener implements PhaseListener
{
    private static final long serialVersionUID = 1L;
	// per-thread token of the performance action started in beforePhase
	private ThreadLocal<Object> threadToken = new ThreadLocal<Object>();
	/**
	 * Cached after the first successful lookup; while the service is unavailable it stays null and
	 * the lookup is repeated on each call.
	 */
	private IPerfService perf = null;

	public void afterPhase(PhaseEvent event)
	{
		Object token = threadToken.get();
		if (token != null) {
			IPerfService perf = getPerfService();
			if (perf != null) {
				perf.actionEnd(token, null);
			}
			// Removed even when the service has gone, so a pooled thread does not carry the token
			// into a later request.
			threadToken.remove();
		}
	}

	private IPerfService getPerfService() {
		if (perf == null) {
			perf = (IPerfService)MWSServiceHelper.lookupOSGIService(IPerfService.class);
		}
		return perf;
	}

	public void beforePhase(PhaseEvent event)
	{
        UIComponent submittedCommand = CommandUtils.getSubmittedCommand(event.getFacesContext());
        if (submittedCommand != null && submittedCommand instanceof UICommand)
        {
          UICommand cmd = (UICommand) submittedCommand;
          MethodExpression actionExpression = cmd.getActionExpression();
          if (actionExpression != null) {
  			IPerfService perf = getPerfService();
  			if (perf != null) {
  				Object token = perf.actionInit("JSF", actionExpression.getExpressionString());
  				threadToken.set(token);
  				perf.actionStart(token);
  			}
  			return;
          }
        }
        // Clears any token left on this thread when no command with an action was submitted, so
        // afterPhase then ends nothing.
        threadToken.remove();
	}

	public PhaseId getPhaseId()
	{
		return PhaseId.INVOKE_APPLICATION;
	}
}
