import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Date;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** Salir (main menu, last entry): the backup of the taken orders is written, then the program ends. */
public class ExitBackupTest {
	/**
	 * One order header and one line, each ended by '|'. The backup must hold it followed by '#'.
	 */
	static final String ORDER = "1700000000000;1;C001;1;1;1.0;1.0;2024-01-02T10:00:00;2024-01-03T10:00:00;obs;0;0;0;1|"
			+ "1;P001;2.0;0;Producto;10.0;20.0|";

	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
	}

	/** Takes an order into the taken-orders store, chooses Salir and waits until the program has ended. */
	static void takeOrderAndSalir() throws Exception {
		cMAIN.orderTable.openStore();
		assertTrue(cMAIN.orderTable.addRecord(ORDER));
		Phone.menu(6);
		// The program has ended once the MIDlet context is back to the launcher.
		Phone.waitFor("program ended", new Phone.Check() { public boolean ok() { return MIDletBridge.getMIDletContext().isLauncher(); } });
	}

	@After
	public void restart() throws Exception {
		Phone.restart();
		// Removes the test order again, found by the order number that starts ORDER.
		if (cMAIN.orderTable.findOrder(1700000000000L)) cMAIN.orderTable.deleteCurrent();
	}

	@Test
	public void salirWritesEveryTakenOrderToAFileNamedAfterTheTime() throws Exception {
		// The backup counts if its name sorts between the names made just before and just after
		// Salir. Both use the same format, with ':' replaced by '_'.
		String before = DataUtil.formatDateTime(new Date()).replace(':', '_') + ".txt";
		takeOrderAndSalir();
		String after = DataUtil.formatDateTime(new Date()).replace(':', '_') + ".txt";
		File[] files = new File(Phone.fileRoot, "Other/Bak").listFiles();
		File backup = null;
		for (int i = 0; files != null && i < files.length; i++)
			if (files[i].getName().compareTo(before) >= 0 && files[i].getName().compareTo(after) <= 0) backup = files[i];
		assertNotNull("backup between " + before + " and " + after, backup);
		String text = new String(Files.readAllBytes(backup.toPath()), "UTF-8");
		assertTrue(text, text.startsWith("<TBL NAME='PEDIDO' ROWS='"));
		assertTrue(text, text.contains(ORDER + "#"));
		assertTrue(text, text.endsWith("#</TBL>"));
	}

	@Test
	public void aBackupThatCannotBeWrittenIsLoggedAndTheProgramStillEnds() throws Exception {
		File away = new File(Phone.fileRoot.getParentFile(), "away");
		// Moving the file root away makes the backup write fail.
		assertTrue(Phone.fileRoot.renameTo(away));
		PrintStream out = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		System.setOut(new PrintStream(log, true));
		try {
			takeOrderAndSalir();
		} finally {
			// The output stream and the file root are restored even when the wait fails.
			System.setOut(out);
			assertTrue(away.renameTo(Phone.fileRoot));
		}
		assertTrue(log.toString(), log.toString().contains("Error writeFile file:///c:/Other/Bak/"));
	}
}
