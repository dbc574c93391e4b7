/*
 * Holds one shared connection to an embedded Derby database under the working directory, and keeps
 * an offline copy of the mnemonics table as an XML properties file in the resources folder.
 * initConnection drives setup in a fixed order: it points derby.system.home at the database
 * folder, loads settings from a classpath resource, loads the driver named there, and connects
 * only if the database folder exists. With false it reads the lookup from the XML file; with true
 * it rebuilds that file from every table row. The connection, flag, settings and lookup live on
 * the singleton, so every caller of getInstance shares them.
 */
package com.prinonex.logdictionary.derby;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;

import org.openide.util.Exceptions;

public class LogDictionaryConnectionManager {

    /**
     * Name of the database folder under derby.system.home and the last part of the connection URL.
     */
    private final String DATABASE_NAME = "Well_Log_DB";
    private final String DATABASE_TABLE_NAME = "WELL_LOG_MNEMONICS_TABLE";
    private Properties dbProperties;
    private static LogDictionaryConnectionManager singleton;

    // The Default Dictionary properties storing All the Mnemonics to help
    // when offline
    public static final String MNEMONICS_LOOKUP_FILE_NAME = "log_mnemonics.properties";
    
    /**
     * Returns null until initializeFromPropertyFile or createOfflinePropertiesFile has run.
     */
    public Properties getMnemonicsLookupFile() {
        return mnemonicsLookupFile;
    }

    private LogDictionaryConnectionManager() {
    }

    /**
     * Synchronized so concurrent first calls create only one instance; it has no settings until
     * initConnection runs.
     */
    public static synchronized LogDictionaryConnectionManager getInstance() {

        if (singleton == null) {
            singleton = new LogDictionaryConnectionManager();
        }
        return singleton;
    }

    private Connection connection = null;
    private boolean connected = false;

    /**
     * Uses the URL and settings from _loadDBProperties. connected becomes true only on success; a
     * failure only prints a message and leaves the connection field as it was.
     */
    private void Connect() {

        String dbUrl = getDatabaseUrl();
        try {
            connection = DriverManager.getConnection(dbUrl, dbProperties);
            connected = true;

        } catch (SQLException sQLException) {
            System.out.println("Log Dictionary db not connected ");
        }
    }

