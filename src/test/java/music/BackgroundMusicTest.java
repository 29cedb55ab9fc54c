/*
 * Checks the speaker control that plays background tracks. The control is shown in a small frame,
 * clicked through the event thread, and watched through its private fields myPlayer and isEnabled,
 * read by reflection. Each test starts with music on and settings.txt saved, and tearDown stops
 * the music and puts the file back, since a click rewrites that file. A track counts as playing
 * only once a new player object has decoded past position zero.
 */
package music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.MouseEvent;
import java.lang.reflect.Field;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import javazoom.jl.player.Player;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class BackgroundMusicTest {

    private String keptSettings;
    private JFrame frame;
    private backgroundMusic song;

    @Before
    public void setUp() throws Exception {
        keptSettings = Gui.read("settings.txt");
        // Loaded before the frame is shown, so the test's own MouseEvents cannot leave the event
        // thread and the X toolkit waiting on each other.
        Gui.loadMouseEvent();
        // Set before the component is built, so each test starts with music on.
        settings.backgroundMusicOn = true;
        song = new backgroundMusic();
        frame = new JFrame();
        frame.setLayout(null);
        song.setBounds(0, 0, 80, 60);
        frame.add(song);
        frame.setSize(200, 200);
        frame.setVisible(true);
    }

    @After
    public void tearDown() throws Exception {
        song.off();
        frame.dispose();
        Gui.restore("settings.txt", keptSettings);
    }

    private Object field(String name) throws Exception {
        Field f = backgroundMusic.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(song);
    }

    /** True when the music moves on to another track and decodes it: a new player gets a position. */
    private boolean playing() throws Exception {
        // The first player is remembered so that a track already running doesn't count; the loop
        // polls every 100 ms for at most ten seconds.
        Object first = field("myPlayer");
        for (int tries = 0; tries < 100; tries++) {
            Thread.sleep(100);
            Player player = (Player) field("myPlayer");
            if (player != null && player != first && player.getPosition() > 0) {
                return true;
            }
        }
        return false;
    }

    private void click() throws Exception {
        SwingUtilities.invokeAndWait(() -> song.dispatchEvent(
                new MouseEvent(song, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 10, 10, 1, false)));
    }

    @Test
    public void speakerTurnsTheMusicOffAndOn() throws Exception {
        assertTrue(playing());
        Player track = (Player) field("myPlayer");
        click();
        assertFalse((Boolean) field("isEnabled"));
        // After 1.5 s the player taken before the click must still be incomplete, so the click
        // stopped it rather than leaving it to play out.
        Thread.sleep(1500);
        assertFalse("the track played on to its end", track.isComplete());
        assertFalse(settings.backgroundMusicOn);
        assertTrue(Gui.read("settings.txt").endsWith(" false "));
        Thread.sleep(300);
        click();
        assertTrue((Boolean) field("isEnabled"));
        assertTrue(Gui.read("settings.txt").endsWith(" true "));
        assertTrue(playing());
    }

    @Test
    public void tracksFollowOneAnother() throws Exception {
        assertTrue(playing());
        // Three seconds later yet another new player must be decoding, so one track leads on to
        // the next.
        Thread.sleep(3000);
        assertTrue(playing());
    }

    @Test
    public void aTrackThatIsMissingIsReplacedByOneThatPlays() throws Exception {
        assertTrue(playing());
        song.changeTrack("nosuchtrack");
        assertTrue(playing());
    }

    @Test
    public void musicComesBackAfterAGameUnlessThePlayerTurnedItOff() throws Exception {
        song.off();
        song.playRandomSong();
        assertTrue(playing());
        click();
        // Once the player's own click has turned music off, playRandomSong must leave it off.
        song.off();
        song.playRandomSong();
        assertFalse((Boolean) field("isEnabled"));
        assertEquals("false", settings.backgroundMusicOn + "");
    }
}
