package music;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.filechooser.FileFilter;

import javazoom.jl.converter.Converter;
import javazoom.jl.decoder.JavaLayerException;

public class songConverter extends JLabel {
	/*
	 * 40 pixels per second 50 means 8th note = 2/3 seconds $ means dotted note & means triplet note x: means change time signature measure
	 * lines / means beat lines. Every 8 pixels is a beat if measure line not drawn
	 */

	private static final long serialVersionUID = 400L;
	/**
	 * These fields are static and shared by every instance and converter thread. Starting a second
	 * conversion while one runs would overwrite them.
	 */
	private static String inFileName = ""; // holds temporary name of input file when required; static so that other functions (e.g. writer)
											// return the same result;
	private static File inFile = null;
	private static String outFileName = "";
	private static final boolean debug = false;
	private static String error = "";
	private static boolean isRunning = true; // boolean to hold running state of the converter thread
												// if set to false, will slowly wind down process
	private static int midiSize;
	/**
	 * This is the single read index into the byte array built by readFile. It is reset to 0 before
	 * each MIDI parse and by reset().
	 */
	private static int count = 0; // static read position in the file
	private static String[] sharpNotes = { "C", "C#", "D", "D#", "E", "F", "F#", "G", "G#", "A", "A#", "B" };
	private static String[] flatNotes = { "C", "Db", "D", "Eb", "E", "F", "Gb", "G", "Ab", "A", "Bb", "B" };

	private JProgressBar progress = new JProgressBar();
	private JFrame progressBarFrame;
	private static JFrame parent;

	private static double maxRL = 0, minRL = 0, maxNL = 0, minNL = 0;

	/**
	 * The same Windows check controls whether the chooser lists .mp3 and .wav files.
	 */
	private static final boolean mp3wavCapability = System.getProperty("os.name").startsWith("Windows"); // mp3 and wav files are only
																										// offered on Windows

	public static final int pixelsPerSecond = 40;

	/**
	 * Settings values may be fractions such as "1/8". On a parse failure this returns false, and
	 * the limits keep whatever values they already had.
	 */
	public static boolean initializeVars() {
		// Initializes important parameters to be used during song conversion
		// do not just change them every time you run the songConverter since they need to be loaded from user's file
		// returns false if could not import values
		isRunning = true;

		try {
			maxRL = stringToDouble(settings.maxRestLength); // Longest possible rest
			minRL = stringToDouble(settings.minRestLength); // Shortest possible rest

			maxNL = stringToDouble(settings.maxNoteLength); // Longest possible note
			minNL = stringToDouble(settings.minNoteLength); // Shortest possible note
		} catch (Exception e) {
			return false;
		}

		return true;
	}

	public boolean convertSong(JFrame frameParent, int width, int height) {
		initializeVars();
		parent = frameParent;

		JFileChooser chooser = new JFileChooser(); // Brings up a new file chooser to have the user select a file to convert
		chooser.setSize(width, height);
		chooser.setFileFilter(new FileFilter() { // Have the file filter show only those that can be turned into scores
			public boolean accept(File f) { // the file chooser defaults to only showing the extensions we want
				if (f.isDirectory()) {
					return true;
				}

				String n = f.getName().toLowerCase();

				if (n.endsWith(".mid")) {
					return true;
				}

				if (n.endsWith(".midi")) {
					return true;
				}

				if (n.endsWith(".au")) {
					return true;
				}

				if (n.endsWith(".aiff")) {
					return true;
				}

				if (n.endsWith(".aif")) {
					return true;
				}

				if (mp3wavCapability) {
					if (n.endsWith(".mp3")) {
						return true;
					}

					if (n.endsWith(".wav")) {
						return true;
					}
				}

				return false;
			}

			public String getDescription() {
				return "Music Files";
			}
		});
		chooser.setCurrentDirectory(Main.directory);

		switch (chooser.showDialog(parent, "Choose Song to Convert")) {
			case JFileChooser.CANCEL_OPTION:
			case JFileChooser.ERROR_OPTION: // User canceled or something generated an error - just return false
				return false;
			case JFileChooser.APPROVE_OPTION:
				inFileName = chooser.getSelectedFile().getName();
				outFileName = defaultOut(inFileName);
				inFile = chooser.getSelectedFile();
				break;
		}

		if (inFile.getName().toLowerCase().endsWith(".mp3")) {
			inFile = mp3ToWav(inFile);
		} else if (inFile.getName().toLowerCase().endsWith(".aiff") || inFile.getName().toLowerCase().endsWith(".aif")
				|| inFile.getName().toLowerCase().endsWith(".au")) {
			inFile = AiffAuToWav(inFile);
		}
		if (inFile == null) { // the recording could not be made into a WAV file
			return false;
		}

		try {
			Main.song.changeTrack(inFile.getCanonicalPath());
		} catch (IOException ex) {
			if (Main.debugErrors) {
				System.out.println(ex);
			}
		}

		// A maximum of 10 marks the bar as not yet sized. It is replaced by the file size in
		// readFile or by 200 in the WAV path.
		progress = new JProgressBar(0, 10);
		progress.setPreferredSize(new Dimension(250, 20));
		progress.setValue(0);

		String fileName = inFile.getName();

		if (inFile.getName().contains(".")) {
			fileName = inFile.getName().substring(0, inFile.getName().indexOf("."));
		}
		progressBarFrame = new JFrame("Converting " + fileName);
		progressBarFrame.setIconImage(Main.imgIcon);
		progressBarFrame.add(progress);
		progressBarFrame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		progressBarFrame.setSize(500, 100);
		progressBarFrame.setVisible(true);
		progressBarFrame.pack();
		progressBarFrame.setLocationRelativeTo(parent);
		progressBarFrame.addWindowListener(new java.awt.event.WindowListener() {
			public void windowClosed(java.awt.event.WindowEvent e) {
			}

			public void windowOpened(java.awt.event.WindowEvent e) {
			}

			public void windowClosing(java.awt.event.WindowEvent e) {
				isRunning = false;

				// determine if it successfully converted or was canceled
				if (progress.getValue() == progress.getMaximum()) {
					setSuccess(true);
				} else {
					setSuccess(false);
				}

				// add a sleep call so that the other thread actually ends
				try {
					// Gives the converter thread time to see isRunning false before reset clears
					// the shared static state.
					Thread.sleep(100);
				} catch (InterruptedException Ie) {
					if (Main.debugErrors) {
						System.out.println(Ie);
					}
				}
				reset(); // do all the important cleanup
			}

			public void windowDeiconified(java.awt.event.WindowEvent e) {
			}

			public void windowActivated(java.awt.event.WindowEvent e) {
			}

			public void windowDeactivated(java.awt.event.WindowEvent e) {
			}

			public void windowIconified(java.awt.event.WindowEvent e) {
			}
		});

		// The converter thread is built on the calling thread. The MIDI thread takes the bar's
		// Graphics in its constructor.
		if (inFile.getName().toLowerCase().endsWith(".wav")) {
			new Thread(new WAVConverterThread(), "MIDI Decoder").start();
		} else {
			new Thread(new MIDIConverterThread(), "MIDI Decoder").start();
		}

		return true;
	}

	/**
	 * Runs both on cancel and at the end of a conversion. It replaces the bar and clears all
	 * shared static state.
	 */
	public void reset() {
		progress.setEnabled(false);
		progress.setVisible(false);
		progress = null;
		if (progressBarFrame != null) {
			progressBarFrame.dispose();
		}

		inFileName = "";
		outFileName = "";
		error = "";
		midiSize = 0;
		count = 0;
		progress = new JProgressBar();
		inFile = null;
	}

	private void setSuccess(boolean b) {
		if (b) {
			Rectangle bounds = getBounds();
			bounds.width = 530;
			setBounds(bounds);
			setText("<html><font color='#000000'>Success! Convert your Music</font>");
		} else {
			Rectangle bounds = getBounds();
			bounds.width = 380;
			setBounds(bounds);
			setText("<html><font color='#000000'>Convert your Music</font>");
		}
	}

	private void writeError() {
		setSuccess(false);
		JOptionPane.showMessageDialog(parent, "The song could not be saved as " + outFileName + ".", "Sorry", JOptionPane.ERROR_MESSAGE, Main.icoIcon);
	}

	private static void midiError(String e) {
		if (!isRunning) { // If an error occurs after the conversion was canceled, it comes from the cancellation; do not show a
							// message.
			error = "Canceled";
			return;
		}

		isRunning = false;
		if (Main.debugErrors) {
			System.out.println(error);
		}
		JOptionPane.showMessageDialog(parent, "Error parsing MIDI file: " + e, "Sorry", JOptionPane.ERROR_MESSAGE, Main.icoIcon);
	}

