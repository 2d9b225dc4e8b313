/*
 * Keeps a tree of ChartNode objects linked by firstChild, nextSibling and parent, with the
 * top-level chain starting at first. items is a flattened preorder copy that notifyChanged
 * rebuilds and that the find methods scan. Every mutator ends in notifyChanged. While
 * notifications are paused, that call returns at once, so nodes added in the meantime are not
 * found by name or symbol until setSuspended(false) rebuilds items.
 */
package unnamed;

import java.util.Observable;
import java.util.Vector;

public final class WatchList extends Observable {
    private Vector items;
    private ChartNode first = null;
    private boolean notificationsPaused = false;    
    
    
    public WatchList() {
        this.items = new Vector();
    }        
    
    /**
     * Empties the tree and items without notifying observers.
     */
    public final synchronized void clear() {
        this.first = null;
        items.removeAllElements();
    }
    
    public final synchronized ChartNode getFirst() {
        return first;
    }
    
    public final synchronized int size() {
        return items.size();
    }
    
    public final synchronized ChartNode findByName(String name) {
        return findByName(name, null);
    }
    
    /**
     * A null parent matches any parent, and a given parent is matched by identity. The first match
     * in preorder wins.
     */
    public final synchronized ChartNode findByName(String name, ChartNode parent) {
        if (name == null) {
            return null;
        }
        for (int i=0; i<items.size(); i++) {
            ChartNode ob = (ChartNode)items.elementAt(i);
            if (ob.name != null && ob.name.equals(name) &&
                (parent == null || (ob.parent == parent) )) {                 
                return ob;                    
            }            
        }    
        return null;        
    }
    
    /**
     * Matches on label instead of name, with the same parent rule as findByName.
     */
    public final synchronized ChartNode findBySymbol(String symbol, ChartNode parent) {
        if (symbol == null) {
            return null;
        }
        for (int i=0; i<items.size(); i++) {
            ChartNode ob = (ChartNode)items.elementAt(i);
            if (ob.label != null && ob.label.equals(symbol) &&
                (parent == null || (ob.parent == parent) )) {                 
                return ob;                    
            }            
        }    
        return null;        
    }
            
    public final synchronized void add(ChartNode ob) {
        this.addTopLevel(ob, true);
    }
    
    /**
     * With atEnd true, the node is appended at the end of the top-level chain. With false,
     * it is placed directly after the first node.
     */
    public final synchronized void addTopLevel(ChartNode ob, boolean atEnd) {        
        // A node that becomes first keeps whatever parent link it already had.
        if (first == null) {
            first = ob;
        } else {
            linkAfter(ob, first, atEnd);
        }                
        notifyChanged(true);
    }
    
    /**
     * Places the node before the first top-level node whose name is not smaller, ignoring case.
     * The walk also stops at the first node that is not a watch list folder, so sorted placement
     * holds only within the leading run of watch list folders.
     */
    public final synchronized void insertSorted(ChartNode ob, boolean recursive) {
        if (first == null) {
            first = ob;
        } else {                        
            // With watchListsOnly true, the predecessor search stops at the first node that is not
            // a watch list folder.
            ChartNode prev = findPredecessor(ob, first, true);
            if (prev == null) {
                ob.nextSibling = first;
                first = ob;                
            } else {
                ob.nextSibling = prev.nextSibling;
                prev.nextSibling = ob;
            }
        }                
        notifyChanged(true);
    }
    
    /**
     * When the parent already has children, linkAfter appends the node at the end, and the node
     * takes the first child's parent link.
     */
    public final synchronized void addChild(ChartNode ob, ChartNode parent) {
        if (parent.firstChild == null) {
            parent.firstChild = ob;
            ob.parent = parent;
        } else {
            linkAfter(ob, parent.firstChild, true);
        }
        notifyChanged(true);
    }
    
    /**
     * Inserts among the parent's children in case-insensitive name order, whatever their folder
     * state. addChild already notifies, so notifyChanged is called here only in the other branch.
     */
    public final synchronized void insertChildSorted(ChartNode ob, ChartNode parent) {
        if (parent.firstChild == null) {
            addChild(ob, parent);
        } else {
            ob.parent = parent;
            ChartNode prev = findPredecessor(ob, parent.firstChild, false);
            if (prev == null) {
                ChartNode old = parent.firstChild;
                parent.firstChild = ob;
                ob.nextSibling = old;
            } else {
                ob.nextSibling = prev.nextSibling;
                prev.nextSibling = ob;
            }
            notifyChanged(true);
        }
    }
    
