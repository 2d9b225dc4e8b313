/*
 * Shows a watch list tree in a panel and turns a selection in it into an action on the chart
 * controller. Which action runs depends on the list that holds the selected node: open a study in
 * the study editor, apply a style, pick a study kind, or switch the wizard page and load a
 * symbol's chart. The panel registers itself as the list's action listener, and reload selects the
 * model's first node. Exceptions from an action are caught and logged together with the branch
 * reached, the study set names and the choice items.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Choice;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class WatchlistPanel extends Panel implements ActionListener {
    private WatchListPanel list;
    private final ChartView owner;
    
    public WatchlistPanel( final ChartView owner ) {
        this.owner = owner;
        setLayout( new BorderLayout());
        // The list is built on the owner's model and the controller's app object.
        list = new WatchListPanel( ChartView.getModel( owner ), owner.controller.app );
        list.addActionListener(this);
        list.setFont(Fonts.smallFont);
        list.setRowFont(Fonts.listFont);
        add( "Center", list );
        list.addKeyListener( new KeyNavigationAdapter(this));
    }
    
    /**
     * Only calls releaseResources on the list.
     */
    public final void refresh() {
        list.releaseResources();
    }
    
    /**
     * Selects the model's first node when it has one; with an empty model the selection is
     * unchanged.
     */
    public final void reload( final String s ) {
        final ChartNode currentNode;
        if ( (currentNode = ChartView.getModel( owner ).getFirst()) != null ) {
            list.selectNode(currentNode);
        }
    }
    
    /**
     * The branch is chosen by the node's parent, tested in order: symbols, tags, then folder, root
     * or a folder's grandchild. The symbolItem flag is checked only after those. text records the
     * branch reached for the error log, and "..." means none.
     */
    public final void actionPerformed( final ActionEvent actionEvent ) {
		final ChartNode selectedNode = list.getSelectedNode();
		String text = "...";
		String label = null;
		try {
			if ( selectedNode != null ) {
				label = selectedNode.label;
				if (selectedNode.parent == owner.controller.app.myStudiesList ) {
				    text = "myS " + label;
				    owner.controller.getStudyEditor().select(label, true);
				} else if (selectedNode.parent == owner.controller.app.myStylesList ) {
					// The style branch stores the node name as the last style name but applies the
					// style by label.
					owner.context.lastStyleName = selectedNode.name;
					owner.controller.applyStyle( label, false );
				} else if (selectedNode.parent == owner.controller.app.technicalList || selectedNode.parent == owner.controller.app.miscList || (selectedNode.parent != null && selectedNode.parent.parent == owner.controller.app.technicalList)) {
					text = "baS";
					final CommandKind kind;
					// A label that matches no CommandKind is ignored.
					if ((kind = CommandKind.findByName( label )) != null)
						owner.controller.getStudyEditor().select( kind );
				} else if ( selectedNode.symbolItem ) {
					if ( selectedNode.data != null ) {
					    // The node data is a wizard page index; the page is switched before the
					    // symbol below is loaded.
					    final int pageIndex = DateUtil.parseInt( (String) selectedNode.data, 0 );
					    text = "wz " + pageIndex;
					    owner.controller.frame.pageIndex = pageIndex;
					    owner.controller.frame.refreshWizard( false );
					} 
                    if ( label != null ) {
                        // A "-" label is replaced by the node name before it is loaded as the
                        // symbol.
                        if ( label.equals( "-" ))
                            label = selectedNode.name;
                        owner.controller.quoteCache.loadChart( label, owner.controller.frame.buildDurationParams());
                    }
				}
			}
		} catch ( Exception ex ) {
			// The log line records the branch text, the node description, the label's position in
			// the study editor, the name of each study set and each item of the editor's choice.
			String str = "SW.01 " + text + " " + ChartNode.describe(selectedNode);
			final SymbolChoice symbolChoice = owner.controller.getStudyEditor();
			final int index = symbolChoice.indexOf( label );
			str = str + "| index=" + index;
			str = str + "| sw.s/s: " + owner.context.getStudySetCount();
			for ( int i = 0; i < owner.context.getStudySetCount(); i++ ) {
				final PaneEntry pane = owner.controller.getStudySetAt( i );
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
     * Static accessor for the list.
     */
    public static final WatchListPanel getList( final WatchlistPanel panel ) {
        return panel.list;
    }
    
    public static final ChartView getOwner( final WatchlistPanel panel ) {
        return panel.owner;
    }
}
