package com.zallador.caf.shared.diagnostics.envcapture.connection;

import com.ddtek.jdbc.extensions.ExtEmbeddedConnection;
import com.zallador.caf.shared.diagnostics.Messages;
import com.zallador.caf.shared.diagnostics.envcapture.Capturer;
import com.zallador.caf.shared.diagnostics.envcapture.cmdline.CommandLineContext;
import com.talrero.caf.common.CipherUtil;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Checks the connection to a database based on the parameters from <code>mws.db.xml</code>
 */
public class DbConnectionChecker extends Capturer {

    private static Logger logger = LoggerFactory
            .getLogger(DbConnectionChecker.class);
    /**
     * Set by init. The instance must be initialised before any check or connection method is
     * called.
     */
    private DatabaseParameters dbParams = null;
    private boolean isDerbyDB = false;

    /**
     * Fixed name. If an earlier run left this table behind, the create step fails and no further
     * checks run.
     */
    public static final String DUMMY_TABLE_NAME = "my_table";
    private static final String SQL_CREATE_SMT = "CREATE TABLE " + DUMMY_TABLE_NAME
            + "(col_string VARCHAR(254),col_int int)";
    private static final String SQL_DROP_TABLE = "DROP TABLE ";
    private static final String SQL_INSERT_TABLE = "INSERT INTO ";
    private static final String SQL_UPDATE_TABLE = "UPDATE ";
    private static final String UNLOCK_CONNECTION_NAME = "webMethods";
    /**
     * Holds the most recent connection. Every operation opens its own connection and closes it in
     * a finally block. Because they all share this field, checks on one instance must not run
     * concurrently.
     */
    private Connection conn = null;

