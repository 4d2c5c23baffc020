/*
 * Checks that building a Configuration from a bad file throws BaseException. Cases covered: a
 * missing file, XML that breaks off, an unknown parameter name, and a rulebase element.
 */
package com.beldevel.bvr;

import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Reading a configuration file: a bad one is refused.
 */
public class ConfigurationTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private String write(String name, String text) throws IOException {
        File file = folder.newFile(name);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file.getPath();
    }

    /**
     * The nanoTime suffix gives every call its own file name, since newFile refuses a name that
     * already exists in the folder.
     */
    private String config(String body) throws IOException {
        return write("bvrconfig" + System.nanoTime() + ".xml",
                "<?xml version=\"1.0\"?>\n<configuration>\n" + body + "</configuration>\n");
    }

    @Test
    public void rejectsBadFiles() throws Exception {
        // Any entry for which the constructor returns normally makes the test fail with that path
        // in the message.
        String[] bad = {
            folder.getRoot() + "/missing.xml",
            write("broken.xml", "<configuration><parameter name=\"Debug\""),
            config("  <parameter name=\"NoSuchParameter\" value=\"true\"/>\n"),
            config("  <rulebase name=\"owl2rl\"/>\n"),
        };
        for (String path : bad) {
            try {
                new Configuration(path);
                fail("Read a bad configuration " + path);
            } catch (BaseException expected) {
                // a bad file is refused
            }
        }
    }

}
