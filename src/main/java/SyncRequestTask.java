/*
 * Runs one sync action, chosen by a numeric code, against the server and the local tables, and
 * reports progress on cMAIN.progressScreen. Table downloads go through importFromUrl on
 * DATATabla.aspx, followed by a RemoteLog call that reports received versus expected counts, and
 * then a reindex. Orders are uploaded through a SessionOpen, SessionData and SessionClose
 * sequence. Server replies are read from the static DataUtil.response and DataUtil.errorMessage
 * fields after each DataUtil.fetchUrl call. However the action ends, run hides the progress screen
 * and pops cMAIN.screenStack, so the caller must have pushed the screen to return to.
 */
import javax.microedition.lcdui.Displayable;

public class SyncRequestTask implements Runnable {
	/**
	 * The form that started this task; sendOrders uses it to set and clear that form's
	 * pending-delete flag.
	 */
	private final DataSyncForm owner;

	public String text;
	public String detail;
	/**
	 * Codes 0 to 4 match the menu positions of DataSyncForm; REINDEX_ALL_TABLES and CLEAR_ORDERS
	 * are also handled by run when passed as the action.
	 */
	public int action;
	public static final int SEND_ORDERS = 0;
	public static final int LOAD_CATALOGS = 1;
	public static final int LOAD_PRODUCTS = 2;
	public static final int LOAD_CLIENTS = 3;
	public static final int TEST_SERVER_ROUTE = 4;
	public static final int REINDEX_ALL_TABLES = 6;
	public static final int CLEAR_ORDERS = 44;

	public SyncRequestTask(DataSyncForm _owner, int action) {
		this.owner = _owner;
		this.text = "";
		this.detail = null;
		this.action = 0;
		this.action = action;
	}

