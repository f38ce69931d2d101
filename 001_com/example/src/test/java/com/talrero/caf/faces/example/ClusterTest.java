package com.talrero.caf.faces.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talrero.caf.faces.bean.ClusterInfoBean;
import com.talrero.caf.faces.data.ContentProviderException;
import com.talrero.caf.faces.data.portal.system.ClusterServersTableContentProvider;
import com.talrero.portal.bizPolicy.IContextProvider;
import com.talrero.portal.standin.Cluster;
import com.talrero.portal.standin.ClusterServer;
import com.talrero.portal.standin.Store;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.cluster.IClusterProvider;
import com.talrero.portal.system.cluster.IServer;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The cluster page, ClusterInfoBean and the servers and partitions tables, over the seed's cluster: node1 (this
 * server; sessions of admin, of alice from this machine and of bob), node2 (carol's session) and node3 (down); the
 * partition "default" holds node1 and node2, "reports" node3. Each test starts from the seeded cluster.
 */
class ClusterTest {
    @BeforeEach
    void seedCluster() throws Exception {
        Host.get(Host.browser(), "/index.xhtml");
        // A new Cluster over the first stored cluster replaces whatever cluster a test installed,
        // such as the one the first test sets.
        PortalSystem.setComponentProvider(IClusterProvider.class, new Cluster(Store.instance().all("cluster").get(0)));
    }

    @AfterEach
    void leaveThread() {
        // the tables' commands make a context current for the thread
        PortalSystem.getComponentProvider(IContextProvider.class).setCurrentContext(null);
    }

    @Test
    void pageShowsFrontEndUrlsServersWithTheirActiveUsersAndPartitions() throws Exception {
        String page = Host.get(Host.browser(), "/cluster.xhtml");

        assertEquals("http://localhost:8080|https://localhost:8443", Host.find(page, "<p id=\"frontEnd\">([^<]*)</p>"));
        // of node1's sessions only bob's counts: admin is a system user, alice came from this client's machine
        assertEquals("[node1|true|3|1|http://localhost:8080/, node2|true|1|1|http://localhost:8081/, "
                + "node3|false|-1|-1|#]", Host.find(page, "<p id=\"servers\">([^<]*)</p>"));
        assertEquals("[default|http://localhost:8080|2, reports|http://localhost:8090|1]",
                Host.find(page, "<p id=\"partitions\">([^<]*)</p>"));
        // nor is the reader's own session counted
        page = Host.get(Host.browser(), "/cluster.xhtml?username=bob&password=bob");
        // Signed in as bob, his own session drops node1's active users from 1 to 0.
        assertTrue(Host.find(page, "<p id=\"servers\">([^<]*)</p>").startsWith("[node1|true|3|0|"), page);

        PortalSystem.setComponentProvider(IClusterProvider.class, new Cluster(Store.instance().create("cluster", null,
                "no secure front end", Map.of("frontEndUrl", "http://localhost:8080"))));
        // With no secure front end the value is "", not null.
        assertEquals("", new ClusterInfoBean().getSecureFrontEndUrl());
    }

    @Test
    void serversAreAddedEditedRemovedAndApplied() throws Exception {
        ClusterServersTableContentProvider servers = new ClusterServersTableContentProvider();
        // Rows made, edited or deleted are held by the table until applyChanges.
        servers.createRow();
        ClusterServer added = (ClusterServer) servers.getCurrentRow();
        added.setServerName("node4");
        added.setHttpHost("localhost");
        added.setHttpPort(8091);
        added.setPartition("reports");
        // Rows are chosen by server name.
        servers.setRowId("node2");
        ((ClusterServer) servers.getCurrentRow()).setPartition("reports");
        servers.setRowId("node3");
        servers.deleteRow();
        assertEquals(List.of("default|http://localhost:8080|2", "reports|http://localhost:8090|1"), partitions(),
                "the written configuration is unchanged until applied");

        servers.applyChanges();
        // node1 alone stays in default, while node2 and node4 join reports and node3 leaves it.
        assertEquals(List.of("default|http://localhost:8080|1", "reports|http://localhost:8090|2"), partitions());
        servers = new ClusterServersTableContentProvider();
        servers.setRowId("node4");
        assertEquals(List.of("node1", "node2", "node4"),
                servers.getList().stream().map(s -> ((IServer) s).getServerName()).collect(Collectors.toList()));
        // node4 was given no https host, and it reads as its http host.
        assertEquals("localhost", servers.getValue("httpsHost"));

        // a server named like another is refused, and nothing is written
        servers.createRow();
        ((ClusterServer) servers.getCurrentRow()).setServerName("node1");
        ((ClusterServer) servers.getCurrentRow()).setHttpHost("localhost");
        // One duplicate name makes the whole apply fail.
        assertThrows(ContentProviderException.class, servers::applyChanges);
        assertEquals(List.of("default|http://localhost:8080|1", "reports|http://localhost:8090|2"), partitions());
    }

    @Test
    void pingEachServerAndTheCluster() throws Exception {
        ClusterServersTableContentProvider servers = new ClusterServersTableContentProvider();
        servers.setRowId("node2");
        // The format is a percentage followed by megabytes, for example "42% (512 MB)".
        assertTrue(servers.getServerFreeMemory().matches("\\d+% \\(\\d+ MB\\)"), servers.getServerFreeMemory());
        ((ClusterServer) servers.getCurrentRow()).setHttpPort(9081);
        // The URL shows the last ping, so the port change appears only after pingServer.
        assertEquals("http://localhost:8081/", servers.getServerURL(), "as last pinged");
        servers.pingServer();
        assertEquals("http://localhost:9081/", servers.getServerURL());
        servers.setRowId("node3");
        servers.pingServer();
        assertFalse(servers.isServerOnline());
        assertEquals("#", servers.getServerURL());
        // A server that is down shows "#" as its URL and "N/A" as its free memory.
        assertEquals("N/A", servers.getServerFreeMemory());

        // this server, once no row of the table, is still pinged with the cluster
        IServer self = PortalSystem.getComponentProvider(IClusterProvider.class).getServer();
        servers.setRowId("node1");
        servers.deleteRow();
        ((ClusterServer) self).setHttpPort(9080);
        servers.pingCluster();
        assertTrue(servers.isServerOnline(self));
        assertEquals(9080, servers.getServerPingInfo(self).getHttpPort());
    }

    @Test
    void restartAndShutDownTheCluster() throws Exception {
        ClusterServersTableContentProvider servers = new ClusterServersTableContentProvider();
        IServer self = server(servers, "node1");
        IServer node2 = server(servers, "node2");
        String version = node2.getStartupVersion();
        servers.setRowId("node1");
        servers.deleteRow();
        servers.restartCluster();
        Thread.sleep(1000); // the shut-down comes a second after the restart
        servers.shutdownCluster();

        // this server, though no row of the table, is shut down too, last
        ClusterServersTableContentProvider observer = new ClusterServersTableContentProvider();
        // The commands take effect 5 s after they are given, so the test polls instead of checking
        // once.
        await(() -> down(observer, self));
        assertTrue(down(observer, node2));
        // The restart gave node2 a new startup version before the shut-down.
        assertNotEquals(version, node2.getStartupVersion(), "node2 was restarted before");
    }

    private static List<String> partitions() throws Exception {
        return new ClusterPage().getPartitions();
    }

    private static IServer server(ClusterServersTableContentProvider servers, String name) {
        servers.setRowId(name);
        return (IServer) servers.getCurrentRow();
    }

    /** @return whether the server, pinged now, is offline */
    private static boolean down(ClusterServersTableContentProvider observer, IServer server) {
        observer.pingServer(server);
        return !observer.isServerOnline(server);
    }

    /** Waits up to 10 s for the condition (the table's commands run 5 s after they are given). */
    private static void await(Callable<Boolean> condition) throws Exception {
        // The condition is polled every 100 ms for up to 10 s, and the assert below checks it one
        // last time.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        assertTrue(condition.call());
    }
}
