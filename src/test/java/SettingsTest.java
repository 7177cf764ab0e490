/*
 * Drives the Configurar form with keys, saves it with SOFT1 and checks that the values are in
 * force. Starting afresh is imitated by clearing cMAIN's settings in memory and restarting the
 * MIDlet, so the values seen afterwards can only come from storage. The new user is then shown to
 * reach the sync request through the web service's log. The finally blocks write the earlier
 * values back and save them, so other test classes find the settings they started with.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

/** Configurar: values entered in the form are stored and in force, also after the MIDlet starts again. */
public class SettingsTest {
	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
	}

	static void focus(final Item field) throws Exception {
		// Only DOWN is pressed, at most twenty times, so the loop cannot run forever; assertSame
		// fails if the field was never reached.
		for (int i = 0; i < 20 && cMAIN.frmPrefs.menu.getFocusedItem() != field; i++) Phone.press(Phone.DOWN);
		assertSame(field, cMAIN.frmPrefs.menu.getFocusedItem());
	}

	/** Focuses the field, clears it (SELECT starts editing from empty), types keys and leaves it. */
	static void enter(EditableField field, String keys) throws Exception {
		focus(field);
		// The first SELECT starts editing and the second ends it, so an empty key string leaves
		// the field empty.
		Phone.press(Phone.SELECT);
		Phone.type(keys);
		Phone.press(Phone.SELECT);
	}

	static void openForm() throws Exception {
		Phone.menu(5);
		Phone.waitFor("Configurar", new Phone.Check() { public boolean ok() { return Phone.current() == cMAIN.frmPrefs; } });
	}

	/** Forgets the values in memory, as a new start of the program does, and starts the MIDlet again. */
	static void restart() throws Exception {
		// The sentinels "?" and -1 cannot be a stored value, so the checks after the restart pass
		// only if the values are read back; a null frmPrefs makes the form be built again.
		cMAIN.user = cMAIN.password = cMAIN.systemId = "?";
		cMAIN.MAX_ITEMS = cMAIN.MAX_IMPORTE = cMAIN.defaultCondVenta = cMAIN.confStock = -1;
		cMAIN.frmPrefs = null;
		Phone.restart();
	}

	@Test
	public void valuesEnteredAreStoredAndInForceAfterARestart() throws Exception {
		// The earlier values are kept so the finally block can store them again.
		String user = cMAIN.user, password = cMAIN.password, company = cMAIN.systemId;
		int items = cMAIN.MAX_ITEMS, amount = cMAIN.MAX_IMPORTE, sale = cMAIN.defaultCondVenta, stock = cMAIN.confStock;
		openForm();
		SettingsForm f = cMAIN.frmPrefs;
		enter(f.usuarioField, "58826" + "6"); // J U(8,8) A N(6,6): "JUAN"
		enter(f.maxItemsField, "3");
		enter(f.montoMaxField, "900");
		enter(f.defaultSaleField, "2");
		focus(f.stockField);
		Phone.press(Phone.SELECT);
		// SELECT on the stock field opens a separate list, stockCheck; its row 1 shows "Verif.
		// Manual" and gives confStock 1 after the restart.
		Phone.waitFor("Verif. Stock list", new Phone.Check() { public boolean ok() { return Phone.current() == cMAIN.frmPrefs.stockCheck; } });
		Phone.select(f.stockCheck, 1);
		Phone.press(Phone.SELECT);
		Phone.waitFor("Configurar", new Phone.Check() { public boolean ok() { return Phone.current() == cMAIN.frmPrefs; } });
		assertEquals("Verif. Manual", f.stockField.getText());
		Phone.press(Phone.SOFT1);
		Phone.waitFor("main menu", new Phone.Check() { public boolean ok() { return Phone.current() == cMAIN.MainMenu; } });
		try {
			restart();
			assertEquals("JUAN", cMAIN.user);
			assertEquals(password, cMAIN.password);
			assertEquals(company, cMAIN.systemId);
			assertEquals(3, cMAIN.MAX_ITEMS);
			assertEquals(900, cMAIN.MAX_IMPORTE);
			assertEquals(2, cMAIN.defaultCondVenta);
			assertEquals(1, cMAIN.confStock);
			// the sync's request carries the new user (the stand-in knows only its own user)
			String s = Phone.sync(4);
			// The web service refuses any user but its own, so with user JUAN the test server
			// check must not end in OK.
			assertFalse(s, s.endsWith("\nOK"));
			String log = new String(Files.readAllBytes(new File(Phone.received, "remotelog.txt").toPath()));
			assertTrue(log, log.trim().endsWith("JUAN/" + company + " (REFUSED) TEST SERVER " + cMAIN.products.importDescription + " Recepcion Ok"));
			// the form shows the stored values again
			openForm();
			assertEquals("JUAN", cMAIN.frmPrefs.usuarioField.getText());
			assertEquals("Verif. Manual", cMAIN.frmPrefs.stockField.getText());
		} finally {
			// The form is reopened when a failure left another screen; setText writes the fields
			// directly, and selectByValue picks the stock row whose value is the earlier
			// confStock.
			if (Phone.current() != cMAIN.frmPrefs) openForm();
			f = cMAIN.frmPrefs;
			f.usuarioField.setText(user);
			f.maxItemsField.setText("" + items);
			f.montoMaxField.setText("" + amount);
			f.defaultSaleField.setText("" + sale);
			f.stockCheck.selectByValue("" + stock);
			Phone.press(Phone.SOFT1);
			Phone.waitFor("main menu", new Phone.Check() { public boolean ok() { return Phone.current() == cMAIN.MainMenu; } });
		}
		// Saving the form also updates the values in memory, without a restart.
		assertEquals(user, cMAIN.user);
		assertEquals(amount, cMAIN.MAX_IMPORTE);
	}

	@Test
	public void anEmptyNumericFieldCrashesNeitherTheSaveNorTheStart() throws Exception {
		int amount = cMAIN.MAX_IMPORTE;
		openForm();
		// Typing no keys leaves the amount field empty when the form is saved.
		enter(cMAIN.frmPrefs.montoMaxField, "");
		Phone.press(Phone.SOFT1);
		Phone.waitFor("main menu", new Phone.Check() { public boolean ok() { return Phone.current() == cMAIN.MainMenu; } });
		try {
			assertEquals(amount, cMAIN.MAX_IMPORTE);
			// Phone.restart is used here, not this class's restart, so memory keeps the old amount
			// and the check shows that the start does not overwrite it from storage.
			Phone.restart();
			assertEquals(amount, cMAIN.MAX_IMPORTE);
		} finally {
			openForm();
			cMAIN.frmPrefs.montoMaxField.setText("" + amount);
			Phone.press(Phone.SOFT1);
			Phone.waitFor("main menu", new Phone.Check() { public boolean ok() { return Phone.current() == cMAIN.MainMenu; } });
		}
	}
}
