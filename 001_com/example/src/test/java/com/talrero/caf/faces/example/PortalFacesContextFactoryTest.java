/*
 * Builds Faces contexts directly with PortalFacesContextFactory on the test thread, after a portal
 * context has been acquired for a user, and evaluates EL against them. This checks the user,
 * locale, roles and request scope those contexts carry. Host.start runs once before all tests so
 * the portal system and its web application exist. After each test, leave releases any current
 * FacesContext and clears the current portal context, so the next test starts with neither.
 */
package com.talrero.caf.faces.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.IContextProvider;
import com.talrero.portal.framework.IWebApplication;
import com.talrero.portal.framework.faces.context.PortalFacesContextFactory;
import com.talrero.portal.system.PortalSystem;

import java.lang.reflect.Proxy;
import java.util.Locale;

import javax.faces.context.FacesContext;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpSession;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Faces contexts made on the test thread, outside any request, for the host's web application, the portal's default
 * portlet application.
 */
class PortalFacesContextFactoryTest {
    /**
     * The same provider acquires the context in a test and clears it in leave.
     */
    private final IContextProvider contexts = PortalSystem.getComponentProvider(IContextProvider.class);

    @BeforeAll
    static void startHost() throws Exception {
        Host.start();
    }

    @AfterEach
    void leave() {
        // A test that fails before creating a context leaves none, hence the null check.
        if (FacesContext.getCurrentInstance() != null) {
            FacesContext.getCurrentInstance().release();
        }
        contexts.setCurrentContext(null);
    }

    @Test
    void aBeanIsEvaluatedForThePortalUserOutsideARequest() throws Exception {
        IContext alice = contexts.acquireContext("alice");
        FacesContext ctx = PortalFacesContextFactory.createContext();

        assertEquals("Public", eval(ctx, "#{example.resource.name}"));
        assertTrue(alice.getAttribute("example", 0) instanceof ExamplePage, "the request scope is the portal context's");
        assertEquals("alice", eval(ctx, "#{facesContext.externalContext.remoteUser}"));
        assertEquals(Locale.GERMAN, eval(ctx, "#{facesContext.externalContext.requestLocale}"));
        assertEquals(true, eval(ctx, "#{facesContext.externalContext.isUserInRole('managers')}"), "through staff");
        assertEquals(false, eval(ctx, "#{facesContext.externalContext.isUserInRole('administrators')}"));
        assertEquals(false, eval(ctx, "#{facesContext.externalContext.isUserInRole('nobody')}"));
    }

    @Test
    void theSessionHasTheServletContextTheContextIsMadeFor() throws Exception {
        contexts.acquireContext("bob");
        ServletContext host = PortalSystem.getComponentProvider(IWebApplication.class).getPortletContainer()
                .getPortletApplication("wm_cafsystem").getServletContext();
        // A dynamic proxy forwards every call to the real servlet context while being a distinct
        // object, so assertSame can tell the given context from the host's own.
        ServletContext given = (ServletContext) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { ServletContext.class }, (proxy, method, args) -> method.invoke(host, args));

        FacesContext ctx = PortalFacesContextFactory.createContext(given);

        assertSame(given, ((HttpSession) ctx.getExternalContext().getSession(true)).getServletContext());
        // An unknown application name yields null rather than an exception.
        assertNull(PortalFacesContextFactory.createContext("no_such_application"));
    }

    private static Object eval(FacesContext ctx, String expression) {
        // The expected type is Object, so values come back in their own types, such as Boolean or
        // Locale, and assertEquals compares them as such.
        return ctx.getApplication().evaluateExpressionGet(ctx, expression, Object.class);
    }
}
