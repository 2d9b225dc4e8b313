/*
 * Shows a modal dialog that lists the labels of the application's favorites in a Choice and
 * preselects the stored watch list index. getSelectedWatchList maps the chosen label back to its
 * ViewBinding and stores that position as the new index.
 */
package unnamed;

import java.awt.Choice;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.util.Vector;

/**
 * Selection of one of the user's existing watch lists.
 * This dialog is modal.
 */
public class WatchListDialog extends BaseDialog {
    private GlobalContext app;
    private Label label;
    private Choice choice;
    
    /**
     * Constructor.
     * @param parent the Frame from which the dialog is displayed.
     * @param title  the String to display in the dialog's title bar.
     */
    public WatchListDialog(GlobalContext app, Frame parent, String title, String promptMessage) {
        // A null title falls back to a default title.
        super(parent, title != null ? title : "Select Watch List", true);
        this.app = app;

        build(promptMessage);
    }
    
    private final void build(String promptMessage) {
        label = new Label(promptMessage != null ? promptMessage : "Select Watch List:");
        choice = new Choice();        
        for (int i = 0; i < app.favorites.size(); i++) {
            ViewBinding watchList = (ViewBinding) app.favorites.elementAt(i);            
            choice.addItem(watchList.label);
        }       
        // A stored index at or beyond the item count is reset to 0 before it is selected.
        if (app.watchListIndex >= choice.getItemCount()) { 
        	app.watchListIndex = 0;
        }
        choice.select(app.watchListIndex);
        
        super.panel.setLayout(new GridLayout(2,1));
        super.panel.add(label);
        super.panel.add(choice);                
        
        pack();
    }
            
    /**
     * An already visible dialog is left as it is. Otherwise each opening sets a fixed 300 by 150
     * size at position 50,50, replacing the size from pack.
     */
    public final synchronized void show() {
        if (isVisible()) {
            return;
        }        
        resize(300, 150);
        move(50, 50);
        super.show();
    }
    
    /**
     * The first favorite whose label equals the selection wins, so duplicate labels always resolve
     * to the earliest one. With no selection or no match it returns null and leaves the index
     * unchanged.
     */
    public final ViewBinding getSelectedWatchList() {
        String selected = choice.getSelectedItem();
        Vector fav = app.favorites;        
        for (int i=0; i<fav.size(); i++) {
            ViewBinding watchList = (ViewBinding) fav.elementAt(i);
            if (watchList.label.equals(selected)) {
            	app.watchListIndex = i;
                return watchList;                
            }
        }
        return null;
    }
}
