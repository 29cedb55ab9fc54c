/*
 * Checks musicScore, which reads a song text into parallel arrays of concert notes, display notes,
 * pixel positions and tempos. The text is a tempo followed by note and length pairs, with _ for a
 * rest and a bare number for a new tempo. Further tests cover the converter's track
 * simplification, note names as MIDI numbers, fraction printing, the note range and the choice
 * between sharps and flats.
 */
package music;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class MusicScoreTest {

    private static musicScore load(String text, int displayTranspose) throws Exception {
        File file = File.createTempFile("song", ".txt");
        file.deleteOnExit();
        Files.write(file.toPath(), text.getBytes());
        // As the chooser's approve handler loads a song.
        musicScore score = new musicScore();
        // Like the chooser, starts the first note a quarter beat past the screen's right edge;
        // positions are pixels at PPB per beat.
        score.readFile(file, settings.screenWidth + settings.PPB / 4);
        score.concertAndDisplayTranspose(0, displayTranspose);
        return score;
    }

    @Test
    public void songFileGivesNotesRestsLengthsAndTempo() throws Exception {
        musicScore score = load("90 A4 1/2 _ 1 C#5 3/2 60 Bb4 2", 2);
        assertEquals(90, score.BPMarray[0]);
        assertArrayEquals(new String[] {"A4", "", "C#5", "Bb4", ""}, score.concertScore);
        int start = settings.screenWidth + settings.PPB / 4;
        int ppb = settings.PPB;
        // With s the start and p PPB: A4 (1/2) sits at s, the rest at s+p/2, C#5 at s+3p/2, Bb4 at
        // s+3p, and the closing empty entry at s+5p.
        assertArrayEquals(new int[] {start, start + ppb / 2, start + 3 * ppb / 2, start + 3 * ppb, start + 5 * ppb}, score.countScore);
        // Display transposition 2 raises each note two semitones: A4 to B4, C#5 to D#5, Bb4 to C5.
        assertArrayEquals(new String[] {"B4", "", "D#5", "C5", ""}, score.displayScore);
        // The range spans the display notes and skips rests.
        assertArrayEquals(new String[] {"B4", "D#5"}, score.range());
        // The same score can be loaded again.
        score.loadText("120 D4 1 90 E4 1", 0);
        // Reloading replaces the earlier tempos and notes rather than adding to them.
        assertArrayEquals(new int[] {120, 90, ppb}, score.BPMarray);
        assertArrayEquals(new String[] {"D4", "E4", ""}, score.concertScore);
    }

    @Test
    public void convertedTracksDropEveryNoteShorterThanTheLeast() throws Exception {
        String kept = settings.minNoteLength;
        settings.minNoteLength = "1/2";
        try {
            // As the converter builds a track from the notes it read.
            musicScore score = new musicScore();
            score.loadText("A4 1 B4 1/4 C5 1/4 D5 1", 0);
            score.countScoreToTimeScore();
            score.loadMIDIBPM(new java.util.ArrayList<Integer>());
            score.simplifyTrack();
            // B4 and C5 are each 1/4, below the 1/2 least length, so they are dropped and A4 takes
            // their time: 1 + 1/4 + 1/4 = 3/2. With an empty MIDI tempo list the track gets 60.
            assertEquals("60 A4 3/2 D5 1 ", score.toString());
        } finally {
            settings.minNoteLength = kept;
        }
    }

    @Test
    public void noteNamesBecomeMidiPitches() {
        // As the pitch reference tone and the converter's track ratings read them.
        assertEquals(59, gameCanvas.stringtoMidi("B3"));
        assertEquals(60, gameCanvas.stringtoMidi("C4"));
        assertEquals(69, gameCanvas.stringtoMidi("A4"));
        assertEquals(70, gameCanvas.stringtoMidi("Bb4"));
    }

    @Test
    public void lengthsAreWrittenAsFractions() {
        assertEquals("-1/2", commonUtils.doubleToStringFraction(-0.5));
        // The golden ratio's continued fraction is all ones; the fourteenth convergent is kept.
        assertEquals("233/377", commonUtils.doubleToStringFraction(0.6180339887));
        // The converter prints the notes it found.
        commonUtils.printArray(new byte[] {0, 0});
    }

    @Test
    public void rangeTakesTheOctaveBeforeTheLetter() throws Exception {
        assertArrayEquals(new String[] {"A4", "C5"}, load("60 A4 1 C5 1 B4 1", 0).range());
        // C5 ranks above B4 even though C comes before B, so the octave is compared first.
        assertArrayEquals(new String[] {"B4", "D5"}, load("60 C5 1 B4 1 D5 1", 0).range());
    }

    @Test
    public void accidentalsOfTheNotesDecideSharpOrFlat() throws Exception {
        assertFalse(load("60 Bb4 1 Eb4 1 F4 1", 0).findAccidentals());
        // Flats give false and a sharp gives true.
        assertTrue(load("60 F#4 1 G4 1", 0).findAccidentals());
    }
}
