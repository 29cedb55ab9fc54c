/*
 * Checks Main's private highScore, reached by reflection, which keeps one title%score%combo%
 * record per song in scores.music and returns a code for what improved.
 */
package music;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Method;

import org.junit.Test;

public class HighScoreTest {

    private static int highScore(String title, int score, int combo) throws Exception {
        Method m = Main.class.getDeclaredMethod("highScore", String.class, int.class, int.class);
        m.setAccessible(true);
        return (Integer) m.invoke(null, title, score, combo);
    }

    @Test
    public void recordsAreKeptPerSong() throws Exception {
        String kept = Gui.read("scores.music");
        try {
            Gui.restore("scores.music", "other.txt%70%3%");
            // A song's first record is appended after the others and returns 3.
            assertEquals(3, highScore("song.txt", 500, 12));
            assertEquals("other.txt%70%3%song.txt%500%12%", Gui.read("scores.music"));
            // 600 beats 500 but 10 is below 12, so it returns 2 and only the score rises.
            assertEquals(2, highScore("song.txt", 600, 10));
            assertEquals("other.txt%70%3%song.txt%600%12%", Gui.read("scores.music"));
            // Same score, but combo 13 is above 12, so it returns 1.
            assertEquals(1, highScore("song.txt", 600, 13));
            assertEquals("other.txt%70%3%song.txt%600%13%", Gui.read("scores.music"));
            assertEquals(0, highScore("song.txt", 100, 1));
            assertEquals("other.txt%70%3%song.txt%600%13%", Gui.read("scores.music"));
            Gui.restore("scores.music", null);
            // With scores.music missing the result is -1.
            assertEquals(-1, highScore("song.txt", 100, 1));
        } finally {
            Gui.restore("scores.music", kept);
        }
    }
}
