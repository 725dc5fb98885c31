/*
 * Builds real bundle jars in a temporary folder and reads them back as bundle info. It then checks
 * which imports no bundle satisfies and which packages more than one bundle exports.
 */
package com.atlassian.new_platform;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static com.atlassian.new_platform.TestJars.writeBundle;
import static org.junit.Assert.assertEquals;

public class BundleDependenciesTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The file name also becomes the bundle's symbolic name, which keys the results.
     */
    private BundleInfo bundle(String name, String exports, String imports, String... packages) throws Exception {
        return BundleUtils.extractBundleInfo(writeBundle(tmp.getRoot().toPath().resolve(name + ".jar"), exports, imports, packages));
    }

    @Test
    public void findsMissingImportsButNotIgnoredOrOptionalOnes() throws Exception {
        BundleInfo provider = bundle("provider", "org.provided", null, "org.provided");
        // Of the four imports only org.missing should count: provider exports org.provided,
        // javax.xml.parsers is expected to be skipped, and org.optional is optional.
        BundleInfo consumer = bundle("consumer", null,
                "org.provided,org.missing,javax.xml.parsers,org.optional;resolution:=optional", "org.consumer");
        List<BundleInfo> bundles = Arrays.asList(provider, consumer);

        Map<String, List<String>> missing = new BundleDependencies(bundles, bundles).findMissingImports();

        // Bundles with nothing missing, like provider, get no key.
        assertEquals(Collections.singletonMap("consumer", Collections.singletonList("org.missing")), missing);
    }

    @Test
    public void findsPackagesExportedTwice() throws Exception {
        BundleInfo first = bundle("first", "org.shared,org.single", null, "org.shared", "org.single");
        BundleInfo second = bundle("second", "org.shared", null, "org.shared");
        List<BundleInfo> bundles = Arrays.asList(first, second);

        Map<String, List<BundleInfo>> duplicated = new BundleDependencies(bundles, bundles).findDuplicatedExports();

        // org.single has one exporter, so it is absent, and exporters keep list order.
        assertEquals(Collections.singletonMap("org.shared", Arrays.asList(first, second)), duplicated);
    }
}
