import java.io.File;
import java.io.FileWriter;
import java.net.ServerSocket;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Test helper: starts the real cMAIN once per test JVM in MicroEmulator's headless host, with the
 * project's device (the phone's key codes) and a JAD whose Server-URL points at the web-service
 * stand-in of stubs/, started here on a free loopback port. Keys go through the host's display.
 */
public class Phone {
	/**
	 * Key codes of the project's device: the soft keys, SELECT and the arrows are negative, so
	 * they never clash with the character codes type() sends.
	 */
	public static final int SOFT1 = -21, SOFT2 = -22, SELECT = -20, UP = -1, DOWN = -6, LEFT = -2, RIGHT = -5;
	public static int port;
	public static File received;
	/** The folder of the phone's file root c:/ (JSR-75 file:///c:/...). */
	public static File fileRoot;
	private static Process standIn;
	private static boolean started;

	public static synchronized void start() throws Exception {
		// started is set before any work, so later calls return at once even when an earlier start
		// threw.
		if (started) return;
		started = true;
		startStandIn();
		File jad = new File("target/test.jad");
		FileWriter w = new FileWriter(jad);
		w.write("MIDlet-1: Pedidos, /Moviler2.png, cMAIN\nMIDlet-Name: Pedidos\nMIDlet-Vendor: Pedidos\n"
				+ "MIDlet-Version: 1.0\nServer-URL: http://127.0.0.1:" + port + "/WS\n");
		w.close();
		// MicroEmulator's JSR-75 file system keeps its roots in user.home/.microemulator/filesystem;
		// the phone's root c:/ is its folder "c:" (start.sh makes the same one in the real home).
		System.setProperty("user.home", new File("target/phone").getAbsolutePath());
		fileRoot = new File("target/phone/.microemulator/filesystem/c:");
		fileRoot.mkdirs();
		Headless.main(new String[] { "--device", "org/microemu/device/default/pedidos.xml",
				"--usesystemclassloader", "--impl", "org.microemu.cldc.file.FileSystem", "--propertiesjad", jad.getPath(), "cMAIN" });
		// Start is done only when the main menu shows, within waitFor's 30 seconds.
		waitFor("main menu", new Check() { public boolean ok() { return current() == cMAIN.MainMenu; } });
	}

	static void startStandIn() throws Exception {
		ServerSocket s = new ServerSocket(0);
		port = s.getLocalPort();
		s.close();
		received = new File("target/received");
		standIn = startStandIn(port, "--out", received.getPath());
		Runtime.getRuntime().addShutdownHook(new Thread() { public void run() { standIn.destroy(); } });
	}

	/** Starts a stand-in on the port with the options given and waits until it answers. */
	static Process startStandIn(int port, String... options) throws Exception {
		// Uses the java of the running JDK, which can run a single .java source file directly.
		java.util.List<String> command = new java.util.ArrayList<String>(java.util.Arrays.asList(
				System.getProperty("java.home") + "/bin/java", "stubs/WsStandIn.java", "--port", "" + port));
		command.addAll(java.util.Arrays.asList(options));
		Process p = new ProcessBuilder(command).redirectErrorStream(true)
				.redirectOutput(new File("target/standin-" + port + ".log")).start();
		for (int i = 0; i < 200; i++) {
			try { new java.net.Socket("127.0.0.1", port).close(); return p; } catch (Exception e) { Thread.sleep(100); }
		}
		throw new IllegalStateException("stand-in did not start");
	}

	public interface Check { boolean ok() throws Exception; }

