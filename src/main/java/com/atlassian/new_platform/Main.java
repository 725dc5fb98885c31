/*
 * Command-line entry point that takes a root directory and reads the jars in its libraries,
 * framework-bundles and bundled-plugins subfolders. It prints the libraries no other bundle uses,
 * every contained package, a count of dependents for each bundle and the leaf bundles. It also
 * renders the import dependency graph into an output folder under the root.
 */
package com.atlassian.new_platform;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.AbstractMap;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class Main {


    public static void main(String[] args) throws IOException {
        // Only args[0] is used, as the root directory.
        if (args.length == 0) {
            throw new RuntimeException("Expected arguments; path to the location with bundles");
        }
        if (args.length > 1) {
            System.out.println("WARNING Only first argument will be used!");
        }

        Path rootPath = Paths.get(args[0]);

        Path libraries = rootPath.resolve("libraries");
        Path frameworkBundlesPath = rootPath.resolve("framework-bundles");
        Path bundledPluginsPath = rootPath.resolve("bundled-plugins");

        Path publicApiPath = rootPath.resolve("public-api");
        Path deprecatedApiPath = rootPath.resolve("deprecated-public-api");
        Path internalApiPath = rootPath.resolve("internal-api");

        Path output = rootPath.resolve("output");
        // createDirectory makes a single level, so the root directory must already exist.
        if (!Files.exists(output)) {
            Files.createDirectory(output);
        }

        // Libraries are analysed with every package exported; framework bundles and plugins keep
        // the exports they declare.
        List<BundleInfo> libs = BundleUtils.parseLibraries(libraries);
        List<BundleInfo> frameworkBundles = BundleUtils.parseBundles(frameworkBundlesPath);
        List<BundleInfo> bundledPlugins = BundleUtils.parseBundles(bundledPluginsPath);

        BundleUtils.parseLibraries(publicApiPath);
        BundleUtils.parseLibraries(deprecatedApiPath);
        BundleUtils.parseLibraries(internalApiPath);


        new BundleDependencies(libs, libs);
        BundleRenderer bundleRenderer = new BundleRenderer(
                BundleUtils.mapToBundleNames(libs),
                BundleUtils.mapToBundleNames(frameworkBundles),
                BundleUtils.mapToBundleNames(bundledPlugins)
        );

        // The same combined list serves as both providers and consumers, so each bundle is checked
        // against every other one; the union keeps one copy of each.
        BundleDependencies externalDeps = new BundleDependencies(GeneralUtils.concatLists(libs, frameworkBundles, bundledPlugins), GeneralUtils.concatLists(libs, frameworkBundles, bundledPlugins));
        System.out.println("List of libraries not used by any other bundle:");
        System.out.println(externalDeps.findNotUsedExports());

        System.out.println("All packages in platform components:");

        Map<String, List<String>> allInternalPackages = externalDeps.getAllInternalPackages();
        System.out.println(allInternalPackages);

        Map<String, Set<String>> importDependencies = externalDeps.getImportDependencies();
        bundleRenderer.renderDependencies(importDependencies, output.resolve("all_deps"));
        // Inverts the dependency map to map each provider to its dependents; A -> {L} and B -> {L}
        // give L -> [A, B]. A bundle no other bundle depends on gets no entry.
        Map<String, List<String>> reverse = importDependencies.entrySet().stream()
                .flatMap(entry -> entry.getValue().stream().map(val -> new AbstractMap.SimpleEntry<>(val, entry.getKey())))
                .collect(Collectors.toMap(
                        AbstractMap.SimpleEntry::getKey,
                        entry -> Collections.singletonList(entry.getValue()),
                        (a, b) -> GeneralUtils.concatLists(a, b)
                ));
        // Printed in ascending order of dependent count; when a provider has exactly one
        // dependent, that dependent is printed below it.
        reverse.entrySet().stream()
                .sorted(Comparator.comparingInt(e -> e.getValue().size()))
                .forEach(entry -> {
                    System.out.println(entry.getKey() + ": " + entry.getValue().size());
                    if (entry.getValue().size() == 1) {
                        System.out.println("\t" + entry.getValue().get(0));
                    }
                });
        Map<String, Set<String>> allDependencies = externalDeps.getAllDependencies();
        // deps collects every bundle name that some other bundle depends on.
        Set<String> deps = allDependencies.values().stream().flatMap(Set::stream).collect(Collectors.toSet());
        // A leaf here is a bundle no other bundle depends on: with A -> {L} and L -> {}, only A is
        // a leaf.
        Set<String> leafs = allDependencies.keySet().stream().filter(dep -> !deps.contains(dep)).collect(Collectors.toSet());
        System.out.println();
        System.out.println("Found " + leafs.size() + " leafs");
        System.out.println();
        leafs.forEach(dep -> System.out.println("Leaf: " + dep));
    }

}
