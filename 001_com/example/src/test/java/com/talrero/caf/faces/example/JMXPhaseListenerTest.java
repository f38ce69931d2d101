/*
 * Times a JSF action: counts the ended perf actions named #{example.run}, checks that a plain GET
 * adds none, then posts the form's Run button and expects one more action, in the JSF category and
 * lasting at least the action's 30 ms.
 */
package com.talrero.caf.faces.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talrero.portal.standin.PerfService;
import com.talrero.rtl.util.perf.IPerfService;
import com.zallador.mws.osgi.MWSServiceHelper;

import java.net.http.HttpClient;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class JMXPhaseListenerTest {
    @Test
    void anActionsInvocationIsTimed() throws Exception {
        HttpClient browser = Host.browser();
        String page = Host.get(browser, "/index.xhtml");
        // The looked-up service is cast to PerfService, whose ended actions the test reads.
        PerfService perf = (PerfService) MWSServiceHelper.lookupOSGIService(IPerfService.class);
        int before = runs(perf).size();

        Host.get(browser, "/index.xhtml");
        assertEquals(before, runs(perf).size(), "a page without a command is not timed");

        // The fields come from the first GET's page, so the post carries that page's view state;
        // adding form:run makes it a click of Run.
        Map<String, String> form = Host.form(page, "form");
        form.put("form:run", "Run");
        Host.post(browser, "/index.xhtml", form);
        List<PerfService.Action> runs = runs(perf);

        assertEquals(before + 1, runs.size());
        // The new run is the element at the old count, since it is appended after the earlier
        // ones.
        assertEquals("JSF", runs.get(before).getCategory());
        assertTrue(runs.get(before).getNanos() >= 30_000_000L, "the 30 ms action lies within the timing");
    }

    private static List<PerfService.Action> runs(PerfService perf) {
        return perf.getEndedActions().stream().filter(a -> a.getName().equals("#{example.run}"))
                .collect(Collectors.toList());
    }
}
