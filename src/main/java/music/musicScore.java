/*
 * Holds one melody as parallel arrays and converts between them: note names with an octave digit
 * ("" for rests), lengths in beats, pixel start positions, and a tempo list made of a start BPM
 * followed by (BPM, position) pairs. A score can come in three ways: as one space-separated text
 * line through readFile or loadText, as alternating note numbers and sample counts through
 * loadIntArray, or by appending values. loadIntArray needs BPMarray set first, for example by
 * loadMIDIBPM. The score goes out again in the same text format through toString and writeFile.
 * timeScore and countScore describe the same layout in beats and in pixels, and each conversion
 * method rebuilds one from the other. Two dynamic-programming passes choose octaves: one gives
 * bare note names octaves by leap cost, the other moves an existing track's octaves into a
 * narrower window. Transposition rewrites note strings in place, and displayScore is derived from
 * concertScore.
 */
package music;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.StringTokenizer;

public class musicScore {

    /**
     * Note names ending in a one-digit octave, such as "C#4"; "" marks a rest and, as loadText and
     * loadIntArray build it, also the closing entry after the last note.
     */
    public String[] concertScore;
    /**
     * concertScore shifted by the display transposition; range and findAccidentals read this
     * array, not concertScore.
     */
    public String[] displayScore;
    /**
     * Pixel start of each entry; the final slot holds where the last entry ends, so it has one
     * slot more than timeScore.
     */
    public int[] countScore;
    /**
     * Length of each entry in beats, one for every entry of concertScore except the closing one.
     */
    public float[] timeScore;
    /**
     * Index 0 is the starting BPM; after it come pairs of a new BPM and the position where it
     * starts, the layout BPMatTime, toString and fixBPM read.
     */
    public int[] BPMarray;
    public int currentBPM;

    /**
     * Octave numbers the leap-cost pass may choose from, counting up from 3; with
     * maxNumOctavesDuringConversion of 3 it holds {3, 4, 5}.
     */
    private static int[] octaveChoice;
    {
        // This instance initializer writes a static array, so every construction rebuilds the
        // shared array from the setting's value at that moment.
        octaveChoice = new int[settings.maxNumOctavesDuringConversion];
        for (int x = octaveChoice.length-1; x >= 0; x--)
            octaveChoice[x] = x + 3;
    }

    /**
     * Lays entries out from screenWidth plus a quarter beat of pixels, adding each length times
     * PPB. With screenWidth 800, PPB 100 and timeScore {1, 0.5}, countScore becomes {825, 925,
     * 975}. Each length is truncated to whole pixels on its own.
     */
    public void timeScoreToCountScore() {
        // First checks if countScore is empty or if timeScore' length doesn't fit countScore's length.
        if (countScore == null || countScore.length != timeScore.length + 1)
            countScore = new int[timeScore.length + 1];

        int cumTime = settings.screenWidth + settings.PPB / 4;
        for (int c = 0; c < timeScore.length; c++) {
            countScore[c] = cumTime;
            cumTime += (int)(timeScore[c] * settings.PPB);
        }
        countScore[timeScore.length] = cumTime;
    }

    /**
     * Each length is the gap to the next position divided by PPB, so the starting offset drops
     * out: {825, 925, 975} with PPB 100 gives {1, 0.5}. countScore needs at least one entry.
     */
    public void countScoreToTimeScore() {
        if (timeScore == null || timeScore.length != countScore.length - 1)
            timeScore = new float[countScore.length - 1];
        for (int c = 0; c < timeScore.length; c++)
            timeScore[c] = (float)(countScore[c + 1] - countScore[c]) / settings.PPB;
    }

    /**
     * Scans the even-index positions from the last change down. The first position at or below
     * time returns the BPM stored just before it, and reaching index 0 returns the start BPM. For
     * {120, 90, 4}, time 5 gives 90 and time 2 gives 120.
     */
    private int BPMatTime(double time) {
        for (int x = BPMarray.length-1; x >= 0; x--) {
            // Odd indices hold BPMs, not positions.
            if (x % 2 == 1) continue;
            if (x == 0) return BPMarray[0];
            if (time >= BPMarray[x]) return BPMarray[x - 1];
        }
        return BPMarray[0];
    }

    /**
     * transpose rewrites the array it is given. The clone lets the display shift run on a separate
     * array, so concertScore is not shifted a second time.
     */
    public void concertAndDisplayTranspose(int concertTrans, int displayTrans) {
        concertScore = transpose(concertScore, concertTrans);
        displayScore = transpose(concertScore.clone(), displayTrans);
    }

    public boolean findAccidentals() { // Finds accidentals to detect whether the key is sharp or not (so false means it's flat).
        int sharps = 0;
        int flats = 0;
        for (int n = displayScore.length -1; n >= 0; n--) {
            // Only a lowercase b counts as flat, so a natural B such as "B4" is not counted.
            if (displayScore[n].contains("#"))
                sharps++;
            else if (displayScore[n].contains("b"))
                flats++;
        }
        // Counts the notes that carry a sharp or a flat; a tie counts as sharp.
        return (sharps >= flats);
    }

    public boolean haveNotReachedEnd() {
        // True while the end position in countScore is still above zero, or while the last
        // note's start has not yet passed gameCanvas.scorePosition, where it is judged.
        return countScore[countScore.length - 1] > 0
            || (countScore.length > 1 && countScore[countScore.length - 2] >= gameCanvas.scorePosition);
    }

