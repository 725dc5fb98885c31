/*
 * Cross-references the imported and exported packages of a set of bundles. It reports unresolved
 * imports, exports that no other bundle imports, packages exported by several bundles,
 * bundle-to-bundle dependency sets and contained packages. "exports" holds the bundles searched as
 * providers, "imports" holds the bundles whose imports are examined, and "all" is their union,
 * used for dependency, duplicate and package queries. Every import-to-provider match goes through
 * filterBundleWithExport, which compares only the fully qualified package name.
 */
package com.atlassian.new_platform;

import aQute.bnd.header.Attrs;
import aQute.bnd.osgi.Descriptors;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.osgi.framework.Version;
import org.osgi.framework.VersionRange;

public class BundleDependencies {
    private static final VersionRange INFINITY_VERSION_RANGE = VersionRange.valueOf("0.0.0");

    /**
     * Matched with startsWith, so "javax.xml" also covers packages such as javax.xml.stream;
     * imports matching any prefix are never reported as missing.
     */
    private static final List<String> IGNORED_IMPORTS = Stream.of(
            "java.",
            "javax.crypto",
            "javax.imageio",
            "javax.lang.model",
            "javax.management",
            "javax.naming",
            "javax.net",
            "javax.script",
            "javax.security",
            "javax.sql",
            "javax.swing",
            "javax.xml",
            "org.w3c.dom",
            "org.xml.sax",
            "org.ietf.jgss"
    ).collect(Collectors.toList());

    private final List<BundleInfo> exports;

    private final List<BundleInfo> imports;
    /**
     * BundleInfo does not override equals, so distinct drops only the same instance appearing
     * twice, not two bundles that happen to share a name.
     */
    private final List<BundleInfo> all;

    public BundleDependencies(List<BundleInfo> exports, List<BundleInfo> imports) {
        this.exports = exports;
        this.imports = imports;
        // The same bundle may be passed in both lists; keep it only once
        all = Stream.concat(exports.stream(), imports.stream()).distinct().collect(Collectors.toList());
    }

    /**
     * For each bundle in imports, lists the imported packages that are neither ignored nor
     * optional and that no bundle in exports provides; bundles with an empty list are left out.
     */
    public Map<String, List<String>> findMissingImports() {
        return imports.stream()
                .map(bundle -> new AbstractMap.SimpleEntry<>(bundle.getBundleName(), checkMissingImport(bundle)))
                .filter(entry -> !entry.getValue().isEmpty())
                .collect(GeneralUtils.unwrapMap());
    }

    /**
     * An exporting bundle is reported when no other bundle in imports imports any package it
     * exports. The identity check keeps a bundle's own imports from counting as a use of itself.
     */
    public List<String> findNotUsedExports() {
        return exports.stream()
                .filter(export -> imports.stream().filter(bundle -> bundle != export).flatMap(bundle -> bundle.getImports().stream().mapToObj(AbstractMap.SimpleEntry::new))
                        .noneMatch(entry -> filterBundleWithExport(export, entry.getKey(), entry.getValue())))
                .map(BundleInfo::getBundleName)
                .collect(Collectors.toList());
    }

    /**
     * Maps each exported package to its exporting bundles, keeping only packages with more than
     * one exporter; if A and B both export org.foo, the result holds org.foo -> [A, B]. Values
     * start as immutable singleton lists, so merging builds a new list through concatLists.
     */
    public Map<String, List<BundleInfo>> findDuplicatedExports() {
        Map<String, List<BundleInfo>> exportersByPackage = all.stream()
                .flatMap(bundle -> bundle.getExports().stream().mapToObj((pkg, attrs) -> new AbstractMap.SimpleEntry<>(pkg.getFQN(), bundle)))
                .collect(Collectors.toMap(
                        AbstractMap.SimpleEntry::getKey,
                        entry -> Collections.singletonList(entry.getValue()),
                        (a, b) -> GeneralUtils.concatLists(a, b)));
        return exportersByPackage.entrySet().stream().filter(entry -> entry.getValue().size() > 1).collect(GeneralUtils.unwrapMap());
    }

