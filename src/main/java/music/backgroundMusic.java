package music;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.Sequencer;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;
import javax.swing.JLabel;

import javazoom.jl.decoder.JavaLayerException;
import javazoom.jl.player.Player;

/** This class is our music / audio player, which loads MIDI, MP3 and other audio
 * files from the user's hard drive and plays them in a continuous loop (unless the
 * player turns the music off).
 */
public class backgroundMusic extends JLabel implements Runnable{

	/** Unique ID for serial version */
	private static final long serialVersionUID = 300L;
	
	/** Relative path of our music folder. */
	private static final String musicFolder = "music";
	
	/** What is the current song? */
	private String currentSong = null;
	
	/** Did the user disable our music? Read by the playback thread, so it is volatile. */
	private volatile boolean isEnabled = true;
	
	/** Background artwork */
	private Image backgroundImage = null;
	
	/** The thread to load and play our music */
	private Thread musicThread = null;

	private static final int	EXTERNAL_BUFFER_SIZE = 128;
	
    private Player              myPlayer;
	
	/** All of the songs that we can play. */
	public static String[] trackList = new String[]{
    	"1812.mp3",
    	"bumblebee.mp3",
    	"valkyrie.mp3",
    	"mars.mp3",
    	"symphony8_2.mp3",
    	"gladiator.mp3",
    	"carnival.mp3"
	    };
	
	public backgroundMusic(String song){
		// Starts in the state saved in settings.backgroundMusicOn; a playback thread is started only
		// when it is true.
		this.isEnabled = settings.backgroundMusicOn;
		
		// If there's no song provided, choose one at random
		if(song.length() == 0)
			song = randomSong();
		
		if(hasNoExtension(song))
			this.currentSong = makeMP3(song);
		else this.currentSong = song;
		
		// Add a mouse listener
		this.addMouseListener(new MouseListener(){
			/** When we get a click, toggle music on and off */
			public void mouseClicked(MouseEvent evt) {
				
				// The state is changed before the repaint so the speaker icon matches it, and
				// settings.write stores the new state.
				if (backgroundMusic.this.isEnabled){
					backgroundMusic.this.off();
					settings.write(false);
				}else{
					backgroundMusic.this.on();
					settings.write(true);
				}
				backgroundMusic.this.flushGraphics();
			}
			public void mouseEntered(MouseEvent arg0) {}
			public void mouseExited(MouseEvent arg0) {}
			public void mousePressed(MouseEvent arg0) {}
			public void mouseReleased(MouseEvent arg0) {}
		});
		
		if(isEnabled){
			// Create a background thread
			this.musicThread = new Thread(this);
			
			// And play our song
			this.musicThread.start();
		}
	}
	
	/** Empty constructor - choose a a random song */
	public backgroundMusic(){ this(""); }
	
	/** Plays a new song */
	public void playRandomSong(){ changeTrack(randomSong(), false); }
	
	/** Plays a new song */
	public void playRandomSong(boolean waitForCurrentToFinish){ changeTrack(randomSong(), waitForCurrentToFinish); }
	
	/** Chooses a random MP3! */
	public String randomSong(){ return commonUtils.choice(trackList); }
	
	/** Turn the music off. */
	public void off(){ this.isEnabled = false; }
	
	/** Turn the music back on. */
	public void on(){
		// Returning here keeps a second playback thread from starting while one may still run.
		if(isEnabled) return;
		
		// Enable first, so the new thread's loop doesn't exit right away.
		this.isEnabled = true;
		
		// Music needs a thread.
		this.musicThread = new Thread(this);
		
		// And a thread needs a job.
		this.musicThread.start();
	}
	
	/** Plays a new song */
	public void changeTrack(String trackName){ changeTrack(trackName, false); }
	
	/** Plays a new song */
	public void changeTrack(String trackName, boolean waitForCurrentToFinish){
		// Requests made while the player turned the music off are dropped; currentSong is left
		// unchanged. Music stopped only for a game or a noise sample starts again.
		if (!isEnabled && !settings.backgroundMusicOn) return;
		
		// Option #1: wait for the song to end, then play the new one
		if(waitForCurrentToFinish){
			
			// Only the name changes here; the song now playing is not interrupted.
			if(hasNoExtension(trackName))
				this.currentSong = makeMP3(trackName);
			else this.currentSong = trackName;
		}
		// Option #2: stop the current song now and change the song
		else{
			// Stop the song
			off();
			
			// The playback loops check isEnabled every 100 ms, so this pause is several polls long
			// and lets the old loop see the stop before on() starts a new thread.
			try{ Thread.sleep(500); }catch(InterruptedException ex){ 
				if (Main.debugErrors) System.out.println(ex); }
			
			// Change the filename
			if(hasNoExtension(trackName))
				this.currentSong = makeMP3(trackName);
			else this.currentSong = trackName;
			
			// And re-enable the music - the thread will start playing.
			on();
		}
	}
	
