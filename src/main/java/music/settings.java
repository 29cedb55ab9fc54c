/*
 * Keeps the game's settings in public static fields, loads them from one space-separated line in
 * settings.txt, and offers a Swing window to edit and save them. Constructing the object reads the
 * file; if reading or parsing fails, the values currently in memory are written back as a new
 * file. Every write overload ends in writeSettings, which writes the fields in the same order
 * readSettings parses them. changeSettings builds a new window on each call: its listeners set the
 * shared hasChanged flag, the Save button copies widget values into the static fields and writes
 * them, and Close offers to save first when something changed. setFrame should be called before
 * changeSettings so the window has a size limit and a parent to centre on.
 */
package music;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.StringTokenizer;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/*
 * This class reads and writes the settings to an external file known as settings.txt.
 */
public class settings extends JLabel {

    private static final long serialVersionUID = 500L;
    /**
     * Margin in pixels taken off the parent frame's width and height to get the settings window's
     * maximum size, as done in setFrame.
     */
    private final static int smaller = 100;
    /**
     * These three are set only by setFrame; until then parentFrame is null and both sizes are 0.
     */
    private Frame parentFrame = null;
    private int frameWidth = 0;
    private int frameHeight = 0;
    /**
     * A relative path, so FileReader and FileWriter resolve it against the process's working
     * directory; readSettings and writeSettings both use it.
     */
    private static String fileName = "settings.txt";
    /**
     * Static, so it is shared by every settings window; changeSettings resets it to false each
     * time it opens one.
     */
    private static boolean hasChanged = false;  //Used to reduce 'save' dialog noise and
                                                //enable keep/save/cancel button
    //data variables:
    public static double backgroundNoise = -1.0;  // value representing the ambient
                                                  // background noise level.
    public static int defaultInstrument = 2;      // initial instrument value
    /**
     * Defaults that stay in use when no settings file can be read; readSettings overwrites the
     * fields one by one in file order.
     */
    public static int screenHeight = 588;
    public static int screenWidth = 800;
    public static int PPB = 60;     // pixels per beat
    //length of the pitch reference tone played first, in milliseconds
    public static int firstNoteLength = 1000;
    /**
     * The four length limits are kept as text rather than numbers because they may be fractions
     * such as 2/1; they are copied straight from the text fields and written out unparsed.
     */
    public static String maxRestLength = "10";
    public static String minRestLength = "0";
    public static String maxNoteLength = "10";
    public static String minNoteLength = "0";
    public static int maxNumOctavesDuringConversion = 3;
    public static int maxInterval = 24;
    public static int difficulty = 0;
    /**
     * Written as the last token; Boolean.parseBoolean reads any token other than true, ignoring
     * case, as false.
     */
    public static boolean backgroundMusicOn = true;

    /*
     * Constructor. Loads the settings from the file.
     */
    public settings(){
        // Because the data fields are static, each new settings object rereads the file and
        // replaces whatever values are already in memory.
        readSettings();
    }

    /*
     * Stores the parent frame and derives the settings window's maximum size from it.
     */
    public void setFrame(JFrame e){
        // Example: a parent 900 by 700 pixels gives a settings window limited to 800 by 600. The
        // sizes are taken at the time of this call, so a later resize of the parent is not
        // followed.
        parentFrame = e;
        frameWidth = e.getWidth()-smaller;
        frameHeight = e.getHeight()-smaller;
    }

