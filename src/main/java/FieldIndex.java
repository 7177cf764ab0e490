import java.util.Vector;

/**
 * Secondary index of a RecordTable: maps a column value to the Vector of 1-based row positions
 * that hold it. RecordTable.open() loads it, reindex() clears, fills and saves it.
 */
public interface FieldIndex {

    /**
     * Records value as one more row holding key; several rows may share a key.
     */
    void add(Object key, Object value);

    void clear();

    void load();

    void save();

    Vector getValues(Object key);

    int getColumnIndex();
}
