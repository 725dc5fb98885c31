/*
 * Renders a small dependency graph to Graphviz files and checks each edge's color by which list
 * its source bundle is in.
 */
package com.atlassian.new_platform;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import static org.junit.Assert.assertTrue;

public class BundleRendererTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void colorsEachEdgeByItsSource() throws Exception {
        Map<String, Set<String>> dependencies = new HashMap<>();
        dependencies.put("lib", Collections.singleton("other"));
        dependencies.put("framework", Collections.singleton("lib"));
        // Both targets of plugin must appear as separate edges.
        dependencies.put("plugin", new HashSet<>(Arrays.asList("framework", "lib")));
        // This edge closes a cycle, lib to other to plugin to lib.
        dependencies.put("other", Collections.singleton("plugin"));
        // The path has no extension, and the renderer writes graph.dot and graph.svg beside it.
        Path path = tmp.getRoot().toPath().resolve("graph");

        // Traced by the expected edges: sources in the first list are black, the second blue, the
        // third green, and in none red.
        new BundleRenderer(Collections.singletonList("lib"), Collections.singletonList("framework"), Collections.singletonList("plugin"))
                .renderDependencies(dependencies, path);

        String dot = new String(Files.readAllBytes(path.resolveSibling("graph.dot")), "UTF-8");
        for (String edge : new String[]{
                "\"lib\" -> \"other\" [\"color\"=\"black\"]",
                "\"framework\" -> \"lib\" [\"color\"=\"blue\"]",
                "\"plugin\" -> \"framework\" [\"color\"=\"green\"]",
                "\"plugin\" -> \"lib\" [\"color\"=\"green\"]",
                "\"other\" -> \"plugin\" [\"color\"=\"red\"]"}) {
            // The whole dot text is the failure message.
            assertTrue(dot, dot.contains(edge));
        }
        assertTrue(Files.exists(path.resolveSibling("graph.svg")));
    }
}