    /*
     * This method reads all the settings data variables and stores them in memory
     */
    private static void readSettings(){
        // Replaced by readLine, which returns null for an empty file; the StringTokenizer
        // constructor then throws, and the catch block rewrites the file from the values in
        // memory.
        String text = "";
        try {
            BufferedReader reader = new BufferedReader(new FileReader(fileName));
            // Only the first line is read; anything after it is ignored.
            text = reader.readLine();  //only one line
            reader.close();
            //now, parse into tokens
            StringTokenizer st = new StringTokenizer(text, " ");
            // The parse order must match the write order in writeSettings exactly. Each field is
            // assigned as soon as its token parses, so a file that fails partway leaves the
            // earlier fields loaded and the later ones at their previous values.
            backgroundNoise = Double.parseDouble(st.nextToken());
            defaultInstrument = Integer.parseInt(st.nextToken());
            screenHeight = Integer.parseInt(st.nextToken());
            screenWidth = Integer.parseInt(st.nextToken());
            PPB = Integer.parseInt(st.nextToken());
            firstNoteLength = Integer.parseInt(st.nextToken());
            // These four are taken as raw tokens with no check here.
            maxRestLength = st.nextToken();
            minRestLength = st.nextToken();
            maxNoteLength = st.nextToken();
            minNoteLength = st.nextToken();
            // A file with fewer than fourteen tokens throws NoSuchElementException at the first
            // missing one, and the catch handles it like a missing file: the values loaded so far,
            // plus the previous values for the rest, are written back. Tokens beyond the
            // fourteenth are ignored.
            maxNumOctavesDuringConversion = Integer.parseInt(st.nextToken());
            maxInterval = Integer.parseInt(st.nextToken());
            difficulty = Integer.parseInt(st.nextToken());
            backgroundMusicOn = Boolean.parseBoolean(st.nextToken());
        }catch (Exception e){
            //file not found or could not be parsed
            write(); // create a new file
        }
    }

    /*
     * Saves the current settings.
     */
    private static boolean write(){
        // backgroundNoise is a double, so this resolves to write(double) and keeps the current
        // backgroundMusicOn flag.
        return write(backgroundNoise);
    }

    /*
     * Saves the settings with the given background music flag.
     */
    public static void write(boolean bkMusic){
        // backgroundMusicOn follows bkMusic, so a later write() saves the same flag.
        backgroundMusicOn = bkMusic;
        // The boolean result of writeSettings is dropped here; only write() and write(double) pass
        // a failure back to the caller.
        writeSettings(backgroundNoise, defaultInstrument, screenHeight, screenWidth,
            PPB, firstNoteLength, maxRestLength, minRestLength, maxNoteLength, minNoteLength, 
            maxNumOctavesDuringConversion, maxInterval, difficulty, bkMusic);
    }
    
    /*
     * Saves the settings with the given background noise level.
     */
    public static boolean write(double noise){
        // Only the file gets the given noise. backgroundNoise in memory is not changed by this
        // call. It returns false when the file could not be written.
        return writeSettings(noise, defaultInstrument, screenHeight, screenWidth, PPB,
            firstNoteLength, maxRestLength, minRestLength, maxNoteLength, minNoteLength, 
            maxNumOctavesDuringConversion, maxInterval, difficulty, backgroundMusicOn);
    }

    /*
     * This method writes to the text file, saving all the data.  Any existing
     * data will be replaced.
     */
    private static boolean writeSettings(double backgroundNoise, int instrument, int height, int width,
        int ppb, int firstNoteLength, String maxRest, String minRest, String maxNote, String minNote, 
        int maxOctaves, int maxInterval, int difficulty, boolean bkMusic){
        // Builds one line of fourteen tokens, each followed by a space. With the default values
        // the line is -1.0 2 588 800 60 1000 10 0 10 0 3 24 0 true followed by a space.
        String write = Double.toString(backgroundNoise).concat(" ");
        write = write.concat(Integer.toString(instrument)).concat(" ").concat(Integer.toString(height)).concat(" ");
        write = write.concat(Integer.toString(width)).concat(" ").concat(Integer.toString(ppb)).concat(" ").concat(Integer.toString(firstNoteLength)).concat(" ");
        // The four length strings are written as they are, so the format relies on each being a
        // single non-empty token with no spaces; an empty or spaced value would shift every later
        // field when the line is read back.
        write = write.concat(maxRest).concat(" ").concat(minRest).concat(" ").concat(maxNote).concat(" ").concat(minNote).concat(" ");
        // The nested concat calls only change the grouping; the tokens still come out as octaves,
        // interval, difficulty, then the music flag.
        write = write.concat(Integer.toString(maxOctaves).concat(" ").concat(Integer.toString(maxInterval)).concat(" ").
                concat(Integer.toString(difficulty).concat(" "))).concat(Boolean.toString(bkMusic).concat(" "));
        try{
            //stream over it, because we don't care about what's there already
            BufferedWriter writer = new BufferedWriter(new FileWriter(fileName));
            // FileWriter opened without append truncates the file, so each save replaces the
            // single line. No line break is written; readLine returns the text up to the end of
            // the file, so the single-line read still works.
            writer.write(write);
            writer.close();
            // true is returned only after close succeeds, since close flushes the buffered text to
            // the file.
            return true;
        }catch(IOException e){
            // The settings then stay only in memory; the save button reports it.
            if (Main.debugErrors){
                System.out.println(e);
            }
            return false;
        }
    }

