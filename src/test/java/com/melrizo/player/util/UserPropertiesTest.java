/*
 * Writes user.properties into a temporary folder and checks that UserProperties reads its values
 * as strings from the given directory. A key missing from the file gives null, and so does a
 * directory without the file.
 */
package com.melrizo.player.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UserPropertiesTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void readsUserPropertiesFromTheConfiguredDir() throws Exception {
        File file = new File(dir.getRoot(), "user.properties");
        // ISO-8859-1 is the byte encoding of the standard properties format; these ASCII lines
        // read the same either way.
        Files.write(file.toPath(), "logEnabled=true\nlogToFileEnabled=false\n".getBytes(StandardCharsets.ISO_8859_1));
        UserProperties props = new UserProperties(dir.getRoot().getPath());
        assertEquals("true", props.getLogEnabled());
        assertEquals("false", props.getLogToFileEnabled());
        assertNull(props.getFlushEnabled());
        assertNull(new UserProperties(new File(dir.getRoot(), "none").getPath()).getLogEnabled());
    }
}
