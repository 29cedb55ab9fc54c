/*
 * Gathers static helpers for the music package: integer ranges, array min, max, sum, average and
 * deviation, random choice, HTML text layout and coloring, fraction formatting, array printing,
 * color conversion, browser launching and audio format selection. Several methods chain: avg calls
 * sum, standardize calls avg, dialogFormat measures each word with wordLength,
 * doubleToStringFraction bounds its numerators with getMaxNumerator, rainbowText with colors goes
 * through colorsToHexString, and the width-free printArray overloads size their columns with max.
 * Two static fields are shared by every caller: the Random behind all choice overloads, and the
 * insideTag flag that wordLength reads and writes, so tag state carries from one call to the next.
 */
package music;

import edu.stanford.ejalbert.BrowserLauncher;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Random;
import java.util.Vector;

import javax.sound.sampled.AudioFormat;

/**
 * Static helpers. The shared Random and the insideTag flag are state held by the class, not by any
 * one call.
 */
public class commonUtils 
{
    /**
     * One generator serves all nine choice overloads, so their picks come from one shared
     * sequence.
     */
    private static Random rand = new Random();
    public static void sleep(int millis)
    {
        // Thread.sleep can throw InterruptedException; it and any other exception are swallowed,
        // so the call may return early without telling the caller, and the message prints only
        // when Main.debugErrors is set.
        try 
        {
            Thread.sleep(millis);
        } 
        catch (Exception e) 
        {
            if (Main.debugErrors)
            {
                System.out.println(e);
            }
        }
    }

    public static int[] range(int startingNumber, int endingNumber) 
    {
        // Steps by 1, so range(3, 6) gives {3, 4, 5}.
        return range(startingNumber, endingNumber, 1);
    }

    public static int[] range(int startingNumber, int endingNumber, int increment) 
    {
        // The length is endingNumber minus startingNumber whatever the increment, so the increment
        // spreads the values but does not change their count: range(2, 5, 3) gives {2, 5, 8}.
        // Equal bounds give an empty array, and an end below the start gives a negative size,
        // which Java rejects with NegativeArraySizeException.
        int[] range = new int[endingNumber - startingNumber];
        for (int counter = 0; counter < range.length; counter++) 
        {
            range[counter] = startingNumber + (increment * counter);
        }
        return range;
    }

    public static Object[] rangeObj(int startingNumber, int endingNumber) 
    {
        return rangeObj(startingNumber, endingNumber, 1);
    }

    public static Object[] rangeObj(int startingNumber, int endingNumber, int increment) 
    {
        // Same sizing rule as range, but each value is autoboxed to an Integer so the array can go
        // where Object[] is expected.
        Object[] range = new Object[endingNumber - startingNumber];
        for (int counter = 0; counter < range.length; counter++) 
        {
            range[counter] = startingNumber + (increment * counter);
        }
        return range;
    }

    //Gets the higher of two integers
    public static int max(int firstInt, int secondInt) 
    {
        if (secondInt > firstInt) 
        {
            return secondInt;
        }
        return firstInt;
    }

    //Gets the higher of two doubles
    public static double max(double firstDouble, double secondDouble) 
    {
        // If either argument is NaN the comparison is false, so firstDouble is returned.
        if (secondDouble > firstDouble) 
        {
            return secondDouble;
        }
        return firstDouble;
    }

    //Gets the highest number in an array of bytes
    public static byte max(byte[] byteArray) 
    {
        // Seeds from element 0 and then scans from the end; an empty array throws
        // ArrayIndexOutOfBoundsException at this first read.
        byte min = byteArray[0];
        for (int x = byteArray.length - 1; x >= 0; x--) 
        {
            if (byteArray[x] > min) 
            {
                min = byteArray[x];
            }
        }
        return min;
    }

    //Gets the highest number in an array of integers
    public static int max(int[] intArray) 
    {
        int min = intArray[0];
        for (int x = intArray.length - 1; x >= 0; x--) 
        {
            if (intArray[x] > min) 
            {
                min = intArray[x];
            }
        }
        return min;
    }

