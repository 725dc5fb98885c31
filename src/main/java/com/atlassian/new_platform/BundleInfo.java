/*
 * Holds a bundle's name together with the bnd Packages for its imports, its exports and the
 * packages it contains. BundleUtils builds these objects and BundleDependencies queries them.
 */
package com.atlassian.new_platform;

import aQute.bnd.osgi.Packages;

public class BundleInfo {
    /**
     * Set by BundleUtils from the jar file name, not from the manifest.
     */
    private final String bundleName;
    private final Packages imports;
    private final Packages exports;
    /**
     * Packages contained in the jar, exported or not.
     */
    private final Packages internalPackages;

    public BundleInfo(String bundleName, Packages imports, Packages exports, Packages internalPackages) {
        this.bundleName = bundleName;
        this.imports = imports;
        this.exports = exports;
        this.internalPackages = internalPackages;
    }

    public String getBundleName() {
        return bundleName;
    }

    public Packages getImports() {
        return imports;
    }

    public Packages getExports() {
        return exports;
    }

    public Packages getInternalPackages() {
        return internalPackages;
    }
}
