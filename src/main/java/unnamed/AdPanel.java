package unnamed;

import java.applet.Applet;
import java.awt.Component;
import java.awt.Label;
import java.awt.Panel;

/**
 * Stand-in for the ad service, which is not rebuilt: the ad banner at the top of the detached
 * chart window. It serves no ads. It only takes the banner's place so that the code around it
 * runs: it names its ad zone while started and is blank while paused.
 */
public class AdPanel {
    private String zone;
    private Panel view;
    private Label text;
    private boolean running = false;

    public AdPanel(Applet applet, String zone) {
        this.zone = zone;
        this.view = new Panel();
        this.view.setBackground(Colors.adBackground);
        this.text = new Label("", Label.CENTER);
        this.view.add(this.text);
    }

    /**
     * False when no ad zone is configured; the detached window then gets no ad bar.
     */
    public final boolean load() {
        return !DateUtil.isBlank(this.zone);
    }

    public final Component getView() {
        return this.view;
    }

    public final void start() {
        this.running = true;
        this.text.setText("Ad zone " + this.zone);
        this.view.validate();
    }

    public final void pause() {
        this.running = false;
        this.text.setText("");
    }

    /**
     * Redraws the banner while it is started.
     */
    public final void refresh() {
        if (this.running) {
            this.view.repaint();
        }
    }
}
