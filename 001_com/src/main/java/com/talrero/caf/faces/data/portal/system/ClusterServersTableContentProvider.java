/*
 * Backs an admin table of cluster servers, keeping the row list in step with the cluster
 * provider's configuration and holding live status per server. Rows are servers from the cluster
 * provider, and a map keyed by server name holds each server's ping result, session count and
 * active user count. A refresh rebuilds both by pinging every row, and pinging goes through named
 * commands run locally for this node or sent remotely for others. Several getters read the current
 * row, so they depend on where the table cursor sits; cluster-wide actions move the cursor and put
 * it back afterwards.
 */
package com.talrero.caf.faces.data.portal.system;

import com.talrero.caf.faces.data.ContentProviderException;
import com.talrero.caf.faces.data.IRefreshableContentProvider;
import com.talrero.caf.faces.data.ITransactionalContentProvider;
import com.talrero.caf.faces.data.object.ListTableContentProvider;
import com.talrero.caf.faces.util.LogUtils;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.IContextProvider;
import com.talrero.portal.bizPolicy.IPrincipalData;
import com.talrero.portal.bizPolicy.biz.system.IPingInfo;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.ICommandManager;
import com.talrero.portal.framework.auth.IAuthInfo;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.view.IView;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.cluster.IClusterProvider;
import com.talrero.portal.system.cluster.IServer;

import java.net.ConnectException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Portal cluster servers table content provider.
 */
