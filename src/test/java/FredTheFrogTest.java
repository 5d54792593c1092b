/*
 * Drives the FredTheFrog MIDlet through MicroEmulator's headless launcher and checks its menu,
 * play rules, pause, saved best score, instructions and quit. Every test shares one MIDlet and the
 * game's static fields. So each test first reaches a known screen: newGame leaves any running
 * canvas, starts a game from the menu and resets the per-jump statics. Sprites are placed on a
 * three-by-three grid of cells sized by leftBound and topBound. Jumps are stepped by calling
 * updateAnimation by hand while the tick is paused.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * The game as MicroEmulator runs it: one MIDlet for the whole class, driven through its menu,
 * screens and keys. Tests run by name, so each job's rules follow its job and Quit comes last.
 */
@FixMethodOrder( MethodSorters.NAME_ASCENDING )
public class FredTheFrogTest
{
	/**
	 * Set once in startTheMidlet; tests change its display and the game's statics, so whatever one
	 * test leaves behind is the next test's starting point.
	 */
	private static FredTheFrog midlet;

	@BeforeClass
	public static void startTheMidlet() throws Exception
	{
		// Runs the emulator without a window, loading FredTheFrog through the system class loader
		// so the test sees the same classes and statics as the game.
		Headless.main( new String[] { "--appclassloader", "system", "FredTheFrog" } );
		midlet = (FredTheFrog) MIDletBridge.getCurrentMIDlet();
		// Blocks until the menu shows, so the first test starts from it.
		waitFor( MainMenu.class );
	}

	private static Displayable current()
	{
		return Display.getDisplay( midlet ).getCurrent();
	}

	/**
	 * Polls every 50 ms, at most 300 times (about 15 s). On timeout the cast throws
	 * ClassCastException if another screen is showing, or returns null if none is.
	 */
	private static <T> T waitFor( Class<T> type ) throws InterruptedException
	{
		for( int i = 0; i < 300 && !type.isInstance( current() ); i++ )
		{
			Thread.sleep( 50 );
		}
		return type.cast( current() );
	}

	/**
	 * Labels must match exactly; -1 means the entry is absent, which the pause and game-over tests
	 * use to check that Resume is gone.
	 */
	private static int indexOf( List list, String label )
	{
		for( int i = 0; i < list.size(); i++ )
		{
			if( list.getString( i ).equals( label ) )
			{
				return i;
			}
		}
		return -1;
	}

	private static MainMenu choose( String label ) throws InterruptedException
	{
		MainMenu menu = waitFor( MainMenu.class );
		menu.setSelectedIndex( indexOf( menu, label ), true );
		// Selecting alone does nothing; the menu acts only when its listener gets SELECT_COMMAND,
		// as the phone would send it.
		menu.commandAction( List.SELECT_COMMAND, menu );
		return menu;
	}

	/** Starts a new game from the menu, pausing a running one first, with the tick stopped. */
	private static FrogCanvas newGame() throws InterruptedException
	{
		if( current() instanceof FrogCanvas )
		{
			( (FrogCanvas) current() ).keyPressed( -6 );
		}
		choose( Strings.newGameLabel );
		FrogCanvas canvas = waitFor( FrogCanvas.class );
		// The flag goes up and the test waits 200 ms so the running tick sees it before the fields
		// below are reset; otherwise a tick could change them mid-test.
		FredTheFrog.gamePaused = true;
		Thread.sleep( 200 );
		// These are statics, so they outlive the previous test's canvas; canJump must be true for
		// the next key press to start a jump.
		canvas.timeLeft = FrogCanvas.timeLimit;
		FrogCanvas.canJump = true;
		FrogCanvas.animState = 0;
		FrogCanvas.caughtPrey = FrogCanvas.eatenBee = false;
		return canvas;
	}

	/** Puts sprite i's top-left corner in the middle of a cell, 1 to 9. */
	private static void put( int[] x, int[] y, int i, int cell )
	{
		x[ i ] = cellX( cell );
		y[ i ] = cellY( cell );
	}

	private static int cellX( int cell )
	{
		// Column is (cell - 1) % 3, so cells run 1 to 9 left to right like a keypad. If leftBound
		// were 40, cell 5 would give 40 + 20 = 60.
		return ( ( cell - 1 ) % 3 ) * FrogCanvas.leftBound + FrogCanvas.leftBound / 2;
	}

	private static int cellY( int cell )
	{
		// Row is (cell - 1) / 3; cell 9 gives row 2, so y = 2 * topBound + topBound / 2.
		return ( ( cell - 1 ) / 3 ) * FrogCanvas.topBound + FrogCanvas.topBound / 2;
	}

