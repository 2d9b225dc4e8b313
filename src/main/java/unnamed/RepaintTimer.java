/*
 * One-shot thread that waits one second. If it is still the owner's latest timer and text is
 * pending, it copies the pending text into the displayed text and repaints the owner's panel.
 */
package unnamed;

class RepaintTimer extends Thread {

    private final ChartPanel owner;

    RepaintTimer(final ChartPanel panel) {
        this.owner = panel;
    }

    @Override
    public final void run() {
        try {
            // An interrupt during the wait lands in the catch, so the pending text is not shown by
            // this timer.
            Thread.sleep(1000L);
            // only the most recently started timer shows its pending text
            if(this.owner.pendingTimer == this && this.owner.pendingText != null) {
                this.owner.displayText = this.owner.pendingText;
                this.owner.panel.repaint();
            }
        } catch(Exception ex) {
        }
    }
}
