/*
 * Writes two rows to one StringWriter, and each call ends its record with a newline.
 */
package csv;

import static org.junit.Assert.assertEquals;

import java.io.StringWriter;
import java.util.Arrays;
import org.junit.Test;

public class CsvWriterTest {
    @Test
    public void writesOneRecordPerCall() throws Exception {
        StringWriter out = new StringWriter();
        // Fields are quoted with '"', and an inner quote is doubled, so b"c becomes "b""c". The
        // expected text shows the second, unquoted row joined with commas.
        CsvWriter.writeRow(out, Arrays.asList("a", "b\"c"), ';', '"', true);
        CsvWriter.writeUnquotedRow(out, Arrays.asList("x", "y"), ' ', false);
        assertEquals("\"a\";\"b\"\"c\"\nx,y\n", out.toString());
    }
}
