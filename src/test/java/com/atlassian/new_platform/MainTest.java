/*
 * Runs the whole program on a folder laid out with plain libraries, framework bundles and bundled
 * plugins. It captures what the program prints and checks the report text and the written graph
 * files.
 */
package com.atlassian.new_platform;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import static com.atlassian.new_platform.TestJars.writeBundle;
import static com.atlassian.new_platform.TestJars.writeJar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

public class MainTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void printsTheReportAndDrawsTheGraph() throws Exception {
        Path root = tmp.getRoot().toPath();
        // These are plain jars with no bundle headers, and only org.used is imported, by
        // framework.
        writeJar(root.resolve("libraries/used-lib.jar"), "org.used");
        writeJar(root.resolve("libraries/unused-lib.jar"), "org.unused");
        writeBundle(root.resolve("framework-bundles/framework.jar"), "org.framework", "org.used", "org.framework");
        // plugin imports its own package too, yet the report still lists it as unused.
        writeBundle(root.resolve("bundled-plugins/plugin.jar"), "org.plugin", "org.framework,org.plugin", "org.plugin");
        // These API folders are present but hold no jars.
        for (String api : new String[]{"public-api", "deprecated-public-api", "internal-api"}) {
            Files.createDirectory(root.resolve(api));
        }

        // Standard output is swapped for a buffer and restored in finally, so later tests print
        // normally even if main throws.
        PrintStream stdout = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            Main.main(new String[]{root.toString()});
        } finally {
            System.setOut(stdout);
        }
        String report = printed.toString();

        assertTrue(report, report.contains("List of libraries not used by any other bundle:\n[unused-lib, plugin]"));
        for (String packageComponent : new String[]{"org.used=[used-lib]", "org.unused=[unused-lib]", "org.framework=[framework]", "org.plugin=[plugin]"}) {
            assertTrue(report, report.contains(packageComponent));
        }
        // Each count is followed by the names of the bundles using it, tab-indented.
        assertTrue(report, report.contains("used-lib: 1\n\tframework\n"));
        assertTrue(report, report.contains("framework: 1\n\tplugin\n"));
        // The leaves are plugin and unused-lib, the same two that no bundle uses.
        assertTrue(report, report.contains("Found 2 leafs"));
        assertTrue(report, report.contains("Leaf: plugin\n"));
        assertTrue(report, report.contains("Leaf: unused-lib\n"));
        // Graph files land in an output folder under the given root.
        assertTrue(Files.exists(root.resolve("output/all_deps.dot")));
        assertTrue(Files.exists(root.resolve("output/all_deps.svg")));
    }

    @Test
    public void stopsWithoutArguments() {
        RuntimeException e = assertThrows(RuntimeException.class, () -> Main.main(new String[0]));
        assertEquals("Expected arguments; path to the location with bundles", e.getMessage());
    }
}
