/*
 * Both package-level methods funnel into one private writer. It stamps the manifest version, makes
 * parent folders and writes each package as a folder entry.
 */
package com.atlassian.new_platform;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

/** Writes small jars for the tests: a manifest and one file in each package folder. */
class TestJars {
    // No instances
    private TestJars() {}

    /**
     * The manifest gets only its version, so the jar carries no bundle headers.
     */
    static Path writeJar(Path file, String... packages) throws IOException {
        return write(file, new Manifest(), packages);
    }

    /** A bundle named after its file; a null exports or imports leaves that header out. */
    static Path writeBundle(Path file, String exports, String imports, String... packages) throws IOException {
        Manifest manifest = new Manifest();
        Attributes attributes = manifest.getMainAttributes();
        // For example, provider.jar gives provider; every '.jar' in the name is removed.
        attributes.putValue("Bundle-SymbolicName", file.getFileName().toString().replace(".jar", ""));
        if (exports != null) {
            attributes.putValue("Export-Package", exports);
        }
        if (imports != null) {
            attributes.putValue("Import-Package", imports);
        }
        return write(file, manifest, packages);
    }

    private static Path write(Path file, Manifest manifest, String... packages) throws IOException {
        // Set here so both plain jars and bundles carry a manifest version.
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        Files.createDirectories(file.getParent());
        // The resources close in reverse, the jar before the file stream.
        try (OutputStream out = Files.newOutputStream(file); JarOutputStream jar = new JarOutputStream(out, manifest)) {
            for (String pkg : packages) {
                // org.used becomes org/used/file.txt, so the package folder exists in the jar.
                jar.putNextEntry(new JarEntry(pkg.replace('.', '/') + "/file.txt"));
                jar.write('x');
                jar.closeEntry();
            }
        }
        return file;
    }
}
