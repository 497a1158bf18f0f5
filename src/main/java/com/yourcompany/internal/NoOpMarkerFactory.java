package com.yourcompany.internal;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Marker factory used when no logging backend is bound: it only keeps markers by name, nothing is
 * logged through it. b = get (created once per name), c = exists, a = detach, d = a new marker that
 * is not kept.
 */
public class NoOpMarkerFactory implements IMarkerFactory {

    private final ConcurrentMap<String, HierarchyNode> markers = new ConcurrentHashMap<>();

    @Override
    public HierarchyNode b(String name) {
        if (name == null) {
            throw new IllegalArgumentException("Marker name cannot be null");
        }
        return markers.computeIfAbsent(name, Marker::new);
    }

    @Override
    public boolean c(String name) {
        return name != null && markers.containsKey(name);
    }

    @Override
    public boolean a(String name) {
        return name != null && markers.remove(name) != null;
    }

    @Override
    public HierarchyNode d(String name) {
        return new Marker(name);
    }

    /**
     * A named node whose children are other markers; equal by name.
     */
    static class Marker implements HierarchyNode {

        private final String name;
        private final List<HierarchyNode> children = new CopyOnWriteArrayList<>();

        Marker(String name) {
            if (name == null) {
                throw new IllegalArgumentException("A marker name cannot be null");
            }
            this.name = name;
        }

        @Override
        public String getName() {
            return name;
        }

        /**
         * A node already included, or one that includes this node, is not added (no cycles).
         */
        @Override
        public void addChild(HierarchyNode node) {
            if (node == null) {
                throw new IllegalArgumentException("A null value cannot be added to a marker as a child.");
            }
            if (includes(node) || node.includes(this)) {
                return;
            }
            children.add(node);
        }

        @Override
        public boolean includes(HierarchyNode node) {
            if (node == null) {
                throw new IllegalArgumentException("Other cannot be null");
            }
            if (equals(node)) {
                return true;
            }
            for (HierarchyNode child : children) {
                if (child.includes(node)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * A wildcard node matches every node; any other matches the nodes it includes.
         */
        @Override
        public boolean matches(HierarchyNode node) {
            return isWildcard() || includes(node);
        }

        @Override
        public boolean isWildcard() {
            return WILDCARD.equals(name) || PLUS.equals(name);
        }

        @Override
        public boolean isLeaf() {
            return children.isEmpty();
        }

        @Override
        public Iterator<HierarchyNode> iterator() {
            return children.iterator();
        }

        @Override
        public boolean contains(String name) {
            if (this.name.equals(name)) {
                return true;
            }
            for (HierarchyNode child : children) {
                if (child.contains(name)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public boolean equals(Object otherNode) {
            return this == otherNode
                    || (otherNode instanceof HierarchyNode && name.equals(((HierarchyNode) otherNode).getName()));
        }

        @Override
        public int hashCode() {
            return name.hashCode();
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