    /**
     * Dumps every array to standard output; printPart prints Null for an array that is not set.
     */
    public void Print() {
        System.out.print("Concert Score: ");
        printPart(concertScore);
        System.out.print("Display Score: ");
        printPart(displayScore);
        System.out.print("Time Score: ");
        printPart(timeScore);
        System.out.print("Count Score: ");
        printPart(countScore);
        System.out.print("BPM:");
        printPart(BPMarray);
        System.out.print('\n');
        try {
            Thread.sleep(1);
        }
        catch (InterruptedException ex) {if (Main.debugErrors) System.out.println(ex);}
    }

    // Returns false when the file could not be written.
    public boolean writeFile(String fileName) {
        // try-with-resources closes the writer on both paths; the text written is the format
        // loadText reads back.
        try (BufferedWriter bw = new BufferedWriter (new FileWriter (fileName))) {
            bw.write(toString());
            return true;
        }
        catch (IOException ex) {if (Main.debugErrors) System.out.println(ex); return false;}
    }

    /**
     * Only the first line of the file is read, and pxlCount becomes the start position of the
     * first entry.
     */
    public void readFile(File file, int pxlCount) {
        loadText(inputScore(file), pxlCount);
    }

    public void loadText(String text) {
        loadText(text, 0);
    }

    /**
     * A leading integer is the starting BPM. A whole number or fraction after a note is that
     * note's length, and a number right after another number is a BPM change. Each note or rest
     * starts at the running pixel count. With PPB 100, "120 C4 1 D4 1/2 90 E4 2" gives
     * concertScore {C4, D4, E4, ""}, countScore {0, 100, 150, 350} and BPMarray {120, 90, 150}.
     */
    public void loadText(String text, int pxlCount) {
        String[] Old = scoreStringToArray(text);

        // This loop finds out the number of BPM-changings in text.
        int BPMchanges;
        // The leading BPM counts as one, so BPMchanges is one more than the number of tempo
        // changes inside the text; the example above gives 2.
        if (stringIsInt(Old[0])) {
            BPMchanges = 1;
            for (int aa = 1; aa < Old.length; aa++)
                if (stringIsInt(Old[aa]) && stringIsInt(Old[aa - 1]))
                    BPMchanges++;
        }
        else BPMchanges = 0;

        // Notes and lengths come in pairs, plus one empty entry at the end.
        concertScore = new String[1 + (Old.length - BPMchanges) / 2];
        countScore = new int[concertScore.length];
        int scoreIndex = 0;
        int BPMarrayIndex = 0;
        int aa = 0;

        // When BPMarray is already set and the text has no leading number, this block is skipped:
        // the loaded tempo is kept and parsing starts at the first token.
        if (BPMarray == null || BPMchanges > 0) {
            try {
            short y = Short.parseShort(Old[0]);
            // Built here for a text with a leading BPM, or when there is none yet, with room for
            // the start BPM and a (BPM, pixel) pair per change: 2 * 2 - 1 = 3 slots for the
            // example.
            BPMarray = new int[(BPMchanges * 2) - 1];
            BPMarray[BPMarrayIndex++] = y;
            // Skips past the leading BPM so the main loop starts at the first note.
            aa++;
            }
            catch (Exception e) {} // No leading BPM given.
        }

        for (; aa < Old.length; aa++) {
            if (stringIsInt(Old[aa])) {
                if (stringIsInt(Old[aa - 1])) {
                    // Two numbers in a row: a BPM change, stored with its pixel count.
                    BPMarray[BPMarrayIndex++] = Integer.parseInt(Old[aa]); //BPM
                    BPMarray[BPMarrayIndex++] = pxlCount;
                }
                else {
                    // a 'fraction' in beats is given. Add it to pxlCount.
                    try {pxlCount += stringToPixelInt(Old[aa]);} catch (Exception ex) {if (Main.debugErrors) System.out.println("Error in loadText function in class musicScore: " + Old[aa] + " " + ex);}
                }
            }
            else {
                // A note, or a rest that came in as _, starts at the pixel count reached so far.
                concertScore[scoreIndex] = Old[aa];
                countScore[scoreIndex++] = pxlCount;
            }
        }
        // The closing empty entry sits where the last length ends.
        concertScore[concertScore.length - 1] = "";
        countScore[countScore.length - 1] = pxlCount;
    }