    /**
     * With atEnd true, walks to the tail of the chain and appends there. With false, splices the
     * node directly after location. In both cases the new node takes location's parent.
     */
    private final void linkAfter(ChartNode ob, ChartNode location, boolean atEnd) {
        // Appending at the end walks the whole sibling chain, so it takes time linear in the chain
        // length.
        if (atEnd) {
            ChartNode p = location;
            while (p.nextSibling != null) {
                p = p.nextSibling;            
            }
            p.nextSibling = ob;
        } else {
            ob.nextSibling = location.nextSibling;
            location.nextSibling = ob;
        }
        ob.parent = location.parent;
    }
    
    /**
     * The parent is looked up by name anywhere in the tree. The child must sit directly under that
     * parent, or nothing is removed.
     */
    public final synchronized void removeChild(String childName, String parentName) {
        ChartNode dad = findByName(parentName);
        ChartNode kid = findByName(childName, dad);
        if (kid != null && dad != null) {
            unlinkChild(kid, dad);
        }
    }
    
    /**
     * The predecessor is matched by identity. The removed node keeps its own nextSibling and parent
     * links.
     */
    public final synchronized void unlinkChild(ChartNode ob, ChartNode parent) {
        // When ob is the first child, firstChild moves to ob's successor. Otherwise the walk stops
        // at the node whose next is ob, and that node is linked to ob's successor.
        if (parent == null || parent.firstChild != ob) {
            ChartNode p = parent.firstChild;
            while (p != null && p.nextSibling != null && 
                   p.nextSibling != ob) {
                p = p.nextSibling;
            }
            if (p != null) {
                p.nextSibling = ob.nextSibling;
            }
        } else {
            parent.firstChild = ob.nextSibling;
        }
        notifyChanged(true);
    }        
    
    /**
     * Searches only the top-level chain, matching the predecessor by identity.
     */
    public final synchronized void remove(ChartNode ob) {
        // Removing the head moves first to the head's next sibling. Otherwise the predecessor in
        // the top-level chain is relinked past ob.
        if (first == null) {
            return;
        }
        if (first == ob) {
            first = ob.nextSibling;
        } else {
            ChartNode p = first;
            while (p != null && p.nextSibling != null && 
                   p.nextSibling != ob) {
                p = p.nextSibling;
            }
            if (p != null) {
                p.nextSibling = ob.nextSibling;
            }            
        }
        notifyChanged(true);
    }
    
    /**
     * Walks while each node's lowercased name sorts before the child's. With watchListsOnly set,
     * it also requires each node to be a watch list folder. It returns the last node passed, and
     * null means the child goes at the head. For example, with alpha then Delta and inserting
     * beta, it passes alpha, stops at delta, and returns alpha. Names must be non-null.
     */
    private final ChartNode findPredecessor(ChartNode child,
                                             ChartNode root,
                                             boolean watchListsOnly) {
        if (root == null || child == null) {
            return null;
        }
        ChartNode pred = null;
        ChartNode p = root;
        while (p != null && 
               p != null &&
               ((p.watchListFolder || !watchListsOnly)) && 
               (p.name.toLowerCase().compareTo(child.name.toLowerCase()) < 0)) {
            pred = p;                   
            p = p.nextSibling;
        }
        return pred;
    }
    
    /**
     * Resuming always rebuilds items and notifies, even when nothing changed during the pause.
     */
    public final synchronized void setSuspended(boolean stop) {
        this.notificationsPaused = stop;
        if (!notificationsPaused) {
            notifyChanged(true);
        }
    }
    
    /**
     * setChanged is required, because Observable.notifyObservers does nothing unless the changed
     * flag is set. Passing false notifies without rebuilding items.
     */
    public final void notifyChanged(boolean rebuildItems) {
        if (notificationsPaused) {
            return;
        }
        if (rebuildItems) {
            items = new Vector();
            if (first != null) {
                collect(first);
            }
        }
        setChanged();
        notifyObservers(null);
    }    
    
    /**
     * Preorder: a node, then its whole child subtree, then its siblings. The recursion depth grows
     * with sibling chains as well as with nesting.
     */
    private final void collect(ChartNode ob) {
        items.addElement(ob);
        if (ob.firstChild != null) {
            collect(ob.firstChild);
        }
        if (ob.nextSibling != null) {
            collect(ob.nextSibling);
        }
    }
    
    /**
     * A null parent lets findBySymbol match anywhere, but the check below then skips the unlink.
     * Any exception is logged rather than thrown.
     */
    public final void removeByLabel(ChartNode parent, String label) {
        try {
            ChartNode ob = findBySymbol(label, parent);
            if (ob != null && parent != null) {                    
                unlinkChild(ob, parent);
            }
        } catch (Exception e) {
            Log.error("TV.02: "+parent.name+' '+label, e);
        }                
    } 
}
