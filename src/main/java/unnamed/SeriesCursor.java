package unnamed;

/**
 * Holds a tree node's row: the node, its depth, whether it is expanded and whether it is marked
 * deleted. The static accessors read and write these fields for callers in the package.
 */
class SeriesCursor {
    private int depth = -1;    
    private boolean expanded =false;
    private boolean deleted = false;
    private ChartNode node;
    public SeriesCursor(ChartNode node, int depth) {
        this.node = node;
        this.depth = depth;
    }

    /**
     * Has no effect when the node has no children, so the row of an empty node never becomes
     * expanded.
     */
    public final void expand() {
        if (node.hasChildren())
            expanded = true;
    }

    public final void collapse() {
        expanded = false;
    }
    
    /**
     * Toggles the state: an expanded row is collapsed, and a collapsed one is expanded only if the
     * node has children.
     */
    public final void toggle() {
        
        if (expanded) {
            collapse();            
        } else if (node.hasChildren()) {
            expand();
        }        
    }
    
    public final ChartNode getNode() {
        return node;
    }
    
    /**
     * A null cursor gives a fixed placeholder. A cursor without a node gives "null/" plus the
     * cursor's own string form.
     */
    public static final String describe(SeriesCursor cursor) {
        if (cursor == null)
            return "<null.null>";
        return new StringBuffer().append("<")
                        .append((cursor == null || cursor.node == null ? 
                            "null" + "/" + cursor : cursor.node.name))
                        .append(">")
                        .toString();
    }

    static final ChartNode getNode(SeriesCursor cursor) {
        return cursor.node;
    }

    static final boolean setDeleted(SeriesCursor cursor, boolean deleted) {
        cursor.deleted = deleted;
        return deleted;
    }

    static final boolean isDeleted(SeriesCursor cursor) {
        return cursor.deleted;
    }

    static final int setDepth(SeriesCursor cursor, int depth) {
        cursor.depth = depth;
        return depth;
    }

    static final boolean isExpanded(SeriesCursor cursor) {
        return cursor.expanded;
    }

    static final int getDepth(SeriesCursor cursor) {
        return cursor.depth;
    }
}