    /**
     * Returns the lowest and highest notes of displayScore as name plus octave, such as {"Bb3",
     * "F#5"}, comparing first by the octave digit and then by letter via compare. On equal letter
     * and octave, the minimum takes a flat, or replaces a sharp with any spelling. The maximum
     * takes a sharp, or replaces a flat with any spelling. With no notes, minNote stays null and
     * the message pair is returned.
     */
    public String[] range() {
        String note = null;
        String minNote = null;
        String maxNote = null;
        int minOctave = -1;
        int maxOctave = -1;
        int octave;
        for (int counter = 0, st = displayScore.length; counter < st; counter++) {
            if (isNote(displayScore[counter])) {
                // The octave is the last character only, so only single-digit octaves are read.
                octave = Integer.parseInt(displayScore[counter].substring(displayScore[counter].length() - 1));
                // Both bounds stay -1 until the first note, which the else branch takes as both
                // minimum and maximum.
                if (minOctave != -1 && maxOctave != -1) {
                    note = displayScore[counter].substring(0, 1); // Avoid sharps or flats
                    if (octave <= minOctave)
                        if (octave < minOctave || compare(note, minNote.substring(0, 1)) < 0) {
                            minOctave = octave;
                            minNote = displayScore[counter].substring(0, displayScore[counter].length() - 1);
                        }
                        else if (compare(note, minNote.substring(0, 1)) == 0) {
                            minOctave = octave;
                            if (displayScore[counter].length() > 1) {
                                if (displayScore[counter].length() > 1 && displayScore[counter].charAt(1) == 'b')
                                    minNote = displayScore[counter].substring(0, displayScore[counter].length() - 1);
                                else if (minNote.length() > 1 && minNote.charAt(1) == '#')
                                    minNote = displayScore[counter].substring(0, displayScore[counter].length() - 1);
                            }
                        }
                    if (octave >= maxOctave)
                        if (octave > maxOctave || compare(note, maxNote.substring(0, 1)) > 0) {
                            maxOctave = octave;
                            maxNote = displayScore[counter].substring(0, displayScore[counter].length() - 1);
                        }
                        else if (compare(note, maxNote.substring(0, 1)) == 0) {
                            maxOctave = octave;
                            if (displayScore[counter].length() > 1) {
                                if (displayScore[counter].length() > 1 && displayScore[counter].charAt(1) == '#')
                                    maxNote = displayScore[counter].substring(0, displayScore[counter].length() - 1);
                                else if (maxNote.length() > 1 && maxNote.charAt(1) == 'b')
                                    maxNote = displayScore[counter].substring(0, displayScore[counter].length() - 1);
                            }
                        }
                }
                else {
                    minOctave = octave;
                    maxOctave = octave;
                    minNote = displayScore[counter].substring(0, displayScore[counter].length() - 1);
                    maxNote = displayScore[counter].substring(0, displayScore[counter].length() - 1);
                }
            }
        }
        try {
            String[] RANGE = {minNote.concat(Integer.toString(minOctave)), maxNote.concat(Integer.toString(maxOctave))};
            return RANGE;
        }
        catch (NullPointerException n) {
           String[] RANGE = {"was not possible", "compute"};
           return RANGE;
        }
    }

    public static int compare(String one, String two) { // Compares note letters in octave order, which starts at C.
        if (one.charAt(0) == 'A')
            one = one.replace('A', 'H');
        else if (one.charAt(0) == 'B') // ABCDEFG -> HICDEFG essentially
            one = one.replace('B', 'I');
        if (two.charAt(0) == 'A')
            two = two.replace('A', 'H');
        else if (two.charAt(0) == 'B')
            two = two.replace('B', 'I');

        // For "B" and "C" this compares "I" with "C" and returns a positive number, so B sorts
        // above C within an octave.
        return one.compareTo(two);
    }

    /**
     * Produces the start BPM, then each entry except the closing one as a note (or _ for a rest)
     * and its length as a fraction. A BPM change is written right after a length once the running
     * beat total reaches its position, at most one per entry, so loadText reads it back as two
     * numbers in a row.
     */
    @Override
    public String toString() {
        // timeScore is derived from countScore only when it is null; an existing timeScore is used
        // as it stands.
        if (timeScore == null)
            countScoreToTimeScore();
        int BPMcount = 0;
        StringBuffer score = new StringBuffer();
        score.append(Integer.toString(BPMarray[BPMcount++]).concat(" "));

        // A length mismatch is only reported in debug mode; the loop below still runs over
        // concertScore's length.
        if (concertScore.length != timeScore.length + 1) {
            if (Main.debugErrors) {
                System.out.println("ConcertScore and timeScore mismatch!");
                Print();
            }
        }

        float cumTime = 0;
        for (int ii = 0; ii < concertScore.length - 1; ii++) {
            if (concertScore[ii].equals(""))
                score.append("_");
            else
                score.append(concertScore[ii]);
            score.append(" ").append(commonUtils.doubleToStringFraction(timeScore[ii])).append(" ");
            cumTime += timeScore[ii];
            // Positions are compared with the running total of timeScore, in beats, so a change
            // is written before the note that starts at its position.
            if (BPMcount + 1 < BPMarray.length && cumTime >= BPMarray[BPMcount + 1]) {
                // BPMcount indexes the BPM of the next pending change and BPMcount + 1 its
                // position, so both move on by a pair.
                score.append(BPMarray[BPMcount]).append(" ");
                BPMcount += 2;
            }
        }
        return score.toString();
    }

    /**
     * Allocates a one-longer array and copies all entries on every call, so each append costs time
     * proportional to the current length.
     */
    public void appendNote(String i) {
        if (concertScore == null) {
            concertScore = new String[1];
            concertScore[0] = i;
        }
        else {
            concertScore = resizeArray(concertScore, concertScore.length + 1);
            concertScore[concertScore.length - 1] = i;
        }
    }

    /**
     * Same growth scheme as appendNote, for lengths in beats.
     */
    public void appendTime(float i) {
        if (timeScore == null) {
            timeScore = new float[1];
            timeScore[0] = i;
        }
        else {
            timeScore = resizeArray(timeScore, timeScore.length + 1);
            timeScore[timeScore.length - 1] = i;
        }
    }