	/**
	 * Replaces the last three characters with "txt" under the scores folder. For example,
	 * "song.mid" gives "scores/song.txt". Names of three characters or fewer give "".
	 */
	private static String defaultOut(String input) {
		if (input.length() <= 3) {
			return "";
		}

		try {
			// scores are put in a subfolder of the folder with the program
			return "scores" + File.separator + input.substring(0, input.length() - 3).concat("txt");
		} catch (Exception e) {
			new File("scores").mkdir();
			return defaultOut(input);
		}
	}

	/**
	 * Accepts a whole number ("2") or exactly one fraction ("3/4" gives 0.75). Anything else, such
	 * as "0.5" or "1/2/3", reaches Integer.parseInt and throws NumberFormatException.
	 */
	public static double stringToDouble(String string) throws Exception {
		StringTokenizer s = new StringTokenizer(string, "/"); // Indicating that the / symbol is a number fraction indicator

		final int tokenCount = s.countTokens();

		if (tokenCount != 2) {
			return Integer.parseInt(string); // Return a number if there is no fraction symbol
		}

		final String[] fraction = new String[tokenCount];
		for (int i = 0; i < tokenCount; i++) {
			fraction[i] = s.nextToken(); // Assume ab/cd format
		}

		// The quotient is computed in float precision and then widened to double.
		return (float) Integer.parseInt(fraction[0]) / Integer.parseInt(fraction[1]);
	}

	private File mp3ToWav(File songFile) {
		String newName = songFile.toString();
		// The .wav is written beside the source, named from the path up to its extension.
		newName = newName.substring(0, newName.lastIndexOf(".")) + ".wav";
		Converter myconvert = new Converter();

		// Create the converter instance and execute conversion process
		// Look for file MySong.mp3 and convert into file MySong.wav
		try {
			myconvert.convert(songFile.toString(), newName);
		} catch (JavaLayerException ex) {
			if (Main.debugErrors) {
				System.out.println(ex);
			}
		}

		File wav = new File(newName);
		// A file that could not be decoded leaves no WAV behind.
		if (!wav.exists()) {
			JOptionPane.showMessageDialog(parent, songFile.getPath() + " could not be decoded!", "Whoops!", JOptionPane.INFORMATION_MESSAGE, Main.icoIcon);
			return null;
		}

		return wav;
	}

	private File AiffAuToWav(File inFile) {
		String inputPath = inFile.getName();
		// The output name has no folder, so the WAV is written to the working directory.
		File outFile = new File(inputPath.substring(0, inputPath.lastIndexOf(".")) + ".wav"); // Name of the output WAV file

		try {
			// Determine if the source is already a wave file.
			AudioFileFormat inFileFormat = AudioSystem.getAudioFileFormat(inFile);
			// Returns null when the source is already WAVE.
			if (inFileFormat.getType() == AudioFileFormat.Type.WAVE) {
				return null;
			}

			AudioInputStream inFileAIS = AudioSystem.getAudioInputStream(inFile);

			// Determine if the conversion to a wave file is supported.
			inFileAIS.reset();
			if (!AudioSystem.isFileTypeSupported(AudioFileFormat.Type.WAVE, inFileAIS)) {
				String er = "AIFF conversion of " + inFile.getPath() + " is not currently supported by AudioSystem.";
				if (Main.debugErrors) {
					System.out.println(er);
				}
				JOptionPane.showMessageDialog(parent, er, "Error!", JOptionPane.INFORMATION_MESSAGE, Main.icoIcon);
				return null;
			}

			// Now perform the conversion.
			AudioSystem.write(inFileAIS, AudioFileFormat.Type.WAVE, outFile);
			inFileAIS.close();
			return outFile;
		} catch (IOException e) {
			String er = "Could not input " + inFile.getPath() + "!";
			if (Main.debugErrors) {
				System.out.println(er + " " + e);
			}
			JOptionPane.showMessageDialog(parent, er, "Whoops!", JOptionPane.INFORMATION_MESSAGE, Main.icoIcon);
			return null;
		} catch (Exception e) {
			String er = inFile.getPath() + " is not a supported audio file type!";
			if (Main.debugErrors) {
				System.out.println(er + " " + e);
			}
			JOptionPane.showMessageDialog(parent, er, "Whoops!", JOptionPane.INFORMATION_MESSAGE, Main.icoIcon);
			return null;
		}
	}

	private class WAVConverterThread implements Runnable {
		public void run() {
			generateScoreFromWav(inFile);
		}
	}

	private boolean generateScoreFromWav(File inFile) {
		final boolean debug_function = false;
		double trackLength = length(inFile);

		// Clips of 6 seconds or less are rejected before the external analyzer is started.
		if (trackLength < 6) {
			JOptionPane.showMessageDialog(parent, "Song must be more than 6 seconds long!", "Sorry!", JOptionPane.INFORMATION_MESSAGE, Main.icoIcon);
			return false;
		}

		// The image is pixelsPerSecond (40) pixels per second of audio. For example, 12.5 seconds
		// gives 500.
		int width = (int) (trackLength * pixelsPerSecond);
		if (width == 501) // a width of 501 is bumped to 502
		{
			width++;
		}

		int[] dist = null;
		String distances = "";
		// Generate PNG image of track and load array of note start times

		Graphics progressGraphics = progress.getGraphics();

		try // Call the wavToPng converter
		{
			progress.setMaximum(200);
			progress.setString("Analyzing Song Waveform");
			progress.setValue(1);
			progress.update(progressGraphics);

			String sys = System.getProperty("os.name");
			Process p = null;

			if (sys.startsWith("Windows"))
			// Windows version.
			{
				p = Runtime.getRuntime().exec(Main.directory + File.separator + "Python" + File.separator + "winDist" + File.separator + "wav2png.exe -h 501 -w " + width + ' ' + '"' + inFile.getPath() + '"');
			} else if (sys.startsWith("Mac"))
			// MacOS version.
			{
				p = Runtime.getRuntime().exec("open -a " + Main.directory + File.separator + "Python" + File.separator + "macDist" + File.separator + "wav2png.app -h 501 -w " + width + ' ' + '"' + inFile.getPath() + '"');
			} else {
				throw new IOException("There is no song analyzer for " + sys + ".");
			}

			InputStream pythonOutput = p.getInputStream();
			int ch, brackets = 0;
			String prog = "";

			// exitValue throws while the process is still alive, so the catch branch is the
			// reading path. Once the process has finished, what it printed last is still read the
			// same way, and the loop leaves when nothing is left, or when isRunning is cleared,
			// which also destroys the process.
			while (isRunning) {
				try {
					p.exitValue();
					if (pythonOutput.available() == 0) {
						break;
					}
					throw new IllegalThreadStateException("output left to read");
				} catch (Exception e) {
					ch = pythonOutput.read();

					// Characters inside brackets, except commas, are collected as the
					// space-separated beat distances. Text outside them builds a progress number
					// that is ended by '%'.
					if (ch == '[') {
						brackets++;
					} else if (ch == ']') {
						brackets--;
					} else if (brackets > 0 && ch != ',') {
						distances += (char) ch;
					} else if ((char) ch == '%') {
						try {
							// The first collected character is dropped before parsing. Text that
							// does not parse leaves the bar unchanged.
							progress.setValue(Integer.parseInt(prog.substring(1)));
							progress.update(progressGraphics);
						} catch (Exception e2) {
						} // Will throw an exception if trying to read something that is not a number
						prog = "";
					} else {
						prog += (char) ch;
					}

					if (debug_function) {
						System.out.print((char) ch);
					}
					commonUtils.sleep(5);
				}
			}

			if (!isRunning) {
				p.destroy();
				return false;
			}

			Thread.sleep(100);

			System.out.println(distances);
			// Any token that does not parse as an integer stays 0 in dist.
			String[] distL = distances.split(" ");

			dist = new int[distL.length];
			for (int c = 0; c < dist.length; c++) {
				try {
					dist[c] = Integer.parseInt(distL[c]);
				} catch (Exception e) {
				}
			}
		} catch (IOException ex) {
			if (debug_function) {
				System.out.println(ex);
			}
			JOptionPane.showMessageDialog(parent, "The song could not be analyzed: " + ex.getMessage(), "Sorry!", JOptionPane.INFORMATION_MESSAGE, Main.icoIcon);
			return false;
		} catch (InterruptedException ex) {
			if (debug_function) {
				System.out.println(ex);
			}
		}

		progress.setValue(150);
		progress.update(progressGraphics);

		// spectrum.txt is opened by relative path, so it is looked up in the working directory.
		// Its width only sizes the list.
		amplitudeFile file = new amplitudeFile("spectrum.txt", width);

		return analyzeAndMakeScore(file, debug_function, progressGraphics, dist);
	}

