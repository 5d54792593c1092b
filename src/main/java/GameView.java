import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Splash screen that loads the images while showing a progress bar,
 * then hands over to the main menu.
 */
public final class GameView
extends GameCanvas
{
	private MainMenu menu = null;
	
	private FredTheFrog midlet = null;

	/** The Timer object that drives the loading bar. */
	public Timer timer;
	
	private int timeBar = 1;

	/** The X and Y co-ordinates of the Time Bar. */
	private int barX = ((this.getWidth())/2)-50;
	private static int barY = 114;

	public static Image splashImage, backgroundImage, badTasteImage,
             gameOverImage;
	public static Image[] timeImages, fredIdleImages, fredChewImages, fredJumpImages,
             flyImages, beeImages, bugImages, legImages;
	
	public GameView( FredTheFrog midlet )
	{
		// True suppresses key events for the splash canvas.
		super( true ) ;
		this.midlet = midlet;
		this.setFullScreenMode( true ) ;
		// Must run before MainMenu is built, because the menu title and labels come from Strings.
		Strings.initStrings();
		
		try
		{
			splashImage = Image.createImage( "/splash.png" ) ;
			backgroundImage = Image.createImage( "/bg.png" ) ;
			badTasteImage = Image.createImage( "/fred_bad_taste.png" ) ;
			gameOverImage = Image.createImage( "/gameover.png" ) ;
		}
		catch ( IOException e )
		{
			System.err.println( "Failed_loading_image:_bg.png" ) ;
		}

		this.menu = new MainMenu(
				Strings.appName,
				List.IMPLICIT,
				midlet ) ;
		
		this.timer = new Timer();
		
		// Ticks every 80 ms from now, on the timer thread, while the constructor goes on to load
		// images.
		this.timer.schedule( new TimerTask()
		{
			public void run()
			{
				//Repaint the screen
				repaint();

				//Process the graphics/repaint
		        serviceRepaints();
				
				//Increment timeBar while it is below 98
		        if ( getTimeBar() < 98 )
		        {
		        	// Capped at 98 so the slider stays inside the 100 px border.
		        	incrementTimeBar();
		        }

		        //Increment timeBar a second time once the last
		        //time image has been loaded
		    	if ( timeImages != null && timeImages[ 11 ] != null )
		    	{
			        if ( getTimeBar() > 60 )
			        {
			        	incrementTimeBar();
			        }
		    	}

		        //If the bar is nearly full and the images are loaded,
		        //stop the timer and show the menu
		    	if ( timeImages != null && timeImages[ 11 ] != null )
        		{
		    		// The menu appears only after that last image has loaded.
		    		if ( getTimeBar() > 95 )
		    		{
		    			// Cancel and drop the timer so no further tick reopens the menu.
		    			timer.cancel();
						timer = null;
						getMidlet().setDisplayable( getMenu() );
		    		}
        		}
			}
		},0,80);

		// Runs after scheduling so the bar moves while images load. Ticks that come before it creates
		// timeImages only move the bar.
		loadImages();

	}

	public final void loadImages()
	{
		int i;
		try
		{
			timeImages = new Image[12];
			fredIdleImages = new Image[5];
			fredChewImages = new Image[2];
			fredJumpImages = new Image[3];
			flyImages = new Image[2];
			beeImages = new Image[2];
			bugImages = new Image[2];
			legImages = new Image[2];
			
			for ( i = 0; i < 2; i++ )
	    	{
				legImages[ i ] =
	    			Image.createImage( "/leg" + i + ".png" );
	    	}
			
			for ( i = 0; i < 2; i++ )
	    	{
				bugImages[ i ] =
	    			Image.createImage( "/bug" + i + ".png" );
	    	}
			
			for ( i = 0; i < 2; i++ )
	    	{
				beeImages[ i ] =
	    			Image.createImage( "/bee" + i + ".png" );
	    	}
			
			for ( i = 0; i < 2; i++ )
	    	{
				flyImages[ i ] =
	    			Image.createImage( "/fly" + i + ".png" );
	    	}
			
			for ( i = 0; i < 3; i++ )
	    	{
				fredJumpImages[ i ] =
	    			Image.createImage( "/fred_jump" + i + ".png" );
	    	}
			
			for ( i = 0; i < 2; i++ )
	    	{
				fredChewImages[ i ] =
	    			Image.createImage( "/fred_chew" + i + ".png" );
	    	}
			
			for ( i = 0; i < 5; i++ )
	    	{
				fredIdleImages[ i ] =
	    			Image.createImage( "/fred_idle" + i + ".png" );
	    	}
			
			for ( i = 0; i < 12; i++ )
	    	{
				timeImages[ i ] =
	    			Image.createImage( "/t" + i + ".png" );
	    	}
		}
		catch ( IOException e )
		{
			System.err.println( "Failed loading Time images!" ) ;
		}
	}
	
	public final void paint( Graphics g )
	{
		//Draw the splash image
		g.drawImage( splashImage, 0, 0, Graphics.LEFT | Graphics.TOP );
		
		//Draw the Time progress bar
		//Draw the red border
		g.setColor( 255, 0, 0 );
		g.fillRect( this.barX, barY, 100, 8 );
		//Draw the white that shows through, under the red
		g.setColor( 255, 255, 255 );
		g.fillRect( this.barX + 1, barY + 1, 98, 6 );
		//Draw the red slider which is the actual progress bar
		g.setColor( 255, 0, 0 );
		g.fillRect( this.barX + 2, barY + 2, this.timeBar, 4 );
	}
	
	/**
	 * Method that increments the indicator for the progress bar. This method
	 * is continuously called by the timer, which makes the progress bar
	 * actually move across the midlet's display.
	 */
	public final int incrementTimeBar()
	{
		// Returns the value before the increment; callers ignore it.
		return this.timeBar++;
	}
	
	/**
	 * @return the timeBar
	 */
	public final int getTimeBar()
	{
		return this.timeBar;
	}
	
	/**
	 * @return the menu
	 */
	public final MainMenu getMenu()
	{
		return this.menu;
	}
	
	/**
	 * @return the midlet
	 */
	public final FredTheFrog getMidlet()
	{
		return this.midlet;
	}
}