    /**
     * Callers must append the start BPM first, then BPM and position pairs, to match the layout
     * BPMatTime and toString read.
     */
    public void appendBPM(int i) {
        if (BPMarray == null) {
            BPMarray = new int[1];
            BPMarray[0] = i;
        }
        else {
            BPMarray = resizeArray(BPMarray, BPMarray.length + 1);
            BPMarray[BPMarray.length - 1] = i;
        }
    }

    /**
     * Alternating values are note numbers (numToNote, where 0 is A) and lengths in samples. Each
     * length becomes beats at the tempo in force at the beat reached so far, so BPMarray must be
     * set first. At 120 BPM a length of 80 gives 120 / 60 * 80 / 40 = 4 beats. It appends to any
     * notes already present.
     */
    public void loadIntArray(int[] load) {
        // Values alternate between a note number and its length
        double totalTime = 0;
        for (int x = 0; x < load.length; x++)
            if (x % 2 == 0)
                appendNote(numToNote(load[x]));
            else {
                int BPM = BPMatTime(totalTime);
                float deltaT = BPM / 60f * load[x] / 40f; // assumes a fixed sampling rate
                totalTime += deltaT;
                appendTime(deltaT);
            }
        appendNote(""); // Last empty positions after the very last num.
        // Runs after the closing entry is appended, because minEnergyOctaves sizes its result from
        // concertScore.
        attachMinEnergyOctavesToNotes();
        timeScoreToCountScore();
    }

    /**
     * Expects bare note names such as loadIntArray appends, since it adds an octave digit to every
     * non-empty entry.
     */
    public void attachMinEnergyOctavesToNotes() {
         int[] oct = minEnergyOctaves(concertScore);
         if (oct.length == concertScore.length)
            for (int x = oct.length - 1; x >= 0; x--)
                concertScore[x] += concertScore[x].equals("") ? "" : Integer.toString(oct[x]); // rests and the closing entry get no octave
         else
            if (Main.debugErrors) {
                System.out.println("Octaves and notes should be same length: " + oct.length + " " + concertScore.length);
                System.out.println("Octaves: " + oct.toString());
                System.out.println("Score: " + concertScore.toString());
            }
    }

    /**
     * Chooses one octave per note from octaveChoice so that the summed intervalCost of leaps
     * between neighbours is lowest. dp[x][y][0] is the cheapest cost of a path ending at note x in
     * octave choice y, and the following slots hold that path's octaves for notes 0 to x. Carrying
     * whole paths makes the table notes × octaves × (notes + 1) ints.
     */
    private int[] minEnergyOctaves(String[] notes) {
        int[][][] dp = new int[notes.length][octaveChoice.length][1 + notes.length];
        for (int x = 0; x < dp[0].length; x++) {
            dp[0][x][0] = 0;
            dp[0][x][1] = octaveChoice[x];
        }
        for (int x = 1; x < dp.length; x++) {
            for (int y = 0; y < dp[x].length; y++) {
                int z = 0;
                double[] choices = new double[octaveChoice.length];
                for (z = 0; z < dp[x].length; z++) {
                    // interval gives previous minus current pitch class, and 12*(z-y) adds the
                    // octave gap, so the absolute value is the real leap: C in choice 1 after E in
                    // choice 0 is |4 - 0 - 12| = 8.
                    choices[z] = intervalCost(Math.abs(interval(notes[x],notes[x-1])+12*(z-y))) + dp[x-1][z][0];
                }
                // The previous octave is picked by the leap plus the running cost of the path
                // ending there, then that path's cost and octave list are carried forward.
                int index = commonUtils.indexOf(commonUtils.min(choices), choices);
                dp[x][y][0] = (int)commonUtils.min(choices);
                // Copies the chosen predecessor's octaves into slots 1 to x; the loop leaves z at
                // x + 1, where this note's own octave is stored.
                for (z = 1; z <= x; z++)
                    dp[x][y][z] = dp[x-1][index][z];
                dp[x][y][z] = octaveChoice[y];
            }
        }
        // Strict less-than keeps the lowest octave index among equal final costs.
        int minEnergy = Integer.MAX_VALUE;
        int minPointer = -1;
        for (int y = 0; y < dp[0].length; y++) {
            if (dp[dp.length-1][y][0] < minEnergy) {
                minEnergy = dp[dp.length-1][y][0];
                minPointer = y;
            }
        }
        int[] answer = new int[notes.length];
        for (int x = answer.length - 1; x >= 0; x--)
            answer[x] = dp[dp.length - 1][minPointer][x + 1];
        return answer;
    }

    /**
     * Copies min(old, new) entries, so growing pads with zeros and shrinking drops the tail.
     */
    private static int[] resizeArray (int[] oldArray, int newSize) {
        int oldSize = oldArray.length;
        int[] newArray = new int[newSize];
        int preserveLength = Math.min(oldSize, newSize);
        if (preserveLength > 0)
            System.arraycopy (oldArray, 0, newArray, 0, preserveLength);
        return newArray;
    }

    private static float[] resizeArray (float[] oldArray, int newSize) {
        int oldSize = oldArray.length;
        float[] newArray = new float[newSize];
        int preserveLength = Math.min(oldSize, newSize);
        if (preserveLength > 0)
            System.arraycopy (oldArray, 0, newArray, 0, preserveLength);
        return newArray;
    }

