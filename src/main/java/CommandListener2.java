import javax.microedition.lcdui.Command;

/**
 * Receives the commands of an Item.
 */
public interface CommandListener2 {
	/**
	 * This is the item-level counterpart of CommandListener: the source is the Item, not a
	 * Displayable.
	 */
	void commandAction(Command c, Item item);
}
