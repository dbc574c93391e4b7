/*
 * Static helpers that run read-only SQL against the mnemonics table and turn rows into strings,
 * arrays, lists and maps. Each helper takes its Connection from the caller.
 * getCategoryAndDescription and getUnits bind the curve name through a prepared statement; the
 * other filters put the value into the SQL text after doubling its single quotes. Several helpers
 * use scrollable, read-only statements so they can jump to the last row to count results and then
 * go back. Helpers that return a ResultSet leave it open for the caller to close through
 * rs.getStatement(). The others close their own statements, except the overloads that run on a
 * Statement the caller supplies.
 */
package com.prinonex.logdictionary.derby;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Logger;

import org.apache.derby.client.am.PreparedStatement;
import org.openide.util.Exceptions;

public class LogDictionaryQueryManager {

    private static String dbTableName = "WELL_LOG_MNEMONICS";
    /**
     * Table named in every query in this class.
     */
    private static String TableName = "WELL_LOG_MNEMONICS_TABLE";

    /**
     * Holds the statement last created by _getResult or getAllRecords; each call overwrites it, so
     * callers close statements through their result sets instead of this field.
     */
    private static Statement stmt;

    /**
     * Returns null when no connection is given. The scrollable statement lets callers use first,
     * last and getRow, and it stays open until the caller closes it.
     */
    private static ResultSet _getResult(String query, Connection con) throws SQLException {

        if (con == null) {
            return null;
        }
        stmt = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
        // Querying the table.

        ResultSet rs = stmt.executeQuery(query);

        return rs;
    }

