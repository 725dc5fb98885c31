/*
 * Draws a directed dependency graph with graphviz-java and writes it in DOT and SVG format next to
 * a given path. Each bundle is coloured by the name list it appears in.
 */
package com.atlassian.new_platform;

import guru.nidi.graphviz.attribute.Color;
import guru.nidi.graphviz.engine.Format;
import guru.nidi.graphviz.engine.Graphviz;
import guru.nidi.graphviz.engine.GraphvizCmdLineEngine;
import guru.nidi.graphviz.model.Factory;
import guru.nidi.graphviz.model.Graph;
import guru.nidi.graphviz.model.Node;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

public class BundleRenderer {
    private final List<String> libraries;
    private final List<String> frameworkBundles;
    private final List<String> plugins;

    public BundleRenderer(List<String> libraries, List<String> frameworkBundles, List<String> plugins) {
        this.libraries = libraries;
        this.frameworkBundles = frameworkBundles;
        this.plugins = plugins;
    }

    public void renderDependencies(Map<String, Set<String>> allDependencies, Path path) throws IOException {
        // Each key becomes a node linked to the nodes named in its value set; every edge takes the
        // colour of the bundle it starts from.
        List<Node> nodes = allDependencies.entrySet().stream()
                .map(entry -> Factory.node(entry.getKey())
                        .with(getColor(entry.getKey()))
                        .link(entry.getValue().stream().map(val -> Factory.to(Factory.node(val)).with(getColor(entry.getKey()))).collect(Collectors.toList()))
        ).collect(Collectors.toList());
        Graph g = Factory.graph().directed().with(nodes);

        // The command-line engine runs the Graphviz dot executable, which must be installed; each
        // render is limited to one minute.
        Graphviz.useEngine(new GraphvizCmdLineEngine().timeout(1, TimeUnit.MINUTES));
        // For a path "output/all_deps" this writes "output/all_deps.dot" and then
        // "output/all_deps.svg".
        Graphviz.fromGraph(g).render(Format.DOT).toFile(path.resolveSibling(path.getFileName() + ".dot").toFile());
        Graphviz.fromGraph(g).render(Format.SVG).toFile(path.resolveSibling(path.getFileName() + ".svg").toFile());
    }

    /**
     * The lists are checked in order, so a name found in several lists gets the first match's
     * colour; a name found in none is drawn red.
     */
    private Color getColor(String bundleName) {
        if (libraries.contains(bundleName)) {
            return Color.BLACK;
        }
        if (frameworkBundles.contains(bundleName)) {
            return Color.BLUE;
        }
        if (plugins.contains(bundleName)) {
            return Color.GREEN;
        }
        return Color.RED;
    }
}
