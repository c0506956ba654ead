/*
 * Fires a view's button on the FX thread while a daemon thread, every 150 ms, posts a scan of the
 * open windows to the FX thread. Each showing dialog pane found is recorded as "header | content"
 * and handed to the next answer in order. click waits until as many dialogs as answers have been
 * recorded, then stops the scanner and asserts that none were unexpected. Each answer must close
 * its dialog. The other helpers press dialog buttons by ButtonData, gather a dialog grid's nodes,
 * and read controls, labels and table rows from a loaded view.
 */
package testsupport;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javafx.application.Platform;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBar.ButtonData;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.stage.Window;

/** Clicks a loaded view's button on the FX thread and answers, in order, each dialog its handler opens (in showAndWait's
 *  nested loop, or once its job is done); returns what the dialogs said (header | content). Helpers to read the view. */
public final class Dialogs {

    private Dialogs() {
    }

    @SafeVarargs
    public static List<String> click(FXMLLoader view, String button, Consumer<DialogPane>... answers) throws Exception {
        return click((Button) view.getNamespace().get(button), answers);
    }

    @SafeVarargs
    public static List<String> click(Button button, Consumer<DialogPane>... answers) throws Exception {
        // Written on the FX thread and read by the test thread's wait loop, so it uses a
        // thread-safe list.
        List<String> said = new CopyOnWriteArrayList<>();
        // Counts dialogs that no answer fitted; each of these was cancelled and is still recorded
        // in said.
        AtomicInteger unexpected = new AtomicInteger();
        AtomicBoolean done = new AtomicBoolean();
        Thread answerer = new Thread(() -> {
            while (!done.get()) {
                try {
                    Thread.sleep(150);
                } catch (InterruptedException ex) {
                    return;
                }
                Platform.runLater(() -> {
                    if (done.get()) {
                        return; // posted before the last answer
                    }
                    // The window list is copied because answering closes a dialog and changes the
                    // live list during the loop.
                    for (Window w : new ArrayList<>(Window.getWindows())) {
                        Node pane = w.isShowing() && w.getScene() != null ? w.getScene().getRoot().lookup(".dialog-pane") : null;
                        if (pane instanceof DialogPane) {
                            DialogPane dialog = (DialogPane) pane;
                            // The answer's index is the number recorded so far. With 2 answers, a
                            // third dialog makes answers[2] throw ArrayIndexOutOfBoundsException,
                            // which is caught, counted and cancelled.
                            int i = said.size();
                            said.add(dialog.getHeaderText() + " | " + dialog.getContentText());
                            try {
                                // The answer must close the dialog; otherwise the next scan
                                // records it again as a new dialog.
                                answers[i].accept(dialog);
                            } catch (RuntimeException ex) { // unexpected, or the answer does not fit
                                ex.printStackTrace();
                                unexpected.incrementAndGet();
                                press(dialog, ButtonData.CANCEL_CLOSE);
                            }
                        }
                    }
                });
            }
        });
        // A daemon thread does not keep the JVM alive if the flag is never set.
        answerer.setDaemon(true);
        answerer.start();
        try {
            // Blocks until the handler returns. When the handler waits inside showAndWait, the FX
            // thread keeps running posted scans, so its dialogs are answered from there.
            TestFx.call(() -> {
                button.fire();
                return null;
            });
            // Waits up to 600 × 100 ms, about 60 seconds, for dialogs shown after the handler's
            // job ends.
            for (int i = 0; i < 600 && said.size() < answers.length; i++) { // dialogs shown once the handler's job is done
                Thread.sleep(100);
            }
        } finally {
            // Set in finally so the scanner stops even if firing the button throws.
            done.set(true);
        }
        // Unexpected dialogs are subtracted here and reported by the next assertion instead.
        assertEquals(answers.length, said.size() - unexpected.get(), "dialogs answered: " + said);
        assertEquals(0, unexpected.get(), "unexpected dialogs: " + said);
        return said;
    }

    public static void press(DialogPane pane, ButtonData data) {
        // Falls back to the first button; if several buttons carry the data, the last one wins.
        ButtonType chosen = pane.getButtonTypes().get(0);
        for (ButtonType type : pane.getButtonTypes()) {
            if (type.getButtonData() == data) {
                chosen = type;
            }
        }
        ((Button) pane.lookupButton(chosen)).fire();
    }

    public static void ok(DialogPane pane) {
        press(pane, ButtonData.OK_DONE);
    }

    public static void cancel(DialogPane pane) {
        press(pane, ButtonData.CANCEL_CLOSE);
    }

    /**
     * Runs the entry step on the pane, then presses OK.
     */
    public static Consumer<DialogPane> fill(Consumer<DialogPane> entry) {
        return pane -> {
            entry.accept(pane);
            ok(pane);
        };
    }

    /** The dialog grid's nodes of a type, in the order added (deep: also inside them). */
    public static <T> List<T> nodes(DialogPane pane, Class<T> type, boolean deep) {
        List<T> found = new ArrayList<>();
        // Starting with top set leaves the content node itself out and always scans its direct
        // children.
        collect(pane.getContent(), type, deep, found, true);
        return found;
    }

    public static TextField text(DialogPane pane, int i) {
        // Counts only the direct TextField children of the content.
        return nodes(pane, TextField.class, false).get(i);
    }

    @SuppressWarnings("unchecked")
    public static <T> T node(FXMLLoader view, String id) {
        return (T) view.getNamespace().get(id);
    }

    public static String status(FXMLLoader view) {
        return Dialogs.<Label>node(view, "statuslabel").getText();
    }

    public static <T> T select(FXMLLoader view, String table, Predicate<T> row) throws Exception {
        return TestFx.call(() -> {
            TableView<T> tv = node(view, table);
            // Takes the first matching item; when none matches, orElseThrow throws
            // NoSuchElementException.
            T item = tv.getItems().stream().filter(row).findFirst().orElseThrow();
            tv.getSelectionModel().select(item);
            return item;
        });
    }

    public static <T> List<T> rows(FXMLLoader view, String table) throws Exception {
        // The items are copied so the caller gets a snapshot instead of the table's live list.
        return TestFx.call(() -> new ArrayList<>(Dialogs.<TableView<T>>node(view, table).getItems()));
    }

    /**
     * top excludes the starting node from the results; when deep is false, recursion stops after
     * the starting node's direct children.
     */
    private static <T> void collect(Node node, Class<T> type, boolean deep, List<T> found, boolean top) {
        if (!top && type.isInstance(node)) {
            found.add(type.cast(node));
        }
        if ((top || deep) && node instanceof Parent) {
            for (Node child : ((Parent) node).getChildrenUnmodifiable()) {
                collect(child, type, deep, found, false);
            }
        }
    }
}