    //Gets the lowest number in an array of doubles
    public static double min(double[] doubleArray) 
    {
        double min = doubleArray[0];
        for (int x = doubleArray.length - 1; x >= 0; x--) 
        {
            if (doubleArray[x] < min) 
            {
                min = doubleArray[x];
            }
        }
        return min;
    }

    //Gets the lowest number in an array of bytes
    public static byte min(byte[] byteArray) 
    {
        byte min = byteArray[0];
        for (int x = byteArray.length - 1; x >= 0; x--) 
        {
            if (byteArray[x] < min) 
            {
                min = byteArray[x];
            }
        }
        return min;
    }

    //Gets the lowest number in an array of bytes greater than or equal 'threshold'; returns 'threshold' if there is none
    public static byte min(byte[] byteArray, byte threshold) 
    {
        // thresh stays true until the first element at or above threshold is seen; that first
        // match replaces the seed from index 0 unconditionally, and later matches replace it only
        // if no larger. For {9, 2, 5} with threshold 3: index 2 gives 5, index 1 is below the
        // threshold, and index 0 holds 9, which is larger than 5, so 5 is kept.
        byte min = byteArray[0];
        boolean thresh = true;
        for (int x = byteArray.length - 1; x >= 0; x--) 
        {
            if (byteArray[x] >= threshold && (thresh || byteArray[x] <= min)) 
            {
                thresh = false;
                min = byteArray[x];
            }
        }
        if (thresh) 
        {
            return threshold;
        }
        return min;
    }

    //Gets the lowest number from two bytes
    public static byte min(byte first, byte second) 
    {
        if (first > second) 
        {
            return second;
        }
        return first;
    }

    public static long sum(int[] intArray) 
    {
        // A long accumulator keeps large int sums from wrapping: two values of Integer.MAX_VALUE
        // sum to 4294967294.
        long total = 0;
        for (int xx = intArray.length - 1; xx >= 0; xx--) 
        {
            total += intArray[xx];
        }
        return total;
    }

    public static long sum(long[] intArray) 
    {
        long total = 0;
        for (int xx = intArray.length - 1; xx >= 0; xx--) 
        {
            total += intArray[xx];
        }
        return total;
    }

    public static double sum(double[] doubleArray) 
    {
        double total = 0;
        for (int xx = doubleArray.length - 1; xx >= 0; xx--) 
        {
            total += doubleArray[xx];
        }
        return total;
    }

    public static int sum(byte[] byteArray) 
    {
        // Bytes are widened to int, so {100, 100} sums to 200 instead of wrapping as a byte would.
        int total = 0;
        for (int xx = byteArray.length - 1; xx >= 0; xx--) 
        {
            total += byteArray[xx];
        }
        return total;
    }

    public static double avg(int[] intArray) 
    {
        // The cast makes the division floating-point, so {1, 2} averages 1.5; an empty array gives
        // 0.0 / 0, which is NaN.
        return (double) sum(intArray) / intArray.length;
    }

    public static double avg(long[] intArray) 
    {
        return (double) sum(intArray) / intArray.length;
    }

    public static double avg(double[] doubleArray) 
    {
        return sum(doubleArray) / doubleArray.length;
    }

    public static double avg(byte[] byteArray) 
    {
        return (double) sum(byteArray) / byteArray.length;
    }

    public static double standardDev(double[] doubleArray, double average) 
    {
        // Divides by the count, not the count minus one, so this is the population deviation: {2,
        // 4} with average 3 gives sqrt((1 + 1) / 2) = 1. An empty array yields NaN.
        double stdev = 0;
        for (int c = doubleArray.length - 1; c >= 0; c--) 
        {
            stdev += Math.pow(average - doubleArray[c], 2);
        }
        return Math.sqrt(stdev / doubleArray.length);
    }

    public static double standardDev(long[] doubleArray, double average) 
    {
        double stdev = 0;
        for (int c = doubleArray.length - 1; c >= 0; c--) 
        {
            stdev += Math.pow(average - doubleArray[c], 2);
        }
        return Math.sqrt(stdev / doubleArray.length);
    }

    public static double standardDev(int[] integerArray, double average) 
    {
        double stdev = 0;
        for (int c = integerArray.length - 1; c >= 0; c--) 
        {
            stdev += Math.pow(average - integerArray[c], 2);
        }
        return Math.sqrt(stdev / integerArray.length);
    }

