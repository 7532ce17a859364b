/*
 * Each subclass gives a table name and its column definitions. The constructor registers the
 * instance for database openings. When the archive database opens, it looks the name up in the
 * system catalog SYS.SYSTABLES, runs CREATE TABLE only when no row comes back, and then keeps the
 * connection for the subclass.
 */
package inspection;

import context.AppContext;
import context.DatabaseInitListener;
import database.DbType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * A table of the archive database, created when the database opens unless it is there already.
 * The connection stays null until then.
 */
public abstract class ArchiveTable implements DatabaseInitListener {

    private final String tableName;
    private final String columns;
    protected Connection connection = null;

    protected ArchiveTable(String tableName, String columns) {
        this.tableName = tableName;
        this.columns = columns;
        // Registering here means every instance hears database openings from its creation on.
        AppContext.getInstance().addDatabaseInitListener(this);
    }

    @Override
    public String getTableName() {
        return tableName;
    }

    @Override
    public long getVersion() {
        return 1;
    }

    @Override
    public synchronized void onDatabaseOpened(Connection dbConnection, long version, DbType dbTypeId)
            throws SQLException {
        // Openings of other database types are ignored and leave connection as it was.
        if (dbTypeId != DbType.DB_TYPE_ARCHIVE) {
            return;
        }
        try (PreparedStatement query = dbConnection.prepareStatement(
                "SELECT TABLEID FROM SYS.SYSTABLES WHERE TABLENAME = ?")) {
            // The name must match the catalog's stored name exactly; columns goes into the SQL
            // text as it stands.
            query.setString(1, tableName);
            try (ResultSet resultSet = query.executeQuery()) {
                if (!resultSet.next()) {
                    try (Statement statement = dbConnection.createStatement()) {
                        statement.execute("CREATE TABLE " + tableName + " (" + columns + ")");
                    }
                }
            }
        }
        // Set only once the check and any creation have succeeded; an SQLException leaves the
        // earlier value.
        connection = dbConnection;
    }
}
