/*
 * Runs a bundled SQL script against the database one line at a time and advances a Swing progress
 * bar for each line that runs without error. When the script is done it reports the outcome in a
 * dialog and ends the process. The constructor opens the script resource and keeps the readers as
 * fields, and geraBaseTabelas reads them to the end and closes them, so each instance supports one
 * run. Progress updates are posted to the event thread, while the statements themselves run on the
 * caller's thread.
 */
package criabanco.controller;

import criabanco.connection.ConnectionFactory;
import criabanco.view.FrameCriaBase;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

public class RecuperaBase {
    
    /**
     * Readers over the classpath script, opened once in the constructor and closed at the end of
     * geraBaseTabelas.
     */
    private final BufferedReader reader;
    private final InputStreamReader stream;
    /**
     * Parent component for both dialogs, so they appear over the frame.
     */
    private final FrameCriaBase frame;

    public RecuperaBase(FrameCriaBase frame) {
        this.frame = frame;
        // The path is absolute within the classpath. If the resource is missing,
        // getResourceAsStream yields null and the InputStreamReader constructor throws
        // NullPointerException, so construction fails.
        this.stream = new InputStreamReader(getClass().getResourceAsStream("/criabanco/script/ged.sql"));
        this.reader = new BufferedReader(stream);
        
    }
    
    public void geraBaseTabelas(JProgressBar progressbar) { 
        SwingUtilities.invokeLater(() -> {
            // The maximum is fixed at 23 and each successful statement adds one, so the bar is
            // full only after 23 successes. Values past the maximum are clamped by the bar's
            // model.
            progressbar.setMaximum(23);
            progressbar.setValue(0);
        });
        
        Connection conexao = ConnectionFactory.getConnection();
        
        if(conexao != null) {
            boolean falhou = false;
            try {
                // Cada linha do script é executada como um comando SQL
                while(reader.ready()) {
                    // A failing line is logged and skipped, and the loop goes on with the next
                    // one. The error dialog is shown afterwards instead of the success one.
                    try {
                        String sql = reader.readLine();
                        // Each line is sent as-is, so it must hold one complete statement.
                        // Try-with-resources closes the statement after every line.
                        try (PreparedStatement ps = conexao.prepareStatement(sql)) {
                            ps.execute();
                        }
                        // Posted to the event thread, where getValue is also read, so queued
                        // increments apply in order.
                        SwingUtilities.invokeLater(() -> progressbar.setValue(progressbar.getValue()+1));
                    } catch (SQLException ex) {
                        falhou = true;
                        Logger.getLogger(RecuperaBase.class.getName()).log(Level.SEVERE, null, ex);
                    } catch (IOException ex) {
                        falhou = true;
                        Logger.getLogger(RecuperaBase.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
                
                // falhou records any failed line, so a single dialog sums up the whole run.
                if (falhou) {
                    mostraMensagemErroBanco();
                } else {
                    mostraMensagemSucessoBanco();
                }
                
            } catch (IOException ex) {
                // Reached only when ready() itself throws, since readLine and SQL errors are
                // caught inside the loop.
                Logger.getLogger(RecuperaBase.class.getName()).log(Level.SEVERE, null, ex);
                mostraMensagemErroBanco();
            } finally {
                try {
                    // Closes the buffered reader, then the underlying stream, then the connection,
                    // on success and failure alike.
                    reader.close();
                    stream.close();
                    ConnectionFactory.closeConnection(conexao);
                } catch (IOException ex) {
                    Logger.getLogger(RecuperaBase.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        } else {
            mostraMensagemErroBanco();
        }
        // Reached on every path once the modal dialog is dismissed, and it ends the JVM together
        // with the frame.
        System.exit(0);
    }
    
    /**
     * Error dialog with setup instructions, shown when no connection is obtained, when a line
     * fails or when reading fails.
     */
    public void mostraMensagemErroBanco() {
        String msg = "O Banco de Dados MySQL não foi Instalado e/ou Configurado corretamente!\n"
                + "Caso a instalação não tenha sido feita execute o Instalador \"mysql-5.5.49-win32.exe\" que está na Pasta \"C:\\GED\\Instaladores\".\n"
                + "Lembre-se de configurar o Usuário ROOT do MySQL com a Senha \"<senha>\".\n"
                + "Apos instalar e configurar corretamento o MySQL execute o Arquivo \"CriaBanco.jar\" que está na Pasta \"C:\\GED\\GeraBanco\".\n"
                + "Esta Janela será Fechada.";
        
        JOptionPane.showMessageDialog(frame,
                msg,
                "Banco de Dados não foi configurado...",
                JOptionPane.ERROR_MESSAGE);
    }
    
    public void mostraMensagemSucessoBanco() {
        JOptionPane.showMessageDialog(frame,
                "Banco de Dados do Sistema GED Criado com Sucesso!",
                "Sucesso executar Scritp do Banco de Dados...",
                JOptionPane.INFORMATION_MESSAGE);
    }
    
}
