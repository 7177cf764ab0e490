/**
 * Product index over one column (brand, sector or type); rows are kept in the order added.
 */
public class SortIndex extends IndexStore {

    public SortIndex(String storeName, int columnIndex) {
        // Adds nothing to IndexStore; only the type differs.
        super(storeName, columnIndex);
    }
}