	private static void jump( FrogCanvas canvas, int key, int ticks )
	{
		// One key press, then one animation frame per tick. Key 0 is used below only to let frames
		// run on.
		canvas.keyPressed( key );
		for( int i = 0; i < ticks; i++ )
		{
			canvas.updateAnimation();
		}
	}

	@Test
	public void job1StartShowsTheMenu() throws Exception
	{
		MainMenu menu = waitFor( MainMenu.class );
		assertEquals( "Fred The Frog", menu.getTitle() );
		String[] entries = { "New game", "Best Score", "Instructions", "Quit game" };
		assertEquals( entries.length, menu.size() );
		for( int i = 0; i < entries.length; i++ )
		{
			assertEquals( entries[ i ], menu.getString( i ) );
		}
	}

	@Test
	public void job2PlayCatchesAFly() throws Exception
	{
		FrogCanvas canvas = newGame();
		put( canvas.insectX, canvas.insectY, 0, 5 );
		// The fly sits in cell 5 and key 5 aims there; three frames are enough for the catch to
		// score and remove the fly.
		jump( canvas, GameCanvas.KEY_NUM5, 3 );
		assertEquals( 10, FrogCanvas.score );
		assertFalse( canvas.insectActive[ 0 ] );
	}

	@Test
	public void job2PlayHitTestNeedsTheSpriteInsideTheCell() throws Exception
	{
		FrogCanvas canvas = newGame();
		FrogCanvas.region = 5;
		int left = FrogCanvas.leftBound;
		int top = FrogCanvas.topBound;
		assertTrue( canvas.hitTest( left + 2, top + 2, 4, 4 ) );
		// Only the right edge inside still hits.
		assertTrue( canvas.hitTest( left - 2, top + 2, 4, 4 ) );
		// Edges lying on the bounds, or a sprite in the cell above, do not.
		assertFalse( canvas.hitTest( left - 4, top + 2, 4, 4 ) );
		assertFalse( canvas.hitTest( left + 2, top - 6, 4, 4 ) );
		FrogCanvas.region = 9;
		// Region 9 is the bottom-right cell; a 4 by 4 sprite 6 px from the canvas corner lies
		// wholly inside it.
		assertTrue( canvas.hitTest( canvas.getWidth() - 6, canvas.getHeight() - 6, 4, 4 ) );
	}

	@Test
	public void job2PlayResolveHitsScoresAndTimes() throws Exception
	{
		FrogCanvas canvas = newGame();
		FrogCanvas.region = 2;
		canvas.insectActive[ 1 ] = true;
		put( canvas.insectX, canvas.insectY, 0, 2 );
		put( canvas.insectX, canvas.insectY, 1, 2 );
		canvas.wormActive = true;
		canvas.wormX = cellX( 2 );
		canvas.wormY = cellY( 2 );
		// With the new-game values from job5 (time 119, fly limit 1, bee limit 0), this catch adds
		// 30 s and raises each spawn limit by 2. The two flies and the worm together give 40
		// points.
		canvas.resolveHits();
		assertEquals( 40, FrogCanvas.score );
		assertEquals( 149, FrogCanvas.timeLimit );
		assertEquals( 3, FrogCanvas.flySpawnLimit );
		assertEquals( 2, FrogCanvas.beeSpawnLimit );

		// A bee in the jump cancels its points and takes 20 s.
		canvas.insectActive[ 0 ] = canvas.beeActive[ 0 ] = true;
		put( canvas.beeX, canvas.beeY, 0, 2 );
		canvas.resolveHits();
		assertEquals( 40, FrogCanvas.score );
		assertEquals( 129, FrogCanvas.timeLimit );
		assertFalse( FredTheFrog.isGameOver );

		// Bees that would use up what is left end the game.
		FrogCanvas.eatenBee = false;
		canvas.beeActive[ 0 ] = canvas.beeActive[ 1 ] = true;
		put( canvas.beeX, canvas.beeY, 1, 2 );
		// Two bees at 20 s each use up all 40 s left, so the limit stays at 129 and the game ends
		// instead.
		canvas.timeLeft = 40;
		canvas.resolveHits();
		assertEquals( 129, FrogCanvas.timeLimit );
		assertTrue( FredTheFrog.isGameOver );
	}