	/** Flushes the graphics object and will eventually update the speaker icon */
    private void flushGraphics(){ paintComponent(getGraphics()); }
	
	/** Tacks on an mp3 extension */
	private String makeMP3(String old){ return old + ".mp3"; }
	
	/** Add our music folder to the filename. */
	private String addFolder(String old){ return musicFolder + File.separator + old; }
	
	/** This method loads our music and plays it in a continuous loop. It runs in a
	 * background thread for as long as the music is enabled.
	 */
	public void run(){
		// Keep on playing music until the user disables.
		while(isEnabled){
			// Verify that the filename is correct
			verifyFile();
			
			// Find the file
			File soundFile = new File(currentSong);

			// Option 1: play a MIDI file
			if(currentSong.toLowerCase().endsWith(".mid")         || 
			   currentSong.toLowerCase().endsWith(".midi")){
			    
				try { 
					// Load up the sequence and the sequencer
					Sequence sequence = MidiSystem.getSequence(soundFile); 
					Sequencer sequencer = MidiSystem.getSequencer();
			        
					sequencer.open();
					sequencer.setSequence(sequence);
			     
					// And play it
					sequencer.start();
	        
					// Leaves when the user disables the music or when the sequence ends.
					while (isEnabled && sequencer.isRunning()){
						Thread.sleep(100); 
					}
				
					// Clean up
					if(sequencer.isRunning()) sequencer.stop();
					sequencer.close();
				} catch (Exception e){ 
					if (Main.debugErrors) System.out.println("Couldn't play midi at " + soundFile.getAbsolutePath() + "\n" + e); 
				}
			}
			// If we specify our music in MP3 format, it requires different
			// calls to the Player class
			else if (currentSong.toLowerCase().endsWith(".mp3")){
				InputStream inputStream = null;
				
			    // Load the input stream
				try{ inputStream = new FileInputStream(soundFile); } catch (Exception e){ 
					if (Main.debugErrors) e.printStackTrace(); 
					// Returning ends this thread, and isEnabled is left as it is.
					return;
				}
				
				// Set up the player
			    try {
			        // Player.play blocks until the song ends, so it runs on its own thread while
			        // this one polls and can stop early when the music is disabled.
			        myPlayer = new Player(inputStream);
			        final PlayerThread pt = new PlayerThread();
			        pt.start();
			        // A player whose thread has ended without completing has failed.
			        while(isEnabled && !myPlayer.isComplete() && pt.isAlive()){
			        	// Poll every 100 milliseconds
			            Thread.sleep(100);
			        }
			        if (!myPlayer.isComplete())
			        {
			            // Closing the player is what stops its playback and frees the audio device.
			            myPlayer.close();
			            pt.interrupt();
			            myPlayer = null;
			        }
			    }
			    catch(JavaLayerException ex){
			        if (Main.debugErrors) System.out.println(ex);
			    }
			    catch(Exception e){
			        if (Main.debugErrors) System.out.println(e);
			    }
			    finally{
			        try{ inputStream.close(); }catch(IOException e){ if (Main.debugErrors) System.out.println(e); }
			    }
			}
			// Option # 3: play a song that's neither MIDI nor MP3
			else{
				// Open the input stream of raw data
				AudioInputStream audioInputStream = null;
				
				// Get the input stream from the sound file
				try{ audioInputStream = AudioSystem.getAudioInputStream(soundFile); } catch(Exception e){
					if (Main.debugErrors){
						e.printStackTrace();

						if (soundFile.exists()) System.out.println("File at " + soundFile.getAbsolutePath() + " exists but we can't play it.");
						else System.out.println("File doesn't exist.");
					}
					return;
				}
	
				// Prepare the data format
				AudioFormat audioFormat = audioInputStream.getFormat();
				
				SourceDataLine line = null;
				DataLine.Info info = new DataLine.Info(SourceDataLine.class, audioFormat);
				
				// If the audio data format isn't supported, attempt to convert it to
				// 16-bit signed little-endian PCM
				if (!AudioSystem.isLineSupported(info)){
				    // Keeps the sample rate and channel count. For 44100 Hz stereo, each frame
				    // becomes 2 channels × 2 bytes = 4 bytes.
				    AudioFormat            pcm = new AudioFormat(audioFormat.getSampleRate(), 16,audioFormat.getChannels(), true, false);
				    audioInputStream = AudioSystem.getAudioInputStream(pcm, audioInputStream);
				    
				    // Use the format of the converted stream
				    audioFormat = audioInputStream.getFormat();
				    info = new DataLine.Info(SourceDataLine.class, audioFormat);
				}
				
				try{
					// Load the line to play the audio. Again, this can throw all sorts
					// of things, so catch it and handle it again
					line = (SourceDataLine) AudioSystem.getLine(info);
					line.open(audioFormat);
				}
				// This can throw a line unavailable
				catch (LineUnavailableException e){ 
					if (Main.debugErrors) e.printStackTrace(); 
					return;
				}
				catch (Exception e){ 
					if (Main.debugErrors) e.printStackTrace(); 
					return;
				}
	
				// Start the line
				line.start();
				
				int         nBytesRead  = 0;
				// With 16-bit stereo at 44100 Hz, 128 bytes is 32 frames, about 0.7 ms of sound,
				// so isEnabled is checked very often.
				byte[]      abData       = new byte[EXTERNAL_BUFFER_SIZE];
				
			    while (nBytesRead != -1 && isEnabled){
			        try{ nBytesRead = audioInputStream.read(abData, 0, abData.length); }
			        catch (IOException e){ e.printStackTrace(); }
			        // read returns -1 at end of stream; the write is skipped and the loop ends.
			        if (nBytesRead >= 0){
			            line.write(abData, 0, nBytesRead);
			        }
			    }
			    // drain plays whatever is still queued in the line before it is closed.
			    line.drain();
			    line.close();
			    try{ audioInputStream.close(); }catch(IOException e){ if (Main.debugErrors) System.out.println(e); }
	
			}
			
			// Once we're done with our song, name a new one; this thread's loop plays it
			if(isEnabled) playRandomSong(true);
		}
	} // Run()
	
