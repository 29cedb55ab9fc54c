/*
 * Runs the desktop game: a menu window loops until Quit, and its Play entry builds a
 * song-selection screen, then a game window whose loop repaints the board until the score ends,
 * while a second thread feeds microphone audio through getFrequency and publishes a pitch and
 * amplitude pair into userInput. Most state is static and is shared between blocking
 * sleep-and-check loops on the calling thread and listeners on the Swing event thread, such as
 * choice, cont, cancel, selectedFileName, dopause and runThread. Each screen sets a field that a
 * polling loop waits on, so menu, getChoice and Play must run off the event thread, as main does.
 * After a game, highScore updates a one-line scores file and a dialog reports the result, and
 * quitting deletes the sample files before exiting.
 */
package music;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.StringTokenizer;

import javax.imageio.ImageIO;
import javax.sound.midi.MidiChannel;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.MidiUnavailableException;
import javax.sound.midi.Synthesizer;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.TargetDataLine;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileFilter;

import org.jdesktop.layout.GroupLayout;

/**
 * Runnable is implemented for the microphone thread started in Play, and run() is that thread's
 * body; the other methods run on the thread that called the constructor or on the Swing event
 * thread.
 */
public class Main implements Runnable {

    public static final String name = "Music Hero";
    private static final boolean TRIAL = false;
    // Other Variables
    public static final boolean debug = false;
    public static boolean debugErrors = true;  //Enables printing of error messages
    /**
     * Set when a file is approved in the chooser and read with readFile, then cleared to null
     * after each game, so it is valid only between approval and the end of Play.
     */
    public musicScore score;
    /**
     * Latest frequency and amplitude pair as strings, overwritten by the frequency thread on each
     * pass; the amplitude starts at "0" so it can be parsed before the first reading.
     */
    public static String[] userInput = {"", "0"};
    /**
     * Created once per Main and reused by every menu window, which is why getChoice strips its old
     * listeners before adding new ones.
     */
    private final settings settingsLabel = new settings();
    /*Others*/
    private static String selectedFileName;
    /**
     * Multiplier applied to the averaged calibration amplitudes in run to set the background noise
     * floor.
     */
    private static final double noiseAllowance = 1.3;
    /**
     * Offset returned by instSelectionToInstTranspose for the chosen instrument; it is passed to
     * the score's transposition and to the gameCanvas constructor.
     */
    private static int instTranspose = 0;
    /**
     * Set by the continue button once a song is loaded; Play's wait loop ends on it, and Play
     * clears it after the game.
     */
    private static boolean cont = false;
    /**
     * Kept between games, so the radio buttons reopen on the last chosen clef; false adds 21 to
     * the transposition passed to the score.
     */
    private static boolean isTreble = true;
    /**
     * Cleared by getChoice and polled there; the menu listeners set only 1 (Play) and 9 (Quit).
     */
    private static int choice = 0;
    /**
     * Shared with the game loop in Play and toggled by clicks and the space or p key on the event
     * thread, so it is volatile.
     */
    public static volatile boolean dopause = false;
    /**
     * Keeps the frequency thread's loop running; Play sets it true just before starting that
     * thread and false once the score ends.
     */
    public static boolean runThread = true;
    /**
     * Set when the chooser is canceled, so Play's wait loop stops and Play returns to the menu
     * without starting a game; Play clears it again.
     */
    private static boolean cancel = false;
    /**
     * Song-selection frame, reused across games; Play empties its content pane before rebuilding
     * it each time.
     */
    public static JFrame f = new JFrame(name + " - Choose your Song!");
    private static final int popupHeight = 40;
    public static final Image imgIcon = getIconImage();
    /**
     * imgIcon is declared above, so static initialization has already loaded it when getIconIcon
     * reads it; either field is null if the image file can't be read.
     */
    public static final Icon icoIcon = getIconIcon();
    public static popupCanvas popup;
    /**
     * Previous high score and record combo for the chosen song, filled by highScore only when the
     * song already has an entry, and read when building the end-of-game message.
     */
    private static int[] hshc = {0, 0};
    /**
     * Screen position carried from one frame to the next, so each new menu, chooser and game
     * window opens where the last one closed; it is null only before the first menu is shown.
     */
    private Point lastWindowLocation = null;
    private gameCanvas gameboard;
    /**
     * Cleared the first time the microphone line cannot be opened; later games then skip starting
     * the frequency thread.
     */
    private static boolean micWorks = true;
    /**
     * Canonical working directory, set in the constructor; stays null if resolving it fails.
     */
    public static File directory = null;
    private final songConverter convertLabel = new songConverter();
    /**
     * Shown in the instrument combo box; an entry's index is what instSelectionToInstTranspose
     * maps to an offset and bounds, so the two must stay in the same order, 27 entries from 0 to
     * 26.
     */
    public static final String[] instList = {"Piccolo (C 8va)",
        "Descant Horn (F 8va)",
        "Piano (C)",
        "Flute (C)",
        "Trumpet (C)",
        "Oboe (C)",
        "Vocal Soprano (C)",
        "Vocal Contralto (C)",
        "Vocal Baritone (C)",
        "Vocal Bass (C)",
        "(B)",
        "Trumpet (Bb)",
        "Clarinet (Bb)",
        "(A)",
        "(Ab)",
        "(G)",
        "(F#)",
        "French Horn (F)",
        "English Horn (F)",
        "(E)",
        "Alto Sax (Eb)",
        "(D)",
        "Guitar (C 8vb)",
        "Bass (C 8vb)",
        "Tenor Sax (Bb 8vb)",
        "Baritone (Bb 8vb)",
        "Bass Clarinet (Bb 8vb)"};
    /**
     * Background music component placed on each menu, switched off when a game starts and
     * restarted with a random song after it.
     */
    public static backgroundMusic song;
    /**
     * Seven colors that rainbowText spreads over the game name in the menu title and help text.
     */
    public static Color[] colors = commonUtils.divideSpectrum(7);

    /**
     * Accepts no arguments or the single word debug in any letter case; anything else prints a
     * usage message and returns without starting the game.
     */
    public static void main(String[] args) {
        if (args.length > 0) {
            if (!args[0].toLowerCase().equals("debug")) {
                System.out.println("Command unrecognized.  The only parameter accepted is 'debug'.  If you don't want to enter debugmode, just run 'java -jar music.jar' from the gamedirectory.");
                return;
            }
            debugErrors = true;
            System.out.println("Entering debug mode.  If any errors are made,"
                    + "they will print to this window.  "
                    + "Please email support@game.example"
                    + "to report any issues.");
        }
        // The constructor does not return normally, because menu ends in System.exit.
        new Main();
    }

