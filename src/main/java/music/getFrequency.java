package music;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.TargetDataLine;

/**
 * calculates the frequency of the sound input from the microphone
 */
public class getFrequency {
	
	/**
	 * Overwritten by record() with the sample rate, so frequency() reads one recording per buffer.
	 * It is 5000 only until record() has run once.
	 */
	private static int EXTERNAL_BUFFER_SIZE = 5000;
	private static int lowerFrequencyBound = 100;
	private static int upperFrequencyBound = 1000;
	
    /**
     * changes the bounds of frequencies that are calculated,
     * used to increase speed
     * 
     * @param lower lower bound in Hz
     * @param higher upper bound in Hz
     */
	public static void setBounds(int lower, int higher) {
    	// Swapped arguments are accepted and exchanged, so lower never exceeds upper. Equal values
    	// leave an empty range.
    	if (higher <= lower) {
    		if (Main.debugErrors) System.out.println("Error in getFrequency.setBounds function: lower > higher: " + higher + " > " + lower);
    		lowerFrequencyBound = higher;
    		upperFrequencyBound = lower;
    	}
    	else {
    		lowerFrequencyBound = lower;
    		upperFrequencyBound = higher;
    	}
    }
    
    /**
     * records audio from microphone and saves it to the given file
     * @param voiceData buffer for the recorded data
     * @param linearPCM AudioFormat
     * @param info DataLine
     * @param audioFile the output audio file
     * @param audioInputStream the sound input stream
     * @param targetDataLine the TargetDataLine to be used
     */
    public static void record(byte[] voiceData, AudioFormat linearPCM, DataLine.Info info, File audioFile, AudioInputStream audioInputStream, TargetDataLine targetDataLine) {
       
    	// A buffer sized to the sample rate holds, for example, 44100 bytes at 44100 Hz.
    	EXTERNAL_BUFFER_SIZE = (int) linearPCM.getSampleRate();
    	
        try {
            /*** Now, all we need to do is call start() on our
             * TargetDataLine.
             */
            targetDataLine.start();

            /**
             * read one buffer of audio from the stream, then write it to the file
             */
        
            audioInputStream.read(voiceData, 0, voiceData.length);
            // Stopping after one buffer keeps the line from capturing between calls.
            targetDataLine.stop();
            
            ByteArrayInputStream baiStream = new ByteArrayInputStream(voiceData);
            AudioInputStream aiStream = new AudioInputStream(baiStream, linearPCM, voiceData.length);

            // Overwrites audioFile on every call, so the file only ever holds the latest
            // recording.
            AudioSystem.write(aiStream, AudioFileFormat.Type.WAVE, audioFile);
            
            aiStream.close();
            baiStream.close();
            
        } 
        catch (Exception e) {
            if (Main.debugErrors) e.printStackTrace();
            // No stale recording is left behind, so frequency() reports the failure.
            audioFile.delete();
        }
    }
    
    /**
     * returns the closest note for the given frequency
     * @param highfrequency the frequency for which to find the note
     * @return the note name
     */
    private static String returnNote(double highfrequency) {
    	// Folds the frequency into the octave (50.44, 100.88] before matching. For example, 440
    	// halves to 220, then 110, then 55, which returns "A".
    	while (highfrequency > 100.88) {
    		highfrequency /= 2;
    	}
    	while (highfrequency > 0 && highfrequency <= 50.44) {
    		highfrequency *= 2;
    	}
   
    	// G
    	if (highfrequency > (95.25)) {
    		return "G";
    	}
    	
    	// F#
    	if (highfrequency > (89.905)) {
    		return "F#";
    	}
    	
    	// F
    	if (highfrequency > (84.86) ) {
    		return "F";
    	}
    	
    	// E
    	if (highfrequency > (80.1) ) {
    		return "E";
    	}
    	
    	// D#
    	if (highfrequency > (75.6) ) {
    		return "D#";
    	}
    	
    	// D
    	if (highfrequency > (71.5)) {
    		return "D";
    	}
    	
    	// C#
    	if (highfrequency > (67.355)) {
    		return "C#";
    	}
    	
    	// C
    	if (highfrequency > (63.56) ) {
    		return "C";
    	}
    	
    	// B
    	if (highfrequency > (60) ) {
    		return "B";
    	}
    	
    	// A#
    	if (highfrequency > (56.635)) {
    		return "A#";
    	}
    	
    	// A
    	if (highfrequency > (53.45)) {
    		return "A";
    	}
    	
    	// G#
    	if (highfrequency > (50.44)) {
    		return "G#";
    	}
    	
    	// frequency too low?
    	if (Main.debugErrors) System.out.println("Could not decipher note " + Double.toString(highfrequency));
    	
    	// Folding leaves every positive number above 50.44, so only 0 (no frequency found, as
    	// in silence) and NaN reach this line.
    	return "?";
    }
    