    /**
     * Initialize.
     * 
     * Gets the database parameters. If the database is DERBY it is marked so because then no specific checks of the DB occur.
     * 
     * @throws Exception
     *             thrown if the parameters cannot be extracted
     */
    public void init(CommandLineContext request) throws Exception {
        dbParams = DBConfigHelper.createDBParams(request);
        // Derby is recognised only by the package prefix of the driver class name.
        isDerbyDB = dbParams.getDriver().startsWith(DBConfigHelper.DERBY_DRIVER_PACKAGE);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void capture(CommandLineContext request) {
        // The checks run only for the actions "db" and "all". The request is always passed on to
        // the successor, even when a check threw, because exceptions are logged here and not
        // rethrown.
        if ("db".equals(request.getAction())
                || "all".equals(request.getAction())) {
            // get the DB parameters
            try {
                init(request);
                if (!isDerbyDB) {
                    logger
                            .info(Messages.getString("DbConnectionChecker.db.parameters"));
                    // do the checks only for a non-DERBY database
                    logger
                            .info(Messages.getString("DbConnectionChecker.db.connectivity"));
                    if (canConnectAndManageDb()) {
                        logger
                                .info(Messages.getString("DbConnectionChecker.db.successful.connection"));

                        // The version query runs only after the write checks have succeeded, and
                        // it opens its own connection.
                        DBConnectionVersionStatus dBConnectionVersionStatus = new DBConnectionVersionStatus();
                        dBConnectionVersionStatus.logDbVersionAndName();
                    } else {
                        logger
                                .error(Messages.getString("DbConnectionChecker.db.connection.not.successful"));
                    }
                } else {
                    logger
                            .info(Messages.getString("DbConnectionChecker.db.product.name")
                                    + DBConfigHelper.DERBY_DRIVER_PACKAGE);
                }
            } catch (Exception e) {
                logger.error("Error while createDBParams", e);
            }
        }
        if (null != successor) {
            successor.capture(request);
        }
    }

    public Connection getConn() {
        return conn;
    }

    public void setConn(Connection conn) {
        this.conn = conn;
    }

    /**
     * Check if can connect to db and make updates.
     * 
     * Checks if can create a dummy table and make updates and inserts on it. At the end the dummy table is dropped.
     * 
     * @return true if everything works as expected. Otherwise false.
     */
    public boolean canConnectAndManageDb() {
        // The drop is attempted whenever the create succeeded, even if the insert or update
        // failed, so that the table is not left behind. canDropTable() stays first in the && so
        // that it still runs when result is already false. The result is true only if all three
        // steps succeeded.
        boolean shouldDropTable = canCreateTable();
        boolean result = shouldDropTable;
        if (result) {
            result = canManageTable();
        }
        if (shouldDropTable) {
            result = canDropTable() && result;
        }
        return result;
    }

    /**
     * Checks if can make updates and inserts on database.
     * 
     * @return true if everything works as expected. Otherwise false.
     */
    public boolean canManageTable() {
        // Insert and update each use a separate connection. The update runs only if the insert
        // succeeded. Any exception, runtime ones included, makes this method return false.
        boolean result = false;
        try {
            insertIntoTable(DbConnectionChecker.DUMMY_TABLE_NAME);
            updateTable(DbConnectionChecker.DUMMY_TABLE_NAME);
            result = true;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
        return result;
    }

    /**
     * Checks if the dummy table can be dropped.
     * 
     * @return true if everything works as expected. Otherwise false.
     */
    public boolean canDropTable() {
        // Only ClassNotFoundException and SQLException are caught. A runtime exception from the
        // driver propagates to the caller.
        boolean result = false;
        try {
            dropTable(DbConnectionChecker.DUMMY_TABLE_NAME);
            result = true;
        } catch (ClassNotFoundException e) {
            logger.error(e.getMessage(), e);
        } catch (SQLException e) {
            logger.error(e.getMessage(), e);
        }
        return result;
    }

    /**
     * Checks if the dummy table can be created.
     * 
     * @return true if everything works as expected. Otherwise false.
     */
    public boolean canCreateTable() {
        boolean result = false;
        try {
            createTable(DbConnectionChecker.DUMMY_TABLE_NAME);
            result = true;
        } catch (ClassNotFoundException e) {
            logger.error(e.getMessage(), e);
        } catch (SQLException e) {
            logger.error(e.getMessage(), e);
        }
        return result;
    }

    /**
     * Connect to DB.
     * 
     * Creates a connection to the database using DBParams. In case of DataDirect driver tries to unlock it.
     * 
     * @throws ClassNotFoundException
     * @throws SQLException
     */
    private void connect() throws ClassNotFoundException, SQLException {
        // A decryption failure yields null, and the connection is then attempted with a null
        // password.
        String password = decryptPassword(dbParams.getPassword());
        /* Load the appropriate driver */
        Class.forName(dbParams.getDriver());
        Connection connection = null;
        try {
            // A connection failure is logged without its cause and leaves the connection null.
            // openConnection turns that null into an SQLException. collectDbInfo calls connect
            // directly, so there it shows up as a NullPointerException.
            connection = DriverManager.getConnection(dbParams.getUrl(),
                    dbParams.getUser(), password);
        } catch (Exception ex) {
            logger
                    .error(Messages
                            .getErrorMessage("DbConnectionChecker.db.connection.not.successful"));
        }
        try {
            /* Unlock connection for DataDirect drivers */
            if (connection instanceof ExtEmbeddedConnection) {
                ((ExtEmbeddedConnection) connection)
                        .unlock(UNLOCK_CONNECTION_NAME);
            }
        } catch (NoClassDefFoundError e) {
            if (logger.isDebugEnabled()) {
                logger.debug("(this one can be ignored) cannot unlock connection "
                        + UNLOCK_CONNECTION_NAME, e);
            }
        }
        // The previous connection is replaced without being closed. Every caller closes it in a
        // finally block, so it is already closed at this point.
        setConn(connection);
    }

    /**
     * Open connection to db.
     * 
     * Opens a connection to db. If the connection is null, throws an exception.
     * 
     * @throws ClassNotFoundException
     * @throws SQLException
     *             if the connection is null
     */
    private void openConnection() throws ClassNotFoundException, SQLException {
        connect();
        if (getConn() == null) {
            throw new SQLException(
                    Messages.getErrorMessage("POP.101.0004.com.zallador.caf.shared.diagnostics"));
        }
    }

    /**
     * Close the connection to db.
     * 
     * Closes the connection if it is not null and not closed.
     * 
     * @throws SQLException
     *             if the connection cannot be closed
     */
    private void closeConnection() throws SQLException {
        // The isClosed check keeps a second close call from reaching the driver.
        if (getConn() != null && !getConn().isClosed()) {
            getConn().close();
        }
    }

    private void closeStatement(Statement statement) throws SQLException {
        if (statement != null) {
            statement.close();
        }
    }

    private void createTable(String tableName)
            throws ClassNotFoundException, SQLException {
        try {
            openConnection();
            // The statement is closed in the inner finally, before the connection is closed in the
            // outer one.
            Statement stmt = getConn().createStatement();
            try {
                String sql = SQL_CREATE_SMT;
                stmt.executeUpdate(sql);
            } finally {
                closeStatement(stmt);
            }
        } finally {
            closeConnection();
        }
    }

    private void dropTable(String tableName)
            throws ClassNotFoundException, SQLException {
        try {
            openConnection();
            Statement stmt = getConn().createStatement();
            try {
                String sql = SQL_DROP_TABLE + tableName;
                stmt.execute(sql);
            } finally {
                closeStatement(stmt);
            }
        } finally {
            closeConnection();
        }
    }

    private void insertIntoTable(String tableName)
            throws ClassNotFoundException, SQLException {
        try {
            openConnection();
            Statement stmt = getConn().createStatement();
            try {
                // Inserts one row with col_string 'First', which the update step looks for.
                String sql = SQL_INSERT_TABLE + tableName
                        + "(col_string,col_int)  VALUES ('First',1)";
                stmt.execute(sql);
            } finally {
                closeStatement(stmt);
            }
        } finally {
            closeConnection();
        }
    }

    private void updateTable(String tableName)
            throws ClassNotFoundException, SQLException {
        try {
            openConnection();
            Statement stmt = getConn().createStatement();
            try {
                // Matching zero rows is not an error, so the update step only proves that UPDATE
                // is permitted.
                String sql = SQL_UPDATE_TABLE + tableName
                        + " SET col_string='updated value' WHERE col_string = 'First'";
                stmt.execute(sql);
            } finally {
                closeStatement(stmt);
            }
        } finally {
            closeConnection();
        }
    }

    /**
     * Decrypt password
     * 
     * @param encryptedPassword
     *            encrypted password text
     * @return decrypted password
     */

    private String decryptPassword(String encryptedPassword) {
        try {
            return CipherUtil.decrypt(encryptedPassword);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * A non-static inner class, so it must be created from an initialised DbConnectionChecker. It
     * reuses that instance's connection field and logger.
     */
    public class DBConnectionVersionStatus {

        private String dbProductVersion;
        private String dbProductName;
        private int dbMajorVersion;
        private int dbMinorVersion;

        public DBConnectionVersionStatus() {
        }

        /**
         * Uses connect rather than openConnection, so a failed connection is not turned into an
         * SQLException.
         */
        public void collectDbInfo() throws ClassNotFoundException, SQLException {
            try {
                connect();
                setDbProductVersion(
                        getConn().getMetaData().getDatabaseProductVersion());
                setDbProductName(
                        getConn().getMetaData().getDatabaseProductName());
                setDbMajorVersion(
                        getConn().getMetaData().getDatabaseMajorVersion());
                setDbMinorVersion(
                        getConn().getMetaData().getDatabaseMinorVersion());
            } finally {
                closeConnection();
            }
        }

        /**
         * The values are logged even after a failure. Any field that was not read stays at null,
         * or 0 for the version numbers.
         */
        public void logDbVersionAndName() {
            try {

                collectDbInfo();

            } catch (ClassNotFoundException e) {
                logger.error(e.getMessage(), e);
            } catch (SQLException e) {
                logger.error(e.getMessage(), e);
            } catch (Exception e) {
                logger.error(Messages
                        .getErrorMessage("POP.101.0004.com.zallador.caf.shared.diagnostics"), e);
            }

            logger.info(Messages.getString("DbConnectionChecker.db.product.version")
                    + getDbProductVersion());
            logger.info(Messages.getString("DbConnectionChecker.db.product.name")
                    + getDbProductName());
            logger.info(Messages.getString("DbConnectionChecker.majorVersion")
                    + getDbMajorVersion());
            logger.info(Messages.getString("DbConnectionChecker.minorVersion")
                    + getDbMinorVersion());

        }

        public String getDbProductVersion() {
            return dbProductVersion;
        }

        public void setDbProductVersion(String dbProductVersion) {
            this.dbProductVersion = dbProductVersion;
        }

        public String getDbProductName() {
            return dbProductName;
        }

        public void setDbProductName(String dbProductName) {
            this.dbProductName = dbProductName;
        }

        public int getDbMajorVersion() {
            return dbMajorVersion;
        }

        public void setDbMajorVersion(int dbMajorVersion) {
            this.dbMajorVersion = dbMajorVersion;
        }

        public int getDbMinorVersion() {
            return dbMinorVersion;
        }

        public void setDbMinorVersion(int dbMinorVersion) {
            this.dbMinorVersion = dbMinorVersion;
        }

    }

}
