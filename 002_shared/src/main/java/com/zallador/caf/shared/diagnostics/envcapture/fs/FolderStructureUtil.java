package com.zallador.caf.shared.diagnostics.envcapture.fs;

import com.zallador.caf.shared.diagnostics.Messages;
import com.zallador.caf.shared.diagnostics.envcapture.fs.model.DirectoryBean;
import com.zallador.caf.shared.diagnostics.envcapture.fs.model.FileBean;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FolderStructureUtil
{

  private static Logger logger = LoggerFactory.getLogger(FolderStructureUtil.class);

  public static final String ENVCAPTURE_MODEL_PACKAGE = "com.zallador.caf.shared.diagnostics.envcapture.fs.model";

  private static final BigInteger MEGABYTE = BigInteger.valueOf(1024 * 1024);

  /**
   * 2048 MB is 2,147,483,648 bytes. Larger files are not hashed (see getMD5Hash).
   */
  private static final BigInteger MAX_FILE_SIZE_PROCESSED = MEGABYTE.multiply(BigInteger.valueOf(2048));

  public static FolderStructureUtil newInstance()
  {
    return new FolderStructureUtil();
  }

  /**
   * Gathers relevant information about a file.
   * 
   * @param fileName
   *          the file whose attributes will be gathered
   */
  public FileBean processFile(File fileName, boolean calculateMD5Hash)
  {
    // With hashing off, the md5Hash attribute holds the file name instead of a digest.
    FileBean file = new FileBean();

    file.setName(fileName.getName());

    file.setSize(getFileSize(fileName));

    if (calculateMD5Hash)
    {
      file.setMd5Hash(getMD5Hash(fileName));
    }
    else
    {
      file.setMd5Hash(fileName.getName());
    }

    // lastModified is in milliseconds since the epoch, or 0 if the file is missing or unreadable.
    file.setTimestamp(fileName.lastModified());

    return file;
  }

  public FileBean processFile(File fileName)
  {
    return processFile(fileName, true);
  }

  /**
   * 
   * Gathers relevant information about a directory
   * 
   * @param fileName
   *          the directory whose attributes will be gathered
   */
  public DirectoryBean processDirectory(File fileName)
  {
    // The size is the recursive total of readable files below, so each call walks the whole
    // subtree.
    DirectoryBean directory = new DirectoryBean();

    directory.setName(fileName.getName());

    directory.setSize(getDirectorySize(fileName));

    directory.setPermissions(checkDirectoryPermissions(fileName));

    return directory;
  }

  /**
   * Calculate the folder permissions using readability and writability
   * 
   * @param dir
   *          path to the folder whose permissions will be examined
   * 
   * @return read-write permissions for the dir
   */
  public static String checkDirectoryPermissions(File dir)
  {
    // The result starts with "r" or "-", followed by "w" when a probe file could be created. A
    // trailing "-" means the probe couldn't be removed, e.g. "rw-". The result is empty when the
    // path is not an existing directory.
    boolean canRead = false;
    StringBuffer permission = new StringBuffer();

    // check if directory exists and that it is a directory not a file
    if (dir.exists() && dir.isDirectory())
    {
      // getting the parent folder where the current directory is stored
      File parentDir = dir.getAbsoluteFile().getParentFile();
      // Readability is judged by finding this directory's name in its parent's listing.
      String[] filesInsideDir = parentDir != null ? parentDir.list() : null;

      // for each file in that folder check if the current directory name is
      // there. If not - no read permission
      if (filesInsideDir != null)
      {
        for (String entry : filesInsideDir)
        {
          if (entry.equals(dir.getName()))
          {
            permission.append("r");
            canRead = true;
          }
        }
      }

      if (!canRead)
      {
        permission.append("-");
      }

      // try to write at dir path. If not - no write permission
      File newFile = null;
      boolean canWrite = false;
      try
      {
        // The probe temp.txt is created inside the directory itself and removed again in finally.
        newFile = new File(dir.getPath() + File.separator + "temp.txt");
        canWrite = newFile.createNewFile();
        if (canWrite)
        {
          permission.append("w");
        }
      }
      catch (IOException io)
      {
        permission.append("-");
      }
      finally
      {
        // only remove the probe file if it was created here
        if (canWrite && newFile.exists())
        {
          boolean isDeleted = newFile.delete();
          if (!isDeleted)
          {
            permission.append("-");
          }
        }
      }
    }

    return permission.toString();
  }

  /**
   * Calculate the file size in bytes
   * 
   * @param fileName
   *          path to the file to calculate the size of
   * 
   * @return file size
   */
  private Long getFileSize(File fileName)
  {
    return fileName.length();
  }

  /**
   * calculate the directory size in bytes
   * 
   * @param fileName
   *          path of the directory for which the size will be calculated
   * 
   * @return the directory size in bytes
   */
  private Long getDirectorySize(File fileName)
  {
    long size = 0;

    if (fileName.isFile())
    {
      size = fileName.length();
    }
    else
    {
      File[] subFiles = fileName.listFiles();
      if (subFiles != null)
      {
        for (File file : subFiles)
        {
          // Unreadable files add nothing. Anything that isn't a file is recursed into, and yields
          // 0 if it can't be listed.
          if (file.isFile())
          {
            if (file.canRead())
            {
              size += file.length();
            }
          }
          else
          {
            size += getDirectorySize(file);
          }
        }
      }
    }
    return size;
  }

  /**
   * calculate the directory size in megabytes
   * 
   * @param fileName
   *          path of the directory for which the size will be calculated
   * 
   * @return the directory size in megabytes
   */
  long getDirSizeInMegabytes(File fileName)
  {
    // Integer division truncates: 5,000,000 bytes gives 4.
    return getDirectorySize(fileName) / 1024 / 1024;
  }

  /**
   * Calculate the MD5 hash of a file.
   * 
   * @param file
   *          path to the file you want the MD5 computed
   * 
   * @return the MD5 hash of the file
   */
  public String getMD5Hash(File file)
  {
    // Pads the unsigned digest to 32 uppercase hex digits, so a digest with leading zero bytes
    // keeps its full width.
    String checksumFormat = "%1$032X"; // 32 should equal MessageDigest.getDigest().getDigestLength() * 2
    
    if (file.isFile() && MAX_FILE_SIZE_PROCESSED.compareTo(BigInteger.valueOf(file.length())) < 0)
    {
      logger.info(Messages.getFormattedString("FolderStructureUtil.TooBigFile", file.getAbsolutePath()));
      // Oversized files get 32 zeros in place of a hash.
      return String.format(checksumFormat, 0);
    }
    else
    {
      MessageDigest digest = null;
      InputStream input = null;
      try
      {

        digest = MessageDigest.getInstance("MD5");
        input = new FileInputStream(file);
        // Reads in 8 KB chunks, so memory use stays bounded whatever the file size.
        byte[] buffer = new byte[8192];
        int read = 0;
        while ((read = input.read(buffer)) > 0)
        {
          digest.update(buffer, 0, read);
        }
      }
      catch (NoSuchAlgorithmException e)
      {
        logger.error(e.getMessage(), e);
      }
      catch (IOException io)
      {
        logger.error(io.getMessage(), io);
        digest = null;
      }
      finally
      {
        if (input != null)
        {
          try
          {
            input.close();
          }
          catch (IOException e)
          {
          }
        }
      }

      // "unknown" when MD5 is unavailable or reading failed.
      return digest != null ? String.format(checksumFormat, new BigInteger(1, digest.digest())) : "unknown";
    }
  }
}