	private boolean analyzeAndMakeScore(amplitudeFile file, boolean debug, Graphics g, int[] bpm) {
		int costToSwitch = 35; // Can fine tune this based on experimental results. Slower songs should have lower values, faster have higher
								// values.

		ArrayList<byte[]> probData = new ArrayList<>(file.size + 10); // arraylist of arrays to hold values
		while (file.hasMoreData() && isRunning) {
			double[] spectrum = file.readLine();
			byte[] data = noteProbability(spectrum);
			probData.add(data);
			if (debug) {
				commonUtils.printArray(data, 4);
			}
		} // read in the note probabilities of every spectrum line

		file.close();

		if (!isRunning) {
			return false;
		}

		progress.setValue(160);
		progress.update(g);

		// big viterbi algorithm, plus a higher bias towards staying on the same note; music in key
		byte[][] probs = commonUtils.byteArrayListToArray(probData);
		byte[][] pointer = new byte[probs.length][probs[0].length];
		int[][] table = new int[probs.length][probs[0].length];

		// Viterbi decoding. table[x][y] is the best total score of any note path that ends on
		// class y at frame x. pointer keeps the previous class on that path, and frame 0 has no
		// predecessor, marked -1.
		for (byte y = 11; y >= 0; y--) // Initial tests
		{
			table[0][y] = probs[0][y];
			pointer[0][y] = (byte) -1;
		}

		for (int x = 1; x < table.length; x++) {
			for (byte y = 11; y >= 0; y--) {
				int maxScore = Integer.MIN_VALUE;
				byte maxIndex = -1;

				for (byte z = 11; z >= 0; z--) {
					int score = probs[x][y] + table[x - 1][z];

					// Each change of note costs costToSwitch (35). A larger value keeps the path
					// on one note longer and gives fewer, longer notes.
					if (y != z) {
						score -= costToSwitch;
					}

					if (score > maxScore) {
						maxScore = score;
						maxIndex = z;
					}
				}

				table[x][y] = maxScore;
				pointer[x][y] = maxIndex;
			}
		}

		if (!isRunning) {
			return false;
		}

		progress.setValue(190);
		progress.update(g);

		int maxScore = Integer.MIN_VALUE;
		byte maxIndex = -1;

		for (byte y = 11; y >= 0; y--) {
			if (table[table.length - 1][y] > maxScore) {
				maxScore = table[table.length - 1][y];
				maxIndex = y;
			}
		}

		byte[] notes = new byte[table.length]; // finally, fill up the notes array
		// The backtrack starts from the best class in the last frame and follows pointer back to
		// frame 0.
		notes[notes.length - 1] = maxIndex; // starting from the final spot, go backwards
		for (int x = notes.length - 2; x >= 0; x--) {
			notes[x] = pointer[x + 1][notes[x + 1]];
		}

		commonUtils.printArray(notes);

		// Combine all the note numbers:
		int[] load = combineNotes(notes); // pairs of note number and length

		musicScore s = new musicScore(); // now, write these notes to a file
		int beatCount = 0;

		// Even entries are pixel distances between beats. 2400 is 40 pixels per second times 60
		// seconds, so a 40-pixel distance gives 60 BPM. Odd entries add bpm[x] / bpm[x-1] beats to
		// the running count. From the second odd entry on, the count is appended before it grows.
		for (int x = 0; x < bpm.length; x++) {
			if (x % 2 == 0) {
				s.appendBPM((int) (2400.0 / bpm[x]));
			} else if (x == 1) {
				beatCount += bpm[x] / (float) bpm[x - 1];
			} else {
				s.appendBPM(beatCount);
				beatCount += bpm[x] / (float) bpm[x - 1];
			}
		}

		if (!isRunning) {
			return false;
		}

		setSuccess(true);
		s.loadIntArray(load);
		s.simplifyTrack();

		if (!s.writeFile(outFileName)) {
			writeError();
		}

		reset();

		return true;
	}

	/**
	 * Run-length encodes the frame classes into (note, frame count) pairs. For example,
	 * [2,2,2,5,5] gives [2,3,5,2]. The array must hold at least one element.
	 */
	private int[] combineNotes(byte[] notes) {
		ArrayList<Integer> v = new ArrayList<>(notes.length / 20);

		byte lastNote = notes[0];
		int lastLength = 1;

		for (int x = 1; x < notes.length; x++) {
			if (notes[x] != lastNote) {
				v.add((int) lastNote);
				v.add(lastLength);
				lastNote = notes[x];
				lastLength = 1;
			} else {
				lastLength++;
			}
		}

		v.add((int) lastNote);
		v.add(lastLength);

		return commonUtils.integerArrayListToArray(v);
	}

	/**
	 * Only spectrum bins 21 to 99 are used. Each bin index maps to 23.34 * x + 2.9846, which is
	 * 493.1 at x = 21 and 2313.6 at x = 99, and is then folded into one of 12 pitch classes.
	 */
	private byte[] noteProbability(double[] spectrum) {
		double[] prob = new double[12]; // set up a 12-size set of values
		short[] ct = new short[12]; // counter for each "bin"

		for (int x = spectrum.length - 1; x >= 0; x--) {
			if (x > 20 && x < 100) // only this range of spectrum bins is used; it cuts low-frequency noise
			{
				int note = returnNote(23.34 * x + 2.9846);
				prob[note] += spectrum[x];
				ct[note]++;
			}
		}

		for (int x = prob.length - 1; x >= 0; x--) {
			// 100 / ct[x] is integer division. For example, a class fed by 6 bins is scaled by 16.
			prob[x] *= 100 / ct[x];
		}

		return commonUtils.toByteArray(commonUtils.standardize(prob)); // get the average of them, and round off
	}

	/**
	 * Reads the WAV header little-endian: bytes 4 to 7 are the RIFF chunk size and bytes 28 to 31
	 * are bytes per second. For example, 1764036 / 176400 gives about 10 seconds.
	 */
	private double length(File f) {
		FileInputStream file = null;
		DataInputStream dis;
		int i;
		int input;
		int fileSize = 0; // gets overridden by value read in
		int bytesPerSecond = 0; // gets overridden by value read in

		try {
			file = new FileInputStream(f);
			dis = new DataInputStream(file);

			try {
				for (i = 0; i <= 31; i++) {
					input = dis.readByte();

					// Java bytes are signed, so 256 is added to turn -128 to -1 back into 128 to
					// 255.
					if (input < 0) {
						input += 256;
					} // Fix signed bytes. Bytes can hold values from 0 - 255.

					if (i >= 4 && i <= 7) {
						fileSize += input * Math.pow(256, i - 4);
					} else if (i >= 28 && i <= 31) {
						bytesPerSecond += input * Math.pow(256, i - 28);
					}
				}
			} catch (Exception e) {
				if (Main.debugErrors) {
					midiError("Error in wav parsing: " + e);
				}
			} finally {
				dis.close();
				file.close();
			}
		} catch (Exception e) {
			if (Main.debugErrors) {
				midiError("File not found: " + e);
			}
		}

		return (float) fileSize / bytesPerSecond;
	}

	/**
	 * The loops halve or double d into (50.44, 100.88], which is one octave, so any positive input
	 * returns 0 to 11. For example, 493.13 folds to 61.64, which returns 2.
	 */
	private static int returnNote(double d) {
		final double A_53 = 50.44;

		while (d > A_53 * 2) {
			d /= 2;
		}

		while (d <= A_53) {
			d *= 2;
		}

		if (d > 95.25) {
			return 10; // Is B Flat
		}
		if (d > 89.905) {
			return 9; // Is A Natural
		}
		if (d > 84.86) {
			return 8; // Is A Flat
		}
		if (d > 80.1) {
			return 7; // Is G Natural
		}
		if (d > 75.6) {
			return 6; // G Flat
		}
		if (d > 71.5) {
			return 5; // F Natural
		}
		if (d > 67.355) {
			return 4; // E natural
		}
		if (d > 63.56) {
			return 3; // E Flat
		}
		if (d > 60.0) {
			return 2; // D Natural
		}
		if (d > 56.635) {
			return 1; // D Flat
		}
		if (d > 53.45) {
			return 0; // C Natural
		}
		if (d > A_53) {
			return 11; // B Natural
		}

		return -1;
	}