    /**
     * calculates the frequency for a given file
     * @param soundFile the file for which to calculate the frequency
     * @return the calculated frequnency and its amplitude
     * @throws IOException when the file cannot be read
     */
    public static String[] frequency(File soundFile) throws IOException {
    	
    	AudioInputStream audioInputStream = null;
    	
    	try {
    		audioInputStream = AudioSystem.getAudioInputStream(soundFile);
    	}
    	catch (Exception e) {
    		if (Main.debugErrors) e.printStackTrace();
    		throw new IOException(e);
    	}
    	
    	AudioFormat audioFormat = audioInputStream.getFormat();
     
    	SourceDataLine line = null;
    	DataLine.Info info = new DataLine.Info(SourceDataLine.class, audioFormat);
    
    	try {
    		line = (SourceDataLine) AudioSystem.getLine(info);
    		line.open(audioFormat);
    	} 
    	catch (Exception e) {
    		if (Main.debugErrors) e.printStackTrace();
    		// Without an output line the file is only read, not played.
    		line = null;
    	}
     
    	int nBytesRead = 0;
    	byte[] abData = new byte[EXTERNAL_BUFFER_SIZE];
     
    	// Plays the file through the line. Afterwards abData holds the last bytes read, and those
    	// become the samples below.
    	while (nBytesRead != -1) {
    		try {
    			nBytesRead = audioInputStream.read(abData, 0, abData.length);
    		} 
    		catch (IOException e) {
    			if (Main.debugErrors) e.printStackTrace();
    		}
    		if (nBytesRead >= 0 && line != null) {
    			line.write(abData, 0, nBytesRead);
    		}
    	}
    
    	if (line != null) {
    		line.drain();
    		line.close();
    	}
     
    	//Sample rate
    	float sample_rate = audioFormat.getSampleRate();
     
    	// The duration in seconds is frames divided by frames per second.
    	float T = audioInputStream.getFrameLength() / audioFormat.getFrameRate();
    	audioInputStream.close();
    	 	
    	// For one second at 44100 Hz, n is 22050 and h is 1/22050.
    	int n = ((int) (T * sample_rate)) / 2;
    	float h = T / n;
     
    	boolean isBigEndian = audioFormat.isBigEndian();
    	int[] x = new int[n];
    	int store = n * 2;
    
    	for (int i = 0; i < store; i += 2) {
    		int b1 = abData[i];
    		int b2 = abData[i + 1];
    		
    		// Turns each signed byte into 0 to 255; the high byte gets its sign back when the two
    		// are combined.
    		if (b1 < 0) {
    			b1 += 256;
    		}
    		if (b2 < 0) {
    			b2 += 256;
    		}
    	
    		int value;
    		if (!isBigEndian) {
    			value = b1 + ((byte) b2 << 8);
    		} else {
    			value = ((byte) b1 << 8) + b2;
    		}
    		x[i / 2] = value;
    	}
     
    	// discrete Fourier transform
    	double[] f = new double[n / 2];
     
    	double highfrequency = 0;
    	double highamplitude = 0;
     
    	/**
    	 * only frequencies between lowerFrequencyBound and upperFrequencyBound are
    	 * considered; the loop stops at the upper bound so no time is wasted on
    	 * frequencies outside the range.
    	 */
     	for (int j = (lowerFrequencyBound / 2); j < n/2; j++) {
    		double frequency = 0.0;
    		double amplitude = 0.0;
    		
    		double firstSummation = 0.0;
    		double secondSummation = 0.0;
    		for (int k = n - 1; k >= 0; k--) {
    			// The angle is 2πjk/n for bin j and sample k.
    			double twoPInjk = (2 * Math.PI / n) * (j * k);
    	      
    			firstSummation += x[k] * Math.cos(twoPInjk);
    			secondSummation += x[k] * Math.sin(twoPInjk);
    		}
    		
    		f[j] = Math.abs(Math.sqrt(Math.pow(firstSummation, 2.0) + Math.pow(secondSummation, 2.0)));
    		
    		// the actual amplitude of the frequency
    		amplitude = ((2 * f[j]) / n);
    		// This simplifies to j * sample_rate / n. At 44100 Hz with n = 22050, bin j is 2j Hz,
    		// which is why the loop starts at lowerFrequencyBound / 2.
    		frequency = ((j * h) / T) * sample_rate;
            
            if (frequency > lowerFrequencyBound) {
                // Bin frequency rises with j, so the first bin at or above the upper bound ends
                // the scan.
                if (!(frequency < upperFrequencyBound)) break;
                
    		    // The strict comparison means that on equal amplitudes the lower frequency is
    		    // kept.
    		    if (amplitude > highamplitude) {
    			    highfrequency = frequency;
    			    highamplitude = amplitude;
    		    }
            }
    	}
    	
        String[] returnFrequency = {returnNote(highfrequency), Double.toString(highamplitude)}; 
        
        return returnFrequency;
    }
}
