/*
 * Converts a schema script into groups of statements held in static lists that Launcher displays.
 * run calls startParse on the static parseFile, which replaces every list, reads the file once to
 * turn binary(1) columns into ALTER COLUMN ... bit statements, then reads it again into
 * originalSchema. sortSchema splits that into blocks starting at a "USE" line, and sortStatement
 * routes each block to table definitions with rewritten bigint types, nonclustered indexes,
 * default values, key constraints, or unchanged output. All state is static, so every instance
 * shares one set of results and each parse replaces the last.
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SchemaParse implements Runnable {

    /**
     * Static input read by run; Launcher sets it before starting the thread.
     */
    public static File parseFile;
    public static ArrayList<String> originalSchema = new ArrayList<>();
    public static ArrayList<String> keyConstraints = new ArrayList<>();
    public static ArrayList<String> defaultValues = new ArrayList<>();
    public static ArrayList<String> nonClusteredIndexes = new ArrayList<>();

    public static ArrayList<String> alterTableColumns = new ArrayList<>();

    /**
     * Holds CREATE TABLE blocks after type rewriting plus every block that matches no other
     * category.
     */
    public static ArrayList<String> alteredSchema = new ArrayList<>();


    public SchemaParse() {

    }

    /**
     * New lists are assigned rather than cleared, so a list reference taken before the parse keeps
     * its old contents.
     */
    public void startParse(File file) throws IOException {
        originalSchema = new ArrayList<>();
        keyConstraints = new ArrayList<>();
        defaultValues = new ArrayList<>();
        nonClusteredIndexes = new ArrayList<>();
        alterTableColumns = new ArrayList<>();
        alteredSchema = new ArrayList<>();
        
        FileInputStream fs = new FileInputStream(file);
        InputStreamReader isr = new InputStreamReader(fs);
        BufferedReader br = new BufferedReader(isr);
        
        alterTableColumns(br);
        
        // A second reader is needed because alterTableColumns has already consumed the first one
        // to its end.
        FileInputStream fs2 = new FileInputStream(file);
        InputStreamReader isr2 = new InputStreamReader(fs2);
        BufferedReader br2 = new BufferedReader(isr2);

        schemaToArray(br2);
        sortSchema();

    }

    public static void schemaToArray(BufferedReader br) throws IOException {
        String line = " ";
        // The two single-space lines do not start with "USE", so sortSchema skips them.
        originalSchema.add(line);
        originalSchema.add(line);
        while ((line = br.readLine()) != null) {
            originalSchema.add(line);

        }

    }

    /**
     * Splits the schema into blocks that each start with a "USE" line and sorts every block.
     */
    public static void sortSchema() {
        // Lines before the first "USE" are dropped; e.g. [" ", " ", "USE a", "X", "USE b", "Y"]
        // gives blocks ["USE a", "X"] and ["USE b", "Y"].
        int pos = 0;
        while (pos < originalSchema.size()) {
            ArrayList<String> temp = new ArrayList<>();
            String line = originalSchema.get(pos);
            if (line.startsWith("USE")) {
                temp.add(line);
                // Clearing line lets the inner loop start, since the block's own "USE" line would
                // end it at once.
                line = "";
                pos++;
                while (!line.startsWith("USE") && pos < originalSchema.size()) {
                    line = originalSchema.get(pos);
                    temp.add(line);
                    if (!line.startsWith("USE")) {
                        pos++;
                    } else {
                        // The next "USE" line is removed from this block and pos stays on it, so
                        // the outer loop starts the next block there.
                        temp.remove(temp.size() - 1);
                    }

                }

                sortStatement(temp);

            } else {
                pos++;
            }
        }

    }

    /**
     * The first line that matches a category decides the whole block; CREATE TABLE must start the
     * line, the other markers may appear anywhere, and a block with no match goes unchanged to
     * alteredSchema.
     */
    public static void sortStatement(ArrayList<String> list) {
        boolean unsorted = true;
        String line;
        int pos = 0;
        while (pos < list.size()) {
            line = list.get(pos);
            if (line.startsWith("CREATE TABLE")) {
                unsorted = false;
                // The whole block, including its "USE" line, is copied; e.g. "   [count] bigint
                // NULL," becomes "   [count] numeric(19, 0)  NULL,".
                for (String s : list) {
                    if (s.contains("[id] bigint  NOT NULL")) {
                        s = "   [id] numeric(19, 0) IDENTITY(1,1) NOT FOR REPLICATION NOT NULL,";
                    } else if (s.contains("advanced_options")) {
                        s = "   [advanced_options] text  NULL,";

                    } else if (s.contains("bigint")) {
                        s = s.replace("bigint", "numeric(19, 0)");
                    }
                    alteredSchema.add(s);
                }
                break;
            } else if (line.contains("CREATE NONCLUSTERED INDEX")) {
                unsorted = false;
                while (pos < list.size()) {
                    line = list.get(pos);
                    if (!line.contains("*/")) {
                        nonClusteredIndexes.add(line);
                        pos++;
                    } else {break;}
                    
                }
                break;
            } else if (line.contains("ADD DEFAULT")) {
                unsorted = false;
                // pos restarts at 0, so lines before the matching one are kept too.
                for (pos = 0; pos < list.size(); pos++) {
                    line = list.get(pos);
                    defaultValues.add(line);
                }
                break;

            } else if (line.contains("ADD CONSTRAINT")) {
                unsorted = false;

                for (pos = 0; pos < list.size(); pos++) {
                    line = list.get(pos);
                    
                    if (line.contains("ADD CONSTRAINT") && line.contains("$")){
                    line = filterTableName(line);}
                    keyConstraints.add(line);

                }
                break;
            } else {
                pos++;

            }

        }
        if (unsorted) {
            for (String s : list) {
                alteredSchema.add(s);

            }
        }

    }
    
    /**
     * Expects the table name on the line after CREATE TABLE and the column list to end at a line
     * that is exactly ")".
     */
    public static void alterTableColumns(BufferedReader br) throws IOException{
        String line;
       
        while ((line = br.readLine()) != null) {
            if (line.startsWith("CREATE TABLE")){
                String tableLine = br.readLine();
                int count = 0;
                String table = "";
                // the table name follows the first '.' in the line, without brackets
                for (char c : tableLine.toCharArray()){
                    if (c == '.'){
                        count++;}
                    if (count == 1 && c != '.' && c != '[' && c != ']'){
                        table+=c;
                    }
                }
                while (!(line = br.readLine()).equals(")")){
                        if (line.contains("binary(1)")){

                            // E.g. table "users" and "   [enabled] binary(1)  NULL," give "ALTER
                            // TABLE users ALTER COLUMN    [enabled] bit  NULL"; every comma is
                            // removed.
                            alterTableColumns.add("ALTER TABLE "+table+" ALTER COLUMN "+line.replace("binary(1)", "bit").replace(",", ""));
                        }
                    }
                    
            }

        }
    }
    
    /**
     * Keeps the text between the first and second '$'; e.g. "ALTER TABLE [t] ADD CONSTRAINT [t$pk]
     * PRIMARY KEY" becomes " ADD CONSTRAINT [pk] PRIMARY KEY".
     */
    public static String filterTableName(String input){
        String front = " ADD CONSTRAINT [";
        String [] strings = input.split("\\$");
        front += strings[1];
        return front;
    }

    @Override
    public void run() {
        // On an IOException the error is logged and "Done!" is never appended, so the panel still
        // ends with "Loading...".
        try {
            startParse(parseFile);
            Launcher.SQL_Panel.append("Done!");
            Thread.currentThread().interrupt();
            return;
        } catch (IOException ex) {
            Logger.getLogger(SchemaParse.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
}
