/*
 * Stand-in for the DataDirect JDBC drivers' connection extension, which cannot be had: a connection of those drivers
 * implements it and must be unlocked before use. No driver used here implements it, so the diagnostics' instanceof
 * checks are false and their connections are used as they are.
 */
package com.ddtek.jdbc.extensions;

import java.sql.SQLException;

public interface ExtEmbeddedConnection {

    /**
     * Unlocks the connection for the named application.
     *
     * @return whether the connection was unlocked
     */
    boolean unlock(String name) throws SQLException;
}