	// A class to parse a midi file without needing to import any libraries

	private class MIDIConverterThread implements Runnable {

		private Graphics progressGraphics = null; // going to have to consistently use progress and update
		private StringBuffer currentTrack;

		MIDIConverterThread() {
			isRunning = true;
			progressGraphics = progress.getGraphics();
		}

		public void run() {
			int BPM = 0;
			ArrayList<Integer> BPMarray = new ArrayList<>();

			int midiType = -1, numTracks = -1, ticksPerBeat = -1, framesPerSecond = -1, ticksPerFrame = -1;
			int notePlaying = -1, channel; // should match action byte for the end note
			Double notePlayingTime = (double) 0;
			Double sysTime = (double) 0;
			int noteNum, noteVelocity = 0;
			Double lastNoteEndTime = (double) 0;
			boolean sharps = true; // flat when false
			String[] allTracks = null; // string of all midi data in the original file
			String[] trackInstruments = null;
			int[] channelInst = new int[16]; // used to hold which instruments are on which channels; used to decide which note to make into
												// the score. channel 9 is percussion and is left out
			int velocity, lastNoteInst = 127; // applause
			String runningStatus = null; // status byte of the last channel event

			count = 0;
			// Read in the raw data of the file

			String[] store = readFile(inFile);

			// store holds each file byte as a two-digit lowercase hex string, so every byte
			// comparison here must use lowercase digits.
			if (store[count++].equals("4d") && store[count++].equals("54") && store[count++].equals("68") && store[count++].equals("64")) // MThd
			{
				if (store[count++].equals("00") && store[count++].equals("00") && store[count++].equals("00")
						&& store[count++].equals("06")) // MThd is followed by an extra 4 bytes indicating the length of the header. This is
														// practically always 6.
				{
					/*
					 * At the very least, the byte after has to be 00;
					 * 
					 * There can be more data in the header, but it all gets thrown out, so skip it
					 */

					if (!store[count++].equals("00")) // more unacceptable stuff
					{
						error = "Error reading MIDI Type!";
						midiError(error);
						return;
					}
					midiType = Integer.parseInt(store[count++], 16);

					// The track count is a big-endian 16-bit value. For example, 00 02 gives 0*256
					// + 2 = 2.
					numTracks = Integer.parseInt(store[count++], 16) * 256 + Integer.parseInt(store[count++], 16);

					// The division word is split into two 8-character bit strings. With a leading
					// 0 the other 15 bits are ticks per beat. For example, 01 e0 gives
					// "000000111100000" = 480. Otherwise the first byte's low 7 bits are frames
					// per second and the second byte is ticks per frame.
					String Byte1 = int2bin(Integer.parseInt(store[count++], 16)), Byte2 = int2bin(Integer.parseInt(store[count++], 16));
					if (Byte1.charAt(0) == '0') {
						ticksPerBeat = Integer.parseInt(Byte1.substring(1, 8).concat(Byte2), 2); // if first bit is 0, other 7 and next 8
																									// are ticks/beat
					} else {
						framesPerSecond = Integer.parseInt(Byte1.substring(1, 8), 2); // else, frames per second and ticks per frame
						ticksPerFrame = Integer.parseInt(Byte2, 2);
					}

					// now that the basic stuff is out of the way, on to those pesky tracks
					for (int track = 1; track <= numTracks; track++) {
						if (!isRunning) {
							error = "Canceled";
							return;
						}

						currentTrack = new StringBuffer();
						// Each track's delta times count from its own start.
						sysTime = (double) 0;
						lastNoteEndTime = (double) 0;
						runningStatus = null;

						// Scans forward byte by byte to the next "4d". Any bytes between chunks
						// are passed over, and the method stops once the scan runs past the file
						// size.
						while (!store[count++].equals("4d")) // Advance to next track
						{
							if (count > midiSize) // Once it reaches the end of the file, just stop
							{
								return;
							}
						}

						if (!store[count++].equals("54") || !store[count++].equals("72") || !store[count++].equals("6b")) {
							error = "Track data marker did not appear 'MTrk'.";
							midiError(error);
							break;
						} // Error in MTrk header

						// Next 4 bytes tell the number of data bytes in the MTrk chunk
						int numBytes = Integer.parseInt(store[count++].concat(store[count++]).concat(store[count++]).concat(store[count++]), 16);

						// Tells how many more bytes to read until the track is over
						int stop = numBytes + count - 4;

						// Individual tracks are decoded below

						while (count <= stop && isRunning) {
							// The bar is only refreshed when count lands on a multiple of 50.
							if (count % 50 < 1) {
								progress.setValue(count);
								progress.update(progressGraphics);
							}
							try {
								Thread.sleep(0, 100);
							} catch (InterruptedException ex) {
							}

							// Read the next bytes to determine how much in delta time to add

							int time; // The amount of midi delta ticks that have passed since the last message
							// A delta time is at most four bytes. The fourth byte is read as the
							// final one whatever its top bit, so the count always advances by one
							// to four bytes.
							if (Integer.parseInt(store[count], 16) > 127) // If the most significant bit is 1, then the next byte must be
																			// read
							{
								int n1 = Integer.parseInt(store[count], 16);
								count++;

								if (Integer.parseInt(store[count], 16) > 127) {
									int n2 = Integer.parseInt(store[count], 16);
									count++;

									if (Integer.parseInt(store[count], 16) > 127) // TODO: make more efficient
									{
										int n3 = Integer.parseInt(store[count], 16);
										count++;

										time = midiDecTime2normalTime(new int[] { n1, n2, n3, Integer.parseInt(store[count++], 16) });
									} else {
										time = midiDecTime2normalTime(new int[] { n1, n2, Integer.parseInt(store[count++], 16) });
									}
								} else {
									time = midiDecTime2normalTime(new int[] { n1, Integer.parseInt(store[count++], 16) });
								}
							} else {
								time = midiDecTime2normalTime(new int[] { Integer.parseInt(store[count++], 16) });
							}

							Double deltaTime; // Converted delta time
							if (time != 0 && ticksPerBeat != -1) // if you used ticks/beat and there was a nonzero value
							{
								// With ticks per beat known, time becomes beats. For example, 240
								// ticks at 480 ticks per beat is 0.5, so sysTime and every note
								// and rest length are counted in beats.
								deltaTime = (double) time / ticksPerBeat;
							} else {
								deltaTime = (double) time;
							}

							sysTime += deltaTime;
							// End delta time measurement
							String actionByte = store[count++];
							// A data byte (below 80) where the status byte belongs repeats the last
							// channel event's status (running status), and is read again as data.
							if (actionByte.charAt(0) < '8' && runningStatus != null) {
								actionByte = runningStatus;
								count--;
							} else if (actionByte.charAt(0) != 'f') {
								runningStatus = actionByte;
							}
							switch (actionByte.charAt(0)) {
								case '9': // Note on Event

									noteNum = Integer.parseInt(store[count++], 16);
									channel = Integer.parseInt(String.valueOf(actionByte.charAt(1)), 16);
									velocity = Integer.parseInt(store[count++], 16);

									// Only one note is tracked at a time, which reduces the file
									// to a single melodic line. A gap since the last note end is
									// written as a rest before the new note starts.
									if (notePlaying == -1 && velocity != 0) // if not playing a note; velocity 0 ends a note
									{
										addRest(sysTime, lastNoteEndTime);

										lastNoteEndTime = sysTime;

										if (channel == 9) // percussion; ignore
										{
											// Percussion notes are never tracked. The rest before
											// them is still written, and lastNoteEndTime has
											// already moved to this time.
											continue;
										}

										notePlaying = noteNum; // take note that we have started a note
										notePlayingTime = sysTime; // and keep the time of that note
										noteVelocity = velocity; // save the velocity of that note
										lastNoteInst = channelInst[channel];
									} else {
										// A note-on with velocity 0 is the standard MIDI form of a
										// note-off. Only the note currently held is ended by it.
										if (velocity == 0) // send note off event with 0 velocity --> note ended
										{
											if (noteNum == notePlaying) // as coded, it ends whatever it is currently playing with this
																		// number; playing the same note twice not supported
											{
												addNote(sysTime, notePlayingTime, notePlaying, sharps);

												notePlaying = -1; // reset status
												noteVelocity = 0;
												lastNoteEndTime = sysTime;
												lastNoteInst = -1;
											}
										} else // replace as fit - attempt to encode most important parts
										{
											// An overlapping note replaces the held one only when
											// getFitness prefers it. The held note is first
											// written with the length it had so far.
											if (channel != 9 && getFitness(noteNum, notePlaying, velocity, noteVelocity, channelInst[channel], lastNoteInst)) { // percussion never replaces a note
												addNote(sysTime, notePlayingTime, notePlaying, sharps);

												notePlaying = noteNum; // set status to replace note that has finished with the new
																		// note that has
																		// started
												notePlayingTime = sysTime;
												noteVelocity = velocity;
												lastNoteInst = channelInst[channel];
											}
										}
									}

									break;
								case '8': // Note off event (a note has stopped playing) (ex 80 3C 40)
									noteNum = Integer.parseInt(store[count++], 16);
									velocity = Integer.parseInt(store[count++], 16);
									channel = Integer.parseInt(String.valueOf(actionByte.charAt(1)), 16);

									if (notePlaying == -1 || noteNum != notePlaying) // note that hasn't been started, or played by
																						// another
																						// instrument/channel that
																						// shouldn't be released
									{
										break;
									}

									addNote(sysTime, notePlayingTime, notePlaying, sharps);

									notePlaying = -1; // reset status
									noteVelocity = 0;
									lastNoteEndTime = sysTime;
									lastNoteInst = -1;

									break;
								// Events that are not used still consume their data bytes, so the
								// next delta time is read from the right position.
								case 'b': // Controller - unsupported
									channel = Integer.parseInt(String.valueOf(actionByte.charAt(1)), 16);
									noteNum = Integer.parseInt(store[count++], 16);
									velocity = Integer.parseInt(store[count++], 16);

									break;
								case 'a': // Polyphonic Pressure - ignored
									noteNum = Integer.parseInt(store[count++], 16);
									channel = Integer.parseInt(String.valueOf(actionByte.charAt(1)), 16);
									velocity = Integer.parseInt(store[count++], 16);

									break;
								case 'c': // Program Change
									channel = Integer.parseInt(String.valueOf(actionByte.charAt(1)), 16);
									int num = Integer.parseInt(store[count++], 16);

									getInstrument(num);
									// Records the program per channel, so later notes on that
									// channel are weighed by that instrument's priority.
									channelInst[channel] = num;

									break;
								case 'd': // Channel Pressure (for entire channel)
									channel = Integer.parseInt(String.valueOf(actionByte.charAt(1)), 16);
									velocity = Integer.parseInt(store[count++], 16);

									break;
								case 'e': // Pitch bend
									channel = Integer.parseInt(String.valueOf(actionByte.charAt(1)), 16);

									int pitchBend = Integer.parseInt(store[count++], 16) * Integer.parseInt(store[count++], 16) - 8192;

									break;
								case 'f': // Meta-Event (action byte is 'ff')
									if (actionByte.charAt(1) == 'f') {
										switch (Integer.parseInt(store[count++], 16)) {
											case 0: // Sequence Number, not important
												int skip = Integer.parseInt(store[count++], 16);
												count += skip; // Skip through these bytes
												break;
											case 1: // Text
											case 2: // Copyright
											case 3: // Track Name
											case 4: // Instrument Name
												String instrumentName = "";

												skip = Integer.parseInt(store[count++], 16);

												for (int nn = skip; nn > 0; nn--) {
													instrumentName += store[count++];
												}

												// Convert to ASCII
												instrumentName = decodeHexString(instrumentName);

												if (trackInstruments == null) {
													trackInstruments = new String[numTracks];
												}
												trackInstruments[track - 1] = instrumentName;

												break;
											case 5: // Lyric
											case 6: // Marker
											case 7: // Cue Point, not important
												skip = Integer.parseInt(store[count++], 16);
												count += skip;

												break;
											case 47: // End of track
												// The end-of-track type 0x2f = 47 is followed by a
												// length byte of 00.
												if (!store[count++].equals("00")) // "End of track" is followed by one more separator byte
												{
													error = "Track header did not end at the appropriate time.  Error in byte " + count;
													midiError(error);
												}

												break;
											case 81: // Tempo
												skip = Integer.parseInt(store[count++], 16);

												// Convert time from MPPQN to BPM
												String bpm = "" + store[count++] + store[count++] + store[count++];
												// The tempo meta-event holds microseconds per
												// quarter note in three bytes. For example, 07 a1 20
												// = 500000 gives 60000000 / 500000 = 120 BPM. Each
												// tempo adds a pair to BPMarray: the BPM, then the
												// whole-beat position where it starts.
												BPM = 60000000 / Integer.parseInt(bpm, 16);
												BPMarray.add(BPM);
												BPMarray.add(sysTime.intValue());

												// Only used for SMPTE timing. It is derived from the
												// first tempo event and is not recomputed for later
												// ones.
												if (ticksPerBeat == -1) // Specify framesPerSecond & ticksPerFrame, but NOT ticksPerBeat. Have to compute
																		// ticksPerBeat.
												{
													ticksPerBeat = (framesPerSecond * ticksPerFrame * 60) / BPM;
												}

												break;
											case 88: // Time signature
												skip = Integer.parseInt(store[count++], 16);

												if (skip != 4) // skip should always be 4
												{
												}

												// The four time-signature data bytes are skipped
												// whatever the length byte says.
												count += 4;

												break;
											case 89: // Key Signature
												skip = Integer.parseInt(store[count++], 16);

												if (skip != 2) // skip should always be 2
												{
												}

												int numSharps = Integer.parseInt(store[count++], 16);
												count++; // skip the major/minor byte

												// The key byte is signed. 0 to 7 counts sharps, and
												// 249 to 255 stand for -7 to -1 flats, so 253
												// becomes -3 and names are spelled with flats.
												// Values from 8 to 248 leave the previous spelling
												// as it was.
												if (numSharps <= 7) // positive means # key signature, negative means b
												{
													sharps = true;
												} else {
													if (numSharps >= 249) // b key signature = 255-number+1
													{
														numSharps -= 256;

														sharps = false;
													}
												}
												break;
											default: // Unknown type indicator
												skip = Integer.parseInt(store[count++], 16); // skip is byte following delta time
																								// usually
												count += skip; // skip is the number of additional bytes to skip
												break;
										}
									} else {
										error = "Error in action byte; byte number " + count + ".";
										midiError(error);
									}
									break;
							}
						}

						if (allTracks == null) {
							allTracks = new String[numTracks];
						}
						allTracks[track - 1] = currentTrack.toString(); // Add current track
						currentTrack = new StringBuffer();

						if (trackInstruments == null) {
							// This only happens if the file doesn't list the track names
							trackInstruments = initialize(numTracks);
						} else if (trackInstruments[track - 1] == null) {
							// Other tracks are named but this one is not
							trackInstruments[track - 1] = initialize(numTracks)[track - 1];
						}
					}

					// All tracks are decoded
					if (!isRunning) {
						return;
					}

					// Ask user which track to use
					try {
						// Clearing isRunning before the dialogs ends the part that can be canceled,
						// and from here on midiError shows no message.
						isRunning = false;
						Thread.sleep(50); // isRunning is false, so the conversion can no longer be canceled
						int index = chooseTrack(trackInstruments, allTracks); // Tag track name, pick which to read
						musicScore score = (index == -1) ? null : buildTrack(allTracks[index]);
						if (score == null) // user canceled the track choice or the transposition
						{
							Rectangle bounds = getBounds();
							bounds.width = 550;
							setBounds(bounds);
							setText("<html><font color='#000000'>Canceled. Convert your Music</font>");
							return;
						}

						score.loadMIDIBPM(BPMarray);
						score.simplifyTrack();
						if (score.writeFile(outFileName)) { // Creates a new music score
							setSuccess(true);
						} else {
							writeError();
						}

						reset(); // some cleanup; the converter is done
					} catch (InterruptedException e) {
					}
				} else {
					error = "Improperly-sized header.";
					midiError(error);
				}
			} else {
				error = "Header did not start with MThd - not a midi file.";
				midiError(error);
			}
		}