    /**
     * Same as the int version; new slots start as null.
     */
    private static String[] resizeArray (String[] oldArray, int newSize) {
        int oldSize = oldArray.length;
        String[] newArray = new String[newSize];
        int preserveLength = Math.min(oldSize, newSize);
        if (preserveLength > 0)
            System.arraycopy (oldArray, 0, newArray, 0, preserveLength);
        return newArray;
    }

    /**
     * Returns the first line only, and the empty string after an IOException.
     */
    private static String inputScore(File fileName) {
        String text = "";
        try (BufferedReader in = new BufferedReader (new FileReader(fileName))) {
            text = in.readLine();
        }
        catch (IOException e) {if (Main.debugErrors) System.out.println("Error in musicScore.inputScore function: " + e);}
        return text;
    }

    /**
     * Runs of spaces act as one separator, and each _ becomes the empty string used for rests:
     * "120 C4 1 _ 1/2" gives {"120", "C4", "1", "", "1/2"}.
     */
    private static String[] scoreStringToArray(String text) {
        StringTokenizer st = new StringTokenizer(text, " ");
        int tokenCount = st.countTokens();
        String strg;
        String[] inputScore = new String[tokenCount];
        for (int i = 0; i < tokenCount; i++) {
            strg = st.nextToken();
            if (strg.equals("_"))
                inputScore[i] = "";
            else
                inputScore[i] = strg;
        }
        return inputScore;
    }

    /**
     * Accepts a whole number or anything stringToPixelInt accepts, such as "3/4", which is how
     * loadText tells lengths from notes.
     */
    private static boolean stringIsInt(String a) {
        try {Integer.parseInt(a);}
        catch (NumberFormatException NFE) {
            try {stringToPixelInt(a);}
            catch (Exception e) {
                return false;
            }
        }
        return true;
    }

    /**
     * A plain integer is multiplied by PPB; a/b becomes a * PPB / b rounded to the nearest pixel.
     * With PPB 100, "2/3" is 200 / 3 = 66 remainder 2, and since 2 > 3 / 2 (which is 1) it rounds
     * to 67, while "1/3" stays 33. A zero denominator or a non-number throws.
     */
    private static int stringToPixelInt(String f) throws Exception {
        StringTokenizer s = new StringTokenizer(f, "/");
        int tokenCount = s.countTokens();
        if (tokenCount != 2) {
            return settings.PPB * Integer.parseInt(f);
        }
        String[] fraction = new String[tokenCount];
        for (int i = 0; i < tokenCount; i++)
            fraction[i] = s.nextToken();
        int store = Integer.parseInt(fraction[0]) * settings.PPB;
        int denom = Integer.parseInt(fraction[1]);
        int Int = store / denom;
        if (store % denom > denom / 2) Int++; // round to the nearest pixel
        return Int;
    }

    // Keeps note lengths and octave jumps within the configured limits.
    public void simplifyTrack() {
        checkMinMaxNoteLengths(); // Checks the timeScore for notes and rests that are too long or too short.
        // Octaves are refit after lengths are settled, so only entries that survive removal are
        // considered.
        checkMaxIntervals();
    }

    /**
     * cumTime is the beat where the current entry starts. An entry over its limit is cut to the
     * limit, and later tempo changes move earlier by the cut; an entry under its limit is removed.
     * Each limit is parsed from a settings string, and if a parse throws, that limit and the ones
     * after it stay 0.
     */
    private void checkMinMaxNoteLengths() {
        float maxRL = 0;
        float minRL = 0;
        float maxNL = 0;
        float minNL = 0;
        try {
            maxRL = (float)songConverter.stringToDouble(settings.maxRestLength);
            minRL = (float)songConverter.stringToDouble(settings.minRestLength);
            maxNL = (float)songConverter.stringToDouble(settings.maxNoteLength);
            minNL = (float)songConverter.stringToDouble(settings.minNoteLength);
        }
        catch (Exception e) {
            if (Main.debugErrors) System.out.println(e);
        }

        float cumTime = 0;
        // concertScore.length is re-read each pass, so removals shorten the walk.
        for (int x = 0; x < concertScore.length - 1; x++) {
            // Rests are checked against the rest limits, notes against the note limits.
            if (concertScore[x].equals(""))
                if (timeScore[x] > maxRL) {
                    fixBPM(cumTime, timeScore[x] - maxRL); // cumTime is the time it had passed BEFORE the perturbation.
                    timeScore[x] = maxRL;
                    cumTime += maxRL;
                }
                else if (timeScore[x] < minRL) {
                    // The removed length moves onto the previous entry, and the entry that
                    // takes index x is checked next.
                    cumTime += timeScore[x];
                    throwOutNote(x, timeScore[x]);
                    x--;
                }
                else cumTime += timeScore[x];
            else
                if (timeScore[x] > maxNL) {
                    fixBPM(cumTime, timeScore[x] - maxNL);
                    timeScore[x] = maxNL;
                    cumTime += maxNL;
                }
                else if (timeScore[x] < minNL) {
                    // The removed length moves onto the previous entry, and the entry that
                    // takes index x is checked next.
                    cumTime += timeScore[x];
                    throwOutNote(x, timeScore[x]);
                    x--;
                }
                else cumTime += timeScore[x];
        }
    }

