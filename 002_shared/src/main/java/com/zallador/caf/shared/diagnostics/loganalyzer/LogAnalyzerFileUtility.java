/*
 * Resolves a given path to a concrete error-log file or Java artifact mapping file. Each public
 * method returns an existing plain file's path as given, or searches a directory depth-first using
 * a name filter. When several candidates sit in one directory, a precedence list picks one. The
 * log and mapping lookups throw IllegalArgumentException with a localized message when the path is
 * missing or nothing matches, whereas the log-location lookup derives a config path or falls back
 * to the input.
 */
package com.zallador.caf.shared.diagnostics.loganalyzer;

import com.zallador.caf.shared.diagnostics.Messages;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

public class LogAnalyzerFileUtility {
    private static final String CONFIG = "/config/";
    
    private static final String ERRORS = "errors";
    private static final String ERRORS_XML = "errors.xml";
    private static final String ERRORS_LOG = "errors.log";
    private static final String JAM_XML = "javaArtifactMapping.xml";
    
    /**
     * Order matters: getFileByPrecedence takes the first name in this list that is present, so
     * errors.log beats errors.xml, which beats errors.
     */
    private static List<String> expectedLogFileNames = new ArrayList<String>();
    static {
        expectedLogFileNames.add(ERRORS_LOG);
        expectedLogFileNames.add(ERRORS_XML);
        expectedLogFileNames.add(ERRORS);
    }
    private static List<String> expectedJAMFileNames = new ArrayList<String>();
    static {
        expectedJAMFileNames.add(JAM_XML);
    }
    private static final FilenameFilter LOG_FILE_FILTER = new FilenameFilter() {
        @Override
        public boolean accept(File dir, String name) {
            File file = new File(dir, name);
            // The name check alone would also accept a directory called errors, so isFile is
            // required as well.
            boolean isValidFileName = name.equals(ERRORS_LOG) || name.equals(ERRORS_XML) || name.equals(ERRORS);
            return file.isFile() && isValidFileName;
        }
    };
    private static final FilenameFilter JAM_FILE_FILTER = new FilenameFilter() {
        @Override
        public boolean accept(File dir, String name) {
            File file = new File(dir, name);
            boolean isValidFileName = name.equals(JAM_XML);
            return file.isFile() && isValidFileName;
        }
    };

    public static String getJamFile(String javaArtifactMappingFile) {
        File file = new File(javaArtifactMappingFile);
        if (file.exists()) {
            // An existing plain file is returned as is, without checking its name against JAM_XML.
            if (file.isFile()) {
                return file.getPath();
            } else {
                File actualFile = getFileRecursively(file, JAM_FILE_FILTER, expectedJAMFileNames);
                if (actualFile != null) {
                    return actualFile.getPath();
                } else {
                    throw new IllegalArgumentException(Messages.getFormattedString("POP.101.0014.com.zallador.caf.shared.diagnostics", javaArtifactMappingFile));
                }
            }
        } else {
            throw new IllegalArgumentException(Messages.getFormattedString("POP.101.0014.com.zallador.caf.shared.diagnostics", javaArtifactMappingFile));
        }
    }
    
    public static String getLogFile(String logFile) {
        File file = new File(logFile);
        if (file.exists()) {
            // An existing plain file is returned even if its name is not one of the expected log
            // names.
            if (file.isFile()) {
                return file.getPath();
            } else {
                File actualFile = getFileRecursively(file, LOG_FILE_FILTER, expectedLogFileNames);
                if (actualFile != null) {
                    return actualFile.getPath();
                } else {
                    throw new IllegalArgumentException(Messages.getFormattedString("POP.101.0014.com.zallador.caf.shared.diagnostics", logFile));
                }
            }
        } else {
            throw new IllegalArgumentException(Messages.getFormattedString("POP.101.0014.com.zallador.caf.shared.diagnostics", logFile));
        }
    }
    
    public static String getJAMFileFromLogFileLocation(String inputFile) {
        File file = new File(inputFile);
        if (file.exists()) {
            if (file.isFile()) {
                // Goes two levels up from the file, so /a/b/logs/errors.log yields
                // /a/b/config/javaArtifactMapping.xml; whether that file exists is not checked.
                File jamFile = new File(file.getAbsoluteFile().getParentFile().getParentFile().getAbsolutePath() + CONFIG + JAM_XML);
                return jamFile.getAbsolutePath();
            } else {
                File actualFile = getFileRecursively(file, JAM_FILE_FILTER, expectedJAMFileNames);
                // If no mapping file is found under the directory, the directory path itself is
                // returned instead of an exception.
                String result = file.getPath();
                if (actualFile != null) {
                    result = actualFile.getAbsolutePath();
                }
                return result;
            }
        } else {
            // A nonexistent input gives null here, unlike getJamFile and getLogFile, which throw.
            return null;
        }
    }
    
    /**
     * Checks the current directory first and descends only when it holds no match. Subdirectories
     * are tried in listFiles order, and the first one that yields a file ends the search, so a
     * deep match in an earlier subdirectory wins over a shallow match in a later one. Returns null
     * when no directory in the tree has a match.
     */
    private static File getFileRecursively(File file, FilenameFilter fileNameFilter, List<String> precedence) {
        File[] foundFiles = file.listFiles(fileNameFilter);
        File foundFile = null;
        if (foundFiles.length == 0) {
            File[] filesAndDirs = file.listFiles();
            File[] directories = getDirectories(filesAndDirs);
            for (File dir : directories) {
                File newFile = getFileRecursively(dir, fileNameFilter, precedence);
                if (newFile != null) {
                    foundFile = newFile;
                    return foundFile;
                }
            }
        } else {
            foundFile = getFileByPrecedence(foundFiles, precedence);
            return foundFile;
        }
        return foundFile;
    }

    /**
     * For files errors and errors.xml with log precedence, the errors.log pass finds nothing, then
     * the errors.xml pass returns errors.xml. The result is null only if no file name appears in
     * the list.
     */
    private static File getFileByPrecedence(File[] foundFiles, List<String> precedence) {
        File logFileByPrecedence = null;
        for (String fileName : precedence) {
            for (File file : foundFiles) {
                if (file.getName().equals(fileName)) {
                    logFileByPrecedence = file;
                    break;
                }
            }
            if (logFileByPrecedence != null) {
                return logFileByPrecedence;
            }
        }
        return logFileByPrecedence;
    }

    /**
     * Keeps only directories so the recursive search skips plain files that did not pass the
     * filter.
     */
    private static File[] getDirectories(File[] filesAndDirs) {
        ArrayList<File> dirs = new ArrayList<File>();
        for (File file : filesAndDirs) {
            if (file.isDirectory()) {
                dirs.add(file);
            }
        }
        return dirs.toArray(new File[0]);
    }

}