public class ClusterServersTableContentProvider extends
		ListTableContentProvider implements
		ITransactionalContentProvider, IRefreshableContentProvider {

	private static final long serialVersionUID = -6505232271671754540L;
	
	/**
	 * Looked up once per instance; every add, remove, save and "this server" check goes through
	 * it.
	 */
	private IClusterProvider provider = (IClusterProvider)PortalSystem.getComponentProvider(IClusterProvider.class);
	
	/**
	 * Keyed by server name, the same value used as row id, so entries line up with rows; cleared
	 * and rebuilt on each refresh.
	 */
	private Map<String, ServerInfo> serverInfos = new HashMap<String, ServerInfo>();
	
	/**
	 * Host name of the client that opened this provider; sessions coming from that host are not
	 * counted as active users. Stays empty if it can't be found.
	 */
	private String currentClientLocation = "";
	
	/**
	 * User ids as strings, compared against each session's user id when counting active users.
	 */
	private Set<String> ignoreUsers = new HashSet<String>();
	
	/**
	 * initPing must run first: refresh pings every server, and the active user count reads the
	 * ignored users and client location set here.
	 */
	public ClusterServersTableContentProvider() {
		initPing();
		refresh();
	}
	
	@Override
	protected String calculateRowId(int rowIndex, Object row) {
		if (row instanceof IServer) {
			return ((IServer)row).getServerName();
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	@Override
    protected IServer newRow() {
        // Used by the base class when a row is created, so the new row is a server object built by
        // the cluster provider.
        IServer server = provider.createServer();
        return server;
    }
	
	/*
     * (non-Javadoc)
     * 
     * @see com.talrero.caf.faces.data.object.ListTableContentProvider#
     * createRow()
     */
	@Override
    public void createRow() {
        // The base class adds the new row and points the cursor at it, so getServer then gives
        // that server to register with the provider.
        super.createRow();
        try {
        	provider.addServer(getServer());
        } catch (PortalException e) {
            throw new ContentProviderException(e);
        }
    }

	@Override
    public void deleteRow() {
    	// Taken before the base call, because once the row is removed the cursor no longer points
    	// at this server.
    	IServer server = getServer();
        super.deleteRow();
        try {
            provider.removeServer(server);
        } catch (PortalException e) {
            throw new ContentProviderException(e);
        }
    }
	
    public void restartServer() throws Exception {
        // Read before scheduling, since the cursor may have moved by the time the task runs.
        final IServer server = getServer();
        
        // One thread is used for one task that runs after five seconds. Calling shutdown right
        // after scheduling still lets the delayed task run, because that is the default for
        // scheduled executors, and the thread ends once it is done.
        ScheduledExecutorService ses = Executors.newSingleThreadScheduledExecutor();
        ses.schedule(new Callable<Void>() {
            public Void call() throws Exception {
    			invokeRemoteCommand(server, "restart", Collections.emptyMap());
            	return null;
            }
        }, 5, TimeUnit.SECONDS);
        ses.shutdown();
    }
    
    public void restartCluster() throws Exception {
        // The command is sent to the local node, not to the selected row.
        final IServer server = provider.getServer();
        
        ScheduledExecutorService ses = Executors.newSingleThreadScheduledExecutor();
        ses.schedule(new Callable<Void>() {
            public Void call() throws Exception {
    			invokeRemoteCommand(server, "restartcluster", Collections.emptyMap());
            	return null;
            }
        }, 5, TimeUnit.SECONDS);
        ses.shutdown();
    }

    public void shutdownServer() throws Exception {
        final IServer server = getServer();
        
        ScheduledExecutorService ses = Executors.newSingleThreadScheduledExecutor();
        ses.schedule(new Callable<Void>() {
            public Void call() throws Exception {
    			invokeRemoteCommand(server, "shutdown", Collections.emptyMap());
            	return null;
            }
        }, 5, TimeUnit.SECONDS);
        ses.shutdown();
    }
    
    public void shutdownCluster() throws Exception {
        // The row walk runs inside the delayed task, so it moves this provider's cursor on the
        // executor thread when it runs.
        ScheduledExecutorService ses = Executors.newSingleThreadScheduledExecutor();
        ses.schedule(new Callable<Void>() {
            public Void call() throws Exception {
            	forEachServer(new IServerAction() {
					public void action(IServer server) throws Exception {
						// Only servers whose last ping gave a result are sent the command, so
						// stale status can skip a server or include one that has since gone down.
						if (isServerOnline(server)) {
							invokeRemoteCommand(server, "shutdown", Collections.emptyMap());
						}
					}
            	});
            	return null;
            }
        }, 5, TimeUnit.SECONDS);
        ses.shutdown();
    }
    
    private interface IServerAction {
    	void action(IServer server) throws Exception;
    }
	
	/**
	 * Cached status for one server; -1 in the counts means unknown and a null ping result means
	 * offline.
	 */
	public class ServerInfo {
		IServer server;
		IPingInfo pingResult = null;
		int numberOfSessions = -1;
		int activeUsers = -1;
		
		public ServerInfo(IServer server) {
			this.server = server;
			// Building the object pings the server at once, so a new entry is never empty.
			refresh();
		}
		
		public void refresh() {
			// All values are reset first, so an inactive server ends up offline with unknown
			// counts.
			pingResult = null;
			numberOfSessions = -1;
			activeUsers = -1;
			
			if (server.isActive(true)) {
				if (server.getType() == IServer.ServerType.IS) {
					// For integration server just put dummy info.
					numberOfSessions = 0;
					activeUsers = 0;
					pingResult = new IPingInfo() {
						public IPingInfo getStartupInfo() {
							return null;
						}
						public String getNodeName() {
							return server.getServerName();
						}
						public long getMaxMemory() {
							return 0;
						}
						public int getHttpsPort() {
							return server.getHttpsPort();
						}
						public int getHttpPort() {
							return server.getHttpPort();
						}
						public String getHost() {
							return server.getHttpHost();
						}
						public String getFrontEndUrl() {
							return server.getClusterProvider().getFrontEndUrl().toString();
						}
						public long getFreeMemory() {
							return 0;
						}
						public String[] getClusterRoles() {
							return server.getAssignedRoles();
						}
						public double getUptime() {
							return 0;
						}
					};
				} else {
					try {
						Map<String, String> parameters = new HashMap<String, String>();
						parameters.put("structredResult", "true");
						// A null result, such as when no context can be had, leaves the server
						// offline without an exception.
						pingResult = (IPingInfo)invokeRemoteCommand(server, "ping", parameters);
						List<?> sessionList = (List<?>)invokeRemoteCommand(server, "getcontextviewlist", new HashMap<String, Object>());
						// A null session list keeps both counts at -1.
						numberOfSessions = sessionList != null ? sessionList.size() : -1;
						activeUsers = numberOfSessions;
						
						// active user calculation
						if (activeUsers > 0) {
							Iterator<?> sessionIterator =  sessionList.iterator();
							while (sessionIterator.hasNext()) {
								IView v = (IView)sessionIterator.next();
								Object clientLocation = v.getProperty("clientLocation");
								Object userId = v.getProperty("userID").toString();// compared as string
								// Sessions are subtracted that belong to an ignored user or come
								// from the viewer's host. Example: 5 sessions, 2 by ignored users
								// and 1 from the current host gives 2, and a session matching both
								// is subtracted once.
								if (ignoreUsers.contains(userId) || currentClientLocation.equals(clientLocation)) {
									activeUsers--;
								}
							}
						}
					} catch (Throwable t) {
						// Any failure, including a bad cast or a remote error, marks the server
						// inactive in the configuration and leaves it offline, so later refreshes
						// skip the remote calls until it is made active again.
						LogUtils.log(LogUtils.LEVEL_WARN, server.getServerName() + " is unavailable", t);
						try {
							server.setActive(false);
						} catch (Exception e) {
							LogUtils.log(LogUtils.LEVEL_WARN, "unregister error", t);
						}
						pingResult = null;
					}
				}
			}
		}
		
		public boolean isOnline() {
			return pingResult != null;
		}
	}
	
	/**
	 * Pings the server at the cursor. The first call makes the entry, whose constructor pings, and
	 * later calls refresh it in place.
	 */
	public void pingServer() {
		IServer server = getServer();
		ServerInfo serverInfo = serverInfos.get(server.getServerName());
		if (serverInfo == null) {
			serverInfos.put(server.getServerName(), new ServerInfo(server));
		} else {
			serverInfo.refresh();
		}
	}
	
	public void pingServer(IServer server) {
		ServerInfo serverInfo = serverInfos.get(server.getServerName());
		if (serverInfo == null) {
			serverInfos.put(server.getServerName(), new ServerInfo(server));
		} else {
			serverInfo.refresh();
		}
	}
	
	/**
	 * Collects the ids of five built-in users found by URI, plus the current user, into
	 * ignoreUsers, and resolves the current client's remote address to a host name. An unknown
	 * host or a portal error stops the steps that remain and keeps what was already added; other
	 * exceptions reach the constructor.
	 */
	private void initPing() {
		// initialize set of ignored users
		try {
			Object o = PortalSystem.getPortalSystem().lookup(PortalSystem.getPortalSystem().acquireURI("dir.admin.user"));
			if (o instanceof IThing) {
				this.ignoreUsers.add(((IThing)o).getThingID().toString());
			}
			o = PortalSystem.getPortalSystem().lookup(PortalSystem.getPortalSystem().acquireURI("dir.guest.user"));
			if (o instanceof IThing) {
				this.ignoreUsers.add(((IThing)o).getThingID().toString());
			}
			o = PortalSystem.getPortalSystem().lookup(PortalSystem.getPortalSystem().acquireURI("webm.system.user"));
			if (o instanceof IThing) {
				this.ignoreUsers.add(((IThing)o).getThingID().toString());
			}
			o = PortalSystem.getPortalSystem().lookup(PortalSystem.getPortalSystem().acquireURI("webm.cluster.user"));
			if (o instanceof IThing) {
				this.ignoreUsers.add(((IThing)o).getThingID().toString());
			}
			o = PortalSystem.getPortalSystem().lookup(PortalSystem.getPortalSystem().acquireURI("fabric.admin.user"));
			if (o instanceof IThing) {
				this.ignoreUsers.add(((IThing)o).getThingID().toString());
			}
			IContextProvider cp = (IContextProvider)PortalSystem.getComponentProvider(IContextProvider.class);
			// False asks for an existing context only; without one, the current user and client
			// location are not recorded.
			IContext c = cp.acquireContext(false);
			if (c != null) {
				this.ignoreUsers.add(c.getUserID().toString());
				IPrincipalData principalData = c.getInternalPrincipalData();
				if (principalData instanceof IAuthInfo) {
					IAuthInfo authInfo = (IAuthInfo)principalData;
					InetAddress inetAddr = null;
					inetAddr = InetAddress.getByName(authInfo.getRemoteAddr());
					// the host name is used as client location
					this.currentClientLocation = inetAddr.getHostName();
				}
			}	
		} catch (UnknownHostException uhe) {				
		} catch (PortalException pe) {			
		}
	}
	
	/**
	 * Refreshes or creates status for every row, with the local node last.
	 */
	public void pingCluster() throws Exception {
		forEachServer(new IServerAction() {
			public void action(IServer server) throws Exception {
				pingServer(server);
			}
		});
	}
	
	/**
	 * Runs the action on each row except the local node, then on the local node. The cursor is set
	 * to the local node's row while the action runs and put back to its starting index in the
	 * finally block, even if the action throws.
	 */
	private void forEachServer(IServerAction action) throws Exception {
		int index = getRowIndex();
		try {
			setRowIndex(0);
			int thisServerIndex = -1;
	        while (isRowAvailable()) {
	        	if (!isThisServer()) {
		        	action.action(getServer());
	        	} else {
	        		thisServerIndex = getRowIndex();
	        	}

	            setRowIndex(getRowIndex() + 1);
	        }
	        
	        // finally handle this server
	        setRowIndex(thisServerIndex);
	        // This uses the provider's own server object rather than the row, and it runs even
	        // when no row matched this node.
	        action.action(provider.getServer());
		} finally {
			setRowIndex(index);
		}
	}
	
	/**
	 * Matches by name against the local node; false when the cursor is on no row.
	 */
	public boolean isThisServer() {
		IServer server = getServer();
		if (server != null) {
			return provider.getServer().getServerName().equals(server.getServerName());
		}
		return false;
	}
	
	public IServer.ServerType getServerType() {		
		// With no current row this falls back to MWS, so type checks in the table still get a
		// value.
		return Optional.ofNullable(getServer())
				.map(e -> e.getType())
				.orElse(IServer.ServerType.MWS);
	}
	
	public boolean isServerOnline() {
		return getServerPingInfo() != null;
	}
	
	public boolean isServerOnline(IServer server) {
		return getServerPingInfo(server) != null;
	}
	
	/**
	 * Null for a null server, a server never pinged, or one that is offline.
	 */
	public IPingInfo getServerPingInfo(IServer server) {
		if (server == null) {
			return null;
		}
		ServerInfo serverInfo = serverInfos.get(server.getServerName());
		if (serverInfo == null) {
			return null;
		}
		return serverInfo.pingResult;
	}
	
	public IPingInfo getServerPingInfo() {
		IServer server = getServer();
		if (server == null) {
			return null;
		}
		ServerInfo serverInfo = serverInfos.get(server.getServerName());
		if (serverInfo == null) {
			return null;
		}
		return serverInfo.pingResult;
	}
	
	/**
	 * Same lookups as getServerPingInfo, returning -1 where that returns null.
	 */
	public long getServerNumberOfSessions() {
		IServer server = getServer();
		if (server == null) {
			return -1;
		}
		ServerInfo serverInfo = serverInfos.get(server.getServerName());
		if (serverInfo == null) {
			return -1;
		}
		return serverInfo.numberOfSessions;
	}
	
	public long getServerNumberOfActiveUsers() {
		IServer server = getServer();
		if (server == null) {
			return -1;
		}
		ServerInfo serverInfo = serverInfos.get(server.getServerName());
		if (serverInfo == null) {
			return -1;
		}
		return serverInfo.activeUsers;
	}
	
	public String getServerURL() {
		IPingInfo pingInfo = getServerPingInfo();
		if (pingInfo != null) {
			try {
				if (pingInfo.getHttpPort() > 0) {
					return new URL("http", pingInfo.getHost(), pingInfo.getHttpPort(), "/").toString();
				} else if (pingInfo.getHttpsPort() > 0) {
					return new URL("https", pingInfo.getHost(), pingInfo.getHttpsPort(), "/").toString();
				}
			} catch (MalformedURLException e) {}
		}
		return "#";
	}
	
	public String getServerFreeMemory() {
		IPingInfo pingInfo = getServerPingInfo();
		if (pingInfo != null && pingInfo.getMaxMemory() > 0) {
			// Percentage in whole numbers by integer division, plus free memory in MB. Example:
			// 256 MB free of 1024 MB max gives "25% (256 MB)". A max of zero or less gives "N/A",
			// which avoids dividing by zero.
			int free = Math.round(pingInfo.getFreeMemory()*100 / pingInfo.getMaxMemory());
			return String.valueOf(free) + "% " + "(" + pingInfo.getFreeMemory()/1024/1024 +" MB)";
		} else {
			return "N/A";
		}
	}
	
	private Object invokeRemoteCommand(IServer server, String commandName, Map<String, ?> properties) throws Exception {
		IContextProvider cp = (IContextProvider)PortalSystem.getComponentProvider(IContextProvider.class);
		// True lets the provider create a context when none exists; if it still gives none, the
		// command is skipped and null returned.
		IContext context = cp.acquireContext(true);
		if (context == null) {
			return null;
		}
		ICommandManager cm = (ICommandManager)PortalSystem.getComponentProvider(ICommandManager.class);
		ICommand command = cm.getCommand(context, commandName);
		if (command == null) {
			throw new IllegalStateException("command is not deployed: " + commandName);
		}
		
		// Prepare properties
		ICommandBean commandBean = command.createBean(context, new HashMap<String, Object>(properties));
		
		// The local node runs the command in this process; any other server is reached through the
		// command manager.
		if (provider.getServer().getServerName().equals(server.getServerName())) {
			return command.handle(context, commandBean);
		} else {
			Object result = null;
			try {
				// First tries using the server's startup version as target.
				result = cm.invokeRemoteCommand(context, command, commandBean, server.getStartupVersion());
			} catch (BizException origException) {
				// if the connection was refused, retry with the server itself
				if (origException.getTargetException() != null && origException.getTargetException().getCause() instanceof ConnectException) {
					try {
						result = cm.invokeRemoteCommand(context, command, commandBean, server);	
					} catch (Exception e) {
						throw new ContentProviderException(origException);
					}
				} else {
					throw origException;
				}
			}
			return result;
		}
	}
	
	private IServer getServer() {
		// The row under the cursor, or null when there is none.
		return (IServer)getCurrentRow();
	}

	/*
     * (non-Javadoc)
     * 
     * @see com.talrero.caf.faces.data.ITransactionalContentProvider#
     * applyChanges()
     */
	/*
	 * Always set https host name property to http host name.
	 */
    public void applyChanges() throws ContentProviderException {
        // Copies every server's HTTP host into its HTTPS host, then validates and saves the
        // configuration. Any failure on the way is wrapped, and the file is not saved if
        // validation throws.
        try {
        	for (IServer server : provider.getServers()) {
        		server.setHttpsHost(server.getHttpHost());
        	}
            provider.validateConfiguration();
            provider.persistConfigFile(true);
        } catch (Exception e) {
            throw new ContentProviderException(e);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.talrero.caf.faces.data.ITransactionalContentProvider#
     * cancelChanges()
     */
    public void cancelChanges() throws ContentProviderException {
    	try {
    		// Discards edits by reloading rows from the provider and pinging every server again.
    		refresh();
    	} catch (Exception e) {
    		throw new ContentProviderException(e);
    	}
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.talrero.caf.faces.data.IRefreshableContentProvider#refresh()
     */
    public void refresh() throws ContentProviderException {
    	try {
    		// The list is copied so that row edits don't change the provider's own collection
    		// directly.
    		setList(new ArrayList<IServer>(provider.getServers()));
    		
    		serverInfos.clear();
    		// Status is cleared before the ping so that servers no longer configured leave no
    		// entries behind.
    		pingCluster();
    	} catch (Exception e) {
    		throw new ContentProviderException(e);
    	}
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see com.talrero.caf.faces.data.IRefreshableContentProvider#
     * getNeedRefresh
     */
    public boolean getNeedRefresh() {
        // Refresh happens only on explicit calls to refresh, cancelChanges or the constructor.
        return false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.talrero.caf.faces.data.IRefreshableContentProvider#
     * isAutoRefresh()
     */
    public boolean isAutoRefresh() {
        return false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.talrero.caf.faces.data.IRefreshableContentProvider#
     * supportsAutoRefresh()
     */
    public boolean supportsAutoRefresh() {
        return false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.talrero.caf.faces.data.IRefreshableContentProvider#
     * setAutoRefresh(boolean)
     */
    public void setAutoRefresh(boolean autorefresh)
        throws ContentProviderException {
        /*
         * DO NOTHING
         */
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.talrero.caf.faces.data.IRefreshableContentProvider
     * #setNeedRefresh (boolean)
     */
    public void setNeedRefresh(boolean needRefresh) {
        /*
         * DO NOTHING
         */
    }
    
    /**
     * Every call builds a new provider, which pings the whole cluster before returning.
     */
    public static ClusterServersTableContentProvider getClusterServersTableContentProvider(){
    	// each caller gets its own instance, since cursor, server infos and ignored users are per user
		return new ClusterServersTableContentProvider();
    }

}