    //Adjust all bytes of an array by average
    public static byte[] standardize(byte[] byteArray) 
    {
        // The average is truncated to a byte before subtracting, so {1, 2}, whose average is 1.5,
        // becomes {0, 1}. The array is changed in place and the same array is returned.
        byte average = (byte) avg(byteArray);
        for (int x = byteArray.length - 1; x >= 0; x--) 
        {
            byteArray[x] -= average;
        }
        return byteArray;
    }

    //Adjust all doubles of an array by average
    public static double[] standardize(double[] byteArray) 
    {
        // Same in-place shift but without truncation: {1, 2} becomes {-0.5, 0.5}.
        double average = avg(byteArray);
        for (int x = byteArray.length - 1; x >= 0; x--) 
        {
            byteArray[x] -= average;
        }
        return byteArray;
    }

    //Identifies the index of a string in an array of strings
    public static int indexOf(String findThis, String[] inThis) 
    {
        // An empty search string never matches, even if the array holds an empty string.
        if (findThis.length() == 0) 
        {
            return -1;
        }
        // Scanning from the end returns the last matching index when there are duplicates, so "a"
        // in {"a", "b", "a"} gives 2. Null elements do not throw, since equals is called on
        // findThis.
        for (int xx = inThis.length - 1; xx >= 0; xx--) 
        {
            if (findThis.equals(inThis[xx])) 
            {
                return xx;
            }
        }
        return -1;
    }

    public static int indexOf(double findThis, double[] inThis) 
    {
        // Exact == comparison, scanning from the end: NaN never matches, and 0.1 + 0.2 does not
        // match 0.3.
        for (int index = inThis.length - 1; index >= 0; index--) 
        {
            if (findThis == inThis[index]) 
            {
                return index;
            }
        }
        return -1;
    }

    public static String choice(String[] options) 
    {
        // nextInt(length) gives each element equal odds; an empty array makes nextInt throw
        // IllegalArgumentException.
        return options[rand.nextInt(options.length)];
    }

    public static char choice(char[] options) 
    {
        return options[rand.nextInt(options.length)];
    }

    public static char choice(String options) 
    {
        return options.charAt(rand.nextInt(options.length()));
    }

    public static float choice(float[] options) 
    {
        return options[rand.nextInt(options.length)];
    }

    public static double choice(double[] options) 
    {
        return options[rand.nextInt(options.length)];
    }

    public static byte choice(byte[] options) 
    {
        return options[rand.nextInt(options.length)];
    }

    public static short choice(short[] options) 
    {
        return options[rand.nextInt(options.length)];
    }

    public static int choice(int[] options) 
    {
        return options[rand.nextInt(options.length)];
    }

    public static long choice(long[] options) 
    {
        return options[rand.nextInt(options.length)];
    }
    /**
     * Shared by all calls of wordLength, so a '<' left unclosed in one word leaves the next word,
     * and the next call, starting inside a tag.
     */
    private static boolean insideTag = false;

    /**
     * Splits on single spaces and fills lines greedily: a word joins the current line while the
     * running visible width stays within width, otherwise it starts a new line after "<br>". The
     * spaces between words are not counted in position. Tracing "aa bb cc" with width 4: aa brings
     * position to 2, bb to 4, cc would make 6 so it opens a new line, and the result is "aa
     * bb<br>cc". A word wider than width still gets a line of its own.
     */
    public static String dialogFormat(String dialog, int width)
    {
        String[] words = dialog.split(" ");
        StringBuffer formatted = new StringBuffer();
        int position = 0;
        for (int ind = 0; ind < words.length; ind++) 
        {
            // Because wordLength keeps tag state between words, a tag that contains spaces is
            // measured across words: "<font color='red'>hi" splits into "<font" and
            // "color='red'>hi", and only "hi" counts, giving 0 and 2.
            int len = wordLength(words[ind]);
            if (len + position <= width) 
            {
                position += len;
                formatted.append(" ").append(words[ind]);
            } 
            else 
            {
                if (!words[ind].equals(" ")) 
                {
                    position = len;
                    formatted.append("<br>").append(words[ind]);
                }
            }
        }
        // trim removes the space added in front of the first word.
        return formatted.toString().trim();
    }

