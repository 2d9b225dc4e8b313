package unnamed;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Base64;

/**
 * "Add Note..." and "Save Chart...": a title and a note sent with a picture of the chart. A note
 * goes to the note script ("note.script" in the context settings); a saved chart goes to the
 * save-chart script (javacharts.saveChartUrl), its picture scaled down to fit the allowed size
 * (savethischart.maxWidth and maxHeight). Both are form posts with the fields symbol, title, note,
 * width, height and image, the picture as Base64 PNG. A reply starting "ERROR:" is shown and keeps
 * the dialog open.
 */
public class ChartNoteDialog extends BaseDialog {
    private ChartController controller;
    private boolean saveChart;
    private TextField titleField;
    private TextArea noteArea;

    public ChartNoteDialog(Frame owner, ChartController controller, boolean saveChart) {
        super(owner, saveChart ? "Save Chart" : "Add Note", true);
        this.controller = controller;
        this.saveChart = saveChart;
        panel.setLayout(new BorderLayout());
        Panel titleRow = new Panel();
        titleRow.setLayout(new BorderLayout());
        titleRow.add("West", new Label("Title:"));
        this.titleField = new TextField(controller.getSymbol() != null ? controller.getSymbol() : "", 30);
        titleRow.add("Center", this.titleField);
        panel.add("North", titleRow);
        this.noteArea = new TextArea(6, 40);
        panel.add("Center", this.noteArea);
        okButton.setLabel(saveChart ? "Save" : "Add");
        pack();
    }

    public final void focusInput() {
        this.noteArea.requestFocus();
    }

    /**
     * Sends the note or chart; the dialog closes only when the script took it.
     */
    public final void save() {
        GlobalContext config = this.controller.app;
        String script = this.saveChart ? config.chartUrl : config.getSetting("note.script");
        if (DateUtil.isBlank(script)) {
            new MessageDialog((Frame) getParent(), getTitle(), "No address is configured to send this to.").show();
            return;
        }
        String error = post(script);
        if (error != null) {
            new MessageDialog((Frame) getParent(), getTitle(), error).show();
            return;
        }
        super.save();
    }

    /**
     * Posts the form; returns null on success, else the text of the error.
     */
    private final String post(String script) {
        try {
            BufferedImage picture = renderPicture();
            StringBuffer body = new StringBuffer();
            body.append("symbol=").append(URLEncoder.encode(String.valueOf(this.controller.getSymbol())));
            body.append("&title=").append(URLEncoder.encode(this.titleField.getText()));
            body.append("&note=").append(URLEncoder.encode(this.noteArea.getText()));
            body.append("&width=").append(picture.getWidth());
            body.append("&height=").append(picture.getHeight());
            body.append("&image=").append(URLEncoder.encode(encodePng(picture)));

            URLConnection urlc = new URL(this.controller.app.codeBase, script).openConnection();
            urlc.setDoInput(true);
            urlc.setDoOutput(true);
            urlc.setUseCaches(false);
            urlc.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            DataOutputStream output = new DataOutputStream(urlc.getOutputStream());
            output.writeBytes(body.toString());
            output.close();

            DataInputStream input = new DataInputStream(urlc.getInputStream());
            String line = input.readLine();
            String error = null;
            if (line != null && line.startsWith("ERROR:")) {
                error = line.substring(6).trim();
                Log.warn("CN.01: " + line);
            }
            // the rest of the reply is read and dropped
            while (input.readLine() != null) {
            }
            input.close();
            return error;
        } catch (Exception e) {
            Log.error("CN.02: " + script, e);
            return "The chart could not be sent: " + e;
        }
    }

    /**
     * The chart's picture. A saved chart is scaled down, keeping its proportions, to fit the
     * allowed width and height; a note's picture keeps its size.
     */
    private final BufferedImage renderPicture() {
        Image image = this.controller.frame.chart.renderImage(false);
        int width = image.getWidth(null);
        int height = image.getHeight(null);
        if (this.saveChart) {
            GlobalContext config = this.controller.app;
            double scale = Math.min(1.0, Math.min((double) config.chartWidth / width, (double) config.chartHeight / height));
            width = Math.max(1, (int) (width * scale));
            height = Math.max(1, (int) (height * scale));
        }
        BufferedImage picture = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics g = picture.getGraphics();
        g.drawImage(image, 0, 0, width, height, null);
        g.dispose();
        return picture;
    }

    private static final String encodePng(BufferedImage picture) throws java.io.IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(picture, "png", bytes);
        return Base64.getEncoder().encodeToString(bytes.toByteArray());
    }
}
