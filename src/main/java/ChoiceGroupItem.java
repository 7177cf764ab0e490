/*
 * Presents a list of ChoiceItem entries as one form item in exclusive, multiple or implicit mode,
 * and turns key presses and select commands into selection changes. The constructors check the
 * mode and then append each entry. handleKey and commandAction send single selections through
 * setSelectedIndex, which clears the previous entry, moves focus and lays the item out again.
 * selectedIndex is the shared state for the single-choice modes, and deleteItem and deleteAll keep
 * it in step. Implicit groups also fire a select command at the owning screen, and popup owners
 * get the item back once a pick is made.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

public class ChoiceGroupItem extends FormItem implements CommandListener2 {
	/**
	 * Index of the selected entry in the single-choice modes, set to -1 once the selected entry or
	 * all entries are deleted. It starts at 0, so the first single selection clears item 0 before
	 * marking the new entry.
	 */
	private int selectedIndex;
	private boolean multiple;
	private int choiceType;
	private boolean implicit;
	private Command selectCommand;
	private CommandListener2 commandListener;

	public ChoiceGroupItem(String label, int choiceType, Attributes style) {
		// This passes no entries and sets scrollable to false, so passing Choice.IMPLICIT here
		// throws IllegalArgumentException at the mode check.
		this(label, choiceType, new String[0], null, style, false);
	}

	public ChoiceGroupItem(String label, int choiceType, String[] items, Image[] images, Attributes style, boolean scrollable) {
		this(label, choiceType, createItems(items, images, choiceType, style), style,scrollable);
	}

	public ChoiceGroupItem(String label, int choiceType, ChoiceItem[] items, Attributes style, boolean scrollable) {
		super(label, false, style, -1);
		// Choice types: 1 exclusive, 2 multiple where each item toggles, 3 implicit, which needs a
		// scrollable list.
		switch (choiceType) {
		case Choice.EXCLUSIVE:
			break;
		case Choice.MULTIPLE:
			multiple = true;
			break;
		case Choice.IMPLICIT:
			if (!scrollable) throw new IllegalArgumentException();
			implicit = true;
			autoFocus = true;
			break;
		default:
			throw new IllegalArgumentException();
		}
		this.choiceType = choiceType;
		for (int i = 0; i < items.length; i++) {
			appendChoice(items[i]);
		}
	}

	/**
	 * Builds one ChoiceItem per string and pairs it with the image at the same index. images may
	 * be null, but if it is given its length must match, so three strings with two images throws
	 * IllegalArgumentException. Every item gets the group's choiceType and style.
	 */
	public static ChoiceItem[] createItems(String[] items, Image[] images, int choiceType, Attributes style) {
		if (images != null && images.length != items.length) throw new IllegalArgumentException();
		ChoiceItem[] choiceItems = new ChoiceItem[items.length];
		for (int i = 0; i < items.length; i++) {
			Image image = null;
			if (images != null) image = images[i];
			choiceItems[i] = new ChoiceItem(items[i], image, choiceType, style);
		}
		return choiceItems;
	}

	public String getString(int itemIndex) {
		return ((ChoiceItem)items.get(itemIndex)).getText();
	}

	public int appendItem(String item, Image image, Attributes style) {
		return addChoice(new ChoiceItem(item, image, choiceType, style), style);
	}

	public int appendChoice(ChoiceItem choice) {
		return addChoice(choice, null);
	}

	public int addChoice(ChoiceItem choice, Attributes style) {
		append(choice);
		if (style != null) choice.applyStyle(style);
		// The new entry is last, so its index is the size minus one: appending to a group of two
		// entries returns 2.
		return items.size() - 1;
	}

	public void deleteItem(int itemIndex) {
		delete(itemIndex);
		// Keeps selectedIndex on the same entry after a removal. Deleting the selected entry sets
		// it to -1, and deleting an earlier one shifts it down (selected 3, delete 1, gives 2).
		// Deleting a later entry leaves it unchanged.
		if (selectedIndex == itemIndex) {
			selectedIndex = -1;
		}
		else if (itemIndex < selectedIndex)
			selectedIndex--;
	}

	public void deleteAll() {
		clearItems();
		selectedIndex = -1;
	}

	public boolean isSelected(int itemIndex) {
		return ((ChoiceItem)items.get(itemIndex)).selected;
	}

	public String getTypeName() {
		return "choicegroup";
	}

	public boolean handleKey(int key, int type) {
		// With no entries there is nothing to select, so keys get only the default handling.
		if (items.size() == 0) return super.handleKey(key, type);
		int keyIndex = 0;

		boolean handled = super.handleKey(key, type);
		if (!handled) {
			// FIRE that comes from the '5' key is left to the numeric branch below, so '5' selects
			// the fifth entry instead of acting on the focused one. In multiple mode FIRE flips
			// the focused entry, and in the other modes it selects that entry.
			if (type == Canvas.FIRE && key != Canvas.KEY_NUM5 && focusedIndex != -1) {
				if (multiple) {
					((ChoiceItem)focusedItem).toggleSelected();
				}
				else
					setSelectedIndex(focusedIndex, true);
				// A non-implicit group shown in a popup passes itself to the popup's queueItem
				// once a pick is made.
				if (choiceType != Choice.IMPLICIT && getOwner() instanceof PopupChoice)
					closePopup();
				// In implicit mode, picking an item fires selectCommand, or DISMISS when none is
				// set, on the parent screen so the choice completes right away.
				if (implicit) {
					Screen scr = getOwner();
					if (scr != null) {
						Command cmd = selectCommand;
						if (cmd == null) cmd = BaseScreen.selectCommand;
						scr.fireCommand(cmd);
					}
				}
				handled = true;
			}
			// numeric keys 1 to 9 select the matching entry
			else if (key >= Canvas.KEY_NUM1 && key <= Canvas.KEY_NUM9) {
				// KEY_NUM1 is the character code of '1', so '3' gives index 2, the third entry,
				// and keys past the list size are not handled. In multiple mode this turns the
				// entry on rather than toggling it.
				keyIndex = (key - Canvas.KEY_NUM1);
				if (keyIndex < items.size()) {
					setSelectedIndex(keyIndex, true);
					if (choiceType != Choice.IMPLICIT && getOwner() instanceof PopupChoice)
						closePopup();
					if (implicit) {
						Screen scr = getOwner();
						if (scr != null) {
							Command cmd = selectCommand;
							if (cmd == null) cmd = BaseScreen.selectCommand;
							scr.fireCommand(cmd);
						}
					}
					handled = true;
				}
			}
		}
		return handled;
	}

	public void inheritStyle(Attributes parentStyle, boolean addCmd) {
		super.inheritStyle(parentStyle, addCmd);
		// Only exclusive groups get the shared select command, and only when no default command is
		// set. Multiple and implicit groups add none.
		if (choiceType != Choice.MULTIPLE) {
			if (choiceType == Choice.EXCLUSIVE) {
				if (defaultCommand == null) addCommand(BaseScreen.selectCommand);
			}
		}
		// Sends this item's commands to commandAction below.
		commandHandler = this;
	}

	public void setSelectedIndex(int itemIndex, boolean selected) {
		// Multiple-choice items switch on and off on their own. The other types keep a single
		// selection, so the previous item is cleared first, and a deselect request is ignored.
		if (multiple)
			((ChoiceItem)items.get(itemIndex)).setSelected(selected);
		else {
			if (!selected) return;
			if (selectedIndex != -1) {
				((ChoiceItem)items.get(selectedIndex)).setSelected(false);
			}
			ChoiceItem ci = (ChoiceItem)items.get(itemIndex);
			ci.setSelected(true);
			selectedIndex = itemIndex;
			// Once the item is attached, focus follows the new selection. It moves at once when
			// the layout is current; otherwise autoFocusStart makes the pending layout focus the
			// entry.
			if (attached) {
				if (layoutValid)
					focus(itemIndex, ci, 0);
				else {
					autoFocus = true;
					autoFocusStart = itemIndex;
				}
			}
		}
		// Both branches reach this point, so any selection change, including a toggle in multiple
		// mode, forces a new layout when the layout was valid.
		if (layoutValid) {
			layoutValid = false;
			relayout();
		}
	}

	public void commandAction(Command cmd, Item src) {
		// Either the shared select command or this group's own command marks the focused entry,
		// and with nothing focused it does nothing. Any other command goes to commandListener when
		// one is set.
		if (cmd == BaseScreen.selectCommand || cmd == selectCommand) {
			if (focusedIndex != -1) {
				setSelectedIndex(focusedIndex, true);
				if (choiceType != Choice.IMPLICIT && getOwner() instanceof PopupChoice) {
					closePopup();
				}
			}
		}
		else if (commandListener != null) {
			commandListener.commandAction(cmd, src);
		}
	}

	public int getSelectedIndex() {
		if (multiple || items.size() == 0) return -1;
		// In implicit mode the focused entry counts as the selection, and multiple mode never reports
		// one.
		if (implicit) return focusedIndex;
		else return selectedIndex;
	}

	private void closePopup() {
		((PopupChoice) getOwner()).queueItem(this);
	}
}
