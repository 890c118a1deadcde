/*
 * Builds a MySQL JDBC URL from host, port and database name and hands out one shared connection,
 * opened lazily. Callers share that connection, and close() ends it for all of them.
 */
package gl.mc.MisterErwin.PRProtection;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class Database {
    private final String url, user, password;
    private Connection connection;

    public Database(String host, int port, String database, String user, String password) {
        this.url = "jdbc:mysql://" + host + ":" + port + "/" + database;
        this.user = user;
        this.password = password;
    }

    // Opened on first use, and again when it was closed
    public Connection getConnection() throws SQLException {
        if (connection == null || connection.isClosed())
            connection = DriverManager.getConnection(url, user, password);
        return connection;
    }

    /**
     * Does nothing before the first getConnection; after it, the next getConnection opens a new
     * connection.
     */
    public void close() throws SQLException {
        if (connection != null)
            connection.close();
    }
}
