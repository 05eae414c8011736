/*
 * Formats one CSV record per call and writes it to a Writer or appends it to a file. Columns are
 * joined by a separator, optionally wrapped in a quote character, with double quotes doubled, and
 * the record ends with a newline.
 */
package csv;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.List;

public abstract class CsvWriter {

    private static String escapeQuote(String value) {
        if (value.contains("\"")) {
            return value.replace("\"", "\"\"");
        } else {
            return value;
        }
    }

    public static void writeRow(Writer w, List<String> data, char separator, char quote, boolean doubleQuote) throws IOException {
        // A space separator stands for the default comma.
        if (separator == ' ') separator = ',';
        StringBuilder sb = new StringBuilder();

        boolean firstColumn = true;
        for (String col : data) {
            if (!firstColumn) {
                sb.append(separator);
            }
            // A space quote character means no wrapping. Example: [a, b"c] with ',', '"' and
            // doubleQuote gives "a","b""c" followed by a newline.
            if (quote == ' ') {
                if (doubleQuote) {
                    sb.append(CsvWriter.escapeQuote(col));
                } else {
                    sb.append(col);
                }
            } else {
                sb.append(quote);
                if (doubleQuote) {
                    // Only the double-quote character is doubled, whatever quote character wraps
                    // the column.
                    sb.append(CsvWriter.escapeQuote(col));
                } else {
                    sb.append(col);
                }
                sb.append(quote);
            }
            firstColumn = false;
        }

        sb.append("\n"); // end of record
        w.write(sb.toString());
    }

    /**
     * The same as writeRow with quoting turned off; embedded separators are not protected.
     */
    public static void writeUnquotedRow(Writer w, List<String> data, char separator, boolean doubleQuote) throws IOException {
        writeRow(w, data, separator, ' ', doubleQuote);
    }

    public static void appendRow(File file, List<String> data) {
        // Uses a comma separator, doubled quotes and no wrapping.
        appendRow(file, data, ',', true);
    }

    public static void appendRow(File file, List<String> data, char separator, boolean doubleQuote) {
        Logger.debug("CsvWriter::appendRow data: " + data
                + ", file: " + file);
        // The second argument opens the file for appending; an IOException is printed and not
        // passed on to the caller.
        try (FileWriter fw = new FileWriter(file, true)) {
            CsvWriter.writeUnquotedRow(fw, data, separator, doubleQuote);
            fw.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
