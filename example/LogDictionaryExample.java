import com.prinonex.logdictionary.derby.LogDictionaryConnectionManager;
import com.prinonex.logdictionary.derby.LogDictionaryQueryManager;
import java.sql.Connection;
import java.util.Arrays;

/**
 * Example: opens the dictionary of the working folder as Installer does and prints what a few
 * lookups return for a mnemonic and a category. Usage: LogDictionaryExample MNEMONIC CATEGORY
 */
public class LogDictionaryExample {

    public static void main(String[] args) throws Exception {
        LogDictionaryConnectionManager manager = LogDictionaryConnectionManager.getInstance();
        manager.initConnection(true);
        Connection conn = manager.getConnection();

        System.out.println(args[0] + " category and description: "
                + Arrays.toString(LogDictionaryQueryManager.getCategoryAndDescription(conn, args[0])));
        System.out.println(args[0] + " category and unit class: "
                + Arrays.toString(LogDictionaryQueryManager.getCategoryAndUnitClass(conn, args[0])));
        System.out.println(args[0] + " units: " + LogDictionaryQueryManager.getUnits(conn, args[0]));
        System.out.println(args[1] + " mnemonics: "
                + Arrays.toString(LogDictionaryQueryManager.getMnemonicsForCategory(conn, args[1])));
        System.out.println(args[1] + " units: " + LogDictionaryQueryManager.getUnitsForCategory(conn, args[1]));
        System.out.println(args[1] + " unit class: " + LogDictionaryQueryManager.getUnitClass(conn, args[1]));
        manager.closeConnection();
    }
}
