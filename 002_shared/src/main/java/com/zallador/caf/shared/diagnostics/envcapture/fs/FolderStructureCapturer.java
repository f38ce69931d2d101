/*
 * Walks a root folder recursively, builds an in-memory tree of directory and file beans, and
 * marshals it as formatted XML to filestructure.xml in the snapshot directory or to a stream given
 * through setOutput. capture runs the walk only for the "filesystem" or "all" action, then hands
 * the request to the successor in the chain. init must run before traverse, because it sets the
 * root, marshaller, output stream and filter that the walk uses. The fields dir and folder and the
 * two counters are shared across the recursive calls and carry state from one call to the next.
 */
package com.zallador.caf.shared.diagnostics.envcapture.fs;

import com.zallador.caf.shared.diagnostics.Messages;
import com.zallador.caf.shared.diagnostics.common.FileSystemFilter;
import com.zallador.caf.shared.diagnostics.common.MwsEnvHelpers;
import com.zallador.caf.shared.diagnostics.envcapture.Capturer;
import com.zallador.caf.shared.diagnostics.envcapture.cmdline.CommandLineContext;
import com.zallador.caf.shared.diagnostics.envcapture.fs.model.DirectoryBean;
import com.zallador.caf.shared.diagnostics.envcapture.fs.model.FileBean;
import com.zallador.caf.shared.diagnostics.envcapture.fs.model.ObjectFactory;
import com.zallador.caf.shared.diagnostics.envcapture.fs.model.RootBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.Marshaller;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Crawls through the installation folder capturing its structure.
 * 
 */
public class FolderStructureCapturer extends Capturer {

	private static Logger logger = LoggerFactory.getLogger(FolderStructureCapturer.class);

	private File fileObject;

	private Marshaller marshaller = null;

	private OutputStream output = null;

	/**
	 * Tree filled by traverse; it stays null until a capture reaches traversal.
	 */
	private RootBean folder = null;

	/**
	 * Bean that receives the current node: the root's bean on the first call, then the caller's
	 * directory bean on every later call.
	 */
	private DirectoryBean dir = null;

	/**
	 * Counts every visited entry, filtered or not; lastFilesCount keeps the count at the last
	 * progress log, so with the 10000 interval messages appear at 10000, 20000 and so on.
	 */
	private int filesCount = 0;

	private int lastFilesCount = 0;

	private static final long PROGRESS_INFO_ITEMS_INTERVAL = 10000;

	private FolderStructureUtil folderUtil = FolderStructureUtil.newInstance();

	/**
	 * Cleared by capture when the request skips MD5; processFile then stores the file name in the
	 * hash attribute.
	 */
	private boolean calculateMD5 = true;

	/**
	 * Instance of FilesystemFilter. It provides methods for determining, which
	 * files should be omitted in the snapshot.
	 */
	private FileSystemFilter fsFilter = null;

	/**
	 * Return the in-memory representation of the folder structure captured
	 * 
	 * @return
	 */
	public RootBean getFolder() {
		return folder;
	}

	private void init(CommandLineContext request) throws Exception {
		String rootFolderPath = request.getRootFolder();
		// Falls back to the portal home when no root folder is given; if both are null, init
		// throws and capture logs the error.
		if (null == rootFolderPath) {
			rootFolderPath = MwsEnvHelpers.getPortalHome();

		}

		if (null == rootFolderPath) {
			throw new Exception(Messages.getString("POP.101.0022.com.zallador.caf.shared.diagnostics"));
		}

		fileObject = new File(rootFolderPath);

		JAXBContext jaxbContext = JAXBContext.newInstance(FolderStructureUtil.ENVCAPTURE_MODEL_PACKAGE);

		// A stream supplied through setOutput takes precedence; filestructure.xml is created in
		// the snapshot directory only when no stream was given.
		if (null == output) {
			output = new FileOutputStream(new File(snapshotDir, "filestructure.xml"));
		}

		marshaller = jaxbContext.createMarshaller();
		marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
		fsFilter = FileSystemFilter.getInstance(request);
	}

	@Override
	public void capture(CommandLineContext request) {
		// Without a snapshot directory the method returns early and the successor is not called.
		if (!createSnapshotDir()) {
			logger.error(Messages.getErrorMessage("POP.101.0039.com.zallador.caf.shared.diagnostics", "snapshot"));
			return;
		}

		if (request.ignoreMD5Calculation()) {
			calculateMD5 = false;
		}

		if ("filesystem".equals(request.getAction()) || "all".equals(request.getAction())) {
			try {

				init(request);
				logger.info(Messages.getFormattedString("FolderStructureCapturer.capture", fileObject.getPath()));

				traverse();

			} catch (Exception e) {
				logger.error(e.getLocalizedMessage(), e);
			}
		}

		// The successor runs whatever the action was, and even after a failed capture.
		if (null != successor) {
			successor.capture(request);
		}
	}

	/**
	 * Start folder traversal.
	 * 
	 * @throws Exception
	 * 
	 */
	private void traverse() throws Exception {
		// The finally block closes the output even when traversal or marshalling throws, so a
		// stream given through setOutput is closed as well.
		try {
			folder = new RootBean();
			JAXBElement<RootBean> folderStructure = new ObjectFactory().createRoot(folder);

			recursiveTraversal(fileObject, null);
			marshaller.marshal(folderStructure, output);
			output.flush();

			logger.info(Messages.getString("FolderStructureCapturer.3"));

		} finally {
			output.close();
		}
	}

	/**
	 * Traverses through the folder structure recursively
	 * 
	 * @param fileObject
	 *            the folder to traverse
	 * @throws Exception
	 */
	private void recursiveTraversal(File fileObject, DirectoryBean parent) throws Exception {
		filesCount++;

		if (filesCount - lastFilesCount >= PROGRESS_INFO_ITEMS_INTERVAL) {
			lastFilesCount = filesCount;

			String progressMessage = Messages.getFormattedString("Envcapture.progress.info", String.valueOf(filesCount));
			logger.info(progressMessage);
		}
		// The first call creates the root bean; each later call files its entry under the caller's
		// bean.
		if (dir == null) {
			dir = folderUtil.processDirectory(fileObject);
		} else {
			dir = parent;
		}
		DirectoryBean directory = null;
		// A directory whose name the filter ignores is skipped together with its whole subtree.
		if (fileObject.isDirectory() && !fsFilter.ignoreFileSystemElement(fileObject.getName())) {

			// The first directory reached becomes the single root entry; each later one is created
			// and added under its parent.
			if (folder.getDir().isEmpty()) {
				folder.getDir().add(dir);
				directory = dir;
			} else {
				directory = folderUtil.processDirectory(fileObject);
				dir.getDirectories().add(directory);
			}

			File[] allFiles = fileObject.listFiles();
			// listFiles returns null on an I/O error, which leaves the directory without children.
			if (allFiles != null) {
				for (File aFile : allFiles) {
					recursiveTraversal(aFile, directory);
				}
			}

		} else if (fileObject.isFile() && fsFilter.getDateFileFilter().accept(fileObject)) {
			FileBean fileBean = folderUtil.processFile(fileObject, calculateMD5);
			dir.getFiles().add(fileBean);
		}
	}

	/**
	 * Must be called before capture to take effect, because init keeps any non-null stream.
	 */
	public void setOutput(OutputStream output) {
		this.output = output;
	}
}
