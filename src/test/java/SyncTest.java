/*
 * Runs each sync menu entry through Phone.sync against the local web service and checks the
 * progress text, the record stores and what the service received. Orders are counted by opening
 * and closing the order store around the count. Tests that change cMAIN's server address, password
 * or stored rows put them back in finally, and a second service process is started where a
 * different password is needed. The last test points at a closed port to check that each entry
 * reports its own error and the program goes on.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

/** Sincroniza Datos: each entry of the sync menu through the real SyncRequestTask against the stand-in. */
public class SyncTest {
	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
	}

	static int takenOrders() {
		// The store is opened only for the count and closed again.
		cMAIN.orderTable.openStore();
		int n = cMAIN.orderTable.getNumRecords();
		cMAIN.orderTable.closeStore();
		return n;
	}

	@Test
	public void sendOrdersDeliversTheOrdersCompleteAndEmptiesTheStore() throws Exception {
		// Header fields are separated by ';' and '|' ends the header and each item; the items give
		// 2.0 × 95.5 = 191.0 and 1.5 × 88.0 = 132.0.
		String order = "1765500000123;2;101;1;2;0.9;1.0;2026-12-12T9:5:0;2026-12-13T9:5:0;dejar en porton;1;0;0;0|"
				+ "1;1001;2.0;0;ARROZ LARGO FINO 1KG;95.5;191.0|2;1004;1.5;0;AZUCAR BLANCA 1KG;88.0;132.0|";
		cMAIN.orderTable.openStore();
		cMAIN.orderTable.addRecord(order);
		cMAIN.orderTable.closeStore();
		String s = Phone.sync(0);
		assertTrue(s, s.endsWith("Borrando Pedidos.OK\nDatos Enviados...OK"));
		assertEquals(0, takenOrders());
		// "Abriendo Sesion..." is 18 characters, so this cuts out the session id, which the
		// service uses to name the file of what it received.
		String session = s.substring(s.indexOf("Abriendo Sesion...") + 18, s.indexOf("\nPedidos -> "));
		String got = new String(Files.readAllBytes(new File(Phone.received, session + ".txt").toPath()));
		assertTrue(got, got.contains("--- payload (decoded)\n<TBL NAME='PEDIDO' "));
		// The order may be first or later in the payload, so it is preceded by '>' or '#' and
		// followed by '#'.
		assertTrue(got, got.contains(">" + order + "#") || got.contains("#" + order + "#"));
	}

	@Test
	public void updateTablesLoadsTheCataloguesAndTheLimits() throws Exception {
		String s = Phone.sync(1);
		// The bracketed counts are the rows loaded for each catalogue.
		String[] shown = { "LOCALIDADES...[5]", "MARCAS...[5]", "SECTOR...[4]", "TIPOPRODUCTO...[4]", "OBSERVACIONES...[4]",
				"COND. PAGO...[4]", "TIPO VISITA...[4]", "PARAMETROS...\nOK" };
		for (int i = 0; i < shown.length; i++) assertTrue(s, s.contains(shown[i]));
		assertTrue(cMAIN.localities.findByKey("2"));
		assertEquals("VILLA NUEVA", cMAIN.localities.getValue(1));
		assertTrue(cMAIN.paymentTerms.findByKey("0"));
		assertEquals(15, cMAIN.MAX_ITEMS); // the program starts with 20
		assertEquals(5000, cMAIN.MAX_IMPORTE);
		// Reads settings record 1 straight from storage; fields 4 and 5 hold the item and amount
		// limits as text.
		SettingsStore stored = new SettingsStore();
		stored.open();
		stored.setRecordId(1);
		stored.load();
		stored.close();
		assertEquals("15", stored.getValue(4));
		assertEquals("5000", stored.getValue(5));
	}

	@Test
	public void updateProductsAndClientsLoadsAndIndexesThem() throws Exception {
		String s = Phone.sync(2);
		assertTrue(s, s.contains("\nProductos Cargados: 25\n") && s.endsWith("OK"));
		assertTrue(cMAIN.products.findByKey("4005")); // the 25th row, in the second RMS record
		assertEquals("PAPEL HIGIENICO X4", cMAIN.products.getValue(1));
		s = Phone.sync(3);
		assertTrue(s, s.contains("\nClientes Cargados: 8\n"));
		assertTrue(cMAIN.negocioLookup.findByKey("104"));
		assertEquals("DESPENSA MARIA LUZ", cMAIN.negocioLookup.getValue(0));
		cMAIN.negocioLookup.loadByIndex(0, "2", 1, 0); // the clients of locality 2
		assertEquals("[KIOSCO EL PASO, DESPENSA MARIA LUZ]", java.util.Arrays.asList(cMAIN.negocioLookup.column2Values).toString());
	}

	@Test
	public void appendImportAddsANewRowAfterTheLastAndFindsItsKey() throws Exception {
		Phone.sync(2);
		try {
			// product 1001 takes another code, so the append import finds 1001 new
			assertTrue(cMAIN.products.findByKey("1001"));
			// With 1001 renamed to 9001 and the index rebuilt, the append import finds 1001
			// missing.
			cMAIN.products.setValue(0, "9001");
			assertTrue(cMAIN.products.updateRecord());
			cMAIN.products.reindex();
			assertTrue(cMAIN.products.findByKey("1002")); // leaves the cursor in the first, full record
			cMAIN.products.importFromUrl(cMAIN.serverURL + "/DATATabla.aspx?Us=" + cMAIN.user + "&Pw=" + cMAIN.password
					+ "&Sis=" + cMAIN.systemId + "&Tabla=PRODUCTOS&Param=", true);
			// 25 rows plus the one appended give 26, so no other row was added twice; the finally
			// sync reloads the 25.
			assertEquals(26, cMAIN.products.countRecords());
			assertTrue(cMAIN.products.findByKey("1001"));
			assertEquals("ARROZ LARGO FINO 1KG", cMAIN.products.getValue(1));
			assertTrue(cMAIN.products.findByKey("4005"));
			assertEquals("PAPEL HIGIENICO X4", cMAIN.products.getValue(1));
		} finally {
			Phone.sync(2);
		}
	}

	@Test
	public void testServerAnswersOk() throws Exception {
		assertTrue(Phone.sync(4).endsWith("\nOK"));
	}

	@Test
	public void aPasswordWithReservedCharactersReachesTheServiceWhole() throws Exception {
		// Binding port 0 gives a free port, which is closed again so the second service can take
		// it.
		ServerSocket free = new ServerSocket(0);
		int port = free.getLocalPort();
		free.close();
		// In a URL query '&' starts a new parameter and '#' starts a fragment, so the check passes
		// only if the password reaches the service whole.
		Process other = Phone.startStandIn(port, "--password", "PASS&WORD#1", "--out", "target/received-" + port);
		String url = cMAIN.serverURL, password = cMAIN.password;
		cMAIN.serverURL = "http://127.0.0.1:" + port + "/WS";
		cMAIN.password = "PASS&WORD#1";
		try {
			assertTrue(Phone.sync(4).endsWith("\nOK"));
		} finally {
			cMAIN.serverURL = url;
			cMAIN.password = password;
			other.destroy();
		}
	}

	@Test
	public void wrongPasswordGivesTheAccessErrorAndKeepsTheOrders() throws Exception {
		Phone.loadTables();
		OrderTest.takeOrder("101", "1001", "2");
		String password = cMAIN.password;
		int before = takenOrders();
		assertTrue(before > 0);
		// The previous password is restored in finally even if the sync times out.
		cMAIN.password = "MALA";
		String s;
		try {
			s = Phone.sync(0);
		} finally {
			cMAIN.password = password;
		}
		// A refused login shows -1 and the access error, and the orders are not deleted.
		assertTrue(s, s.endsWith("-1\nERROR DE ACCESO!!"));
		assertEquals(before, takenOrders());
	}

	@Test
	public void unreachableServerGivesEachActionsErrorAndTheProgramGoesOn() throws Exception {
		String url = cMAIN.serverURL;
		// The port is closed right after being read, so nothing listens there and each connection
		// is refused.
		ServerSocket free = new ServerSocket(0);
		cMAIN.serverURL = "http://127.0.0.1:" + free.getLocalPort() + "/WS";
		free.close();
		int products = cMAIN.products.countRecords(), localities = cMAIN.localities.countRecords();
		// One expected fragment for each sync entry, from Enviar Pedidos to Test Server.
		String[] shown = { "\nError de Conexion.\n", "\nPARAMETROS...", "\nError de Productos\n", "\nError de Clientes\n",
				"\nERROR: " };
		try {
			for (int i = 0; i < shown.length; i++) {
				String s = Phone.sync(i);
				// Actualizar Tablas has no error line of its own: it stops at PARAMETROS... without the OK
				assertTrue(s, i == 1 ? s.endsWith(shown[i]) : s.contains(shown[i]));
			}
		} finally {
			cMAIN.serverURL = url;
		}
		// Failed imports leave the stored products and localities as they were.
		assertEquals(products, cMAIN.products.countRecords());
		assertEquals(localities, cMAIN.localities.countRecords());
	}
}
