package music;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;

/**
 * gameCanvas extends
 * {@link Canvas}
 * <b> gameCanvas is responsible for drawing the actual music information on the on-screen staff.</b>
 */
public class gameCanvas extends Canvas
{
	private static final long serialVersionUID = 200L;
	//the score to be played
	private musicScore score = null;
	//true when using sharps for scale and false when using flats
	public static boolean useSharps;
	//the position and dimensions of the treble clef icon
	public static final int clefStart = 15, clefWidth = 75;
	//the location where the first measure will be drawn
	public static final int staffStart = clefStart + clefWidth;
	//the score in points and the maximum note streak
	protected static int gameScore = 0, maxCombo = 1;
	//the current note streak
	private static int combo = 1,
			  //the offset of an instrument's music from concert pitch.
			  instTranspose = 0;
	//Geometric variables to specify dimensions of the drawing area.
	private static final int border = 15, scoreFromRight = 300,
	staffThickness = 2,
	//how far a ledger line reaches past each side of a note, and its thickness
	 ledger_border = 8, ledger_height = 2,
	//the height of a note bar and the thickness of the accidental marker
	noteWidth = 10, accidental_height = 2;
	//the vertical margin above and below the staff
	public static int distanceAroundScore = settings.screenHeight / 3;
	//canvas sizes from the first paint and from the current paint
	private int oldHeight = 0, oldWidth = 0, cHeight = 0, cWidth = 0;
	private boolean firstPaint = true,
	                //Specifies if a ledger line is necessary and if it should be placed
	                //above or below the bar to be drawn
					need_ledger = false, lower_ledger = false,
					//Specifies whether the note is a sharp or a flat
					accidental_sharp, accidental_flat;
	//offscreen images for the staff area (right) and the clef area (left)
	private Image rightOffscreen, leftOffscreen;
	//The graphics used for drawing the above images before drawn to the screen
	private Graphics bufferGraphicsR, bufferGraphicsL;
	//the horizontal position, in pixels relative to the start of the staff,
	//at which a note is judged
	protected static final int scorePosition = -120;
	//the colour used for rests
	private Color restColor = new Color(255, 94, 166);
	//how many pixels the score moves each frame, and how many frames are drawn per second
	private static int pixelsPerFrame = 1, framesPerSecond = 0;
	//The regular tempo might be too fast or slow for a player, so it can be scaled
	private static double timeMultiplier = 1;
	//The current beats per minute, which may change during the piece.
	private static int currentBPM = 0;
	//time of the last frame, used to pace the animation
	private long time = System.currentTimeMillis();
	/**
	 * Creates the canvas for the given score and sets up its initial tempo.
	 * @param instrumentTranspose int transposition of the instrument to be changed.
	 * @param toPlay musicScore of Piece to be played.
	 */
	public gameCanvas(int instrumentTranspose, musicScore toPlay)
	{
		//sets the score to be worked with
		score = toPlay;
		instTranspose = instrumentTranspose;
		//sets the current BPM of the score to its initial BPM
		score.currentBPM = score.BPMarray[0];
		changeBPM(score.currentBPM);
	}

	/**
	 * This method changes the score speed in case the user wants to change the speed mid-play.
	 * @param multiple double by which to scale the timeMultiplier of the score
	 */
	public static void changeTimeMultiplier(double multiple)
	{
		// The scale multiplies onto the previous one, so 2 followed by 0.5 returns to the original
		// speed. The field is static, so the change applies to every canvas.
		timeMultiplier *= multiple;
		calculateFrameRate();
	}
	/**
	 * Changes the beatsPerMinute in the midst of playing for the purpose of accurate timing.
	 * @param bpm int new BPM
	 */
	public static void changeBPM(int bpm)
	{
		currentBPM = bpm; calculateFrameRate();
	}
	/**
	 * Calculates how fast the score is drawn.
	 * Starting with one pixel per frame, the number of pixels moved per frame is raised (up to 4)
	 * until fewer than 1000 frames per second are needed. Recall that there are PPB pixels per beat.
	 */
	private static void calculateFrameRate()
	{
		pixelsPerFrame = 1;
		while (pixelsPerFrame <= 4)
		{
			// Frames per second is pixels per second divided by pixels per frame. For example,
			// with a PPB of 120, 600 BPM and multiplier 1, that is 120*600/60 = 1200 at one pixel
			// per frame, so the loop moves on to 2 pixels and 600 frames per second.
			framesPerSecond = (int) (settings.PPB * timeMultiplier * currentBPM / 60.0 / pixelsPerFrame);
			// At 4 pixels per frame the rate is kept whatever it is.
			if (framesPerSecond < 1000 || pixelsPerFrame == 4)
				break;//looks like we got it!
			pixelsPerFrame++;
		}
	}
	/**
	 * Paints without clearing the canvas first.
	 */
	public void update(Graphics g)
	{
		// The default update clears the canvas before painting. Painting straight away avoids a
		// blank flash between frames.
		paint(g);
	}