		/**
		 * Every two hex digits become one byte, decoded with the platform default charset. For
		 * example, "4869" gives "Hi". An odd trailing digit is ignored, and null or empty input
		 * returns null.
		 */
		private String decodeHexString(String hexText) {
			String decodedText = null;
			String chunk = null;

			if (hexText != null && hexText.length() > 0) {
				int numBytes = hexText.length() / 2;

				byte[] rawToByte = new byte[numBytes];
				int offset = 0;

				for (int i = 0; i < numBytes; i++) {
					chunk = hexText.substring(offset, offset + 2);
					offset += 2;

					rawToByte[i] = (byte) (Integer.parseInt(chunk, 16) & 255);
				}

				decodedText = new String(rawToByte);
			}

			return decodedText;
		}

		/**
		 * Turns the whole file into two-character lowercase hex strings. The loop ends on the
		 * EOFException thrown at end of file. If the file cannot be opened, the result is an empty
		 * array.
		 */
		private String[] readFile(File f) {
			StringBuffer sb = new StringBuffer();
			FileInputStream file = null;
			DataInputStream dis;
			int input;

			try {
				file = new FileInputStream(f);
				midiSize = file.available();
				// 10 is the placeholder maximum set in convertSong. Only then is the bar rescaled
				// to the file size, so count can drive it directly.
				if (progress.getMaximum() == 10) {
					progress.setMaximum(midiSize);
				}

				dis = new DataInputStream(file);

				try {
					while (true) // read until error occurs
					{
						input = dis.readByte();

						if (input < 0) {
							input += 256;
						} // Fix signed bytes. Bytes can hold values from 0 - 255.

						if (input < 16) {
							sb.append("0");
						}

						sb.append(Integer.toHexString(input));
					}
				} catch (Exception e) {
					dis.close();
					file.close();
				}
			} catch (Exception e) {
				midiError("File not found: " + e);
			}

			String hexData = sb.toString();
			sb = null; // release the buffer

			String[] hexArray = new String[hexData.length() / 2];

			for (int i = 0, s = hexData.length() / 2; i < s; i++) {
				hexArray[i] = hexData.substring(2 * i, 2 * (i + 1)); // split to array
			}

			return hexArray;
		}

