package com.talrero.caf.faces.data.portal.system;

import com.talrero.caf.faces.data.ContentProviderException;
import com.talrero.caf.faces.data.IRefreshableContentProvider;
import com.talrero.caf.faces.data.object.ListTableContentProvider;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.cluster.IClusterPartitionProvider;
import com.talrero.portal.system.cluster.IClusterProvider;
import com.talrero.portal.system.cluster.IPartition;

import java.net.URL;
import java.util.ArrayList;

/**
 * A content provider for a table of the cluster's partitions.
 */
public class ClusterPartitionsTableContentProvider extends ListTableContentProvider
	implements IRefreshableContentProvider
{

	/**
	 * Constructor loads the partition list.
	 */
	public ClusterPartitionsTableContentProvider()
	{
		super();
		// The list is loaded here, so a cluster failure surfaces from the constructor as
		// ContentProviderException.
		refresh();
	}

	/**
	 * @return the URL of the current partition.
	 * @throws Exception
	 */
	public URL getPartitionURL() throws Exception
	{
		// Reads from the current row, which must be an IPartition.
		return getPartition().getFrontEndURL();
	}

	public int getNumberServersOnPartition(){
		return getPartition().getNumberServers();
	}

	/**
	 * @return the current row (partition)
	 */
	protected IPartition getPartition()
	{
		return (IPartition) getCurrentRow();
	}

	/**
	 * @return the partition name of the row data, or <tt>null</tt> if it is not a partition
	 */
	protected String calculateRowId(int index, Object data)
	{
		// Rows are keyed by partition name. Rows that are not partitions get a null ID.
		String rowId = null;
		if (data instanceof IPartition)
		{
			rowId = ((IPartition)data).getPartitionName();
		}
		return rowId;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected IPartition newRow()
	{
		IClusterProvider cp = (IClusterProvider) PortalSystem.getComponentProvider(IClusterProvider.class);
		IClusterPartitionProvider clusterPartitionProvider = cp.getClusterPartitionProvider();

		IPartition partition = clusterPartitionProvider.createPartition();
		return partition;
	}

	/**
	 * Method to load the list of partition information from the cluster config.
	 * @throws ContentProviderException
	 */
	public void refresh() throws ContentProviderException
	{
		try
		{
			IClusterProvider cp = (IClusterProvider) PortalSystem.getComponentProvider(IClusterProvider.class);
			// The partition provider is reloaded first so the list reflects the current cluster
			// configuration. The partitions are copied into a new list that this provider owns.
			cp.reloadClusterPartitionProvider();
			setList(new ArrayList<IPartition>(cp.getPartitions()));
		}
		catch (Exception e)
		{
			// Every failure, checked or not, is wrapped so callers handle one exception type.
			throw new ContentProviderException(e);
		}

	}

	/**
	 * Refreshing happens only on an explicit refresh() call. Auto-refresh is not supported, and
	 * the setters below have no effect.
	 */
	public boolean getNeedRefresh()
	{
		return false;
	}

	public boolean isAutoRefresh()
	{
		return false;
	}

	public void setAutoRefresh(boolean autorefresh)
			throws ContentProviderException
	{
	}

	public void setNeedRefresh(boolean needRefresh)
	{
	}

	public boolean supportsAutoRefresh()
	{
		return false;
	}

}
