/*
 * Turns the jars in a directory into BundleInfo records using bnd's Analyzer. extractBundleInfo
 * keeps the exports the jar declares. extractLibraryInfo sets Export-Package to "*" so that a
 * plain jar also gets a full export list. The parse methods apply one of these extractors to each
 * file of a single directory.
 */
package com.atlassian.new_platform;

import aQute.bnd.osgi.Analyzer;
import aQute.bnd.osgi.Constants;
import aQute.bnd.osgi.Jar;
import aQute.bnd.osgi.Packages;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class BundleUtils {
    // No instances
    private BundleUtils() {}

    public static BundleInfo extractBundleInfo(Path path) {
        try (Jar jarFile = new Jar(path.toFile()); Analyzer analyzer = new Analyzer(jarFile)) {
            // replace removes every ".jar" in the name, so "foo.jar" becomes "foo".
            String mavenModule = path.getFileName().toString().replace(".jar", "");
            analyzer.analyze();

            String symbolicName = analyzer.getBundleSymbolicName().getKey();
            Packages exports = analyzer.getExports();
            Packages imports = analyzer.getImports();
            Packages internal = analyzer.getContained();

            return new BundleInfo(mavenModule, imports, exports, internal);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    public static BundleInfo extractLibraryInfo(Path path) {
        String mavenModule = path.getFileName().toString().replace(".jar", "");
        try (Jar jar = new Jar(path.toFile()); Analyzer analyzer = new Analyzer(jar)) {
            // Exporting "*" makes the analyzer treat every package in the jar as exported.
            analyzer.setProperty(Constants.EXPORT_PACKAGE, "*");
            analyzer.analyze();

            Packages imports = analyzer.getImports();
            Packages exports = analyzer.getExports();
            Packages internal = analyzer.getContained();

            Packages filteredExports = new Packages();
            // Exports whose names end in "~" are left out of the copy stored in the BundleInfo.
            exports.stream().filter((p, attrs) -> !p.getFQN().endsWith("~")).forEach(filteredExports::put);

            return new BundleInfo(mavenModule, imports, filteredExports, internal);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }

    }

    public static List<BundleInfo> parseLibraries(Path root) throws IOException {
        // Files.list does not descend into subdirectories. The stream is sorted before it is made
        // parallel, and collecting to a list keeps that encounter order, so the result follows
        // path order.
        try (Stream<Path> paths = Files.list(root)) {
            return paths
                    .sorted()
                    .parallel()
                    .map(BundleUtils::extractLibraryInfo)
                    .collect(Collectors.toList());
        }
    }

    public static List<BundleInfo> parseBundles(Path root) throws IOException {
        try (Stream<Path> paths = Files.list(root)) {
            return paths
                    .sorted()
                    .parallel()
                    .map(BundleUtils::extractBundleInfo)
                    .collect(Collectors.toList());
        }
    }

    public static List<String> mapToBundleNames(List<BundleInfo> bundles) {
        return bundles.stream().map(BundleInfo::getBundleName).collect(Collectors.toList());
    }
}
