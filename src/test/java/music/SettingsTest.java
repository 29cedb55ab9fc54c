/*
 * Checks settings, whose static fields are saved to settings.txt as space-separated values.
 * Building a settings object reads the file or, when it is missing, writes the defaults. Other
 * tests cover the converter's check of length fields and the settings window's save and close
 * handling. Each test that touches the file keeps the original and restores it in a finally block.
 */
package music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.awt.event.WindowEvent;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class SettingsTest {

    @Test
    public void settingsAreWrittenAndReadBack() throws Exception {
        String kept = Gui.read("settings.txt");
        try {
            Gui.restore("settings.txt", null);
            new settings();
            // The defaults in file order: backgroundNoise -1.0, defaultInstrument 2, screenHeight
            // 588, screenWidth 800, PPB 60, firstNoteLength 1000, rest lengths 10 and 0, note
            // lengths 10 and 0, 3 octaves, maxInterval 24, difficulty 0, music on.
            assertEquals("-1.0 2 588 800 60 1000 10 0 10 0 3 24 0 true ", Gui.read("settings.txt"));

            settings.defaultInstrument = 12;
            settings.screenHeight = 700;
            settings.screenWidth = 900;
            settings.PPB = 40;
            settings.firstNoteLength = 500;
            settings.maxRestLength = "4";
            settings.minRestLength = "1/8";
            settings.maxNoteLength = "8";
            settings.minNoteLength = "1/16";
            settings.maxNumOctavesDuringConversion = 2;
            settings.maxInterval = 12;
            settings.difficulty = 1;
            settings.backgroundMusicOn = false;
            // The argument is written as backgroundNoise, which is why 12.5 comes back first.
            settings.write(12.5);
            // Changed after the write, so only reading the file can bring the saved values back.
            settings.PPB = 60;
            settings.minNoteLength = "0";
            settings.backgroundMusicOn = true;
            new settings();
            assertEquals("12.5 12 700 900 40 500 4 1/8 8 1/16 2 12 1 false", settings.backgroundNoise + " "
                    + settings.defaultInstrument + " " + settings.screenHeight + " " + settings.screenWidth + " "
                    + settings.PPB + " " + settings.firstNoteLength + " " + settings.maxRestLength + " "
                    + settings.minRestLength + " " + settings.maxNoteLength + " " + settings.minNoteLength + " "
                    + settings.maxNumOctavesDuringConversion + " " + settings.maxInterval + " "
                    + settings.difficulty + " " + settings.backgroundMusicOn);
        } finally {
            Gui.restore("settings.txt", kept);
        }
    }

    @Test
    public void saveAcceptsWholeNumbersAndFractionsOnly() {
        String[] kept = {settings.maxRestLength, settings.minNoteLength, settings.maxNoteLength};
        settings.maxRestLength = "2";
        settings.minNoteLength = "2/1";
        // A whole number and a fraction, here 2/1, are accepted; a word makes initializeVars
        // return false.
        assertTrue(songConverter.initializeVars());
        settings.maxNoteLength = "abc";
        assertFalse(songConverter.initializeVars());
        settings.maxRestLength = kept[0];
        settings.minNoteLength = kept[1];
        settings.maxNoteLength = kept[2];
    }

    @Test(timeout = 30000)
    public void aWordInANumberFieldIsReportedAndTheCloseBoxClosesOnlyTheWindow() throws Exception {
        String kept = Gui.read("settings.txt");
        try {
            settings window = new settings();
            String saved = Gui.read("settings.txt");
            int screenHeight = settings.screenHeight;
            SwingUtilities.invokeLater(window::changeSettings);
            // The height field is the one showing the current screenHeight.
            JTextField height = Gui.waitFor(JTextField.class, f -> f.getText().equals(screenHeight + ""));
            AbstractButton save = Gui.waitFor(AbstractButton.class, b -> "Save Settings".equals(b.getText()));
            SwingUtilities.invokeAndWait(() -> height.setText("tall"));
            // invokeLater leaves this thread free to answer the dialog that the click shows.
            SwingUtilities.invokeLater(save::doClick);
            Gui.answer("Please enter whole numbers", null);
            assertEquals(screenHeight, settings.screenHeight);
            // A bad field must change neither the static value nor the file.
            assertEquals(saved, Gui.read("settings.txt"));

            Window frame = SwingUtilities.getWindowAncestor(height);
            // Sent as the close box would send it; the window asks about the changed settings, and
            // No must dispose of it while the JVM runs on.
            SwingUtilities.invokeLater(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
            JOptionPane ask = Gui.waitFor(JOptionPane.class, p -> String.valueOf(p.getMessage()).contains("Settings have changed"));
            AbstractButton no = Gui.find(ask, AbstractButton.class, b -> "No".equals(b.getText()));
            SwingUtilities.invokeAndWait(no::doClick);
            // Waits for disposal; the test's timeout fails the test if the window stays.
            while (frame.isDisplayable()) {
                Thread.sleep(50);
            }
        } finally {
            Gui.restore("settings.txt", kept);
        }
    }
}
