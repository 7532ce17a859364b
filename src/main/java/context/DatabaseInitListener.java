package context;

import database.DbType;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * A table owner that is handed each database once it is open, to create or check its table.
 */
public interface DatabaseInitListener {

    String getTableName();

    long getVersion();

    /**
     * Called once for each database, either when start opens it or when the owner registers later.
     */
    void onDatabaseOpened(Connection dbConnection, long version, DbType dbTypeId) throws SQLException;
}