		/**
		 * Always returns exactly 8 characters, most significant bit first, so charAt(0) is bit 7.
		 * For example, 1 gives "00000001".
		 */
		private String int2bin(int n) { // helper methods
			String s = "";

			for (int y = 7; y > -1; y--) // the 8 bits of the byte, most significant first
			{
				s = s.concat(Integer.toString((n >> y) & 1));
			}

			return s;
		}

		/**
		 * Decodes a MIDI variable-length delta time. Every byte except the last has bit 7 set, so
		 * 128 is subtracted and the 7 remaining bits are shifted up 7 places for each byte that
		 * follows. For example, 0x81 0x00 gives 1*128 + 0 = 128, and 0xFF 0x7F gives 127*128 + 127
		 * = 16383.
		 */
		private int midiDecTime2normalTime(int[] n) {
			int l = n.length - 1;
			int t = 0;

			for (int i = 0; i < l; i++) {
				t += (n[i] - 128) * ((int) Math.pow(2, 7 * (l - i)));
			}

			t += n[l];

			return t;
		}

		// Code to parse tracks

		private String[] initialize(int numTracks) {
			String[] tracks = new String[numTracks];
			for (int ii = numTracks - 1; ii >= 0; ii--) {
				// Default labels are 0-based: "Track 0", "Track 1" and so on.
				tracks[ii] = "Track " + ii;
			}

			return tracks;
		}

		private boolean areNoNotes(String s) {
			String notes = "ABCDEFG";
			for (int xx = s.length() - 1; xx >= 0; xx--) {
				if (notes.indexOf(s.charAt(xx)) != -1) {
					return false;
				} // Note found!
			}

			return true;
		}

		private int chooseTrack(String[] t, String[] scores) {
			int[] tv = new int[t.length]; // evaluation of the track based on these requirements
			String[] list = t.clone();

			for (int aa = tv.length - 1; aa >= 0; aa--) {
				// Tracks shorter than 20 characters, or with no note letter A to G, are rated 0.
				if (scores[aa].length() < 20 || areNoNotes(scores[aa])) {
					tv[aa] = 0;
				} else {
					String inst = t[aa].toLowerCase();

					// evaluation for if it can resemble the default instrument
					int default_instrument = commonUtils.greatestCommonSubsequence(inst, Main.instList[settings.defaultInstrument].toLowerCase());
					// evaluation for if it resembles the file name rather than something without a name, like "track 1"
					int file_name = commonUtils.greatestCommonSubsequence(inst, inFileName.toLowerCase());

					int solo = commonUtils.greatestCommonSubsequence(inst, "solo"); // is the track titled "solo"?

					double[] track_data = scoreTrack(scores[aa]);
					double mean_pitch = track_data[0];
					double stdev_pitch = track_data[1];
					double mean_length = track_data[2];
					double stdev_length = track_data[3] / track_data[2]; // divide to get CV rather than just stdev; we want to determine
																			// relative, not absolute difference
					double mean_interval = track_data[4];
					double stdev_interval = track_data[5];
					double length = track_data[6];

					// Each name-similarity match is weighted by 10. The statistics add a smaller
					// amount based on how close pitch, length and interval are to the fixed
					// targets.
					tv[aa] = (int) (10 * (default_instrument + file_name + solo) + 10 - (Math.abs(68 - mean_pitch) / 3) + stdev_pitch / 2 + ((Math.abs(1 - mean_length)) * 5) - ((Math.abs(1.3 - stdev_length)) * 2) + 10 - (Math.abs(6 - 2 * mean_interval) + 10 - ((Math.abs(5.5 - stdev_interval)) * 2) + Math.sqrt(length) / 2));
				}
			}

			// sort the track selection in decreasing order of rating (selection sort)
			for (int bb = 0; bb < tv.length; bb++) {
				int max = bb;
				for (int scan = bb + 1; scan < list.length; scan++) {
					if (tv[scan] > tv[max]) {
						max = scan;
					}
				}

				int temp = tv[max];
				tv[max] = tv[bb];
				tv[bb] = temp;

				String temp2 = list[bb];
				list[bb] = list[max];
				list[max] = temp2;
			}

			// A single track is taken without showing a dialog.
			if (list.length == 1) {
				return 0;
			}

			String x = (String) JOptionPane.showInputDialog(parent, "Which track would you like to generate a song for?", "Track Selection", JOptionPane.QUESTION_MESSAGE, Main.icoIcon, list, list[0]);

			if (x == null) {
				return -1;
			}

			// The chosen label is looked up in the unsorted t, so the index matches allTracks.
			int selection = commonUtils.indexOf(x, t);

			return selection;
		}

		private double[] scoreTrack(String t) // will return a massive array of doubles
		{
			// take out the title of the score, if it exists
			try {
				// When the text starts with two digits, the first token is treated as a title and
				// removed.
				Integer.parseInt(t.substring(0, 2)); // track starts with a number; cut off the title
				t = t.substring(t.indexOf(" ") + 1);
			} catch (Exception e) {
			}

			// alternating pitch and length tokens
			String[] s = t.split(" ");

			int[] p = new int[s.length / 2]; // holds pitches
			int rests = 0;
			double[] lengths = new double[s.length / 2];

			for (int x = s.length - 1; x >= 0; x--) {
				try {
					// Tokens alternate pitch and length: even indexes are pitches, odd ones are
					// lengths, and a pitch of -1 marks a rest.
					if (x % 2 == 1) // parsing length
					{
						lengths[(x - 1) / 2] = stringToDouble(s[x]);
					} else // parsing pitch
					{
						int st = gameCanvas.stringtoMidi(s[x]);
						if (st == -1) {
							rests++;
						} // part of rest, exclude from interval average though
						p[x / 2] = st;
					}
				} catch (Exception e) {
				}
			}

			int[] pitches = new int[p.length - rests];
			rests = 0; // parse pitches, without rests
			for (int aaa = 0; aaa < p.length; aaa++) {
				if (p[aaa] == -1) {
					rests++;
				} else {
					pitches[aaa - rests] = p[aaa];
				}
			}

			// get interval
			int[] intervals = new int[pitches.length - 1];
			for (int x = intervals.length - 1; x >= 0; x--) {
				intervals[x] = Math.abs(pitches[x + 1] - pitches[x]);
			}

			double mean_pitch = commonUtils.avg(pitches);
			double stdev_pitch = commonUtils.standardDev(pitches, mean_pitch);

			double mean_length = commonUtils.avg(lengths); // TODO: Ideal length?
			double stdev_length = commonUtils.standardDev(lengths, mean_length); // TODO: Ideal stdev?

			double mean_interval = commonUtils.avg(intervals);
			double stdev_interval = commonUtils.standardDev(intervals, mean_interval);

			return new double[] { mean_pitch, stdev_pitch, mean_length, stdev_length, mean_interval, stdev_interval, pitches.length };
		}

