package database;

import context.DatabaseInitListener;

/**
 * Where storage modules register to be handed the databases.
 */
public interface StorageRegistry {

    /**
     * A listener registered after the databases are open is handed them at once.
     */
    void register(DatabaseInitListener listener);
}