    /**
     * Counts only characters outside angle-bracket tags, so "<b>hi</b>" measures 2. The '<' and
     * '>' themselves never count, because the insideTag flag is updated after each character is
     * counted.
     */
    public static int wordLength(String word) 
    {
        int len = 0;
        float boldMult = 1;
        for (int ind = 0; ind < word.length(); ind++) 
        {
            if (!insideTag) 
            {
                if (!(word.charAt(ind) == '>' || word.charAt(ind) == '<')) 
                {
                    len += boldMult;
                }
            } 
            else if (word.toLowerCase().charAt(ind) == 'b') 
            {
                // "</b>" ends the bold text and "<b>" starts it.
                if (ind > 0 && word.charAt(ind - 1) == '/') 
                {
                    boldMult = 1;
                } 
                else 
                {
                    boldMult = 1.5f;
                }
            }
            if (word.charAt(ind) == '>') 
            {
                insideTag = false;
            } 
            else if (word.charAt(ind) == '<') 
            {
                insideTag = true;
            }
        }
        return len;
    }

    //Greatest common factor using the binary GCD algorithm
    public static int gcf(int intOne, int intTwo) 
    {
        // k counts the factors of two shared by both inputs; they are divided out first and
        // shifted back in on return. A zero on either side returns the other value, so gcf(0, 7)
        // is 7.
        int k = 0;
        if (intOne == 0) 
        {
            return intTwo;
        }
        if (intTwo == 0) 
        {
            return intOne;
        }
        while (((intOne & 1) == 0) && ((intTwo & 1) == 0)) 
        {
            intOne >>= 1;
            intTwo >>= 1;
            ++k;
        }

        // Each pass halves an even side or replaces the larger odd side by half the difference,
        // which leaves the common factor unchanged; the loop ends when intOne reaches 0 and intTwo
        // holds the odd part of the answer. For gcf(12, 18): both halve once (k = 1) to 6 and 9, 6
        // halves to 3, 9 becomes (9 - 3) / 2 = 3, then 3 - 3 gives 0, and 3 << 1 returns 6.
        do 
        {
            if ((intOne & 1) == 0) 
            {
                intOne >>= 1;
            } 
            else if ((intTwo & 1) == 0) 
            {
                intTwo >>= 1;

            } else if (intOne >= intTwo) 
            {
                intOne = (intOne - intTwo) >> 1;

            } else 
            {
                intTwo = (intTwo - intOne) >> 1;
            }
        } while (intOne > 0);

        return (intTwo << k);
    }

    public static int greatestCommonSubsequence(String first, String second)
    {
        // Tries every length ii from 1 upward against every pair of substrings of that length,
        // setting max on a match; since ii only grows, max ends as the length of the longest run
        // of characters found contiguously in both strings. "abcd" and "xbcy" give 2, for "bc",
        // and an empty string gives 0.
        int max = 0;
        for (int ii = 1; ii <= first.length(); ii++)
        {
            for (int jj = 0; jj <= first.length() - ii; jj++)
            {
                for (int kk = 0; kk <= second.length() - ii; kk++)
                {
                    if (first.substring(jj, jj + ii).equals(second.substring(kk, kk + ii)))
                    {
                        max = ii;
                    }
                }
            }
        }
        return max;
    }

