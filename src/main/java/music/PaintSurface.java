package music;

import java.awt.Graphics;
import java.awt.Image;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JPanel;

/** An extremely simple image container. */
public class PaintSurface extends JPanel {

	/** Unique ID for serialization */
	private static final long serialVersionUID = 600L;
	
	/** Name of the background image */
	private static String name = "";
	
	/** The current background image */
	private Image backgroundImage = null;
	
	public PaintSurface(String backgroundName) {
		// name is static, so every PaintSurface shares it; creating a new one changes which file
		// any instance still without an image will load.
		name = backgroundName;
		flushGraphics();
	}
	
	/** Overrides the paintComponent method to setup the background artwork */
	@Override
	protected void paintComponent(Graphics g){
		String picname = "img"+File.separator+name;
		if (backgroundImage == null){
			// The first paint only loads the image and draws nothing; drawing starts on a later
			// paint. If loading fails, the field stays null and every paint tries again.
			try{backgroundImage = ImageIO.read( new File(picname));}catch(IOException e){if (Main.debugErrors) System.out.println(e+" "+picname);}
		}else{
			// Stretches the whole image to fill the panel's current size.
			g.drawImage(backgroundImage, 0, 0, getWidth(), getHeight(), 0, 0, backgroundImage.getWidth(null), backgroundImage.getHeight(null), null);	
		}
	}
	
	/** Flushes the graphics object, and reloads the current image */
	private void flushGraphics(){
		paintComponent(getGraphics());
	}
}
