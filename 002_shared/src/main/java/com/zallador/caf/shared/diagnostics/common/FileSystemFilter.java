package com.zallador.caf.shared.diagnostics.common;

import com.zallador.caf.shared.diagnostics.envcapture.cmdline.CommandLineContext;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collection;

/**
 * This class is being used for filtering elements in the server's file system.
 */
public class FileSystemFilter {
	/**
	 * Separates entries of the command-line ignore list, e.g. "tmp,cache*". Entries are not
	 * trimmed.
	 */
	private static final String CL_COLLECTION_DELIMITER = ",";
	private Collection<IgnoreFileSystemElement> ignoreElements = new ArrayList<>();
	/**
	 * The default range covers every timestamp, so the date filter restricts only when from/to
	 * dates are given.
	 */
	private long beginDateRange = 0;
	private long endDateRange = Long.MAX_VALUE;
	private FilenameFilter basicFilenameFilter = new FilenameFilter() {
		@Override
		public boolean accept(File dir, String name) {
			return !ignoreFileSystemElement(name);
		}
	};
	private FilenameFilter logFilenameFilter = new FilenameFilter() {

		@Override
		public boolean accept(File dir, String name) {
			boolean ignore = ignoreFileSystemElement(name);
			// Name matching is case-sensitive, so "a.LOG" is rejected.
			return !ignore && name.endsWith(".log");
		}
	};

	/**
	 * Constructor
	 *
	 * @param clContext The context being used for initializing this instance.
	 */
	FileSystemFilter(CommandLineContext clContext) {
		init(clContext);
	}

	public static FileSystemFilter getInstance(CommandLineContext clContext) {

		FileSystemFilter instance = new FileSystemFilter(clContext);

		return instance;
	}

	/**
	 * The built-in ignore entries always apply in addition to the command-line ones. Unparsable
	 * dates make DateHelpers throw, so construction fails.
	 */
	private void init(CommandLineContext clContext) {

		// Adding by-default elements to ignore collection
		addToIgnoreFileSystemElements("hsperfdata*");
		addToIgnoreFileSystemElements("LOCKFILE");
		addToIgnoreFileSystemElements("envcapture");
		addToIgnoreFileSystemElements("anonymous*");

		// Adding elements provided in the command line.
		String ignoreFsElements = clContext.getIgnoreFsElements();
		addToIgnoreFileSystemElements(ignoreFsElements);

		String beginDateString = clContext.getFromDate();
		if (beginDateString != null)
			beginDateRange = DateHelpers.getStringDateAsLong(beginDateString);

		String endDateString = clContext.getToDate();
		if (endDateString != null)
			endDateRange = DateHelpers.getStringDateAsLong(endDateString);
	}

	// The idea here is: if the string contains an asterisk at the end -
	// Remove this asterisk, put the string into an IgnoreFileSystemElement having startsWith == true.
	// In addition add the same string into another IgnoreFileSystemElement with startsWith == false.
	private void addToIgnoreFileSystemElements(String ignoreFsElements) {
		if (null == ignoreFsElements) {
			return;
		}
		String[] elements = ignoreFsElements.split(CL_COLLECTION_DELIMITER);
		for (String e : elements) {
			// Only a trailing asterisk counts: "abc*" adds prefix "abc" and also the exact name
			// "abc*". A lone "*" gives an empty prefix, which ignores every name.
			if (e.endsWith("*")) {
				ignoreElements.add(new IgnoreFileSystemElement(true, e.substring(0, e.length() - 1)));
			}
			ignoreElements.add(new IgnoreFileSystemElement(false, e));
		}
	}

	/**
	 * Returns true on the first matching entry; prefix and exact checks are case-sensitive.
	 */
	public boolean ignoreFileSystemElement(String name) {
		for (IgnoreFileSystemElement fsElement : ignoreElements) {
			if (fsElement.useStartsWith() && name.startsWith(fsElement.getName())) {
				return true;
			}
			if (!fsElement.useStartsWith() && name.equals(fsElement.getName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns a basic {@link FilenameFilter} to filter out ignored elements.
	 */
	public FilenameFilter getBasicFilenameFilter() {
		return basicFilenameFilter;
	}

	/**
	 * Returns a {@link FilenameFilter} for log files.
	 */
	public FilenameFilter getLogFilenameFilter() {
		return logFilenameFilter;
	}

	/**
	 * Returns a {@link FileFilter} for filtering according to date and also ignored elements.
	 */
	public FileFilter getDateFileFilter() {
		return new FileFilter() {
			@Override
			public boolean accept(File pathname) {
				// File.lastModified returns 0 for a missing or unreadable file, so such files pass
				// only when no begin date is set. Both bounds are inclusive.
				long modified = pathname.lastModified();
				boolean ignore = ignoreFileSystemElement(pathname.getName());
				return !ignore && modified >= beginDateRange && modified <= endDateRange;
			}
		};
	}

	private class IgnoreFileSystemElement {
		private boolean startsWith;
		private String name;

		public IgnoreFileSystemElement(boolean useStartsWith, String name) {
			startsWith = useStartsWith;
			this.name = name;
		}

		public boolean useStartsWith() {
			return startsWith;
		}

		public String getName() {
			return name;
		}
	}
}
