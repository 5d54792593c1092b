/*
 * Form that shows the game's instructions as one unlabelled StringItem, with a Back command that
 * shows the MainMenu passed in at construction again, so the menu keeps its entries and its game
 * state.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

/**
 * Screen which describes the game's rules and how to play.
 */
public final class InstructionsScreen
extends Form
implements CommandListener
{
		private Command backCommand = new Command( Strings.backLabel,
				Command.BACK,
				1 ) ;

		private FredTheFrog midlet = null;

		private MainMenu menu = null;

		public InstructionsScreen( String title, FredTheFrog midlet, MainMenu menu)
	{
		super( title ) ;
		this.midlet = midlet;
		this.menu = menu;
		this.addCommand( this.backCommand ) ;
		this.setCommandListener( this ) ;
		StringItem item = new StringItem(
				"",
				Strings.instructionsText ) ;
		this.append( item ) ;
	}

		public final void commandAction( Command command, Displayable disp )
	{
		// Only the Back command is added to this form, so any other command does nothing here.
		if ( command == this.backCommand)
		{
			this.midlet.setDisplayable( this.menu );
		}
	}
}
