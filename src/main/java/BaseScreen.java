/*
 * Wraps one ChoiceGroupItem, which is also the screen's menu, and forwards every list operation to
 * it. All constructors funnel into the ChoiceItem[] one, which checks the type and wires the group
 * to this screen. The first append and the removal of the last row switch the screen's state: an
 * IMPLICIT list that still has its default command gains or loses that command, and any other list
 * attaches or detaches the group. removeCommand clears the default, so later appends and deletes
 * leave commands alone.
 */
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

/**
 * A screen composed of a list of choices
 */
public class BaseScreen extends Screen
{
	public static final Command selectCommand = new Command( "Elegir", Command.SCREEN, 3 );
	/**
	 * Added when an IMPLICIT list gets its first row; set to null once removeCommand is given it.
	 */
	private Command defaultCmd = selectCommand;
	private int type;
	private ChoiceGroupItem choices;

	public BaseScreen( String aTitle, int type )
	{
		this( aTitle, type, new String[0], null, null );
	}

	public BaseScreen( String aTitle, int type, Attributes cfg )
	{
		this( aTitle, type, new String[0], new Image[0], cfg );
	}

	public BaseScreen( String aTitle, int type, String[] strings, Image[] images )
	{
		this( aTitle, type, strings, images, null );
	}

	public BaseScreen( String aTitle, int type, String[] strings, Image[] images, Attributes cfg )
	{
		this( aTitle, type, ChoiceGroupItem.createItems( strings, images, type, cfg ), cfg );
	}

	public BaseScreen( String aTitle, int type, ChoiceItem[] items, Attributes cfg )
	{
		super( aTitle, cfg, false );
		// Only the three Choice types are accepted; any other value, such as Choice.POPUP, throws
		// before the group is built.
		if ( type != Choice.EXCLUSIVE &&
				type != Choice.MULTIPLE &&
					type != Choice.IMPLICIT )
			throw new IllegalArgumentException();

		this.type = type;
		choices = new ChoiceGroupItem( null, this.type, items, cfg, true );
		// These flags make the group act as this screen's top-level attached item; menu then
		// points at the same object, so size() and the choice calls agree.
		choices.topLevel = true;
		choices.owner = this;
		choices.attached = true;
		menu = choices;
	}

	public int size()
	{
		return menu.getItemCount();
	}

	public String getString( int elementNum )
	{
		return choices.getString( elementNum );
	}

	public int append( String stringPart, Image imagePart )
	{
		return append( stringPart, imagePart, null );
	}

	public int append( String stringPart, Image imagePart, Attributes cfg )
	{
		return append( new ChoiceItem( stringPart, imagePart, type, cfg ) );
	}

	public int append( ChoiceItem item )
	{
		int pos = choices.appendChoice( item );
		// pos 0 means the list was empty before this call, so only the first row changes commands
		// or attachment.
		if ( pos == 0 )
		{
			if ( type == Choice.IMPLICIT && defaultCmd != null )
				addCommand( defaultCmd );
			else
				attachItem( choices );
		}
		return pos;
	}

	public void delete( int elementNum )
	{
		choices.deleteItem( elementNum );
		// Only removing the last row undoes what the first append did.
		if ( choices.getItemCount() == 0 )
		{
			if ( type == Choice.IMPLICIT && defaultCmd != null )
				super.removeCommand( defaultCmd );
			else
				detachItem( choices );
		}
	}

	public void deleteAll()
	{
		choices.deleteAll();
		// An IMPLICIT list focuses its first row again once rows are appended, as when it was built.
		if ( type == Choice.IMPLICIT )
			choices.autoFocus = true;
		// This runs even when the list was already empty, so the command is removed or the group
		// detached regardless.
		if ( type == Choice.IMPLICIT && defaultCmd != null )
			super.removeCommand( defaultCmd );
		else
			detachItem( choices );
	}

	public int getSelectedIndex()
	{
		return choices.getSelectedIndex();
	}

	public void setSelectedIndex( int elementNum, boolean selected )
	{
		choices.setSelectedIndex( elementNum, selected );
	}

	public void removeCommand( Command cmd )
	{
		// Clearing the default stops append and delete from adding or removing it later; the class
		// itself calls super.removeCommand, which leaves the default in place.
		if ( cmd == defaultCmd )
			defaultCmd = null;
		super.removeCommand( cmd );
	}

	public String getScreenName()
	{
		return "list";
	}
}
