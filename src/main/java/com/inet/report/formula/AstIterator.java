/*
 * Walks an AstNode tree depth-first, parents before children, and yields only nodes assignable to
 * the given type. A chain of Cursor objects holds the position, each linked to its parent and the
 * next child index. hasNext searches ahead and sets searched so that nextMatch returns that node
 * without moving on. With resolveReferences set, the walk also descends into the formula trees of
 * referenced FormulaFields.
 */
package com.inet.report.formula;

import com.inet.report.FormulaField;
import com.inet.report.formula.ast.AstNode;
import com.inet.report.formula.ast.ReferenceNode;

import java.util.Iterator;

public class AstIterator<T extends AstNode> implements Iterable<T>, Iterator {

    private Cursor cursor;

    private final Class<T> type;

    /**
     * True while the cursor already sits on a match found by search; nextMatch clears it after
     * consuming that match.
     */
    private boolean searched = false;

    private boolean resolveReferences = false;

    public AstIterator(Evaluable astNode, Class<T> type, boolean resolveReferences) {
        this(astNode, type);
        this.resolveReferences = resolveReferences;
        // The root cursor was built before the flag was set, so it is built again to follow a
        // root reference.
        if (cursor != null) {
            this.cursor = new Cursor(cursor.node, null);
        }
    }

    public AstIterator(Evaluable astNode, final Class<T> type) {
        this.type = type;
        // Any other Evaluable leaves cursor null, so hasNext is false and nextMatch returns null
        // at once.
        if (astNode instanceof AstNode) {
            this.cursor = new Cursor((AstNode)astNode, null);
        }
    }

    @Override
    public boolean hasNext() {
        if (cursor == null) {
            return false;
        }
        if (!searched) {
            search();
        }
        return cursor != null;
    }

    /**
     * For the tree A(B,C) with B and C matching, the first call moves from A to B, returns B and
     * advances, returning from B through A to C; it returns null once the walk is exhausted.
     */
    public T nextMatch() {
        if (cursor == null) {
            return null;
        }
        if (!searched) {
            search();
        }
        searched = false;
        T out;
        if (cursor != null && cursor.isType()) {
            out = cursor.castNode();
            cursor = cursor.advance();
            return out;
        } else {
            return null;
        }
    }

    private void search() {
        searched = true;
        while (cursor != null && !cursor.isType()) {
            cursor = cursor.advance();
        }
    }

    @Override
    public void remove() {
    }

    /**
     * Returns the iterator itself, so a second loop continues from where the first one stopped.
     */
    @Override
    public Iterator<T> iterator() {
        return this;
    }

    @Override
    public Object next() {
        return nextMatch();
    }

    /**
     * Position in a depth-first walk over the syntax tree.
     */
    private class Cursor {
        private AstNode[] children;

        private AstNode node;

        private Cursor parent;

        /**
         * Index of the next child to visit; advance increments it, so returning to a parent
         * resumes at the next sibling.
         */
        private int position;

        public Cursor(AstNode node, Cursor parent) {
            super();
            this.node = node;
            this.parent = parent;
            this.children = node.getChildren();
            // A String reference is an uncompiled field name and is rejected; a FormulaField
            // reference replaces the node's children with its formula tree; any other reference
            // keeps the node's own children.
            if (resolveReferences && node instanceof ReferenceNode) {
                Object reference = ((ReferenceNode)node).getReference();
                if (reference instanceof String) {
                    throw new IllegalStateException("Cannot get referenced field '" + reference
                            + "', must compile Field reference first!");
                } else if (reference instanceof FormulaField) {
                    this.children = new AstNode[] {(AstNode)((FormulaField)reference).getFormulaTree()};
                }
            }
        }

        private boolean hasChildren() {
            return children != null;
        }

        /**
         * Goes to the next unvisited child, otherwise asks the parent to advance, and returns null
         * after the root's last child; the recursion depth is bounded by the tree depth.
         */
        private Cursor advance() {
            if (hasChildren() && position < children.length) {
                return new Cursor(children[position++], this);
            } else if (parent != null) {
                return parent.advance();
            } else {
                return null;
            }
        }

        private boolean isType() {
            return type.isAssignableFrom(node.getClass());
        }

        private T castNode() {
            return type.cast(node);
        }

    }
}