	public synchronized void paint(Graphics g)
	{
		//one beat line for every PPB pixels of width
		int beatPosition = 1, numBeats = (getWidth() / settings.PPB) + 1;
		int[] beatLine = new int[numBeats];
		//cache the current canvas size
		cHeight = getHeight(); cWidth = getWidth();
		//difference between the frame size and the canvas size
		int x_dif = Main.f.getWidth() - cWidth, y_dif = Main.f.getHeight() - cHeight;
		//create the offscreen graphics
		if (firstPaint)
		{
			requestFocus();
			// The buffers are sized once, from the first paint. Later size changes keep these
			// images, and the clef area is cleared using the stored oldHeight.
			rightOffscreen = createImage(getWidth() - staffStart, getHeight());
			bufferGraphicsR = rightOffscreen.getGraphics();
			leftOffscreen = createImage(staffStart, getHeight());
			bufferGraphicsL = leftOffscreen.getGraphics();
			//update the height/width info
			oldHeight = getHeight(); oldWidth = getWidth();
			//and position the horizontal variables accordingly
			distanceAroundScore = oldHeight/3;
			firstPaint = false;
		}
		bufferGraphicsL.setColor(Color.white);
		bufferGraphicsL.fillRect(0, 0, staffStart, oldHeight);
		//add the clef on the blank spot of paper if that image loaded properly.
		if (popupCanvas.clefImage != null)
			bufferGraphicsL.drawImage(popupCanvas.clefImage, border, distanceAroundScore, clefStart + clefWidth,
					getHeight() - distanceAroundScore, 0, 0, popupCanvas.clefImage.getWidth(),
					popupCanvas.clefImage.getHeight(), null);
		if (beatPosition > 0)
		for (int beatLineCt = numBeats - 1; beatLineCt >= 0; beatLineCt--)
		{
			// Beat lines are laid out leftwards from the right edge, one every PPB pixels and
			// shifted by the frame-to-canvas width difference. For example, with a width
			// difference of 10, a width of 700 and a PPB of 100, they sit at 710, 610 … 10.
			beatPosition = x_dif + cWidth - beatLineCt*settings.PPB;
			beatLine[beatLineCt] = beatPosition;
		}
		//the beat lines and notes move left by pixelsPerFrame each frame, for one beat's worth of pixels
		for (int beatCount = settings.PPB-1; beatCount >= 0; beatCount -= pixelsPerFrame)
		{
			//stop drawing while the game is paused
			if (Main.dopause)
				return;
			bufferGraphicsR.setColor(Color.black);
			//add the staff lines to the drawing
			for (int count = 4; count >= 0; count--)
			                        //space the five staff lines evenly between the margins
				bufferGraphicsR.fillRect(0, distanceAroundScore+
				count*(cHeight - 2*distanceAroundScore)/4, cWidth - staffStart, staffThickness);
			bufferGraphicsR.setColor(Color.white);
			//erase the previous beat lines and shift them left as far as the notes move
			for (int bb = numBeats-1; bb >= 0; bb--)
				if (beatLine[bb] >= 0)
				{
					bufferGraphicsR.fillRect(beatLine[bb]-staffThickness/2, border, staffThickness, cHeight-2*border+1);
					beatLine[bb] -= pixelsPerFrame;
				}
			//draw every visible note of the score
			for (int kk = 0; kk < score.displayScore.length -1; kk++)
			{
				accidental_sharp = false;
				accidental_flat = false;
				need_ledger = false;
				lower_ledger = false;
				// countScore holds each note's start in pixels from the staff start, and the next
				// entry's start ends it. The start is clamped at 0 so a note already partly off
				// the left edge is measured from the edge. For example, starts of -30 and 50 give
				// a length of 50.
				int noteLength = score.countScore[kk + 1] - commonUtils.max(score.countScore[kk],0), noteLocation = -1;
				// Notes starting past the right end of the staff area, and entries with an empty
				// display string, are not drawn at all.
				if (noteLength >= 0 && score.countScore[kk] < cWidth - staffStart && !score.displayScore[kk].equals(""))
				{
					String storedNote = score.displayScore[kk];
					//find the vertical position of the note from its name and octave
					switch(storedNote.charAt(0))
					{
						// Positions are steps of one eighth of the staff height h = cHeight -
						// 2*distanceAroundScore. Each step is one line or space, and negative
						// offsets lie above the top line. With cHeight 600 and a margin of 200, h
						// is 200, the lines are at 200, 250 … 400, and 3h/8 gives 275.
						case 'C':
							  if (storedNote.endsWith("5"))
								{noteLocation = distanceAroundScore - (cHeight - 2*distanceAroundScore)/2;
								need_ledger = true;}
							  else if (storedNote.endsWith("3"))
							  	 { noteLocation = distanceAroundScore + (cHeight - 2*distanceAroundScore)*5/4;
							  	 need_ledger = true; }
							  else noteLocation = distanceAroundScore + (cHeight - 2*distanceAroundScore)*3/8;
							  break;
						case 'D':
								 if (storedNote.endsWith("5"))
								  {noteLocation = distanceAroundScore - 5*(cHeight - 2*distanceAroundScore)/8;
								  need_ledger = true; lower_ledger = true;}
								 else if (storedNote.endsWith("3"))
								  {noteLocation = distanceAroundScore + 9*(cHeight - 2*distanceAroundScore)/8;}
								 else noteLocation = distanceAroundScore + (cHeight - 2*distanceAroundScore)/4;
								  break;
						case 'E': if (storedNote.endsWith("5"))
								  {noteLocation = distanceAroundScore - (cHeight - 2*distanceAroundScore)*3/4;
								   need_ledger = true;}
								  else if (storedNote.endsWith("4"))
								   {noteLocation = distanceAroundScore + (cHeight - 2*distanceAroundScore)/8;}
								  else if (storedNote.endsWith("2"))
								  {noteLocation = distanceAroundScore + 15*(cHeight - 2*distanceAroundScore)/8;
								   need_ledger = true; lower_ledger = true;}
								   else noteLocation = cHeight - distanceAroundScore; //the bottom staff line
								   break;
						case 'G': if (storedNote.endsWith("4"))
								 {noteLocation = distanceAroundScore - (cHeight - 2*distanceAroundScore)/8;}
								 else if (storedNote.endsWith("2"))
								  {noteLocation = distanceAroundScore + 13*(cHeight - 2*distanceAroundScore)/8;
								   need_ledger = true; lower_ledger = true;}
								  else noteLocation = distanceAroundScore + 3*(cHeight - 2*distanceAroundScore)/4;
								  break;
						
 						case 'A': if (storedNote.endsWith("4"))
								  { noteLocation = distanceAroundScore - (cHeight - 2*distanceAroundScore)/4;
								  need_ledger = true; }
								  else if (storedNote.endsWith("2"))
								   {noteLocation = distanceAroundScore + 6*(cHeight - 2*distanceAroundScore)/4;
								   need_ledger = true; }
								   else noteLocation = distanceAroundScore + 5*(cHeight - 2*distanceAroundScore)/8;
								   break;
						case 'B': if (storedNote.endsWith("4"))
								  { noteLocation = distanceAroundScore - 3*(cHeight - 2*distanceAroundScore)/8;
								  need_ledger = true; lower_ledger = true;}
								  else if (storedNote.endsWith("2"))
								  {noteLocation = distanceAroundScore + 11*(cHeight - 2*distanceAroundScore)/8;
								   need_ledger = true; lower_ledger = true;}
								   else noteLocation = distanceAroundScore + (cHeight - 2*distanceAroundScore)/2;
								   break;
						case 'F': if (storedNote.endsWith("5"))
								  { noteLocation = distanceAroundScore - 7*(cHeight - 2*distanceAroundScore)/8;
								  need_ledger = true; lower_ledger = true;}
								  else if (storedNote.endsWith("4"))
								  {noteLocation = distanceAroundScore;//the top staff line
								  	 } 
								  else if (storedNote.endsWith("2"))
								  { noteLocation = distanceAroundScore + 7*(cHeight - 2*distanceAroundScore)/4;
								  need_ledger = true;}
								   else	noteLocation = distanceAroundScore + 7*(cHeight - 2*distanceAroundScore)/8;
								   break;
						default:break;
					}//switch(note)
					// An accidental is read only from three-character names such as "C#4", from
					// their middle character. Names of other lengths never get a sharp or flat
					// marker.
					if (storedNote.length() == 3)
						if (storedNote.charAt(storedNote.length()-2) == '#')
							accidental_sharp = true;
						else if (storedNote.charAt(storedNote.length()-2) == 'b')
							accidental_flat = true;
					
					int toDraw = commonUtils.max(score.countScore[kk], 0);
					//if the note is out of the staff scope, be sure to draw the ledger line
					if (need_ledger)
					{
						// A lower_ledger note sits in a space, so its ledger line is moved one
						// eighth of the staff height towards the centre. It moves down when the
						// note is above the middle and up when it is below.
						if (!lower_ledger)
							drawLedger(toDraw, noteLocation, noteLength);
						else if (noteLocation < cHeight/2)
							drawLedger(toDraw, noteLocation + (cHeight - 2*distanceAroundScore)/8, noteLength);
						else
							drawLedger(toDraw, noteLocation - (cHeight - 2*distanceAroundScore)/8, noteLength);
					}
					//the coloured head is shifted right of its black outline by 3 pixels
					int curvature = 3;
					if (score.countScore[kk] >= 0)
					{
						//a black oval behind a coloured one gives the note a rounded, outlined head
						bufferGraphicsR.setColor(Color.black);
						bufferGraphicsR.fillOval(toDraw, noteLocation-noteWidth/2-1, noteWidth + 1,  noteWidth + 1);
						bufferGraphicsR.setColor(noteToColor(storedNote));
						bufferGraphicsR.fillOval(toDraw + curvature - 1, noteLocation-noteWidth/2-1, noteWidth + 1,  noteWidth + 1);
						bufferGraphicsR.setColor(noteToColor(storedNote));
						// The body starts after the two overlapping heads and ends at the note's
						// end. For a 60 pixel note it runs from toDraw+13 for 47 pixels, finishing
						// at toDraw+60.
						bufferGraphicsR.fillRect(toDraw + curvature + 10, noteLocation-noteWidth/2,
								 noteLength-noteWidth-curvature, noteWidth);
					}
					//for notes whose start has already scrolled past the left edge
					else
					{
						bufferGraphicsR.setColor(noteToColor(storedNote));
						bufferGraphicsR.fillRect(toDraw, noteLocation-noteWidth/2, noteLength, noteWidth);
						curvature = 0;
					}//else
					
					bufferGraphicsR.setColor(Color.white);
					// The area is never cleared between frames. The white column at the note's
					// right end removes what the previous frame left there as the note moves left.
					bufferGraphicsR.drawLine(toDraw + noteLength, noteLocation-noteWidth/2,
							toDraw + noteLength, noteLocation + noteWidth/2);
					
					if (accidental_flat)
					{
						bufferGraphicsR.setColor(Color.black);
						bufferGraphicsR.fillRect(toDraw + curvature, noteLocation + noteWidth/2, noteLength-curvature, accidental_height);
						bufferGraphicsR.setColor(Color.white);
						bufferGraphicsR.drawLine(toDraw + noteLength, noteLocation + noteWidth/2,
								toDraw + noteLength, noteLocation + noteWidth/2 + accidental_height);
					}
					else if (accidental_sharp)
					{
						bufferGraphicsR.setColor(Color.black);
						bufferGraphicsR.fillRect(toDraw + curvature, noteLocation - noteWidth/2, noteLength-curvature, accidental_height);
						bufferGraphicsR.setColor(Color.white);
						bufferGraphicsR.drawLine(toDraw + noteLength, noteLocation-noteWidth/2,
								toDraw + noteLength, noteLocation-noteWidth/2 - accidental_height);
					}
				}//if 
			}//the segment for generating the notes has been created
			
			//we don't need to do the following if we only have one BPM in BPMarray
			if (score.BPMarray.length != 1)
			//even indices hold the pixel positions of tempo changes, the preceding odd ones the new BPM
			for (int i = 2; i < score.BPMarray.length; i += 2)
			{
				//move the tempo change along with the score and, once it is reached,
				//switch to its beatsPerMinute.
				score.BPMarray[i] -= pixelsPerFrame;
				//the tempo changes move at the same velocity on the screen as the notes,
				//so they change at the right point in the song.
				if (score.BPMarray[i] <= 0 && score.BPMarray[i] > -pixelsPerFrame)
				{
					// The position drops by pixelsPerFrame each frame, so it falls inside
					// (-pixelsPerFrame, 0] in exactly one frame. With 2 pixels per frame it goes
					// 3, 1, -1, and the switch happens at -1 only. BPMarray[0] is the starting
					// BPM, and each later position at an even index is preceded by its BPM.
					score.currentBPM = score.BPMarray[i-1];
					changeBPM(score.currentBPM);
				}//if time equals list
			}//for all BPM indices

			bufferGraphicsR.setColor(Color.black);
			//beat locations are drawn as vertical bars across the staff
			for (int cc = numBeats-1; cc >= 0; cc--)
				if (beatLine[cc] > 1)
					bufferGraphicsR.fillRect(beatLine[cc]-staffThickness/2, distanceAroundScore, staffThickness,
							cHeight - distanceAroundScore - distanceAroundScore);
			
			// Entries are scanned from the last one backwards, and the scan stops at the first one
			// below scorePosition. This relies on countScore rising with the index, so every earlier
			// entry is further left.
			for (int mm = score.concertScore.length - 1; mm >= 0; mm--)
			{
				score.countScore[mm] -= pixelsPerFrame;
				// A note is judged in the frame where its start reaches scorePosition, that is,
				// lands within the last pixelsPerFrame pixels up to it. Main.userInput[1] must
				// parse as a number (the input level), or parseDouble throws. userInput[0] holds
				// the played note name.
				if (score.countScore[mm] <= scorePosition && score.countScore[mm] > scorePosition - pixelsPerFrame)
				{
					//no sound above background noise: a rest counts as a hit, a note as a miss
					if (Double.parseDouble(Main.userInput[1]) < settings.backgroundNoise)
						if (score.concertScore[mm].length() == 0)
						{
							popupCanvas.setText("Good!");
							popupCanvas.setColor(restColor);
							gameScore += 100 * (combo++);
							if (combo > maxCombo)
								maxCombo = combo;
						}
						else
					{
						// Java's % keeps the sign of its operand, so 12 is added to bring a
						// negative transposition into 0–11.
						if (instTranspose != 0)
							popupCanvas.setColor(noteToColor (intToNote((notetoint(score.concertScore[mm]) +
								instTranspose + 12)%12)));
						else
							popupCanvas.setColor(noteToColor (score.concertScore[mm]));
						popupCanvas.setText("Miss");
						// The played note is cleared after a miss on a quiet frame, so that name
						// is not shown or judged again.
						Main.userInput[0] = ""; combo = 1;
					}//else
					else //audio noise greater than background, compare to notes
						gameScore += combo*score(Main.userInput[0], score.concertScore[mm]);
				}//if the note reached scorePosition
				else if (score.countScore[mm] < scorePosition) break;
			}
			
			//show the note that the user has played on the left of the screen (if there was one)
			if (Double.parseDouble(Main.userInput[1]) > settings.backgroundNoise)
				drawNotePlayed(Main.userInput[0]);
			else drawNotePlayed("");
			
			//wait for the rest of the frame time, taking the time already spent into account
			int wait = (int) (System.currentTimeMillis()-time);
			try {
				// Each frame should take 1000/framesPerSecond ms. For example, at 250 frames per
				// second with 2 ms already spent, it sleeps 2 ms. The floor of 1 ms keeps a pause
				// even when drawing overran the frame.
				long sleep = (long)(1000.0/framesPerSecond-wait);
				if (sleep < 1) sleep = 1;
				Thread.sleep(sleep);
				}
				catch (Exception e) {if (Main.debugErrors) System.out.println(e);}//sometimes the thread will be
			//interrupted, and it shouldnt cause any harm to eat the exception
			time = System.currentTimeMillis();//the current time is noted here
			
			// beatCount starts at PPB-1 and falls by pixelsPerFrame, so this block runs only on
			// frames where beatCount lands on a multiple of 15.
			if (beatCount % 15 == 0) //only redraw the status line and the clef area at intervals for performance reasons
			{
				Font curFont = this.getFont();
				bufferGraphicsR.setFont(new Font(curFont.getFontName(), curFont.getStyle(), 16));
				bufferGraphicsR.setColor(Color.white);
				bufferGraphicsR.fillRect(0, 0, cWidth - staffStart, 15);
				//write the current beats per minute, score and combo on top of the staff
				bufferGraphicsR.setColor(Color.black);
				bufferGraphicsR.drawString("BPM: " +
				Integer.toString((int)(score.currentBPM * timeMultiplier)) +
				"  Score: " + Integer.toString(gameScore)
				+ "   Combo:" + Integer.toString(combo), cWidth - staffStart - scoreFromRight, 15);
				//draw the clef area on the left of the screen.
				g.drawImage(leftOffscreen, 0, 0, this);
			}//update the status line if appropriate
			
			//draw the staff area to the right of the clef area
			g.drawImage(rightOffscreen, staffStart, 0, this);
		}//refresh only while beat counting
	}//paint
	/**
	* Compares the note played by the user with the note on the score and shows the result.
	* @param playedNote the {@link String}real note read (string form)
	* @param drawnNote the {@link String}note that the computer generated (string form)
	* @return the points earned: 100 for the right note, 50 for a semitone off, 0 otherwise
	*/
	private int score(String playedNote, String drawnNote)
	{
		//the values of the notes are converted to a 12-point integer scale
		int pN = notetoint(playedNote), dN = notetoint(drawnNote);
		//Transposes the color according to the transpose value for the instrument
		popupCanvas.setColor(noteToColor (intToNote((dN + instTranspose + 12)%12)));
	 	//the drawn note is not a known note
	 	if (dN == -2)
	 	{
	 		// A drawn note that notetoint cannot read (-2) always counts as a miss and resets the
	 		// combo.
	 		popupCanvas.setColor(restColor);
			popupCanvas.setText("Miss!"); Main.popup.repaint();
			combo = 1; return 0;
	 	}
		// 100 points for the right note
		if (pN == dN) {popupCanvas.setText("Good!"); Main.popup.repaint();
			// Only an exact match raises the combo. A note one semitone away scores 50 and leaves
			// the combo unchanged; for a drawn A (0), that means 1 or 11. An unreadable played
			// note (-2) never matches.
			combo++; if (combo > maxCombo) maxCombo = combo;
			return 100;}//calls combos
		//a semitone off is worth only 50 points
		else if ((pN == (dN + 1) % 12) || (pN == (dN + 11) % 12))
		{popupCanvas.setText("OK!"); Main.popup.repaint(); return 50;}
		else {popupCanvas.setText("Miss!"); Main.popup.repaint();
		combo = 1; return 0;}
	}//int score
	/**
	 * Draws the note the user is playing as a coloured mark at the left edge of the screen.
	 * @param firstNote String real note
	 */
	 private void drawNotePlayed(String firstNote)
	 {
	 	int draw_x = 0, draw_y = 0, width = clefStart, height = noteWidth;
	 	bufferGraphicsL.setColor(Color.white);
	 	bufferGraphicsL.fillRect(0, 0, clefStart, cHeight);
	 	//only if a note was played
	 	if (!firstNote.equals(""))
	 	{
		 	//transpose the note (and find the location) based on transposition
	 		//of the instrument
			// A note that notetoint cannot read, such as "?", keeps its name.
			int played = notetoint(firstNote);
			if (played != -2)
				firstNote = intToNote((played + instTranspose + 12)%12);
			bufferGraphicsL.setColor(noteToColor(firstNote));
			//assign a y-position to each note name
			switch(firstNote.charAt(0))
		 	{
				case 'C': draw_y = distanceAroundScore + (cHeight - 2*distanceAroundScore)*3/8; break;
				case 'D': draw_y = distanceAroundScore + (cHeight - 2*distanceAroundScore)/4; break;
				case 'E': draw_y = distanceAroundScore + (cHeight - 2*distanceAroundScore)/8; break;
				case 'G': draw_y = distanceAroundScore + (cHeight - 2*distanceAroundScore)*3/4; break;
				case 'A': draw_y = distanceAroundScore + (cHeight - 2*distanceAroundScore)*5/8; break;
				case 'B': draw_y = distanceAroundScore + (cHeight - 2*distanceAroundScore)/2; break;
				case 'F': draw_y = distanceAroundScore + 7*(cHeight - 2*distanceAroundScore)/8; break;
				// An unknown played note "?" is marked on the top staff line.
				case '?': draw_y = distanceAroundScore; break;
			}//switch(firstNote.charAt(0))
	 		bufferGraphicsL.fillRect(draw_x, draw_y, width, height);
	 		bufferGraphicsL.setColor(Color.black);
			bufferGraphicsL.drawString(firstNote, draw_x + 1, draw_y);
	 	}
	 }//drawNotePlayed
	 //------------------------------------------------------------
	 /**
	  * Converts a note name with its octave, such as "A4", to a MIDI pitch.
	  * @param note String
	  * @return the MIDI pitch, -1 for "_", or 0 if the note cannot be read
	  */
	public static int stringtoMidi(String note)
	 	{
	 		// Octaves start at C, so A, A# (Bb) and B, counted from A by notetoint, get 12 more.
	 		// Example: "A4" gives 0 + 57 + 0 + 12 = 69 and "C5" gives 3 + 57 + 12 = 72. Only index
	 		// errors, such as an empty string, are caught and give 0. A last character that is not
	 		// a digit makes parseInt throw NumberFormatException to the caller.
	 		if (note.equals("_"))
	 			return -1;
	 		else try {return notetoint(note) + 57 + 12 *(Integer.parseInt(note.substring(note.length() -1)) - 4)
	 				+ (note.charAt(0) == 'A' || note.charAt(0) == 'B' ? 12 : 0);}
	 		catch (StringIndexOutOfBoundsException e) 
			{
			if (Main.debugErrors) System.out.println(e);
			return 0;
			}
		 }

