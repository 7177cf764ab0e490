import static org.junit.Assert.*;

import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** Pedidos (taking an order) and Info Tomada (the taken orders), through the real screens. */
public class OrderTest {
	@BeforeClass
	public static void loadTables() throws Exception {
		Phone.start();
		// Tables are loaded from the main menu.
		backToMenu();
		Phone.loadTables();
	}

	@After
	public void backToTheMainMenu() throws Exception {
		backToMenu();
	}

	@Test
	public void takesAnOrderFromHeaderToSavedOrder() throws Exception {
		Phone.menu(0);
		StartScreen h = cMAIN.frmPedido;
		show(h);
		// Defaults shown before anything is picked.
		assertEquals("D", h.LISTATipot.getText());
		assertEquals("CONTADO", h.LISTACondVentat.getText());
		assertEquals("VISITA NORMAL", h.LISTAVisitat.getText());
		enter("101");
		assertEquals("ALMACEN LA ESQUINA", text(h, 1));
		pick(h, h.LISTATipo, 1);
		pick(h, h.LISTACondVenta, 2);
		pick(h, h.LISTAVisita, 2);
		assertEquals("ND", h.LISTATipot.getText());
		assertEquals("CHEQUE A 15 DIAS", h.LISTACondVentat.getText());
		assertEquals("REPOSICION", h.LISTAVisitat.getText());
		Phone.press(Phone.SOFT1);
		DetailScreen d = cMAIN.frmPedido2;
		show(d);

		Phone.press(Phone.SELECT);
		ItemSelectionForm item = cMAIN.itemForm;
		show(item);
		enter("1001");
		assertEquals("ARROZ LARGO FINO 1KG", item.descriptionField.getText());
		assertEquals("95.5", item.priceField.getText());
		Phone.press(Phone.DOWN);
		enter("2");
		Phone.press(Phone.DOWN);
		enter("10");
		// The entered price of 10 replaces the listed one, so 2 × 10 = 20. IVA is 20 × 1.21 =
		// 24.2.
		assertEquals("20.0", item.totalField.getText());
		assertEquals("24.2", item.ivaField.getText());
		Phone.press(Phone.SOFT1);
		show(d);

		Phone.press(Phone.RIGHT); // sector list, then the grid of ALMACEN
		T9SearchList sectors = (T9SearchList) waitFor(T9SearchList.class);
		Phone.select(sectors, 0);
		Phone.press(Phone.SELECT);
		ProductCanvas grid = (ProductCanvas) waitFor(ProductCanvas.class);
		Phone.press(Phone.RIGHT);
		Phone.press(Phone.DOWN);
		Phone.type("3"); // FIDEOS at 48.00
		// 3 × 48 = 144.
		assertEquals("144.0", grid.celdas[3].price);
		Phone.press(Phone.DOWN);
		// A second grid line, deleted again below.
		Phone.type("1");
		Phone.press(Phone.SOFT1);
		show(d);
		// The new-item row plus three lines.
		assertEquals(4, d.labels.length);
		assertEquals("2 ARROZ LARGO FINO 1KG", d.labels[1]);
		assertEquals("3 fideos tirabuzon 500g 80", d.labels[2]);
		Phone.press(Phone.RIGHT); // the sector list again, as it was left
		assertSame(sectors, Phone.current());
		Phone.press(Phone.SOFT2);
		show(d);
		// '#' deletes the focused line, leaving 2 lines.
		Phone.press(Phone.UP); // wraps to the last line
		Phone.press('#');
		assertEquals(3, d.labels.length);
		assertEquals(2, d.items.size());

		Phone.press(Phone.SOFT1);
		OrderForm sum = cMAIN.summaryScreen;
		show(sum);
		// 10% off is stored as the factor 0.9.
		enter("10"); // Desc Global
		Phone.press(Phone.DOWN); // Envio: the date picker
		Phone.press(Phone.SELECT);
		Form picker = (Form) waitFor(Form.class);
		Calendar c = Calendar.getInstance();
		c.set(2027, Calendar.JANUARY, 15);
		((DateField) picker.get(0)).setDate(c.getTime());
		Phone.command(App.okCommand);
		show(sum);
		Phone.press(Phone.UP);
		Phone.press(Phone.RIGHT); // Observaciones
		Phone.press(Phone.SELECT);
		ProductList obs = cMAIN.observationScreen;
		show(obs);
		Phone.press(Phone.SELECT);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.SELECT);
		Phone.press(Phone.RIGHT); // to the last row, then to the free text beside the list
		Phone.press(Phone.RIGHT);
		Phone.type("66655"); // "OK" by multi-tap
		assertEquals("OK", obs.input.getText());
		menuCommand("Ok");
		show(sum);
		// SubTotal is (20 + 144) × 0.9 = 147.6. IVA is 147.6 × 0.21 = 30.996, shown as 31.0. Total
		// is 147.6 + 31.0. Bultos is 2 + 3.
		assertEquals("  SubTotal: 147.6 $", text(sum, 4));
		assertEquals("  IVA 21% : 31.0 $", text(sum, 5));
		assertEquals("  TOTAL   : 178.6 $", text(sum, 6));
		assertEquals("Items: 2 Bultos: 5", text(sum, 8));
		Phone.press(Phone.SOFT1);
		show(cMAIN.MainMenu);

