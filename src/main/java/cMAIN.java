import java.util.Stack;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * MIDlet entry point. Every screen and table is a static here so any screen can reach the others
 * through cMAIN.
 */
public class cMAIN extends MIDlet implements CommandListener {
	
	public Command exitCommand = new Command("Salir",	Command.EXIT, 0);
	public static BaseScreen MainMenu;
	public static Display display;
	public static Stack screenStack = new Stack();;
	public static Image logo;
	
	public static boolean tablesLoaded = false;
	public static boolean productsLoaded = false;
	public static boolean clientsLoaded = false;

	public static String serverURL = "http://www.server.example/WS";
	public static String user = "demo";
	public static String password = "PASSWORD";
	public static String systemId = "emp0";

	public static int appPaused = 0; //1 : pausada

	public static int MAX_IMPORTE = 820;
	public static int MAX_ITEMS = 20;

	public static int defaultCondVenta = 0;
	public static int confStock = 0;
	public static String deviceId = "";
	public static boolean productFound = false;
	public static Object commandos;
	public static int tipoPedido = 1;
	public static String selectedProduct;
	public static String selectedNegocio;
	public static String pendingAction;
	public static boolean negocioFound = false;
	public static boolean wasPedidoSaved = false;
	public static boolean PedidoModified = false;
	public static SplashCanvas progressScreen = new SplashCanvas();
	public static DataSyncForm frmSync = new DataSyncForm();
	public static Displayable currentScreen = null;
	public static SearchMenu frmCliente;
	public static Productos frmProducto;
	public static T9SearchList LISTATipo;
	public static T9SearchList LISTASector;
	public static T9SearchList LISTAVisita;
	public static T9SearchList LISTALocalidad;
	public static T9SearchList LISTAProducto;
	public static T9SearchList LISTANegocio;
	public static int listIndex = 0;

	public static ArticleList datosScreen;

	public static StartScreen frmPedido;
	public static DetailScreen frmPedido2;
	public static OrderForm summaryScreen;
	public static ItemSelectionForm itemForm;
	public static ProductList observationScreen;
	public static SettingsForm frmPrefs;
	public static ProductCanvas productGrid;

	public static DataUtil u = new DataUtil();
	public static NegociosTable negocioLookup = new NegociosTable();
	public static LocalityTable localities = new LocalityTable();
	public static ProductTable products = new ProductTable();
	public static BrandTable brands = new BrandTable();

	public static SectorTable sectors = new SectorTable();
	public static TipoProductoTable productTypes = new TipoProductoTable();
	public static ObservationTable observations = new ObservationTable();
	public static PaymentTermStore paymentTerms = new PaymentTermStore();
	public static VisitTypeTable visitTypes = new VisitTypeTable();

	/**
	 * workingOrder opens "ATEMP_PEDIDOS", the working order edited by StartScreen. orderTable opens
	 * "APEDIDOS", which is the one saved on exit.
	 */
	public static PedidoStore workingOrder = new PedidoStore("ATEMP_PEDIDOS");
	public static PedidoStore orderTable = new PedidoStore("APEDIDOS");

	public cMAIN() {
		//Carga la Pantalla Principal con estilos predeterminados
		MainMenu = new BaseScreen("Moviler 2",Choice.IMPLICIT, App.mainScreen);
		MainMenu.append("Pedidos", null, App.itemMenu);	// Muestra Pantalla de Pedidos
		MainMenu.append("Productos", null, App.itemMenu); // Muestra Pantalla de Productos
		MainMenu.append("Clientes", null, App.itemMenu); 		// Muestra Pantalla de Clientes
		MainMenu.append("Info Tomada", null, App.itemMenu); 		// Muestra Informacion Tomada
		MainMenu.append("Sincroniza Datos", null, App.itemMenu);	// Muestra Pantalla para sincronizar Datos
		MainMenu.append("Configurar", null, App.itemMenu); 	// Abre Pantalla de Configuracion
		MainMenu.append("Salir", null, App.itemMenu); 	
		MainMenu.setCommandListener(this);
		MainMenu.setTitle("M O V I L E R");
	}

	public void startApp() throws MIDletStateChangeException {
		App.display = Display.getDisplay(this);
		display = Display.getDisplay(this);
		String url = getAppProperty("Server-URL");
		if (url != null) serverURL = url;
		SettingsStore.apply();
		try {
			// startApp runs again on resume after pauseApp. With appPaused set to 1, the splash
			// and database load are skipped and the screen shown at the pause stays on.
			if (appPaused == 0) {
				display.setCurrent(progressScreen);
				progressScreen.colorText = 0x000000;
				frmSync.loadDatabases();
				// The loop body never sets these flags, so the splash stays up until one of them
				// changes.
				while (!(tablesLoaded || productsLoaded || clientsLoaded))
					progressScreen.appendStatus("");
				progressScreen.hideNotify();
				display.setCurrent(MainMenu);
			}
		} catch (Exception ex) {
			// The error is shown on the splash, then the main menu as after a good start.
			progressScreen.setStatus("ERROR " + ex);
			progressScreen.hideNotify();
			display.setCurrent(MainMenu);
		}
	} 
	