    public Main() {
        try {
            directory = new File(".").getCanonicalFile();
        } catch (Exception e) {
            if (debugErrors) {
                System.out.println(e);
            }
        }

        Calendar.getInstance();
        // The background music is created before the first menu so getChoice can place it on that
        // menu.
        song = new backgroundMusic();
        menu();

    }

    /**
     * Sets the system look and feel, then shows menus until getChoice returns 9; a Play choice
     * runs a whole game on this thread before the next menu appears. Quitting deletes the
     * temporary sample files and ends the JVM.
     */
    public void menu() {
        //Set Look and Feel
        try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception e) {
            if (debugErrors) {
                System.out.println(e);
            }
        }
        int selection = 0;

        while (selection != 9) {
            selection = getChoice();
            switch (selection) {
                case 1:
                    Play();
                    // Play changes the UI defaults to bold fonts, so plain 11-point defaults are
                    // restored before the next menu's components are built.
                    setUIFont(new javax.swing.plaf.FontUIResource("default", Font.PLAIN, 11));
                    selection = 0;
                    break;
            }
        }
        cleanUpFiles();
        System.exit(0);
    }

    /**
     * Builds a new menu frame on each call, shows it, then blocks by polling the static choice
     * every 10 ms until a Play or Quit click sets it. Instructions, credits, settings and
     * conversion act inside their own listeners and leave the menu open. The frame's position is
     * saved and the frame disposed before the choice is returned.
     */
    public int getChoice() {
        // Cleared first so a value left from the previous menu cannot end the wait at once.
        choice = 0;
        final Font plainFont = new Font("default", Font.PLAIN, 37);
        final Font boldFont = new Font("default", Font.BOLD, 37);
        JFrame e = new JFrame(name);
        e.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        e.setIconImage(imgIcon);
        e.setResizable(false);

        /*Create the graphical objects*/
        JLayeredPane layeredPanel = new JLayeredPane();
        JPanel backgroundPanel = new PaintSurface("b0.jpg");
        JLabel musicLabel = new JLabel("<html>" + commonUtils.rainbowText(name, colors) + "</html>");
        JLabel playLabel = new JLabel("<html><font color=black>Play</font></html>");
        JLabel instructionsLabel = new JLabel("<html><font color=black>Instructions</font></html>");
        JLabel creditsLabel = new JLabel("<html><font color=black>Credits</font></html>");
        JLabel quitLabel = new JLabel("<html><font color=black>Quit</font></html>");
        settingsLabel.setFrame(e);
        settingsLabel.setText("<html><font color=black>Change Settings</font></html>");
        convertLabel.setText("<html><font color=black>Convert your Music</font></html>");
        /*Arrange the Graphical Objects*/
        musicLabel.setFont(new Font("default", Font.BOLD, 67));
        playLabel.setFont(plainFont);
        instructionsLabel.setFont(plainFont);
        creditsLabel.setFont(plainFont);
        convertLabel.setFont(plainFont);
        settingsLabel.setFont(plainFont);
        quitLabel.setFont(plainFont);
        // With a screen height of 745, ht is max(655 / 7, 45) = 93 and inc is 600 / 6 = 100, so
        // the six entries sit 100 pixels apart from y = 130 down to y = 630.
        int ht = Math.max((settings.screenHeight - 90) / 7, 45);
        /*Background Labels*/
        final int X = 40;
        final int Y = 30;
        int inc = (settings.screenHeight - 145) / 6;
        musicLabel.setBounds(X, 15, 600, 60);
        layeredPanel.add(playLabel, JLayeredPane.MODAL_LAYER);
        playLabel.setBounds(X, Y + inc, 80, ht);
        layeredPanel.add(musicLabel, JLayeredPane.MODAL_LAYER);
        instructionsLabel.setBounds(X, Y + 2 * inc, 210, ht);
        layeredPanel.add(instructionsLabel, JLayeredPane.MODAL_LAYER);
        settingsLabel.setBounds(X, Y + 3 * inc, 300, ht);
        layeredPanel.add(settingsLabel, JLayeredPane.MODAL_LAYER);
        convertLabel.setBounds(X, Y + 4 * inc, 350, ht);
        layeredPanel.add(convertLabel, JLayeredPane.MODAL_LAYER);
        creditsLabel.setBounds(X, Y + 5 * inc, 130, ht);
        layeredPanel.add(creditsLabel, JLayeredPane.MODAL_LAYER);
        quitLabel.setBounds(X, Y + 6 * inc, 80, ht);
        layeredPanel.add(quitLabel, JLayeredPane.MODAL_LAYER);
        // The music control sits 120 pixels in from the right and bottom edges of the screen size.
        song.setBounds(settings.screenWidth - 120, settings.screenHeight - 120, 80, ht);
        layeredPanel.add(song, JLayeredPane.MODAL_LAYER);

        GroupLayout backgroundPanelLayout = new GroupLayout(backgroundPanel);
        backgroundPanel.setLayout(backgroundPanelLayout);
        backgroundPanelLayout.setHorizontalGroup(
                backgroundPanelLayout.createParallelGroup(GroupLayout.LEADING).add(0, settings.screenWidth, Short.MAX_VALUE));
        backgroundPanelLayout.setVerticalGroup(
                backgroundPanelLayout.createParallelGroup(GroupLayout.LEADING).add(0, settings.screenWidth, Short.MAX_VALUE));
        backgroundPanel.setBounds(0, 0, settings.screenWidth, settings.screenHeight);
        // The background goes in PALETTE_LAYER, below the MODAL_LAYER labels, so it is painted
        // behind them.
        layeredPanel.add(backgroundPanel, JLayeredPane.PALETTE_LAYER);
        GroupLayout layout = new GroupLayout(e.getContentPane());
        e.getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.LEADING).add(layeredPanel, GroupLayout.DEFAULT_SIZE, settings.screenWidth, Short.MAX_VALUE));
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.LEADING).add(layeredPanel, GroupLayout.DEFAULT_SIZE, settings.screenHeight, Short.MAX_VALUE));
        e.setSize(settings.screenWidth, settings.screenHeight);
        // The first menu is centered on the screen; later menus reopen where the last window was.
        if (lastWindowLocation == null) {
            e.setLocationRelativeTo(null);
            lastWindowLocation = e.getLocation();
        } else {
            e.setLocation(lastWindowLocation);
        }
        /*Event Handlers*/
        playLabel.addMouseListener(new java.awt.event.MouseListener() {
            public void mouseClicked(MouseEvent evt) {
                // Only records the choice; the polling loop in getChoice notices it and closes the
                // menu.
                choice = 1;
            }

            public void mouseEntered(MouseEvent e) {
                // Hovering swaps between the bold and plain 37-point fonts as a highlight; the
                // same pattern repeats for every entry.
                playLabel.setFont(boldFont);
            }

            public void mouseExited(MouseEvent e) {
                playLabel.setFont(plainFont);
            }

            public void mousePressed(MouseEvent e) {
            }

            public void mouseReleased(MouseEvent e) {
            }
        });
        instructionsLabel.addMouseListener(new java.awt.event.MouseListener() {
            public void mouseClicked(MouseEvent evt) {
                // The help text is built as HTML with the game name in rainbow colors and passed
                // through dialogFormat before being shown in a modal dialog over the menu, which
                // stays open.
                String text = commonUtils.dialogFormat(
                        new StringBuilder().append("<html>").append(commonUtils.rainbowText(name, colors)).append("<font color='000000'> ").append("is an educational game aimed to make practicing music more exciting.  ").append("To play a game, press 'Play' choose a song to play ").append("and the instrument you're playing it with.  Play the notes when they reach ").append("the black clef. The note you're currently singing or playing is shown to the ").append("left of the clef.  Points are awarded for accuracy.  For scoring to work, you ").append("must use a microphone with your computer.  Playing multiple correct notes in  ").append("a row gives a combo bonus multiplier to your score.  To pause or unpause ").append("the game, click the window, press the spacebar, or press p. To speed or slow ").append("the tempo in the game, press the up and down arrows.  To write your own ").append("scores to play, use a text editor and follow the format: ").append("noteNameandOctave wholeNumberOrFractionLength.  For example, A4 1/4 will ").append("show a quarter note A in the 4th octave.  At any time between notes, you ").append("may type a tempo in BPM.  The first text in the file must be a tempo. The ").append("following represents a complete file of 1 slow note followed by 2 fast: ").append("60 D4 1/4 120 E4 1/4 E4 1/4.").append("</html>").toString(),
                        80);

                JOptionPane.showMessageDialog(e, text,
                        name + " - " + "Instructions",
                        JOptionPane.INFORMATION_MESSAGE, icoIcon);
            }

            public void mouseEntered(MouseEvent e) {
                instructionsLabel.setFont(boldFont);
            }

            public void mouseExited(MouseEvent e) {
                instructionsLabel.setFont(plainFont);
            }

            public void mousePressed(MouseEvent e) {
            }

            public void mouseReleased(MouseEvent e) {
            }
        });
        creditsLabel.addMouseListener(new java.awt.event.MouseListener() {
            public void mouseClicked(MouseEvent evt) {
                // Credits open as a modal dialog over this menu frame, so the menu stays up.
                credits(e);
            }

            public void mouseEntered(MouseEvent e) {
                creditsLabel.setFont(boldFont);
            }

            public void mouseExited(MouseEvent e) {
                creditsLabel.setFont(plainFont);
            }

            public void mousePressed(MouseEvent e) {
            }

            public void mouseReleased(MouseEvent e) {
            }
        });
        // settingsLabel and convertLabel are kept from menu to menu, so the previous menu's
        // listeners are removed before this menu's are added.
        for (java.awt.event.MouseListener old : settingsLabel.getMouseListeners()) {
            settingsLabel.removeMouseListener(old);
        }
        settingsLabel.addMouseListener(new java.awt.event.MouseListener() {
            public void mouseClicked(MouseEvent evt) {
            }

            public void mouseEntered(MouseEvent e) {
                settingsLabel.setFont(boldFont);
            }

            public void mouseExited(MouseEvent e) {
                settingsLabel.setFont(plainFont);
            }

            public void mousePressed(MouseEvent e) {
            }

            // Settings open on mouse release instead of click, using the frame passed to setFrame
            // when the menu was built.
            public void mouseReleased(MouseEvent mR) {
                settingsLabel.changeSettings();
            }
        });
        for (java.awt.event.MouseListener old : convertLabel.getMouseListeners()) {
            convertLabel.removeMouseListener(old);
        }
        convertLabel.addMouseListener(new java.awt.event.MouseListener() {
            public void mouseClicked(MouseEvent evt) {
            }

            public void mouseEntered(MouseEvent e) {
                convertLabel.setFont(boldFont);
            }

            public void mouseExited(MouseEvent e) {
                convertLabel.setFont(plainFont);
            }

            // Conversion runs inside this handler on the event thread, so the label is repainted
            // at once with paintImmediately; a normal repaint would wait until the handler
            // returns. The label is first widened to 300 to fit the wait text.
            public void mousePressed(MouseEvent me) {
                Rectangle bounds = convertLabel.getBounds();
                convertLabel.setBounds(bounds.x, bounds.y, 300, bounds.height);
                convertLabel.setText("<html><font color='#000000'>Please Wait...</font>");
                convertLabel.paintImmediately(convertLabel.getBounds());
                // convertSong receives the menu frame and the screen center; when it returns false
                // the label is widened to 550 and shows the canceled text.
                boolean conversionSuccess = convertLabel.convertSong(e, (settings.screenWidth / 2), (settings.screenHeight / 2));
                try {
                    Thread.sleep(50);
                } catch (InterruptedException Ie) {
                }
                if (!conversionSuccess) {
                    bounds.width = 550;
                    convertLabel.setBounds(bounds);
                    convertLabel.setText("<html><font color='#000000'>Canceled. Convert your Music</font>");
                }
            }

            public void mouseReleased(MouseEvent mR) {
            }
        });
        quitLabel.addMouseListener(new java.awt.event.MouseListener() {
            public void mouseClicked(MouseEvent evt) {
                // Quit is reported as 9, the value that ends menu's loop.
                choice = 9;
            }

            public void mouseEntered(MouseEvent e) {
                quitLabel.setFont(boldFont);
            }

            public void mouseExited(MouseEvent e) {
                quitLabel.setFont(plainFont);
            }

            public void mousePressed(MouseEvent e) {
            }

            public void mouseReleased(MouseEvent e) {
            }
        });
        /*Show the Menu*/
        e.setVisible(true);
        // Blocking wait, which works only because the caller is not the event thread; that thread
        // must stay free to deliver the clicks that set choice.
        while (choice == 0) {
            commonUtils.sleep(10);
        }
        // convertLabel is reused by the next menu, so it is reset before this frame is dropped.
        convertLabel.reset();
        lastWindowLocation = e.getLocation();  //For reuse
        e.setVisible(false);
        e.dispose();
        return choice;
    }

    /**
     * Builds the song-selection screen in frame f, waits for a song plus Continue or for Cancel,
     * then for a chosen song runs a full game in a new frame on this thread and reports the score.
     * Listeners only change fields such as score, selectedFileName, cont, cancel, instTranspose
     * and isTreble; the game starts from their values once the wait loop ends. The per-game
     * statics are reset at the end so the next call starts clean.
     */
    public void Play() {
        // Its constructor starts a thread that builds the file chooser; returnChooser below waits
        // for that thread.
        final chooserThread t = new chooserThread();
        // f is static, so the previous game's screen is cleared before this one is built.
        f.getContentPane().removeAll();
        f.setResizable(false);
        // Bold 15-point defaults apply to the components created next; they are changed again once
        // the wait ends.
        setUIFont(new javax.swing.plaf.FontUIResource("Sans-Serif", Font.BOLD, 15));
        /*Create Graphical Components*/
        final JLabel title = new JLabel("<html><font color=black>Choose a song above to begin.</html>");
        final JLabel sliderDesc = new JLabel("<html><font color=black>Tempo: 60 BPM</html>");
        final JLabel clefTitle = new JLabel("<html><font color=black>Treble Clef&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;Bass Clef</html>");
        final JLabel transLabel = new JLabel("<html><font color=black>Instrument: </html>");
        final JLabel spinnerDesc = new JLabel("<html><font color=black>Transposition in half steps?</html>");
        final JSlider slider = new JSlider();
        final JButton continueButton = new JButton("<html><font color=black>Select a Song</html>");
        final JLayeredPane layeredPane = new JLayeredPane();
        final JPanel background = new PaintSurface("b1.jpg");
        final ButtonGroup clefButtons = new ButtonGroup();
        final JComboBox transList = new JComboBox(instList);
        transList.setEditable(false);
        // The listener is added only later, so the offset and frequency bounds for the default
        // instrument are set directly here.
        transList.setSelectedIndex(settings.defaultInstrument);
        instTranspose = instSelectionToInstTranspose(settings.defaultInstrument);
        final JRadioButton treble = new JRadioButton("<html><font color=black>Treble Clef</html>");
        final JRadioButton bass = new JRadioButton("<html><font color=black>Bass Clef</html>");
        treble.setSelected(isTreble);
        bass.setSelected(!isTreble);
        clefButtons.add(treble);
        clefButtons.add(bass);
        JSpinner spinner = new JSpinner();
        // The shown tempo is twice the slider value, so 30 means 60 BPM; JSlider's default range
        // of 0 to 100 covers 0 to 200 BPM.
        slider.setValue(30);
        slider.setOpaque(false);
        treble.setOpaque(false);
        bass.setOpaque(false);
        // X position handed to readFile for the first note: a quarter of PPB past the right edge
        // of the screen.
        final int firstNotePx = settings.screenWidth + settings.PPB / 4;
        /*Add Event Listeners*/
        continueButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent ie) {
                // The button's text doubles as its state: it reads Continue only after a non-empty
                // file has been read, so clicks before that do nothing.
                if (continueButton.getText().equals("<html><font color=black>Continue</html>")) {
                    cont = true;
                }
            }
        });
        slider.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                sliderDesc.setText("Tempo: " + Integer.toString(2 * slider.getValue()) + " BPM");
            }
        });
        treble.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent ie) {
                isTreble = true;
            }
        });
        bass.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent ie) {
                isTreble = false;
            }
        });
        transList.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent ie) {
                JComboBox cb = (JComboBox) ie.getSource();
                // Changing the instrument also changes the frequency bounds inside
                // instSelectionToInstTranspose; the range title of a song already selected keeps
                // the earlier offset until another file is approved.
                instTranspose = instSelectionToInstTranspose(cb.getSelectedIndex());
            }
        });
        // Blocks until the background thread has created the chooser.
        final JFileChooser chooser = t.returnChooser();

        chooser.setOpaque(true);
        chooser.setFileFilter(new FileFilter() {
            public boolean accept(File f) {
                // Directories are accepted so the user can browse into them; files are listed only
                // if their name ends in .txt, in any letter case.
                return f.getName().toLowerCase().endsWith(".txt") || f.isDirectory();
            }

            public String getDescription() {
                return "Music Files";
            }
        });
        chooser.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                String command = evt.getActionCommand();
                // The chooser is embedded in the pane, so its own approve and cancel buttons
                // arrive here as these action commands.
                if (command.equals("ApproveSelection")) {
                    // File.length() is also 0 for a name that does not exist, so a typed missing
                    // name gets the same message and Continue is not enabled.
                    if (chooser.getSelectedFile().length() == 0) {
                        JOptionPane.showMessageDialog(f, "The file you've chosen is empty!  Please choose again.", "Whoops!", JOptionPane.INFORMATION_MESSAGE, icoIcon);
                    } else {
                        score = new musicScore();
                        selectedFileName = chooser.getSelectedFile().getName();
                        score.readFile(chooser.getSelectedFile(), firstNotePx);
                        // The score is transposed with a display amount of 0 and the instrument's
                        // offset, so the range shown in the title is concert pitch.
                        score.concertAndDisplayTranspose(0, instTranspose);//For Concert Pitch
                        updateRange(title);

                        sliderDesc.setText("<html><font color=black>Tempo: " + score.BPMarray[0] + " BPM</html>");
                        // The slider takes half the file's first tempo, so 120 BPM sets it to 60.
                        slider.setValue(score.BPMarray[0] / 2);
                        continueButton.setText("<html><font color=black>Continue</html>");
                    }
                } else if (command.equals("CancelSelection")) {
                    // Cancel closes the selection frame and raises cancel, which Play's wait loop
                    // checks.
                    f.setVisible(false);
                    f.dispose();
                    cancel = true;
                }
            }
        });

        /*Include Graphical Components*/
        GroupLayout backgroundLayout = new GroupLayout(background);
        background.setLayout(backgroundLayout);
        backgroundLayout.setHorizontalGroup(
                backgroundLayout.createParallelGroup(GroupLayout.LEADING).add(0, settings.screenWidth, Short.MAX_VALUE));
        backgroundLayout.setVerticalGroup(
                backgroundLayout.createParallelGroup(GroupLayout.LEADING).add(0, settings.screenHeight, Short.MAX_VALUE));
        background.setBounds(0, 0, settings.screenWidth, settings.screenHeight);
        layeredPane.add(background, JLayeredPane.DEFAULT_LAYER);
        // The chooser fills the top of the screen with a 25-pixel margin, leaving 240 pixels at
        // the bottom for the controls.
        chooser.setBounds(25, 25, settings.screenWidth - 50, settings.screenHeight - 240);
        layeredPane.add(chooser, JLayeredPane.MODAL_LAYER);
        final int sliderWidth = settings.screenWidth / 4;
        slider.setBounds(25, settings.screenHeight - 140, sliderWidth, 25);
        layeredPane.add(slider, JLayeredPane.MODAL_LAYER);
        sliderDesc.setBounds(25 + sliderWidth + 15, settings.screenHeight - 140, 150, 20);
        layeredPane.add(sliderDesc, JLayeredPane.MODAL_LAYER);
        spinner.setBounds(settings.screenWidth / 2 + 210, settings.screenHeight - 90, 50, 20);
        layeredPane.add(spinner, JLayeredPane.MODAL_LAYER);
        spinnerDesc.setBounds(settings.screenWidth / 2, settings.screenHeight - 90, 205, 20);
        layeredPane.add(spinnerDesc, JLayeredPane.MODAL_LAYER);
        transList.setBounds(settings.screenWidth / 2 + 100, settings.screenHeight - 140, settings.screenWidth / 2 - 125, 20);
        layeredPane.add(transList, JLayeredPane.MODAL_LAYER);
        transLabel.setBounds(settings.screenWidth / 2, settings.screenHeight - 140, 100, 20);
        layeredPane.add(transLabel, JLayeredPane.MODAL_LAYER);
        treble.setBounds(settings.screenWidth / 4 - 50, settings.screenHeight - 75, 16, 16);
        layeredPane.add(treble, JLayeredPane.MODAL_LAYER);
        bass.setBounds(settings.screenWidth / 4 + 50, settings.screenHeight - 75, 16, 16);
        layeredPane.add(bass, JLayeredPane.MODAL_LAYER);
        // The button is at least 160 pixels wide, or a fifth of the screen width if that is more,
        // and is centered.
        final int buttonWidth = Math.max(160, settings.screenWidth / 5);
        continueButton.setBounds(settings.screenWidth / 2 - buttonWidth / 2, settings.screenHeight - 43, buttonWidth, 23);
        layeredPane.add(continueButton, JLayeredPane.MODAL_LAYER);
        title.setHorizontalAlignment(SwingConstants.CENTER);
        title.setBounds(25, settings.screenHeight - 190, settings.screenWidth - 50, 20);
        layeredPane.add(title, JLayeredPane.MODAL_LAYER);
        final int clefTitleW = 172; //Width of "Treble Clef       Bass Clef" text.
        clefTitle.setBounds(5 + settings.screenWidth / 4 - clefTitleW / 2, settings.screenHeight - 95, clefTitleW, 14);
        layeredPane.add(clefTitle, JLayeredPane.MODAL_LAYER);
        GroupLayout layout = new GroupLayout(f.getContentPane());
        f.getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.LEADING).add(layeredPane, GroupLayout.DEFAULT_SIZE, settings.screenWidth, Short.MAX_VALUE));
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.LEADING).add(layeredPane, GroupLayout.DEFAULT_SIZE, settings.screenHeight, Short.MAX_VALUE));
        f.pack();
        // getChoice records lastWindowLocation before Play runs, so the chooser opens where the
        // menu was.
        if (lastWindowLocation != null) {
            f.setLocation(lastWindowLocation);
        }
        f.setVisible(true);
        f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        f.setIconImage(imgIcon);
        chooser.repaint();

        /*Continue With The Game If true*/

        while (!cont || selectedFileName == null) {
            commonUtils.sleep(20);
            if (cancel) {
                break;
            }
        }

        title.setText("Choose a song above to begin.");
        // Components and dialogs created during the game use bold 12-point defaults.
        setUIFont(new javax.swing.plaf.FontUIResource("Sans-Serif", Font.BOLD, 12));

        // A cancel only clears the flag; Play returns and menu shows a new menu.
        if (cancel) {
            cancel = false;
        } else {
            song.off();

            int transpositionAmount = 0;
            // The spinner's value is added to the score's transposition when the game starts.
            transpositionAmount = (Integer) spinner.getValue();
            if (!isTreble) {
                // Bass clef adds 21 to the user's transposition before it reaches the score.
                transpositionAmount += 21;
            }

            // Starts the game at the slider's tempo relative to the file's first tempo: a slider
            // of 45, shown as 90 BPM, on a file starting at 60 BPM passes 90 / 60 = 1.5.
            gameCanvas.changeTimeMultiplier((double) (2 * slider.getValue()) / score.BPMarray[0]);
            // getBackgroundNoise is constructed with the selection frame while that frame is still
            // shown.
            new getBackgroundNoise(f);

            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                if (debugErrors) {
                    System.out.println(e);
                }
            }
            // The score is transposed again with the user's amount, after the concert-pitch call
            // made when the file was approved.
            score.concertAndDisplayTranspose(transpositionAmount, instTranspose);
            gameCanvas.useSharps = score.findAccidentals();
            // Set before the frequency thread starts, so a false left from the previous game does
            // not stop the new thread at once.
            runThread = true;
            lastWindowLocation = f.getLocation();
            // The window title drops the last four characters of the file name, which for a .txt
            // name is the extension; ode.txt gives ode.
            JFrame g = new JFrame(name + " - "
                    + selectedFileName.substring(0, selectedFileName.length() - 4));
            g.setIconImage(imgIcon);
            g.setSize(settings.screenWidth, settings.screenHeight);
            g.setLocation(lastWindowLocation);
            g.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            JLayeredPane jLayeredPane = new JLayeredPane();
            gameboard = new gameCanvas(instTranspose, score);
            popup = new popupCanvas(isTreble);
            gameboard.setBounds(0, 0, settings.screenWidth, settings.screenHeight);
            jLayeredPane.add(gameboard, JLayeredPane.PALETTE_LAYER);
            // The popup sits over the clef and is centered vertically; with a height of 745 its
            // top is at (745 - 40) / 2 = 352.
            popup.setBounds(gameCanvas.clefStart, (settings.screenHeight - popupHeight) / 2, gameCanvas.clefWidth, popupHeight);
            jLayeredPane.add(popup, JLayeredPane.MODAL_LAYER);
            GroupLayout gamelayout = new GroupLayout(g.getContentPane());
            g.getContentPane().setLayout(gamelayout);
            gamelayout.setHorizontalGroup(
                    gamelayout.createParallelGroup(GroupLayout.LEADING).add(jLayeredPane, GroupLayout.DEFAULT_SIZE, settings.screenWidth, Short.MAX_VALUE));
            gamelayout.setVerticalGroup(
                    gamelayout.createParallelGroup(GroupLayout.LEADING).add(jLayeredPane, GroupLayout.DEFAULT_SIZE, settings.screenHeight, Short.MAX_VALUE));
            // The selection frame is disposed only after the game frame is built, taking its place
            // on screen.
            f.setVisible(false);
            f.dispose();
            g.setResizable(false);
            g.setVisible(true);

            gameboard.addMouseListener(new java.awt.event.MouseListener() {
                public void mouseClicked(MouseEvent e) {
                    // Clicking the board toggles the shared pause flag that the game loop below
                    // checks.
                    dopause = !dopause;
                }

                public void mousePressed(MouseEvent e) {
                }

                public void mouseReleased(MouseEvent e) {
                }

                public void mouseEntered(MouseEvent e) {
                }

                public void mouseExited(MouseEvent e) {
                }
            });


            gameboard.addKeyListener(new java.awt.event.KeyListener() {
                public void keyTyped(java.awt.event.KeyEvent e) {
                    if (e.getKeyChar() == ' ' || e.getKeyChar() == 'p') {
                        dopause = !dopause;
                    }
                }

                public void keyPressed(java.awt.event.KeyEvent e) {
                    // Left or up passes 1.1 and right or down passes 0.9 to changeTimeMultiplier,
                    // the speed-up and slow-down steps the help text describes.
                    switch (e.getKeyCode()) {
                        case KeyEvent.VK_LEFT:
                        case KeyEvent.VK_UP:
                            gameCanvas.changeTimeMultiplier(1.1);
                            break;
                        case KeyEvent.VK_RIGHT:
                        case KeyEvent.VK_DOWN:
                            gameCanvas.changeTimeMultiplier(0.9);
                            break;
                    }
                }

                public void keyReleased(java.awt.event.KeyEvent e) {
                }
            });

            // The first note sounds before the frequency thread and the game loop start, since
            // playFirstNote sleeps on this thread for the note's length.
            playFirstNote(score.concertScore[0]);
            if (micWorks) {
                // micWorks is false only after an earlier run failed to open the microphone; the
                // game then shows the music without listening.
                new Thread(this, "FrequencyFinder").start();
            }
            // Game loop on this thread: while unpaused it repaints about every millisecond and
            // checks for the end; while paused the inner loop is skipped and the outer loop keeps
            // checking the end without repainting.
            while (score.haveNotReachedEnd()) {
                while (!dopause) {
                    gameboard.repaint();
                    commonUtils.sleep(1);
                    if (!score.haveNotReachedEnd()) {
                        break;
                    }
                }
            }
            // Stops the frequency thread after its current pass; that thread then stops and closes
            // its line.
            runThread = false;
            popupCanvas.reset();
            jLayeredPane.remove(popup);
            String message = "You Scored " + gameCanvas.gameScore + " Points and your Highest Combo was " + gameCanvas.maxCombo + "!";
            // highScore's result picks the message: -1 file error, 0 no record, 1 combo only, 2
            // score only, 3 both; hshc holds the old values it read.
            switch (highScore(selectedFileName, gameCanvas.gameScore, gameCanvas.maxCombo)) {
                case -1:
                    message += "<br>Error in High Scores File";
                    break;
                case 0:
                    message += "<br>High Score was " + hshc[0] + " and the Record Combo was " + hshc[1] + ".";
                    break;
                case 1:
                    message = "New Record Combo!<br>" + message + "<br>The High Score was " + hshc[0] + ".";
                    break;
                case 2:
                    message = "New High Score!<br>" + message + "<br>The Record Combo was " + hshc[1] + ".";
                    break;
                case 3:
                    message = "New High Score and New Record Combo!<br>" + message;
                    break;
            }
            // The HTML wrapper is added last so the line breaks in every case render in the
            // dialog.
            message = "<html>" + message + "</html>";
            lastWindowLocation = g.getLocation();
            g.setVisible(false);
            g.dispose();
            g = null;
            JFrame temp = new JFrame("");  // Temporary parent frame used to position the dialog
            // The temporary frame's corner is put at the center of where the game window was, e.g.
            // a window at (100, 50) on an 800 by 600 screen puts it at (500, 350).
            temp.setLocation((int) lastWindowLocation.getX() + settings.screenWidth / 2, (int) lastWindowLocation.getY() + settings.screenHeight / 2);
            temp.setVisible(true);
            JOptionPane.showMessageDialog(temp, message, "Congratulations!", JOptionPane.INFORMATION_MESSAGE, icoIcon);
            temp.dispose();
            temp = null;

            // Per-game state is reset so the next Play waits for a fresh selection and scoring
            // starts from zero.
            cont = false;
            popup = null;
            selectedFileName = null;
            gameCanvas.gameScore = 0;
            gameCanvas.maxCombo = 0;
            gameboard.reset();
            gameboard = null;
            score = null;
            // Background music resumes with a random song before Play returns to the menu.
            song.playRandomSong();
        }
    }

    /**
     * Shows the file name without its last four characters and the two strings range() returns for
     * the concert-pitch score, from index 0 and 1.
     */
    private void updateRange(JLabel title) {
        String[] range_array = score.range();
        title.setText("<html><font color=black>Selected  " + selectedFileName.substring(0, selectedFileName.length() - 4) + ". Concert Pitch Range: " + range_array[0] + " to " + range_array[1] + ".</html>");
    }

    /**
     * Body of the frequency thread. It opens the microphone line with the shared audio format; on
     * failure it clears micWorks, warns the user and ends. Otherwise each pass hands a buffer, the
     * line and sample.wav to getFrequency.record, then reads a result back from that file into
     * userInput, until runThread turns false.
     */
    public void run() {
        AudioFormat format = commonUtils.getAudioFormat();
        // The buffer length equals the frame rate as bytes, so a format of 8000 frames per second
        // gives 8000 bytes.
        byte microphoneInput[] = new byte[(int) format.getFrameRate()];
        DataLine.Info info = new DataLine.Info(TargetDataLine.class, format);

        // Each pass writes the recording to sample.wav in the working directory and reads it back;
        // menu deletes the file on quit.
        File audio = new File("sample.wav");  //File to write to
        TargetDataLine targetDataLine = null;

        try {
            targetDataLine = (TargetDataLine) AudioSystem.getLine(info);
            targetDataLine.open(format);
        } catch (Exception e) {
            if (debugErrors) {
                System.out.println("Could not open targetDataLine.");
                e.printStackTrace();
            }
            micWorks = false;
            // The warning is a modal dialog with no parent, shown from this thread before it ends.
            JOptionPane.showMessageDialog(null, "<html>Your microphone could not be found.  If you have one,<br> make sure it's working and restart the program.  If you don't<br> have a microphone, this game can't hear you play.  You may <br>still run it to display music.", "Error", JOptionPane.WARNING_MESSAGE, icoIcon);
            return;
        }
        AudioInputStream baseStream = new AudioInputStream(targetDataLine);
        // Number of calibration samples still needed; it counts down to 0 in the loop below.
        int count = 3;
        double[] amplitudes = new double[count];

        while (runThread) {
            getFrequency.record(microphoneInput, format, info, audio, baseStream, targetDataLine);

            try {
                userInput = getFrequency.frequency(audio);  //{frequency, amplitude}
            } catch (IOException ex) {
                if (debugErrors) {
                    System.out.println(ex);
                }
            }
            // Calibration runs only while backgroundNoise is 0. Three amplitude samples are stored
            // from index 2 down to 0, so amplitudes[count] is the one saved on the previous pass.
            // A repeated amplitude is skipped, and listening goes on. Once count reaches 0 the noise
            // floor is 1.3 times their average, and this branch is not entered again. For example,
            // samples 10, 12 and 14 give 15.6.
            if (settings.backgroundNoise == 0) {  // If 0, backgroundnoise was not yet found. So find it
                double input = Double.parseDouble(userInput[1]);  //Get amplitude of frequency
                if (count < 3 && input == amplitudes[count]) {  // Same amplitude as the previous sample
                    continue;
                }
                amplitudes[count - 1] = input;
                count--;
                if (count == 0) //cycled through the loop
                {
                    settings.backgroundNoise = noiseAllowance * commonUtils.avg(amplitudes);  //Set background noise
                }
            }
        }
        // The line is stopped and closed only after runThread turns false, so each game opens a
        // fresh line in its own thread.
        targetDataLine.stop();
        targetDataLine.close();
        microphoneInput = null;
        format = null;
        info = null;
        audio = null;
        targetDataLine = null;
        baseStream = null;
    }

    /**
     * Plays one note on the default MIDI synthesizer's channel at index 12, at velocity 50,
     * holding it for settings.firstNoteLength milliseconds on the calling thread. A note that
     * stringtoMidi maps to 0 is skipped, and the finally block closes the synthesizer on every
     * path, including that early return.
     */
    private void playFirstNote(String note) {
        Synthesizer synthesizer = null;
        try {
            synthesizer = MidiSystem.getSynthesizer();//Get synthesizer
            synthesizer.open();//Open the synthesizer for input
            MidiChannel channel = synthesizer.getChannels()[12];
            int n = gameCanvas.stringtoMidi(note);
            if (n == 0) {
                return;
            }  //No playable note
            channel.noteOn(n, 50);
            Thread.sleep(settings.firstNoteLength);
            channel.noteOff(n);
        } catch (MidiUnavailableException ex) {
            if (debugErrors) {
                System.out.println(ex);
            }
        } catch (InterruptedException ex) {
            if (debugErrors) {
                System.out.println(ex);
            }
        } finally {
            if (synthesizer != null) {
                synthesizer.close();
            }
        }
    }

    /**
     * Replaces every font default in UIManager with f; only values that are FontUIResource are
     * replaced. Components created afterward pick up the new font, and existing ones keep theirs.
     */
    private void setUIFont(javax.swing.plaf.FontUIResource f) {
        Enumeration keys = UIManager.getDefaults().keys();
        while (keys.hasMoreElements()) {
            Object key = keys.nextElement();
            Object value = UIManager.get(key);
            if (value instanceof javax.swing.plaf.FontUIResource) {
                UIManager.put(key, f);
            }
        }
    }

    /**
     * Reads the first line of scores.music as a list of title%score%combo% entries, rewrites the
     * matching entry with any higher value or appends a new entry, and writes the line back only
     * if something rose. Returns -1 if the file can't be read, otherwise 2 for a new score plus 1
     * for a new combo. With song.txt%500%7% stored, a game of 600 points and combo 5 writes
     * song.txt%600%7%, sets hshc to {500, 7} and returns 2.
     */
    private static int highScore(String title, int score, int combo) {
        String text = "";
        boolean HS = false, HC = false, foundTitle = false;
        try {
            // A missing file counts as a read failure, so no scores are saved until scores.music
            // exists in the working directory.
            BufferedReader in = new BufferedReader(new FileReader("scores.music"));
            text = in.readLine();
            in.close();
        } catch (IOException e) {
            if (debugErrors) {
                System.out.println(e);
            }
            return -1;
        }
        if (text == null) {
            text = "%";
        }//If the file is empty
        // Tokenizing on % skips empty tokens, so the single % stands for an empty list and
        // repeated separators collapse.
        StringTokenizer st = new StringTokenizer(text, "%");
        int tokenCount = st.countTokens();
        text = "";
        // Every token is copied back; a title match also consumes and replaces the next two
        // tokens, and i is advanced to match.
        for (int i = 0; i < tokenCount; i++) {
            String strg = st.nextToken();
            text = text.concat(strg.concat("%"));
            if (strg.equals(title)) {
                foundTitle = true;
                strg = st.nextToken();
                i++;
                // A non-numeric value there throws NumberFormatException, which is not caught in
                // this method.
                hshc[0] = Integer.parseInt(strg);//High Score
                // Only a strictly higher score is a record; a tie keeps the stored value and does
                // not count.
                if (hshc[0] < score) {
                    text = text.concat(Integer.toString(score).concat("%"));
                    HS = true;
                } else {
                    text = text.concat(strg.concat("%"));
                    HS = false;
                }
                strg = st.nextToken();
                i++;
                hshc[1] = Integer.parseInt(strg);//High Combo
                if (hshc[1] < combo) {
                    text = text.concat(Integer.toString(combo).concat("%"));
                    HC = true;
                } else {
                    text = text.concat(strg.concat("%"));
                    HC = false;
                }
            }
        }
        // A new title counts as both a high score and a record combo, so the caller gets 3 and
        // does not read hshc.
        if (!foundTitle) {
            text = text.concat(title + "%" + score + "%" + combo + "%");
            HS = true;
            HC = true;
        }
        if (HS || HC) {
            try {
                // The whole rebuilt line replaces the file's contents.
                BufferedWriter out = new BufferedWriter(new FileWriter("scores.music"));
                out.write(text);
                out.close();
            } catch (IOException e) {
                if (debugErrors) {
                    System.out.println(e);
                }
            }
        }
        if (HS) {
            if (HC) {
                return 3;
            } //Score and Combo
            else {
                return 2;
            }//Just Score
        } else {
            if (HC) {
                return 1;
            } //Just Combo
            else {
                return 0;
            }  //Neither
        }
    }

    /**
     * Reads img/music_icon.gif relative to the working directory; on failure it returns null after
     * the debug message.
     */
    private static final Image getIconImage() {
        Image i = null;
        try {
            i = ImageIO.read(new File("img" + File.separator + "music_icon.gif"));
        } catch (IOException ex) {
            if (debugErrors) {
                System.out.println("Could not read image img" + File.separator + "music_icon.gif" + ex);
            }
        }
        return i;
    }

    private static final Icon getIconIcon() {
        // Without the icon image, dialogs show their default icon.
        if (imgIcon == null) {
            return null;
        }
        return new ImageIcon(imgIcon);
    }

    /**
     * Shows the credits text in a modal dialog over parent, with the game icon when it loaded.
     */
    private static void credits(JFrame parent) {
        JOptionPane.showMessageDialog(parent,
                "<html>Game Concept, Programming, and Art: Sam Porter"
                + "<br>Music Source: Musopen"
                + "<br>Music Composers: Beethoven, Dvorak, Holst, Rimsky-Korsakov, Sousa, Tchaikovsky, Wagner"
                + "<br>Music Artists: US Air Force Band, US Army Band, US Navy Band, Skidmore College Orchestra"
                + "<br>Special Thanks to Professor Alan Reed and Chris Hale"
                + "Image Credits:"
                + "<br>http://images1.example/music-notes.gif"
                + "<br>http://wallpapers.example/Sheet_Music.htm"
                + "<br>http://images2.example/music-notes1.png"
                + "<br><br>None of the images had any cited author. If one of these images is yours and you would"
                + "<br>like credit or have yoru work removed, please email support@game.example.",
                "Credits", JOptionPane.INFORMATION_MESSAGE, icoIcon);
    }

    /**
     * Maps an instList index to an offset and, for most entries, passes a lower and upper pair to
     * getFrequency.setBounds. Entries named only by a key, indexes 10, 13 to 16, 19 and 21, return
     * the offset alone and keep the bounds from the previous choice. Any index outside 0 to 26
     * returns 0 after a debug message. For example, index 12 sets bounds 125 and 2000 and returns
     * 2.
     */
    private int instSelectionToInstTranspose(int selectedIndex) {
        switch (selectedIndex) {
            case 0:
                getFrequency.setBounds(600, 5000);
                return -12;
            case 1:
                getFrequency.setBounds(150, 1400);
                return -5;
            case 2:
                getFrequency.setBounds(50, 4000);
                return 0;//Piano
            case 3:
                getFrequency.setBounds(250, 2500);
                return 0;//Flute
            case 4:
                getFrequency.setBounds(170, 1000);
                return 0;//Trumpet
            case 5:
                getFrequency.setBounds(250, 1500);
                return 0;//Oboe
            case 6:
                getFrequency.setBounds(250, 1000);
                return 0;//Vocal Soprano
            case 7:
                getFrequency.setBounds(200, 700);
                return 0;//Vocal Contralto
            case 8:
                getFrequency.setBounds(100, 450);
                return 0;//Vocal Baritone
            case 9:
                getFrequency.setBounds(50, 400);
                return 0;//Vocal Bass
            case 10:
                return 1;//(B)
            case 11:
                getFrequency.setBounds(200, 1000);
                return 2;//Trumpet (Bb)
            case 12:
                getFrequency.setBounds(125, 2000);
                return 2;//Clarinet (Bb)
            case 13:
                return 3;//(A)
            case 14:
                return 4;//(Ab)
            case 15:
                return 5;//(G)
            case 16:
                return 6;//(F#)
            case 17:
                getFrequency.setBounds(63, 750);
                return 7;//French Horn (F)
            case 18:
                getFrequency.setBounds(160, 1000);
                return 7;//English Horn (F)
            case 19:
                return 8;//(E)
            case 20:
                getFrequency.setBounds(125, 900);
                return 9;//Alto Sax (Eb)
            case 21:
                return 10;//(D)
            case 22:
                getFrequency.setBounds(80, 630);
                return 12;//"Guitar (C 8vb)",
            case 23:
                getFrequency.setBounds(40, 250);
                return 12;//"Bass (C 8vb)",
            case 24:
                getFrequency.setBounds(110, 630);
                return 14;//"Tenor Sax (Bb 8vb)",
            case 25:
                getFrequency.setBounds(50, 600);
                return 14;//"Baritone (Bb 8vb)",
            case 26:
                getFrequency.setBounds(75, 800);
                return 14;//"Bass Clarinet (Bb 8vb)"
        }
        if (debugErrors) {
            System.out.println("Could Not Read Instrument Selection; Given selectedIndex was a " + selectedIndex);
        }
        return 0;
    }

    /**
     * Deletes sample.wav and spectrum.txt from the working directory; File.delete returns false
     * without throwing when a file is absent.
     */
    private void cleanUpFiles() {
        (new File("sample.wav")).delete();
        (new File("spectrum.txt")).delete();
    }

    /**
     * Creates the JFileChooser on its own thread, opening in the scores directory relative to the
     * working directory, while the constructor returns at once.
     */
    private class chooserThread implements Runnable {

        /**
         * Null until the thread's run() finishes creating the chooser; returnChooser waits on
         * that.
         */
        private JFileChooser file;

        chooserThread() {
            Thread chooser = new Thread(this);
            chooser.start();
        }

        /**
         * Polls every 4 ms until the chooser exists, then returns it; Play calls this once per
         * game.
         */
        public JFileChooser returnChooser() {
            while (file == null) {
                commonUtils.sleep(4);
            }
            return file;
        }

        public void run() {
            file = new JFileChooser("scores");
        }
    }
}
