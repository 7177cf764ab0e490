import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * The stored settings: 8 text slots kept in one RMS record (0 Id, 1 Usuario, 2 Password,
 * 3 Empresa, 4 Max. Items, 5 Monto Max., 6 C.Venta Def, 7 Verif. Stock). SettingsForm writes
 * all of them; the CONFIGURACION download writes slots 4 and 5.
 */
public class SettingsStore {

	private static final String STORE_NAME = "DTT_CONFIGURACION";

	private RecordStore store = null;
	/**
	 * One entry per slot number listed above; null until loaded or set.
	 */
	private String[] values = new String[8];
	/** RMS id of the settings record; clear() deletes the store, so ids start again at 1. */
	private int recordId = 1;

	public void open() {
		try {
			store = RecordStore.openRecordStore(STORE_NAME, true);
		} catch (Exception e) {
			System.out.println("Error Open Config: " + e);
		}
	}

	public void close() {
		try {
			// This throws and is logged when open() failed and store is null.
			store.closeRecordStore();
		} catch (Exception e) {
			System.out.println("Error Close Config: " + e);
		}
	}

	/**
	 * Deletes the stored settings and the slots, and leaves the store open and empty.
	 */
	public void clear() {
		// The store is closed first because RMS refuses to delete an open record store.
		close();
		try {
			RecordStore.deleteRecordStore(STORE_NAME);
		} catch (Exception e) {
			System.out.println("Error Delete Config: " + e);
		}
		// All slots return to null, so apply() would keep the current values.
		values = new String[8];
		open();
	}

	/** Selects the record the slots are read from and saved to. */
	public void setRecordId(int id) {
		recordId = id;
	}

	public void setValue(int slot, String value) {
		values[slot] = value;
	}

	public String getValue(int slot) {
		return values[slot];
	}

	/**
	 * Reads the selected record into the slots. With no record stored the slots stay as they are.
	 */
	public void load() {
		try {
			// Returns before getRecord, so an empty store is not treated as an error.
			if (store.getNumRecords() == 0) return;
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(recordId)));
			// available() stops reading at the end of a shorter record, and the remaining slots
			// keep their values.
			for (int i = 0; i < values.length && in.available() > 0; i++) {
				values[i] = in.readUTF();
			}
			in.close();
		} catch (Exception e) {
			System.out.println("Error Load Config: " + e);
		}
	}

	/**
	 * Writes the slots into the selected record, adding it if it does not exist yet. An unset
	 * slot is written as "".
	 */
	public void save() {
		try {
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bout);
			for (int i = 0; i < values.length; i++) {
				// writeUTF cannot take null, hence "".
				out.writeUTF(values[i] == null ? "" : values[i]);
			}
			out.close();
			byte[] data = bout.toByteArray();
			// The first save adds the record, and the id RMS assigns becomes recordId.
			if (store.getNumRecords() == 0) {
				recordId = store.addRecord(data, 0, data.length);
			} else {
				store.setRecord(recordId, data, 0, data.length);
			}
		} catch (Exception e) {
			System.out.println("Error Save Config: " + e);
		}
	}

	/** RMS writes are immediate, so nothing is left to flush. */
	public void sync() {
	}

	/**
	 * Puts the stored settings in force in cMAIN. An empty slot, or a numeric slot that does not
	 * parse, keeps the current value.
	 */
	public static void apply() {
		// Uses a store of its own, opened and closed here, without touching any other instance.
		SettingsStore s = new SettingsStore();
		s.open();
		s.setRecordId(1);
		s.load();
		s.close();
		cMAIN.deviceId = s.text(0, cMAIN.deviceId);
		cMAIN.user = s.text(1, cMAIN.user);
		cMAIN.password = s.text(2, cMAIN.password);
		cMAIN.systemId = s.text(3, cMAIN.systemId);
		cMAIN.MAX_ITEMS = s.number(4, cMAIN.MAX_ITEMS);
		cMAIN.MAX_IMPORTE = s.number(5, cMAIN.MAX_IMPORTE);
		cMAIN.defaultCondVenta = s.number(6, cMAIN.defaultCondVenta);
		cMAIN.confStock = s.number(7, cMAIN.confStock);
	}

	private String text(int slot, String current) {
		// A null or empty slot keeps the current value.
		if (values[slot] == null || values[slot].length() == 0) return current;
		return values[slot];
	}

	private int number(int slot, int current) {
		try {
			// Surrounding spaces are allowed. A null slot throws inside the try, so the current
			// value is kept.
			return Integer.parseInt(values[slot].trim());
		} catch (Exception e) {
			return current;
		}
	}
}
