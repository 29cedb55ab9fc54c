package music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.Test;

public class SongConverterTest {

    @Before
    public void setUp() {
        settings.music_2 = false;
        Main.song = new backgroundMusic();
    }

    /** Converts the file as the menu does: the converter's chooser picks it. */
    private static void convert(File in) throws Exception {
        new Thread(() -> new songConverter().convertSong(new JFrame(), 400, 300)).start();
        JFileChooser chooser = Gui.waitFor(JFileChooser.class, c -> true);
        SwingUtilities.invokeAndWait(() -> {
            chooser.setSelectedFile(in);
            chooser.approveSelection();
        });
    }

    private static void write(ByteArrayOutputStream out, int... bytes) {
        for (int b : bytes) {
            out.write(b);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String name, byte[] data) {
        out.writeBytes(name.getBytes());
        int n = data.length;
        write(out, n >> 24, n >> 16, n >> 8, n);
        out.writeBytes(data);
    }

    /**
     * Format 1 at 480 ticks a beat. The first track sets 120 BPM, then 60 BPM at beat 4, and ends
     * there; the second picks a piano and plays ten one-beat notes, C4 to E5, with a beat's rest
     * before the last.
     */
    private static byte[] midi() {
        ByteArrayOutputStream tempo = new ByteArrayOutputStream();
        write(tempo, 0, 0xff, 0x51, 3, 0x07, 0xa1, 0x20, 0x8f, 0, 0xff, 0x51, 3, 0x0f, 0x42, 0x40, 0, 0xff, 0x2f, 0);
        ByteArrayOutputStream notes = new ByteArrayOutputStream();
        write(notes, 0, 0xc0, 0);
        for (int n : new int[] {60, 62, 64, 65, 67, 69, 71, 72, 74}) {
            write(notes, 0, 0x90, n, 0x64, 0x83, 0x60, 0x80, n, 0x40);
        }
        write(notes, 0x83, 0x60, 0x90, 76, 0x64, 0x83, 0x60, 0x80, 76, 0x40, 0, 0xff, 0x2f, 0);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        chunk(out, "MThd", new byte[] {0, 1, 0, 2, 0x01, (byte) 0xe0});
        chunk(out, "MTrk", tempo.toByteArray());
        chunk(out, "MTrk", notes.toByteArray());
        return out.toByteArray();
    }

    @Test(timeout = 60000)
    public void midiFileBecomesASongFile() throws Exception {
        File in = new File("target", "scale.mid");
        File song = new File("scores", "scale.txt");
        Files.write(in.toPath(), midi());
        try {
            convert(in);
            Gui.answer("Which track", "Track 1");
            assertTrue(Gui.answer("How much would you like to transpose", null).contains("from C4 to E5"));
            while (!song.exists() || song.length() == 0) {
                Thread.sleep(50);
            }
            assertEquals("120 C4 1 D4 1 E4 1 F4 1 60 G4 1 A4 1 B4 1 C5 1 D5 1 _ 1 E5 1 ", Gui.read(song.getPath()));
        } finally {
            song.delete();
        }
    }

    @Test
    public void fileThatIsNotMidiShowsWhyAndWritesNothing() throws Exception {
        File in = new File("target", "notes.mid");
        Files.write(in.toPath(), "these are not the bytes of a midi file".getBytes());
        convert(in);
        assertTrue(Gui.answer("Error parsing MIDI file", null).contains("Header did not start with MThd"));
        assertFalse(new File("scores", "notes.txt").exists());
    }
}
