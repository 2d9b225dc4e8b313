package unnamed;

import java.awt.BorderLayout;
import java.awt.Choice;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Hosts a watch list over the owner's navigation model and acts on the node picked in it.
 */
public class WatchlistPanel extends Panel implements ActionListener {
    private WatchListPanel list;
    private final NavigationPanel owner;
    
    public WatchlistPanel( final NavigationPanel owner ) {
        this.owner = owner;
        setLayout( new BorderLayout());
        list = new WatchListPanel( NavigationPanel.getModel( owner ), ((BasePanel)owner).navigator.tree );
        list.addActionListener(this);
        list.setFont(Fonts.smallFont);
        list.setRowFont(Fonts.listFont);
        add( "Center", list );
        list.addKeyListener( new KeyNavigationAdapter(this));
    }
    
    /**
     * Only releases the list's resources; entries are not reloaded.
     */
    public final void refresh() {
        list.releaseResources();
    }
    
    /**
     * Re-selects the model's current node. Nothing happens when there is none.
     */
    public final void reload( final String s ) {
        final ChartNode currentNode;
        if ( (currentNode = NavigationPanel.getModel( owner ).getCurrentNode()) != null ) {
            list.selectNode(currentNode);
        }
    }
    
    /**
     * The branch is chosen by the node's parent, tested in order: symbols, tags, then folder, root
     * or a folder's grandchild. The flagged flag is checked only after those. text records the
     * branch reached for the error log, and "..." means none.
     */
    public final void actionPerformed( final ActionEvent actionEvent ) {
		final ChartNode selectedNode = list.getSelectedNode();
		String text = "...";
		String label = null;
		try {
			if ( selectedNode != null ) {
				label = selectedNode.label;
				if (selectedNode.parent == ((BasePanel)owner).navigator.tree.symbolsNode ) {
				    text = "myS " + label;
				    ((BasePanel)owner).navigator.getSymbolChoice().select(label, true);
				} else if (selectedNode.parent == ((BasePanel)owner).navigator.tree.tagNode ) {
					((BasePanel)owner).state.lastName = selectedNode.name;
					((BasePanel)owner).navigator.open( label, false );
				} else if (selectedNode.parent == ((BasePanel)owner).navigator.tree.folderNode || selectedNode.parent == ((BasePanel)owner).navigator.tree.rootNode || (selectedNode.parent != null && selectedNode.parent.parent == ((BasePanel)owner).navigator.tree.folderNode)) {
					text = "baS";
					final Formula byName;
					if ((byName = Formula.findByName( label )) != null)
						((BasePanel)owner).navigator.getSymbolChoice().select( byName );
				} else if ( selectedNode.flagged ) {
					if ( selectedNode.data != null ) {
					    // The node data is read as a depth and applied to the settings before the
					    // formula value below is set.
					    final int int1 = DateUtil.parseInt( (String) selectedNode.data, 0 );
					    text = "wz " + int1;
					    ((BasePanel)owner).settings.depth = int1;
					    ((BasePanel)owner).settings.apply( false );
					} 
                    if ( label != null ) {
                        // A "-" label is replaced by the node name before it is used as the
                        // formula key.
                        if ( label.equals( "-" ))
                            label = selectedNode.name;
                        ((BasePanel)owner).formulas.setValue( label, ((BasePanel)owner).settings.getScale());
                    }
				}
			}
		} catch ( Exception ex ) {
			// Logs the branch, the node, the label's index in the symbol choice, the pane names
			// and every choice item, showing what the selection was matched against.
			String str = "SW.01 " + text + " " + ChartNode.describe(selectedNode);
			final ParentPanel symbolChoice = ((BasePanel)owner).navigator.getSymbolChoice();
			final int index = symbolChoice.indexOf( label );
			str = str + "| index=" + index;
			str = str + "| sw.s/s: " + ((BasePanel)owner).state.getCount();
			for ( int i = 0; i < ((BasePanel)owner).state.getCount(); i++ ) {
				final PaneEntry pane = ((BasePanel)owner).navigator.getPane( i );
				str = str + " " + pane.name;
			}
			final Choice choice = symbolChoice.choice;
			str = str + "| ch.s/s: " + choice.getItemCount();
			for ( int index2 = 0; index2 < choice.getItemCount(); ++index2 ) {
				str = str + " " + choice.getItem( index2 );
			}
			Log.logError( str, ex );
		}
    }
    
    /**
     * Static accessor to the wrapped list.
     */
    public static final WatchListPanel getList( final WatchlistPanel list ) {
        return list.list;
    }
    
    public static final NavigationPanel getOwner( final WatchlistPanel owner ) {
        return owner.owner;
    }
}