    /*
     * This method creates the JFrame for the configuration window.
     */
    public void changeSettings(){
        //data used for the frame
        hasChanged = false;
        // PaintSurface is given the image name; the panel sits at the bottom left of the window
        // and stretches across the space beside the buttons.
        JPanel picPanel = new PaintSurface("b2.png");

        // A new window is built on every call, so its widgets always start from the current static
        // values.
        JFrame frame = new JFrame("Settings");
        // Uses the sizes from setFrame; they are 0 if setFrame was never called.
        frame.setMaximumSize(new Dimension(frameWidth, frameHeight));
        // The title-bar close box does what the Close button does (see below).
        frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        frame.setIconImage(Main.imgIcon);
        // The window is at least 600 by 250 pixels and cannot be resized by the user.
        frame.setMinimumSize(new Dimension(600, 250));
        frame.setResizable(false);
        // Declared final because the mouse listener below reads this label and updates it.
        final getBackgroundNoise backgroundNoiseLabel = new getBackgroundNoise(frame);
        String noise = Double.toString(backgroundNoise);
        // Keeps everything up to one digit after the decimal point: -1.0 stays -1.0 and 12.345
        // becomes 12.3. Double.toString always includes a point followed by at least one digit, so
        // the substring end never passes the string's length.
        backgroundNoiseLabel.setText("Background Noise = "+noise.substring(0, noise.indexOf('.')+2));
        JLabel defaultInstrumentLabel = new JLabel("Default Instrument");
        final JComboBox defaultInstrumentField = new JComboBox<String>();
        // Main.instList fills the list, and the stored instrument number is used directly as the
        // list index, so the two must stay in the same order; a stored value outside the list
        // makes setSelectedIndex throw IllegalArgumentException.
        defaultInstrumentField.setModel(new DefaultComboBoxModel<String>(Main.instList));
        defaultInstrumentField.setSelectedIndex(defaultInstrument);
        JLabel screenHeightLabel = new JLabel("Screen Height");
        JTextField screenHeightField = new JTextField(Integer.toString(screenHeight));
        JLabel screenWidthLabel = new JLabel("Screen Width");
        JTextField screenWidthField = new JTextField(Integer.toString(screenWidth));
        JLabel pixelsPerBeatLabel = new JLabel("Pixels Per Beat");
        JTextField pixelsPerBeatField = new JTextField(Integer.toString(PPB));
        JLabel pitchReferenceLengthLabel = new JLabel("Pitch Reference Length");
        JTextField pitchReferenceLengthField = new JTextField(Integer.toString(firstNoteLength));
        JLabel maxRestLengthLabel = new JLabel("Max Rest Length");
        JTextField maxRestLengthField = new JTextField(maxRestLength);
        JLabel minRestLengthLabel = new JLabel("Min Rest Length");
        JTextField minRestLengthField = new JTextField(minRestLength);
        JLabel maxNoteLengthLabel = new JLabel("Max Note Length");
        JTextField maxNoteLengthField = new JTextField(maxNoteLength);
        JLabel minNoteLengthLabel = new JLabel("Min Note Length");
        JTextField minNoteLengthField = new JTextField(minNoteLength);
        JButton saveButton = new JButton("Save Settings");
        JButton closeButton = new JButton("Close");
        JButton helpButton = new JButton("Help");

        JLabel heading1 = new JLabel("<html><font size=4><b>Game Settings</b>");
        JLabel heading2 = new JLabel("<html><font size=4><b>Music Conversion Settings");

        JLabel octavesLabel = new JLabel("Max Range (Octaves)");
        JSpinner maxRangeSpinner = new JSpinner();
        // setValue boxes the int as an Integer, which matches the default number model of a new
        // JSpinner; the value is read back through toString when saving.
        maxRangeSpinner.setValue(maxNumOctavesDuringConversion);
        final JButton backgroundNoiseButton = new JButton("Sample Noise");
        JLabel maxIntervalLabel = new JLabel("Max Interval");
        JSpinner maxIntervalSpinner = new JSpinner();
        maxIntervalSpinner.setValue(maxInterval);
        JLabel difficultyLabel = new JLabel("Song Difficulty");
        JRadioButton easyRadioButton = new JRadioButton("Easy");
        JRadioButton intermediateRadioButton = new JRadioButton("Intermediate");
        JRadioButton hardRadioButton = new JRadioButton("Hard");
        JSeparator separator = new JSeparator();

        // The group allows only one difficulty to be selected at a time; the block below selects
        // the stored one.
        ButtonGroup levelButtons = new ButtonGroup();
        levelButtons.add(easyRadioButton);
        levelButtons.add(intermediateRadioButton);
        levelButtons.add(hardRadioButton);

        // Any stored value other than 1 or 2 selects Easy, and the next save writes it back as 0.
        if (difficulty == 1){
            intermediateRadioButton.setSelected(true);
        }else if (difficulty == 2){
            hardRadioButton.setSelected(true);
        }else{
            easyRadioButton.setSelected(true);
        }

        // All three listeners below do the same thing for different widget types: they mark the
        // settings as changed and turn a Saved! caption back into Save Settings, so Close knows to
        // ask and the button no longer says the edits are saved.
        ItemListener itemListener = new ItemListener(){
            @Override
            public void itemStateChanged(ItemEvent e){
                saveButton.setText("Save Settings");
                hasChanged = true;
            }
        };

        // Caret events fire whenever the cursor moves in a text field, including a click into it
        // with no typing, so just placing the cursor counts as a change.
        CaretListener caretListener = new CaretListener(){
            @Override
            public void caretUpdate(CaretEvent e){
                saveButton.setText("Save Settings");
                hasChanged = true;
            }
        };

        // On buttons a ChangeListener hears every model state change, such as rollover, press and
        // arm, so moving the mouse over the radio buttons or the Sample Noise button also sets
        // hasChanged.
        ChangeListener changeListener = new ChangeListener(){
            @Override
            public void stateChanged(ChangeEvent e){
                saveButton.setText("Save Settings");
                hasChanged = true;
            }
        };

        // Attached only to the Sample Noise button. Entering and leaving the button switch the
        // noise label to italic and back; press and release run the sampling.
        MouseListener mouseListener = new MouseListener(){
            @Override
            public void mouseClicked(MouseEvent evt){}

            @Override
            public void mouseEntered(MouseEvent e){
                    backgroundNoiseLabel.setFont(backgroundNoiseLabel.getFont().deriveFont(Font.ITALIC));
            }

            @Override
            public void mouseExited(MouseEvent e){
                    backgroundNoiseLabel.setFont(backgroundNoiseLabel.getFont().deriveFont(Font.PLAIN));
            }

            @Override
            public void mousePressed(MouseEvent e){
                // paintImmediately draws the new caption now: the release handler runs on the
                // event thread, and a normal repaint would wait until that handler returns.
                backgroundNoiseButton.setText("<html><font color='#000000'>Please Wait...</font>");
                backgroundNoiseButton.paintImmediately(backgroundNoiseButton.getVisibleRect());
            }

            @Override
            public void mouseReleased(MouseEvent event){
                if (!backgroundNoiseButton.getText().equals("<html><font color='#000000'>Complete!</font>")){
                    // Music is stopped before sampling, and a random song is started afterwards
                    // whether sampling succeeds or not.
                    Main.song.off();
                    // calc returns true when the microphone could be used; after it returns, the
                    // label is rebuilt from backgroundNoise with the same one-decimal format used
                    // above.
                    boolean micWorks = backgroundNoiseLabel.calc();
                    try{
                        // An interrupt during this short pause is printed only when
                        // Main.debugErrors is set; the rest of the handler still runs.
                        Thread.sleep(50);
                    }catch(InterruptedException ex){
                        if (Main.debugErrors){
                            System.out.println(ex);
                        }
                    }
                    String noise = Double.toString(backgroundNoise);
                    backgroundNoiseLabel.setText("Background Noise = "+noise.substring(0, noise.indexOf('.')+2));
                    Main.song.playRandomSong();
                    if (micWorks){
                        backgroundNoiseButton.setText("<html><font color='#000000'>Complete!</font>");
                    } else{
                        // On failure the label shows the message in place of a level, and the
                        // button caption goes back to Sample Noise so another attempt can be made.
                        backgroundNoiseLabel.setText("<html><font color='#000000'>Microphone Not Found!</font>");
                        backgroundNoiseButton.setText("Sample Noise");
                        JOptionPane.showMessageDialog(frame, "<html>Your microphone could not be found.  If you have one,<br> make sure it's working and restart the program.  If you don't<br> have a microphone, this game can't hear you play.  You may <br>still run it to display music.", "Error", JOptionPane.WARNING_MESSAGE);
                    }
                }
            }
        };

        //initialize data for the frame
        screenHeightField.addCaretListener(caretListener);
        // Listeners are attached only after every widget has its starting value, so filling in the
        // widgets above does not mark the settings as changed.
        screenWidthField.addCaretListener(caretListener);
        pixelsPerBeatField.addCaretListener(caretListener);
        pitchReferenceLengthField.addCaretListener(caretListener);
        maxRestLengthField.addCaretListener(caretListener);
        minRestLengthField.addCaretListener(caretListener);
        maxNoteLengthField.addCaretListener(caretListener);
        minNoteLengthField.addCaretListener(caretListener);
        defaultInstrumentField.addItemListener(itemListener);
        maxRangeSpinner.addChangeListener(changeListener);
        // The Sample Noise button shares the change listener, so pressing it also marks the
        // settings as changed.
        backgroundNoiseButton.addChangeListener(changeListener);
        maxIntervalSpinner.addChangeListener(changeListener);
        easyRadioButton.addChangeListener(changeListener);
        intermediateRadioButton.addChangeListener(changeListener);
        hardRadioButton.addChangeListener(changeListener);

        // The picture panel has no child widgets; its layout holds only a gap with a minimum of 0,
        // a preferred size of 273 by 23 and no upper limit, which gives the panel its preferred
        // size.
        org.jdesktop.layout.GroupLayout jPanel1Layout = new org.jdesktop.layout.GroupLayout(picPanel);
        picPanel.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(0, 273, Short.MAX_VALUE)
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(0, 23, Short.MAX_VALUE)
        );

