package com.zallador.caf.shared.diagnostics.dbintegrity.report;

import java.util.Properties;
import java.util.jar.Attributes;

/**
 * Report listener.
 */
public interface ReportListener {

    /**
     * The table was found in the database.
     * 
     * @param tableName - table name
     * @param rowCount - number of rows reported by the database query
     * @param manifestAttributes - object model instance containing all manifest attributes of a table
     * @param updateCnf - update config attributes
     */
    void tableFound(String tableName, int rowCount, Attributes manifestAttributes, Properties updateCnf);
    
    /**
     * The table was not found (missing) in the database.
     * 
     * @param tableName - table name
     * @param manifestAttributes - object model instance containing all manifest attributes of a table
     * @param updateCnf - update config attributes
     */
    void tableNotFound(String tableName, Attributes manifestAttributes, Properties updateCnf);
    
    /**
     * The column in the table was found in the database.
     * 
     * @param tableName - table name
     * @param columnName - column name
     */
    void columnFound(String tableName, String columnName);
    
    /**
     * The column is missing.
     * 
     * @param tableName - table name
     * @param columnName - column name
     */
    void columnNotFound(String tableName, String columnName);

    /**
     * Table and column names match column data type from the database. The data 
     * type from the database is passed as a Java object.
     * 
     * @param tableName - table name
     * @param columnName - column name
     * @param type - data type detected in the database
     */
    void equalColumnDataTypes(String tableName,  String columnName, Object type);
    
    /**
     * Column data type from the database does not match the expected data type,
     * defined in the table manifest. The actual type from the database is passed
     * as a Java object.
     * 
     * @param tableName - table name
     * @param columnName - column name
     * @param expectedType - expected column data type
     * @param actualType - actual column data type
     */
    void differentColumnDataTypes(String tableName, String columnName, Object expectedType, Object actualType);
    
}
