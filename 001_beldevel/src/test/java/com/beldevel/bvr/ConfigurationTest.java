package com.beldevel.bvr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.beldevel.bvr.util.Level;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Reading a configuration file: its parameters, its named sources and bad files.
 */
public class ConfigurationTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private String write(String name, String text) throws IOException {
        File file = folder.newFile(name);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file.getPath();
    }

    private String config(String body) throws IOException {
        return write("bvrconfig" + System.nanoTime() + ".xml",
                "<?xml version=\"1.0\"?>\n<configuration>\n" + body + "</configuration>\n");
    }

    @Test
    public void readsParametersAndSources() throws Exception {
        String rules = write("rules.bvr", "<BaseVISor/>");
        String script = write("script.xsl", "<xsl:stylesheet/>");
        Configuration config = new Configuration(config(
                "  <parameter name=\"MetricsLevel\" value=\"high\"/>\n"
                + "  <parameter name=\"Debug\" value=\"yes\"/>\n"
                + "  <source name=\"rules\" file=\"" + rules + "\"/>\n"
                + "  <source name=\"lost\" file=\"" + rules + ".lost\"/>\n"
                + "  <language name=\"Script\" file=\"" + script + "\"/>\n"));

        // set parameters, and the defaults of those the file leaves out
        assertEquals(Level.HIGH, config.getEnumValue(Level.class, Configuration.Parameter.MetricsLevel));
        assertTrue(config.getBooleanValue(Configuration.Parameter.Debug));
        assertEquals("false", config.getValue(Configuration.Parameter.EagerIndexing));
        assertTrue(config.getBooleanValue(Configuration.Parameter.ResolveLocalResources));
        assertNull(config.getEnumValue(Level.class, Configuration.Parameter.ReteValidationLevel));

        // named sources: a rule base, a script, an unknown name, a missing file
        BaseSource source = config.getSource("rules");
        assertEquals(new File(rules), source.getFile());
        assertFalse(source.isLanguage());
        assertTrue(config.getSource("Script").isLanguage());
        assertNull(config.getSource("unknown"));
        assertNull(config.getSource("lost"));

        // the shipped configuration names the rule bases
        Configuration shipped = new Configuration("conf/bvrconfig.xml");
        assertEquals(Level.LOW, shipped.getEnumValue(Level.class, Configuration.Parameter.MetricsLevel));
        assertNotNull(shipped.getSource("owl2rl"));
        assertNotNull(shipped.getSource("R-Entailment"));
        assertNotNull(shipped.getSource("ConsistencyChecker"));
    }

    @Test
    public void rejectsBadFiles() throws Exception {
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