    /**
     * Maps each bundle in imports to the names of the bundles providing its imports, itself
     * excluded. Collectors.toMap without a merge function throws IllegalStateException if two
     * bundles share a name.
     */
    public Map<String, Set<String>> getImportDependencies() {
        return imports.stream().collect(Collectors.toMap(
                BundleInfo::getBundleName,
                b -> findDependencies(b).stream().filter(bundle -> bundle != b)
                        .map(BundleInfo::getBundleName)
                        .collect(Collectors.toSet())
        ));
    }
    /**
     * Same as getImportDependencies, but computed for every bundle in the union.
     */
    public Map<String, Set<String>> getAllDependencies() {
        return all.stream().collect(Collectors.toMap(
                BundleInfo::getBundleName,
                b -> findDependencies(b).stream().filter(bundle -> bundle != b)
                        .map(BundleInfo::getBundleName)
                        .collect(Collectors.toSet())
        ));
    }

    /**
     * Maps each contained package to the names of every bundle that contains it, whether or not it
     * is exported.
     */
    public Map<String, List<String>> getAllInternalPackages() {
        return all.stream()
                .flatMap(bundle -> bundle.getInternalPackages().stream().mapToObj((pkg, attrs) -> new AbstractMap.SimpleEntry<>(pkg.getFQN(), bundle.getBundleName())))
                .collect(Collectors.toMap(
                        AbstractMap.SimpleEntry::getKey,
                        entry -> Collections.singletonList(entry.getValue()),
                        (a, b) -> GeneralUtils.concatLists(a, b)));
    }

    /**
     * Imports that no bundle provides are dropped, and the Set merges imports served by the same
     * bundle.
     */
    private Set<BundleInfo> findDependencies(BundleInfo bundle) {
        return bundle.getImports().stream()
                .mapToObj(this::findDep)
                .filter(Optional::isPresent)
                .map(Optional::get)
        .collect(Collectors.toSet());
    }

    /**
     * Takes the first provider in the order of "all", exports first and then imports, so when
     * several bundles export a package only that first one counts.
     */
    private Optional<BundleInfo> findDep(Descriptors.PackageRef packageRef, Attrs attrs) {
        return all.stream().filter(b -> filterBundleWithExport(b, packageRef, attrs)).findFirst();
    }

    private List<String> checkMissingImport(BundleInfo bundleInfo) {
        return bundleInfo.getImports().stream()
                .filter(this::filterMissing)
                .mapToObj((p, attrs) -> p.getFQN())
                .collect(Collectors.toList());
    }

    /**
     * Returns true when the import should be reported as missing.
     */
    private boolean filterMissing(Descriptors.PackageRef packageRef, Attrs attrs) {
        if (IGNORED_IMPORTS.stream().anyMatch(excl -> packageRef.getFQN().startsWith(excl))) {
            return false;
        }

        // bnd keys directives with a trailing colon, so this matches an import declared with
        // resolution:=optional.
        if ("optional".equals(attrs.get("resolution:"))) {
            return false;
        }

        // Only the exports list is searched here, not the union.
        return exports.stream().noneMatch(bundle -> filterBundleWithExport(bundle, packageRef, attrs));
    }

    /**
     * The import's attributes are not consulted, so a version range never prevents a match.
     */
    private boolean filterBundleWithExport (BundleInfo bundleInfo, Descriptors.PackageRef packageRef, Attrs attrs) {
        Attrs exportAttrs = bundleInfo.getExports().getByFQN(packageRef.getFQN());
        if (exportAttrs == null) {
            return false;
        }
        return true;
    }

    private Version getVersion(String versionLiteral) {
        if (versionLiteral == null) {
            return Version.parseVersion("0.0.0");
        }

        String versionExport = versionLiteral
                .replace('-', '.');

        String[] split = versionExport.split("\\.");
        if (split.length > 0) {
            try {
                Integer.parseInt(split[0]);
            } catch (NumberFormatException e) {
                split[0] = "0";
            }
        }
        if (split.length > 1) {
            try {
                Integer.parseInt(split[1]);
            } catch (NumberFormatException e) {
                split[1] = "0";
            }
        }
        if (split.length > 2) {
            try {
                Integer.parseInt(split[2]);
            } catch (NumberFormatException e) {
                split[2] = "0";
            }
        }

        versionExport = String.join(".", split);

        if (split.length > 4) {
            versionExport = "";
            for (int i = 0; i < 3; i++) {
                versionExport += split[i] + ".";
            }
            for (int i = 3; i < split.length; i++) {
                versionExport += split[i] + "_";
            }
            versionExport = versionExport.substring(0, versionExport.length() - 1);
        }

        return Version.parseVersion(versionExport);
    }

}
