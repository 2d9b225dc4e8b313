package unnamed;

import static org.junit.Assert.*;

import java.awt.EventQueue;
import java.awt.MenuItem;
import java.awt.TextComponent;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;

import prophet.chart.HostPage;
import prophet.plugin.MailDialog;

/** J1 print, J2 save chart / add note, J3 mail, J4 feedback, J5 news and research links: Tools menu commands. */
public class OutputTest {
    /** J1: Print Chart hands the chart image and its settings to the server and opens the print page. */
    @Test
    public void printHandsTheChartImageToTheServerAndOpensThePrintPage() throws Exception {
        HostPage page = chartOf("IBM");
        try {
            File print = new File(StandIn.OUT, "print");
            List<String> before = files(print);
            command(page, "Print Chart");
            assertTrue(StandIn.waitFor(() -> page.shownDocuments.size() > 0, 10000));
            String id = ((String) page.shownDocuments.lastElement()).replaceAll(".*PrintDoc\\.jsp\\?id=", "");
            assertEquals("http://localhost//applets/javachart/PrintDoc.jsp?id=" + id, page.shownDocuments.lastElement());
            assertFalse(before.contains("print-" + id + ".png"));
            ChartPanel2 chart = StandIn.controller(page).chart;
            BufferedImage image = ImageIO.read(new File(print, "print-" + id + ".png"));
            assertEquals(chart.getWidth(), image.getWidth());
            assertEquals(chart.getHeight(), image.getHeight());
            String about = new String(Files.readAllBytes(new File(print, "print-" + id + ".txt").toPath()), StandardCharsets.UTF_8);
            assertTrue(about, about.contains("symbol|IBM\n") && about.contains("scope|standin\n") && about.contains("host|localhost\n")
                && about.contains("duration|" + page.chart.getDuration() + "\n"));
        } finally {
            page.stop();
        }
    }

    /**
     * J2: Save Chart... sends the title, note and the picture scaled to the allowed size to the
     * save-chart address; Add Note... sends the full-size picture to the note script.
     */
    @Test
    public void saveChartAndAddNoteSendTitleNoteAndPicture() throws Exception {
        HostPage page = chartOf("IBM");
        try {
            ChartPanel2 chart = StandIn.controller(page).chart;
            String save = note(page, "Save Chart...", "Saved IBM", "support at 120");
            assertTrue(save, save.contains("symbol|IBM\ntitle|Saved IBM\nnote|support at 120\n"));
            double scale = Math.min(1.0, Math.min(468.0 / chart.getWidth(), 450.0 / chart.getHeight()));
            assertTrue(save, save.contains("width|" + (int) (chart.getWidth() * scale) + "\nheight|" + (int) (chart.getHeight() * scale) + "\n"));
            String note = note(page, "Add Note...", "Note IBM", "line one\nline two");
            assertTrue(note, note.contains("title|Note IBM\nnote|line one\\nline two\nwidth|" + chart.getWidth() + "\nheight|" + chart.getHeight() + "\n"));
        } finally {
            page.stop();
        }
    }

    /** J3: Mail Chart... mails the chart image with the typed recipient, subject and text. */
    @Test
    public void mailChartReachesTheRecipientWithTheImage() throws Exception {
        HostPage page = chartOf("IBM");
        try {
            String mail = mail(page, "Mail Chart...", "friend@example.com", "IBM chart: up 1% & more", "Have a look.");
            assertTrue(mail, mail.startsWith("From: me@example.com\nTo: friend@example.com\nSubject: IBM chart: up 1% & more\n"));
            assertTrue(mail, mail.endsWith("\n\nHave a look.\n\nIBM chart from standin (localhost)\n"));
            File png = new File(StandIn.OUT, "mail/" + lastMail + ".png");
            assertTrue(StandIn.waitFor(png::isFile, 5000));
            assertEquals(StandIn.controller(page).chart.getWidth(), ImageIO.read(png).getWidth());
        } finally {
            page.stop();
        }
    }

    /** J4: Send Feedback... mails the user's comments and the diagnostics to the feedback address. */
    @Test
    public void feedbackGoesToTheFeedbackAddressWithDiagnostics() throws Exception {
        HostPage page = chartOf("IBM");
        try {
            String mail = mail(page, "Send Feedback...", null, null, "The chart is great.");
            assertTrue(mail, mail.startsWith("From: me@example.com\nTo: feedback@charts.example\nSubject: Feedback\n"));
            assertTrue(mail, mail.contains("\n\nThe chart is great.\n\nCodeURL:http://localhost/\n"));
            assertTrue(mail, mail.contains("\nAuthKey: " + GlobalContext.authKey + "\nUser Name: demo\n"));
        } finally {
            page.stop();
        }
    }