	@Test
	public void job2PlayTheJumpEndsInChewOrBadTaste() throws Exception
	{
		FrogCanvas canvas = newGame();
		put( canvas.insectX, canvas.insectY, 0, 1 );
		// The fly is in cell 1 but the jump aims at 9, so it misses and ends in bad taste (2).
		jump( canvas, GameCanvas.KEY_NUM9, 6 );
		assertEquals( 2, FrogCanvas.animState );
		jump( canvas, GameCanvas.KEY_NUM1, 5 );
		assertEquals( 1, FrogCanvas.animState );
		// Ten frames with no key bring the animation back to rest (0).
		jump( canvas, 0, 10 );
		assertEquals( 0, FrogCanvas.animState );

		// A chew after a bee turns to bad taste.
		canvas.beeActive[ 0 ] = true;
		put( canvas.beeX, canvas.beeY, 0, 1 );
		jump( canvas, GameCanvas.KEY_NUM1, 5 );
		assertEquals( 1, FrogCanvas.animState );
		// The chew shows first (1) and, nine frames later, turns to bad taste (2), clearing
		// eatenBee.
		jump( canvas, 0, 9 );
		assertEquals( 2, FrogCanvas.animState );
		assertFalse( FrogCanvas.eatenBee );
	}

	@Test
	public void job2PlayTheJumpIsDrawnFromFredsSeat() throws Exception
	{
		FrogCanvas canvas = newGame();
		canvas.insectActive[ 0 ] = false;
		jump( canvas, GameCanvas.KEY_NUM9, 3 );
		// Paints into an off-screen image so single pixels can be read back.
		Image screen = Image.createImage( canvas.getWidth(), canvas.getHeight() );
		canvas.paint( screen.getGraphics() );
		// Jump frame 3 towards cell 9 sits 50, 100 from the seat at 20, 82.
		int[] pixel = new int[ 1 ];
		// Adds 18 px to the seat plus frame offset to reach inside the sprite; the mask drops
		// alpha before comparing the colour.
		screen.getRGB( pixel, 0, 1, 20 + 50 + 18, 82 + 100 + 18, 1, 1 );
		assertEquals( 0x1B5E20, pixel[ 0 ] & 0xFFFFFF );
	}

	@Test
	public void job2PlayAWormComesAtEachWarnTime() throws Exception
	{
		FrogCanvas canvas = newGame();
		Graphics g = Image.createImage( canvas.getWidth(), canvas.getHeight() ).getGraphics();
		FrogCanvas.warnTimeA = 60;
		FrogCanvas.warnTimeB = 20;
		// Backdates the start so the clock is half a second past the point where 60 s remain,
		// inside warnTimeA's second.
		canvas.startTime = System.currentTimeMillis() - ( FrogCanvas.timeLimit - 60 ) * 1000L - 500;
		// The tick paints about twelve times in the warn second.
		for( int i = 0; i < 12; i++ )
		{
			// The worm check runs during paint, so repeated paints stand in for the paused tick.
			canvas.paint( g );
		}
		assertTrue( canvas.wormActive );

		// The first worm crawls off the left edge; the second still comes, and stays in play.
		canvas.wormX = -5;
		canvas.wormActive = false;
		// Going back 40 s more brings the clock to warnTimeB, 20 s left.
		canvas.startTime -= 40000;
		canvas.paint( g );
		// updateWorm runs after the spawn and must not deactivate the new worm.
		canvas.updateWorm();
		assertTrue( canvas.wormActive );
	}

	@Test
	public void job3GameOverSavesTheScore() throws Exception
	{
		FrogCanvas canvas = newGame();
		// Ten above the stored score, so a save at game over must replace the best.
		int best = Integer.parseInt( ScoreStore.readLastScore() ) + 10;
		FrogCanvas.score = best;
		// Backdated by the whole limit, so time is up as soon as the tick resumes. Unpausing lets
		// the tick end the game within the 40 polls of 50 ms.
		canvas.startTime = System.currentTimeMillis() - FrogCanvas.timeLimit * 1000L;
		FredTheFrog.gamePaused = false;
		for( int i = 0; i < 40 && !FredTheFrog.isGameOver; i++ )
		{
			Thread.sleep( 50 );
		}
		assertTrue( FredTheFrog.isGameOver );
		// On the game-over screen, key 5 returns to a menu that no longer offers Resume.
		canvas.keyPressed( GameCanvas.KEY_NUM5 );
		MainMenu menu = waitFor( MainMenu.class );
		assertEquals( -1, indexOf( menu, Strings.resumeLabel ) );
		assertEquals( String.valueOf( best ), ScoreStore.readLastScore() );
	}

	@Test
	public void job4PauseAndResume() throws Exception
	{
		FrogCanvas canvas = newGame();
		FredTheFrog.gamePaused = false;
		// The pause flag must already be set when keyPressed returns, before the menu appears.
		canvas.keyPressed( -7 );
		assertTrue( FredTheFrog.gamePaused );
		MainMenu menu = waitFor( MainMenu.class );
		assertEquals( Strings.resumeLabel, menu.getString( 0 ) );
		long start = canvas.startTime;
		Thread.sleep( 300 );
		choose( Strings.resumeLabel );
		assertSame( canvas, waitFor( FrogCanvas.class ) );
		assertFalse( FredTheFrog.gamePaused );
		// Resuming shifts startTime by at least the 300 ms spent paused, so paused time is not
		// counted against the player.
		assertTrue( canvas.startTime - start >= 300 );
	}