	public void run() {
		// Any exception from an action is caught and shown as ERROR DE PROCESO, so the screen
		// cleanup after the try still runs.
		try {
			// Default text appended to the TEST SERVER log entry; the product and client cases
			// overwrite it with a count comparison.
			String result = "Recepcion Ok";
			cMAIN.display.setCurrent(cMAIN.progressScreen);
			cMAIN.progressScreen.setHeader("\nProcesando...");
			switch (action) {
				case LOAD_CATALOGS:
					loadCatalogs();
					break;
				case TEST_SERVER_ROUTE:
					cMAIN.progressScreen.delay = 5000;
					String reply;
					try {
						DataUtil.fetchUrl(cMAIN.serverURL + "/Admin.asmx/RemoteLog?Sistema="
								+ DataUtil.encodeValue(cMAIN.systemId) + "&Usuario=" + DataUtil.encodeValue(cMAIN.user) + "&Password="
								+ DataUtil.encodeValue(cMAIN.password) + "&Data=TEST SERVER " + cMAIN.products.importDescription
								+ " " + result);
						// Shows the error message when one is set, otherwise the raw reply. An XML
						// reply is shortened to OK, and any exception, including one from a null
						// reply, is shown as its own text.
						reply = DataUtil.errorMessage != null ? DataUtil.errorMessage : DataUtil.response;
						System.out.println(reply);
						if (reply.startsWith("<?xml")) {
							reply = "OK";
						}
					} catch (Exception e) {
						reply = "" + e.toString();
					}
					cMAIN.progressScreen.setStatus(reply);
					break;
				case SEND_ORDERS:
					cMAIN.progressScreen.delay = 3000;
					sendOrders();
					break;
				case LOAD_PRODUCTS:
					cMAIN.progressScreen.setStatus("Descarga de Productos");
					int cantPro;
					DataUtil.response = "";

					System.gc();
					cMAIN.products.importFromUrl(cMAIN.serverURL
							+ "/DATATabla.aspx?Us=" + DataUtil.encodeValue(cMAIN.user)
							+ "&Pw=" + DataUtil.encodeValue(cMAIN.password)
							+ "&Sis=" + DataUtil.encodeValue(cMAIN.systemId)
							+ "&Tabla=PRODUCTOS&Param=", false);

					result = "Recepcion Ok";
					cantPro = cMAIN.products.countRecords();
					// A short import is reported; for example, 498 records stored of 500 announced
					// gives Recividos: 498 de 500, while equal counts keep Recepcion Ok.
					if( cMAIN.products.importCount != cantPro ){
						result = "Recividos: " + cantPro + " de " + cMAIN.products.importCount;
					}
					DataUtil.fetchUrl(cMAIN.serverURL + "/Admin.asmx/RemoteLog?Sistema="
							+ DataUtil.encodeValue(cMAIN.systemId) + "&Usuario=" + DataUtil.encodeValue(cMAIN.user) + "&Password="
							+ DataUtil.encodeValue(cMAIN.password) + "&Data=PRODUCTOS " + 
							cMAIN.products.importDescription+" "+result);
					// The RemoteLog reply counts as success only if it contains OK_; the reindex
					// and the trailing OK run in either case.
					if (DataUtil.response.indexOf("OK_") != -1) {
						cMAIN.progressScreen.replaceLastLine("Productos Cargados: "+cantPro);
					} else {
						cMAIN.progressScreen.setStatus("Error de Productos");
					}
					cMAIN.products.reindex();
					cMAIN.progressScreen.appendStatus("OK");
					break;
				case LOAD_CLIENTS:
					cMAIN.progressScreen.setStatus("Descarga Clientes");
					cMAIN.negocioLookup.importFromUrl(cMAIN.serverURL
							+ "/DATATabla.aspx?Us=" + DataUtil.encodeValue(cMAIN.user)
							+ "&Pw=" + DataUtil.encodeValue(cMAIN.password)
							+ "&Sis=" + DataUtil.encodeValue(cMAIN.systemId)
							+ "&Tabla=NEGOCIOS&Param=", false);
					String response=DataUtil.response;
					System.out.println(response);
					result = "Recepcion Ok";
					// Same count check as the product case, computed from the client lookup.
					if ( cMAIN.negocioLookup.importCount != cMAIN.negocioLookup.countRecords() ){
						result = "Recividos: " + cMAIN.negocioLookup.countRecords() + " de " + cMAIN.negocioLookup.importCount;
					}
					DataUtil.fetchUrl(cMAIN.serverURL + "/Admin.asmx/RemoteLog?Sistema="
							+ DataUtil.encodeValue(cMAIN.systemId) + "&Usuario=" + DataUtil.encodeValue(cMAIN.user) + "&Password="
							+ DataUtil.encodeValue(cMAIN.password) + "&Data=NEGOCIOS " + 
							cMAIN.negocioLookup.importDescription+" "+result);
					response=DataUtil.response;
					System.out.println(response);
					if (response.indexOf("OK_") != -1) {
						cMAIN.progressScreen.replaceLastLine("Clientes Cargados: "+cMAIN.negocioLookup.countRecords());
					} else {
						cMAIN.progressScreen.setStatus("Error de Clientes");
					}
					// Reindexed whether or not the log reply contained OK_.
					cMAIN.negocioLookup.reindex();
					break;

				// Reindexes the local tables listed below without making any network call.
				case REINDEX_ALL_TABLES:
					cMAIN.progressScreen.delay = 2000;
					cMAIN.products.reindex();
					cMAIN.negocioLookup.reindex();
					cMAIN.localities.reindex();
					cMAIN.brands.reindex();
					cMAIN.sectors.reindex();
					cMAIN.productTypes.reindex();
					cMAIN.observations.reindex();
					cMAIN.paymentTerms.reindex();
					break;
				case CLEAR_ORDERS:
					cMAIN.progressScreen.delay = 3000;
					cMAIN.progressScreen.setStatus("Borrando Pedidos");
					// Deletes the stored orders locally without contacting the server.
					cMAIN.orderTable.clearRecords();
					cMAIN.progressScreen.setStatus("Fin de Borrando");
					break;
			}
		} catch (Exception e) {
			cMAIN.progressScreen.setStatus("ERROR DE PROCESO!!! " + e);
		}
		cMAIN.progressScreen.hideNotify();
		cMAIN.display.setCurrent((Displayable) cMAIN.screenStack.pop());
	}

