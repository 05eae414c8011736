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
    public void readsUserPropertiesFileAndNullWithoutIt() throws Exception {
        assertNull(new UserProperties(dir.getRoot().getPath()).getLogEnabled());

        Files.write(new File(dir.getRoot(), "user.properties").toPath(),
            "logEnabled=true\nlogToFileEnabled=false\n".getBytes(StandardCharsets.ISO_8859_1));
        UserProperties properties = new UserProperties(dir.getRoot().getPath());
        assertEquals("true", properties.getLogEnabled());
        assertEquals("false", properties.getLogToFileEnabled());
        assertNull(properties.getFlushEnabled());
    }
}
