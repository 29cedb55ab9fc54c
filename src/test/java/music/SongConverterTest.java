/*
 * Drives songConverter.convertSong on its own thread, as the menu would, and answers its file
 * chooser and dialogs from the test thread. It then checks the song text written under scores, or
 * the error shown. MIDI inputs are built byte by byte: chunk writes a four-letter name, a
 * big-endian 32-bit length and the data. Events follow the standard delta-time, status and data
 * layout. Other inputs are a silent AU recording and files whose bytes match no format.
 */
package music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.FutureTask;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.swing.AbstractButton;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.Test;

public class SongConverterTest {

    @Before
    public void setUp() {
        settings.backgroundMusicOn = false;
        Main.song = new backgroundMusic();
    }

    /** Converts the file as the menu does: the converter's chooser picks it. */
    private static FutureTask<Boolean> convert(songConverter converter, File in) throws Exception {
        // The task's Boolean is the converter's result, read through get; running it on a new
        // thread leaves this one free to answer the dialogs it shows.
        FutureTask<Boolean> converting = new FutureTask<>(() -> converter.convertSong(new JFrame(), 400, 300));
        new Thread(converting).start();
        JFileChooser chooser = Gui.waitFor(JFileChooser.class, c -> true);
        SwingUtilities.invokeAndWait(() -> {
            chooser.setSelectedFile(in);
            chooser.approveSelection();
        });
        return converting;
    }

    private static FutureTask<Boolean> convert(File in) throws Exception {
        return convert(new songConverter(), in);
    }

    /** Presses the button of the showing dialog whose message holds the given words. */
    private static void press(String words, String button) throws Exception {
        JOptionPane pane = Gui.waitFor(JOptionPane.class, p -> String.valueOf(p.getMessage()).contains(words));
        AbstractButton b = Gui.find(pane, AbstractButton.class, x -> button.equals(x.getText()));
        SwingUtilities.invokeAndWait(b::doClick);
    }

    /** Waits until the converter has written the song file, and returns it. */
    private static String written(File song) throws Exception {
        // Polled until the file exists and has bytes; the test's timeout ends a wait that never
        // succeeds.
        while (!song.exists() || song.length() == 0) {
            Thread.sleep(50);
        }
        return Gui.read(song.getPath());
    }

    private static void write(ByteArrayOutputStream out, int... bytes) {
        for (int b : bytes) {
            out.write(b);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String name, byte[] data) {
        out.writeBytes(name.getBytes());
        int n = data.length;
        // The shifts give the length's four bytes high byte first, and write keeps only each int's
        // low eight bits, so 300 becomes 0, 0, 1, 44.
        write(out, n >> 24, n >> 16, n >> 8, n);
        out.writeBytes(data);
    }

    /**
     * Format 1 at 480 ticks a beat. The first track, named Tempo, sets 120 BPM, then 60 BPM at beat
     * 4, and ends there; the second, unnamed, picks a piano and plays ten one-beat notes, C4 to E5,
     * with a beat's rest before the last.
     */
    private static byte[] midi() {
        ByteArrayOutputStream tempo = new ByteArrayOutputStream();
        // At delta 0, meta event FF 03 names the track with five letters.
        write(tempo, 0, 0xff, 0x03, 5, 'T', 'e', 'm', 'p', 'o');
        // FF 51 tempos are microseconds per beat: 0x07A120 is 500000, or 120 BPM. After a delta of
        // 0x8F 0x00, which is 15 × 128 = 1920 ticks or 4 beats, 0x0F4240 is 1000000, or 60 BPM. FF
        // 2F ends the track.
        write(tempo, 0, 0xff, 0x51, 3, 0x07, 0xa1, 0x20, 0x8f, 0, 0xff, 0x51, 3, 0x0f, 0x42, 0x40, 0, 0xff, 0x2f, 0);
        ByteArrayOutputStream notes = new ByteArrayOutputStream();
        // Program change on channel 0 to program 0, the piano.
        write(notes, 0, 0xc0, 0);
        for (int n : new int[] {60, 62, 64, 65, 67, 69, 71, 72, 74}) {
            // Each note is a note-on 0x90 at velocity 0x64, then a note-off 0x80 after 0x83 0x60,
            // which is 3 × 128 + 96 = 480 ticks, one beat.
            write(notes, 0, 0x90, n, 0x64, 0x83, 0x60, 0x80, n, 0x40);
        }
        // The 480-tick delta before this note-on leaves the beat's rest; 76 is E5.
        write(notes, 0x83, 0x60, 0x90, 76, 0x64, 0x83, 0x60, 0x80, 76, 0x40, 0, 0xff, 0x2f, 0);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Header: format 1, two tracks, 0x01E0 = 480 ticks a beat.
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
            // 120 covers the first four beats, 60 starts at G4 on beat 4, and the rest becomes _ 1
            // before E5.
            assertEquals("120 C4 1 D4 1 E4 1 F4 1 60 G4 1 A4 1 B4 1 C5 1 D5 1 _ 1 E5 1 ", written(song));
        } finally {
            song.delete();
        }
    }

