/*
 * Checks the program's start inside the emulator: the server address taken from the JAD, the seven
 * main-menu entries, a key answered quickly after a restart, and the screen kept across a pause
 * and resume.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

public class StartTest {
	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
	}

	@Test
	public void startReadsTheServerSettingAndShowsTheMainMenuWhoseConfigurarOpens() throws Exception {
		assertTrue(cMAIN.tablesLoaded);
		// Phone writes this URL into the JAD with the port it chose, so the program read it from
		// there.
		assertEquals("http://127.0.0.1:" + Phone.port + "/WS", cMAIN.serverURL);
		assertEquals(7, cMAIN.MainMenu.size());
		String[] entries = { "Pedidos", "Productos", "Clientes", "Info Tomada", "Sincroniza Datos", "Configurar", "Salir" };
		for (int i = 0; i < entries.length; i++) assertEquals(entries[i], cMAIN.MainMenu.getString(i));
		Phone.menu(5);
		Phone.waitFor("Configurar", new Phone.Check() { public boolean ok() { return Phone.current() == cMAIN.frmPrefs; } });
		Phone.press(Phone.SOFT2);
		Phone.waitFor("main menu", new Phone.Check() { public boolean ok() { return Phone.current() == cMAIN.MainMenu; } });
	}

	@Test
	public void theMainMenuAnswersAKeyAtOnceWhenTheSplashGoes() throws Exception {
		Phone.restart();
		long shown = System.currentTimeMillis();
		Phone.press(Phone.DOWN);
		long answered = System.currentTimeMillis() - shown;
		// The key must be handled within half the progress screen's delay; with a delay of 2000,
		// the answer must take under 1000 ms.
		assertTrue(answered + " ms", answered < cMAIN.progressScreen.delay / 2);
		assertEquals(1, cMAIN.MainMenu.getSelectedIndex());
	}

	@Test
	public void aResumeKeepsTheScreenShownAtThePause() throws Exception {
		Phone.menu(5);
		Phone.waitFor("Configurar", new Phone.Check() { public boolean ok() { return Phone.current() == cMAIN.frmPrefs; } });
		MIDletAccess midlet = MIDletBridge.getMIDletAccess();
		// pauseApp followed by startApp is the emulator's own pause and resume, called directly
		// here.
		midlet.pauseApp();
		try {
			midlet.startApp();
			Thread.sleep(500);
			assertSame(cMAIN.frmPrefs, Phone.current());
		} finally {
			// Reset in finally so a paused state does not carry into later tests.
			cMAIN.appPaused = 0;
		}
		Phone.press(Phone.SOFT2);
		Phone.waitFor("main menu", new Phone.Check() { public boolean ok() { return Phone.current() == cMAIN.MainMenu; } });
	}
}
