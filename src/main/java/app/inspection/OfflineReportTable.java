/*
 * Keeps offline-selected calibration reports in a database table keyed by VIN, with each report
 * stored as one long text value. The instance registers for database-open events; when the
 * download database opens, it creates the table if needed and releases the semaphore permit that
 * every public method waits for. Each public method takes that permit, runs one statement on the
 * shared connection through a private helper, and gives the permit back, so statements never
 * overlap. Errors are printed and returned as null, false or -1 rather than thrown.
 */
package app.inspection;

import context.AppContext;
import context.DatabaseInitListener;
import database.DbType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.concurrent.Semaphore;

/**
 * Klasse um Tabelle für Offline Ausgewählte Kalibrierungen der Kalibrator
 * Anwendung. Wird beim erzeugen der Insatnz als DatabaseInitListener registiert
 * damit die Tabell nach Datenbank Initialisierung zur verfügung steht
 */
public class OfflineReportTable implements DatabaseInitListener {

    /**
     * The same name also appears as a literal in the catalog query in onDatabaseOpened, so a
     * rename must change both places.
     */
    private static final String TABLE_NAME = "TBL_OFFLINE_REPORT";
    private static final long VERSION = 0;
    private static final String INSERT_SQL = "INSERT INTO " + TABLE_NAME
            + " (VIN, DATA) "
            + " VALUES ( ?, ? )";
    private static final String DELETE_SQL = "DELETE FROM " + TABLE_NAME
            + " WHERE VIN = ? ";
    private static final String UPDATE_SQL = "UPDATE " + TABLE_NAME
            + " SET DATA = ? WHERE VIN = ? ";
    private static final String SELECT_ALL_SQL = "SELECT DATA FROM " + TABLE_NAME;
    private static final String SELECT_SQL = "SELECT DATA FROM " + TABLE_NAME
            + " WHERE VIN = ? ";
    private static final String SELECT_BY_SEAL_SQL = "SELECT * FROM "
            + TABLE_NAME
            + " WHERE DATA LIKE ?";
    private static final String COUNT_SQL = "SELECT COUNT(*) FROM "
            + TABLE_NAME;

    private final Semaphore lock;
    /**
     * Null until onDatabaseOpened stores the download database connection; callers of the public
     * methods can only reach the helpers after that, because the semaphore starts closed.
     */
    private Connection connection = null;

    /**
     * VIN is the primary key, so a second insert for the same VIN fails instead of adding a row.
     * Statement.execute returns true only when the first result is a result set, so for this DDL
     * it returns false; the caller ignores the value.
     */
    private boolean createTable() throws SQLException
    {
        String sql = "CREATE TABLE " + TABLE_NAME + " ("
                + "VIN VARCHAR(25) NOT NULL, "
                + "DATA LONG VARCHAR, "
                + "PRIMARY KEY (VIN)" + ")";

        Statement statement = connection.createStatement();
        boolean result = statement.execute(sql);
        statement.close();
        return result;
    }

    /**
     * The finally block closes the statement even when execute throws; the SQLException then
     * reaches insertInspection.
     */
    private void insertRow(String vin, String data) throws SQLException
    {
        PreparedStatement pstmt = null;
        pstmt = connection.prepareStatement(INSERT_SQL);
        try {
            pstmt.setString(1, vin);
            pstmt.setString(2, data);
            pstmt.execute();
        } finally {
            pstmt.close();
        }
    }

    /**
     * A VIN with no row deletes nothing and raises no error.
     */
    private void deleteRow(String vin) throws SQLException
    {
        PreparedStatement pstmt = null;
        pstmt = connection.prepareStatement(DELETE_SQL);
        pstmt.setString(1, vin);
        pstmt.execute();
        pstmt.close();
    }

    /**
     * A VIN with no row changes nothing and is not reported; no row is inserted.
     */
    private void updateRow(String vin, String data) throws SQLException
    {
        PreparedStatement pstmt = null;
        pstmt = connection.prepareStatement(UPDATE_SQL);
        // The placeholder order in UPDATE_SQL puts data first and VIN second, the reverse of
        // insertRow.
        pstmt.setString(1, data);
        pstmt.setString(2, vin);
        pstmt.execute();
        pstmt.close();
    }

    /**
     * Reads only the first row the query returns, so with several stored reports a single DATA
     * value comes back, and null for an empty table; no ORDER BY decides which row that is.
     */
    private String selectAllData() throws SQLException
    {
        String result = null;
        PreparedStatement pstmt = null;
        pstmt = connection.prepareStatement(SELECT_ALL_SQL);
        ResultSet resultSet = pstmt.executeQuery();

        if (resultSet.next())
        {
            result = resultSet.getString("DATA");
        }

        pstmt.close();
        resultSet.close();

        return result;
    }

    /**
     * Returns null both when no row has this VIN and when the row's DATA is null.
     */
    private String selectData(String vin) throws SQLException
    {
        String result = null;
        PreparedStatement pstmt = null;
        pstmt = connection.prepareStatement(SELECT_SQL);
        pstmt.setString(1, vin);
        ResultSet resultSet = pstmt.executeQuery();

        if (resultSet.next())
        {
            result = resultSet.getString("DATA");
        }

        pstmt.close();
        resultSet.close();

        return result;
    }

