// Server stand-in for tests and local runs: users, sign-in sessions and per-user data files.
package stubs;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The users of the stand-in and their data, all under one data directory:
 * <ul>
 * <li>{@code users.txt}: one user a line, {@code name|password|accountId}; blank lines and
 * lines starting with '#' are skipped.</li>
 * <li>{@code users/<name>/privileges.txt}: the "key|value" lines sent for user.privileges
 * (read on every request; '#' lines skipped).</li>
 * <li>{@code users/<name>/profile.txt}: the user's {@link Profile}, written back on changes.</li>
 * <li>{@code <content>.txt}, e.g. {@code stock.marketinfo.txt}: lines shared by all users.</li>
 * </ul>
 * Auth keys are random, handed out per sign-in and kept in memory for the server's lifetime.
 */
final class UserStore {
    private final File dir;
    /** name -> {password, accountId} */
    private final Map<String, String[]> users = new HashMap<>();
    /** auth key -> name */
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, Profile> profiles = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    UserStore(File dir) throws IOException {
        this.dir = dir;
        for (String line : readLines(new File(dir, "users.txt"))) {
            String[] f = (line + "||").split("\\|", -1);
            users.put(f[0], new String[] {f[1], f[2]});
        }
    }

    /** A new auth key for the user if the password matches, else null. */
    synchronized String login(String name, String password) {
        String[] user = users.get(name);
        return user != null && user[0].length() > 0 && user[0].equals(password) ? newSession(name) : null;
    }

    /** A new auth key for the user with this account id, else null. */
    synchronized String loginAccount(String accountId) {
        for (Map.Entry<String, String[]> e : users.entrySet())
            if (e.getValue()[1].equals(accountId))
                return newSession(e.getKey());
        return null;
    }

    synchronized String newSession(String name) {
        if (!users.containsKey(name))
            return null;
        String key;
        do {
            key = String.valueOf(random.nextLong() & Long.MAX_VALUE);
        } while (sessions.containsKey(key));
        sessions.put(key, name);
        return key;
    }

    /** The user signed in with this key, or null. */
    synchronized String userFor(String key) {
        return key == null ? null : sessions.get(key);
    }

    List<String> privileges(String name) throws IOException {
        return readLines(new File(dir, "users/" + name + "/privileges.txt"));
    }

    synchronized Profile profile(String name) throws IOException {
        Profile p = profiles.get(name);
        if (p == null) {
            p = new Profile(new File(dir, "users/" + name + "/profile.txt"));
            profiles.put(name, p);
        }
        return p;
    }

    /** The lines of {@code <name>.txt} in the data directory (none if it does not exist). */
    List<String> shared(String name) throws IOException {
        return readLines(new File(dir, name + ".txt"));
    }

    private static List<String> readLines(File file) throws IOException {
        List<String> out = new ArrayList<>();
        if (file.exists())
            for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8))
                if (line.trim().length() > 0 && !line.startsWith("#"))
                    out.add(line);
        return out;
    }
}
