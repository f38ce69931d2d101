/*
 * Command-line tool that asks a JVM, over JMX, for a heap dump through the HotSpot diagnostic
 * MBean and can then zip the result. start parses the options and fills an MDRunConfig with host,
 * port, compress flag, output file and credentials. It checks that config with validate and then
 * hands it to execute. execute picks the dump path, invokes dumpHeap on the connection from
 * createJMXConnector, then calls processCompressOption, which zips the local .hprof and removes
 * it. Failures inside execute and main are logged rather than rethrown.
 */
package com.zallador.caf.shared.diagnostics.memorydump;

import com.zallador.caf.shared.diagnostics.Messages;
import com.zallador.caf.shared.diagnostics.common.CommandLineParser;
import com.zallador.caf.shared.diagnostics.common.JMXCLIBase;
import com.zallador.caf.shared.diagnostics.common.MwsEnvHelpers;
import com.zallador.caf.shared.diagnostics.help.HelpPrinter;
import com.zallador.caf.shared.diagnostics.help.OptionEntry;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MemoryDumpLauncher extends JMXCLIBase {
	
	private static final Logger logger = LogManager.getLogger(MemoryDumpLauncher.class);
	
	private static final String COMMAND             = "memorydump";
	private static final String HPROF_SUFFIX         = ".hprof";
	private static final String ZIP_SUFFIX           = ".zip";
	private static final String HOTSPOT_DIAG         = "com.sun.management:type=HotSpotDiagnostic";
	private static final String HOST_LOCALHOST       = "localhost";
	private static final String SUFFIX_EMPTY         = "";

	/**
	 * Help is handled before any config is built, and credentials are only read after validate
	 * accepts the config.
	 */
	public void start(String[] args) {
		
		CommandLineParser cliParser = initCommandLineParser( );
		
		HelpPrinter hp = createHelp();
		
		try {
			// A bad option value or an unknown option prints the help with a message and stops
			// without connecting.
			cliParser.parse(args);
		} catch ( CommandLineParser.IllegalOptionValueException e ) {
			hp.print( System.out, Messages.getString( "LoggerFactory.15") );
			return;
		} catch ( CommandLineParser.UnknownOptionException e ) {
			hp.print( System.out, Messages.getString( "LoggerFactory.16") );
			return;
		} 
		
		Boolean help = (Boolean)cliParser.getOptionValue( mHelp );
		if( null != help && help ) {
			hp.print(System.out);
			return;
		}
		
		MDRunConfig runCfg = new MDRunConfig( );
		
		runCfg.setHost( (String)cliParser.getOptionValue( mHostOption, HOST_LOCALHOST     ) );
		
		runCfg.setServerName( (String)cliParser.getOptionValue( mServerNameOption ) );
		
		// A server name takes precedence over -p: the port comes from that server's JMX_PORT
		// property, and a server without one ends the run after logging. Only when no server name
		// is given does -p apply, and it defaults to 5002.
		if( null != runCfg.getServerName( ) ) {
			String port = MwsEnvHelpers.getServerProperty( "JMX_PORT", runCfg.getServerName() );
			if( null == port ) {
				logger.info(Messages.getString( "LoggerFactory.43") );
				return;
			}
			runCfg.setPort( port );
		}
		
		if( null == runCfg.getPort( ) ) {
			runCfg.setPort( (String)cliParser.getOptionValue( mPortOption, "5002" ) );
		}
		
		runCfg.setCompressed( (Boolean)cliParser.getOptionValue( compressOption, Boolean.FALSE ) );
		
		runCfg.setOutputFile( (String)cliParser.getOptionValue( outputOption ) );
		
		if( !validate( runCfg ) ) {
			return;
		}
		
		runCfg.setUsername( (String)cliParser.getOptionValue( usernameOption ) );
		runCfg.setPassword( (String)cliParser.getOptionValue( passwordOption ) );
		// The ssl option is read as a string and parsed, so only a case-insensitive "true" turns
		// SSL on; a missing option falls back to "false".
		runCfg.setSsl(Boolean.parseBoolean((String) cliParser.getOptionValue(sslOption, "false")));
		execute(runCfg);
	}

	@Override
	protected Logger getLogger( ) {
		return logger;
	}

	/**
	 * dumpHeap makes the target JVM write the file, so the path is resolved on that machine; this
	 * is why a default name is only made when the host is localhost.
	 */
	private void execute(MDRunConfig runCfg) {
		try {
			String HEAPDUMP_NAME_DATE_PATTERN = "yyyy-MM-dd-HH_mm_ss_Z";
			SimpleDateFormat df = new SimpleDateFormat(HEAPDUMP_NAME_DATE_PATTERN);

			String snapshotFilePath = runCfg.getOutputFile();

			if (null == snapshotFilePath) {

				// setup the default output file name only when for JMX call on the same machine
				if (runCfg.getHost() != null && !runCfg.getHost().equals(HOST_LOCALHOST)) {
					logger.info(Messages.getString("LoggerFactory.42"));
					return;
				}

				// The default name is heapdump- plus the current time in the pattern above, plus
				// .hprof, made absolute against this process's working directory.
				File snapshot = new File("heapdump-" + df.format(new Date())
						+ HPROF_SUFFIX);
				snapshotFilePath = snapshot.getAbsolutePath();
			}
		
			JMXConnector connector = null;

			connector = createJMXConnector(runCfg);
			MBeanServerConnection connection = connector.getMBeanServerConnection();

			ObjectName name = new ObjectName(HOTSPOT_DIAG);
			// dumpHeap takes (String path, boolean live); true dumps only reachable objects. The
			// signature array must name exactly these types for the MBean operation to be found.
			Object[] params = new Object[] { snapshotFilePath, Boolean.TRUE };
			String[] signature = new String[] { String.class.getName(), boolean.class.getName() };
			
			String suffix = SUFFIX_EMPTY;
			if( runCfg.isCompressed() ) {
				suffix = ZIP_SUFFIX;
			}
            
			// The logged path already carries .zip when compressing: /tmp/a.hprof is announced as
			// /tmp/a.hprof.zip, before the dump and zip have run.
			logger.info(Messages.getFormattedString("MemoryDump.44", snapshotFilePath + suffix) ); 
			
			connection.invoke(name, "dumpHeap", params, signature);
			
			// Runs only after invoke returns, so the dump has been written by the time the zip
			// step looks for it.
			processCompressOption( snapshotFilePath, runCfg );
			
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		} 
	}
	
	/**
	 * Looks for the dump on this machine's file system. If it is not there, for example because it
	 * was written on a remote host, the method only logs. Otherwise it copies the file in
	 * 1024-byte chunks into filePath + ".zip", as a single entry named after the file without
	 * directories. It then deletes the .hprof. The finally block closes both streams if an
	 * exception cuts the copy short.
	 */
	private void processCompressOption( String filePath, MDRunConfig runConf ) throws Exception {

		if( runConf.isCompressed() ) {

			String  zipFilePath = filePath + ZIP_SUFFIX;
			
			ZipOutputStream out = null;
			FileInputStream in = null;
			
			try {
				File hprofFile = new File( filePath );
				if( !hprofFile.exists() ) {
					logger.info( Messages.getString("LoggerFactory.40") );
				} else {
					out = new ZipOutputStream(new FileOutputStream( zipFilePath ) );

					byte buf[] = new byte[1024];

					in = new FileInputStream(hprofFile);
					
					out.putNextEntry(new ZipEntry(hprofFile.getName()));

					int len = -1;
					while ((len = in.read(buf)) > 0) {
						out.write(buf, 0, len);
					}
				
					out.closeEntry();

					in.close();

					hprofFile.delete();
					
				}
			} finally {
				if( null != in )
					in.close();
				
				if( null != out )
					out.close();
			}
		}
	}

	/**
	 * Only builds the printed help; parsing comes from initCommandLineParser, so a new option has
	 * to be added in both places.
	 */
	@Override
	protected HelpPrinter createHelp() {
		HelpPrinter hp = new HelpPrinter( COMMAND );

		hp.addOption( new OptionEntry( "n", "host", "host", Messages.getString( "LoggerFactory.25") ) );
		hp.addOption( new OptionEntry( "p", "port", "port", Messages.getString( "LoggerFactory.27") ) );
		hp.addOption( new OptionEntry( 'h', "help", Messages.getString( "LoggerFactory.30") ) );
		hp.addOption( new OptionEntry( "s", "server", "name", Messages.getString( "LoggerFactory.32") ) );
		hp.addOption( new OptionEntry( 'c', "compress", Messages.getString("LoggerFactory.39") ) );
		hp.addOption( new OptionEntry( 'o', "output", "file", Messages.getString("LoggerFactory.41") ));

		hp.addExample("memorydump -b sysadmin -g manage -n remotemachine -o c:\\temp1.hprof -p 5002");

		hp.addOption(new OptionEntry('b', "username", Messages.getString("LoggerFactory.36")));
		hp.addOption(new OptionEntry('g', "password", Messages.getString("LoggerFactory.37")));
		hp.addOption(new OptionEntry('k', "ssl", Messages.getString("LoggerFactory.38")));

		return hp;
	}

	/**
	 * Catching Throwable sends any failure from start, including errors, to the log instead of
	 * ending the JVM with an uncaught exception.
	 */
	public static void main(String[] args) {
		try {
			new MemoryDumpLauncher( ).start(args);
		} catch(Throwable e) {
			logger.error(e.getMessage(), e);
		}
	}
}