	/**
	 * Downloads the seven catalog tables one after another, showing each record count and
	 * reindexing each table right after its import, then reads the server configuration. An
	 * exception in any table download skips the remaining tables and returns false. A failure
	 * while applying the configuration only shows Error and still returns true.
	 */
	private boolean loadCatalogs() {
		try {
			cMAIN.progressScreen.setStatus("LOCALIDADES...");
			cMAIN.localities.importFromUrl(cMAIN.serverURL
					+ "/DATATabla.aspx?Us=" + DataUtil.encodeValue(cMAIN.user)
					+ "&Pw=" + DataUtil.encodeValue(cMAIN.password)
					+ "&Sis=" + DataUtil.encodeValue(cMAIN.systemId)
					+ "&Tabla=LOCALIDADES&Param=", false);
			cMAIN.progressScreen.appendStatus("[" + cMAIN.localities.countRecords() + "]");
			cMAIN.localities.reindex();
			cMAIN.progressScreen.setStatus("MARCAS...");
			cMAIN.brands.importFromUrl(cMAIN.serverURL
					+ "/DATATabla.aspx?Us=" + DataUtil.encodeValue(cMAIN.user)
					+ "&Pw=" + DataUtil.encodeValue(cMAIN.password)
					+ "&Sis=" + DataUtil.encodeValue(cMAIN.systemId)
					+ "&Tabla=MARCAS&Param=", false);
			cMAIN.progressScreen.appendStatus("[" + cMAIN.brands.countRecords() + "]");
			cMAIN.brands.reindex();
			cMAIN.progressScreen.setStatus("SECTOR...");
			cMAIN.sectors.importFromUrl(cMAIN.serverURL + "/DATATabla.aspx?Us=" + DataUtil.encodeValue(cMAIN.user)
					+ "&Pw=" + DataUtil.encodeValue(cMAIN.password)
					+ "&Sis=" + DataUtil.encodeValue(cMAIN.systemId)
					+ "&Tabla=SECTOR&Param=", false);
			cMAIN.progressScreen.appendStatus("[" + cMAIN.sectors.countRecords() + "]");
			cMAIN.sectors.reindex();
			
			cMAIN.progressScreen.setStatus("TIPOPRODUCTO...");
			cMAIN.productTypes.importFromUrl(cMAIN.serverURL
					+ "/DATATabla.aspx?Us=" + DataUtil.encodeValue(cMAIN.user)
					+ "&Pw=" + DataUtil.encodeValue(cMAIN.password)
					+ "&Sis=" + DataUtil.encodeValue(cMAIN.systemId)
					+ "&Tabla=TIPOPRODUCTO&Param=", false);
			cMAIN.progressScreen.appendStatus("[" + cMAIN.productTypes.countRecords() + "]");
			cMAIN.productTypes.reindex();
			cMAIN.progressScreen.setStatus("OBSERVACIONES...");
			cMAIN.observations.importFromUrl(cMAIN.serverURL
					+ "/DATATabla.aspx?Us=" + DataUtil.encodeValue(cMAIN.user)
					+ "&Pw=" + DataUtil.encodeValue(cMAIN.password)
					+ "&Sis=" + DataUtil.encodeValue(cMAIN.systemId)
					+ "&Tabla=OBSERVACION&Param=", false);
			cMAIN.progressScreen.appendStatus("[" + cMAIN.observations.countRecords() + "]");
			cMAIN.observations.reindex();
			cMAIN.progressScreen.setStatus("COND. PAGO...");
			cMAIN.paymentTerms.importFromUrl(cMAIN.serverURL
					+ "/DATATabla.aspx?Us=" + DataUtil.encodeValue(cMAIN.user)
					+ "&Pw=" + DataUtil.encodeValue(cMAIN.password)
					+ "&Sis=" + DataUtil.encodeValue(cMAIN.systemId)
					+ "&Tabla=CONDPAGO&Param=", false);
			cMAIN.progressScreen.appendStatus("[" + cMAIN.paymentTerms.countRecords() + "]");
			cMAIN.paymentTerms.reindex();
			cMAIN.progressScreen.setStatus("TIPO VISITA...");
			cMAIN.visitTypes.importFromUrl(cMAIN.serverURL
					+ "/DATATabla.aspx?Us=" + DataUtil.encodeValue(cMAIN.user)
					+ "&Pw=" + DataUtil.encodeValue(cMAIN.password)
					+ "&Sis=" + DataUtil.encodeValue(cMAIN.systemId)
					+ "&Tabla=TIPOVISITA&Param=", false);
			cMAIN.progressScreen.appendStatus("[" + cMAIN.visitTypes.countRecords() + "]");
			cMAIN.visitTypes.reindex();
			cMAIN.progressScreen.setStatus("PARAMETROS...");

			DataUtil.fetchUrl(cMAIN.serverURL + "/DATATabla.aspx?Us=" + DataUtil.encodeValue(cMAIN.user)
					+ "&Pw=" + DataUtil.encodeValue(cMAIN.password)
					+ "&Sis=" + DataUtil.encodeValue(cMAIN.systemId)
					+ "&Tabla=CONFIGURACION&Param=");
			try {
				if (DataUtil.errorMessage == null) {
					String cfg = DataUtil.response;
					// Drops everything up to the first '#' found from position 1 on; if there is
					// no such '#', indexOf gives -1 and the whole reply is kept.
					cfg = cfg.substring(cfg.indexOf("#", 1) + 1);
					// Each '|'-separated entry is searched for both limit keys; matches go to
					// slots 4 and 5 of settings record 1, which is loaded before it is changed.
					String[] configs = StringUtil.split(cfg, '|');
					SettingsStore settings = new SettingsStore();
					settings.open();
					settings.setRecordId(1);
					settings.load();
					for (int i = 0; i < configs.length; i++) {
						int p = configs[i].indexOf("LIMITEITEM");
						if (p > -1) {
							settings.setValue(4, configs[i].substring(p + 16));
						}
						p = configs[i].indexOf("LIMITEIMPORTE");
						if (p > -1) {
							settings.setValue(5, configs[i].substring(p + 18));
						}
					}
					settings.save();
					settings.close();
					SettingsStore.apply();
					cMAIN.progressScreen.setStatus("OK");
				}
			} catch (Exception e) {
				cMAIN.progressScreen.setStatus("Error");
			}
		} catch (Exception e) {
			return false;
		}

		return true;
	}

