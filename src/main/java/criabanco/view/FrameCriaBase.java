/*
 * Builds a small window with a title banner and a progress bar, and as soon as it is constructed
 * it starts the database script on a background thread that feeds that bar. main picks the Nimbus
 * look and feel when it is installed and creates the frame on the event thread. The frame and the
 * script runner share the progress bar, plus the frame itself as the dialog parent. The runner
 * ends the program when it finishes.
 */
package criabanco.view;

import criabanco.controller.RecuperaBase;

import javax.swing.JFrame;

public class FrameCriaBase extends JFrame {

    /**
     * Creates new form FrameCriaBase
     */
    public FrameCriaBase() {
        // Must run before RecuperaBase is created and the thread started, because run() reads
        // jpbRecuperaBase, which stays null until this call.
        initComponents();        
        RecuperaBase recupera = new RecuperaBase(this);
        // A separate thread keeps the long-running script off the event thread, which runs this
        // constructor when it is called from main, so the bar can repaint while statements
        // execute.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                recupera.geraBaseTabelas(jpbRecuperaBase);
            }
        });
        
        // Started before main calls setVisible, so work may begin before the window appears. Early
        // progress updates still land on the bar.
        t.start();
    }
    
    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        jpPainelTitulo = new javax.swing.JPanel();
        jlblTitulo = new javax.swing.JLabel();
        jpPainelProgresso = new javax.swing.JPanel();
        jpbRecuperaBase = new javax.swing.JProgressBar();

        // Closing the window exits the JVM and stops the script thread mid-run.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setTitle("..::Criação do Banco de Dados do Sistema GED::..");

        jpPainelTitulo.setBackground(new java.awt.Color(0, 102, 102));
        jpPainelTitulo.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        jpPainelTitulo.setLayout(new java.awt.GridBagLayout());

        jlblTitulo.setFont(new java.awt.Font("Lucida Calligraphy", 1, 18)); // NOI18N
        jlblTitulo.setForeground(new java.awt.Color(255, 255, 255));
        jlblTitulo.setText("Geração da Base de Dados do Sistema GED");
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new java.awt.Insets(8, 8, 8, 8);
        jpPainelTitulo.add(jlblTitulo, gridBagConstraints);

        getContentPane().add(jpPainelTitulo, java.awt.BorderLayout.PAGE_START);

        jpPainelProgresso.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        jpPainelProgresso.setLayout(new java.awt.GridBagLayout());

        // A width of zero leaves the horizontal size to the fill and weightx set below, so only
        // the height of 30 matters.
        jpbRecuperaBase.setPreferredSize(new java.awt.Dimension(0, 30));
        // Draws the percentage text over the bar.
        jpbRecuperaBase.setStringPainted(true);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 100.0;
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 10, 10);
        jpPainelProgresso.add(jpbRecuperaBase, gridBagConstraints);

        getContentPane().add(jpPainelProgresso, java.awt.BorderLayout.CENTER);

        // Fixed size instead of pack(). setLocationRelativeTo(null) then centers the window on
        // screen.
        setSize(new java.awt.Dimension(582, 155));
        setLocationRelativeTo(null);
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        /* Set the Nimbus look and feel */
        /* If Nimbus is not available, stay with the default look and feel. */
        try {
            // Walks the installed looks and feels and stops at the first one named Nimbus. If none
            // matches, the default stays in place.
            for (javax.swing.UIManager.LookAndFeelInfo info : javax.swing.UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    javax.swing.UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (ClassNotFoundException ex) {
            // Any failure to apply the look and feel is only logged, and startup continues with
            // the default.
            java.util.logging.Logger.getLogger(FrameCriaBase.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (InstantiationException ex) {
            java.util.logging.Logger.getLogger(FrameCriaBase.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            java.util.logging.Logger.getLogger(FrameCriaBase.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (javax.swing.UnsupportedLookAndFeelException ex) {
            java.util.logging.Logger.getLogger(FrameCriaBase.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        }

        /* Create and display the form */
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                // The frame is built on the event dispatch thread, as Swing requires, so the
                // constructor's background thread is also started from there.
                new FrameCriaBase().setVisible(true);
            }
        });
    }

    private javax.swing.JLabel jlblTitulo;
    private javax.swing.JPanel jpPainelProgresso;
    private javax.swing.JPanel jpPainelTitulo;
    /**
     * Shared with the worker thread, which changes it only through invokeLater.
     */
    private javax.swing.JProgressBar jpbRecuperaBase;
}
