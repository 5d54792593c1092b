/*
 * Runs one timed round of a frog game on a full-screen canvas. A Timer fires about every 83 ms,
 * moves the flies, bees, worm and falling legs, steps the frog's animation, then repaints. The
 * screen is split into thirds, giving a 3×3 grid laid out like the keypad, and a digit key sets
 * region and, when canJump allows, starts a jump. On the jump's third tick resolveHits tests each
 * live mob against that cell with hitTest, then updates score, spawn limits and timeLimit. paint
 * works out the countdown from startTime, launches the worm at two random warning seconds and
 * flags game over, after which keyPressed saves the score and hands the display back to the menu.
 */
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class FrogCanvas extends GameCanvas {

	/**
	 * Off-screen image that paint builds each frame and then copies to the screen in a single
	 * draw; it is created on the first paint.
	 */
	private Image backBuffer;

	// Fred Image frames
	private Image[] idleFrames;
	/**
	 * Chewing is drawn over the idle pose: idle 0, chew 0, chew 1, chew 0.
	 */
	private Image[] chewFrames;
	private Image[] jumpFrames;

	// GameCanvas members
	private Graphics backGraphics;
	/**
	 * Carries the single repeating task set up in the constructor.
	 */
	public Timer gameTimer;
	/**
	 * Integer division gives 83 ms, about 12 ticks a second, so the 30-tick mob cycles below last
	 * about 2.5 s.
	 */
	private int frameDelay = 250 / 3;
	/**
	 * Index into the frame array that animState selects; the bad-taste state counts it to 10 and
	 * the jump counts it to 5, and paint's clock blink reads it too.
	 */
	private int frameIndex = 0;
	/**
	 * Counts timer ticks between idle and chew frame advances.
	 */
	private int frameTick = 0;

	// Timer members
	public long startTime;
	/**
	 * Wall-clock milliseconds stamped when a negative key code pauses the game.
	 */
	public long pauseTime;
	/**
	 * Seconds remaining, recomputed on every paint; resolveHits uses the value from the latest
	 * paint.
	 */
	public long timeLeft;
	/**
	 * Seconds allowed since startTime; a worm catch raises it and each eaten bee lowers it, which
	 * shifts the displayed countdown.
	 */
	public static int timeLimit;

	/**
	 * 0 idle, 1 chewing, 2 bad taste, 3 jumping; changed through setState.
	 */
	public static int animState = 0;
	/**
	 * Finished chew cycles; updateAnimation puts it back to 0 as soon as it reaches 1.
	 */
	public static int chewCount = 0;

	// Score members
	public static int score;

	// Region
	public static int region = 0;

	// Spawn
	public static int flySpawnLimit = 1;
	/**
	 * Bee slots below this index respawn when inactive.
	 */
	public static int beeSpawnLimit = 0;
	/**
	 * Seconds removed from timeLimit for each bee caught in a jump.
	 */
	public static int penaltyPerBee = 20;

	// Jumping
	public static int[][][] jumpOffsets;

	/**
	 * Grid lines: x of the left and right column lines, y of the top and bottom row lines.
	 */
	public static int leftBound;
	public static int rightBound;
	public static int topBound;
	public static int bottomBound;

	/**
	 * Refreshed on every tick from animState: true while idle or in bad taste, false while chewing
	 * or jumping.
	 */
	public static boolean canJump = true;
	/**
	 * Set by resolveHits and read on jump frame 5 to pick chew over bad taste.
	 */
	public static boolean caughtPrey = false;
	/**
	 * Set when a jump catches a bee; it skips that jump's score and worm bonus and makes the chew
	 * end in bad taste.
	 */
	public static boolean eatenBee = false;

	/**
	 * Seeded from the clock; it drives mob targets, spawn heights, the bee and worm move chance
	 * and the leg image choice.
	 */
	public Random random = new Random(System.currentTimeMillis());

	//=== Mobs ===//

	// Insect (fly) mob members
	public int insectIndex;
	/**
	 * Counter from 0 to 29 shared by all flies; slot i picks a new X target when it equals i and a
	 * new Y target at i + 10, so each fly retargets once per 30 ticks.
	 */
	public int insectTick = 0;
	/**
	 * Top-left positions of up to five flies.
	 */
	public int[] insectX;
	public int[] insectY;
	/**
	 * Position before this tick's move, copied at the start of each update.
	 */
	public int[] prevInsectX;
	public int[] prevInsectY;
	/**
	 * Current speed in pixels per tick, nudged toward the target each tick.
	 */
	public int[] insectVelX;
	public int[] insectVelY;
	public int[] insectTargetX; 
	public int[] insectTargetY;
	/**
	 * Only slot 0 is live at the start.
	 */
	public boolean[] insectActive = { true, false, false, false, false };

	// Bee mob members (eating one costs time)
	public int beeIndex;
	/**
	 * Same 0 to 29 retarget cycle as insectTick, for the two bee slots.
	 */
	public int beeTick = 0;
	public int[] beeX;
	public int[] beeY;
	public int[] prevBeeX;
	public int[] prevBeeY;
	public int[] beeVelX;
	public int[] beeVelY;
	public int[] beeTargetX; 
	public int[] beeTargetY;
	/**
	 * Bees begin inactive and appear once beeSpawnLimit rises.
	 */
	public boolean[] beeActive = { false, false };

	// Tasty bug mob members
	public int wormX = getWidth();
	public int wormY = getHeight();
	/**
	 * Counter from 0 to 29; the worm picks a new X target when it equals 1, and its low bit picks
	 * the sprite frame.
	 */
	public int wormTick = 0;
	public int wormVelX;
	public int wormVelY;
	public int wormTargetX; 
	public int wormTargetY;
	public boolean wormActive = false;

	/**
	 * timeLeft values at which paint launches the worm; both are set in resetGame.
	 */
	public static int warnTimeA;
	public static int warnTimeB;
	public static int warnCount = 0;

	/**
	 * Up to four leg sprites, each falling from where a mob was caught.
	 */
	public int legIndex;
	public int[] legX;
	public int[] legY;
	public boolean[] legActive = { false, false, false, false };

	private FredTheFrog midlet = null;
	private MainMenu menu = null;

	/**
	 * Builds the frame sequences and jump table, sizes the grid from the full-screen canvas,
	 * resets the round and starts the game loop.
	 */
	public FrogCanvas( FredTheFrog midlet, MainMenu menu )
	{
		// false keeps key events flowing to keyPressed instead of suppressing them.
		super(false);

		this.midlet = midlet;
		this.menu = menu;

		// Setup fullscreen for the game
		setFullScreenMode(true);

		// The idle loop swings out and back: 0, 1, 2, 1, 0, then 3, 4, 3.
		idleFrames = new Image[8];
		idleFrames[0] = GameView.fredIdleImages[0];
		idleFrames[1] = GameView.fredIdleImages[1];
		idleFrames[2] = GameView.fredIdleImages[2];
		idleFrames[3] = GameView.fredIdleImages[1];
		idleFrames[4] = GameView.fredIdleImages[0];
		idleFrames[5] = GameView.fredIdleImages[3];
		idleFrames[6] = GameView.fredIdleImages[4];
		idleFrames[7] = GameView.fredIdleImages[3];

		chewFrames = new Image[4];
		chewFrames[0] = GameView.fredIdleImages[0];
		chewFrames[1] = GameView.fredChewImages[0];
		chewFrames[2] = GameView.fredChewImages[1];
		chewFrames[3] = GameView.fredChewImages[0];

		// The jump rises through three images, comes back down and ends on the idle pose.
		jumpFrames = new Image[6];
		jumpFrames[0] = GameView.fredIdleImages[0];
		jumpFrames[1] = GameView.fredJumpImages[0];
		jumpFrames[2] = GameView.fredJumpImages[1];
		jumpFrames[3] = GameView.fredJumpImages[2];
		jumpFrames[4] = GameView.fredJumpImages[1];
		jumpFrames[5] = GameView.fredIdleImages[0];

		// Indexed [region][frame][0 = x, 1 = y]. paint adds the pair to Fred's seat (20, 82) for the
		// jump frame. Row 0 and frame 6 stay zero, and keys always set region 1 to 9 before a
		// jump.
		jumpOffsets = new int[10][7][2];
		jumpOffsets[1][0][0] = 10; jumpOffsets[1][0][1] = -5;
		jumpOffsets[1][1][0] = -10; jumpOffsets[1][1][1] = -20;
		jumpOffsets[1][2][0] = -30; jumpOffsets[1][2][1] = -30;
		jumpOffsets[1][3][0] = -40; jumpOffsets[1][3][1] = -40;
		jumpOffsets[1][4][0] = -30; jumpOffsets[1][4][1] = -30;
		jumpOffsets[1][5][0] = -10; jumpOffsets[1][5][1] = -20;

		jumpOffsets[2][0][0] = 10; jumpOffsets[2][0][1] = -5;
		jumpOffsets[2][1][0] = 10; jumpOffsets[2][1][1] = -20;
		jumpOffsets[2][2][0] = 10; jumpOffsets[2][2][1] = -30;
		jumpOffsets[2][3][0] = 10; jumpOffsets[2][3][1] = -40;
		jumpOffsets[2][4][0] = 10; jumpOffsets[2][4][1] = -30;
		jumpOffsets[2][5][0] = 10; jumpOffsets[2][5][1] = -20;

		jumpOffsets[3][0][0] = 22; jumpOffsets[3][0][1] = -5;
		jumpOffsets[3][1][0] = 30; jumpOffsets[3][1][1] = -20;
		jumpOffsets[3][2][0] = 40; jumpOffsets[3][2][1] = -30;
		jumpOffsets[3][3][0] = 50; jumpOffsets[3][3][1] = -40;
		jumpOffsets[3][4][0] = 40; jumpOffsets[3][4][1] = -30;
		jumpOffsets[3][5][0] = 30; jumpOffsets[3][5][1] = -20;

		jumpOffsets[4][0][0] = 10; jumpOffsets[4][0][1] = 0;
		jumpOffsets[4][1][0] = -10; jumpOffsets[4][1][1] = 20;
		jumpOffsets[4][2][0] = -30; jumpOffsets[4][2][1] = 30;
		jumpOffsets[4][3][0] = -40; jumpOffsets[4][3][1] = 40;
		jumpOffsets[4][4][0] = -30; jumpOffsets[4][4][1] = 30;
		jumpOffsets[4][5][0] = -10; jumpOffsets[4][5][1] = 20;

		jumpOffsets[5][0][0] = 10; jumpOffsets[5][0][1] = 0;
		jumpOffsets[5][1][0] = 10; jumpOffsets[5][1][1] = 20;
		jumpOffsets[5][2][0] = 10; jumpOffsets[5][2][1] = 30;
		jumpOffsets[5][3][0] = 10; jumpOffsets[5][3][1] = 40;
		jumpOffsets[5][4][0] = 10; jumpOffsets[5][4][1] = 30;
		jumpOffsets[5][5][0] = 10; jumpOffsets[5][5][1] = 20;

		jumpOffsets[6][0][0] = 22; jumpOffsets[6][0][1] = 0;
		jumpOffsets[6][1][0] = 30; jumpOffsets[6][1][1] = 20;
		jumpOffsets[6][2][0] = 40; jumpOffsets[6][2][1] = 30;
		jumpOffsets[6][3][0] = 50; jumpOffsets[6][3][1] = 40;
		jumpOffsets[6][4][0] = 40; jumpOffsets[6][4][1] = 30;
		jumpOffsets[6][5][0] = 30; jumpOffsets[6][5][1] = 20;

		jumpOffsets[7][0][0] = 10; jumpOffsets[7][0][1] = 10;
		jumpOffsets[7][1][0] = -10; jumpOffsets[7][1][1] = 50;
		jumpOffsets[7][2][0] = -30; jumpOffsets[7][2][1] = 70;
		jumpOffsets[7][3][0] = -40; jumpOffsets[7][3][1] = 100;
		jumpOffsets[7][4][0] = -30; jumpOffsets[7][4][1] = 70;
		jumpOffsets[7][5][0] = -10; jumpOffsets[7][5][1] = 50;

		jumpOffsets[8][0][0] = 10; jumpOffsets[8][0][1] = 10;
		jumpOffsets[8][1][0] = 10; jumpOffsets[8][1][1] = 50;
		jumpOffsets[8][2][0] = 10; jumpOffsets[8][2][1] = 70;
		jumpOffsets[8][3][0] = 10; jumpOffsets[8][3][1] = 100;
		jumpOffsets[8][4][0] = 10; jumpOffsets[8][4][1] = 70;
		jumpOffsets[8][5][0] = 10; jumpOffsets[8][5][1] = 50;

		jumpOffsets[9][0][0] = 22; jumpOffsets[9][0][1] = 10;
		jumpOffsets[9][1][0] = 30; jumpOffsets[9][1][1] = 50;
		jumpOffsets[9][2][0] = 40; jumpOffsets[9][2][1] = 70;
		jumpOffsets[9][3][0] = 50; jumpOffsets[9][3][1] = 100;
		jumpOffsets[9][4][0] = 40; jumpOffsets[9][4][1] = 70;
		jumpOffsets[9][5][0] = 30; jumpOffsets[9][5][1] = 50;

		insectX = new int[5];
		insectY = new int[5];
		prevInsectX = new int[5];
		prevInsectY = new int[5];
		insectVelX = new int[5];
		insectVelY = new int[5];
		insectTargetX = new int[5]; 
		insectTargetY = new int[5];
		beeX = new int[2];
		beeY = new int[2];
		prevBeeX = new int[2];
		prevBeeY = new int[2];
		beeVelX = new int[2];
		beeVelY = new int[2];
		beeTargetX = new int[2]; 
		beeTargetY = new int[2];

		legX = new int[4];
		legY = new int[4];

		// Thirds of the screen, read after full-screen mode is set. On a 240×320 screen they are x
		// 80 and 160 and y 106 and 212, so region 5 spans x 80 to 160 and y 106 to 212.
		leftBound = getWidth() / 3;
		rightBound = leftBound * 2;
		topBound = getHeight() / 3;
		bottomBound = topBound * 2;

		// Must run before the timer starts so that startTime, timeLimit and the warning seconds
		// are set for the first tick.
		resetGame();

		// Create and start the game loop timer.
		gameTimer = new Timer();
		// First tick fires at once and then every frameDelay ms on the Timer's own thread, while
		// keyPressed runs on the event thread; both touch the same fields.
		gameTimer.schedule( 
			new TimerTask()
			{
				public final void run()
				{
					// While paused no tick work runs, so mobs and animation freeze in place.
					if( !FredTheFrog.gamePaused )
					{
						// Update the mobs
						updateInsects();
						// Mobs move before the animation step so that resolveHits, reached from
						// updateAnimation, tests this tick's positions.
						updateBees();
						updateWorm();
						updateLegs();

						// Update the animation state
						updateAnimation();

						// Update the canvas
						repaint();
						// Forces the pending paint to finish before the tick returns.
						serviceRepaints();
					}
				}
			},
			0,
			frameDelay );
	}

	/**
	 * Rebuilds the whole frame in the back buffer: background, grid, clock, score, frog, warning
	 * and game-over checks, then legs and mobs.
	 */
	public final void paint( Graphics g )
	{
		if( backGraphics == null )
		{
			// Create the back buffer
			backBuffer = Image.createImage( getWidth(), getHeight() );
			backGraphics = backBuffer.getGraphics();
		}
		// The background covers the full buffer, so last frame's sprites need no clearing.
		backGraphics.drawImage( GameView.backgroundImage, 0, 0, Graphics.LEFT | Graphics.TOP );

		// Draw the field guide lines
		backGraphics.setColor( 0x00959595 );
		backGraphics.fillRect( leftBound, 0, 1, getHeight() );
		backGraphics.fillRect( rightBound, 0, 1, getHeight() );

		backGraphics.fillRect( 0, topBound, getWidth(), 1 );
		backGraphics.fillRect( 0, bottomBound, getWidth(), 1 );

		boolean criticalTimeLeft = false;

		long minutesLeft = 0;
		long secondsLeft = 0;

		long previousTimeLeft = timeLeft;
		// Whole seconds elapsed are subtracted from the limit: with timeLimit 119 and 30,500 ms
		// gone, 30,500 / 1000 = 30, leaving 89, shown as 1:29.
		timeLeft = timeLimit - ( System.currentTimeMillis() - startTime ) / 1000;

		// Once over, the clock stays at zero.
		if( FredTheFrog.isGameOver )
		{
			timeLeft = 0;
		}
      
		// One minute digit is drawn, e.g. 119 shows 1:59, 60 shows 1:00 and 149 shows 2:29.
		if( timeLeft >= 60 )
		{
			minutesLeft = timeLeft / 60;
			secondsLeft = timeLeft % 60;
		}
		else
		{
			secondsLeft = timeLeft;
			minutesLeft = 0;
		}

		// Critical below ten seconds, for example at 0:09.
		if( ( minutesLeft == 0 ) && ( secondsLeft < 10 ) && !FredTheFrog.isGameOver )
		{
			criticalTimeLeft = true;
		}

		// Image 11 blinks with the animation frames while time is critical
		if( !criticalTimeLeft || frameIndex >= 3 )
		{
			backGraphics.drawImage( GameView.timeImages[ 11 ], 5, 2, Graphics.LEFT | Graphics.TOP );
		}

		// Minutes
		backGraphics.drawImage( GameView.timeImages[ (int)minutesLeft ], 19, 2, Graphics.LEFT | Graphics.TOP );

		// Colon
		backGraphics.drawImage( GameView.timeImages[ 10 ], 27, 2, Graphics.LEFT | Graphics.TOP );

		// Seconds               
		String secondsText = String.valueOf( secondsLeft );

		// Pads one digit to two, so 7 seconds becomes "07".
		if( secondsText.length() < 2 )
		{
			secondsText = "0" + secondsText;
		}

		int[] secondsValues = new int[ secondsText.length() ];
		for( int i = 0; i < secondsText.length(); i++ )
		{   
			secondsValues[i] = Integer.parseInt( secondsText.substring( i, i + 1 ) );
		}
            
		for( int i = 0; i < secondsText.length(); i++ )
		{
			// The two second digits sit side by side from x 35, one image width apart.
			backGraphics.drawImage( GameView.timeImages[ secondsValues[ i ] ], 35 + i * GameView.timeImages[ 0 ].getWidth(), 2, Graphics.LEFT | Graphics.TOP );
		}

		// Score
		String scoreText = String.valueOf( score );
		int[] scoreValues = new int[ scoreText.length() ];

		for( int i = 0; i < scoreText.length(); i++ )
		{
			scoreValues[ i ] = Integer.parseInt( scoreText.substring( i, i + 1 ) );
		}

		// Right-aligns the score with digits spaced two pixels narrower than the image. With a 240
		// px screen, 8 px digits and score 150, xStart = 240 - 5 - 3 × 6 = 217, so the digits land
		// at 217, 223 and 229.
		int xStart = getWidth() - 5 - scoreText.length() * ( GameView.timeImages[ 0 ].getWidth() - 2 );

		for( int i = 0; i < scoreText.length(); i++ )
		{   
			backGraphics.drawImage( GameView.timeImages[ scoreValues[ i ] ], xStart + i * ( GameView.timeImages[ 0 ].getWidth() - 2 ), 2, Graphics.LEFT | Graphics.TOP );
		}

		// The frog is not drawn on the game-over screen.
		if( !FredTheFrog.isGameOver )
		{
			switch( animState )
			{
				case 0:
					backGraphics.drawImage( idleFrames[ frameIndex ], 20, 82, Graphics.LEFT | Graphics.TOP );
					break;
				case 1:
					// Chewing and bad taste are overlays drawn on top of the idle pose.
					backGraphics.drawImage( idleFrames[ 0 ], 20, 82, Graphics.LEFT | Graphics.TOP );
					backGraphics.drawImage( chewFrames[ frameIndex ], 20, 82, Graphics.LEFT | Graphics.TOP );
					break;
				case 2:
					backGraphics.drawImage( idleFrames[ 0 ], 20, 82, Graphics.LEFT | Graphics.TOP );
					backGraphics.drawImage( GameView.badTasteImage, 20, 82, Graphics.LEFT | Graphics.TOP );
					break;
				case 3: // Jumping
					// The offset pair moves the sprite from its seat at (20, 82); for region 9 on
					// frame 3 it is drawn at (70, 182).
					backGraphics.drawImage( jumpFrames[ frameIndex ], 20 + jumpOffsets[ region ][ frameIndex ][ 0 ], 82 + jumpOffsets[ region ][ frameIndex ][ 1 ], Graphics.LEFT | Graphics.TOP );
					break;
			}
		}

		// warnCount goes up once per warn second, on its first paint, and from 2 on no further
		// activation happens.
		if( ( ( timeLeft == warnTimeA ) || ( timeLeft == warnTimeB ) ) && ( timeLeft != previousTimeLeft ) )
		{
			if( warnCount < 2 )
			{
				// Each worm starts from the bottom-right corner, as the first one does.
				wormX = getWidth();
				wormY = getHeight();
				wormActive = true;
			}

			warnCount++;
		}

		// Time has run out: show the game over screen
		if( ( timeLeft <= 0 ) || FredTheFrog.isGameOver )
		{
			backGraphics.drawImage( GameView.gameOverImage, getWidth() / 2 - GameView.gameOverImage.getWidth() / 2, getHeight() / 2 - GameView.gameOverImage.getHeight() / 2, Graphics.LEFT | Graphics.TOP );
			backGraphics.setColor( 255, 255, 255 );
			backGraphics.setFont( Font.getFont( Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL ) );
			int startIndexY = getHeight() / 2 - GameView.gameOverImage.getHeight() / 2 + GameView.gameOverImage.getHeight() + 20;
			backGraphics.drawString( Strings.pressAnyKeyText, getWidth() / 2, startIndexY, Graphics.BASELINE | Graphics.HCENTER );
			FredTheFrog.isGameOver = true;
		}

		// Draw order sets the layering: legs, then insects, then bees, with the worm on top.
		for( int i = 0; i < 4; i++ )
		{
			if( legActive[ i ] )
			{
				// A fresh random pick between two leg images on each paint makes falling legs
				// flicker.
				backGraphics.drawImage( GameView.legImages[ Math.abs( random.nextInt() % 2 ) ], legX[ i ], legY[ i ], Graphics.LEFT | Graphics.TOP );
			}
		}

		// Draw the insects
		for( int i = 0; i < 5; i++ )
		{
			if( insectActive[ i ] )
			{
				// The low bit of the tick swaps between two fly images on every tick.
				backGraphics.drawImage( GameView.flyImages[ insectTick & 1 ], insectX[ i ], insectY[ i ], Graphics.LEFT | Graphics.TOP );
			}
		}

		// Draw the bees
		for( int i = 0; i < 2; i++ )
		{
			if( beeActive[ i ] )
			{
				backGraphics.drawImage( GameView.beeImages[ beeTick & 1 ], beeX[ i ], beeY[ i ], Graphics.LEFT | Graphics.TOP );
			}
		}

		// Draw the worm
		if( wormActive )
		{
			backGraphics.drawImage( GameView.bugImages[ wormTick & 1 ], wormX, wormY, Graphics.LEFT | Graphics.TOP );
		}

		g.drawImage( backBuffer, 0, 0, Graphics.LEFT | Graphics.TOP );
	}

	/**
	 * Moves each live fly toward its target and respawns empty slots below flySpawnLimit.
	 */
	public final void updateInsects()
	{
		insectTick = ( insectTick + 1 ) % 30;
		
		for( insectIndex = 0; insectIndex < 5; insectIndex++ )
		{
			if( insectActive[ insectIndex ] )
			{
				prevInsectX[ insectIndex ] = insectX[ insectIndex ];
				prevInsectY[ insectIndex ] = insectY[ insectIndex ];

				if( insectTick == insectIndex )
				{
					insectTargetX[ insectIndex ] = Math.abs( random.nextInt() % getWidth() );
				}

				if( insectTick == insectIndex + 10 )
				{
					insectTargetY[ insectIndex ] = Math.abs( random.nextInt() % getHeight() );
				}

				// Speed moves 2 per tick toward the target X; from 0 it climbs 2, 4 … 14, 16 and
				// then holds, so X speed stays within -16 to 16.
				if( ( insectX[ insectIndex ] < insectTargetX[ insectIndex ] ) && ( insectVelX[ insectIndex ] < 15 ) )
				{
					insectVelX[ insectIndex ] += 2;
				}
				else if( ( insectX[ insectIndex ] > insectTargetX[ insectIndex ] ) && ( insectVelX[ insectIndex ] > -15 ) )
				{
					insectVelX[ insectIndex ] -= 2;
				}

				// Vertical speed climbs 2, 4 … 10 and stops there, keeping it within -10 to 10.
				if( ( insectY[ insectIndex ] < insectTargetY[ insectIndex ] ) && ( insectVelY[ insectIndex ] < 10 ) )
				{
					insectVelY[ insectIndex ] += 2;
				}
				else if( ( insectY[ insectIndex ] > insectTargetY[ insectIndex ] ) && ( insectVelY[ insectIndex ] > -10 ) )
				{
					insectVelY[ insectIndex ] -= 2;
				}

				// Flies move on every tick, overshooting and swinging back around their targets.
				insectX[ insectIndex ] += insectVelX[ insectIndex ];
				insectY[ insectIndex ] += insectVelY[ insectIndex ];
			}
			else if( insectIndex < flySpawnLimit )
			{
				// nextInt() % n lies strictly between -n and n, so the absolute value is a row
				// from 0 to n - 1.
				int startY = Math.abs( random.nextInt() % getHeight() );

				// A new fly enters at the right edge with its target height equal to its start;
				// its X target keeps its last value until its retarget tick.
				insectX[ insectIndex ] = getWidth();
				insectY[ insectIndex ] = startY;
				insectTargetY[ insectIndex ] = startY;
				insectVelX[ insectIndex ] = 0;
				insectVelY[ insectIndex ] = 0;
				insectActive[ insectIndex ] = true;
			}
		}
	}

	/**
	 * Same steering as updateInsects for the two bee slots, with gentler steps and random pauses.
	 */
	public final void updateBees()
	{
		beeTick = ( beeTick + 1 ) % 30;

		for( beeIndex = 0; beeIndex < 2; beeIndex++ )
		{
			if( beeActive[ beeIndex ] )
			{
				prevBeeX[ beeIndex ] = beeX[ beeIndex ];
				prevBeeY[ beeIndex ] = beeY[ beeIndex ];

				if( beeTick == beeIndex )
				{
					beeTargetX[ beeIndex ] = Math.abs( random.nextInt() % getWidth() );
				}

				if( beeTick == beeIndex + 10 )
				{
					beeTargetY[ beeIndex ] = Math.abs( random.nextInt() % getHeight() );
				}

				if( ( beeX[ beeIndex ] < beeTargetX[ beeIndex ] ) && ( beeVelX[ beeIndex ] < 15 ) )
				{
					// Speed changes by 1 per tick, so bees take longer than flies to reach a full
					// 15.
					beeVelX[ beeIndex ]++;
				}
				else if( ( beeX[ beeIndex ] > beeTargetX[ beeIndex ] ) && ( beeVelX[ beeIndex ] > -15 ) )
				{
					beeVelX[ beeIndex ]--;
				}

				if( ( beeY[ beeIndex ] < beeTargetY[ beeIndex ] ) && ( beeVelY[ beeIndex ] < 10 ) )
				{
					beeVelY[ beeIndex ]++;
				}
				else if( ( beeY[ beeIndex ] > beeTargetY[ beeIndex ] ) && ( beeVelY[ beeIndex ] > -10 ) )
				{
					beeVelY[ beeIndex ]--;
				}

				// Bees move only when the random bit is 1, on about half the ticks.
				if( Math.abs( random.nextInt() % 2 ) == 1 )
				{
					beeX[ beeIndex ] += beeVelX[ beeIndex ];
					beeY[ beeIndex ] += beeVelY[ beeIndex ];
				}
			}
			else if( beeIndex < beeSpawnLimit )
			{
				// beeSpawnLimit starts at 0 and rises only with insect catches. Only slots 0 and 1
				// exist.
				int startY = Math.abs( random.nextInt() % getHeight() );

				beeX[ beeIndex ] = getWidth();
				beeY[ beeIndex ] = startY;
				beeTargetY[ beeIndex ] = startY;
				beeVelX[ beeIndex ] = 0;
				beeVelY[ beeIndex ] = 0;
				beeActive[ beeIndex ] = true;
			}
		}        
	}

	/**
	 * Steers the single worm while it is active and ends it when it leaves the screen.
	 */
	public final void updateWorm()
	{
		wormTick = ( wormTick + 1 ) % 30;

		if( wormActive )
		{
			if( wormTick == 1 )
			{
				wormTargetX = Math.abs( random.nextInt() % getWidth() );
			}

			if( beeTick == 10 )
			{
				wormTargetY = Math.abs( random.nextInt() % getHeight() );
			}

			if( ( wormX < wormTargetX ) && ( wormVelX < 15 ) )
			{
				wormVelX++;
			}
			else if( ( wormX > wormTargetX ) && ( wormVelX > -15 ) )
			{
				wormVelX--;
			}

			if( ( wormY < wormTargetY ) && ( wormVelY < 10 ) )
			{
				wormVelY++;
			}
			else if( ( wormY > wormTargetY ) && ( wormVelY > -10 ) )
			{
				wormVelY--;
			}

			// Moves on about one tick in three, since only a remainder of 1 out of 0, 1 and 2
			// passes.
			if( Math.abs( random.nextInt() % 3 ) == 1 )
			{
				wormX += wormVelX;
				wormY += wormVelY;
			}

			// Only leaving past the left or top edge ends the worm.
			if( ( wormX < 0 ) || ( wormY < 0 ) )
			{
				wormActive = false;
			}
		}        
	}
    
	/**
	 * Drops each live leg and frees its slot once it is below the screen.
	 */
	public final void updateLegs()
	{
		for( legIndex = 0; legIndex < 4; legIndex++ )
		{
			if( legActive[ legIndex ] )
			{
				// Legs fall 10 px per tick until they pass the bottom edge. From y 100 on a 320
				// px screen that takes 23 ticks.
				legY[ legIndex ] += 10;
			}

			if( legY[ legIndex ] > getHeight() )
			{
				legActive[ legIndex ] = false;
			}
		}
	}

	/**
	 * Starts a leg falling from the caught mob's top-left corner.
	 */
	public final void dropLeg( int x, int y )
	{
		// Takes the first free slot. With all 4 in use, the catch shows no leg, and one jump
		// can catch up to 8.
		for( int i = 0; i < 4; i++ )
		{
			if( !legActive[ i ] )
			{
				legActive[ i ] = true;
				legX[ i ] = x;
				legY[ i ] = y;

				break;
			}
		}
	}

	/**
	 * Each known name restarts frameIndex and frameTick so the new animation begins on its first
	 * frame; any other string changes nothing.
	 */
	public final void setState( String state )
	{
		if( state.equals( "idle" ) )
		{
			frameIndex = 0;
			frameTick = 0;
			animState = 0;
		}

		if( state.equals( "chew" ) )
		{
			frameIndex = 0;
			frameTick = 0;
			animState = 1;
		}

		if( state.equals( "bad" ) )
		{
			frameIndex = 0;
			frameTick = 0;
			animState = 2;
		}

		if( state.equals( "jump" ) )
		{
			frameIndex = 0;
			frameTick = 0;
			animState = 3;
		}
	}
    
	/**
	 * One animation step per tick; it also moves the frog between states: jump to chew or bad
	 * taste, chew to idle or bad taste, bad taste to idle.
	 */
	public final void updateAnimation()
	{
		switch( animState )
		{
			case 0:	
				canJump = true;

				// frameTick starts at 0, so the first tick after a reset only counts; from then on
				// the idle frame advances on every tick.
				if( frameTick == 1 )
				{
					frameTick = 0;

					if( frameIndex == ( idleFrames.length - 1 ) )
					{
						frameIndex = 0;
					}
					else
					{
						frameIndex++;
					}
				}

				frameTick++;
				break;
			case 1:
				canJump = false;

				// A chew frame advances every second tick, so the four frames take 9 ticks, about
				// 0.75 s, before chewCount reaches 1.
				if( frameTick == 2 )
				{
					frameTick = 0;

					if( frameIndex == ( chewFrames.length - 1 ) )
					{
						frameIndex = 0;

						chewCount++;
					}
					else
					{
						frameIndex++;
					}
				}
            
				frameTick++;

				if( chewCount == 1 )
				{
					chewCount = 0;

					// A bee eaten in this chew turns it into bad taste. Clearing eatenBee here
					// keeps it from cancelling the score of the next jump.
					if( eatenBee )
					{
						eatenBee = false;
						setState( "bad" );
					}
					else
					{
						setState( "idle" );
					}
				}
				break;
			case 2:
				canJump = true;
				// Bad taste lasts 10 ticks, about 0.8 s, before returning to idle.
				frameIndex++;

				if( frameIndex > 9 )
				{
					setState( "idle" );
				}
				break;
			case 3:	// We are jumping, so check for collision at frame index 3
				canJump = false;

				// Incremented before the checks, so the first tick shows frame 1, the third tick
				// tests for catches and the fifth ends the jump.
				frameIndex++;

				if( frameIndex == 3 )
				{
					resolveHits();
				}
				else if( frameIndex == 5 )
				{
					if( caughtPrey )
					{
						caughtPrey = false;

						setState( "chew" );
					}
					else
					{
						setState( "bad" );
					}
				}
				break;
		}
	}

	/**
	 * Tests every live fly, bee and the worm against the current region, so a single jump can
	 * catch several; it then scores the catches and applies the time changes.
	 */
	public final void resolveHits()
	{
		int hitInsectCount = 0;
		int hitBeeCount = 0;
		boolean hitWorm = false;

		for( insectIndex = 0; insectIndex < 5; insectIndex++ )
		{
			if( insectActive[ insectIndex ] )
			{
				if( hitTest( insectX[ insectIndex ], insectY[ insectIndex ], GameView.flyImages[ 0 ].getWidth(), GameView.flyImages[ 0 ].getHeight() ) )
				{
					hitInsectCount++;
					insectActive[ insectIndex ] = false;
					caughtPrey = true;

					// Each fly caught lets one more fly slot and one more bee slot respawn on the
					// next tick.
					flySpawnLimit++;
					beeSpawnLimit++;

					dropLeg( insectX[ insectIndex ], insectY[ insectIndex ] );
				}
			}
		}

		for( insectIndex = 0; insectIndex < 2; insectIndex++ )
		{
			if( beeActive[ insectIndex ] )
			{
				if( hitTest( beeX[ insectIndex ], beeY[ insectIndex ], GameView.beeImages[ 0 ].getWidth(), GameView.beeImages[ 0 ].getHeight() ) )
				{
					// Bees count toward the catch total as well, but a bee also sets eatenBee,
					// which skips this jump's score.
					hitInsectCount++;
					beeActive[ insectIndex ] = false;
					caughtPrey = true;
					eatenBee = true;
					hitBeeCount++;

					dropLeg( beeX[ insectIndex ], beeY[ insectIndex ] );
				}
			}
		}

		// The worm counts toward caughtPrey but not toward the squared catch total.
		if( wormActive )
		{
			if( hitTest( wormX, wormY, GameView.bugImages[ 0 ].getWidth(), GameView.bugImages[ 0 ].getHeight() ) )
			{
				wormActive = false;
				caughtPrey = true;
				hitWorm = true;

				dropLeg( wormX, wormY );
			}
		}

		// Without a bee, 1 catch scores 10, 2 score 40 and 3 score 90, and a worm adds 30 seconds.
		if( !eatenBee )
		{
			score = score + ( ( hitInsectCount * 10 ) * hitInsectCount );    // score grows with the square of the catches in one jump
			if( hitWorm )
			{
				timeLimit += 30;
			}
		}

		// Each bee takes penaltyPerBee seconds off the limit. If that would use up the rest of
		// the clock, the game ends instead. Example: with 45 s left, 2 bees cost 40 s; with 30 s
		// left, 2 bees end the game. With no bees, a timeLeft of 0 or less also ends it here.
		if( timeLeft > ( penaltyPerBee * hitBeeCount ) )
		{
			timeLimit -= ( penaltyPerBee * hitBeeCount );
		}
		else
		{
			timeLeft = 0;
			FredTheFrog.isGameOver = true;
		}
	}

	/**
	 * True when the sprite's left or right edge lies strictly inside the region's column and its
	 * top or bottom edge lies strictly inside its row. With leftBound 80 and rightBound 160, a 12
	 * px fly at x 80 counts for column 2 through its right edge at 92.
	 */
	public final boolean hitTest( int x, int y, int width, int height )
	{
		boolean collision = false;

		// Any region outside 1 to 9, such as the initial 0, matches nothing.
		switch( region )
		{
			case 1:	// Region 1
				if( ( ( x > 0 ) && ( x < leftBound ) ) || ( ( x + width > 0 ) && ( x + width < leftBound ) ) )
				{
					if( ( ( y > 0 ) && ( y < topBound ) ) || ( ( y + height > 0 ) && ( y + height < topBound ) ) )
					{
						collision = true;
					}
				}
				break;
			case 2:	// Region 2
				if( ( ( x > leftBound ) && ( x < rightBound ) ) || ( ( x + width > leftBound ) && ( x + width < rightBound ) ) )
				{
					if( ( ( y > 0 ) && ( y < topBound ) ) || ( ( y + height > 0 ) && ( y + height < topBound ) ) )
					{
						collision = true;
					}
				}
				break;
			case 3: // Region 3
				if( ( ( x > rightBound ) && ( x < getWidth() ) ) || ( ( x + width > rightBound ) && ( x + width < getWidth() ) ) )
				{
					if( ( ( y > 0 ) && ( y < topBound ) ) || ( ( y + height > 0 ) && ( y + height < topBound ) ) )
					{
						collision = true;
					}
				}
				break;
			case 4:	// Region 4
				if( ( ( x > 0 ) && ( x < leftBound ) ) || ( ( x + width > 0 ) && ( x + width < leftBound ) ) )
				{
					if( ( ( y > topBound ) && ( y < bottomBound ) ) || ( ( y + height > topBound ) && ( y + height < bottomBound ) ) )
					{
						collision = true;
					}
				}
				break;
			case 5: // Region 5
				if( ( ( x > leftBound ) && ( x < rightBound ) ) || ( ( x + width > leftBound ) && ( x + width < rightBound ) ) ) 
				{
					if( ( ( y > topBound ) && ( y < bottomBound ) ) || ( ( y + height > topBound ) && ( y + height < bottomBound ) ) )
					{
						collision = true;
					}
				}
				break;
			case 6: // Region 6
				if( ( ( x > rightBound ) && ( x < getWidth() ) ) || ( ( x + width > rightBound ) && ( x + width < getWidth() ) ) )
				{
					if( ( ( y > topBound ) && ( y < bottomBound ) ) || ( ( y + height > topBound ) && ( y + height < bottomBound ) ) )
					{
						collision = true;
					}
				}
				break;
			case 7: // Region 7
				if( ( ( x > 0 ) && ( x < leftBound ) ) || ( ( x + width > 0 ) && ( x + width < leftBound ) ) )
				{
					if( ( ( y > bottomBound ) && ( y < getHeight() ) ) || ( ( y + height > bottomBound ) && ( y + height < getHeight() ) ) )
					{
						collision = true;
					}
				}
				break;
			case 8: // Region 8
				if( ( ( x > leftBound ) && ( x < rightBound ) ) || ( ( x + width > leftBound ) && ( x + width < rightBound ) ) )
				{
					if( ( ( y > bottomBound ) && ( y < getHeight() ) ) || ( ( y + height > bottomBound ) && ( y + height < getHeight() ) ) )
					{
						collision = true;
					}
				}
				break;
			case 9: // Region 9
				if( ( ( x > rightBound ) && ( x < getWidth() ) ) || ( ( x + width > rightBound ) && ( x + width < getWidth() ) ) )
				{
					if( ( ( y > bottomBound ) && ( y < getHeight() ) ) || ( ( y + height > bottomBound ) && ( y + height < getHeight() ) ) )
					{
						collision = true;
					}
				}
				break;
		}

		return( collision );
	}

	public final void keyPressed( int keyCode )
	{
		// While playing, digit keys 1 to 9 map to grid cells in keypad order; region changes on
		// each press even when canJump blocks the jump.
		if( !FredTheFrog.isGameOver )
		{
			if( keyCode == GameCanvas.KEY_NUM1 )
			{
				region = 1;

				if( canJump )
				{
					setState( "jump" );
				}
			}
			else if( keyCode == GameCanvas.KEY_NUM2 )
			{
				region = 2;

				if( canJump )
				{
					setState( "jump" );
				}
			}
			else if( keyCode == GameCanvas.KEY_NUM3 )
			{
				region = 3;

				if( canJump )
				{
					setState( "jump" );
				}
			}
			else if( keyCode == GameCanvas.KEY_NUM4 )
			{
				region = 4;

				if( canJump )
				{
					setState( "jump" );
				}
			}
			else if( keyCode == GameCanvas.KEY_NUM5 )
			{
				region = 5;

				if( canJump )
				{
					setState( "jump" );
				}
			}
			else if( keyCode == GameCanvas.KEY_NUM6 )
			{
				region = 6;

				if( canJump )
				{
					setState( "jump" );
				}
			}
			else if( keyCode == GameCanvas.KEY_NUM7 )
			{
				region = 7;

				if( canJump )
				{
					setState( "jump" );
				}
			}
			else if( keyCode == GameCanvas.KEY_NUM8 )
			{
				region = 8;

				if( canJump )
				{
					setState( "jump" );
				}
			}
			else if( keyCode == GameCanvas.KEY_NUM9 )
			{
				region = 9;

				if( canJump )
				{
					setState( "jump" );
				}
			}
		}
		else
		{
			// After game over, any positive key code saves the score and returns to the menu.
			if( keyCode > 0 ) {
  					ScoreStore.updateScore( score );

					menu.setup( midlet );
					midlet.setDisplayable( menu );
			}
		}
        
		// Negative key codes, which the digit constants never are, pause the game, save the score
		// and show the menu.
		if( keyCode < 0 )
		{
      FredTheFrog.gamePaused = true;
      pauseTime = System.currentTimeMillis();
                
			// A finished game is not left paused.
			if( FredTheFrog.isGameOver )
			{
       FredTheFrog.gamePaused = false;
			}

			ScoreStore.updateScore( score );

			menu.setup( midlet );
			midlet.setDisplayable( menu );
		}
	}

	/**
	 * Restores the starting state for a new round: the time limit, the spawn limits, a single fly,
	 * no bees or worm, and fresh warning seconds.
	 */
	public final void resetGame()
	{
		timeLimit = 119;
		flySpawnLimit = 1;
		beeSpawnLimit = 0;
		score = 0;
		insectActive[ 0 ] = true;
		insectActive[ 1 ] = false;
		insectActive[ 2 ] = false;
		insectActive[ 3 ] = false;
		insectActive[ 4 ] = false;
		beeActive[ 0 ] = false;
		beeActive[ 1 ] = false;
		wormActive = false;
		warnCount = 0;
		startTime = System.currentTimeMillis();
		// With timeLimit 119, timeLimit / 2 is 59, so warnTimeA falls in 30 to 88 and warnTimeB in
		// 0 to 58.
		warnTimeA = Math.abs( random.nextInt() % ( timeLimit / 2 ) );
		warnTimeA += 30;
		warnTimeB = Math.abs( random.nextInt() % ( timeLimit / 2 ) );
		FredTheFrog.gamePaused = false;
		FredTheFrog.isGameOver = false;
        
	}
}
