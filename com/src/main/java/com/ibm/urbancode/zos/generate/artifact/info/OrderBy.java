package com.ibm.urbancode.zos.generate.artifact.info;

import java.util.Comparator;
import java.util.function.Function;
import java.util.stream.Stream;

/**
 * The order of the generated elements: as in the manifest, or by name.
 */
public enum OrderBy {
    None,
    Ascending,
    Descending;

    <T> Stream<T> sort(Stream<T> elements, Function<T, String> name) {
        // None returns the stream untouched and keeps manifest order.
        if (this == None) {
            return elements;
        }
        // Names compare in String order, which is case-sensitive, and a null name throws
        // NullPointerException while sorting.
        Comparator<T> byName = Comparator.comparing(name);
        return elements.sorted(this == Ascending ? byName : byName.reversed());
    }
}
