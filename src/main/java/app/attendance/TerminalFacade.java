/*
 * Saves terminals in one transaction after rejecting a name another terminal already uses, and
 * finds a terminal in a list the caller already holds.
 */
package app.attendance;

import java.util.HashMap;
import java.util.List;

import model.Terminal;

public class TerminalFacade extends BaseFacade<Terminal> {

    public TerminalFacade() {
        super(Terminal.class);
    }

    // the entity manager stays open, so the screen's terminals stay the same objects across reloads
    public boolean save(Terminal terminal, StringBuffer msgout) {
        try {
            beginTransaction();
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("name", terminal.getName());
            if (isDuplicate(terminal, "Terminal.findByName", params)) {
                msgout.append(LanguageLabels.getLabel("DUP_DEVICE_ERROR"));
                rollbackTransaction();
                return false;
            }

            // A nonzero hash code sends the terminal to edit, and zero sends it to create.
            if (terminal.hashCode() != 0) {
                edit(terminal);
                msgout.append(LanguageLabels.getLabel("DEVICE_EDIT_SUCCESS"));

            } else {
                create(terminal);
                msgout.append(LanguageLabels.getLabel("DEVICE_CREATE_SUCCESS"));

            }
            commitTransaction();
            return true;
        } catch (Exception ex) {
            System.out.println("Exception occurred while saving terminal " + ex.toString());
            // A failure rolls back the transaction but leaves the entity manager open.
            rollbackTransaction();
            return false;
        }
    }

    /**
     * Walks the supplied list in order and returns the first terminal with that id, or null.
     */
    public Terminal findTerminalById(short id, List<Terminal> terminallist) {
        for (Terminal terminal : terminallist) {
            if (terminal.getId() == id) {
                return terminal;
            }
        }
        return null;
    }
}
