/*
 * Builds the order header form: a numeric customer code with a name line below it, and three
 * pick-list fields for order type, payment condition and visit type, each opening its own
 * T9SearchList. When a list or the customer search returns, showNotify reads cMAIN.pendingAction
 * and copies the chosen text into the matching field. When EntraNuevaV is false and no customer
 * was just found, showNotify instead reloads the header and lines from cMAIN.workingOrder. On OK,
 * ejecutarGuardado copies the fields into cMAIN.workingOrder, and then the detail screen
 * cMAIN.frmPedido2 is shown.
 */
import java.util.Date;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

/**
 * First order screen, covering customer, order type, payment condition and visit. OK saves this
 * header into cMAIN.workingOrder.
 */
public class StartScreen extends PopupChoice implements CommandListener {
	public StartScreen(String title) {
		super(title, App.title);

		//commands
		addCommand(back_Cmd);
		addCommand(action_Cmd);

		cliente = new EditableField("Cliente: ", "",10, TextField.NUMERIC);
		// The customer search screen is shared with the main menu's Clientes entry, so it is
		// created on first use and reused.
		if (cMAIN.frmCliente == null)
			cMAIN.frmCliente = new SearchMenu();
		cliente.setScreens(cMAIN.display, cMAIN.frmCliente);
		add(cliente);

		// tcliente shows the customer name found for the typed code; it is filled by the wheel key
		// or after a search returns.
		add(tcliente)
		;
		LISTATipo = new T9SearchList("Tipo de Pedido", "PED1_CAMPO2");//Select 1 de la Lista
		// "D" is shown for value "1" and "ND" for "2"; "1" is the default, the same as in
		// clearForm.
		String[] lT = {"D", "ND" };
		LISTATipo.replaceItems(lT);
		LISTATipo.setValues(new String[] { "1", "2" });
		LISTATipo.selectByValue("1");
		// The field text is taken from selectedText, so the list selection must be made before
		// this line.
		LISTATipot = new EditableField("Tipo: ", LISTATipo.selectedText, 25, TextField.ANY);
		LISTATipot.setScreens(cMAIN.display, LISTATipo );
		LISTATipot.clearOnEdit = false;
		add(this.LISTATipot);


		//PED1_CAMPO3
		LISTACondVenta = new T9SearchList("Condici\u00f3n de Pago", "PED1_CAMPO3");//Select 1 de la Lista
		// If loading the table fails, the exception is swallowed and the list and field start with
		// whatever selection the list already holds.
		try {
			// loadColumns(0, 1) fills column1Values and column2Values; column2 gives the shown
			// text and column1 the values.
			cMAIN.paymentTerms.loadColumns(0, 1);
			LISTACondVenta.replaceItems(cMAIN.paymentTerms.column2Values);
			LISTACondVenta.setValues(cMAIN.paymentTerms.column1Values);
			LISTACondVenta.selectByValue(""+cMAIN.defaultCondVenta);
		} catch (Exception e) {
		}
		LISTACondVentat = new EditableField("Condici\u00f3n: ", LISTACondVenta.selectedText, 25, TextField.ANY);
		LISTACondVentat.setScreens(cMAIN.display, LISTACondVenta);
		LISTACondVentat.clearOnEdit = false;//para que no se borre al apretar #
		add(this.LISTACondVentat);

		//PED1_CAMPO4
		LISTAVisita = new T9SearchList("Tipo de Visita", "PED1_CAMPO4");//Select 1 de la Lista
		try {
			cMAIN.visitTypes.loadColumns(0, 1);
			LISTAVisita.replaceItems(cMAIN.visitTypes.column2Values);
			LISTAVisita.setValues(cMAIN.visitTypes.column1Values);
			LISTAVisita.selectByValue("0");
		} catch (Exception e) {
		}
		LISTAVisitat = new EditableField("Visita: ", LISTAVisita.selectedText, 25, TextField.ANY);
		LISTAVisitat.setScreens(cMAIN.display, LISTAVisita);
		LISTAVisitat.clearOnEdit = false;//para que no se borre al apretar #
		add(this.LISTAVisitat);

	}

	public void commandAction(Command c, Displayable d) {
		// Handle actions here
		if (c.getCommandType() == Command.BACK) {
			// currentScreen is cleared here and set again by showNotify when this form is shown.
			cMAIN.display.setCurrent(cMAIN.MainMenu);
			cMAIN.currentScreen = null;
		}

		if (c.getCommandType() == Command.OK) {
			//Ejecutar Guardado
			ejecutarGuardado();
			// active is set to false on every OK before the detail screen is shown.
			if(cMAIN.frmPedido2 == null)  cMAIN.frmPedido2 = new DetailScreen();
			cMAIN.frmPedido2.active = false;
			cMAIN.display.setCurrent(cMAIN.frmPedido2);
		}

	}

