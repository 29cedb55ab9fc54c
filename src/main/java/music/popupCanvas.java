package music;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * canvas showing the correct clef (treble clef or bass clef) and a colored text
 * important: needs img/treble.jpg and img/bass.jpg if this
 * file is to be used
 */
public class popupCanvas extends Canvas {

	private static final long serialVersionUID = 700L;
	/**
	 * Static and shared by every instance, and read by gameCanvas. It holds the clef of the canvas
	 * that painted last; imageIsTreble tells which clef that is.
	 */
	protected static BufferedImage clefImage = null;
	protected static boolean isImageLoaded = false; 
	private static boolean imageIsTreble;
	/**
	 * Text and color are static, so setText, setColor and reset affect every canvas at once.
	 */
	private static String popupText = "";
	private static Color color = Color.black;
	private boolean trebleClef;
	
	/** 
	 * sets what the text shown should be
	 * @param textString text to be shown, if empty, no text is displayed
	 */
	public static void setText(String textString) { popupText = textString; }
	
	/** 
	 * sets the color shown
	 * @param newColor the new color to be shown
	 * */
	public static void setColor(Color newColor) { color = newColor; }
	
	/**
	 * resets the colors and text
	 */
	public static void reset() { popupText = ""; color = Color.black; }
	
	/**
	 * constructor
	 * 
	 * @param treble set treble to true if you want a treble clef
	 */
	public popupCanvas(boolean treble) { trebleClef = treble; }
    
    
    /**
     * Calls paint directly instead of the default update, which clears the background first. This
     * canvas fills its own background.
     */
    public void update(Graphics g) { paint(g); }
	
    /**
     * Synchronized so that two paints of the same canvas do not both load the image.
     */
    public synchronized void paint(Graphics g) {
    	// load the image if it is not loaded already, or if it is the other clef
    	if (!isImageLoaded || imageIsTreble != trebleClef) {
    		
    		String fileName = "";
    		if (trebleClef) {
    			fileName = "img" + File.separator + "treble.jpg";
    		}
    		else {
    			fileName = "img" + File.separator + "bass.jpg";
    		}
    		
    		clefImage = null;
    		try {   
    			clefImage = ImageIO.read(new File(fileName)); 
    			}
    		catch (IOException e) {	
    			if (Main.debugErrors) System.out.println(e);
    			}
    		
    		// Set even when reading fails, so the load is attempted only once for this clef.
    		isImageLoaded = true; 
    		imageIsTreble = trebleClef;
    	}
    	
    	//background color black
    	g.setColor(Color.BLACK);
        g.fillRect(0, 0, getWidth(), getHeight());

        // paint the clef image, if it could be read
        if (clefImage != null)
        g.drawImage(clefImage, 0, 
        		(settings.screenHeight - 2 * gameCanvas.distanceAroundScore - getHeight()) / -2, 
        		getWidth(), 
        		(settings.screenHeight - 2 * gameCanvas.distanceAroundScore + getHeight()) / 2, 
        		0, 0, clefImage.getWidth(), clefImage.getHeight(), null);
        
    
        // The dark gray 28 pt text drawn first is partly covered by the colored 26 pt text one
        // pixel right and two down. This leaves a shadow, so the order of the two draws matters.
        Font curFont = getFont();
        
    	// darkgray text, slightly offset as a shadow
	    g.setColor(Color.DARK_GRAY);
 	    g.setFont(new Font(curFont.getFontName(), curFont.getStyle(), 28));
		g.drawString(popupText, 5, 20);
 	   
 	    // overwrite the text with colored text
	    g.setColor(color);
	    g.setFont(new Font(curFont.getFontName(), curFont.getStyle(), 26));
		g.drawString(popupText, 6, 22);
		
		
    }

}