    /**
     * Format 0: while C4 is held a drum and a quiet G3 start; C4 ends at beat 1 and G3 at 1.5 by
     * note-ons of velocity 0; D4 and E4 follow at beats 2 and 3, written with running status.
     */
    private static byte[] runningStatus() {
        ByteArrayOutputStream notes = new ByteArrayOutputStream();
        // C4 on channel 0, drum note 36 through status 0x99, and G3 at velocity 0x10 on channel 1;
        // 480 ticks later a velocity-0 note-on ends C4.
        write(notes, 0, 0xc0, 0, 0, 0x90, 60, 0x64, 0, 0x99, 36, 0x7f, 0, 0x91, 55, 0x10, 0x83, 0x60, 0x90, 60, 0);
        // 0x81 0x70 is 240 ticks, half a beat, so G3 ends at 1.5 and D4 starts at 2; the later
        // pairs with no status byte reuse 0x90.
        write(notes, 0x81, 0x70, 0x91, 55, 0, 0x81, 0x70, 0x90, 62, 0x64, 0x83, 0x60, 62, 0, 0, 64, 0x64, 0x83, 0x60, 64, 0);
        write(notes, 0, 0xff, 0x2f, 0);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        chunk(out, "MThd", new byte[] {0, 0, 0, 1, 0x01, (byte) 0xe0});
        chunk(out, "MTrk", notes.toByteArray());
        return out.toByteArray();
    }

    @Test(timeout = 60000)
    public void runningStatusDrumsAndNotesLeftOutAreRead() throws Exception {
        File in = new File("target", "running.mid");
        File song = new File("scores", "running.txt");
        Files.write(in.toPath(), runningStatus());
        try {
            convert(in);
            assertTrue(Gui.answer("How much would you like to transpose", null).contains("from C4 to E4"));
            // The drum and the quiet G3 are left out, the beat between C4 and D4 becomes a rest,
            // and with no tempo event the song gets 60.
            assertEquals("60 C4 1 _ 1 D4 1 E4 1 ", written(song));
        } finally {
            song.delete();
        }
    }

    @Test(timeout = 60000)
    public void aConversionThatWritesNoSongSaysSo() throws Exception {
        File in = new File("target", "blocked.mid");
        File blocked = new File("scores", "blocked.txt");
        Files.write(in.toPath(), midi());
        songConverter converter = new songConverter();
        convert(converter, in);
        Gui.answer("Which track", "Track 1");
        // Cancelling at the transposition step must write no file and show Canceled in the
        // converter's text.
        press("How much would you like to transpose", "Cancel");
        while (!converter.getText().contains("Canceled")) {
            Thread.sleep(50);
        }
        assertFalse(blocked.exists());
        // A directory at the output path makes saving fail, which must be reported.
        blocked.mkdir();
        try {
            convert(in);
            Gui.answer("Which track", "Track 1");
            Gui.answer("How much would you like to transpose", null);
            Gui.answer("could not be saved as " + blocked.getPath(), null);
        } finally {
            blocked.delete();
        }
    }

    @Test(timeout = 60000)
    public void recordingsBecomeWavFilesForTheAnalyzer() throws Exception {
        File in = new File("target", "tone.test.au");
        File wav = new File("tone.test.wav");
        AudioFormat format = new AudioFormat(8000, 16, 1, true, true);
        // Seven seconds of silence, 16-bit mono at 8000 Hz: 8000 × 2 × 7 bytes in 8000 × 7 frames.
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(new byte[8000 * 2 * 7]), format, 8000 * 7), AudioFileFormat.Type.AU, in);
        try {
            convert(in);
            // The message names this operating system, and the WAV file is written in the working
            // folder all the same.
            assertTrue(Gui.answer("could not be analyzed", null).contains("no song analyzer for " + System.getProperty("os.name")));
            assertTrue(wav.exists());
        } finally {
            wav.delete();
        }
        File junk = new File("target", "junk.au");
        Files.write(junk.toPath(), "not a recording".getBytes());
        FutureTask<Boolean> converting = convert(junk);
        Gui.answer("is not a supported audio file type", null);
        // Text saved as .au is rejected as unsupported, and the task returns false.
        assertFalse(converting.get());
        File mp3 = new File("target", "junk.mp3");
        Files.write(mp3.toPath(), "not a recording".getBytes());
        converting = convert(mp3);
        Gui.answer("could not be decoded", null);
        // Text saved as .mp3 fails to decode, and the task again returns false.
        assertFalse(converting.get());
    }

    @Test
    public void fileThatIsNotMidiShowsWhyAndWritesNothing() throws Exception {
        File in = new File("target", "notes.mid");
        Files.write(in.toPath(), "these are not the bytes of a midi file".getBytes());
        convert(in);
        // The parser's message about the missing MThd header is shown, and no song file appears.
        assertTrue(Gui.answer("Error parsing MIDI file", null).contains("Header did not start with MThd"));
        assertFalse(new File("scores", "notes.txt").exists());
    }
}