    /**
     * With {C4, D4, E4, ""} and {1, 0.1, 2}, removing index 1 gives {C4, E4, ""} and {1.1, 2}.
     * timeScore is one shorter than concertScore, so its copy stops one entry earlier.
     */
    private void throwOutNote(int index, float incAmount) {
        // Removes the entry and adds its time to the previous one.
        String[] scoreCopy = new String[concertScore.length-1];
        float[] timeCopy = new float[timeScore.length-1];
        for (int x = index - 1; x >= 0; x--) {
            scoreCopy[x] = concertScore[x];
            timeCopy[x] = timeScore[x];
        }
        // At index 0 there is no previous entry, so the removed length is dropped.
        if (index != 0) timeCopy[index - 1] += incAmount;
        for (int x = index + 1; x < concertScore.length; x++) {
            scoreCopy[x - 1] = concertScore[x];
            if (x < timeScore.length)
                timeCopy[x - 1] = timeScore[x];
        }
        concertScore = scoreCopy;
        timeScore = timeCopy;
    }

    /**
     * Moves each tempo-change position (even indices from 2) that lies after cumTime back by
     * changeAmount beats; the compound assignment truncates to int, so 10 moved by 1.5 becomes 8.
     */
    private void fixBPM(float cumTime, float changeAmount) {
        for (int x = 2; x < BPMarray.length; x += 2)
            if (BPMarray[x] > cumTime)
                BPMarray[x] -= changeAmount;
    }

    /**
     * Splits entries into name and octave digit, marking rests with Byte.MIN_VALUE + 1 in place of
     * an octave. The track is left alone when its octaves span no more than
     * maxNumOctavesDuringConversion; otherwise fitWithinIntervals picks new octaves and the names
     * are rebuilt.
     */
    private void checkMaxIntervals() {
        String[] notes = new String[concertScore.length - 1];
        byte[] oct = new byte[notes.length];
        // The last slot of notes is set as a rest rather than read from concertScore, and the
        // write-back loop below stops before it.
        notes[notes.length-1] = "";
        oct[oct.length-1] = Byte.MIN_VALUE+1;
        for (int x = notes.length-2; x >= 0; x--) {
            if (concertScore[x].equals("")) {
                notes[x] = "";
                oct[x] = Byte.MIN_VALUE+1;
            }
            else {
                oct[x] = Byte.parseByte(concertScore[x].substring(concertScore[x].length() - 1));
                notes[x] = concertScore[x].substring(0, concertScore[x].length() - 1);
            }
        }
        // Counts octaves inclusively: octaves 2 to 6 give 5.
        int range = commonUtils.max(oct) - commonUtils.min(oct, (byte) -126) + 1;
        int start = (int)Math.round(commonUtils.avg(oct));
        if (range <= settings.maxNumOctavesDuringConversion) return;
        oct = fitWithinIntervals(notes, oct, start, settings.maxNumOctavesDuringConversion, settings.maxInterval); // octaves must be shifted here
        for (int x = 0; x < notes.length - 1; x++) {
            concertScore[x] = notes[x];
            if (!notes[x].equals(""))
                concertScore[x] += Byte.toString(oct[x]);
        }
    }

    /**
     * Works from the last note back over maxOctaves octaves centred on s: window index y means
     * octave y + octIncr, so s 4 and maxOctaves 3 cover 3 to 5. A cell costs its distance from the
     * note's original octave, plus how far the leap to the next note is from the original leap
     * folded to at most maxInterval. The cheapest first cell is followed through the stored next
     * indices, overwriting o in place.
     */
    private static byte[] fitWithinIntervals(String[] n, byte[] o, int s, int maxOctaves, int maxInterval) {
        for (int y = 0; y < o.length; y++) {}
        // Dynamic programming from the last note back: [cost, index of the next note's octave]
        int[][][] table = new int[o.length][maxOctaves][2];
        int octIncr = s - ((maxOctaves - 1) / 2);

        int x;
        int y;
        for (x = 0; x < table[0].length; x++)
            table[table.length - 1][x][0] = Math.abs(o[table.length - 1] - (x + octIncr));
        for (x = table.length - 2; x >= 0; x--) {
            if (!n[x].equals("") && !n[x+1].equals("")) {
                int noteInterval = interval(n[x], n[x+1]);
                // With maxInterval 12, C4 to E6 is 4 + 24 = 28, lowered an octave at a time to 4.
                int optInterval = noteInterval + 12*(o[x+1]-o[x]);
                while (optInterval > maxInterval)
                    optInterval -= 12;
                for (y = table[x].length-1; y >= 0; y--) {
                    int best = Integer.MAX_VALUE;
                    int bestIndex = -1;
                    for (int z = table[x].length-1; z >= 0; z--) {
                        int interval = noteInterval + 12*(z-y);
                        int score = Math.abs(interval - optInterval) + table[x+1][z][0];
                        if (score < best) {
                            best = score;
                            bestIndex = z;
                        }
                    }
                    // Distance from the original octave is added to the leap cost, so among equal
                    // leaps the closer octave wins.
                    table[x][y][0] = best + Math.abs(o[x] - (y + octIncr));
                    table[x][y][1] = bestIndex;
                }
            }
            else { // A rest on either side: take the cheapest next octave.
                int min = Integer.MAX_VALUE;
                int minInd = -1;
                for (y = table[x].length-1; y >= 0; y--)
                    if (table[x + 1][y][0] < min) {
                        min = table[x + 1][y][0];
                        minInd = y;
                    }
                for (y = table[x].length-1; y >= 0; y--) {
                    table[x][y][0] = min;
                    table[x][y][1] = minInd;
                    // A rest adds no octave cost, since it has no octave of its own.
                    if (!n[x].equals(""))
                        table[x][y][0] += Math.abs(o[x] - (y + octIncr));
                }
            }
        }
        int min = Integer.MAX_VALUE;
        int minIndex = 0;
        for (y = table[0].length-1; y >= 0; y--)
            if (table[0][y][0] < min) {
                min = table[0][y][0];
                minIndex = y;
            }
        // Each step writes row x's octave, then moves to the index stored for row x + 1.
        for (x = 0; x < table.length; x++) {
            o[x] = (byte)(minIndex + octIncr);
            minIndex = table[x][minIndex][1];
        }
        for (y = 0; y < o.length; y++) {}
        return o;
    }

