package music;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/** Test helper: finds windows and components the game shows, and keeps game-folder files. */
final class Gui {

    private Gui() {
    }

    /**
     * Sets up MouseEvent's class before a test shows a window and makes mouse events of its own.
     * Set up on the event thread while the X toolkit handles the pointer entering a window, the
     * two threads wait on each other for ever.
     */
    static void loadMouseEvent() throws ClassNotFoundException {
        Class.forName("java.awt.event.MouseEvent");
    }

    /** Waits up to twenty seconds for a showing window that holds a component matching the test. */
    static <T extends Component> T waitFor(Class<T> type, Predicate<T> test) throws InterruptedException {
        for (int tries = 0; tries < 400; tries++) {
            for (Window w : Window.getWindows()) {
                T found = w.isShowing() ? find(w, type, test) : null;
                if (found != null) {
                    return found;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("No " + type.getSimpleName() + " appeared");
    }

    static <T extends Component> T find(Component c, Class<T> type, Predicate<T> test) {
        if (type.isInstance(c) && test.test(type.cast(c))) {
            return type.cast(c);
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                T found = find(child, type, test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the showing button whose text contains the given words, on the event thread. */
    static void click(String text) throws Exception {
        AbstractButton b = waitFor(AbstractButton.class, x -> x.isShowing() && x.getText() != null && x.getText().contains(text));
        SwingUtilities.invokeAndWait(b::doClick);
    }

    /** Answers the showing dialog whose message holds the given words: picks the choice, if any, and presses OK. */
    static String answer(String words, Object choice) throws Exception {
        JOptionPane pane = waitFor(JOptionPane.class, p -> String.valueOf(p.getMessage()).contains(words));
        JComboBox<?> box = find(pane, JComboBox.class, x -> true);
        AbstractButton ok = find(pane, AbstractButton.class, x -> "OK".equals(x.getText()));
        SwingUtilities.invokeAndWait(() -> {
            if (choice != null) {
                box.setSelectedItem(choice);
            }
            ok.doClick();
        });
        return String.valueOf(pane.getMessage());
    }

    /** Returns the file's content, or null when it is missing. */
    static String read(String name) throws IOException {
        Path p = Paths.get(name);
        return Files.exists(p) ? new String(Files.readAllBytes(p), StandardCharsets.ISO_8859_1) : null;
    }

    /** Puts back content returned by read. */
    static void restore(String name, String content) throws IOException {
        if (content == null) {
            Files.deleteIfExists(Paths.get(name));
        } else {
            Files.write(Paths.get(name), content.getBytes(StandardCharsets.ISO_8859_1));
        }
    }
}