	/** Overrides the paintComponent method to setup the speaker */
    @Override
	protected void paintComponent(Graphics g){
		String picName;
		
		// The icon follows isEnabled, and the file is read again on every paint.
		if (isEnabled) picName = "img"+File.separator+"speakerOn.png";
		else picName = "img"+File.separator+"speakerOff.png";
		
		try{ backgroundImage = ImageIO.read( new File(picName)); } catch(IOException e){  
			if (Main.debugErrors) System.out.println(e+" "+picName); }
		// Without a readable icon nothing is drawn.
		if (backgroundImage == null) return;
		
		// Only the area covered by the icon is cleared, starting at the origin.
		g.clearRect(0, 0, backgroundImage.getWidth(null), backgroundImage.getHeight(null));
		g.drawImage(backgroundImage, 0, 0, backgroundImage.getWidth(null), backgroundImage.getHeight(null), 0, 0, 
				backgroundImage.getWidth(null), backgroundImage.getHeight(null), null);	
	}
	
    /** Checks for an extension */
    private static boolean hasNoExtension(String trackName){
    	
    	if(trackName.indexOf(".") == -1)
    		return true;
    	
    	// A name with no dot counts as having no extension. So does one whose first dot at or
    	// after length - 5 is at index 0 or 1, which needs a name of at most six characters.
    	// "1812" becomes "1812.mp3", and "a.mid" becomes "a.mid.mp3".
    	if(trackName.indexOf(".", trackName.length() - 5) == 1 ||
    	   trackName.indexOf(".", trackName.length() - 5) == 0)
    		return true;
    	
    	return false;
    }
    
	/** Verifies that the file in our music string is really around! */
	private void verifyFile(){
		File f = new File(this.currentSong);
		
		// See if it's there
		if(!f.exists()){
			// "bumblebee.mp3" becomes "music" + File.separator + "bumblebee.mp3".
			this.currentSong = addFolder(this.currentSong);
			f = new File(this.currentSong);
			
			// And, if it doesn't exist, choose a random song
			if(!f.exists()){
				if (Main.debugErrors) System.out.println("File not found at: " + this.currentSong);
				// The random pick, in the music folder, is not checked again in this call.
				this.currentSong = addFolder(randomSong());
			}
		}
	}
	
	/**
	 * Reads the shared myPlayer field when it runs, so myPlayer must be assigned before start().
	 */
	private class PlayerThread extends Thread
	{
	    @Override
	    public void run()
	    {
	        try
	        {
	        	myPlayer.play();
	        }
	        catch (Exception ex) { if (Main.debugErrors) System.out.println(ex); }
	    }
	}
	
}
