// Server stand-in for tests and local runs: the stored profile of one user.
package stubs;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One user's profile: "key|value" lines in the form the client reads from the user.profile
 * content, kept in file order. Every change is written back to the file at once.
 * <p>
 * Keys used: {@code userprefs} ({@code jcpref.k=v|jcpref.k2=v2}), {@code style.<name>}
 * ({@code k=v|k=v...}), {@code watchlist.<id>} ({@code title|sym|desc|active|...}),
 * {@code studyset.<name>}, {@code spread.formula.<name>}, and {@code trendline.<symbol>}
 * (saved drawings, {@code shape|shape...}; kept for the quote reply, not sent with the profile).
 */
final class Profile {
    static final String DRAWINGS = "trendline.";

    private final File file;
    private final Map<String, String> entries = new LinkedHashMap<>();

    Profile(File file) throws IOException {
        this.file = file;
        if (file.exists())
            for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                int bar = line.indexOf('|');
                if (bar > 0)
                    entries.put(line.substring(0, bar), line.substring(bar + 1));
            }
    }

    /** The lines sent for user.profile: every entry except saved drawings. */
    synchronized List<String> lines() {
        return lines(false);
    }

    synchronized String get(String key) {
        return entries.get(key);
    }

    synchronized void put(String key, String value) throws IOException {
        entries.put(key, value);
        save();
    }

    synchronized void remove(String key) throws IOException {
        if (entries.remove(key) != null)
            save();
    }

    /** Sets a {@code jcpref.<k>=<v>} item in the userprefs entry for each k, v; keeps the others. */
    synchronized void putPrefs(Map<String, String> prefs) throws IOException {
        Map<String, String> all = new LinkedHashMap<>();
        String old = entries.get("userprefs");
        if (old != null)
            for (String item : old.split("\\|"))
                if (item.indexOf('=') > 0)
                    all.put(item.substring(0, item.indexOf('=')), item.substring(item.indexOf('=') + 1));
        for (Map.Entry<String, String> e : prefs.entrySet())
            all.put("jcpref." + e.getKey(), e.getValue());
        StringBuilder value = new StringBuilder();
        for (Map.Entry<String, String> e : all.entrySet())
            value.append(value.length() == 0 ? "" : "|").append(e.getKey()).append('=').append(e.getValue());
        put("userprefs", value.toString());
    }

    /** Adds an empty watch list under the next free id and returns that id. */
    synchronized int createWatchList(String title) throws IOException {
        int id = 0;
        for (String key : entries.keySet())
            if (key.startsWith("watchlist."))
                try {
                    id = Math.max(id, Integer.parseInt(key.substring(10)));
                } catch (NumberFormatException e) {
                    // not a numbered list
                }
        put("watchlist." + (id + 1), title);
        return id + 1;
    }

    /**
     * Changes one item of watch list {@code id}: "additem" appends the symbol with its description
     * (its flag false), "delitem" drops it, "addtag"/"deltag" set its active flag. Returns false
     * when there is no such list.
     */
    synchronized boolean changeWatchList(String id, String symbol, String description, String op) throws IOException {
        String value = entries.get("watchlist." + id);
        if (value == null)
            return false;
        // Element 0 is the title, then symbol, description, active flag for each item.
        List<String> t = new ArrayList<>(Arrays.asList(value.split("\\|", -1)));
        int at = -1;
        for (int i = 1; i + 2 < t.size(); i += 3)
            if (t.get(i).equals(symbol))
                at = i;
        if (op.equals("additem") && at < 0)
            t.addAll(Arrays.asList(symbol, description, "false"));
        else if (op.equals("delitem") && at >= 0)
            t.subList(at, at + 3).clear();
        else if (op.endsWith("tag") && at >= 0)
            t.set(at + 2, String.valueOf(op.equals("addtag")));
        put("watchlist." + id, String.join("|", t));
        return true;
    }

    private void save() throws IOException {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), lines(true), StandardCharsets.UTF_8);
    }

    private List<String> lines(boolean withDrawings) {
        List<String> out = new ArrayList<>();
        for (Map.Entry<String, String> e : entries.entrySet())
            if (withDrawings || !e.getKey().startsWith(DRAWINGS))
                out.add(e.getKey() + "|" + e.getValue());
        return out;
    }
}
