/*
 * Builds a Swing window that loads a schema script, parses it on a background thread through
 * SchemaParse, and shows selected groups of the converted statements in a read-only text area that
 * can be copied to the system clipboard. Load Schema creates a new SchemaParse, sets the static
 * file it reads and starts a thread; the parser reports progress by appending to the static
 * SQL_Panel. The two display buttons read the static lists that SchemaParse fills. The text area
 * and the parser are static fields shared by the whole class, so the constructor and a load must
 * both have run before the display buttons have anything to read.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

public class Launcher extends JFrame {

    /**
     * Creates new form Launcher
     */
    public Launcher() throws IOException {
        // initComponents must run first because it assigns the static SQL_Panel that the parse
        // thread and updateProgress append to.
        initComponents();

        // The icon is read from the classpath root; an IOException from ImageIO.read leaves the
        // constructor and is logged in main, so no window appears.
        Image i = ImageIO.read(getClass().getResource("/deepnet.png"));
        this.setIconImage(i);
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        // Every component is created before any is configured, because the GroupLayout groups
        // below refer to all of them through these fields.
        jPanel2 = new JPanel();
        jLabel1 = new JLabel();
        jPanel3 = new JPanel();
        btn_SQL_Schema = new JButton();
        Constraints = new JButton();
        btn_Load_Schema = new JButton();
        jSeparator1 = new JSeparator();
        jLabel2 = new JLabel();
        jLabel3 = new JLabel();
        btn_Clipboard = new JButton();
        jScrollPane1 = new JScrollPane();
        // Assigning the static SQL_Panel here means each new Launcher replaces the text area that
        // SchemaParse and updateProgress write to.
        SQL_Panel = new JTextArea();

        // Closing the window ends the whole JVM, including a parse thread that is still running.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setTitle("DualShield Schema Conversion Tool (MySQL to MSSQL)");
        setBackground(new Color(255, 255, 255));
        // Minimum and preferred sizes are both 550x490, so pack() below opens the window at that
        // size and the user can only enlarge it.
        setMinimumSize(new Dimension(550, 490));
        setPreferredSize(new Dimension(550, 490));

        jPanel2.setBackground(new Color(255, 255, 255));
        jPanel2.setBorder(BorderFactory.createEtchedBorder());

        jLabel1.setDisplayedMnemonic('D');
        jLabel1.setFont(new Font("Tahoma", Font.PLAIN, 12)); // NOI18N
        jLabel1.setText("DualShield Schema Conversion Tool (MySQL to MSSQL)");

        jPanel3.setBackground(new Color(255, 255, 255));

        btn_SQL_Schema.setText("MSSQL Schema");
        btn_SQL_Schema.setMaximumSize(new Dimension(101, 23));
        btn_SQL_Schema.setMinimumSize(new Dimension(101, 23));
        btn_SQL_Schema.setPreferredSize(new Dimension(101, 23));
        // Each listener only forwards to a private handler, keeping the handler logic apart from
        // the layout code.
        btn_SQL_Schema.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btn_SQL_SchemaActionPerformed(evt);
            }
        });

        // The field named Constraints is the post-migration button; its handler prints column
        // alterations, constraints, indexes and defaults.
        Constraints.setText("SQL to Run POST Data Migration");
        Constraints.setMaximumSize(new Dimension(101, 23));
        Constraints.setMinimumSize(new Dimension(101, 23));
        Constraints.setPreferredSize(new Dimension(101, 23));
        Constraints.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                ConstraintsActionPerformed(evt);
            }
        });

        btn_Load_Schema.setText("Load Schema");
        btn_Load_Schema.setMaximumSize(new Dimension(101, 23));
        btn_Load_Schema.setMinimumSize(new Dimension(101, 23));
        btn_Load_Schema.setPreferredSize(new Dimension(101, 23));
        btn_Load_Schema.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btn_Load_SchemaActionPerformed(evt);
            }
        });

        // Vertical divider between the two display buttons and Load Schema; the horizontal group
        // below fixes its width at 2 px.
        jSeparator1.setOrientation(SwingConstants.VERTICAL);
        jSeparator1.setPreferredSize(new Dimension(1, 0));

        GroupLayout jPanel3Layout = new GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        // Left to right: the MSSQL Schema button at 109 px, an unrelated-style gap, the
        // post-migration button at 214 px, 18 px, the separator, 18 px, Load Schema, then a
        // trailing gap of at least 30 px that absorbs any extra width.
        jPanel3Layout.setHorizontalGroup(
            jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel3Layout.createSequentialGroup()
                .addComponent(btn_SQL_Schema, GroupLayout.PREFERRED_SIZE, 109, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(Constraints, GroupLayout.PREFERRED_SIZE, 214, GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addComponent(jSeparator1, GroupLayout.PREFERRED_SIZE, 2, GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addComponent(btn_Load_Schema, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(30, Short.MAX_VALUE))
        );
        // All buttons share one row: the two display buttons align on their text baseline, while
        // Load Schema and the 23 px separator align to the top; the stretchable leading gap pushes
        // the row toward the bottom of the panel.
        jPanel3Layout.setVerticalGroup(
            jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel3Layout.createSequentialGroup()
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(btn_Load_Schema, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(btn_SQL_Schema, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(Constraints, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addComponent(jSeparator1, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE))
            )
        );

        // The logo image is also loaded from the classpath root.
        jLabel3.setIcon(new ImageIcon(getClass().getResource("/DeepnetSec.JPG"))); // NOI18N

        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        // jPanel2 has two rows: the logo and title label 31 px apart, and below them jLabel2,
        // which is never given text, followed by the button panel, which stretches to fill the
        // remaining width.
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel2Layout.createSequentialGroup()
                        .addComponent(jLabel3)
                        .addGap(31, 31, 31)
                        .addComponent(jLabel1)
                        .addGap(0, 0, Short.MAX_VALUE))
                    .addGroup(jPanel2Layout.createSequentialGroup()
                        .addComponent(jLabel2)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jPanel3, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addContainerGap()))
            )
        );
        // The title is aligned to the bottom of the logo row but raised 20 px above it; the button
        // panel then follows at its preferred height.
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jLabel3)
                    .addGroup(GroupLayout.Alignment.TRAILING, jPanel2Layout.createSequentialGroup()
                        .addComponent(jLabel1)
                        .addGap(20, 20, 20)))
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel2Layout.createSequentialGroup()
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jLabel2)
                        .addGap(51, 51, 51))
                    .addGroup(jPanel2Layout.createSequentialGroup()
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jPanel3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
            )
        );

        btn_Clipboard.setText("Copy to Clipboard");
        btn_Clipboard.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btn_ClipboardActionPerformed(evt);
            }
        });

        // Read-only so the area only holds generated output and progress text; the monospaced font
        // keeps SQL columns lined up.
        SQL_Panel.setEditable(false);
        SQL_Panel.setColumns(20);
        SQL_Panel.setFont(new Font("Monospaced", Font.PLAIN, 11)); // NOI18N
        SQL_Panel.setRows(5);
        jScrollPane1.setViewportView(SQL_Panel);

        // The content pane stacks the header panel, the scrollable text area and the copy button,
        // which is aligned to the right edge; the header is fixed at 124 px high, and the text
        // area starts at 306 px and takes all extra height.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(jScrollPane1)
                    .addComponent(jPanel2, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(btn_Clipboard))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jPanel2, GroupLayout.PREFERRED_SIZE, 124, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 306, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(btn_Clipboard)
                .addContainerGap())
        );

        // pack() sizes the frame from the preferred sizes, and a null argument to
        // setLocationRelativeTo centres it on the screen.
        pack();
        setLocationRelativeTo(null);
    }

    /**
     * Only an approved selection starts a parse; cancelling the chooser leaves the panel text and
     * the previous results as they are.
     */
    private void btn_Load_SchemaActionPerformed(ActionEvent evt) {
        JFileChooser openFile = new JFileChooser();
        int returnVal = openFile.showOpenDialog(this);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            SQL_Panel.setText("");
            File file = openFile.getSelectedFile();
            // parseFile is static, so the assignment goes to state shared by every SchemaParse
            // instance; startParse later replaces all the result lists.
            sp = new SchemaParse();
            sp.parseFile = file;
            // The parser appends "Done!" directly after this text without a newline, so a finished
            // load shows "Loading...Done!".
            SQL_Panel.append("Loading...");

            // Parsing runs off the event dispatch thread so the window keeps responding while the
            // file is read.
            Thread parseThread = new Thread(sp, "T1");
            parseThread.start();

        }
    }

    /**
     * Replaces the panel text with alteredSchema, one entry per line, showing whatever entries the
     * parse has produced by the time of the click.
     */
    private void btn_SQL_SchemaActionPerformed(ActionEvent evt) {
        SQL_Panel.setText("");
        for (String s : sp.alteredSchema) {
            SQL_Panel.append(s + "\n");
            }
        }

    /**
     * Copies the whole panel text, so after a load without a display click the clipboard receives
     * the progress text, e.g. "Loading...Done!"; a null owner means no notice when other content
     * replaces it.
     */
    private void btn_ClipboardActionPerformed(ActionEvent evt) {
        String panelContents = SQL_Panel.getText();
        StringSelection stringSelection = new StringSelection(panelContents);
        Clipboard clpbrd = Toolkit.getDefaultToolkit().getSystemClipboard();
        clpbrd.setContents(stringSelection, null);
        
    }

    /**
     * Output order is column alterations, key constraints, nonclustered indexes, default values, a
     * blank line, then two fixed DROP TABLE statements, the last without a trailing newline.
     */
    private void ConstraintsActionPerformed(ActionEvent evt) {
        SQL_Panel.setText("");
       
        for (String s : sp.alterTableColumns) {
            SQL_Panel.append(s+"\n");
        }for (String s : sp.keyConstraints) {
            SQL_Panel.append(s+"\n");
        }for (String s : sp.nonClusteredIndexes) {
            SQL_Panel.append(s+"\n");
        }for (String s : sp.defaultValues) {
            SQL_Panel.append(s+"\n");
        }
        // The blank line separates the generated statements from the two fixed DROP TABLE
        // statements.
        SQL_Panel.append("\n");
        SQL_Panel.append("DROP TABLE DATABASECHANGELOG\n");
        SQL_Panel.append("DROP TABLE DATABASECHANGELOGLOCK");
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        /* Set the Windows look and feel if it is installed, otherwise keep the default */
        try {
            // Uses the installed look and feel named "Windows" if present; otherwise the loop
            // finds no match and the default stays, and any failure to set it is logged at SEVERE
            // while startup continues.
            for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
                if ("Windows".equals(info.getName())) {
                    UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (ClassNotFoundException ex) {
            Logger.getLogger(Launcher.class.getName()).log(Level.SEVERE, null, ex);
        } catch (InstantiationException ex) {
            Logger.getLogger(Launcher.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            Logger.getLogger(Launcher.class.getName()).log(Level.SEVERE, null, ex);
        } catch (UnsupportedLookAndFeelException ex) {
            Logger.getLogger(Launcher.class.getName()).log(Level.SEVERE, null, ex);
        }

        /* Create and display the form */
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                try {
                    new Launcher().setVisible(true);
                } catch (IOException ex) {
                    Logger.getLogger(Launcher.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        });
    }

    /**
     * Appends without a newline, so callers supply their own separators.
     */
    public static void updateProgress(String s){
        SQL_Panel.append(s);
        
    }

    private JButton Constraints;
    /**
     * Static so SchemaParse can report progress without holding a reference to the window.
     */
    public static JTextArea SQL_Panel;
    private JButton btn_Clipboard;
    private JButton btn_Load_Schema;
    private JButton btn_SQL_Schema;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JScrollPane jScrollPane1;
    private JSeparator jSeparator1;
    /**
     * Replaced on every load; the display handlers read its lists.
     */
    public static SchemaParse sp;
}