	public void pauseApp() {
		appPaused = 1;
	} 
	
	public void destroyApp(boolean unconditional)
			throws MIDletStateChangeException {
	} 

	
	/*
	* Sale. Cierra la app	
	*/
	private void gotoExit() {
		// Write any last minute garbage here...
		try {
			// The backup is tried first, but a failure is only logged so that notifyDestroyed
			// still runs.
			DataUtil.saveBackup(orderTable.buildWsTable());
		} catch (Exception ex) {
			System.out.println("ERROR BACK FIN"+ex.toString());
		}
		notifyDestroyed();
	}
	
	/*
	 * Funcion que detecta que menu se apreto
	 * @param command
	 * @param screen
	 */
	public void commandAction(Command command, Displayable screen) {
		System.out.println("ACA ESTOY screen:" + screen);
		System.out.println("ACA ESTOY cmd:" + command);
		
		//EL ACTION DE LA SOFT KEY ACEPTAR FUE APRETADO
		if (screen == MainMenu && command == BaseScreen.selectCommand) {
			
			// The main menu is recorded on screenStack before any option replaces it on the
			// display.
			screenStack.push(screen);
			int index = MainMenu.getSelectedIndex();
			System.out.println("ACA ESTOY:........."+index);
			
			// Cases follow the order of the append calls in the constructor, so reordering the menu
			// means renumbering these cases. "Salir" (index 6) and any other index fall to default
			// and exit.
			switch (index) {

				//EL PUSO ENTRAR EN PEDIDOS
				case 0:
					openOrder();
					break;
				//EL PUSO ENTRAR EN PRODUCTOS
				case 1:
					// Screens are built on the first visit and reused, so they keep their state
					// between visits.
					if (frmProducto == null) {
						frmProducto = new Productos();
					}
					display.setCurrent(frmProducto);
					break;
					
				//EL PUSO ENTRAR EN CLIENTES
				case 2:
					if (frmCliente == null) {
						frmCliente = new SearchMenu();
					}
					display.setCurrent(frmCliente);
					break;
					
				//EL PUSO INFO TOMADA
				case 3:
					openInfo();
					break;
					
				//EL PUSO SINCRONIZA DATOS
				case 4:
					display.setCurrent(frmSync);
					break;
					
				//EL PUSO CONFIGURAR
				case 5:
					if (frmPrefs == null) {
						frmPrefs = new SettingsForm("Configurar");
					}
					display.setCurrent(frmPrefs);
					break;
					
				//EL PUSO SALIR	
				default:
					gotoExit();
					break;
			}
		}
	}

	/**
	 * Resets every order screen so a new order starts empty. An exception is only logged, and the
	 * start screen is still shown.
	 */
	private void openOrder() {
		
		try {
			if (frmPedido == null) {
				frmPedido = new StartScreen("Inicio de Pedido");
			}
			// This makes the first save in StartScreen clear the working store's lines and extras.
			frmPedido.EntraNuevaV = true;
			PedidoModified = false;
			frmPedido.clearForm();

			if (frmPedido2 == null) {
				frmPedido2 = new DetailScreen();
			}
			frmPedido2.active = false;
			frmPedido2.clearItems();

			if (observationScreen == null) {
				// Built only once: column2 of observations supplies the shown text and column1
				// the option values.
				observationScreen = new ProductList();
				observations.loadColumns(0, 1);
				observationScreen.buildScreen(observations.column2Values);
				observationScreen.setOptionValues(observations.column1Values);
			}
			observationScreen.clearSelections();

			if (summaryScreen == null) {
				summaryScreen = new OrderForm("Resumen del Pedido");
			}
			summaryScreen.resetOrder();

		} catch (Exception le) {
			System.out.println("Error cMAIN start: " + le.toString());
		}
		display.setCurrent(frmPedido);
	}

	private void openInfo() {
		// Unlike the other screens, this list is built anew on each visit.
		display.setCurrent(new OrderListScreen());
	}

	//Format a float num to x decimal digits
	public static String formatNumber(float pNumero, int pPrecision) {
		// Rounds to the last decimal shown: 147.59999f with precision 2 gives "147.6", not
		// "147.59". Precision 0 truncates: 3.9f
		// gives "3". If there are fewer decimals than asked for, substring throws and the full
		// string comes back, so 2.5f with precision 3 gives "2.5".
		double scale = 1;
		for (int i = 0; i < pPrecision; i++) scale *= 10;
		if (pPrecision > 0) pNumero = (float) (Math.floor(pNumero * scale + 0.5) / scale);
		String sNumero = Float.toString(pNumero);
		try {
			if (pPrecision == 0) {
				return sNumero.substring(0, sNumero.indexOf("."));
			} else {
				return sNumero.substring(0, sNumero.indexOf(".") + pPrecision + 1);
			}
		} catch (Exception ex) {
			return sNumero;
		}
	}
	
}
