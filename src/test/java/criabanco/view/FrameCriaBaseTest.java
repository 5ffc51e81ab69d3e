/*
 * Drives the whole program end to end through FrameCriaBase.main against a live MySQL server. A
 * security manager installed before all tests records the status passed to System.exit and refuses
 * the exit, so the JVM survives to run further tests. executaAteOk then polls for the dialog,
 * checks its title, clicks its button on the event thread and waits for the recorded status. Tests
 * that redirect the connection change system properties and restore a clone afterwards, because
 * ConnectionFactory reads them on every call.
 */
package criabanco.view;

import criabanco.connection.ConnectionFactory;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.net.ServerSocket;
import java.security.Permission;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

/**
 * Starts the program as a user does, through FrameCriaBase.main, reads the dialog it shows and the
 * bar, presses OK and checks that the process would exit with 0.
 */
public class FrameCriaBaseTest {

    /**
     * Set by whichever thread calls exit and polled by the test thread, hence volatile; null means
     * no exit has been asked for yet.
     */
    private static volatile Integer saida;

    @BeforeAll
    public static void recusaSaida() {
        // Every permission is granted except a real exit, so the program under test otherwise runs
        // unhindered.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permissao) {
            }

            @Override
            public void checkExit(int status) {
                // JFrame.setDefaultCloseOperation(EXIT_ON_CLOSE) also asks: only a real exit is refused.
                for (StackTraceElement chamada : Thread.currentThread().getStackTrace()) {
                    // The stack is walked to tell a real Runtime.exit apart from other callers
                    // that only ask for the exit permission.
                    if ("java.lang.Runtime".equals(chamada.getClassName()) && "exit".equals(chamada.getMethodName())) {
                        saida = status;
                        // Throwing is what stops the JVM from exiting; the status is recorded
                        // before this for the test to check.
                        throw new SecurityException("System.exit(" + status + ") recusado pelo teste");
                    }
                }
            }
        });
    }

    @AfterAll
    public static void liberaSaida() {
        System.setSecurityManager(null);
    }

    @Test
    public void criaBaseGedNoServidor() throws Exception {
        // Twice: a second run on the same server must give the same result.
        for (int vez = 0; vez < 2; vez++) {
            JProgressBar barra = executaAteOk("Sucesso executar Scritp do Banco de Dados...");
            // A bar whose value equals its maximum shows that every step was counted, on the first
            // run and on the second alike.
            assertEquals(23, barra.getValue());
            assertEquals(23, barra.getMaximum());
        }
        try (Connection conexao = ConnectionFactory.getConnection();
                PreparedStatement ps = conexao.prepareStatement(
                        "SELECT COUNT(*) FROM information_schema.tables WHERE table_schema = ?")) {
            ps.setString(1, "ged");
            ResultSet rs = ps.executeQuery();
            rs.next();
            // The ged schema is counted through information_schema, so the check does not depend
            // on which connection created it.
            assertEquals(21, rs.getInt(1));
        }
    }

    @Test
    public void semServidorMostraErroENaoExecutaNenhumaLinha() throws Exception {
        int porta;
        // The port is closed again before use, so nothing listens on it and the connect is refused
        // at once.
        try (ServerSocket livre = new ServerSocket(0)) {
            porta = livre.getLocalPort();
        }
        Properties propriedades = (Properties) System.getProperties().clone();
        System.setProperty("criabanco.url", "jdbc:mysql://127.0.0.1:" + porta + "/");
        try {
            // A value of 0 shows that the bar never advanced, so no line of the script ran.
            assertEquals(0, executaAteOk("Banco de Dados não foi configurado...").getValue());
        } finally {
            System.setProperties(propriedades);
        }
    }

    @Test
    public void linhaQueFalhaMostraErro() throws Exception {
        // The user connects but has no rights, so every line of the script fails.
        Properties propriedades = (Properties) System.getProperties().clone();
        try (Connection conexao = ConnectionFactory.getConnection()) {
            conexao.prepareStatement("CREATE USER IF NOT EXISTS semdireitos@localhost").execute();
            System.setProperty("criabanco.usuario", "semdireitos");
            System.setProperty("criabanco.senha", "");
            try {
                executaAteOk("Banco de Dados não foi configurado...");
            } finally {
                System.setProperties(propriedades);
                // The user is dropped through the connection opened before the properties were
                // changed, which still carries the original login.
                conexao.prepareStatement("DROP USER semdireitos@localhost").execute();
            }
        }
    }

    /**
     * Runs main, waits for the dialog with the expected title, presses its OK and waits for the
     * exit. Returns the window's bar.
     */
    private static JProgressBar executaAteOk(String titulo) throws Exception {
        saida = null;
        FrameCriaBase.main(new String[0]);
        JDialog dialogo = null;
        // One deadline covers both waiting for the dialog and waiting for the exit afterwards.
        long limite = System.currentTimeMillis() + 60000;
        while (dialogo == null) {
            if (System.currentTimeMillis() > limite) {
                fail("nenhum diálogo apareceu");
            }
            Thread.sleep(100);
            for (Window janela : Window.getWindows()) {
                // If several dialogs show, the last one listed is taken.
                if (janela instanceof JDialog && janela.isShowing()) {
                    dialogo = (JDialog) janela;
                }
            }
        }
        assertEquals(titulo, dialogo.getTitle());
        Window frame = dialogo.getOwner();
        assertTrue(frame.isShowing());
        JProgressBar barra = procura(frame, JProgressBar.class);
        // The click runs on the event thread, and invokeAndWait returns only once the button's
        // action has finished.
        SwingUtilities.invokeAndWait(procura(dialogo, JButton.class)::doClick);
        while (saida == null && System.currentTimeMillis() < limite) {
            Thread.sleep(100);
        }
        // If the deadline passed first, saida is still null and this assertion fails.
        assertEquals(Integer.valueOf(0), saida);
        SwingUtilities.invokeAndWait(frame::dispose);
        return barra;
    }

    /**
     * Searches depth first in component order and returns the first match, or null when the tree
     * has none.
     */
    private static <T> T procura(Container raiz, Class<T> tipo) {
        for (Component filho : raiz.getComponents()) {
            if (tipo.isInstance(filho)) {
                return tipo.cast(filho);
            }
            if (filho instanceof Container) {
                T achado = procura((Container) filho, tipo);
                if (achado != null) {
                    return achado;
                }
            }
        }
        return null;
    }
}
