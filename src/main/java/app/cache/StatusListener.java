/*
 * Callback for a database type's status change, fired by StorageStatusTask.
 */
package app.cache;

import database.DbType;

import java.util.EventListener;

public interface StatusListener extends EventListener {
    void onStatusChanged(DbType dbType, DbStatus status);
}
