/*
 * Tests that the OSGi header parser maps each package to its attribute map, and how it treats null
 * and broken input.
 */
package com.atlassian.mtokarski;

import org.junit.Test;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

@SuppressWarnings("deprecation")
public class OsgiImportExportParserTest {
    @Test
    public void givesEachPackageItsAttributes() {
        Map<String, Map<String, String>> parsed = new OsgiImportExportParser()
                .parseHeader("org.a;org.b;version=1.0,org.c;version=\"[1.0,2.0)\",org.d;resolution:=optional");

        // org.a and org.b share one clause, so both carry its version.
        Map<String, String> shared = Collections.singletonMap("version", "1.0");
        Map<String, Map<String, String>> expected = new HashMap<>();
        expected.put("org.a", shared);
        expected.put("org.b", shared);
        // The quotes are stripped, and the comma inside them does not split packages.
        expected.put("org.c", Collections.singletonMap("version", "[1.0,2.0)"));
        expected.put("org.d", Collections.singletonMap("resolution", "optional"));
        assertEquals(expected, parsed);
    }

    @Test
    public void handlesNullAndRejectsMalformedHeaders() {
        // Null yields an empty map rather than an error.
        assertTrue(new OsgiImportExportParser().parseHeader(null).isEmpty());
        // First a directive missing its '=', then a quote in mid-value; each must throw.
        assertThrows(RuntimeException.class, () -> new OsgiImportExportParser().parseHeader("org.a;resolution:optional"));
        assertThrows(RuntimeException.class, () -> new OsgiImportExportParser().parseHeader("org.a;version=1\"2\""));
    }
}
