/*
 * Declares a serializable node in a tree of named string segments: children are attached with
 * addChild, compared through includes and matches, and flagged as wildcard or leaf.
 */
package com.yourcompany.internal;

import java.io.Serializable;
import java.util.Iterator;

/**
 * 
 * Represents a node in a hierarchy of strings.
 * 
 *
 */
public interface HierarchyNode extends Serializable {

    public static final String WILDCARD = "*";
    
    public static final String PLUS = "+";
    
    String getName();
    
    void addChild(HierarchyNode node);
    
    boolean includes(HierarchyNode node);
    
    boolean matches(HierarchyNode node);

    boolean isWildcard();

    boolean isLeaf();

    Iterator<HierarchyNode> iterator();

    boolean contains(String name);
    
    boolean equals(Object otherNode);
    
    int hashCode();

}