    /**
     * Binds value to the query's single ? placeholder, so quotes inside the value need no
     * escaping.
     */
    private static ResultSet _getResult(String query, Connection con, String value) throws SQLException {

        if (con == null) {
            return null;
        }
        java.sql.PreparedStatement ps = con.prepareStatement(query, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
        ps.setString(1, value);
        stmt = ps;
        // Querying the table.

        ResultSet rs = ps.executeQuery();

        return rs;
    }

    // Accepts a value given either plain or as a quoted SQL string literal.
    private static String _literalValue(String value) {
        // Example: 'GR' becomes GR and 'A''B' becomes A'B; a lone quote, or a value not quoted at
        // both ends, is returned unchanged.
        if (value != null && value.length() >= 2 && value.startsWith("'") && value.endsWith("'")) {
            return value.substring(1, value.length() - 1).replace("''", "'");
        }
        return value;
    }

    // Doubles single quotes so a value can be placed inside an SQL string literal.
    private static String _escape(String value) {
        // Example: A'B becomes A''B. A null stays null, and when concatenated into a query it
        // becomes the text null.
        return value == null ? null : value.replace("'", "''");
    }
    
    /**
     * Returns an open scrollable result holding both columns of every row, or null without a
     * connection; the caller closes it through rs.getStatement().
     */
    public static ResultSet getResultForCategoryAndDescription(Connection con) throws ClassNotFoundException, SQLException {

        // Create local variables.
        ResultSet rs = null;

        // Query for accessing the properties from the table..
        String query = "select unit_category,description from " + TableName;

        // Querying the table.
        rs =_getResult(query,con);
        return rs;
    }
    
    /**
     * Uses a default forward-only statement, so the result can only be read with next. Column
     * order follows the table definition because every column is selected.
     */
    public static ResultSet getAllRecords(Connection con) throws ClassNotFoundException, SQLException{
        
        ResultSet rs = null;
         String query = "select * from " + TableName;
        
         stmt = con.createStatement();
        // Querying the table.

       rs = stmt.executeQuery(query);
        return rs;
    }

    /**
     * Returns {category, description} from the first matching row, or two nulls when nothing
     * matches. The name may be given quoted, since _literalValue strips the quotes before binding.
     */
    public static String[] getCategoryAndDescription(Connection conn, String curveName) throws SQLException {

        ResultSet rs = null;
        String[] catDesc = new String[2];

            // Query for accessing the properties from the table..
            String query = "select unit_category,description from " + TableName + " where mnemonic = ?";

            // Querying the table.
            rs = _getResult(query, conn, _literalValue(curveName));

            boolean first = rs.first();
            if (first) {
                catDesc[0] = rs.getString("UNIT_CATEGORY");
                catDesc[1] = rs.getString("DESCRIPTION");
            }
            rs.getStatement().close();

        // If the unit category is Empty, Set the description as unit Category
        if (catDesc[0] != null && catDesc[0].trim().length() == 0) {
            // Example: a category of three spaces with description Gamma ray returns Gamma ray
            // twice; a null category stays null.
            catDesc[0] = catDesc[1];
        }

        return catDesc;
    }
    private static final Logger LOGGER = Logger.getLogger(LogDictionaryQueryManager.class.getName());

    /**
     * Counts rows by moving to the last row and reading its number, then rewinds to before the
     * first row so the caller can loop with next. The result must be scrollable, and 0 comes back
     * for an empty result or on error. Example: three rows put the cursor on row 3 and return 3.
     */
    private static int getRowCount(ResultSet resultSet) {
        if (resultSet == null) {
            return 0;
        }
        try {
            resultSet.last();
            return resultSet.getRow();
        } catch (SQLException exp) {
            exp.printStackTrace();
        } finally {
            try {
                resultSet.beforeFirst();
            } catch (SQLException exp) {
                exp.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * Returns mnemonics whose category equals categoryName exactly, in result order and with
     * duplicates kept, or null on a database error. The array is sized by getRowCount, giving
     * exactly one slot per row.
     */
    public static String[] getMnemonicsForCategory(Connection conn, String categoryName) {

        Statement stmt1 = null;
        try {
            // Query for accessing the properties from the table..
            String query = "select MNEMONIC from " + TableName + " where UNIT_CATEGORY = '" + _escape(categoryName) + "'";
            stmt1 = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);

            // Querying the table.
            ResultSet rs = stmt1.executeQuery(query);

            int rowCount = getRowCount(rs);
            String[] mnemonicsArray = new String[rowCount];

            int i = 0;
            while (rs.next()) {
                String mnemonic = rs.getString("MNEMONIC");
                mnemonicsArray[i] = mnemonic;
                i++;
            }
            return mnemonicsArray;

        } catch (SQLException ex) {
            Exceptions.printStackTrace(ex);
        }
         finally {
            // Closing the statement also closes rs; the array is already filled by the time this
            // runs.
            try {
                if (stmt1 != null) {
                    stmt1.close();
                }
            } catch (SQLException ex) {

                Exceptions.printStackTrace(ex);
            }
        }

        return null;
    }
    private static final Logger LOG = Logger.getLogger(LogDictionaryQueryManager.class.getName());
    
 /**
  * Filters on unit class instead of category, and DISTINCT returns each mnemonic once.
  */
 public static String[] getMnemonicsForUnitClass(Connection conn, String unitClass) {

        Statement stmt1 = null;
        try {
            // Query for accessing the properties from the table..
            String query = "select DISTINCT MNEMONIC from " + TableName + " where UNITCLASS = '" + _escape(unitClass) + "'";
            stmt1 = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);

            // Querying the table.
            ResultSet rs = stmt1.executeQuery(query);

            int rowCount = getRowCount(rs);
            String[] mnemonicsArray = new String[rowCount];

            int i = 0;
            while (rs.next()) {
                String mnemonic = rs.getString("MNEMONIC");
                mnemonicsArray[i] = mnemonic;
                i++;
            }
            return mnemonicsArray;

        } catch (SQLException ex) {
            Exceptions.printStackTrace(ex);
        }
         finally {
            try {
                if (stmt1 != null) {
                    stmt1.close();
                }
            } catch (SQLException ex) {

                Exceptions.printStackTrace(ex);
            }
        }

        return null;
    }
    private static final Logger LOG1 = Logger.getLogger(LogDictionaryQueryManager.class.getName());

    /**
     * Runs on a statement owned by the caller and leaves it open, so one statement from
     * getStatement can serve many lookups. When several rows match, the last row's category is
     * returned; null is returned when none match or on error.
     */
    public static String getCategoryForMnemonic(Connection conn, Statement stmt1, String mnemonic) {

        try {

            // Query for accessing the properties from the table..
            String query = "select unit_category from " + TableName + " where MNEMONIC = '" + _escape(mnemonic) + "'";
            ResultSet rs = stmt1.executeQuery(query);

            String category = null;
            while (rs.next()) {
                category = rs.getString("unit_category");
            }
            return category;

        } catch (SQLException ex) {
            Exceptions.printStackTrace(ex);
        }

        return null;
    }
    
     /**
      * Creates and closes its own statement on each call; the result is the same as the overloads
      * that take a caller's statement.
      */
     public static String getCategoryForMnemonic(Connection conn, String mnemonic) {

        Statement stmt1 = null;
        PreparedStatement pstmt1 = null;
        try {

            String query = "select unit_category from " + TableName + " where MNEMONIC = '" + _escape(mnemonic) + "'";
            stmt1 = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
            
            ResultSet rs = stmt1.executeQuery(query);

            String category = null;
            while (rs.next()) {
                category = rs.getString("unit_category");
            }
            return category;

        } catch (SQLException ex) {
            Exceptions.printStackTrace(ex);
        }
         finally {
              try {
                if (stmt1 != null) {
                    stmt1.close();
                }
            } catch (SQLException ex) {

                Exceptions.printStackTrace(ex);
            }
        }

        return null;
    }
     
     /**
      * Supplies a scrollable read-only statement for the overloads that take one; the caller must
      * close it. Returns null if creation fails.
      */
     public static Statement getStatement(Connection conn){
         try {
             return conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
         } catch (SQLException e) {
             return null;
         }
     }
     

    /**
     * Same lookup as the overload that takes the statement second, with the arguments in a
     * different order.
     */
    public static String getCategoryForMnemonic(Connection conn, String mnemonic, Statement stmt1) {

        try {

            // Query for accessing the properties from the table.
            String query = "select unit_category from " + TableName + " where MNEMONIC = '" + _escape(mnemonic) + "'";
            ResultSet rs = stmt1.executeQuery(query);

            String category = null;
            while (rs.next()) {
                category = rs.getString("unit_category");
            }
            return category;

        } catch (SQLException ex) {
            Exceptions.printStackTrace(ex);
        }

        return null;
    }
    private static final Logger LOG2 = Logger.getLogger(LogDictionaryQueryManager.class.getName());

    /**
     * Maps each listed mnemonic to its category using one shared statement. Mnemonics with no row
     * or a null category are left out, and a repeated mnemonic just rewrites its entry. On a
     * database error the entries found so far are returned.
     */
    public static HashMap<String,String> getCategoryForMnemonic(Connection conn, ArrayList<String> mnemonicsList) {

        Statement stmt1 = null;
        
        HashMap<String, String> categoryMap = new HashMap<String, String>();
        
        try {
            stmt1 = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
            
            for(String mnemonic : mnemonicsList){
                
                String query = "select unit_category from " + TableName + " where MNEMONIC = '" + _escape(mnemonic) + "'";

            // Each new query on stmt1 closes the previous iteration's result set.
            ResultSet rs = stmt1.executeQuery(query);

            String category = null;
            while (rs.next()) {
                category = rs.getString("unit_category");
            }
            if(category!=null){
                categoryMap.put(mnemonic, category);
            }
            }
            
            return categoryMap;
            

        } catch (SQLException ex) {
            Exceptions.printStackTrace(ex);
        }
         finally {
            try {
                if (stmt1 != null) {
                    stmt1.close();
                }
            } catch (SQLException ex) {

                Exceptions.printStackTrace(ex);
            }
        }

        return categoryMap;
    }

    /**
     * Matches the trimmed curve name and returns {category, unit class} from the first matching
     * row, or null when no row matches. A blank category is replaced by the unit class: a blank
     * category with unit class Length returns Length twice.
     */
    public static String[] getCategoryAndUnitClass(Connection conn, String curveName) throws SQLException {

        ResultSet rs = null;

        String[] catUnit = new String[2];

        String query = "select unit_category,unitclass from " + TableName + " where mnemonic = " + "'"+_escape(curveName.trim())+"'";

        // Querying the table.
        rs = _getResult(query, conn);
        // last plus getRow counts the matches; an empty result reports row 0.
        rs.last();
        int row = rs.getRow();
        if (row == 0) {
            rs.getStatement().close();
            return null;
        }

        rs.first();
            catUnit[0] = rs.getString("UNIT_CATEGORY");
            catUnit[1] = rs.getString("UNITCLASS");
            rs.getStatement().close();
        

        if (catUnit[0] != null && catUnit[0].trim().length() == 0) {
            catUnit[0] = catUnit[1];
        }

        return catUnit;
    }

    /**
     * Returns the units of the first row matching the name, given quoted or plain, or null when
     * nothing matches; the name is not trimmed.
     */
    public static String getUnits(Connection conn, String curveName) throws SQLException {

        ResultSet rs = null;

            //Query for accessing the properties from the table.
            String query = "select units from " + TableName + " where mnemonic = ?";

            // Querying the table.
            rs = _getResult(query, conn, _literalValue(curveName));

           String units = null;
           if (rs.first()) {
               units = rs.getString("UNITS");
           }
           rs.getStatement().close();

        return units;
    }
    
     /**
      * Keeps each category once, comparing after trimming and lower-casing but storing the first
      * spelling seen: Depth followed by " depth " yields only Depth. Without a connection the list
      * is empty.
      */
     public static ArrayList getUnitCategories(Connection conn) throws SQLException {

        ResultSet rs = null;
        
        ArrayList<String> unitCategory = new ArrayList<String>();

        ArrayList<String> tempList = new ArrayList<String>();
        

            //Query for accessing the properties from the table.
            String query = "select distinct unit_category from " + TableName;

            // Querying the table.
            rs = _getResult(query, conn);
        
        if(rs != null){
            while (rs.next()) {
                String category = rs.getString("UNIT_CATEGORY");
                
                if (!tempList.contains(category.trim().toLowerCase())) {
                    tempList.add(category.trim().toLowerCase());
                    unitCategory.add(category);
                }
            }
            rs.getStatement().close();
        }
        
        

        return unitCategory;
    }
    
    /**
     * Returns the distinct units for an exact category match; on a database error it prints a
     * trace and returns the units read so far.
     */
    public static ArrayList getUnitsForCategory(Connection conn, String categoryName) {

        ResultSet rs = null;

        ArrayList<String> categoryUnits = new ArrayList<String>();

        // Query for accessing the properties from the table..
        String query = "select distinct units from " + TableName + " where unit_category = " + "'" + _escape(categoryName) + "'";

        // Querying the table.
        try {
            rs = _getResult(query, conn);

            while (rs.next()) {
                categoryUnits.add(rs.getString("UNITS"));
            }
            rs.getStatement().close();
        } catch (SQLException ex) {
            Exceptions.printStackTrace(ex);
        }

        return categoryUnits;
    }
    
    /**
     * Returns an empty string for a null or blank category without querying. If several unit
     * classes match, the last one read wins. Database errors are ignored, leaving the value read
     * so far.
     */
    public static String getUnitClass(Connection conn, String categoryName) {
        ResultSet rs = null;
        String unitClass = "";
        
        if (categoryName == null || categoryName.trim().isEmpty()) {
            return unitClass;
        }

        // Query for accessing the properties from the table..
        String query = "select distinct unitclass from " + TableName + " where unit_category="+"'"+_escape(categoryName)+"'";

        // Querying the table.
        try {
            rs = _getResult(query, conn);

            while (rs.next()) {
                unitClass = rs.getString("UNITCLASS");
            }
            rs.getStatement().close();
        } catch (SQLException ex) {
        } 
        return unitClass;
    }
    
}
