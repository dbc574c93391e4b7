package com.prinonex.logdictionary.util;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Logger;

/***
 * Establishes a connection to the local database (Apache Derby) and returns the JDBC ResultSet.
 */
public class Well_Log_Dictionary_Lookup {

    private Connection con;
    private String dbName = "welllogdb";
    private String driver = "org.apache.derby.jdbc.ClientDriver";   //Apache Derby Driver
    private static ResultSet rs = null;
    private String dbTableName = "WELL_LOG_MNEMONICS";
    private Statement stmt;
    
    //constructor
    public Well_Log_Dictionary_Lookup() {
    }
    
    // Connect to the DB
    private void _initConnection()
            throws ClassNotFoundException, SQLException {
        // Requires a Derby network server listening on localhost port 1527.
        String url = "jdbc:derby://localhost:1527/"+this.dbName;
        Class.forName(driver);
        if (con == null || con.isClosed()) {
            con = DriverManager.getConnection(url);
        }
    }

    // Get ResultSet
    private ResultSet _getResult(String query) throws SQLException{
        // Scroll-insensitive and updatable, so callers can move backward, jump to rows and edit
        // them.
        stmt = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,
                ResultSet.CONCUR_UPDATABLE); 
        stmt.closeOnCompletion();
        return stmt.executeQuery(query);
    }
    
    /**
     * Each call reuses the open connection and opens a new statement; the returned ResultSet stays
     * usable until the caller closes it, which closes the statement too.
     */
    public ResultSet getResultForCategoryAndDescription() throws ClassNotFoundException, SQLException {
        // This local shadows the static rs field, which stays null.
        ResultSet rs = null;           
        String query = "select unit_category,description from "+this.dbTableName;          
        _initConnection();
        rs = _getResult(query);
        return rs;
    }
    
private static final Logger LOG = Logger.getLogger(Well_Log_Dictionary_Lookup.class.getName());
    
}
