/**
 * Callback for items whose value has changed.
 */
public interface ChoiceItemListener {
    void onItemChanged(Item item);
}