    //Converts a double to a fraction string using continued fractions
    public static String doubleToStringFraction(double number)
    {
        String answer = "";
                        
        // create arrays to hold the values we calculate.
        double[] numerators = { 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
        // Slots 0 and 1 hold the recurrence seeds (numerators 0, 1 and denominators 1, 0), so each
        // slot from 2 on is built from the two slots before it.
        double[] denominators = { 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
                        
        //largest numerator allowed for this number; a negative number has the limit of its size
        int maxNumerator = getMaxNumerator(Math.abs(number));

        // d2 holds the part still to expand; each pass takes its floor as the next term and then
        // replaces d2 with the reciprocal of the fractional part.
        double d2 = number;
        // NaN equals no convergent, not even the -1 of a negative number.
        double prevCalcD = Double.NaN;

        // At most fourteen convergents fit in the arrays; the last one is kept.
        for (int i = 2; i < numerators.length; i++)
        {
            double L2 = Math.floor(d2);
            // The numerator is checked against the limit before the denominator is computed, so an
            // over-large step returns the previous convergent's answer.
            numerators[i] = L2 * numerators[i - 1] + numerators[i - 2];

            if (Math.abs(numerators[i]) >  maxNumerator) return answer;

            denominators[i] = L2 * denominators[i - 1] + denominators[i - 2];

            //stop once the approximation no longer changes
            double calcD = numerators[i] / denominators[i];
            if (calcD == prevCalcD) return answer;

            // A convergent whose numerator divides evenly by its denominator prints as a whole
            // number without a slash.
            if ((int)numerators[i] % (int)denominators[i] == 0)
            {
                answer = Integer.toString((int)numerators[i] / (int)denominators[i]);
            }
            else
            {
                answer = (int)numerators[i] + "/" + (int)denominators[i];
            }
           
            // Tracing 0.75: the convergents are 0/1, 1/1 and 3/4; the first two print as "0" and
            // "1", and the third is within 1E-7 of the input, so "3/4" is returned. For -0.5 the
            // first floor is -1, giving "-1" and then "-1/2".
            if (Math.abs(calcD - number) < 1E-7)
            {
                return answer;
            }
            else
            {
                prevCalcD = calcD;
                d2 = 1 / (d2 - L2);

            }
        }

        return answer;
    }

    /**
     * Builds an integer from the leading decimal digits of f's text form, dropping the point and
     * any exponent. For 0.75 the text "0.75" gives "075" and so 75; for 1.2345678901E10 the
     * mantissa "1.2345678901" gives its first nine digits, 123456789.
     */
    private static int getMaxNumerator(double f)
    {
        String f1, L;
        int ixe = -1;

        ixe = Double.toString(f).indexOf("E");
        if (ixe == -1) ixe = Double.toString(f).indexOf("e");
        if (ixe == -1) f1 = Double.toString(f);
        else f1 = Double.toString(f).substring(0, ixe);
        int ix = f1.indexOf(".");
        if (ix == -1) L = f1;
        else if (ix == 0) L = f1.substring(1, f1.length());
        else if (ix < f1.length()) L = f1.substring(0, ix) + f1.substring(ix + 1, f1.length());
        else L = f1;

        int numDigits = L.length();
        int i;
        int numIntDigits = Double.toString(f).length();
        if (f == 0) numIntDigits = 0;
        int numDigitsPastDecimal = numDigits - numIntDigits;

        // Parsing at most nine digits keeps the value within int range, since any nine-digit
        // number is below Integer.MAX_VALUE.
        int LX = Integer.parseInt(L.substring(0, L.length() < 9 ? L.length() : 9));

        for (i = numDigitsPastDecimal; i > 0 && LX % 2 == 0; i--, LX = (LX / 2)) ;
        for (i = numDigitsPastDecimal; i > 0 && LX % 5 == 0; i--, LX = (LX / 5)) ;
        return LX;
    }

    public static int[] integerVectorToArray(Vector<Integer> vector) 
    {
        // Each Integer is unboxed, so a null element throws NullPointerException.
        int[] i = new int[vector.size()];
        for (int c = 0; c < i.length; c++) 
        {
            i[c] = vector.get(c);
        }
        return i;
    }

    public static byte[][] byteVectorToArray(Vector<byte[]> vector) 
    {
        // Rows are sized from the first element, then replaced by the vector's own arrays, so the
        // result shares those arrays and its rows may differ in length; an empty vector throws at
        // get(0).
        byte[][] i = new byte[vector.size()][vector.get(0).length];
        for (int c = 0; c < i.length; c++) {
            i[c] = vector.get(c);
        }
        return i;
    }

    public static int[] integerArrayListToArray(ArrayList<Integer> arrayList) 
    {
        int[] i = new int[arrayList.size()];
        for (int c = 0; c < i.length; c++) 
        {
            i[c] = arrayList.get(c);
        }
        return i;
    }

    public static byte[][] byteArrayListToArray(ArrayList<byte[]> arrayList) 
    {
        // As in byteVectorToArray, the rows are the list's own arrays, and an empty list throws at
        // get(0).
        byte[][] i = new byte[arrayList.size()][arrayList.get(0).length];
        for (int c = 0; c < i.length; c++) 
        {
            i[c] = arrayList.get(c);
        }
        return i;
    }

    public static byte[] toByteArray(double[] doubleArray) 
    {
        byte[] byteArray = new byte[doubleArray.length];
        for (int x = doubleArray.length - 1; x >= 0; x--) {
            // The cast truncates toward zero and then keeps the low eight bits, so 2.9 becomes 2
            // and 300.7 becomes 44 (300 - 256).
            byteArray[x] = (byte) doubleArray[x];
        }
        return byteArray;
    }

    //print out a one dimensional Integer Array
    public static void printArray(int[] intArray, int numDigits) 
    {
        for (int y = 0; y < intArray.length; y++) {
            // The minus sign counts toward the width, so -1234 with numDigits 3 prints "-12".
            String disp = Integer.toString(intArray[y]);
            // A value longer than numDigits is cut to numDigits characters.
            if (disp.length() > numDigits) {
                disp = disp.substring(0, numDigits);
            }
            System.out.print(disp);
            // Pads every value to numDigits + 1 columns, leaving at least one space between
            // values: with numDigits 3, "7" is followed by three spaces.
            for (int x = disp.length(); x <= numDigits; x++) 
            {
                System.out.print(" ");
            }
        }
        System.out.println("");
    }

    public static void printArray(int[] intArray) 
    {
        // The column width comes from the largest value's digit count. For example, a max of 250
        // gives 3, and a max of 0 or less gives 1.
        printArray(intArray, (int) Math.log10(Math.max(max(intArray), 1)) + 1);
    }

    public static void printArray(byte[] byteArray, int numDigits) {
        for (int y = 0; y < byteArray.length; y++) {
            String disp = Integer.toString(byteArray[y]);
            if (disp.length() > numDigits) {
                disp = disp.substring(0, numDigits);
            }
            System.out.print(disp);
            for (int x = disp.length(); x <= numDigits; x++) {
                System.out.print(" ");
            }
        }
        System.out.println("");
    }

    public static void printArray(byte[] byteArray) {
        // Width comes from max as in the int version; an empty array throws inside max.
        printArray(byteArray, (int) Math.log10(Math.max(max(byteArray), 1)) + 1);
    }

    public static void printArray(byte[][] byteArray2D, int numDigits) {
        for (int y = 0; y < byteArray2D.length; y++) {
            // Every row uses the same width, so columns line up; a blank line follows the last
            // row.
            printArray(byteArray2D[y], numDigits);
        }
        System.out.println("");
    }

    public static void printArray(byte[][] byteArray2D) {
        for (int y = 0; y < byteArray2D.length; y++) {
            // Each row takes its width from its own largest value, so columns need not line up
            // from row to row.
            printArray(byteArray2D[y]);
        }
        System.out.println("");
    }

    public static void printArray(int[][] intArray2D, int numDigits) {
        for (int y = 0; y < intArray2D.length; y++) {
            printArray(intArray2D[y], numDigits);
        }
        System.out.println("");
    }

    public static void printArray(int[][] intArray2D) {
        for (int y = 0; y < intArray2D.length; y++) {
            printArray(intArray2D[y]);
        }
        System.out.println("");
    }

    public static void printArray(String[] stringArray) {
        // Concatenating the array prints its default Object text, not its contents; the elements
        // follow one per line, each after its index.
        System.out.println("Array: " + stringArray);
        for (int x = 0; x < stringArray.length; x++) {
            System.out.println(x + ": " + stringArray[x]);
        }
        System.out.println("");
    }

    public static void printArray(double[] doubleArray) {
        printArray(doubleArray, 4);
    }

    public static void printArray(double[] doubleArray, int numDigits) {
        for (int y = 0; y < doubleArray.length; y++) {
            String disp = Double.toString(doubleArray[y]);
            // A text of numDigits or more characters is cut to exactly numDigits, so with the
            // default 4, 3.14159 prints "3.14" followed by one space.
            if (disp.length() > numDigits - 1) {
                disp = disp.substring(0, numDigits);
            }
            System.out.print(disp);
            for (int x = disp.length(); x <= numDigits; x++) {
                System.out.print(" ");
            }
        }
        System.out.println("");
    }

    public static String rainbowText(String text, String[] colorStringArray) 
    {
        // All characters go inside one strong element, and each non-space character gets its own
        // font tag.
        String rainbow = "<strong>";
        byte spaces = 0;
        for (int c = 0; c < text.length(); c++) 
        {
            // Spaces are copied uncolored and counted, so c - spaces indexes colors by visible
            // character only: for "a b" with two colors, 'a' takes color 0 and 'b' takes color 1.
            // An empty color array makes the modulo divide by zero at the first non-space
            // character.
            if (text.charAt(c) == ' ') 
            {
                rainbow += " ";
                spaces++;
            } 
            else 
            {
                rainbow += "<font color='" + colorStringArray[(c - spaces) % colorStringArray.length] + "'>" + text.charAt(c) + "</font>";
            }
        }
        return rainbow + "</strong>";
    }

    public static String rainbowText(String text, Color[] colorArray) 
    {
        return rainbowText(text, colorsToHexString(colorArray));
    }

    public static Color[] divideSpectrum(int numColors) 
    {
        Color[] colors = new Color[numColors];
        // Hues step evenly from 0 by 1/numColors at full saturation and brightness, so 3 colors
        // give hues 0, 1/3 and 2/3, which are red, green and blue. Zero colors give an empty
        // array.
        float colorStep = (float) (1.0 / numColors);
        float hue = 0;
        for (int x = 0; x < numColors; x++) 
        {
            colors[x] = new Color(Color.HSBtoRGB(hue, 1, 1));
            hue += colorStep;
        }
        return colors;
    }

    public static String colorToHexString(Color color) 
    {
        String r = Integer.toHexString(color.getRed());
        String g = Integer.toHexString(color.getGreen());
        String b = Integer.toHexString(color.getBlue());
        // toHexString gives one digit below 16, so each part is padded to two: (255, 8, 0) becomes
        // "#ff0800", in lowercase.
        if (r.length() == 1) 
        {
            r = "0" + r;
        }
        if (g.length() == 1) 
        {
            g = "0" + g;
        }
        if (b.length() == 1) 
        {
            b = "0" + b;
        }
        return "#" + r + g + b;
    }

    public static String[] colorsToHexString(Color[] colorArray) 
    {
        String[] hex = new String[colorArray.length];
        for (int x = colorArray.length - 1; x >= 0; x--) 
        {
            hex[x] = colorToHexString(colorArray[x]);
        }
        return hex;
    }

    public static void openURL(String url) {
        if (!(url.startsWith("http://") || url.startsWith("https://"))) {
            url = "http://" + url;
        }
        try {
            BrowserLauncher launcher = new BrowserLauncher();
            launcher.setNewWindowPolicy(true);
            launcher.openURLinBrowser(url);
        } catch (Exception ex) {
            if (Main.debugErrors)
                System.out.println(ex);
        }
    }

    static void printArray(Double[] spectrum) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    static AudioFormat getAudioFormat() 
    {
        // Stays null when every attempt throws, so callers must handle a null return.
        AudioFormat format = null;
        //Try stereo, then mono, at 8000 Hz and then 44100 Hz
        for (int channels = 2; channels >= 1; channels--) 
        {
            try 
            {
                // Each format is 8-bit, signed and little-endian; the 44100 Hz attempt runs only
                // if building the 8000 Hz one throws, and mono is tried only after both stereo
                // attempts throw.
                format = new AudioFormat(8000, 8, channels, true, false);
                return format;
            } catch (Exception e) 
            {
                //Not supported or invalid format
                try 
                {
                    format = new AudioFormat(44100, 8, channels, true, false);
                    return format;
                } catch (Exception f) 
                {
                    //Not supported
                }
            }
        } //No audio formats found
        if (Main.debugErrors) {
            System.out.println("No compatible audio formats detected.");
        }
        return format;
    }
}