	/**
	 * Uploads all stored orders in one session. It builds the order text, opens a session, sends
	 * the escaped text in 150-character chunks, and checks that the server's final count equals
	 * the text length before closing the session and deleting the local orders. Any exception
	 * shows Error de Conexion with the exception text.
	 */
	private void sendOrders() {
		try {
			cMAIN.orderTable.openStore();
			int cant = cMAIN.orderTable.getNumRecords();
			System.out.println("Canti:" + cant);
			// The payload is built once, while the store is open and before any network call, so
			// every chunk sent later comes from this one string.
			String sENVIA = "" + cMAIN.orderTable.buildWsTable();
			cMAIN.progressScreen.setStatus("Abriendo Sesion...");
			
			DataUtil.fetchUrl(cMAIN.serverURL + "/Admin.asmx/SessionOpen?Usuario=" + DataUtil.encodeValue(cMAIN.user)
					+ "&Password=" + DataUtil.encodeValue(cMAIN.password)
					+ "&Sistema=" + DataUtil.encodeValue(cMAIN.systemId));

			String x = DataUtil.response;
			int ini = x.indexOf("tempuri.org") + 14;
			String sesion = "";

			// The session id is the text between a fixed offset after the tempuri.org marker and
			// the next '<'. Parsing it as an int means a non-numeric reply throws into the outer
			// catch.
			sesion = x.substring(ini, x.indexOf("<", ini));
			int cres = Integer.parseInt(sesion);
			cMAIN.progressScreen.appendStatus("" + sesion);
			// A session of -1 is shown as an access error, and nothing is sent.
			if ("-1".equals(sesion)) {
				cMAIN.progressScreen.setStatus("ERROR DE ACCESO!!");
				return;
			}
			x = "";

			cMAIN.orderTable.closeStore();
			cMAIN.progressScreen.setStatus("Pedidos -> " + cant);

			// Escape characters that would break the request query
			sENVIA = sENVIA.replace(' ', '~').replace(':', 'z');
			sENVIA = sENVIA.replace('<', 'w').replace('>', 'x');
			sENVIA = sENVIA.replace('|', 'k').replace('#', 'y');

			cMAIN.progressScreen.setStatus("Enviando " + sENVIA.length() + " bytes");
			int index;
			int indexi = 0;
			// For example, with 400 characters the loop sends 0-150 and 150-300, showing 37% and
			// then 75%, and sends 300-400 as the final chunk. Text of 150 characters or fewer,
			// even empty text, goes out as a single final chunk.
			int maximumLength = sENVIA.length();
			int lenStep = 150;
			int percent = 0;
			float steps = maximumLength;
			boolean done = true;
			while (done) {
				if (indexi + lenStep < maximumLength) {
					index = indexi + lenStep;
					String sSEND = sENVIA.substring(indexi, index);

					DataUtil.fetchUrl(cMAIN.serverURL + "/Admin.asmx/SessionData?data=" + sSEND + "&session=" + sesion);
					x = DataUtil.response;

					indexi = index;
					percent = (int) (indexi / steps * 100);
					cMAIN.progressScreen.replaceLastLine("Enviando " + sENVIA.length() + " bytes " + percent + "%");
				} else {
					String sSEND = sENVIA.substring(indexi);
					DataUtil.fetchUrl(cMAIN.serverURL + "/Admin.asmx/SessionData?data=" + sSEND + "&session=" + sesion);
					x = DataUtil.response;
					// Only the reply to the final chunk is kept in x and checked for the >OK
					// marker.
					if (x.indexOf(">OK") > -1) {
						cMAIN.progressScreen.replaceLastLine("Enviando " + sENVIA.length() + " bytes 100% ");
					}
					done = false;
				}
			}

			done = true;
			int num = x.indexOf(">OK");
			// The number after >OK must equal the full escaped length, which would be 400 in the
			// example above, before the session is closed.
			cres = Integer.parseInt(x.substring(num + 3, x.indexOf("<", num)));

			System.out.println("cres: " + cres + " sENVIA.length():"
					+ sENVIA.length());
			if (cres == sENVIA.length()) {
				cMAIN.progressScreen.appendStatus(" OK");
				// The close call passes the length as Hash. A FIN found after the first character
				// of the reply marks the orders for deletion.
				DataUtil.fetchUrl(cMAIN.serverURL + "/Admin.asmx/SessionClose?Session=" + sesion + "&Hash=" + sENVIA.length());
				if (DataUtil.response.indexOf("FIN") > 0) {
					DataSyncForm.setClearPending(owner, true);
				}
				if (DataSyncForm.isClearPending(owner)) {
					cMAIN.progressScreen.setStatus("Borrando Pedidos");
					// Calls deleteStore repeatedly until one call returns without throwing, then
					// clears the flag, which ends the loop.
					while (DataSyncForm.isClearPending(owner)) {
						cMAIN.progressScreen.appendStatus(".");
						try {
							System.out.println("Borrando Pedidos.");
							cMAIN.orderTable.deleteStore();
							done = true;
						} catch (Exception e) {
							done = false;
							System.out.println("OTRO ERROR: " + e);
						}
						if (done) {
							DataSyncForm.setClearPending(owner, false);
						}
					}
					cMAIN.progressScreen.appendStatus("OK");
				}
				cMAIN.progressScreen.setStatus("Datos Enviados...OK");
				return;
			} else {
				// On a count mismatch the orders stay stored, and the session id is shown.
				cMAIN.progressScreen.setStatus("ERROR:" + sesion);
			}
		} catch (Exception e) {
			cMAIN.progressScreen.setStatus("Error de Conexion.");
			cMAIN.progressScreen.setStatus(e.toString());
			System.out.println("Error EnviaData " + e.toString());
		}
	}
}