        // GroupLayout needs every component in both the horizontal and the vertical group; a
        // widget added to only one of them makes layout fail when the window is packed.
        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(frame.getContentPane());
        frame.getContentPane().setLayout(layout);
        // Horizontally there is a left column for the game settings and a right column for the
        // conversion settings, then the separator across the full width, and a bottom row where
        // the picture panel stretches in front of the Help, Save and Close buttons.
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(separator, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 560, Short.MAX_VALUE)
                    .add(layout.createSequentialGroup()
                        .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                            .add(layout.createSequentialGroup()
                                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                                    .add(heading1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 250, Short.MAX_VALUE)
                                    .add(backgroundNoiseLabel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 141, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                                .add(21, 21, 21))
                            .add(layout.createSequentialGroup()
                                .add(pixelsPerBeatLabel)
                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                .add(pixelsPerBeatField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 30, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                                .add(pitchReferenceLengthLabel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 118, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                .add(pitchReferenceLengthField, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 34, Short.MAX_VALUE))
                            .add(layout.createSequentialGroup()
                                .add(defaultInstrumentLabel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 100, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                .add(defaultInstrumentField, 0, 167, Short.MAX_VALUE))
                            .add(layout.createSequentialGroup()
                                .add(screenHeightLabel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 70, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                .add(screenHeightField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 50, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                                .add(18, 18, 18)
                                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                                    .add(backgroundNoiseButton, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 129, Short.MAX_VALUE)
                                    .add(layout.createSequentialGroup()
                                        .add(screenWidthLabel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 75, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                        .add(screenWidthField, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 50, Short.MAX_VALUE)))))
                        .add(20, 20, 20)
                        .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                            .add(heading2, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 269, Short.MAX_VALUE)
                            .add(org.jdesktop.layout.GroupLayout.LEADING, layout.createSequentialGroup()
                                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING, false)
                                    .add(layout.createSequentialGroup()
                                        .add(octavesLabel)
                                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                        .add(maxRangeSpinner, 0, 0, Short.MAX_VALUE))
                                    .add(layout.createSequentialGroup()
                                        .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING, false)
                                            .add(maxRestLengthLabel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                            .add(maxNoteLengthLabel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                        .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                                            .add(maxNoteLengthField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 50, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                                            .add(maxRestLengthField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 50, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))))
                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                                    .add(maxIntervalLabel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 80, Short.MAX_VALUE)
                                    .add(minNoteLengthLabel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 80, Short.MAX_VALUE)
                                    .add(minRestLengthLabel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 80,Short.MAX_VALUE))
                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING, false)
                                    .add(maxIntervalSpinner)
                                    .add(minNoteLengthField)
                                    .add(minRestLengthField)).add(5, 5, 5))
                            .add(org.jdesktop.layout.GroupLayout.LEADING, layout.createSequentialGroup()
                                .add(difficultyLabel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 78, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                .add(easyRadioButton)
                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                .add(intermediateRadioButton)
                                .add(6, 6, 6)
                                .add(hardRadioButton))))
                    .add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup()
                        .add(picPanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add(18, 18, 18)
                        .add(helpButton, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 77, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(saveButton)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(closeButton, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 81, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        // Vertically the columns share rows: the headings; the noise label and button level with
        // the note-length fields; then, side by side, the rest-length row on the right and the
        // screen-size row on the left; the pixels-per-beat row, which also holds the octave and
        // interval spinners; instrument with difficulty; the separator; and the buttons.
        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(heading1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 32, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(heading2, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 34, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(backgroundNoiseLabel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 20, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(maxNoteLengthLabel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 20, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(maxNoteLengthField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(minNoteLengthLabel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 20, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(minNoteLengthField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(backgroundNoiseButton, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 20, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(layout.createSequentialGroup()
                        .add(11, 11, 11)
                        .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                            .add(maxRestLengthLabel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 20, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                            .add(maxRestLengthField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                            .add(minRestLengthLabel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 20, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                            .add(minRestLengthField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)))
                    .add(layout.createSequentialGroup()
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                        .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                            .add(screenHeightLabel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 20, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                            .add(screenHeightField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                            .add(screenWidthLabel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 20, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                            .add(screenWidthField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                        .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                            .add(pixelsPerBeatLabel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 20, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                            .add(pixelsPerBeatField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                            .add(pitchReferenceLengthField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                            .add(octavesLabel)
                            .add(maxRangeSpinner, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                            .add(maxIntervalLabel)
                            .add(maxIntervalSpinner, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                            .add(pitchReferenceLengthLabel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 20, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(defaultInstrumentLabel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 20, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(defaultInstrumentField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(difficultyLabel)
                    .add(hardRadioButton)
                    .add(easyRadioButton)
                    .add(intermediateRadioButton))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                .add(separator, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 10, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                        .add(closeButton, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 20, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .add(saveButton, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 21, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .add(helpButton, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 21, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                    .add(picPanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );

        // action listener for the close button
        closeButton.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed(ActionEvent e){
                // With no change since the window opened or since the last successful save, the
                // window closes without asking.
                if (hasChanged){
                    int choice = JOptionPane.showConfirmDialog(frame, "Settings have changed.  Do you want to save them?", "Keep Changes?", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.INFORMATION_MESSAGE, Main.icoIcon);
                    if (choice == JOptionPane.YES_OPTION){
                        // doClick runs the save handler at once on this thread; the window then
                        // closes even if the save showed an error dialog.
                        saveButton.doClick();
                    } else if (choice == JOptionPane.CANCEL_OPTION){
                        // Cancel keeps the window open. No, or closing the question dialog, which
                        // returns CLOSED_OPTION, falls through and closes without saving.
                        return;
                    }
                }
                frame.setVisible(false);
                // dispose frees the window; the next call to changeSettings builds a new one.
                frame.dispose();
            }
        });

        // the title-bar close box asks the same keep/save question and closes only this window
        frame.addWindowListener(new WindowAdapter(){
            @Override
            public void windowClosing(WindowEvent e){
                closeButton.doClick();
            }
        });

        // action listener for the save button
        saveButton.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed(ActionEvent e){
                // The numeric fields must hold plain integers. They are all read before any setting
                // changes, so one that doesn't parse changes nothing and is reported.
                int height, width, pixelsPerBeat, referenceLength;
                try{
                    height = Integer.parseInt(screenHeightField.getText());
                    width = Integer.parseInt(screenWidthField.getText());
                    pixelsPerBeat = Integer.parseInt(pixelsPerBeatField.getText());
                    referenceLength = Integer.parseInt(pitchReferenceLengthField.getText());
                }catch(NumberFormatException ex){
                    JOptionPane.showMessageDialog(frame, "<html>Please enter whole numbers in the fields Screen Height,<br>Screen Width, Pixels Per Beat, and Pitch Reference Length.", "Error Reading Input", JOptionPane.INFORMATION_MESSAGE);
                    return;
                }
                //fill in all the data
                defaultInstrument = defaultInstrumentField.getSelectedIndex();
                // From here on the static fields are overwritten before the length check further
                // down, so a rejected length entry still leaves the new values in memory, unsaved.
                screenHeight = height;
                screenWidth = width;
                PPB = pixelsPerBeat;
                firstNoteLength = referenceLength;
                // The four lengths are copied as typed, with no trimming.
                maxRestLength = maxRestLengthField.getText();
                minRestLength = minRestLengthField.getText();
                maxNoteLength = maxNoteLengthField.getText();
                minNoteLength = minNoteLengthField.getText();
                // The spinner value goes through toString and parseInt; with the default Integer
                // model this gives its int value.
                maxNumOctavesDuringConversion = Integer.parseInt(maxRangeSpinner.getValue().toString());
                maxInterval = Integer.parseInt(maxIntervalSpinner.getValue().toString());
                // Written back as 0, 1 or 2, the same codes changeSettings reads when it selects a
                // radio button.
                if (intermediateRadioButton.isSelected()){
                    difficulty = 1;
                }else if (hardRadioButton.isSelected()){
                    difficulty = 2;
                }else{
                    difficulty = 0;
                }
                //songConverter checks the rest and note length fields; false means they are invalid
                if (!songConverter.initializeVars()){
                    JOptionPane.showMessageDialog(frame, "<html>Please enter fractions or whole numbers in the fields Max<br>Rest Length, Min Rest Length, Max Note Length, and Min Note<br>Length.  Example inputs include 2 and 2/1.", "Error Reading Input", JOptionPane.INFORMATION_MESSAGE);
                } else if (write()){
                    saveButton.setText("Saved!");
                    hasChanged = false;
                } else{
                    JOptionPane.showMessageDialog(frame, "The settings could not be saved in " + fileName + ".", "Error Saving Settings", JOptionPane.INFORMATION_MESSAGE);
                }
            }
        });

        //Action listener for the help button
        helpButton.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                // dialogFormat is given the help text and 80; its result is prefixed with an html
                // tag so the dialog renders the bold markup.
                JOptionPane.showMessageDialog(frame, "<html>"+commonUtils.dialogFormat("This page allows you to change some of the settings.  Of these, <b>background noise</b>, the level of ambient noise, is the most important.  This allows the game to distinguish a note from a rest.  Press 'Sample Noise' to sample the current background noise level.  You should do this every time you play the game in a new environment.  Changing the <b>default instrument</b> lets you choose the instrument automatically selected when a song is played (of course, you can still choose a different one). <b>Screen height</b> stores the default height of the window on startup, and <b>screen width</b> stores its width.  <b>Pixels per beat</b> is how many pixels wide each beat is, with 60 as the default.  This can be decreased if performance becomes an issue.  <b>Pitch reference length</b> represents the length of the first note tone off which singers can base their pitch, in milliseconds.  The <b>min/max rest and note lengths</b> are the number of beats necessary for a note or rest to be translated in the song converter.  Any note or rest longer than the max lengths will be cutoff, and any note or rest shofter than the min length will be ignored.", 80), "Settings Help",  JOptionPane.INFORMATION_MESSAGE);
            }
        });

        //finish up the frame
        backgroundNoiseButton.addMouseListener(mouseListener);
        // pack runs after every widget and listener is in place, so the window is sized from the
        // finished layout.
        frame.pack();
        // With a null parent, as before setFrame is called, the window is centred on the screen.
        frame.setLocationRelativeTo(parentFrame);
        frame.setVisible(true);  // display frame
    }
}
