/**
 * Callback receiving the parent Screen when an item is chosen.
 */
public interface ItemSelectionListener{
  public void onItemChosen(Screen parent);
}