    /**
     * Pitch-class difference from note1 to note2, from -11 to 11: interval("A", "C") is 0 - 9 =
     * -9. Names stringToNote does not know count as 12.
     */
    private static int interval(String note1, String note2) {
        return stringToNote(note2) - stringToNote(note1);
    }

    private static double intervalCost(int s) {
        // Cost of a leap by its size in half steps; anything larger costs 50.
        double[] p = {2.702, 2.573, 1.558, 3.807, 4.264, 3.492, 31.623, 4.938, 18.257, 11.952, 11.952, 11.952, 6.086, 14.142, 31.623, 15.811};
        // Sizes are taken as absolute values; a leap of 7 costs 4.938 and one of 20 costs 50.
        if (Math.abs(s) >= p.length) return 50;
        return p[Math.abs(s)];
    }

    /**
     * C is 0 and only sharp spellings are known; flats and the empty rest string fall through to
     * 12.
     */
    private static int stringToNote(String s) {
        if (s.equals("C")) return 0;
        if (s.equals("C#")) return 1;
        if (s.equals("D")) return 2;
        if (s.equals("D#")) return 3;
        if (s.equals("E")) return 4;
        if (s.equals("F")) return 5;
        if (s.equals("F#")) return 6;
        if (s.equals("G")) return 7;
        if (s.equals("G#")) return 8;
        if (s.equals("A")) return 9;
        if (s.equals("A#")) return 10;
        if (s.equals("B")) return 11;
        if (Main.debugErrors) System.out.println("Error in stringToNote input: " + s);
        return 12;
    }

    /**
     * Numbers from A as 0, unlike stringToNote, which starts at C: numToNote(3) is "C" while
     * stringToNote("C") is 0. Values outside 0 to 11 give the empty string, which the rest of the
     * class treats as a rest.
     */
    public static String numToNote(int n) {
        switch (n) {
            case 0:
                return "A";
            case 1:
                return "A#";
            case 2:
                return "B";
            case 3:
                return "C";
            case 4:
                return "C#";
            case 5:
                return "D";
            case 6:
                return "D#";
            case 7:
                return "E";
            case 8:
                return "F";
            case 9:
                return "F#";
            case 10:
                return "G";
            case 11:
                return "G#";
            default:
                if (Main.debugErrors) System.out.println("Error in musicScore.numToNote input: " + n);
                return "";
        }
    }

    /**
     * True for any non-empty token that is not an integer and has no slash, so BPMs and lengths
     * are excluded.
     */
    private static boolean isNote(String str) {
        try {
            Integer.parseInt(str);
            return false;
        }
        catch (Exception e) {
            if (!str.contains("/") && str.length() != 0)
                return true; // It's a note of some sort: cb, b, #b etc
        }
        return false;
    }

