import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * Where a player who beat the best time types a name. GameLoop waits for finished and then reads
 * game.playerName.
 */
public class ScoreScreen extends Form implements CommandListener
{
	public GameLoop game;
	public TextField nameField;
	public boolean finished = false;
	public boolean visible = false;
	private Command okCommand = new Command("OK", Command.OK, 1);

	public ScoreScreen(GameLoop game)
	{
		super("New record!");
		this.game = game;

		nameField = new TextField("Your name:", "", 16, TextField.ANY);
		append(nameField);

		addCommand(okCommand);
		setCommandListener(this);
	}

	public void commandAction(Command c, Displayable d)
	{
		game.playerName = nameField.getString();
		finished = true;
	}
}
