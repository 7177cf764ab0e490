/*
 * Walks the product and client searches the way a user would: from the main menu to a search
 * screen, a group list, the filtered T9SearchList and the Datos screen of one row, checking the
 * rows shown and where SOFT1 and Back lead. The class setup starts the shared emulator and fills
 * the catalogues, products and clients from the local web service, so every list has data. Each
 * test starts on the main menu, and the @After hook returns there, so the tests do not depend on
 * their order. The helpers wait for a screen before pressing keys, because the host handles keys
 * on its own thread.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Displayable;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** Productos and Clientes: the searches down to "Datos", and their return to the screen that asked. */
public class SearchTest {
	/**
	 * Phone.start returns at once when another test class has already started the emulator in this
	 * JVM; loadTables runs three syncs and needs the web service.
	 */
	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
		Phone.loadTables();
	}

	/** After a failure: Back until the main menu, so the next test starts there. */
	@After
	public void backToTheMenu() throws Exception {
		// At most eight Back presses, so a screen whose Back never reaches the main menu cannot
		// loop forever; shows then fails with a timeout naming the screen still shown.
		for (int i = 0; i < 8 && Phone.current() != cMAIN.MainMenu; i++) Phone.press(Phone.SOFT2);
		shows(cMAIN.MainMenu);
	}

	/**
	 * Compares by identity, because the program keeps its screens in cMAIN fields and the tests
	 * check against those objects.
	 */
	private static void shows(final Displayable d) throws Exception {
		Phone.waitFor(d.toString(), new Phone.Check() { public boolean ok() { return Phone.current() == d; } });
	}

	/** The list now shown, after waiting for one with this title. */
	private static T9SearchList list(final String title) throws Exception {
		// The title is checked as well, because the group list and the result list are both
		// T9SearchList screens and the earlier one may still be showing.
		Phone.waitFor(title, new Phone.Check() { public boolean ok() {
			return Phone.current() instanceof T9SearchList && title.equals(Phone.current().getTitle()); } });
		return (T9SearchList) Phone.current();
	}

	/** Picks row i of the list with this title (UP/DOWN, SELECT). */
	private static T9SearchList pick(String title, int i) throws Exception {
		T9SearchList l = list(title);
		// Phone.select moves the focus one key at a time and waits after each key; SELECT then
		// opens the focused row.
		Phone.select(l, i);
		Phone.press(Phone.SELECT);
		return l;
	}

	/** Chooses search `by` on the search screen (Productos or Clientes), once it shows. */
	private static void searchBy(BaseScreen search, int by) throws Exception {
		// Waiting first makes sure the UP/DOWN presses reach the search screen and not the main
		// menu.
		shows(search);
		Phone.select(search, by);
		Phone.press(Phone.SELECT);
	}

	/**
	 * Copies the labels through getString; an empty list gives an empty array.
	 */
	private static String[] rows(BaseScreen l) {
		String[] s = new String[l.size()];
		for (int i = 0; i < s.length; i++) s[i] = l.getString(i);
		return s;
	}

	/** Row i of a form-like screen (Datos, the order header, the item form). */
	private static String row(PopupChoice f, int i) {
		// Labels and values alternate in these screens, so for product 1010 index 0 is "Codigo:"
		// and index 1 is "1010".
		return ((TitleBar) f.menu.getItems()[i]).getText();
	}

	@Test
	public void productSearchByBrandDownToDatosAndBack() throws Exception {
		// Main-menu entry 1 is Productos, and search 0 on it is by brand.
		Phone.menu(1);
		searchBy(cMAIN.frmProducto, 0);
		pick(" Buscar por Marca", 1);
		// Row 2 of DON ANSELMO's products is GALLETITAS DE AGUA 300G, code 1010, whose Datos are
		// checked below.
		T9SearchList products = pick("DON ANSELMO", 2);
		assertArrayEquals(new String[] { "FIDEOS TIRABUZON 500G", "LENTEJAS SECAS 400G", "GALLETITAS DE AGUA 300G",
				"DETERGENTE LIMON 750ML", "SHAMPOO NEUTRO 400ML" }, rows(products));
		shows(cMAIN.datosScreen);
		String[] datos = { "Codigo:", "1010", "Nombre:", "GALLETITAS DE AGUA 300G", "C.Barra:", "7790001000103", "Stock:", "75",
				"CodSector:", "1", "CodTipo:", "3", "CodMarca:", "2", "Precio 1:", "58.00", "Precio 2:", "56.00",
				"Precio 3:", "54.60", "Precio 4:", "53.00" };
		for (int i = 0; i < datos.length; i++) assertEquals(datos[i], row(cMAIN.datosScreen, i));
		// DOWN scrolls Datos to the prices; it is not OK
		for (int i = 0; i < 8; i++) Phone.press(Phone.DOWN);
		assertSame(cMAIN.datosScreen, Phone.current());
		assertTrue(cMAIN.datosScreen.menu.getScrollPosition() < 0);
		// Back returns to the product list, once
		Phone.press(Phone.SOFT2);
		// assertSame shows that Back returns to the same list object with the focus still on row
		// 2, so SELECT reopens the same product.
		assertSame(products, list("DON ANSELMO"));
		Phone.press(Phone.SELECT);
		shows(cMAIN.datosScreen);
		// SOFT1 on Datos reached from the main menu goes back to the main menu.
		Phone.press(Phone.SOFT1);
		shows(cMAIN.MainMenu);
	}

	@Test
	public void brandListKeepsItsOrderAfterARestart() throws Exception {
		// The expected order is the same as in the first test and is not alphabetical, so it must
		// survive a restart rather than come from sorting.
		cMAIN.products = new ProductTable(); // a new start reads the indexes back from the phone
		Phone.restart();
		Phone.menu(1);
		searchBy(cMAIN.frmProducto, 0);
		pick(" Buscar por Marca", 1);
		assertArrayEquals(new String[] { "FIDEOS TIRABUZON 500G", "LENTEJAS SECAS 400G", "GALLETITAS DE AGUA 300G",
				"DETERGENTE LIMON 750ML", "SHAMPOO NEUTRO 400ML" }, rows(list("DON ANSELMO")));
	}

	@Test
	public void productChosenFromTheItemFormFillsItsCode() throws Exception {
		Phone.menu(0);
		shows(cMAIN.frmPedido);
		// SOFT1 on the order header leads to frmPedido2, SELECT there opens the item form, and
		// RIGHT on the item form opens the product search.
		Phone.press(Phone.SOFT1);
		shows(cMAIN.frmPedido2);
		Phone.press(Phone.SELECT);
		shows(cMAIN.itemForm);
		Phone.press(Phone.RIGHT);
		searchBy(cMAIN.frmProducto, 1);
		pick(" Buscar por Sector", 1);
		pick("BEBIDAS", 1);
		shows(cMAIN.datosScreen);
		// SOFT1 on Datos reached from the item form returns there and fills it; the price shows as
		// "120.0", a different format from the "58.00" style of Datos.
		Phone.press(Phone.SOFT1);
		shows(cMAIN.itemForm);
		assertEquals("2002", cMAIN.itemForm.codeField.getText());
		assertEquals("GASEOSA COLA 1.5L", cMAIN.itemForm.descriptionField.getText());
		assertEquals("120.0", cMAIN.itemForm.priceField.getText());
		Phone.press(Phone.SOFT2);
		shows(cMAIN.frmPedido2);
		Phone.press(Phone.SOFT2);
		shows(cMAIN.frmPedido);
		Phone.press(Phone.SOFT2);
		shows(cMAIN.MainMenu);
	}

	@Test
	public void clientSearchByLocalityDownToDatosAndBack() throws Exception {
		Phone.menu(2);
		searchBy(cMAIN.frmCliente, 0);
		pick(" Buscar por Localidad-Zona", 1);
		// Row 1 of VILLA NUEVA is DESPENSA MARIA LUZ, client 104.
		T9SearchList clients = pick("VILLA NUEVA", 1);
		assertArrayEquals(new String[] { "KIOSCO EL PASO", "DESPENSA MARIA LUZ" }, rows(clients));
		shows(cMAIN.datosScreen);
		String[] datos = { "RazonSocial", "DESPENSA MARIA LUZ", "CodSujeto", "104", "TipoIva", "MT", "NroFiscal", "27-24444444-1",
				"Direccion", "LAS ACACIAS 310", "CodLocalidad", "2", "NroTelefono", "4664567", "CodTipoPrecio", "3",
				"CategoriaEmpresa", "B", "EstadoEmpresa", "ACTIVO", "CodCircuito", "2", "Estado", "1", "FecMedi", "1717502400000" };
		for (int i = 0; i < datos.length; i++) assertEquals(datos[i], row(cMAIN.datosScreen, i));
		Phone.press(Phone.SOFT2);
		assertSame(clients, list("VILLA NUEVA"));
		Phone.press(Phone.SELECT);
		shows(cMAIN.datosScreen);
		Phone.press(Phone.SOFT1);
		shows(cMAIN.MainMenu);
	}

	@Test
	public void clientChosenFromTheOrderHeaderFillsIt() throws Exception {
		Phone.menu(0);
		shows(cMAIN.frmPedido);
		// RIGHT on the order header opens the client search; SOFT1 on the client's Datos later
		// returns to the header.
		Phone.press(Phone.RIGHT);
		searchBy(cMAIN.frmCliente, 0);
		pick(" Buscar por Localidad-Zona", 2);
		pick("BARRIO NORTE", 0);
		shows(cMAIN.datosScreen);
		Phone.press(Phone.SOFT1);
		shows(cMAIN.frmPedido);
		// The header keeps the client code in its field and shows the name in its second row.
		assertEquals("105", cMAIN.frmPedido.cliente.getValue());
		assertEquals("SUPERMERCADO NORTE", row(cMAIN.frmPedido, 1));
		Phone.press(Phone.SOFT2);
		shows(cMAIN.MainMenu);
	}

	@Test
	public void brandWithoutProductsAndLocalityWithoutClientsGiveEmptyLists() throws Exception {
		try {
			// PUNTA BRAVA gets a code no product has; the only client of SAN MARTIN moves to another locality
			assertTrue(cMAIN.brands.findByKey("5"));
			// findByKey leaves the cursor on the found record, so setValue and updateRecord change
			// that record in the store.
			cMAIN.brands.setValue(0, "9");
			assertTrue(cMAIN.brands.updateRecord());
			assertTrue(cMAIN.negocioLookup.findByKey("107"));
			// Field 5 of a client is its locality code, matching the CodLocalidad pair in the
			// client's Datos.
			cMAIN.negocioLookup.setValue(5, "9");
			assertTrue(cMAIN.negocioLookup.updateRecord());
			// Only the client table is reindexed after the edit, so the locality list below sees
			// the moved client.
			cMAIN.negocioLookup.reindex();

			Phone.menu(1);
			searchBy(cMAIN.frmProducto, 0);
			pick(" Buscar por Marca", 0);
			// LA SERRANA is the control: a brand that still has its five products.
			assertEquals(5, list("LA SERRANA").size());
			Phone.press(Phone.SOFT2);
			pick(" Buscar por Marca", 4);
			// A group with no rows still opens its list, with the group's name as title and size
			// 0.
			assertEquals(0, list("PUNTA BRAVA").size());
			Phone.press(Phone.SOFT2);
			list(" Buscar por Marca");
			Phone.press(Phone.SOFT2);
			shows(cMAIN.frmProducto);
			Phone.press(Phone.SOFT2);
			shows(cMAIN.MainMenu);

			Phone.menu(2);
			searchBy(cMAIN.frmCliente, 0);
			pick(" Buscar por Localidad-Zona", 0);
			assertEquals(2, list("CENTRO").size());
			Phone.press(Phone.SOFT2);
			pick(" Buscar por Localidad-Zona", 3);
			assertEquals(0, list("SAN MARTIN").size());
			Phone.press(Phone.SOFT2);
			list(" Buscar por Localidad-Zona");
			Phone.press(Phone.SOFT2);
			shows(cMAIN.frmCliente);
			Phone.press(Phone.SOFT2);
			shows(cMAIN.MainMenu);
		} finally {
			// Returns to the main menu first, since sync starts there; Actualizar Tablas and
			// Actualizar Clientes reload the brand and the client from the service and undo the
			// edits.
			backToTheMenu();
			Phone.sync(1);
			Phone.sync(3);
		}
	}

	@Test
	public void selectInDatosAsksForStockAndPriceOnlyWithStockChecking() throws Exception {
		// a stale local copy of product 1001 (the stand-in has stock 120, price 95.50)
		assertTrue(cMAIN.products.findByKey("1001"));
		// Field 3 is the stock and field 7 is Precio 1; in Datos the value of pair k is row 2k+1,
		// so the stock shows at row 7 and Precio 1 at row 15.
		cMAIN.products.setValue(3, "7");
		cMAIN.products.setValue(7, "1.00");
		assertTrue(cMAIN.products.updateRecord());
		int stockCheck = cMAIN.confStock;
		try {
			// With confStock 0 SELECT on Datos changes nothing: the screen stays and the stock
			// remains 7.
			cMAIN.confStock = 0;
			Phone.menu(1);
			// Search 2 is by type; row 0 of SECO is product 1001.
			searchBy(cMAIN.frmProducto, 2);
			pick(" Buscar por Tipo", 0);
			pick("SECO", 0);
			shows(cMAIN.datosScreen);
			assertEquals("7", row(cMAIN.datosScreen, 7));
			Phone.press(Phone.SELECT);
			assertSame(cMAIN.datosScreen, Phone.current());
			assertEquals("7", row(cMAIN.datosScreen, 7));

			cMAIN.confStock = 1;
			// With confStock 1 the same key fetches stock and price from the service and writes
			// them to both the screen and the stored record.
			Phone.press(Phone.SELECT);
			assertSame(cMAIN.datosScreen, Phone.current());
			assertEquals("120", row(cMAIN.datosScreen, 7));
			assertEquals("95.50", row(cMAIN.datosScreen, 15));
			assertTrue(cMAIN.products.findByKey("1001"));
			assertEquals("120", cMAIN.products.getValue(3));
			assertEquals("95.50", cMAIN.products.getValue(7));
			Phone.press(Phone.SOFT1);
			shows(cMAIN.MainMenu);
		} finally {
			// Restored in finally, because the field is shared by every later test in the JVM.
			cMAIN.confStock = stockCheck;
		}
	}
}