	/**
	 * Opens the store, then writes the header. paymentCode receives the order type value and
	 * customerName the payment condition value; showNotify reads them back the same way, so both
	 * places must change together.
	 */
	public void ejecutarGuardado()
	{
		Date dt = new Date();

		cMAIN.workingOrder.openStore();

		cMAIN.workingOrder.customerCode = this.cliente.getValue();
		cMAIN.workingOrder.paymentCode  = this.LISTATipo.selectedValue;
		cMAIN.workingOrder.customerName = this.LISTACondVenta.selectedValue;
		cMAIN.workingOrder.orderDate    = dt;
		cMAIN.workingOrder.deliveryDate = dt;
		cMAIN.workingOrder.extra4       = this.LISTAVisita.selectedValue;

		// Only a new order (EntraNuevaV set by cMAIN.openOrder) clears the observation, extras and
		// stored records; later saves keep the lines already entered.
		if (EntraNuevaV) {
		// lo dejamos sin valores para que no pida todo el tiempo la obs.
			cMAIN.workingOrder.observation = "";
			cMAIN.workingOrder.extra1 = "";
			cMAIN.workingOrder.extra2 = "";
			cMAIN.workingOrder.extra3 = "";
			cMAIN.workingOrder.clearRecords();
		}

		// The flag is cleared on the shared cMAIN.frmPedido instance, so the next save and show
		// treat the order as existing.
		cMAIN.frmPedido.EntraNuevaV=false;

		System.out.println("Canti:"+cMAIN.workingOrder.getNumRecords());

	}

	public void keyPressed(int keyCode)
	{
		System.out.println(keyCode);

		super.keyPressed(keyCode);

		// super.keyPressed runs first, so these device key codes act after the focused item has
		// had the key.
		switch (keyCode) {
			case -23:
			case -20: //wHeel Button
			case 20:
				// In edit mode the confirm key empties the code; otherwise the code is looked up
				// and fields[0] is shown as the name, or "NO ENCONTRADO!!!" with negocioFound
				// cleared.
				if (cliente.handled) {
					//exit EDIT or INSERT mode
					if (cliente.editMode == true) {
						cliente.setValue("");
					} else {
						//search negocio
						if (cMAIN.negocioLookup.findByKey(cliente.getValue())) {
							this.tcliente.setText(cMAIN.negocioLookup.fields[0].toString());
							cMAIN.negocioLookup.fields[2].toString();
						} else {
							this.tcliente.setText("NO ENCONTRADO!!!");
							cMAIN.negocioFound = false;
						}

						tcliente.relayout();
					}
				}
				break;
			case -22: //right softKey
				// Soft keys go through commandAction so they act exactly like the Atras and Ok
				// commands.
				commandAction(back_Cmd, this);
				break;
			case -21: //left softKey
				commandAction(action_Cmd, this);
				break;
			case -4:
			case -2:
			case -1:
			case 1:
			case 2:
			case 6:
			case KEY_POUND:
				break;
			default:
				// Unlisted keys return without a repaint; the listed codes fall through to the
				// repaint below.
				return;
		}
		super.repaint();

		return;
	}

