/*
 * Checks the conversion results that SchemaParse exposes in static lists after parsing the test
 * script. Because those lists are static, the script is reparsed before every test so each starts
 * from the same state. The replace test shows that a later parse overwrites the lists rather than
 * appending to them. The last test calls run directly, showing that a missing file leaves the
 * panel text untouched.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import javax.swing.JTextArea;

import org.junit.Before;
import org.junit.Test;

/** The conversion rules that the jobs rest on, through SchemaParse.startParse on the test script. */
public class SchemaParseTest {

    private static final File SCHEMA = new File("src/test/resources/schema.sql");

    /**
     * Reparsing resets the static lists, including after secondLoadReplacesFirst has loaded a
     * different file.
     */
    @Before
    public void parse() throws Exception {
        new SchemaParse().startParse(SCHEMA);
    }

    @Test
    public void createTableColumnsAreConverted() {
        List<String> schema = SchemaParse.alteredSchema;
        assertTrue(schema.contains("   [org_id] numeric(19, 0)  NULL,"));
        assertTrue(schema.contains("   [advanced_options] text  NULL,"));
        assertTrue(schema.contains("   [enabled] binary(1)  NULL,"));
        // The converted output holds exactly two IDENTITY(1,1) lines.
        assertEquals(2, schema.stream().filter(s -> s.contains("IDENTITY(1,1)")).count());
        // a block that matches no rule passes unchanged
        assertTrue(schema.contains("CREATE PROCEDURE dbo.noop AS SELECT 1"));
    }

    @Test
    public void binaryColumnsAreAlteredToBitPerTable() {
        // Order matters here: each alteration names the bare table (for example [dbo].[token]
        // becomes token), turns binary(1) into bit and keeps NULL or NOT NULL.
        assertEquals(Arrays.asList(
                "ALTER TABLE account ALTER COLUMN    [enabled] bit  NULL",
                "ALTER TABLE account ALTER COLUMN    [locked] bit  NOT NULL",
                "ALTER TABLE token ALTER COLUMN    [active] bit  NULL"), SchemaParse.alterTableColumns);
    }

    @Test
    public void constraintNameKeepsWhatFollowsDollar() {
        assertTrue(SchemaParse.keyConstraints.contains(" ADD CONSTRAINT [uq_account_name]"));
        assertTrue(SchemaParse.keyConstraints.contains(" ADD CONSTRAINT [PK_account_id]"));
    }

    @Test
    public void indexRunsFromCreateLineToCommentEnd() {
        List<String> index = SchemaParse.nonClusteredIndexes;
        assertTrue(index.get(0).startsWith("CREATE NONCLUSTERED INDEX [fk_account_org]"));
        // The first index block's final entry is GO.
        assertEquals("GO", index.get(index.size() - 1));
    }

    @Test
    public void secondLoadReplacesFirst() throws Exception {
        Path other = Files.createTempFile("other", ".sql");
        // A minimal script with one table, one binary column and no constraints; afterwards the
        // lists hold only its results.
        Files.write(other, Arrays.asList("USE db", "CREATE TABLE ", "[dbo].[t]", "(", "   [x] binary(1)  NULL", ")"));
        new SchemaParse().startParse(other.toFile());
        assertEquals(Arrays.asList("ALTER TABLE t ALTER COLUMN    [x] bit  NULL"), SchemaParse.alterTableColumns);
        assertTrue(SchemaParse.keyConstraints.isEmpty());
        Files.delete(other);
    }

    @Test
    public void missingFileLeavesPanelLoading() {
        // run reads the static parseFile and writes to Launcher.SQL_Panel, so both are set here.
        // Assigning a new JTextArea gives run a panel without building the window.
        Launcher.SQL_Panel = new JTextArea("Loading...");
        SchemaParse.parseFile = new File("no-such-schema.sql");
        new SchemaParse().run();
        assertEquals("Loading...", Launcher.SQL_Panel.getText());
    }
}
