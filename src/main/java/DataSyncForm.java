/*
 * Builds the data-sync menu screen and opens the local databases in the background. Choosing an
 * entry pushes the current screen onto cMAIN.screenStack and runs a SyncRequestTask on a new
 * thread, with the selected index as its action code. The task pops that screen back when it ends.
 * loadDatabases opens three groups of cMAIN tables on three parallel threads, and each thread
 * raises its own loaded flag. The clearPending flag is shared with SyncRequestTask through the two
 * static accessors and marks orders that still have to be deleted after an upload.
 */
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

public class DataSyncForm extends BaseScreen implements
		CommandListener {
	private Thread actionThread;
	/**
	 * Set after the server confirms a finished order upload and cleared once the order store has
	 * been deleted; starts false.
	 */
	private boolean clearPending;

	public DataSyncForm() {
		super("Sincroniza Data", Choice.IMPLICIT);
		clearPending = false;
		Image[] images = new Image[4];
		// Each icon is loaded in its own try, so a missing resource only leaves that slot null and
		// its entry is then appended without an icon.
		try {
			images[0] = Image.createImage("/UP1.png");
		} catch (Exception e) {
		}
		;
		try {
			images[1] = Image.createImage("/DOWN.png");
		} catch (Exception e) {
		}
		try {
			images[2] = Image.createImage("/Excla.png");
		} catch (Exception e) {
		}
		;
		try {
			images[3] = Image.createImage("/Reindex.png");
		} catch (Exception e) {
		}

		// Entry positions 0 to 4 match the SyncRequestTask action codes SEND_ORDERS through
		// TEST_SERVER_ROUTE, because the list index is passed on unchanged as the action.
		append("Enviar Pedidos", images[0]);
		append("Actualizar Tablas", images[1]);
		append("Actualizar Productos", images[1]);
		append("Actualizar Clientes", images[1]);
		append("Test Server", images[3]);
		setCommandListener(this);
		addCommand(new Command("Atras", Command.BACK, 1));
		addCommand(new Command("Ok", Command.OK, 0));
	}

	public void commandAction(Command c, Displayable s) {
		if (c.getCommandType() == Command.BACK) {
			cMAIN.display.setCurrent(cMAIN.MainMenu);
		} else if (c.getCommandType() == Command.OK || s == this) {
			cMAIN.screenStack.push(s);
			actionThread = new Thread(new SyncRequestTask(this, this.getSelectedIndex()));
			actionThread.start();
		}
	}

	private Thread tablesThread;
	private Thread productsThread;
	private Thread clientsThread;

	/**
	 * Starts three threads that open the clients, then the products, then the catalog tables. They
	 * run concurrently and this method returns without waiting, so callers must check
	 * cMAIN.tablesLoaded, productsLoaded and clientsLoaded to know when each group is open.
	 */
	public void loadDatabases() {
		tablesThread = new Thread(new Runnable() {
			public int action;

			{
				action = 0;
				// The last assignment fixes this runner to case 1, the catalog tables.
				action = 1;
			}

			public void run() {
				long t0 = new java.util.Date().getTime();
				switch (action) {
					case 1:
						// Only case 1 sets the progress screen's delay, colour and header. The
						// other cases write status lines onto the same shared screen, so messages
						// from the three threads can interleave.
						cMAIN.progressScreen.delay = 1000;
						cMAIN.progressScreen.colorText = 0x888888;
						cMAIN.progressScreen.setHeader("\nAbriendo Bases...");
						cMAIN.progressScreen.setStatus("Open Tablas");
						cMAIN.observations.open();
						cMAIN.paymentTerms.open();
						cMAIN.visitTypes.open();
						cMAIN.progressScreen.setStatus("Open Index");
						Runtime.getRuntime().gc();
						cMAIN.tablesLoaded = true;
						break;
					case 2:
						cMAIN.progressScreen.setStatus("");
						cMAIN.progressScreen.setStatus("Open Productos");
						cMAIN.brands.open();
						cMAIN.sectors.open();
						cMAIN.productTypes.open();
						cMAIN.products.open();
						cMAIN.progressScreen.setStatus("Productos [" + cMAIN.products.countRecords() + "]");
						Runtime.getRuntime().gc();
						cMAIN.productsLoaded = true;
						break;
					case 3:
						cMAIN.progressScreen.setStatus("");
						cMAIN.progressScreen.setStatus("Open Clientes");
						cMAIN.localities.open();
						cMAIN.negocioLookup.open();
						cMAIN.progressScreen.setStatus("Clientes [" + cMAIN.negocioLookup.countRecords() + "]");
						Runtime.getRuntime().gc();
						cMAIN.clientsLoaded = true;
						break;
				}
				long t1 = new java.util.Date().getTime();
				// Logs the elapsed milliseconds; for example, t0 of 1000 and t1 of 1450 prints
				// Tiempo 1: 450.
				System.out.println("Tiempo " + action + ": " + (t1 - t0));
			}
		});

		productsThread = new Thread(new Runnable() {
			public int action;

			{
				action = 0;
				// Fixed to case 2: brands, sectors, product types and products, followed by the
				// product count.
				action = 2;
			}

			public void run() {
				long t0 = new java.util.Date().getTime();
				switch (action) {
					case 1:
						cMAIN.progressScreen.delay = 1000;
						cMAIN.progressScreen.colorText = 0x888888;
						cMAIN.progressScreen.setHeader("\nAbriendo Bases...");
						cMAIN.progressScreen.setStatus("Open Tablas");
						cMAIN.observations.open();
						cMAIN.paymentTerms.open();
						cMAIN.visitTypes.open();
						cMAIN.progressScreen.setStatus("Open Index");
						Runtime.getRuntime().gc();
						cMAIN.tablesLoaded = true;
						break;
					case 2:
						cMAIN.progressScreen.setStatus("");
						cMAIN.progressScreen.setStatus("Open Productos");
						cMAIN.brands.open();
						cMAIN.sectors.open();
						cMAIN.productTypes.open();
						cMAIN.products.open();
						cMAIN.progressScreen.setStatus("Productos [" + cMAIN.products.countRecords() + "]");
						Runtime.getRuntime().gc();
						cMAIN.productsLoaded = true;
						break;
					case 3:
						cMAIN.progressScreen.setStatus("");
						cMAIN.progressScreen.setStatus("Open Clientes");
						cMAIN.localities.open();
						cMAIN.negocioLookup.open();
						cMAIN.progressScreen.setStatus("Clientes [" + cMAIN.negocioLookup.countRecords() + "]");
						Runtime.getRuntime().gc();
						cMAIN.clientsLoaded = true;
						break;
				}
				long t1 = new java.util.Date().getTime();
				System.out.println("Tiempo " + action + ": " + (t1 - t0));
			}
		});

		clientsThread = new Thread(new Runnable() {
			public int action;

			{
				action = 0;
				// Fixed to case 3: localities and the client lookup, followed by the client count.
				action = 3;
			}

			public void run() {
				long t0 = new java.util.Date().getTime();
				switch (action) {
					case 1:
						cMAIN.progressScreen.delay = 1000;
						cMAIN.progressScreen.colorText = 0x888888;
						cMAIN.progressScreen.setHeader("\nAbriendo Bases...");
						cMAIN.progressScreen.setStatus("Open Tablas");
						cMAIN.observations.open();
						cMAIN.paymentTerms.open();
						cMAIN.visitTypes.open();
						cMAIN.progressScreen.setStatus("Open Index");
						Runtime.getRuntime().gc();
						cMAIN.tablesLoaded = true;
						break;
					case 2:
						cMAIN.progressScreen.setStatus("");
						cMAIN.progressScreen.setStatus("Open Productos");
						cMAIN.brands.open();
						cMAIN.sectors.open();
						cMAIN.productTypes.open();
						cMAIN.products.open();
						cMAIN.progressScreen.setStatus("Productos [" + cMAIN.products.countRecords() + "]");
						Runtime.getRuntime().gc();
						cMAIN.productsLoaded = true;
						break;
					case 3:
						cMAIN.progressScreen.setStatus("");
						cMAIN.progressScreen.setStatus("Open Clientes");
						cMAIN.localities.open();
						cMAIN.negocioLookup.open();
						cMAIN.progressScreen.setStatus("Clientes [" + cMAIN.negocioLookup.countRecords() + "]");
						Runtime.getRuntime().gc();
						cMAIN.clientsLoaded = true;
						break;
				}
				long t1 = new java.util.Date().getTime();
				System.out.println("Tiempo " + action + ": " + (t1 - t0));
			}
		});

		clientsThread.start();
		productsThread.start();
		tablesThread.start();
	}

	/**
	 * These static accessors let SyncRequestTask read and change the private flag of the form that
	 * started it; the setter returns the value it stored.
	 */
	public static boolean setClearPending(DataSyncForm ds, boolean set) {
		ds.clearPending = set;
		return set;
	}

	public static boolean isClearPending(DataSyncForm ds) {
		return ds.clearPending;
	}
}
