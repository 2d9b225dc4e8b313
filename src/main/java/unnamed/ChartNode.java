package unnamed;

import java.awt.Image;

/**
 * A node of the navigation tree (WatchList): a folder such as a watch list or a study group, or
 * an item such as a symbol, a study or a style. Children are linked through firstChild and
 * nextSibling.
 */
public class ChartNode {
    /**
     * Folder images, loaded on first use and shared by all nodes.
     */
    private static Image folderIcon = null;
    private static Image openFolderIcon = null;
    private static boolean iconsLoaded = false;

    /** The text shown in the tree. */
    public String name;
    /**
     * What the item stands for: a symbol, a study key, a style string, or the server id of a
     * watch list. Null for plain folders.
     */
    public String label;
    public ChartNode parent = null;
    public ChartNode firstChild = null;
    public ChartNode nextSibling = null;
    /** Tagged item; drawn in bold. */
    public boolean tagged = false;
    /** Section heading; drawn in bold. */
    public boolean heading = false;
    /** A symbol item that can be copied into a watch list. */
    public boolean symbolItem = false;
    /** An item of a watch list that can be tagged. */
    public boolean taggable = false;
    /** A watch list folder. */
    public boolean watchListFolder = false;
    /** A symbol list whose items the flip buttons step through. */
    public boolean steppable = false;
    /** Extra item data, such as the wizard depth of a symbol. */
    public Object data = null;

    public ChartNode(String name, String label) {
        this(name, label, false);
    }

    public ChartNode(String name, String label, boolean steppable) {
        this.name = name;
        this.label = label;
        this.steppable = steppable;
    }

    public final boolean hasChildren() {
        return firstChild != null;
    }

    /**
     * The open or closed folder image for a node with children, and null for a leaf. The images
     * are looked up once; an image that cannot be loaded stays null.
     */
    public final Image getIcon(boolean expanded) {
        if (!hasChildren()) return null;
        if (!iconsLoaded) {
            iconsLoaded = true;
            folderIcon = Utils.loadImage("images/folder.gif");
            openFolderIcon = Utils.loadImage("images/folderopen.gif");
        }
        return expanded ? openFolderIcon : folderIcon;
    }

    /**
     * "<name|label>" for error logs; a null node gives "<null>".
     */
    public static final String describe(ChartNode node) {
        if (node == null) return "<null>";
        return new StringBuffer().append("<").append(node.name).append("|").append(node.label).append(">").toString();
    }
}
