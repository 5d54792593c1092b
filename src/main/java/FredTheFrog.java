import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class FredTheFrog 
extends MIDlet
{	
		private Display display = Display.getDisplay( this ) ;
		
	    /**
	     * Constructing the view here also fills Strings and starts image loading and the splash
	     * timer, all before startApp first shows it.
	     */
	    private GameView gameView = new GameView( this ) ;

		// Indicates whether the game is currently paused or not.
		public static boolean gamePaused = false ;

		// Indicates whether the game is over or not.
		public static boolean isGameOver = false ;

		public void startApp()
		{
			this.display.setCurrent( this.gameView ) ;
		}

		public void pauseApp()
		{
		}

		public void destroyApp( boolean unconditional )
		{
		}
	
		public void setDisplayable( Displayable displayable ) 
		{
			this.display.setCurrent( displayable ) ;
		}
	
	
}