    public void initConnection(boolean reCreateLookup) {
        
        // With an existing lookup file, the lookup is read from it and the database is only
        // connected, not used to rewrite the file.
        if(!reCreateLookup){
            //Initialize the mnemonicsLookupFile from a Properties File
            initializeFromPropertyFile();
            
            
             // Order matters here: _setDBSystemDir sets derby.system.home, which
             // getDatabaseLocation reads, and dbProperties must be loaded before getDatabaseUrl
             // builds the URL.
             _setDBSystemDir();
        dbProperties = _loadDBProperties();
        String driverName = dbProperties.getProperty("derby.driver");
        _loadDatabaseDriver(driverName);

        // Without the database folder Connect is skipped, so connection stays null and connected
        // stays false.
        if (_dbExists()) {
           
            Connect();
        }
            
        }else {
            _setDBSystemDir();
        dbProperties = _loadDBProperties();
        String driverName = dbProperties.getProperty("derby.driver");
        _loadDatabaseDriver(driverName);

        if (_dbExists()) {
            Connect();

            File file = new File(System.getProperty("user.dir")+"/resources", LogDictionaryConnectionManager.MNEMONICS_LOOKUP_FILE_NAME);
            
            // In this branch reCreateLookup is true, so the file is deleted and rebuilt whenever
            // Connect succeeded; if it failed, the file is left alone.
            if(connected && (reCreateLookup || !file.exists())){
                file.delete();
                createOfflinePropertiesFile();
            }
        }
        
        }
        
        

    }

    
    /**
     * Replaces the lookup with a new Properties read from XML; a missing or malformed file prints
     * a trace and leaves the lookup empty or holding what was read before the error.
     */
    public void initializeFromPropertyFile(){
        try {

            mnemonicsLookupFile = new Properties();
            BufferedInputStream bi = null;
            File file = new File(System.getProperty("user.dir")+"/resources", LogDictionaryConnectionManager.MNEMONICS_LOOKUP_FILE_NAME);

            bi = new BufferedInputStream(new FileInputStream(file));
            mnemonicsLookupFile.loadFromXML(bi);
            bi.close();
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public void createOfflinePropertiesFile() {
        try {

            List<String> mnemonicList = new ArrayList<String>();

            mnemonicsLookupFile = new Properties();

            // Columns are read by position, so the table's column order decides the mapping: the
            // second column is the key, and the sixth, third and fourth form the value.
            ResultSet rs = LogDictionaryQueryManager.getAllRecords(connection);

            while (rs.next()) {
                String mnemonic_id = rs.getString(1);
                String mnemonic = rs.getString(2);
                String unit_category = rs.getString(3);
                String description = rs.getString(4);
                String unitclass = rs.getString(6);

                // Only the first row for each mnemonic is kept; later rows with the same mnemonic
                // are skipped.
                if (!mnemonicList.contains(mnemonic)) {
                    // Example: unit class Length, category Depth and description Measured depth
                    // give Length,Depth,Measured depth; a null unit class and blank description
                    // give ,Depth.
                    String val = "";
                    if (unitclass != null) {
                        val += unitclass;
                    }
                    if (unit_category != null) {
                        val += "," + unit_category;
                    }

                    if (description != null && description.trim().length() > 0) {
                        val += "," + description;
                    }

                    mnemonicsLookupFile.put(mnemonic, val);
                    mnemonicList.add(mnemonic);

                }

            }
            rs.getStatement().close();

            //save the mnemonics file
            try {
                BufferedOutputStream bo = null;
                
                File file = new File(System.getProperty("user.dir")+"/resources", LogDictionaryConnectionManager.MNEMONICS_LOOKUP_FILE_NAME);
                
                // mkdir creates only the resources folder, not missing parents; any write failure
                // is swallowed and the in-memory lookup stays filled.
                file.getParentFile().mkdir();
                bo = new BufferedOutputStream(new FileOutputStream(file));
                
                mnemonicsLookupFile.storeToXML(bo, "Mnemonics Lookup Properties File");
                bo.flush();
                bo.close();
            } catch (Exception e) {

            }

        } catch (ClassNotFoundException ex) {
            Exceptions.printStackTrace(ex);
        } catch (SQLException ex) {
            Exceptions.printStackTrace(ex);
        }
    }

    /**
     * Embedded Derby resolves relative database names against derby.system.home, so this must run
     * before any connect.
     */
    private void _setDBSystemDir() {

        // decide on the db system directory: <current directory>/Well_Log_Mnemonics
        String workingDir = System.getProperty("user.dir", ".");
        String systemDir = workingDir + "/Well_Log_Mnemonics";
        System.setProperty("derby.system.home", systemDir);

        // create the db system directory
        File fileSystemDir = new File(systemDir);
        fileSystemDir.mkdir();
    }

    /**
     * Reads derby.system.home, so it gives the intended folder only after _setDBSystemDir has run.
     */
    public String getDatabaseLocation() {

        // the database directory: <db system directory>/<dbname>
        File file = new File(System.getProperty("derby.system.home"), DATABASE_NAME);

        String dbLocation = file.getAbsolutePath();

        return dbLocation;

    }

    /**
     * Loading the class lets DriverManager find the driver; an unknown name only prints a trace,
     * and Connect then fails.
     */
    private void _loadDatabaseDriver(String driverName) {

        try {
            Class.forName(driverName);

        } catch (ClassNotFoundException ex) {
            ex.printStackTrace(System.out);
        }
    }

    /**
     * Checks only that the database folder exists, not that it holds a usable database.
     */
    private boolean _dbExists() {
        boolean bExists = false;

        String dbLocation = getDatabaseLocation();

        File dbFileDir = new File(dbLocation);
        if (dbFileDir.exists()) {
            bExists = true;

        }
        return bExists;

    }

    /**
     * The relative resource name is looked up in this class's package. The result is also stored
     * in the dbProperties field, and an IOException while reading is ignored.
     */
    private Properties _loadDBProperties() {

        InputStream dbPropInputStream = null;

        dbPropInputStream = LogDictionaryConnectionManager.class.getResourceAsStream("logdict_config.properties");

        dbProperties = new Properties();

        try {
            dbProperties.load(dbPropInputStream);
            dbPropInputStream.close();

        } catch (IOException e) {
        }

        return dbProperties;
    }

    /**
     * Derby's create=true attribute makes the database if absent. It is removed afterwards so
     * later connections made with dbProperties don't carry it. bCreated is never changed, so the
     * method returns false; success shows only in connected.
     */
    private boolean _createDatabase() {
        boolean bCreated = false;

        String dbUrl = getDatabaseUrl();
        dbProperties.put("create", "true");

        try {
            connection = DriverManager.getConnection(dbUrl, dbProperties);
            connected = true;
        } catch (SQLException e) {
        }

        dbProperties.remove("create");

        return bCreated;
    }

    /**
     * Appends the database name to the derby.url setting; dbProperties must already be loaded.
     */
    public String getDatabaseUrl() {
        String dbUrl = dbProperties.getProperty("derby.url") + DATABASE_NAME;
        return dbUrl;
    }

    public String getDatabaseTableName() {
        return DATABASE_TABLE_NAME;
    }

    /**
     * Opens a fresh connection on every call and overwrites the field, whereas getConnection
     * reuses an existing one.
     */
    public Connection getConnection2() {
        Connect();
        return connection;

    }

    /**
     * Opens a connection only when none exists and the database folder is present; otherwise it
     * returns the current one, possibly null. It does not change connected.
     */
    public Connection getConnection() {
        if (connection == null) {
            if (_dbExists()) {
                try {

                    connection = DriverManager.getConnection(getDatabaseUrl(), dbProperties);
                } catch (SQLException ex) {
                    Exceptions.printStackTrace(ex);
                }
            }
        }

        return connection;
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * After closing, connection and connected keep their values, so isConnected still reports
     * true.
     */
    public void closeConnection() {
        // Closing the connection.
        if (connected) {
            try {
                connection.close();
            } catch (SQLException ex) {

            }
        }
    }
    private static final Logger LOG = Logger.getLogger(LogDictionaryConnectionManager.class.getName());
    
    private Properties mnemonicsLookupFile = null;

}
