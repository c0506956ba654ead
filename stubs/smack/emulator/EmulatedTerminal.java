/*
 * Not part of any vendor SDK: the in-memory attendance terminal behind the two SDK stand-ins
 * (com.jacob.com.Dispatch for the JACOB/zkemkeeper terminals, smack.comm.SBXPCProxy for the SBXPC ones).
 * One terminal per key (its IP address, or its device UID for P2P), shared by every connection of both SDKs
 * for the life of the JVM. A terminal exists while the working directory holds "<key>.txt": attendance
 * logs, one a line, "userId<TAB>yyyy-MM-dd HH:mm:ss<TAB>verify<TAB>inOut[<TAB>workCode]"; each user id in it
 * is an enrolled user with one fingerprint template (finger 0). Clearing logs clears memory only.
 */
package smack.emulator;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class EmulatedTerminal {

    public static class User {
        public final long id;
        public String name = "";
        public String password = "";
        public long privilege;
        public long card;
        public final TreeMap<Integer, String> templates = new TreeMap<>();

        User(long id) {
            this.id = id;
        }
    }

    public static class Log {
        public final long userId;
        public final LocalDateTime time;
        public final int verify;
        public final int inOut;
        public final int workCode;

        Log(long userId, LocalDateTime time, int verify, int inOut, int workCode) {
            this.userId = userId;
            this.time = time;
            this.verify = verify;
            this.inOut = inOut;
            this.workCode = workCode;
        }
    }

    private static final Map<String, EmulatedTerminal> TERMINALS = new HashMap<>();
    private static final DateTimeFormatter FEED_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final TreeMap<Long, User> users = new TreeMap<>();
    private final List<Log> logs = new ArrayList<>();
    private Date clock = new Date();

    /** The terminal at this key, read from "<key>.txt" on its first connection; null when there is no such file. */
    public static synchronized EmulatedTerminal open(String key) {
        File feed = new File(System.getProperty("user.dir"), key + ".txt");
        if (!feed.isFile()) {
            return null;
        }
        EmulatedTerminal terminal = TERMINALS.get(key);
        if (terminal == null) {
            terminal = new EmulatedTerminal();
            try {
                for (String line : Files.readAllLines(feed.toPath(), StandardCharsets.UTF_8)) {
                    terminal.addFeedLine(line);
                }
            } catch (IOException ex) {
                return null;
            }
            TERMINALS.put(key, terminal);
        }
        return terminal;
    }

    private void addFeedLine(String line) {
        String[] cols = line.split("\t");
        if (cols.length < 2) {
            return;
        }
        try {
            long userId = Long.parseLong(cols[0].trim());
            LocalDateTime time = LocalDateTime.parse(cols[1].trim(), FEED_TIME);
            logs.add(new Log(userId, time, column(cols, 2), column(cols, 3), column(cols, 4)));
            if (!users.containsKey(userId)) {
                enroll(userId).templates.put(0, "FPT10:" + userId + ":0");
            }
        } catch (RuntimeException ex) {
            // not a log line
        }
    }

    private static int column(String[] cols, int i) {
        return cols.length > i ? Integer.parseInt(cols[i].trim()) : 0;
    }

    /** The device status counts: 1 admins, 2 users, 3 fingerprint templates, 4 passwords, 6 attendance logs, 7 cards. */
    public synchronized long count(int index) {
        long n = 0;
        for (User u : users.values()) {
            switch (index) {
                case 1: n += u.privilege > 0 ? 1 : 0; break;
                case 2: n++; break;
                case 3: n += u.templates.size(); break;
                case 4: n += u.password.isEmpty() ? 0 : 1; break;
                case 7: n += u.card != 0 ? 1 : 0; break;
                default: break;
            }
        }
        return index == 6 ? logs.size() : n;
    }

    public synchronized List<Log> logs() {
        return new ArrayList<>(logs);
    }

    public synchronized void clearLogs() {
        logs.clear();
    }

    public synchronized List<User> users() {
        return new ArrayList<>(users.values());
    }

    public synchronized User user(long id) {
        return users.get(id);
    }

    /** The user with this id, created when not enrolled yet. */
    public synchronized User enroll(long id) {
        return users.computeIfAbsent(id, User::new);
    }

    public synchronized boolean remove(long id) {
        return users.remove(id) != null;
    }

    public synchronized void setTime(Date time) {
        clock = time;
    }
}
