/**
 * Callback for items added to a choice component.
 */
public interface ChoiceItemListener {
    void onItemAdded(Item item);
}
