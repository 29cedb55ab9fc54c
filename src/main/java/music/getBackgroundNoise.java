package music;

import java.awt.Dimension;
import java.awt.Graphics;
import java.io.File;
import java.io.IOException;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.TargetDataLine;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JProgressBar;

/**
 * calculates the background noise
 * if the microphone does not work, calc() returns false
 */

public class getBackgroundNoise extends JLabel implements Runnable {
   
	/**
	 * Starts as amplitude "0". If frequency() throws, the previous pair is parsed again, so a
	 * failed reading repeats the last amplitude.
	 */
	private String[] userInput = { "A", "0" };
	private JProgressBar pb;
	
	// for the avg
	private double[] amplitudes = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
	/**
	 * Written only by the sampling thread and read by calc() to drive the progress bar. It is also
	 * the next free index into amplitudes.
	 */
	private volatile int count = 0;
	
	private JFrame frame;
	
	/**
	 * Cleared by run() when the line cannot be opened, so calc() leaves its wait loop instead of
	 * waiting for samples that never come.
	 */
	private volatile boolean micWorks = true;
	
	private static final long serialVersionUID = 100L;

	
	/** 
	 * constructor of the class
	 * @param mainFrame of GUI
	 */
	public getBackgroundNoise(JFrame mainFrame) {
		frame = mainFrame;
	}
	
	/**
	 * method to calculate the background noise
	 * @return true if mic works
	 */
	public boolean calc() {
		// The range 0 to 9 matches the count values the sampling thread passes through while
		// filling the ten slots.
		pb = new JProgressBar(0, 9);
		pb.setPreferredSize(new Dimension(225, 20));
		pb.setValue(1);
		
		JFrame dummy = new JFrame();
		dummy.setIconImage(Main.imgIcon);
		JDialog dialog = new JDialog(dummy, "Sampling Background Noise");
		dialog.getContentPane().add(pb, java.awt.BorderLayout.CENTER);
		dialog.pack();
		dialog.setVisible(true);
		dialog.setLocationRelativeTo(frame);
		
		// sampling runs in its own thread while the progress bar is updated here
		Thread thread = new Thread(this, "BackgroundNoise");
        thread.start();
        
        Graphics g = pb.getGraphics();
        
        // Waits until all ten slots are filled, or until the microphone is flagged as not working
        // or the sampling thread has ended early.
        while (count < 10) {
        	if (pb.getValue() != count) {
        		pb.setValue(count);
        		pb.update(g);
        	}
        	
        	if (!micWorks || !thread.isAlive()) break;
        }
		
		dialog.dispose();
		dummy.dispose();
		
		// Averages all ten slots. On failure the result is discarded below and nothing is stored.
		double noise = commonUtils.avg(amplitudes);
		
		if (!micWorks || count < 10) return false;
		
		settings.backgroundNoise = noise;
		settings.write(noise);
		
		return true;
	}
	
	 /**
     * function that runs the operations
     */
	public void run() {
		AudioFormat linearPCM = commonUtils.getAudioFormat();
         
        /**
         * buffer for one recording; the smaller it is, the faster the guessing is
         */
        byte[] voiceData = new byte[(int) linearPCM.getSampleRate()];
       
        /***
         * define the required attributes for our line
         */
        DataLine.Info info = new DataLine.Info(TargetDataLine.class, linearPCM);
        
        // out file
        File audioFile = new File("sample.wav");
        
        TargetDataLine targetDataLine = null;

        try {
            targetDataLine = (TargetDataLine) AudioSystem.getLine(info);
            targetDataLine.open(linearPCM);
        }
        catch (Exception e) {
        	if (Main.debugErrors) e.printStackTrace();
        	micWorks = false;
            return;
        }

    /***
     * Create a new AudioInputStream from our TargetDataLine allowing us to read in
     * data from our TargetDataLine in the form of a stream.
     */

        AudioInputStream audioInputStream = new AudioInputStream(targetDataLine);
        // Ten recordings, each one buffer long, give the ten amplitudes that are averaged. The line
        // is closed even when the loop fails.
        try {
            while (count < 10) {
            	getFrequency.record(voiceData, linearPCM, info, audioFile, audioInputStream, targetDataLine);
                try {
					userInput = getFrequency.frequency(audioFile);
				} catch (IOException ex) {
					if (Main.debugErrors) System.out.println(ex);
				}
            
                amplitudes[count] = Float.parseFloat(userInput[1]);
            
                // Incremented only after the slot is stored, so calc() never shows progress for an
                // empty slot.
                count++;
            }
        } finally {
            targetDataLine.stop();
            targetDataLine.close();
        }
        
        // garbage disposal
		voiceData = null;
		linearPCM = null;
		info = null;
		audioFile = null;
		targetDataLine = null;
		audioInputStream = null;
        
	}
}
