/*
 * Plays songs through gameCanvas without a microphone. start loads the song text, transposes it
 * and shows a canvas in a paused frame. play then puts a note letter and level into Main.userInput
 * and paints the canvas directly, one beat per call. Scores and the best combo are read from
 * gameCanvas's static fields, which setUp zeroes while fixing PPB and backgroundNoise, since
 * static state carries over between tests.
 */
package music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ScoringTest {

    private JFrame frame;
    private gameCanvas canvas;
    private musicScore score;

    @Before
    public void setUp() {
        settings.PPB = 60;
        settings.backgroundNoise = 10;
        gameCanvas.gameScore = 0;
        gameCanvas.maxCombo = 0;
        Main.popup = new popupCanvas(true);
    }

    @After
    public void tearDown() {
        canvas.reset();
        frame.dispose();
    }

    private void start(String song, int instTranspose) throws Exception {
        score = new musicScore();
        score.loadText(song, 0);
        score.concertAndDisplayTranspose(0, instTranspose);
        // useSharps is static, so each song sets it from its own accidentals.
        gameCanvas.useSharps = score.findAccidentals();
        canvas = new gameCanvas(instTranspose, score);
        frame = new JFrame();
        frame.add(canvas);
        frame.setSize(settings.screenWidth, settings.screenHeight);
        // Paused while the frame is shown, so its own first paints don't move the notes.
        Main.dopause = true;
        frame.setVisible(true);
        Thread.sleep(500);
        // Unpaused on the event thread, after the frame's first paints.
        SwingUtilities.invokeAndWait(() -> Main.dopause = false);
    }

    /** Paints one beat of frames while the microphone hears the given note at the given level. */
    private void play(String note, String level) {
        Main.userInput = new String[] {note, level};
        canvas.paint(canvas.getGraphics());
    }

    @Test
    public void notesAreScoredAsTheyReachTheClef() throws Exception {
        start("600 A4 1 A4 1 A#4 1 C5 1 _ 1 A4 1", 0);
        play("", "0");
        // A first A4 hit gives 100 and a second in a row 200; B against A#4 adds 150; E against C5
        // adds nothing, leaving a best run of 3.
        play("A", "50");
        assertEquals(100, gameCanvas.gameScore);
        play("A", "50");
        assertEquals(300, gameCanvas.gameScore);
        play("B", "50");
        assertEquals(450, gameCanvas.gameScore);
        play("E", "50");
        assertEquals(450, gameCanvas.gameScore);
        assertEquals(3, gameCanvas.maxCombo);
        assertTrue(score.haveNotReachedEnd());
        play("", "0");
        // Silence through the rest adds 100.
        assertEquals(550, gameCanvas.gameScore);
        // The end has reached zero, but the last note, one beat long, is judged before the game ends.
        assertTrue(score.haveNotReachedEnd());
        play("A", "50");
        assertEquals(750, gameCanvas.gameScore);
        play("", "0");
        assertFalse(score.haveNotReachedEnd());
    }

    @Test
    public void notesShorterThanAThirdOfABeatAreJudged() throws Exception {
        start("60 A4 1/4 A4 1/4 A4 1/4 A4 1/4 A4 2", 0);
        play("A", "50");
        play("A", "50");
        play("A", "50");
        // Quarter-beat notes, under a third of a beat, must still be judged: three beats of frames
        // give 1500 and a run of 6.
        assertEquals(1500, gameCanvas.gameScore);
        assertEquals(6, gameCanvas.maxCombo);
    }

    @Test
    public void tempoChangeInTheSongIsReached() throws Exception {
        start("60 A4 1 120 A4 1 A4 1", 0);
        play("", "0");
        // One silent beat brings the second note's tempo of 120 into force.
        assertEquals(120, score.currentBPM);
    }

    @Test
    public void negativeTranspositionStillDrawsThePlayedNote() throws Exception {
        start("600 A4 1 A4 1", -5);
        play("A", "50");
        play("A", "50");
        // With transposition -5 only 100 is scored over the two notes.
        assertEquals(100, gameCanvas.gameScore);
        tearDown();
        start("600 A4 1 A4 1", -12);
        // An unrecognised note at level 50 must still paint at transposition -12.
        play("?", "50");
    }

    @Test
    public void notesAreJudgedWhenSeveralPixelsPassAFrame() throws Exception {
        // At 1200 BPM the score moves two pixels a frame; the notes start one pixel after an even one.
        start("1200 _ 1/60 A4 1 A4 1", 0);
        play("A", "50");
        play("A", "50");
        play("A", "50");
        play("A", "50");
        // Four beats of frames must judge both notes for 300, the same as at 600 BPM.
        assertEquals(300, gameCanvas.gameScore);
    }

    @Test
    public void eachClefCanvasDrawsItsOwnClef() throws Exception {
        start("600 A4 1", 0);
        // Both clefs paint onto one 75 by 40 image.
        Graphics screen = new BufferedImage(75, 40, BufferedImage.TYPE_INT_RGB).getGraphics();
        popupCanvas treble = new popupCanvas(true);
        popupCanvas bass = new popupCanvas(false);
        treble.setFont(new Font("Dialog", Font.PLAIN, 12));
        bass.setFont(treble.getFont());
        treble.paint(screen);
        Object trebleImage = popupCanvas.clefImage;
        bass.paint(screen);
        // clefImage is static, so the bass canvas must replace the treble canvas's image with its
        // own.
        assertNotSame(trebleImage, popupCanvas.clefImage);
    }
}