	/**
	 * Polls every 50 ms for up to 30 seconds; an exception from the check ends the wait at once.
	 */
	public static void waitFor(String what, Check c) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (!c.ok()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what + ", showing " + current());
			Thread.sleep(50);
		}
	}

	public static Displayable current() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent();
	}

	/** Presses and releases a key on the phone, as its keypad does. */
	public static void press(int key) throws Exception {
		// one display for the whole press: a key that ends the program (Salir) takes the host's away
		DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
		display.keyPressed(key);
		display.keyReleased(key);
		settle(display);
	}

	/**
	 * Waits until the host has handled the events queued so far (callSerially runs after them), or
	 * two seconds when nothing runs them any more (the program has ended).
	 */
	private static void settle(DisplayAccess display) throws Exception {
		final boolean[] done = new boolean[1];
		display.getDisplay().callSerially(new Runnable() {
			public void run() { done[0] = true; }
		});
		// 100 rounds of 20 ms give the two seconds; the extra 20 ms follows in either case.
		for (int i = 0; i < 100 && !done[0]; i++) Thread.sleep(20);
		Thread.sleep(20);
	}

	public static void type(String keys) throws Exception {
		// Each character goes as its own code, as the keypad's digit keys do: '5' is key 53.
		for (int i = 0; i < keys.length(); i++) press(keys.charAt(i));
	}

	/** Fires a command on the current screen, as the soft-key menu does. */
	public static void command(Command c) throws Exception {
		// Sends no key event, so there is no settle(); the 60 ms sleep lets the screen change.
		MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction(c, current());
		Thread.sleep(60);
	}

	/** Moves the list's focus to row i with UP/DOWN, one key at a time. */
	public static void select(final BaseScreen list, int i) throws Exception {
		// Each step waits for the focus to move before the next key. A row the list never reaches
		// ends in waitFor's timeout.
		while (list.getSelectedIndex() != i) {
			// One row toward i: from row 3 to row 1, next is 2.
			final int next = list.getSelectedIndex() + (list.getSelectedIndex() > i ? -1 : 1);
			press(next < list.getSelectedIndex() ? UP : DOWN);
			waitFor("row " + next, new Check() { public boolean ok() { return list.getSelectedIndex() == next; } });
		}
	}

	/** Chooses the main-menu entry at index i (UP/DOWN to it, then SELECT). */
	public static void menu(int i) throws Exception {
		waitFor("main menu", new Check() { public boolean ok() { return current() == cMAIN.MainMenu; } });
		select(cMAIN.MainMenu, i);
		press(SELECT);
	}

	// ---- Sincroniza Datos (sync menu) and restart: helpers for any test ------------------------

	/**
	 * Runs entry i of the sync menu (0 Enviar Pedidos, 1 Actualizar Tablas, 2 Actualizar Productos,
	 * 3 Actualizar Clientes, 4 Test Server) from the main menu, waits until the task is back on the
	 * sync menu, goes back to the main menu and returns the progress screen's text.
	 */
	public static String sync(int i) throws Exception {
		// Sincroniza Datos is entry 4 of the main menu.
		menu(4);
		waitFor("Sincroniza Data", new Check() { public boolean ok() { return current() == cMAIN.frmSync; } });
		select(cMAIN.frmSync, i);
		press(SELECT);
		// Waiting for the progress screen first stops the sync menu, still shown before the task
		// starts, from counting as the end.
		waitFor("progress screen", new Check() { public boolean ok() { return current() == cMAIN.progressScreen; } });
		waitFor("sync menu again", new Check() { public boolean ok() { return current() == cMAIN.frmSync; } });
		// Read only once the task is back on the sync menu, so the text is complete.
		String text = cMAIN.progressScreen.message;
		press(SOFT2);
		waitFor("main menu", new Check() { public boolean ok() { return current() == cMAIN.MainMenu; } });
		return text;
	}

	/** Loads the catalogues, the products and the clients from the stand-in through the sync menu. */
	public static void loadTables() throws Exception {
		sync(1);
		sync(2);
		sync(3);
	}

	/**
	 * Starts the MIDlet again on the same record stores, as the emulator's launcher does: the running
	 * cMAIN is destroyed, a new one is built and its startApp runs. The JVM keeps cMAIN's statics, so
	 * the caller resets those it wants read afresh before calling this.
	 */
	public static void restart() throws Exception {
		// The loaded flags are cleared on every restart, so they show only what the new start
		// sets.
		cMAIN.tablesLoaded = cMAIN.productsLoaded = cMAIN.clientsLoaded = false;
		((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		waitFor("main menu", new Check() { public boolean ok() { return current() == cMAIN.MainMenu; } });
	}
}
