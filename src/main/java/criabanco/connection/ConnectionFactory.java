/*
 * Gives out JDBC connections to the MySQL server and closes them again. getConnection reads the
 * three system properties on every call, so a property changed at run time applies from the next
 * connection on. A failed connect or close is only logged: getConnection then returns null, and
 * closeConnection returns normally.
 */
package criabanco.connection;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Opens and closes the connection to the MySQL server. URL, user and password can be changed with
 * the system properties criabanco.url, criabanco.usuario and criabanco.senha.
 */
public class ConnectionFactory {

    private static final String URL = "jdbc:mysql://localhost:3306/";
    private static final String USUARIO = "root";
    private static final String SENHA = "<senha>";

    /**
     * @return the open connection, or null when the server cannot be reached or refuses the login
     */
    public static Connection getConnection() {
        try {
            // Each system property is read at call time and falls back to the constant when it is
            // unset, so a test can point the program at another host, port or user without
            // rebuilding.
            return DriverManager.getConnection(System.getProperty("criabanco.url", URL),
                    System.getProperty("criabanco.usuario", USUARIO),
                    System.getProperty("criabanco.senha", SENHA));
        } catch (SQLException ex) {
            // The exception is only logged, so callers learn of the failure only through the null
            // returned next.
            Logger.getLogger(ConnectionFactory.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        }
    }

    public static void closeConnection(Connection conexao) {
        try {
            conexao.close();
        } catch (SQLException ex) {
            Logger.getLogger(ConnectionFactory.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
}