    /** J5: the research page of a plain stock opens; for an index the item is disabled. */
    @Test
    public void newsLinkOpensTheResearchPageOnlyForStocks() throws Exception {
        HostPage page = chartOf("IBM");
        try {
            ChartPanel3 panel = StandIn.controller(page).frame;
            panel.updateMenuStates();
            assertTrue(((MenuItem) panel.menuItems.get("News & Research Links")).isEnabled());
            command(page, "News & Research Links");
            assertTrue(StandIn.waitFor(() -> page.shownDocuments.contains("http://www.charts.example/explore/research.jsp?symbol=IBM"), 5000));
            page.chart.loadSymbol("$INDU");
            assertTrue(StandIn.waitFor(() -> "$INDU".equals(page.chart.getLoadedSymbol()), 10000));
            panel.updateMenuStates();
            assertFalse(((MenuItem) panel.menuItems.get("News & Research Links")).isEnabled());
        } finally {
            page.stop();
        }
    }

    private String lastMail;

    /** A demo page whose chart has drawn the symbol. */
    private static HostPage chartOf(String symbol) throws Exception {
        HostPage page = StandIn.open("symbol=" + symbol);
        ChartController cc = StandIn.controller(page);
        if (!StandIn.waitFor(() -> cc.chart.priceData != null && cc.chart.priceData.getCount() > 0 && symbol.equals(page.chart.getLoadedSymbol()), 10000)) {
            page.stop();
            fail("chart of " + symbol + " not drawn");
        }
        return page;
    }

    /** Chooses the Tools menu item on the event thread, as a click does. */
    private static void command(HostPage page, String label) {
        ChartPanel3 panel = StandIn.controller(page).frame;
        MenuItem item = StandIn.menuItem(panel, label);
        EventQueue.invokeLater(() -> panel.actionPerformed(new ActionEvent(item, ActionEvent.ACTION_PERFORMED, label)));
    }

    /**
     * Chooses a mail command, fills its dialog (to only when given, subject only when given) and
     * presses OK; returns the mail the stand-in kept.
     */
    private String mail(HostPage page, String label, String to, String subject, String text) throws Exception {
        List<String> before = files(new File(StandIn.OUT, "mail"));
        command(page, label);
        MailDialog d = (MailDialog) visible(MailDialog.class);
        try {
            if (to != null) d.toField.setText(to);
            if (subject != null) d.subjectField.setText(subject);
            d.fromField.setText("me@example.com");
            d.messageArea.setText(text);
            EventQueue.invokeLater(d::save);
            String name = newFile(new File(StandIn.OUT, "mail"), before, ".txt");
            lastMail = name.substring(0, name.length() - 4);
            return new String(Files.readAllBytes(new File(StandIn.OUT, "mail/" + name).toPath()), StandardCharsets.UTF_8);
        } finally {
            d.dispose();
        }
    }

    /** Chooses Save Chart... or Add Note..., types title and note and confirms; returns what the stand-in kept. */
    private static String note(HostPage page, String label, String title, String note) throws Exception {
        File print = new File(StandIn.OUT, "print");
        List<String> before = files(print);
        command(page, label);
        Window d = visible(ChartNoteDialog.class);
        try {
            List<TextComponent> fields = StandIn.all(d, TextComponent.class);
            fields.get(0).setText(title);
            fields.get(1).setText(note);
            EventQueue.invokeLater(((ChartNoteDialog) d)::save);
            String name = newFile(print, before, ".txt");
            assertTrue(StandIn.waitFor(() -> !d.isVisible(), 5000));
            return new String(Files.readAllBytes(new File(print, name).toPath()), StandardCharsets.UTF_8);
        } finally {
            d.dispose();
        }
    }

    private static Window visible(Class<?> type) throws InterruptedException {
        Window[] found = new Window[1];
        assertTrue(type.getSimpleName() + " not shown", StandIn.waitFor(() -> {
            for (Window w : Window.getWindows())
                if (type.isInstance(w) && w.isVisible()) found[0] = w;
            return found[0] != null;
        }, 10000));
        return found[0];
    }

    private static List<String> files(File dir) {
        String[] names = dir.list();
        return names == null ? new ArrayList<>() : Arrays.asList(names);
    }

    /** The name of a file with the suffix that is in dir now, written, but was not before, waiting for it. */
    private static String newFile(File dir, List<String> before, String suffix) throws InterruptedException {
        String[] found = new String[1];
        assertTrue("nothing new in " + dir, StandIn.waitFor(() -> {
            for (String n : files(dir))
                if (n.endsWith(suffix) && !before.contains(n) && new File(dir, n).length() > 0) found[0] = n;
            return found[0] != null;
        }, 10000));
        return found[0];
    }
}
