/*
 * Splits an OSGi-style package header such as "a;b;version=1,c" into a map from each package name
 * to its attribute map. parseHeader reads one character at a time into a shared buffer. On each
 * separator it calls a helper that moves the buffered text into the pending attribute name, the
 * attribute map or the clause's package list. A comma or the end of input flushes the clause, so
 * every package in it is mapped to the same attributes.
 */
package com.atlassian.mtokarski;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Deprecated
class OsgiImportExportParser {
    /**
     * Text read since the last separator; each helper that consumes it replaces it with a fresh
     * builder.
     */
    private StringBuilder buffer = new StringBuilder();
    private char[] chars;
    private int cursor;
    /**
     * Name still waiting for its value; while it is null, a ';' ends a package name instead of an
     * attribute.
     */
    private String attrName;

    private List<String> packages;
    private Map<String, String> attributes;

    private Map<String, Map<String, String>> exports;

    public Map<String, Map<String, String>> parseHeader(String value) {
        if (value == null) {
            return Collections.emptyMap();
        }
        packages = new ArrayList<>();
        attributes = new HashMap<>();
        exports = new HashMap<>();

        chars = value.toCharArray();
        cursor = 0;
        while (cursor < chars.length) {
            switch (chars[cursor]) {
                case ',':
                    handleExport();
                    break;
                case ':':
                    handleDirectiveName();
                    break;
                case '=':
                    handleAttributeName();
                    break;
                case ';':
                    handlePackageOrParam();
                    break;
                case '"':
                    handleSpecialValue();
                    break;
                default:
                    buffer.append(chars[cursor]);
            }
            cursor++;
        }
        // The last clause has no trailing comma, so it is flushed here.
        handleExport();
        return exports;
    }

    private void handleSpecialValue() {
        // A quoted value is accepted only right after '=', when a name is pending and nothing has
        // been buffered. Commas and semicolons inside the quotes are copied as plain text. The
        // cursor stops on the closing quote, and the main loop then steps past it.
        if (buffer.length() == 0 && attrName != null) {
            cursor++;
            while (cursor < chars.length && chars[cursor] != '"') {
                buffer.append(chars[cursor]);
                cursor++;
            }
        } else {
            throw new RuntimeException("Unexpected occurrence of special attr value at char " + cursor);
        }
    }

    private void handleDirectiveName() {
        // For "resolution:=optional" the name is stored as "resolution" without the colon, and the
        // extra increment skips the '=' so it is not handled a second time.
        if (chars[cursor + 1] == '=') {
            handleAttributeName();
            cursor++;
        } else {
            throw new RuntimeException("Cannot properly parse directive, error at char " + cursor);
        }
    }

    private void handleAttributeName() {
        attrName = buffer.toString();
        buffer = new StringBuilder();
    }

    private void handlePackageOrParam() {
        if (attrName != null) {
            attributes.put(attrName, buffer.toString());
            attrName = null;
        } else {
            packages.add(buffer.toString());
        }
        buffer = new StringBuilder();
    }

    private void handleExport() {
        if (buffer.length() != 0) {
            handlePackageOrParam();
        }
        // Every package of one clause shares one read-only view of this map; a new map is created
        // next, so later clauses cannot change it.
        packages.forEach(pack -> exports.put(pack, Collections.unmodifiableMap(attributes)));
        packages = new ArrayList<>();
        attributes = new HashMap<>();
    }
}
