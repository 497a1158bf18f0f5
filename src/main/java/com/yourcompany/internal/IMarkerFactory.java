package com.yourcompany.internal;

/**
 * Four members, each taking a String name; two return HierarchyNode, two return boolean.
 */
public interface IMarkerFactory {
    HierarchyNode b(String name);

    boolean c(String name);

    boolean a(String name);

    HierarchyNode d(String name);
}