		PedidoStore o = newestOrder();
		assertEquals("101", o.customerCode);
		assertEquals("2", o.paymentCode); // Tipo ND
		assertEquals("2", o.customerName); // Condicion CHEQUE A 15 DIAS
		assertEquals("2", o.extra4); // Visita REPOSICION
		assertEquals(0.9f, o.discount, 0.0001f);
		// exchangeRate holds the discounted subtotal.
		assertEquals(147.6f, o.exchangeRate, 0.001f);
		// The first 10 characters of Date.toString() are the weekday, month and day, so the time
		// of day is ignored.
		assertEquals(c.getTime().toString().substring(0, 10), o.deliveryDate.toString().substring(0, 10));
		assertEquals("1 3 0 OK", o.extra1 + " " + o.extra2 + " " + o.extra3 + " " + o.observation);
		assertEquals(2, o.lines.size());
		assertLine((OrderLine) o.lines.elementAt(0), "1001", 2, 10, 20);
		assertLine((OrderLine) o.lines.elementAt(1), "1002", 3, 48, 144);

		Phone.menu(0); // a new order shows the default visit again
		show(h);
		assertEquals("VISITA NORMAL", h.LISTAVisitat.getText());
	}

	@Test
	public void gridFooterShowsTheWholeLineTotalAndAGridWithNoProductsWorks() throws Exception {
		openLines("101");
		Phone.press(Phone.RIGHT);
		Phone.select((T9SearchList) waitFor(T9SearchList.class), 0);
		Phone.press(Phone.SELECT);
		ProductCanvas grid = (ProductCanvas) waitFor(ProductCanvas.class);
		Phone.press(Phone.RIGHT);
		Phone.press(Phone.DOWN);
		Phone.type("3000"); // FIDEOS at 48.00
		// 3000 × 48 = 144000.0, drawn last.
		assertTrue(drawn(grid), drawn(grid).endsWith("($48.0) [ 3000 ] 144000.0"));
		// Even with a very long description, the price, quantity and total still end the drawing.
		grid.celdas[2].text = "fideos tirabuzon de semola de trigo candeal en paquete de quinientos gramos para la venta por bulto cerrado 80";
		assertTrue(drawn(grid), drawn(grid).endsWith("venta por bulto cerrado 80 ($48.0) [ 3000 ] 144000.0"));

		ProductCanvas empty = new ProductCanvas();
		empty.populateCells(1, "9"); // a sector with no products
		assertEquals("ProductoC.", drawn(empty));
		// Keys on an empty grid must change nothing and throw nothing.
		empty.keyPressed(Phone.RIGHT);
		empty.keyPressed('3');
		empty.keyPressed('#');
		assertEquals("ProductoC.", drawn(empty));
	}

	@Test
	public void lineTotalsTakePriceQuantityAndBonus() {
		// The price "10,00" with a comma reads as 10.
		OrderLine l = new OrderLine("1001", "ARROZ", "10,00", "2", "10", "0", "1");
		// 2 × 10 = 20, less 10% gives 18. Gross is 18 × 1.21 = 21.78.
		assertLine(l, "1001", 2, 10, 18);
		assertEquals(21.78f, l.grossTotal, 0.001f);
		assertEquals("2 ARROZ", l.describe());
	}

	@Test
	public void unknownClientAndProductCodesShowNoEncontrado() throws Exception {
		Phone.menu(0);
		show(cMAIN.frmPedido);
		enter("999");
		assertEquals("NO ENCONTRADO!!!", text(cMAIN.frmPedido, 1));
		// A known code replaces the not-found message.
		enter("102");
		assertEquals("AUTOSERVICIO DON PEDRO", text(cMAIN.frmPedido, 1));
		Phone.press(Phone.SOFT1);
		show(cMAIN.frmPedido2);
		Phone.press(Phone.SELECT);
		show(cMAIN.itemForm);
		enter("77");
		assertEquals("NO ENCONTRADO!!!", cMAIN.itemForm.descriptionField.getText());
		backToMenu();
	}

	@Test
	public void aDefaultConditionTheListLacksStillStartsTheOrderOnTheClient() throws Exception {
		Phone.menu(0);
		show(cMAIN.frmPedido);
		Phone.press(Phone.DOWN); // leaves the header on Tipo
		backToMenu();
		int sale = cMAIN.defaultCondVenta;
		try {
			cMAIN.defaultCondVenta = 9; // C.Venta Def: a code CONDPAGO does not have
			// Reopened, the header starts on the client again, so the entered code lands there.
			Phone.menu(0);
			show(cMAIN.frmPedido);
			enter("101");
			assertEquals("ALMACEN LA ESQUINA", text(cMAIN.frmPedido, 1));
		} finally {
			// Restored for the other tests.
			cMAIN.defaultCondVenta = sale;
		}
		backToMenu();
	}

	@Test
	public void limitsStopNewItemsAndANewOrderStartsOnTheNewItemRow() throws Exception {
		openLines("101");
		DetailScreen d = cMAIN.frmPedido2;
		addItem("1001", "60"); // 60 x 95.50 = 5730, over the downloaded 5000
		assertEquals(" Limite de 5000$ Superado! ", d.labels[0]);
		// Over the limit, SELECT opens no item form.
		Phone.press(Phone.SELECT);
		assertSame(d, Phone.current());
		Phone.press('#'); // row 0 is not a line
		assertEquals(2, d.labels.length);
		assertEquals(1, d.items.size());
		Phone.press(Phone.DOWN);
		// Deleting the only line brings back the new-item label.
		Phone.press('#');
		assertEquals("   [ N U E V O    I T E M ]", d.labels[0]);
		int maxItems = cMAIN.MAX_ITEMS;
		try {
			// Two items reach this limit.
			cMAIN.MAX_ITEMS = 2;
			addItem("1002", "1");
			addItem("1003", "1");
			assertEquals(" Limite de 2 Items Alcanzado!", d.labels[0]);
			Phone.press(Phone.SELECT);
			assertSame(d, Phone.current());
		} finally {
			cMAIN.MAX_ITEMS = maxItems;
		}
		Phone.press(Phone.DOWN); // leaves a line selected
		backToMenu();
		Phone.menu(0);
		show(cMAIN.frmPedido);
		Phone.press(Phone.SOFT1);
		show(d);
		// A new order starts on row 0, the new-item row.
		assertEquals(0, d.selectedIndex);
		Phone.press(Phone.SELECT);
		show(cMAIN.itemForm);
		backToMenu();
	}

	@Test
	public void infoTomadaDeletesOneOrderAndSavesAnOpenedOneBack() throws Exception {
		OrderListScreen list = openInfo();
		// Starts from an empty list so the counts below hold.
		if (list.size() > 0) menuCommand("Borrar Todos");
		assertEquals(0, list.size());
		int screens = cMAIN.screenStack.size();
		// Duplicating with nothing selected must push no screen.
		menuCommand("Duplicar"); // no order to duplicate: the empty list stays
		assertSame(list, Phone.current());
		assertEquals(screens, cMAIN.screenStack.size());
		Phone.press(Phone.SOFT2);
		Phone.menu(0); // 3 x 65 = 195 net, Tipo ND with the default Condicion CONTADO (code 0)
		show(cMAIN.frmPedido);
		enter("102");
		pick(cMAIN.frmPedido, cMAIN.frmPedido.LISTATipo, 1);
		Phone.press(Phone.SOFT1);
		show(cMAIN.frmPedido2);
		addItem("2001", "3");
		saveFromLines();
		takeOrder("101", "1001", "2"); // 2 x 95.50 = 191 net, Tipo D
		list = openInfo();
		assertEquals(2, list.size());
		// The row order is not fixed, so the row is found by its client name.
		int row = list.getString(0).startsWith("ALMACEN") ? 0 : 1;
		// 191 × 1.21 = 231.11, and 195 × 1.21 = 235.95.
		assertEquals("ALMACEN LA ESQUINA $231.11 Items:1 Tipo:1", list.getString(row));
		assertEquals("AUTOSERVICIO DON PEDRO $235.95 Items:1 Tipo:2", list.getString(1 - row));
		Phone.select(list, row);
		menuCommand("Borrar");
		assertEquals(1, list.size());
		assertTrue(list.getString(0).startsWith("AUTOSERVICIO DON PEDRO"));

		Phone.select(list, 0);
		Phone.press(Phone.SELECT);
		show(cMAIN.frmPedido);
		assertEquals("102", cMAIN.frmPedido.cliente.getText());
		assertEquals("ND CONTADO", cMAIN.frmPedido.LISTATipot.getText() + " " + cMAIN.frmPedido.LISTACondVentat.getText());
		Phone.press(Phone.SOFT1);
		DetailScreen d = cMAIN.frmPedido2;
		show(d);
		assertEquals(1, d.items.size());
		assertLine((OrderLine) d.items.elementAt(0), "2001", 3, 65, 195);
		addItem("1002", "1"); // + 48
		saveFromLines();
		list = openInfo();
		assertEquals(1, list.size());
		// (195 + 48) × 1.21 = 294.03.
		assertEquals("AUTOSERVICIO DON PEDRO $294.03 Items:2 Tipo:2", list.getString(0));

		Phone.select(list, 0);
		menuCommand("Duplicar");
		show(cMAIN.frmPedido);
		assertEquals("ND", cMAIN.frmPedido.LISTATipot.getText());
		Phone.press(Phone.SOFT1);
		show(d);
		saveFromLines();
		list = openInfo();
		assertEquals(2, list.size());
		// The duplicate shows the same summary as its source.
		assertEquals(list.getString(0), list.getString(1));
		menuCommand("Borrar"); // the first row is selected when the list opens
		assertEquals(1, list.size());
		Phone.press(Phone.SOFT2);
		show(cMAIN.MainMenu);
	}

	// ---- helpers ----

	static void show(final Displayable s) throws Exception {
		Phone.waitFor("" + s, new Phone.Check() { public boolean ok() { return Phone.current() == s; } });
		Thread.sleep(100);
	}

	/** The texts the grid draws, in order, joined. */
	static String drawn(ProductCanvas c) {
		final StringBuffer b = new StringBuffer();
		// Records only drawString texts; the other drawing calls do nothing.
		c.paint(new Graphics() {
			Font f = Font.getDefaultFont();
			public void setColor(int rgb) {}
			public void fillRect(int x, int y, int w, int h) {}
			public void drawRect(int x, int y, int w, int h) {}
			public void drawLine(int x1, int y1, int x2, int y2) {}
			public void setFont(Font font) { f = font; }
			public Font getFont() { return f; }
			public void drawString(String s, int x, int y, int anchor) { b.append(s); }
		});
		return b.toString();
	}

	static Displayable waitFor(final Class k) throws Exception {
		Phone.waitFor(k.getName(), new Phone.Check() { public boolean ok() { return k.isInstance(Phone.current()); } });
		Thread.sleep(100);
		return Phone.current();
	}

	/** SELECT into the focused field, the keys, SELECT out of it (the field then acts). */
	static void enter(String keys) throws Exception {
		Phone.press(Phone.SELECT);
		Phone.type(keys);
		Phone.press(Phone.SELECT);
	}

	static String text(Screen s, int i) {
		return ((TitleBar) s.menu.items.get(i)).getText();
	}

	/** From the focused header field: DOWN to the next list field, RIGHT opens its list, row i is chosen. */
	static void pick(StartScreen h, BaseScreen list, int i) throws Exception {
		Phone.press(Phone.DOWN);
		Phone.press(Phone.RIGHT);
		show(list);
		Phone.select(list, i);
		Phone.press(Phone.SELECT);
		show(h);
	}

	static void addItem(String code, String qty) throws Exception {
		Phone.press(Phone.SELECT);
		show(cMAIN.itemForm);
		enter(code);
		Phone.press(Phone.DOWN);
		enter(qty);
		Phone.press(Phone.SOFT1);
		show(cMAIN.frmPedido2);
	}

	/** Pedidos: the header on the client, then Ok to the order lines. */
	static void openLines(String client) throws Exception {
		Phone.menu(0);
		show(cMAIN.frmPedido);
		enter(client);
		Phone.press(Phone.SOFT1);
		show(cMAIN.frmPedido2);
	}

	static void takeOrder(String client, String product, String qty) throws Exception {
		openLines(client);
		addItem(product, qty);
		saveFromLines();
	}

	static void saveFromLines() throws Exception {
		Phone.press(Phone.SOFT1);
		show(cMAIN.summaryScreen);
		Phone.press(Phone.SOFT1);
		show(cMAIN.MainMenu);
	}

	static void backToMenu() throws Exception {
		while (Phone.current() != cMAIN.MainMenu) {
			Displayable s = Phone.current();
			Phone.press(Phone.SOFT2);
			Thread.sleep(100);
			// Fails instead of looping forever when SOFT2 does not leave the screen.
			assertNotSame("Back did nothing", s, Phone.current());
		}
	}

	static OrderListScreen openInfo() throws Exception {
		Phone.menu(3);
		return (OrderListScreen) waitFor(OrderListScreen.class);
	}

	/** Opens the soft-key menu of the current screen and chooses the command with this label. */
	static void menuCommand(String label) throws Exception {
		// commandMenu is private in Screen, so it is read by reflection.
		java.lang.reflect.Field f = Screen.class.getDeclaredField("commandMenu");
		f.setAccessible(true);
		FormItem m = (FormItem) f.get(Phone.current());
		Phone.press(Phone.SOFT1);
		// Presses DOWN until the labelled command is focused. The assertion stops the loop after
		// as many presses as there are commands.
		for (int i = 0; !((CommandItem) m.focusedItem).command.getLabel().equals(label); i++) {
			assertTrue("no command " + label, i < m.items.size());
			Phone.press(Phone.DOWN);
		}
		Phone.press(Phone.SELECT);
		Thread.sleep(100);
	}

	static PedidoStore newestOrder() {
		cMAIN.orderTable.openStore();
		cMAIN.orderTable.resetCursor();
		String newest = null;
		long max = 0;
		while (cMAIN.orderTable.readNext()) {
			// The newest order is the one with the highest number, not the last one read.
			if (cMAIN.orderTable.orderNumber > max) {
				max = cMAIN.orderTable.orderNumber;
				newest = cMAIN.orderTable.toString();
			}
		}
		PedidoStore o = new PedidoStore();
		o.loadOrder(newest);
		return o;
	}

	/**
	 * Floats are compared within 0.001.
	 */
	static void assertLine(OrderLine l, String code, float qty, float price, float net) {
		assertEquals(code, l.code);
		assertEquals(qty, l.quantity, 0.001f);
		assertEquals(price, l.price, 0.001f);
		assertEquals(net, l.netTotal, 0.001f);
	}
}
