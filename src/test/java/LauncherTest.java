/*
 * Drives the Launcher window through its Swing buttons the way a user would, and checks the text
 * each button leaves in the static Launcher.SQL_Panel. The window is built once on the event
 * thread and reused by every test, so a loaded schema carries over from one test to the next.
 * Name-ascending order is what lets the pre-load test run before any load. The helpers load, press
 * and button locate components by searching the component tree recursively with find.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.io.File;
import java.util.concurrent.FutureTask;
import java.util.function.Predicate;

import javax.swing.JButton;
import javax.swing.JFileChooser;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;
import org.junit.runners.MethodSorters;

/** Each job through the real window and its buttons; needs a display (xvfb-run). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LauncherTest {

    /**
     * Bounds each test, because load polls in loops that have no limit of their own. A chooser
     * that never appears, or a load that never reaches Done, ends here as a failure instead of a
     * hang.
     */
    @Rule
    public Timeout timeout = Timeout.seconds(30);

    /**
     * Shared by every test; the button lookups on it run inside event-thread tasks.
     */
    private static Launcher frame;

    @BeforeClass
    public static void openWindow() throws Exception {
        // Building the window in a FutureTask on the event queue keeps Swing construction on the
        // dispatch thread. get() blocks until construction finishes and rethrows a constructor
        // failure wrapped in ExecutionException.
        FutureTask<Launcher> task = new FutureTask<>(Launcher::new);
        EventQueue.invokeLater(task);
        frame = task.get();
    }

    /** Runs first, in its own JVM (reuseForks false), so nothing has been loaded yet. */
    @Test
    public void beforeLoadButtonsShowNoSchema() throws Exception {
        // With no schema loaded the schema panel is empty, yet the post-migration button still
        // prints the two changelog drops, each preceded by a newline.
        assertEquals("", press("MSSQL Schema"));
        assertEquals("\nDROP TABLE DATABASECHANGELOG\nDROP TABLE DATABASECHANGELOGLOCK", press("SQL to Run POST Data Migration"));
    }

    @Test
    public void loadSchemaEndsDone() throws Exception {
        // Passing means the panel reached exactly "Loading...Done!" within the rule timeout.
        load();
    }

    @Test
    public void mssqlSchemaShowsConvertedTablesOnly() throws Exception {
        load();
        String text = press("MSSQL Schema");
        assertTrue(text.contains("[id] numeric(19, 0) IDENTITY(1,1) NOT FOR REPLICATION NOT NULL,"));
        assertTrue(text.contains("[dbo].[token]"));
        // Constraints, indexes and defaults must not appear in the schema text; the post-migration
        // test finds them in that button's output instead.
        assertFalse(text.contains("ADD CONSTRAINT"));
        assertFalse(text.contains("NONCLUSTERED INDEX"));
        assertFalse(text.contains("ADD DEFAULT"));
    }

    @Test
    public void postMigrationSqlShowsAlterationsAndDrops() throws Exception {
        load();
        String text = press("SQL to Run POST Data Migration");
        // The post-migration text starts with the bit alterations and ends with the last block's
        // GO, followed by the same two drops shown before any load.
        assertTrue(text.startsWith("ALTER TABLE account ALTER COLUMN    [enabled] bit  NULL\n"));
        assertTrue(text.contains(" ADD CONSTRAINT [uq_account_name]\n"));
        assertTrue(text.contains("CREATE NONCLUSTERED INDEX [fk_account_org] ON [dbo].[account]\n"));
        assertTrue(text.contains(" ADD DEFAULT NULL FOR [org_id]\n"));
        assertTrue(text.endsWith("GO\n\nDROP TABLE DATABASECHANGELOG\nDROP TABLE DATABASECHANGELOGLOCK"));
    }

    @Test
    public void copyPutsPanelOnClipboard() throws Exception {
        load();
        String text = press("MSSQL Schema");
        // Copy acts on whatever the panel holds, so pressing MSSQL Schema first fixes the text
        // expected on the clipboard.
        press("Copy to Clipboard");
        assertEquals(text, Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
    }

    /** Presses Load Schema, approves the test script in the file chooser and waits for the load to end. */
    private static void load() throws Exception {
        // invokeLater rather than invokeAndWait: if the click opens a modal chooser, invokeAndWait
        // would not return until it closed. That would block this thread from ever approving it.
        EventQueue.invokeLater(() -> button("Load Schema").doClick());
        JFileChooser chooser = null;
        // Polls every 50 ms across all showing windows except the frame until one holds a
        // JFileChooser.
        while (chooser == null) {
            Thread.sleep(50);
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && w != frame) {
                    chooser = find(w, JFileChooser.class, c -> true);
                }
            }
        }
        // An effectively final copy that the lambda can capture, since chooser is reassigned
        // inside the loop.
        JFileChooser approved = chooser;
        EventQueue.invokeAndWait(() -> {
            // A relative path resolves against the working directory, so the tests must run from
            // the project root.
            approved.setSelectedFile(new File("src/test/resources/schema.sql"));
            approved.approveSelection();
        });
        // Any other final text, such as a failure that leaves "Loading...", keeps this loop
        // polling until the rule timeout fails the test.
        while (!Launcher.SQL_Panel.getText().equals("Loading...Done!")) {
            Thread.sleep(50);
        }
    }

    private static String press(String text) throws Exception {
        // invokeAndWait makes the click and its panel update finish before the text is read. An
        // unknown label makes button return null, and the click then surfaces as
        // InvocationTargetException.
        EventQueue.invokeAndWait(() -> button(text).doClick());
        return Launcher.SQL_Panel.getText();
    }

    private static JButton button(String text) {
        return find(frame, JButton.class, b -> text.equals(b.getText()));
    }

    /**
     * Depth-first: each child is tested before its own children, and the first match in component
     * order wins. Returns null when no component in the tree matches.
     */
    private static <T extends Component> T find(Container parent, Class<T> type, Predicate<T> match) {
        for (Component c : parent.getComponents()) {
            if (type.isInstance(c) && match.test(type.cast(c))) {
                return type.cast(c);
            }
            if (c instanceof Container) {
                T found = find((Container) c, type, match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
