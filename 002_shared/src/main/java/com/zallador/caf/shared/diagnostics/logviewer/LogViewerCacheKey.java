package com.zallador.caf.shared.diagnostics.logviewer;

import java.io.File;
import java.io.Serializable;

/**
 * Key for the log viewer cache
 *
 */

public final class LogViewerCacheKey implements Serializable
{

	private static final long serialVersionUID = 1L;
	//file name; uniquely identify the log file
	private final String fileName;
	//last modified date;if this is different from the file then the file has been changed from outside
	private final long fileTimeStamp;
	//last parsed date
	private long lastParcedDate;
	//first parsed date
	private long firstParcedDate;
	
	
	public long getLastParcedDate()
  {
  	return lastParcedDate;
  }

	public void setLastParcedDate(long lastParcedDate)
  {
  	this.lastParcedDate = lastParcedDate;
  }

	public long getFirstParcedDate()
  {
  	return firstParcedDate;
  }

	public void setFirstParcedDate(long firstParcedDate)
  {
  	this.firstParcedDate = firstParcedDate;
  }

	public LogViewerCacheKey(File file)
	{
		// The absolute path lets relative and absolute names of the same file give equal keys; the
		// timestamp is read from the file at the moment the key is made.
		fileName = file.getAbsolutePath();
		fileTimeStamp = file.lastModified();
	}

	public String getFileName()
	{
		return fileName;
	}

	public long getFileTimeStamp()
	{
		return fileTimeStamp;
	}
  
	/**
	 * Identity uses the file name only, so a key for a changed file still finds the old entry; the
	 * cache manager then compares timestamps itself. The parsed dates are not part of identity
	 * either.
	 */
	@Override
  public boolean equals(Object obj)
	{
		if (obj instanceof LogViewerCacheKey)
		{
			LogViewerCacheKey entry = (LogViewerCacheKey) obj;
			return fileName.equals(entry.fileName);
		}

		return false;
	}
  
  @Override
  public int hashCode()
  {
		final int prime = 31;
		int result = 1;
		result = prime * result + fileName.hashCode();
		return result;
  }
  
	@Override
  public String toString()
  {
		return "file: " + fileName + " last modified: " + fileTimeStamp;
  }
  
  
}
