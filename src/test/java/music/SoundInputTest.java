package music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.TargetDataLine;
import javax.swing.JFrame;

import org.junit.Test;

/** Runs on the microphone of the sound stand-in, which hears an A. */
public class SoundInputTest {

    @Test
    public void pitchOfTheMicrophoneIsFound() throws Exception {
        AudioFormat format = commonUtils.getAudioFormat();
        DataLine.Info info = new DataLine.Info(TargetDataLine.class, format);
        TargetDataLine line = (TargetDataLine) AudioSystem.getLine(info);
        line.open(format);
        File audio = File.createTempFile("sample", ".wav");
        audio.deleteOnExit();
        getFrequency.record(new byte[(int) format.getFrameRate()], format, info, audio, new AudioInputStream(line), line);
        line.close();

        getFrequency.setBounds(100, 1000);
        String[] heard = getFrequency.frequency(audio);
        assertEquals("A", heard[0]);
        assertTrue(Double.parseDouble(heard[1]) > 0);
        getFrequency.setBounds(500, 800);
        assertNotEquals("A", getFrequency.frequency(audio)[0]);
    }

    @Test(timeout = 20000)
    public void backgroundNoiseIsSampledAndSaved() throws Exception {
        String kept = Gui.read("settings.txt");
        String keptSample = Gui.read("sample.wav");
        try {
            assertTrue(new getBackgroundNoise(new JFrame()).calc());
            assertTrue(settings.backgroundNoise > 0);
            assertTrue(Gui.read("settings.txt").startsWith(settings.backgroundNoise + " "));
        } finally {
            Gui.restore("settings.txt", kept);
            Gui.restore("sample.wav", keptSample);
        }
    }
}
