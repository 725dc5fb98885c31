package com.atlassian.new_platform;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

/** Writes a small jar: the given manifest headers ("Name", value pairs; a null value is left out) and one file in each package folder. */
class TestJars {
    // No instances
    private TestJars() {}

    static Path writeJar(Path file, String[] headers, String... packages) throws IOException {
        Manifest manifest = new Manifest();
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        for (int i = 0; i < headers.length; i += 2) {
            if (headers[i + 1] != null) manifest.getMainAttributes().putValue(headers[i], headers[i + 1]);
        }
        Files.createDirectories(file.getParent());
        try (OutputStream out = Files.newOutputStream(file); JarOutputStream jar = new JarOutputStream(out, manifest)) {
            for (String pkg : packages) {
                jar.putNextEntry(new JarEntry(pkg.replace('.', '/') + "/file.txt"));
                jar.write('x');
                jar.closeEntry();
            }
        }
        return file;
    }

    static Path writeBundle(Path file, String exports, String imports, String... packages) throws IOException {
        String name = file.getFileName().toString().replace(".jar", "");
        return writeJar(file, new String[]{"Bundle-SymbolicName", name, "Export-Package", exports, "Import-Package", imports}, packages);
    }
}
