/*
 * Exercises the game's entry point, Main.main. An unknown argument must print a usage note and
 * open no window, and the game must also start in a separate JVM run from an empty folder. A full
 * run plays two games through the menu's Play label, the file chooser and the score dialog, then
 * checks that menu windows open only once. The long test saves scores.music, settings.txt and
 * sample.wav first and restores them in its finally block.
 */
package music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class MainTest {

    @Test
    public void anyOtherArgumentPrintsTheUsageNote() {
        // Loads Main first: its frame for the song chooser is built before the arguments are read.
        Main.f.getTitle();
        // Counted after Main.f exists, so equality shows that the bad argument opened no further
        // window.
        int windows = Window.getWindows().length;
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed));
        try {
            Main.main(new String[] {"foo"});
        } finally {
            // Standard output is put back even if main throws, or later tests would print into the
            // buffer.
            System.setOut(out);
        }
        assertTrue(printed.toString().contains("The only parameter accepted is 'debug'"));
        assertEquals(windows, Window.getWindows().length);
    }

    @Test(timeout = 60000)
    public void startsInAFolderWithoutItsIcon() throws Exception {
        File folder = Files.createTempDirectory("game").toFile();
        // A fresh JVM with this test's class path, started in an empty temporary folder so that no
        // game file such as the icon is there; stderr is merged into the captured output.
        Process game = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                System.getProperty("java.class.path"), "music.Main", "foo").directory(folder).redirectErrorStream(true).start();
        // Reads until the game closes its output; the exit code must then be 0, with the output as
        // the failure message.
        String printed = new String(game.getInputStream().readAllBytes());
        assertEquals(printed, 0, game.waitFor());
        assertTrue(printed, printed.contains("The only parameter accepted is 'debug'"));
        folder.delete();
    }

    private static void typeP(gameCanvas board) throws Exception {
        SwingUtilities.invokeAndWait(() -> board.dispatchEvent(
                new KeyEvent(board, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, 'p')));
    }

    @Test(timeout = 120000)
    public void twoGamesInARowArePlayedAndRecorded() throws Exception {
        String[] names = {"scores.music", "settings.txt", "sample.wav"};
        String[] kept = {Gui.read(names[0]), Gui.read(names[1]), Gui.read(names[2])};
        File song = new File("target", "short.txt");
        // Tempo 240 and two one-beat A4 notes keep each game short.
        Files.write(song.toPath(), "240 A4 1 A4 1".getBytes());
        try {
            // An empty scores file makes the first game both a new high score and a record combo.
            Gui.restore("scores.music", "");
            Gui.loadMouseEvent();
            // main runs on its own thread so that this one can drive the windows it opens.
            new Thread(() -> Main.main(new String[0])).start();
            for (int game = 1; game <= 2; game++) {
                JLabel play = Gui.waitFor(JLabel.class, l -> l.getText() != null && l.getText().contains(">Play<"));
                SwingUtilities.invokeAndWait(() -> play.dispatchEvent(
                        new MouseEvent(play, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, 1, false)));
                JFileChooser chooser = Gui.waitFor(JFileChooser.class, c -> true);
                // Any other chooser still inside Main.f would be the earlier game's screen left
                // behind.
                assertNull("the previous game's screen is still there", Gui.find(Main.f, JFileChooser.class, c -> c != chooser));
                SwingUtilities.invokeAndWait(() -> {
                    chooser.setSelectedFile(song);
                    chooser.approveSelection();
                });
                Gui.click("Continue");
                if (game == 1) {
                    // Typed only once the game listens to keys.
                    gameCanvas board = Gui.waitFor(gameCanvas.class, c -> c.getKeyListeners().length > 0);
                    typeP(board);
                    Thread.sleep(1000);
                    typeP(board);
                }
                String result = Gui.answer("You Scored", null);
                // Only the first game must report a new record; the second plays the same song
                // against the record just kept.
                assertTrue(result, game == 2 || result.contains("New High Score and New Record Combo!"));
            }
            // The record is kept under the song's file name, short.txt.
            assertTrue(Gui.read("scores.music").startsWith("short.txt%"));

            // Back in the menu after two games, one click opens one settings window and one chooser.
            JLabel settingsLabel = Gui.waitFor(JLabel.class, l -> l.getText() != null && l.getText().contains("Change Settings"));
            SwingUtilities.invokeAndWait(() -> settingsLabel.dispatchEvent(
                    new MouseEvent(settingsLabel, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0, 5, 5, 1, false)));
            // Counts the showing frames titled Settings after one released mouse event; exactly
            // one must be open.
            assertEquals(1, Arrays.stream(Window.getWindows()).filter(w -> w.isShowing() && w instanceof Frame
                    && "Settings".equals(((Frame) w).getTitle())).count());
            JLabel convertLabel = Gui.waitFor(JLabel.class, l -> l.getText() != null && l.getText().contains("Convert your Music"));
            // invokeLater, not invokeAndWait, leaves this thread free to find and cancel the
            // chooser that the press opens.
            SwingUtilities.invokeLater(() -> convertLabel.dispatchEvent(
                    new MouseEvent(convertLabel, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, 5, 5, 1, false)));
            JFileChooser converting = Gui.waitFor(JFileChooser.class, c -> true);
            SwingUtilities.invokeAndWait(converting::cancelSelection);
            // The second of waiting gives any further chooser time to appear before every window
            // is checked.
            Thread.sleep(1000);
            for (Window w : Window.getWindows()) {
                assertNull("a second chooser opened", w.isShowing() ? Gui.find(w, JFileChooser.class, c -> true) : null);
            }
        } finally {
            for (int i = 0; i < names.length; i++) {
                Gui.restore(names[i], kept[i]);
            }
        }
    }
}
