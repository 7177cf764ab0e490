/*
 * Keeps an in-memory multimap from keys to lists of values and persists it in an RMS record store,
 * with one record per key. The constructor opens, or creates, the store named by storeName. load
 * reads the records into the two parallel Vectors keys and values; add and getValues work on those
 * Vectors; save rewrites the whole store from them; clear wipes both the store and the Vectors.
 * The columnIndex records which table column the index covers.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public class IndexStore implements FieldIndex {

    /**
     * Parallel to values: the key at position i owns the value Vector at position i of values.
     */
    private Vector keys = new Vector();
    private Vector values = new Vector();
    private RecordStore store = null;
    private RecordEnumeration enumerator = null;
    private String storeName = null;
    /**
     * currentValues and currentKey are working state, overwritten by add, getValues and load.
     */
    private java.util.Vector currentValues = new java.util.Vector();
    private Object currentKey = null;
    public int columnIndex = -1;

    public IndexStore(java.lang.String storeName, int columnIndex) {
        this.storeName = storeName;
        this.columnIndex = columnIndex;
        this.open();
    }

    public void add(Object key, Object value) {
        try {
            // Empty-string keys are skipped. A null key makes key.equals throw; the catch prints
            // the error and nothing is added.
            if (key.equals("")) return;
            this.currentKey = key;
            int index = this.keys.indexOf(this.currentKey);
            if (index == -1) {
                this.keys.addElement(this.currentKey);
                this.currentValues = new Vector();
                // Values are appended in call order and duplicates are kept. For example, add("7",
                // 3) twice gives the Vector [3, 3].
                this.currentValues.addElement(value);
                this.values.addElement(this.currentValues);
            } else {
                this.currentValues = (java.util.Vector) this.values.elementAt(index);
                this.currentValues.addElement(value);
                this.values.setElementAt(this.currentValues, index);
            }
        } catch (Exception e) {
            System.out.println("Error ADD KEY: " + e.toString());
        }
    }

    public java.util.Vector getValues(Object key) {
        int index = this.keys.indexOf(key);
        // An unknown key gets a fresh empty Vector. A known key gets the stored Vector itself, so
        // changes the caller makes to it change the index.
        if (index == -1) return new Vector();
        if (index > -1) {
            this.currentValues = (java.util.Vector) this.values.elementAt(index);
            this.currentKey = key;
        }
        return this.currentValues;
    }

    private void open() {
        System.out.println("OPEN INDEX " + this.storeName);
        try {
            // createIfNecessary is true, so a missing store is created. On failure the error is
            // printed and store stays as it was; later store calls then throw inside their own try
            // blocks.
            this.store = RecordStore.openRecordStore(this.storeName, true, RecordStore.AUTHMODE_ANY, true);
            this.enumerator = this.store.enumerateRecords(null, null, false);
            System.out.println("Cantidad Indx rs:" + this.store.getNumRecords());
        } catch (Exception e) {
            System.err.println("Error Open Index: " + e.toString());
        }

    }

    private void close() {
        System.out.println("CLOSE: " + this.storeName);
        try {
            this.store.closeRecordStore();
        } catch (Exception e) {
            System.err.println(e.toString());
        }
    }

    public void save() {
        byte[] Buffer;
        DataOutputStream dout;
        ByteArrayOutputStream bout;
        try {
            // The store is deleted and reopened so it holds only the records written below.
            close();
            RecordStore.deleteRecordStore(this.storeName);
            open();
        } catch (Exception e) {
            System.out.println("Error SaveIndex Borrado de INDICE " + e);
        }

        try {
            // Each record holds the key followed by its integer values.
            for (int i = 0; i < this.keys.size(); i++) {
                if (this.keys.elementAt(i) == null) break;
                java.lang.String Key = this.keys.elementAt(i).toString();
                java.util.Vector keyValues = (java.util.Vector) this.values.elementAt(i);
                bout = new ByteArrayOutputStream();
                dout = new DataOutputStream(bout);
                dout.writeUTF(Key);
                for (int p = 0; p < keyValues.size(); p++) {
                    // Every value must be an Integer. Any other type throws ClassCastException,
                    // which ends the loop, and only the keys before it are stored. Example: key
                    // "12" with values 3 and 7 gives 4 bytes of writeUTF data (a 2-byte length
                    // plus 2 characters) and 8 bytes of ints, 12 in total.
                    dout.writeInt(((java.lang.Integer) keyValues.elementAt(p)).intValue());
                }
                dout.flush();
                dout.close();
                Buffer = bout.toByteArray();
                this.store.addRecord(Buffer, 0, Buffer.length);
            }
        } catch (Exception e) {
            System.out.println("Error SaveIndex " + e);
        }
    }

    public void load() {
        try {
            System.out.println("OpenIndex");
            int i;
            // Records are appended to the in-memory Vectors as they are read, and nothing already
            // there is removed.
            this.enumerator = this.store.enumerateRecords(null, null, false);
            i = this.enumerator.numRecords();
            System.out.print("...Total:" + i);
            if (i > 0) {
                while (enumerator.hasNextElement()) {
                    int id = this.enumerator.nextRecordId();
                    byte[] Buffer = this.store.getRecord(id);
                    DataInputStream stream = new DataInputStream(new ByteArrayInputStream(Buffer));
                    this.currentKey = stream.readUTF();
                    this.currentValues = new java.util.Vector();
                    // Reads 4-byte ints until the record is used up, which mirrors the layout
                    // written by save.
                    while (stream.available() > 0) {
                        i = stream.readInt();
                        this.currentValues.addElement(new java.lang.Integer(i));
                    }
                    this.keys.addElement(this.currentKey);
                    this.values.addElement(this.currentValues);
                    this.currentValues = null;
                    stream.close();
                    stream = null;
                    Buffer = null;
                }
            }
        } catch (Exception e) {
        }
    }

    public void clear() {
        try {
            close();
            // If the deletion throws, the Vectors are left unchanged and the store is not
            // reopened.
            RecordStore.deleteRecordStore(this.storeName);
            this.keys.removeAllElements();
            this.values.removeAllElements();
            open();
        } catch (Exception e) {
            System.out.println("Error Delete " + e);
        }
    }

    public int getColumnIndex() {
        return this.columnIndex;
    }

}