	@Test
	public void job4PauseMenuSetupKeepsOneResume() throws Exception
	{
		newGame().keyPressed( -6 );
		MainMenu menu = waitFor( MainMenu.class );
		// Running setup again on the pause menu must not add a second Resume; after game over it
		// must remove it, leaving the four start entries.
		menu.setup( midlet );
		assertEquals( Strings.resumeLabel, menu.getString( 0 ) );
		assertEquals( Strings.newGameLabel, menu.getString( 1 ) );
		FredTheFrog.isGameOver = true;
		menu.setup( midlet );
		assertEquals( -1, indexOf( menu, Strings.resumeLabel ) );
		assertEquals( 4, menu.size() );
	}

	@Test
	public void job5NewGameResetsTheGame() throws Exception
	{
		FrogCanvas canvas = newGame();
		FrogCanvas.score = 90;
		FrogCanvas.timeLimit = 30;
		FrogCanvas.flySpawnLimit = 4;
		FrogCanvas.beeSpawnLimit = 2;
		canvas.beeActive[ 1 ] = canvas.wormActive = true;
		// Changes many fields at once, so the check below shows that starting over reuses this
		// same canvas and restores every one of them.
		canvas.startTime -= 60000;
		assertSame( canvas, newGame() );
		assertEquals( 0, FrogCanvas.score );
		assertEquals( 119, FrogCanvas.timeLimit );
		assertEquals( 1, FrogCanvas.flySpawnLimit );
		assertEquals( 0, FrogCanvas.beeSpawnLimit );
		assertFalse( canvas.beeActive[ 1 ] || canvas.wormActive );
		assertTrue( System.currentTimeMillis() - canvas.startTime < 2000 );
	}

	@Test
	public void job6BestScoreShowsTheStoredBest() throws Exception
	{
		newGame().keyPressed( -6 );
		// Deleting the store first makes 500 the only stored score.
		RecordStore.deleteRecordStore( Strings.appName );
		ScoreStore.updateScore( 500 );
		MainMenu menu = choose( Strings.bestScoreLabel );
		Alert alert = waitFor( Alert.class );
		assertEquals( "500", alert.getString() );
		// FOREVER means the alert stays until dismissed, hence the next line.
		assertEquals( Alert.FOREVER, alert.getTimeout() );
		// The phone dismisses the alert back to the menu; the next test starts there.
		midlet.setDisplayable( menu );
	}

	@Test
	public void job6BestScoreStoreKeepsTheHighest() throws Exception
	{
		RecordStore.deleteRecordStore( Strings.appName );
		// An empty or missing store reads as "0".
		assertEquals( "0", ScoreStore.readLastScore() );
		ScoreStore.updateScore( 30 );
		assertEquals( "30", ScoreStore.readLastScore() );
		// A lower or equal score leaves the stored best unchanged.
		ScoreStore.updateScore( 20 );
		ScoreStore.updateScore( 30 );
		assertEquals( "30", ScoreStore.readLastScore() );
		ScoreStore.updateScore( 40 );
		assertEquals( "40", ScoreStore.readLastScore() );
		RecordStore store = RecordStore.openRecordStore( Strings.appName, false );
		// The store keeps a single record, overwritten rather than appended to.
		assertEquals( 1, store.getNumRecords() );
		store.closeRecordStore();
	}

	@Test
	public void job7InstructionsAndBack() throws Exception
	{
		newGame().keyPressed( -6 );
		MainMenu menu = choose( Strings.instructionsLabel );
		InstructionsScreen screen = waitFor( InstructionsScreen.class );
		assertEquals( Strings.instructionsText, ( (StringItem) screen.get( 0 ) ).getText() );
		// backCommand is private, so it is fetched by reflection to fire Back as the phone would.
		Field back = InstructionsScreen.class.getDeclaredField( "backCommand" );
		back.setAccessible( true );
		int entries = menu.size();
		screen.commandAction( (Command) back.get( screen ), screen );
		assertSame( menu, waitFor( MainMenu.class ) );
		// Returning from the instructions must not add or drop menu entries.
		assertEquals( entries, menu.size() );
	}

	@Test
	public void job8QuitDestroysTheMidlet() throws Exception
	{
		newGame().keyPressed( -6 );
		assertNotNull( MIDletBridge.getMIDletContext( midlet ) );
		choose( Strings.quitLabel );
		// After Quit the bridge no longer holds a context for the MIDlet; since this ends the
		// MIDlet, the name puts it last.
		assertNull( MIDletBridge.getMIDletContext( midlet ) );
	}
}