	 //------------------------------------------------------------
	 /**
	  * Converts a note name, with or without its octave, to the number of semitones above A.
	  * @param note String
	  * @return a value from 0 to 11, or -2 for an unknown note
	  */
	 private static int notetoint(String note)
	 {
	 	int value = -2;
	 	// The last character is taken as an octave and dropped unless it is '#' or 'b'. So "C#4"
	 	// becomes "C#", while "C#" and "Bb" stay as they are. An empty or unmatched name gives -2.
	 	if (!(note.length() <= 1 || note.endsWith("#") || note.endsWith("b")))
	 		note = note.substring(0, note.length() -1);
	 	if ((note.equals("A"))) {value = 0;}
	    else if ((note.equals("A#"))||(note.equals("Bb"))) {value = 1;}
	    else if ((note.equals("B"))||(note.equals("Cb"))) {value = 2;}
	    else if ((note.equals("B#"))||(note.equals("C"))) {value = 3;}
	    else if ((note.equals("C#"))||(note.equals("Db"))) {value = 4;}
	    else if ((note.equals("D"))) {value = 5;}
	    else if ((note.equals("D#"))||(note.equals("Eb"))) {value = 6;}
	    else if ((note.equals("E"))||(note.equals("Fb"))) {value = 7;}
	    else if ((note.equals("E#"))||(note.equals("F"))) {value = 8;}
	    else if ((note.equals("F#"))||(note.equals("Gb"))) {value = 9;}
	    else if ((note.equals("G"))) {value = 10;}
	    else if ((note.equals("G#"))||(note.equals("Ab"))) {value = 11;}
	        return value;
	    }
	 //------------------------------------------------------------
	 /**
	  * Converts the number of semitones above A back to a note name.
	  * @param value integer representation of the note
	  * @return human readable note text
	  */
	private String intToNote(int value)
	{
		// Black-key values are spelled with sharps or flats depending on useSharps. Any value
		// outside 0–11 gives "".
		switch(value)
		{
			case 0: return "A";
			case 1:
				if (useSharps) return "A#";
				else return "Bb";
			case 2: return "B";
			case 3: return "C";
			case 4:
				if (useSharps) return "C#";
				else return "Db";
			case 5: return "D";
			case 6: 
				if (useSharps) return "D#";
				else return "Eb";
			case 7: return "E";
			case 8: return "F";
			case 9: 
				if (useSharps) return "F#";
				else return "Gb";
			case 10: return "G";
			case 11: 
				if (useSharps) return "G#";
				else return "Ab";
			case -2: return "";
		}//switch(value)
		return "";
	}//String intToNote
	/**
	 * Draws a ledger line for a note outside the staff, and further ledger lines
	 * towards the staff as needed.
	 * @param ledgerLocation horizontal position of the note, in pixels
	 * @param ledgerHeight vertical position of the ledger line, in pixels
	 * @param noteLength the length of the note, in pixels
	 */
	private void drawLedger(int ledgerLocation, int ledgerHeight, int noteLength)
	 {
	 	bufferGraphicsR.setColor(Color.white);
	 	// As with the notes, this white column at the right end erases the ledger line's trailing
	 	// pixels from the previous frame.
	 	bufferGraphicsR.drawLine(ledgerLocation + noteLength + ledger_border, ledgerHeight + ledger_height/2,
	 										ledgerLocation + noteLength + ledger_border, ledgerHeight - ledger_height/2);
	 	bufferGraphicsR.setColor(Color.black);
	 	if (ledgerLocation > ledger_border)
	 		bufferGraphicsR.fillRect(ledgerLocation - ledger_border, ledgerHeight - ledger_height/2, noteLength + 2*ledger_border,
	 											ledger_height);
		else
			bufferGraphicsR.fillRect(ledgerLocation, ledgerHeight - ledger_height/2, noteLength, ledger_height);
	 	// Further ledger lines are added one line spacing (staff height / 4) towards the staff,
	 	// while the current line is still more than one spacing outside it. With a 600 pixel
	 	// canvas and a margin of 200, a line at 100 is below 150, so one more is drawn at 150 and
	 	// the recursion stops. The step must be nonzero or the recursion never reaches the staff.
	 	if (ledgerHeight < distanceAroundScore - (cHeight - 2*distanceAroundScore)/4)
	 		drawLedger(ledgerLocation, ledgerHeight + (cHeight - 2*distanceAroundScore)/4, noteLength);
	 	else if (ledgerHeight > cHeight - distanceAroundScore+(cHeight - 2*distanceAroundScore)/4)
	 		drawLedger(ledgerLocation, ledgerHeight - (cHeight - 2*distanceAroundScore)/4, noteLength);
	 }
	 //------------------------------------------------------------
	 /**
	  * Takes a note name, and, based on it, returns a colour from
	  * {@link Main#colors} corresponding to that note.
	  * @param note the note name
	  * @return a Color.
	  */
	private Color noteToColor(String note)
	 {
	 	// The colour depends only on the first letter, so "C#" and "C" share a colour. An empty
	 	// name is a rest, and any other letter is gray.
	 	if (note.length() == 0)
	 		return restColor;
	 	switch (note.charAt(0))
	 	{
	 		case'A': return Main.colors[3];
	 		case 'B': return Main.colors[4];
	 		case 'C': return Main.colors[5];
	 		case 'D': return Main.colors[6];
	 		case 'E': return Main.colors[0];
	 		case 'F': return Main.colors[1];
	 		case 'G': return Main.colors[2];
	 		default:return Color.gray;
	 	}
	 }
	 //------------------------------------------------------------
	 /**
	  * Resets the combo, the tempo scale and the offscreen drawing buffers.
	  */
	 protected void reset()
	 {
	 	// reset only nulls the buffers and resets the scale; it does not recompute the frame rate.
	 	combo = 1;
	 	rightOffscreen = null;
	 	leftOffscreen = null;
	 	bufferGraphicsR = null;
	 	bufferGraphicsL = null;
	 	timeMultiplier = 1;
	 }
}