		/**
		 * The length is in beats. Lengths between minNL and maxNL are written as they are. Longer
		 * ones are reduced modulo maxNL; for example, with maxNL 4 and minNL 1/8, a length of 9
		 * gives 1. When the remainder is not above minNL it is added instead, so 8.05 becomes 8.1.
		 * Lengths up to minNL are merged into the previous token.
		 */
		private void addNote(double sysTime, double notePlayingTime, int noteNum, boolean sharps) {
			if (sysTime - notePlayingTime > minNL) {
				if (sysTime - notePlayingTime < maxNL) {
					currentTrack.append(midiToString(noteNum, sharps)).append(" ").append(commonUtils.doubleToStringFraction(sysTime - notePlayingTime)).append(" ");
				} else {
					double newTime = sysTime - notePlayingTime;

					if (newTime % maxNL > minNL) {
						newTime = newTime % maxNL;
					} else {
						newTime += newTime % maxNL;
					}

					currentTrack.append(midiToString(noteNum, sharps)).append(" ").append(commonUtils.doubleToStringFraction(newTime)).append(" ");
				}
			} else // Too small to record - so, just append this note's length onto the old note
			{
				currentTrack = addShortToOld(currentTrack, sysTime, notePlayingTime);
			}
		}

		private String midiToString(int i, boolean sharps) {
			if (sharps) {
				// The octave is i / 12 - 1, so 60 is C4 and 69 is A4.
				return sharpNotes[i % 12].concat(Integer.toString((i / 12) - 1)); // note name followed by octave
			} else {
				return flatNotes[i % 12].concat(Integer.toString((i / 12) - 1));
			}
		}

		/**
		 * Rests follow the same length rules as addNote, using minRL and maxRL, and are written as
		 * "_" tokens.
		 */
		private void addRest(double sysTime, double lastNoteEndTime) {
			// Find the length of the rest
			if (sysTime - lastNoteEndTime > minRL) {
				if (sysTime - lastNoteEndTime < maxRL) {
					currentTrack.append("_ ").append(commonUtils.doubleToStringFraction((sysTime - lastNoteEndTime))).append(" ");
				} else {
					double newTime = sysTime - lastNoteEndTime;
					if (newTime % maxRL > minRL) {
						newTime = newTime % maxRL;
					} else {
						newTime += newTime % maxRL;
					}

					currentTrack.append("_ ").append(commonUtils.doubleToStringFraction(newTime)).append(" ");
				}
			} else // too small to record; just add onto the old note
			{
				currentTrack = addShortToOld(currentTrack, sysTime, lastNoteEndTime);
			}
		}

		/**
		 * Walks back from just before the trailing space to read the last token, which is a
		 * length. The short duration is added to that token. For example, "C4 1/2 " with an extra
		 * 0.25 gets its last token replaced by 0.75, formatted by doubleToStringFraction.
		 */
		private StringBuffer addShortToOld(StringBuffer currentTrack, Double sysTime, Double notePlayingTime) {
			String t = "";
			int count = currentTrack.length() - 2; // the last space that was added
			while (count >= 0 && currentTrack.charAt(count) != ' ') {
				t = currentTrack.charAt(count--) + t; // move backward and build the value of the last note
			}

			// With count 0 the only text is one token with no space before it, so there is no
			// earlier length to extend.
			if (count == 0) {
				return currentTrack; // first actual note in the track hit and no spaces
			}

			try {
				double x = stringToDouble(t); // try to get the last note
				String beforeLastLength = currentTrack.substring(0, count + 1);
				currentTrack = new StringBuffer();
				currentTrack.append(beforeLastLength).append(commonUtils.doubleToStringFraction(x + sysTime - notePlayingTime)).append(" ");
			} catch (Exception ex) {
				if (Main.debugErrors) {
					System.out.println(ex);
				}
			}

			return currentTrack;
		}

		private musicScore buildTrack(String trk) {
			musicScore newScore = new musicScore();
			newScore.loadText(trk);
			newScore.countScoreToTimeScore();

			newScore.concertAndDisplayTranspose(0, 0);
			String[] range = newScore.range();
			Object[] list = commonUtils.rangeObj(-20, 21);
			Object tpose = JOptionPane.showInputDialog(parent, "Current range is from " + range[0] + " to " + range[1] + ".  How much would you like to transpose?", "Track Generation", JOptionPane.QUESTION_MESSAGE, Main.icoIcon, list, list[20]);
			if (tpose == null) { // user canceled the transposition
				return null;
			}
			newScore.concertAndDisplayTranspose(Integer.parseInt(tpose.toString()), 0);

			return newScore;
		}

		private boolean getFitness(int newNote, int oldNote, int newV, int oldV, int newInst, int oldInst) // if the new note is "better"
																											// than the old one
		{
			String[] newInstStr = getInstrument(newInst);
			String[] oldInstStr = getInstrument(oldInst);

			// The score is velocity + 10 * instrument priority + note / 20. For example, velocity
			// 100 on priority 10 with note 60 scores 100 + 100 + 3 = 203, and velocity 90 on
			// priority 8 with note 72 scores 90 + 80 + 3 = 173. On a tie the new note wins.
			if (oldV + 10 * (Integer.parseInt(oldInstStr[1])) + (oldNote / 20) > newV + 10 * Integer.parseInt(newInstStr[1]) + (newNote / 20)) {
				return false;
			}

			return true; // if old note might be worse than new note, say that the new note is better
		}

