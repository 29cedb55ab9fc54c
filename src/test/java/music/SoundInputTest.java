/*
 * Tests pitch detection and background-noise sampling. One test detects pitch from a clip captured
 * from the microphone, and another from tones generated in memory. Frequency bounds are static
 * state on getFrequency, so each test sets them before it calls frequency. The noise tests change
 * settings.txt, sample.wav and settings.backgroundNoise in the working directory, so they save
 * both files first and restore them in finally.
 */
package music;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;

import javax.sound.sampled.AudioFileFormat;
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
        // The buffer holds one second of frames, taken from the frame rate.
        getFrequency.record(new byte[(int) format.getFrameRate()], format, info, audio, new AudioInputStream(line), line);
        line.close();

        getFrequency.setBounds(100, 1000);
        String[] heard = getFrequency.frequency(audio);
        assertEquals("A", heard[0]);
        assertTrue(Double.parseDouble(heard[1]) > 0);
        // 500 to 800 shuts out the pitch found under 100 to 1000, so a different name must come
        // back.
        getFrequency.setBounds(500, 800);
        assertNotEquals("A", getFrequency.frequency(audio)[0]);
    }

    @Test(timeout = 20000)
    public void backgroundNoiseIsSampledAndSaved() throws Exception {
        // Both files are read up front so that finally can put them back whatever the assertions
        // do.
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

    /** Writes a second of a tone (or of silence) in the given format. */
    private static File recording(double hertz, int bits, int channels) throws Exception {
        AudioFormat format = new AudioFormat(8000, bits, channels, true, false);
        byte[] data = new byte[8000 * format.getFrameSize()];
        for (int frame = 0; frame < 8000; frame++) {
            // The peak is 100 for 8-bit so it fits a signed byte, and 20000 for 16-bit so it fits
            // a short. At 0 Hz every value is 0, which gives silence.
            int value = (int) (Math.sin(2 * Math.PI * hertz * frame / 8000) * (bits == 8 ? 100 : 20000));
            for (int c = 0; c < channels; c++) {
                // Byte offset of this sample; for frame 3, 2 channels, channel 1 and 16 bits it is
                // (3*2+1)*16/8 = 14.
                int at = (frame * channels + c) * bits / 8;
                data[at] = (byte) value;
                if (bits == 16) {
                    // The format is little-endian, so the high byte follows the low one.
                    data[at + 1] = (byte) (value >> 8);
                }
            }
        }
        File file = File.createTempFile("tone", ".wav");
        file.deleteOnExit();
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(data), format, 8000), AudioFileFormat.Type.WAVE, file);
        return file;
    }

    @Test(timeout = 20000)
    public void sixteenBitAndSilentRecordingsAreRead() throws Exception {
        getFrequency.setBounds(100, 1000);
        assertEquals("A", getFrequency.frequency(recording(440, 16, 1))[0]);
        // Silence yields "?" and "0.0".
        assertArrayEquals(new String[] {"?", "0.0"}, getFrequency.frequency(recording(0, 16, 1)));
    }

    @Test(timeout = 20000)
    public void samplingEndsWhenTheRecordingCannotBeWritten() throws Exception {
        String kept = Gui.read("settings.txt");
        String keptSample = Gui.read("sample.wav");
        File sample = new File("sample.wav");
        File inside = new File(sample, "keep");
        try {
            sample.delete();
            // A directory named sample.wav, kept non-empty, stops the recording being written as a
            // file.
            inside.mkdirs();
            assertTrue(new getBackgroundNoise(new JFrame()).calc());
            // Sampling still finishes but leaves the noise level at 0.
            assertEquals(0, settings.backgroundNoise, 0);
        } finally {
            // The child must go first because File.delete fails on a non-empty directory.
            inside.delete();
            sample.delete();
            Gui.restore("settings.txt", kept);
            Gui.restore("sample.wav", keptSample);
        }
    }
}