	public void showNotify() {

		super.showNotify();
		System.out.println("cMAIN.frmPED1.EntraMenu: " + cMAIN.frmPedido.EntraNuevaV + "  cMAIN.LISTAActual:"
		    + cMAIN.pendingAction);
		try {
			cMAIN.currentScreen = this;

			// The returning screen names itself in pendingAction; it is applied once, reset to
			// null, and the return skips the order reload.
			if (cMAIN.pendingAction != null) {
				// == compares references, so cMAIN.pendingAction must be set to these same literal
				// strings for a branch to match.
				if (cMAIN.pendingAction == "PED1_CAMPO2") {
					this.LISTATipot
							.setValue(this.LISTATipo.selectedText);
				}
				else
				if (cMAIN.pendingAction == "PED1_CAMPO3") {
					this.LISTACondVentat
							.setValue(this.LISTACondVenta.selectedText);
				}
				else
				if (cMAIN.pendingAction == "PED1_CAMPO4") {
					this.LISTAVisitat
							.setValue(this.LISTAVisita.selectedText);
				}
				else
				if (cMAIN.pendingAction == "DTT_NEGOCIOS") {//DTT_NEGOCIOS
					// fields[1] holds the customer code and fields[0] the displayed name.
					this.cliente.setValue(cMAIN.negocioLookup.fields[1].toString());
					this.tcliente.setText(cMAIN.negocioLookup.fields[0].toString());
					cMAIN.negocioLookup.fields[2].toString();
				}
				cMAIN.pendingAction = null;
				return;
			} 

			System.out.println("EntraMenu: " + this.EntraNuevaV + "    NEGO_Encontrado:" + cMAIN.negocioFound);
			if (!this.EntraNuevaV) {
				if (!cMAIN.negocioFound) {
					cMAIN.workingOrder.openStore();
					//Read
					if(cMAIN.workingOrder.readNext()) {//tiene el primer registro el store y los campos llenos
						if (cMAIN.negocioLookup.findByKey(cMAIN.workingOrder.customerCode)) {
							cliente.setValue(cMAIN.negocioLookup.fields[1].toString());
							tcliente.setText(cMAIN.negocioLookup.fields[0].toString());
						}

						System.out.println("----------> "+cMAIN.workingOrder.customerName+" "+cMAIN.workingOrder.paymentCode);
						
						try
						{
						// The index picks come first and the selectByValue calls then set the
						// final choice; if parsing throws, the remaining list restores are skipped
						// but the lines below still load.
						LISTATipo.selectIndex(Integer.parseInt(cMAIN.workingOrder.paymentCode)-1);
						LISTACondVenta.selectIndex(Integer.parseInt(cMAIN.workingOrder.customerName));
						LISTATipo.selectByValue(cMAIN.workingOrder.paymentCode);
						this.LISTATipot
								.setValue(this.LISTATipo.selectedText);
						LISTACondVenta.selectByValue(cMAIN.workingOrder.customerName);
						this.LISTACondVentat
								.setValue(this.LISTACondVenta.selectedText);
						
						// != compares references, so only an extra4 holding the literal ""
						// instance skips the visit restore.
						if (cMAIN.workingOrder.extra4 !="")
							{
							LISTAVisita.selectByValue(cMAIN.workingOrder.extra4);
							this.LISTAVisitat
								.setValue(this.LISTAVisita.selectedText);
							}
						}
						catch (Exception ex)
						{
							
						}
					// The detail list is rebuilt from workingOrder.lines, and each line is
					// recalculated before it is added.
					cMAIN.frmPedido2.resetItems();
					for (int i=0;i< cMAIN.workingOrder.lines.size();i++)
					{
						OrderLine record = (OrderLine) cMAIN.workingOrder.lines.elementAt(i);
						System.out.println("Cantidad: "+record.quantity);
						record.recalculate();
						cMAIN.frmPedido2.addItem(record);
					}

					}
				}
			}
			// Cleared after every show that reaches here, so a found customer blocks the reload
			// only once.
			cMAIN.negocioFound = false;
		} catch (Exception le) {
			System.out.println("Error shownotify :" + le);
		}
		System.out.println("SHOWNOTIFY");
	}

	/**
	 * Restores defaults: type "1", condition defaultCondVenta, visit "0", and focus on the customer
	 * field.
	 */
	public void clearForm() {
		try {
			cliente.setValue("");
			tcliente.setText("");

			// itemForm is created on first use so that its item fields can be reset along with the
			// header.
			if (cMAIN.itemForm == null)
				cMAIN.itemForm = new ItemSelectionForm();
			cMAIN.itemForm.resetItemFields();
			LISTATipo.selectByValue("1");
			this.LISTATipot.setValue(this.LISTATipo.selectedText);

			LISTACondVenta.selectByValue(""+cMAIN.defaultCondVenta);
			this.LISTACondVentat
					.setValue(this.LISTACondVenta.selectedText);

			LISTAVisita.selectByValue("0");
			this.LISTAVisitat
					.setValue(this.LISTAVisita.selectedText);
			selectItem(this.cliente);

		} catch (Exception le) {
			System.out.println("Error en LIMPIA frmPedido1: " + le.toString());
		}
	}

	public EditableField cliente;//cliente
	public EditableField LISTATipot;//TIPO DE PEDIDO
	public EditableField LISTACondVentat;//CONDICION DE PEDIDO
	public EditableField LISTAVisitat;//VISITA
	private TitleBar tcliente = new TitleBar(null, "");

	public T9SearchList LISTATipo;
	public T9SearchList LISTACondVenta;
	public T9SearchList LISTAVisita;
	/**
	 * True marks a new order; cMAIN.openOrder sets it and ejecutarGuardado clears it.
	 */
	public boolean EntraNuevaV = false;
	public boolean Form_Enabled = true;
	/**
	 * commandAction tests the command types BACK and OK, not these objects.
	 */
	private Command back_Cmd = new Command("Atras", Command.BACK, 0);
	private Command action_Cmd = new Command("Ok", Command.OK, 1);
}
