package I6;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import org.junit.Test;

public class FilesKtCopyTest {
    @Test
    public void extensionIsTextAfterLastDot() {
        assertEquals("gz", b.a(new File("dir/report.tar.gz")));
        assertEquals("", b.a(new File("README")));
    }

    @Test
    public void closeFailureIsAddedToPendingCause() throws IOException {
        IOException closeError = new IOException("close");
        Closeable failing = () -> { throw closeError; };
        RuntimeException cause = new RuntimeException("body");
        a_2.a(failing, cause);
        assertSame(closeError, cause.getSuppressed()[0]);
    }

    @Test(expected = IOException.class)
    public void closeFailureWithoutCausePropagates() throws IOException {
        a_2.a(() -> { throw new IOException("close"); }, null);
    }
}