    public static String[] transpose(String[] score, int halfSteps) { // Shifts whole octaves first, then one half step per recursive call.
        // Negative shifts step down whole octaves until the remainder is 0 to 11; -14 becomes two
        // octaves down, then 10 half steps up.
        if (halfSteps < 0) {
            while (halfSteps < 0) {
                score = changeOctave(score, -1);
                halfSteps += 12;
            }
        }
        else if (halfSteps >= 12) {
            while (halfSteps >= 12) {
                score = changeOctave(score, 1);
                halfSteps -= 12;
            }
        }
        // Each call raises every note one half step and recurses with one fewer, so at most 11
        // calls follow.
        if (halfSteps == 0) return score;
        String note;
        String octave;
        int counter = score.length - 1;
        for (; counter >= 0; counter--) {
            if (score[counter].equals("")) continue;
            // The octave is the last character; the switch writes only the new name, and the
            // octave is appended after it.
            note = score[counter].substring(0, score[counter].length() - 1);
            octave = score[counter].substring(score[counter].length() - 1);
            switch (score[counter].charAt(0)) {
                case 'A':
                    // Flats rise to the natural of their letter, and naturals and sharps rise to
                    // the next natural or sharp, so results are spelled with sharps.
                    if (note.equals("Ab"))
                        score[counter] = "A";
                    else if (note.equals("A"))
                        score[counter] = "A#";
                    else if (note.equals("A#"))
                        score[counter] = "B";
                    break;
                case 'B':
                    if (note.equals("Bb"))
                        score[counter] = "B";
                    else if (note.equals("B")) {
                        // B to C and B# to C# cross into the next octave, so the octave digit goes
                        // up by one.
                        score[counter] = "C";
                        octave = Integer.toString(Integer.valueOf(octave) + 1);
                    }
                    else if (note.equals("B#")) {
                        score[counter] = "C#";
                        octave = Integer.toString(Integer.valueOf(octave) + 1);
                    }
                    break;
                case 'C':
                    if (note.equals("Cb"))
                        score[counter] = "C";
                    else if (note.equals("C"))
                        score[counter] = "C#";
                    else if (note.equals("C#"))
                        score[counter] = "D";
                    break;
                case 'D':
                    if (note.equals("Db"))
                        score[counter] = "D";
                    else if (note.equals("D"))
                        score[counter] = "D#";
                    else if (note.equals("D#"))
                        score[counter] = "E";
                    break;
                case 'E':
                    if (note.equals("Eb"))
                        score[counter] = "E";
                    else if (note.equals("E"))
                        score[counter] = "F";
                    else if (note.equals("E#"))
                        score[counter] = "F#";
                    break;
                case 'F':
                    if (note.equals("Fb"))
                        score[counter] = "F";
                    else if (note.equals("F"))
                        score[counter] = "F#";
                    else if (note.equals("F#"))
                        score[counter] = "G";
                    break;
                case 'G':
                    if (note.equals("Gb"))
                        score[counter] = "G";
                    else if (note.equals("G"))
                        score[counter] = "G#";
                    else if (note.equals("G#"))
                        score[counter] = "A";
                    break;
            }
            score[counter] += octave;
        }
        return transpose(score, halfSteps - 1);
    }

    /**
     * Shifts the final-character octave of every non-rest entry in place and returns the same
     * array.
     */
    public static String[] changeOctave(String[] score, int shift) {
        String note;
        String octave;
        String newOctave;
        int counter = score.length - 1;
        for (; counter >= 0; counter--) {
            if (score[counter].equals("")) continue;
            note = score[counter].substring(0, score[counter].length() - 1); // Could be more than one character long!
            octave = score[counter].substring(score[counter].length() - 1); // Last character only
            newOctave = Integer.toString(Integer.valueOf(octave) + shift);
            score[counter] = note + newOctave;
        }
        return score;
    }

    /**
     * The list alternates a BPM and its absolute beat position, and its first pair is the starting
     * tempo. A change is kept only when its gap from the previous one is over 1 beat, but skipped
     * gaps still add to later positions. With {120, 0, 100, 4, 90, 5} the gaps are 4 and 1, so 90
     * is dropped and BPMarray is {120, 100, 4}. For an odd length, BPMarray stays unchanged; for
     * an even length, the caller's list ends up empty.
     */
    public void loadMIDIBPM(ArrayList<Integer> bpm) {
        ArrayList<Integer> newBPM = new ArrayList<Integer>();
        if (bpm.size() == 0) {
            if (Main.debugErrors) System.out.println("BPM Vector is blank!");
            BPMarray = new int[] {60}; // default 60
        }
        else if (bpm.size() % 2 == 1) {
            if (Main.debugErrors) System.out.println("BPM Vector's length should be even!");
        }
        else {
            // Turns the absolute times at odd indices into time differences.
            for (int c = bpm.size() - 1; c > 1; c -= 2)
                bpm.set(c, bpm.get(c) - bpm.get(c - 2));
            newBPM.add(bpm.remove(0));
            newBPM.add(bpm.remove(0));

            double deltaBeats;
            double beatCounter = 0;
            while (bpm.size() > 0) {
                // Positions are already in beats. For input {120, 0, 90, 4} the change to 90 lands
                // at beat 4, giving BPMarray {120, 90, 4}.
                deltaBeats = bpm.remove(1);
                beatCounter += deltaBeats;
                if (deltaBeats > 1) {
                    newBPM.add(bpm.remove(0));
                    newBPM.add((int)beatCounter);
                }
                else bpm.remove(0);
            }
            // Drops the first pair's position, leaving the start BPM alone at index 0.
            newBPM.remove(1);
            BPMarray = commonUtils.integerArrayListToArray(newBPM);
        }
    }

    /**
     * Prints 20 values per line, _ for rests, and Null when the array is not set.
     */
    private void printPart(String[] s) {
        try {
            for (int x = 0; x < s.length; x++) {
                if (s[x].equals(""))
                    System.out.print("_ ");
                else
                    System.out.print(s[x] + " ");
                if (x % 20 == 19) System.out.print('\n');
            }
        }
        catch (NullPointerException n) {
            System.out.print("Null");
        }
        System.out.print('\n');
    }

    private void printPart(float[] s) {
        try {
            for (int x = 0; x < s.length; x++) {
                System.out.print(s[x] + " ");
                if (x % 20 == 19) System.out.print('\n');
            }
        }
        catch (NullPointerException n) {
            System.out.print("Null");
        }
        System.out.print('\n');
    }

    private void printPart(int[] s) {
        try {
            for (int x = 0; x < s.length; x++) {
                System.out.print(s[x] + " ");
                if (x % 20 == 19) System.out.print('\n');
            }
        }
        catch (NullPointerException n) {
            System.out.print("Null");
        }
        System.out.print('\n');
    }
}
