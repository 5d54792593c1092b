/**
 * This class holds a list of every String used by the MIDlet.
 * The 'initStrings' method should be called at the beginning of the application.
 *
 */
public final class Strings
{
    /** Label of the new game menu entry. */
    public static String newGameLabel;

    /** Label of the resume menu entry. */
    public static String resumeLabel;

    /** Label of the quit menu entry. */
    public static String quitLabel;

    /** Label of the back command. */
    public static String backLabel;

    /** Label of the instructions menu entry and screen title. */
    public static String instructionsLabel;

    /** Text shown on the instructions screen. */
    public static String instructionsText;

    /** Label of the best score menu entry. */
    public static String bestScoreLabel;

    /** Name of the application, also used as record store name. */
    public static String appName;

    /** Prompt asking the player to press a key. */
    public static String pressAnyKeyText;

    /**
     * Every field is null until this runs. GameView calls it before building the menu or touching
     * the record store.
     */
    public static final void initStrings()
    {
    			// Also the RecordStore name. Changing it opens a different, empty store, so
    			// earlier scores read as 0. MIDP caps store names at 32 characters.
    			appName = "Fred The Frog";
    			newGameLabel = "New game";
    			// MainMenu dispatches on label text with equals, so these labels must all differ
    			// from one another.
    			resumeLabel = "Resume";
    			quitLabel = "Quit game";
    			instructionsLabel = "Instructions";
    			backLabel = "Back";
    			bestScoreLabel = "Best Score";
            	// The figures here are display text only; nothing in this file enforces them.
            	instructionsText =
                    "The hungry Fred likes to eat flies and bugs. " +
                    "You get 10 points for flies, and 30 extra seconds "
                    + "for bugs. As Fred has digestion problems with bees, " +
                    "20 seconds will be taken off your feeding time in case "
                    + "he swallows one of the black and yellow insects.\n\n"
                    + "You can move Fred with the keys 1-9. For example, "
                    + "press 1 so Fred jumps upwards left and eats everything"
                    + " in that square. Press 9 to jump to the bottom right"
                    + " etc.\n\n"
                    + "The reticule represents the order of the keys 1-9 on"
                    + " your cell phone.";

            	pressAnyKeyText = "Press any key...";
    }
}
