/*
 * Static stream helpers: one collector rebuilds a map from its entries, and the other joins lists
 * into one new list in argument order.
 */
package com.atlassian.new_platform;

import java.util.List;
import java.util.Map;
import java.util.stream.Collector;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class GeneralUtils {
    // No instances
    private GeneralUtils() {}

    public static <K, V> Collector<Map.Entry<K, V>, ?, Map<K, V>> unwrapMap() {
        // Duplicate keys make toMap throw.
        return Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue);
    }

    @SafeVarargs
    public static <T> List<T> concatLists(List<? extends T>... lists) {
        return Stream.of(lists).flatMap(List::stream).collect(Collectors.toList());
    }
}
