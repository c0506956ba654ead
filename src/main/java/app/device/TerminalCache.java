/*
 * Keeps terminals in one static in-memory list that all callers share, with at most one entry per
 * id when terminals are added through save.
 */
package app.device;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import model.Terminal;

public class TerminalCache {
    private static List<Terminal> terminals = new ArrayList<>();

    /**
     * Removes every entry with the same id, where null ids match each other, then appends the
     * terminal, so a re-saved terminal moves to the end.
     */
    public static void save(Terminal terminal) {
        Iterator<Terminal> iterator = terminals.iterator();
        while (iterator.hasNext()){
            if(Objects.equals(iterator.next().getId(), terminal.getId()))
                iterator.remove();
        }
        terminals.add(terminal);
    }

    /**
     * Matches with Terminal's equals, whereas save and findById match by id.
     */
    public static void delete(Terminal terminal) {
        terminals.remove(terminal);
    }

    public static Terminal findById(Terminal terminal) {

        for (Terminal t : terminals){
            if(t.getId().intValue() == terminal.getId().intValue())
                return t;
        }

        return null;
    }

    /**
     * Returns the live list, so changes made by a caller alter the cache.
     */
    public static List<Terminal> getTerminals() {
        return terminals;
    }
}