    /**
     * Wraps the seal in a LIKE pattern: seal "4711" gives %"sealno":"4711"%, which matches any row
     * whose DATA contains that exact fragment with no spaces around the colon. A match counts only
     * if the first matching row's DATA is non-null and non-empty.
     */
    private boolean containsSeal(String seal) throws SQLException
    {
        String result = null;
        PreparedStatement pstmt = null;
        pstmt = connection.prepareStatement(SELECT_BY_SEAL_SQL);
        pstmt.setString(1, "%\"sealno\":\"" + seal + "\"%");
        ResultSet resultSet = pstmt.executeQuery();

        if (resultSet.next())
        {
            result = resultSet.getString("DATA");
        }

        pstmt.close();
        resultSet.close();
        return (result != null && result.length() > 0);
    }

    /**
     * The semaphore starts with no permits, so every table method blocks until onDatabaseOpened
     * releases one; it then acts as a one-permit mutex around the shared connection.
     */
    OfflineReportTable() {
        lock = new Semaphore(0);
        AppContext.getInstance().addDatabaseInitListener(this);
    }

    @Override
    public void onDatabaseOpened(Connection dbConnection, long version, DbType dbTypeId) throws SQLException
    {
        // Events for other database types are ignored, so the connection stays unset and no permit
        // is released for them.
        if (dbTypeId != DbType.DB_TYPE_DOWNLOAD) {
            return;
        }

        connection = dbConnection;
        // Looks the table up in the system catalog by its upper-case name; no row means the table
        // does not exist yet.
        String sql = "SELECT TABLEID FROM SYS.SYSTABLES WHERE TABLENAME = 'TBL_OFFLINE_REPORT'";

        Statement statement = connection.createStatement();

        ResultSet resultSet = statement.executeQuery(sql);
        if (!resultSet.next()) {
            createTable();
        }

        statement.close();
        resultSet.close();

        System.out.println("Init database table TBL_OFFLINE_REPORT");

        // Released last, so threads blocked in the public methods continue only once the table is
        // known to exist.
        lock.release();
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public long getVersion() {
        return VERSION;
    }

    /**
     * On SQLException, for example a duplicate VIN, the permit is still released and the error
     * printed. If acquire is interrupted, no permit was taken, so none is released.
     */
    public void insertInspection(String vin, String data) {

        try {
            lock.acquire();
            insertRow(vin, data);
            System.out.println("Insert Inspcetion to table " + TABLE_NAME);
            lock.release();
        } catch (SQLException e) {
            lock.release();
            e.printStackTrace();
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }

    }

    public void updateInspection(String vin, String data) {

        try {
            lock.acquire();
            updateRow(vin, data);
            System.out.println("Update Inspcetion from table " + TABLE_NAME);
            lock.release();
        } catch (SQLException e) {
            lock.release();
            e.printStackTrace();
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }

    }

    public void removeInspection(String vin) {

        try {
            lock.acquire();
            deleteRow(vin);
            System.out.println("Remove Inspcetion from table " + TABLE_NAME);
            lock.release();
        } catch (SQLException e) {
            lock.release();
            e.printStackTrace();
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }

    }

    /**
     * Returns the first row's data as selectAllData does; null can mean an empty table, a failed
     * query or an interruption.
     */
    public String fetchAllInspections() {
        String data = null;

        try {
            lock.acquire();
            data = selectAllData();
            System.out.println("Get net Inspcetion from table " + TABLE_NAME);
            lock.release();
        } catch (SQLException e) {
            lock.release();
            e.printStackTrace();
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }

        return data;
    }

    /**
     * Null means either no row for the VIN or a failed or interrupted query, and callers cannot
     * tell these apart.
     */
    public String getInspection(String vin) {
        String data = null;

        try {
            lock.acquire();
            data = selectData(vin);
            System.out.println("Get Inspcetion from table " + TABLE_NAME);
            lock.release();
        } catch (SQLException e) {
            lock.release();
            e.printStackTrace();
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }

        return data;
    }

    /**
     * True only when a row exists and its DATA is non-null; errors and interruption give false.
     */
    public boolean hasInspection(String vin) {
        boolean result = false;

        try {
            lock.acquire();
            String data = selectData(vin);
            if (data != null)
            {
                result = true;
            }
            lock.release();
        } catch (SQLException e) {
            lock.release();
            e.printStackTrace();
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }

        return result;
    }

    /**
     * Starts as false, so a failed query or an interruption reports the seal as used.
     */
    public boolean isSealUnused(String seal) {
        boolean result = false;

        try {
            lock.acquire();
            result = !containsSeal(seal);
            lock.release();
        } catch (SQLException e) {
            lock.release();
            e.printStackTrace();
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }

        return result;
    }

    /**
     * COUNT(*) yields exactly one row, so the loop reads it once and an empty table gives 0; -1
     * remains when the query fails or the thread is interrupted.
     */
    public int countInspections() {
        int count = -1;
        try {
            lock.acquire();
            PreparedStatement pstmt = null;
            pstmt = connection.prepareStatement(COUNT_SQL);
            ResultSet resultSet = pstmt.executeQuery();

            while (resultSet.next())
            {
                count = resultSet.getInt(1);
            }

            pstmt.close();
            resultSet.close();
            lock.release();
        } catch (SQLException e) {
            lock.release();
            e.printStackTrace();
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }

        return count;
    }
}