		private String[] getInstrument(int x) {
			int priority = 0;
			String inst = "";

			// A program number of -1, used after a note ends, becomes 0 and matches no case. The
			// result is an empty name with priority 0, the same as instruments listed without a
			// priority.
			x++; // program numbers are 0-based, the list below is 1-based

			switch (x) // General MIDI instrument list
			{
				case 1:
					inst = "Acoustic Grand Piano";
					priority = 10;
					break;
				case 2:
					inst = "Bright Acoustic Piano";
					priority = 10;
					break;
				case 3:
					inst = "Electric Grand Piano";
					priority = 8;
					break;
				case 4:
					inst = "Honky-tonk Piano";
					priority = 4;
					break;
				case 5:
					inst = "Electric Piano 1";
					priority = 6;
					break;
				case 6:
					inst = "Electric Piano 2";
					priority = 6;
					break;
				case 7:
					inst = "Harpsichord";
					priority = 7;
					break;
				case 8:
					inst = "Clavinet";
					priority = 5;
					break;
				case 9:
					inst = "Celesta";
					priority = 5;
					break;
				case 10:
					inst = "Glockenspiel";
					priority = 2;
					break;
				case 11:
					inst = "Music Box";
					priority = 3;
					break;
				case 12:
					inst = "Vibraphone";
					priority = 4;
					break;
				case 13:
					inst = "Marimba";
					priority = 3;
					break;
				case 14:
					inst = "Xylophone";
					priority = 3;
					break;
				case 15:
					inst = "Tubular Bells";
					priority = 4;
					break;
				case 16:
					inst = "Dulcimer";
					priority = 3;
					break;
				case 17:
					inst = "Drawbar Organ";
					priority = 7;
					break;
				case 18:
					inst = "Percussive Organ";
					priority = 1;
					break;
				case 19:
					inst = "Rock Organ";
					priority = 3;
					break;
				case 20:
					inst = "Church Organ";
					priority = 6;
					break;
				case 21:
					inst = "Reed Organ";
					priority = 5;
					break;
				case 22:
					inst = "Accordion";
					priority = 4;
					break;
				case 23:
					inst = "Harmonica";
					priority = 5;
					break;
				case 24:
					inst = "Tango Accordion";
					priority = 5;
					break;
				case 25:
					inst = "Acoustic Guitar (nylon)";
					priority = 6;
					break;
				case 26:
					inst = "Acoustic Guitar (steel)";
					priority = 6;
					break;
				case 27:
					inst = "Electric Guitar (jazz)";
					priority = 6;
					break;
				case 28:
					inst = "Electric Guitar (clean)";
					priority = 6;
					break;
				case 29:
					inst = "Electric Guitar (muted)";
					priority = 6;
					break;
				case 30:
					inst = "Overdriven Guitar";
					priority = 7;
					break;
				case 31:
					inst = "Distortion Guitar";
					priority = 6;
					break;
				case 32:
					inst = "Guitar harmonics";
					priority = 6;
					break;
				case 33:
					inst = "Acoustic Bass";
					priority = 4;
					break;
				case 34:
					inst = "Electric Bass(finger)";
					priority = 4;
					break;
				case 35:
					inst = "Electric Bass(pick)";
					priority = 4;
					break;
				case 36:
					inst = "Fretless Bass";
					priority = 4;
					break;
				case 37:
					inst = "Slap Bass 1";
					priority = 3;
					break;
				case 38:
					inst = "Slap Bass 2";
					priority = 3;
					break;
				case 39:
					inst = "Synth Bass 1";
					priority = 4;
					break;
				case 40:
					inst = "Synth Bass2";
					priority = 4;
					break;
				case 41:
					inst = "Violin";
					priority = 8;
					break;
				case 42:
					inst = "Viola";
					priority = 7;
					break;
				case 43:
					inst = "Cello";
					priority = 6;
					break;
				case 44:
					inst = "Contrabass";
					priority = 6;
					break;
				case 45:
					inst = "Tremolo Strings";
					priority = 7;
					break;
				case 46:
					inst = "Pizzicato Strings";
					priority = 7;
					break;
				case 47:
					inst = "Orchestral Harp";
					priority = 5;
					break;
				case 48:
					inst = "Timpani";
					priority = 2;
					break;
				case 49:
					inst = "String Ensemble 1";
					priority = 7;
					break;
				case 50:
					inst = "String Ensemble 2";
					priority = 7;
					break;
				case 51:
					inst = "Synth Strings 1";
					priority = 7;
					break;
				case 52:
					inst = "Synth Strings 2";
					priority = 7;
					break;
				case 53:
					inst = "Choir Aahs";
					priority = 5;
					break;
				case 54:
					inst = "Voice Oohs";
					priority = 5;
					break;
				case 55:
					inst = "Synth Voice";
					priority = 9;
					break;
				case 56:
					inst = "Orchestra Hit";
					priority = 2;
					break;
				case 57:
					inst = "Trumpet";
					priority = 7;
					break;
				case 58:
					inst = "Trombone";
					priority = 6;
					break;
				case 59:
					inst = "Tuba";
					priority = 4;
					break;
				case 60:
					inst = "Muted Trumpet";
					priority = 6;
					break;
				case 61:
					inst = "FrenchbHorn";
					priority = 7;
					break;
				case 62:
					inst = "Brass Section";
					priority = 7;
					break;
				case 63:
					inst = "Synth Brass 1";
					priority = 6;
					break;
				case 64:
					inst = "Synth Brass 2";
					priority = 6;
					break;
				case 65:
					inst = "Soprano Sax";
					priority = 5;
					break;
				case 66:
					inst = "Alto Sax";
					priority = 6;
					break;
				case 67:
					inst = "Tenor Sax";
					priority = 7;
					break;
				case 68:
					inst = "Baritone Sax";
					priority = 4;
					break;
				case 69:
					inst = "Oboe";
					priority = 8;
					break;
				case 70:
					inst = "English Horn";
					priority = 7;
					break;
				case 71:
					inst = "Bassoon";
					priority = 5;
					break;
				case 72:
					inst = "Clarinet";
					priority = 8;
					break;
				case 73:
					inst = "Piccolo";
					priority = 5;
					break;
				case 74:
					inst = "Flute";
					priority = 7;
					break;
				case 75:
					inst = "Recorder";
					priority = 4;
					break;
				case 76:
					inst = "Pan Flute";
					priority = 4;
					break;
				case 77:
					inst = "Blown Bottle";
					break;
				case 78:
					inst = "Shakuhachi";
					priority = 1;
					break;
				case 79:
					inst = "Whistle";
					break;
				case 80:
					inst = "Ocarina";
					priority = 3;
					break;
				case 81:
					inst = "Lead 1 (square)";
					priority = 9;
					break;
				case 82:
					inst = "Lead 2 (sawtooth)";
					priority = 9;
					break;
				case 83:
					inst = "Lead 3 (calliope)";
					priority = 9;
					break;
				case 84:
					inst = "Lead 4 (chiff)";
					priority = 9;
					break;
				case 85:
					inst = "Lead 5 (charang)";
					priority = 9;
					break;
				case 86:
					inst = "Lead 6 (voice)";
					priority = 9;
					break;
				case 87:
					inst = "Lead 7 (fifths)";
					priority = 9;
					break;
				case 88:
					inst = "Lead 8 (bass + lead)";
					priority = 9;
					break;
				case 89:
					inst = "Pad 1 (new age)";
					priority = 5;
					break;
				case 90:
					inst = "Pad 2 (warm)";
					priority = 5;
					break;
				case 91:
					inst = "Pad 3 (polysynth)";
					priority = 5;
					break;
				case 92:
					inst = "Pad 4 (choir)";
					priority = 6;
					break;
				case 93:
					inst = "Pad 5 (bowed)";
					priority = 6;
					break;
				case 94:
					inst = "Pad 6 (metallic)";
					priority = 5;
					break;
				case 95:
					inst = "Pad 7 (halo)";
					priority = 5;
					break;
				case 96:
					inst = "Pad 8 (sweep)";
					priority = 5;
					break;
				case 97:
					inst = "FX1 (rain)";
					break;
				case 98:
					inst = "FX2 (soundtrack)";
					break;
				case 99:
					inst = "FX3 (crystal)";
					break;
				case 100:
					inst = "FX4 (atmosphere)";
					break;
				case 101:
					inst = "FX5 (brightness)";
					break;
				case 102:
					inst = "FX6 (goblins)";
					break;
				case 103:
					inst = "FX7 (echoes)";
					break;
				case 104:
					inst = "FX8 (sci-fi)";
					break;
				case 105:
					inst = "Sitar";
					priority = 4;
					break;
				case 106:
					inst = "Banjo";
					priority = 4;
					break;
				case 107:
					inst = "Shamisen";
					priority = 3;
					break;
				case 108:
					inst = "Koto";
					priority = 2;
					break;
				case 109:
					inst = "Kalimba";
					priority = 1;
					break;
				case 110:
					inst = "Bagpipe";
					priority = 6;
					break;
				case 111:
					inst = "Fiddle";
					priority = 7;
					break;
				case 112:
					inst = "Shanai";
					priority = 2;
					break;
				case 113:
					inst = "Tinkle Bell";
					priority = 1;
					break;
				case 114:
					inst = "Agogo";
					priority = 1;
					break;
				case 115:
					inst = "Steel Drums";
					priority = 1;
					break;
				case 116:
					inst = "Wood block";
					priority = 3;
					break;
				case 117:
					inst = "Taiko Drum";
					priority = 1;
					break;
				case 118:
					inst = "Melodic Tom";
					priority = 2;
					break;
				case 119:
					inst = "Synth Drum";
					priority = 1;
					break;
				case 120:
					inst = "Reverse Cymbal";
					priority = 1;
					break;
				case 121:
					inst = "Guitar Fret Noise";
					break;
				case 122:
					inst = "Breath Noise";
					break;
				case 123:
					inst = "Seashore";
					break;
				case 124:
					inst = "Bird Tweet";
					break;
				case 125:
					inst = "Telephone Ring";
					break;
				case 126:
					inst = "Helicopter";
					break;
				case 127:
					inst = "Applause";
					break;
				case 128:
					inst = "Gunshot";
					break;
			}

			return new String[] { inst, Integer.toString(priority) };
		}
	}

	/**
	 * Reads the analyzer's byte dump record by record. A missing file leaves dis null.
	 */
	private class amplitudeFile {
		private DataInputStream dis = null;
		private int size;

		private amplitudeFile(String f) {
			try {
				dis = new DataInputStream(new FileInputStream(f));
			} catch (FileNotFoundException ex) {
				if (Main.debugErrors) {
					System.out.println(ex);
				}
			}
		}

		private amplitudeFile(String f, int size) {
			this(f);
			this.size = size;
		}

		/**
		 * One record is 1025 byte values scaled to 0 to 1 (255 gives 1.0), followed by 4 skipped
		 * bytes, 1029 bytes in all. If the stream ends partway, the rest of the line stays 0.
		 */
		private double[] readLine() {
			double[] line = new double[1025];

			try {
				for (int xx = 0; xx < line.length; xx++) {
					int IN = dis.readByte();
					if (IN < 0) {
						IN += 256;
					}
					line[xx] = IN / 255.0;
				}

				for (int xx = 0; xx <= 3; xx++) {
					dis.readByte();
				} // skip the four trailing bytes of the line
			} catch (IOException e) {
				if (Main.debugErrors) {
					System.out.println(e);
				}
			}

			return line;
		}

		private boolean hasMoreData() {
			try {
				// Reading continues while available() reports unread bytes.
				return dis.available() > 0;
			} catch (IOException e) {
				if (Main.debugErrors) {
					System.out.println(e + " in hasMoreData function.");
				}
				return false;
			}
		}

		private void close() {
			try {
				dis.close();
			} catch (IOException ex) {
				if (Main.debugErrors) {
					System.out.println(ex);
				}
			}
		}
	}
}
