package com.talrero.caf.faces.example;

import com.sun.faces.config.ConfigureListener;
import com.talrero.caf.faces.data.attachments.MimeUtil;
import com.talrero.caf.faces.data.dir.PrincipalModelFactory;
import com.talrero.portal.framework.IWebApplication;
import com.talrero.portal.framework.presentation.IMimeUtil;
import com.talrero.portal.standin.PortalFilter;
import com.talrero.portal.standin.PortalStandIn;
import com.talrero.portal.standin.WebApplication;
import com.talrero.portal.system.PortalSystem;
import com.zallador.mws.osgi.MWSServiceHelper;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.EnumSet;

import javax.faces.webapp.FacesServlet;
import javax.servlet.DispatcherType;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.util.resource.Resource;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * The example host: the portal stand-in seeded from portal-seed.xml, and an embedded Jetty on 127.0.0.1 whose
 * FacesServlet (Mojarra) serves the pages of the class path folder "pages" (*.xhtml); the server is the portal's
 * front end. The models and providers the pages show are the managed beans of META-INF/faces-config.xml.
 */
public class ExampleHost {
    private ExampleHost() {
    }

    /**
     * @param args the port (default: the system property "port", else 8080)
     */
    public static void main(String[] args) throws Exception {
        // A non-numeric first argument throws NumberFormatException.
        int port = (args.length > 0) ? Integer.parseInt(args[0]) : Integer.getInteger("port", 8080);
        Server server = start(port);
        // The bound port is printed, so a start on port 0 shows the port actually taken.
        System.out.println("Example host on http://127.0.0.1:" + port(server) + "/index.xhtml");
        // This blocks until the server stops.
        server.join();
    }

    /**
     * Seeds the portal stand-in and starts the server.
     *
     * @param port the port; 0 takes a free one
     */
    public static Server start(int port) throws Exception {
        try (InputStream seed = ExampleHost.class.getResourceAsStream("/portal-seed.xml")) {
            PortalStandIn.start(seed);
        }
        // PrincipalModelFactory registers itself with PrincipalProviderFactory when its class is loaded
        Class.forName(PrincipalModelFactory.class.getName());
        // The server listens on the loopback address only.
        Server server = new Server(new InetSocketAddress("127.0.0.1", port));
        // Without AnnotationConfiguration in the server's list, Jetty does not scan the container
        // classes for annotations. The jar pattern below picks which classes those are.
        Configuration.ClassList.setServerDefault(server).addBefore(
                "org.eclipse.jetty.webapp.JettyWebXmlConfiguration",
                "org.eclipse.jetty.annotations.AnnotationConfiguration");
        WebAppContext webApp = new WebAppContext();
        webApp.setContextPath("/");
        webApp.setBaseResource(Resource.newClassPathResource("/pages"));
        // the annotated faces classes of 001_com and of this example, as jars or as class folders
        webApp.setAttribute("org.eclipse.jetty.server.webapp.ContainerIncludeJarPattern",
                ".*/001_com[^/]*\\.jar$|.*/001_com/target/classes/?$|.*/001_com/example/target/classes/?$");
        // No web.xml declares the FacesServlet, so Mojarra is told to load its configuration
        // regardless.
        webApp.setInitParameter("com.sun.faces.forceLoadConfiguration", "true");
        webApp.setInitParameter("com.sun.faces.expressionFactory", "com.sun.el.ExpressionFactoryImpl");
        // Date and time converters use the JVM's time zone instead of GMT.
        webApp.setInitParameter("javax.faces.DATETIMECONVERTER_DEFAULT_TIMEZONE_IS_SYSTEM_TIMEZONE", "true");
        // an empty field is submitted as null, as the beans' checks of required values expect
        webApp.setInitParameter("javax.faces.INTERPRET_EMPTY_STRING_SUBMITTED_VALUES_AS_NULL", "true");
        webApp.addEventListener(new ConfigureListener());
        // The filter wraps only direct requests, not forwards or includes.
        webApp.addFilter(PortalFilter.class, "/*", EnumSet.of(DispatcherType.REQUEST));
        // The FacesServlet is loaded when the application starts, not on the first page request.
        webApp.addServlet(FacesServlet.class, "*.xhtml").setInitOrder(1);
        server.setHandler(webApp);
        server.start();
        // the host's web application is the portal's default portlet application (PortalFacesContextFactory)
        ((WebApplication) PortalSystem.getComponentProvider(IWebApplication.class)).getPortletContainer()
                .register("wm_cafsystem", webApp.getServletContext(), webApp.getClassLoader());
        MWSServiceHelper.registerService(IMimeUtil.class, new MimeUtil());
        return server;
    }

    /**
     * @return the port the server listens on
     */
    public static int port(Server server) {
        // The Server made from an address has a single ServerConnector, so the first connector is
        // that one.
        return ((ServerConnector) server.getConnectors()[0]).getLocalPort();
    }
}
