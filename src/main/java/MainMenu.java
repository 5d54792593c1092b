/*
 * Implicit List used as the main menu, where each selection is handled by comparing its label text
 * with the Strings labels. It owns one FrogCanvas, created on the first New game and reused later,
 * and setup adds or removes the Resume row based on the static paused and game-over flags.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public final class MainMenu
extends List
implements CommandListener
{
		private FrogCanvas gameplay = null;

		private FredTheFrog midlet = null;

		public MainMenu( String title, int listType, FredTheFrog midlet )
		{
			super( title, listType ) ;
			this.midlet = midlet;
			this.setup( midlet );
		}

		public final void setup( FredTheFrog midlet )
		{
			this.midlet = midlet;
			this.setCommandListener( this ) ;

			// Resume is inserted at index 0 only if it is not already there, so calling setup
			// again while paused still leaves a single Resume row.
			if(FredTheFrog.gamePaused)
			{
				if ( !this.getString( 0 ).equals( Strings.resumeLabel ) )
				{
					this.insert( 0, Strings.resumeLabel, null ) ;
					this.setSelectedIndex( 0, true ) ;
				}
			}

			if(FredTheFrog.isGameOver)
			{
				if ( this.getString( 0 ).equals( Strings.resumeLabel ) )
				{
					this.delete( 0 );
				}
			}

			// The four fixed entries are appended only before any game exists; later setup calls
			// change just the Resume row.
			if ( this.gameplay == null)
			{
				this.append( Strings.newGameLabel, null );
				this.append( Strings.bestScoreLabel, null );
				this.append( Strings.instructionsLabel, null ) ;
				this.append( Strings.quitLabel, null );
			}
		}

		public final void commandAction( Command command, Displayable displayable )
		{
			List list = ( List ) displayable;
			String label = list.getString( list.getSelectedIndex() ) ;

			if(label.equals( Strings.resumeLabel ) )
			{
				FredTheFrog.gamePaused = false;
				// Shifts the start time forward by the paused span: paused at 10000 ms and resumed
				// at 13000 ms moves startTime on by 3000, so the pause is not counted as play
				// time.
				this.gameplay.startTime +=
                    (System.currentTimeMillis() - this.gameplay.pauseTime);
				this.midlet.setDisplayable( gameplay );
			}

			if(label.equals( Strings.newGameLabel ) )
			{
				if ( this.gameplay == null)
				{
					this.gameplay = new FrogCanvas( this.midlet,
							this ) ;
					FredTheFrog.gamePaused = false;
					this.midlet.setDisplayable( this.gameplay ) ;
				}
				else
				{
	               this.gameplay.resetGame();
	               this.midlet.setDisplayable( this.gameplay ) ;
				}
			}

			if (label.equals( Strings.quitLabel ) )
			{
				this.midlet.notifyDestroyed() ;
			}


			if(label.equals( Strings.instructionsLabel ) )
			{
				this.midlet.setDisplayable( new InstructionsScreen(
						Strings.instructionsLabel, this.midlet, this ) ) ;
			}

			if(label.equals( Strings.bestScoreLabel ) )
			{
				Alert bestScoreAlert = new Alert(
						Strings.bestScoreLabel,
						ScoreStore.readLastScore(),
						null,
						AlertType.INFO ) ;
				// With a FOREVER timeout the alert stays up until the player dismisses it, and
				// then the menu is shown again.
				bestScoreAlert.setTimeout( Alert.FOREVER );
				this.midlet.setDisplayable( bestScoreAlert ) ;
			}
		}
	}
