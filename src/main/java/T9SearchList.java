import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

/*******************************************************************************
    Lista con busqueda por teclado numerico (estilo T9)
*******************************************************************************/

public class T9SearchList extends BaseScreen implements CommandListener
{
    /**
     * Values parallel to the list rows: rowValues[i] is the value for row i, which is why every
     * rebuild of the rows must keep this array in step.
     */
    private String[] rowValues;
    public String screenId = "";

	public String selectedText;
	public String selectedValue;
	 private static String lastValue;

    private Command  backCommand = new Command( "Atras", Command.BACK, -1 );

	/**
	 * Indexed by digit: entry k holds the characters that key k cycles through, in press order.
	 */
	static String[] keyLetters = 
	{	"0 ",
		"1.,!?:/@_-+",
		"ABC2",
		"DEF3",
		"GHI4",
		"JKL5",
		"MNO6",
		"PQRS7",
		"TUV8",
		"WXYZ9"
	};
	/**
	 * lastKeyIndex -1 means no digit key has been pressed yet; letterIndex is the position within
	 * that key's characters.
	 */
	private int lastKeyIndex = -1, letterIndex = 0;
	private int lastKey;

    public T9SearchList( String title, String id )
    {
        super( title, Choice.IMPLICIT );
        screenId = id;
        setCommandListener( this );
        addCommand( backCommand );
   	}

	/**
	 * Repeated presses of one digit key step through its characters and select the first row
	 * starting with the current one; the match is case-sensitive, so rows starting with lowercase
	 * letters are never reached by letter keys.
	 */
	public void keyPressed(int keyCode)
	{
		System.out.println(keyCode);
		lastKey = keyCode;

    	super.keyPressed(keyCode);

		// Digit keys report their character code, so '0'..'9' map to 0..9 and any other key falls
		// outside the range.
		int keyIndex = keyCode-'0';

		if (keyIndex >= 0 && keyIndex < 10) {
			// Saca los caracteres de las teclas.
			String keyValues = keyLetters[keyIndex];
			// Pressing a different key restarts its cycle at the first character.
			if (keyIndex != lastKeyIndex) {
				letterIndex = 0;
			}
			lastKeyIndex = keyIndex;

			System.out.println(keyValues+" "+keyValues.charAt(letterIndex));

			for(int i=0;i<size();i++)
			{
				if(getString(i).startsWith(""+keyValues.charAt(letterIndex)))
				{
					selectIndex(i);
					break;
				}
			}

			// Advanced after the search, so the next press of the same key tries the next
			// character, wrapping after the last (e.g. "ABC2": A, B, C, 2, A).
			letterIndex++;
			if (letterIndex == keyValues.length())
				letterIndex = 0;

		}

		switch(keyCode)
		{
			// Tecla soft: vuelve atras
			case -21:
				// Soft key -21 also leaves lastKey negative, which commandAction requires before
				// it acts.
				this.commandAction(backCommand,this);
				break;
			default:
				break;
		}


	}

	public T9SearchList( String title, String id, RecordTable table, int showField, int valueField, boolean isMultiplanta )
	{
		this( title, id );

        // The record count sizes rowValues; the i < fil checks keep writes inside the array if more
        // rows are read than were counted.
        int fil = table.countRecords();
	    int i = 0;
	    rowValues = new String[ fil ];

	    table.rewind();
	    if(!isMultiplanta)
	    {
		    while ( table.readNext() )
		    {
		        append( table.fields[ showField ].toString(), (Image) null );

		        if ( i < fil )
		        {
		            rowValues[ i ] = table.fields[ valueField ].toString();
		        }
		        i++;
		    }
		}
		else
		{
		    // Display text and value are joined with '|' so that sorting by display text carries
		    // each value along with its row; they are split apart again after the sort.
		    while ( table.readNext() )
		    {
		    	if ( i < fil )
		        {
		            rowValues[ i ] = table.fields[ showField ].toString()+"|"+table.fields[ valueField ].toString();
		        }

		      i++;
		    }
		    //Ordena los registros
		    ObjectSorter.sort(rowValues);
		    //Muestra los valores y los guarda para devolver
		    for(int k=0;k<rowValues.length;k++)
		    {
		    	String[] temp = StringUtil.split(rowValues[k],'|');
		    	append(temp[0],(Image) null);
		    	rowValues[k] = temp[1];
		    }
		}


	}

	public T9SearchList( String title, String id, RecordTable table, int showField, int valueField )
	{
		// Single-floor layout by default.
		this( title, id, table,showField, valueField, false  );
	}

	public T9SearchList(String title, String id, RecordTable table)
	{
		// Defaults: field 1 is shown, field 0 is the value.
		this( title, id, table,1, 0  );
	}

	public void replaceItems( String[] itemsIn )
	{
 	   // Size is taken once because each delete(0) shrinks the list.
 	   int rowCount = size();
 	   for ( int i = 0; i < rowCount; i++ )
 	   {
 	   	delete(0);
 	   }
 	   for ( int i = 0; i < itemsIn.length; i++ )
 	   {
 	        append( itemsIn[ i ], (Image) null );
 	   }
	}

	/**
	 * Rows are not touched here; callers set values before replacing rows so both stay parallel.
	 */
	public void setValues( String[] values )
    {
        rowValues = values;
    }

    public void selectIndex( int index )
    {
        setSelectedIndex(index,true);
    }

    public void selectByValue( String value )
    {
        if ( value == "" )
        {
        	selectedText = "";
        	selectedValue = "";
            setSelectedIndex(-1,true);
        }
        else
        {
            int i = 0;
            // Linear search for the row whose value equals the argument; the row index and the
            // rowValues index are the same.
            for ( ; i < rowValues.length; i++ )
            {
                if ( rowValues[ i ].equals( value ) )
                {
                    break;
                }
            }
            // No row holds the value: the selection stays as it was.
            if ( i == rowValues.length )
            {
                return;
            }
            selectedText = getString(i);
            selectedValue = rowValues[i];
            System.out.println("-->"+i+" Texto:"+selectedText+"   Valor:"+selectedValue);

            setSelectedIndex( i,true );
        }
    }

    public void commandAction(Command c, Displayable d)
    {
    	System.out.println("Comando:"+c.getCommandType());
    	System.out.println("SEL:"+getSelectedIndex());
        System.out.println("_lastKey:"+lastKey);
        // Acts only for this screen and only when the last key code was negative (soft keys such
        // as -21); a command fired right after a digit key press is ignored.
        if (d == this && lastKey < 0)
        {
        	if (c.getCommandType() == Command.BACK)
        	{
        		cMAIN.display.setCurrent((Displayable)cMAIN.screenStack.pop());
        		cMAIN.pendingAction = null;
        	}
	        if (c.getCommandType() == Command.SCREEN)
	        {
	        	// Pushed before moving on so that Back can pop back to this list.
	        	cMAIN.screenStack.push(d);
	          String selectedName = getString(getSelectedIndex());
	          String selectedId =rowValues[getSelectedIndex()];
			System.out.println("Texto: "+selectedName);
			System.out.println("Valor: "+selectedId);

	        // -1 means no drill-down. Below 10 loads cMAIN.products with this index, 10..99 loads
	        // cMAIN.negocioLookup with next-10, and 100 and up opens the product grid with
	        // next-100.
	        int next = -1;

	        // screenId is compared by reference, so it must be the same string literal that was
	        // passed to the constructor.
	        if (screenId == "DTT_MARCAS") next = 0;
	        else if (screenId == "DTT_GRILLA_SECTORPROD") next =101;
	        else if (screenId == "DTT_GRILLA_TIPOPROD") next =102;
	        else if (screenId == "DTT_SECTOR") next =1;
	        else if (screenId == "DTT_TIPOPRODUCTO") next =2;
	        else if (screenId == "DTT_LOCALIDADES") next =10;
	        else if (screenId == "DTT_PRODUCTOS")
	        {
	          // The info screen is created once and reused.
	          if (cMAIN.datosScreen == null) { cMAIN.datosScreen = new ArticleList("Datos"); }
	          if(cMAIN.products.findByKey(selectedId))
	          {
	            cMAIN.datosScreen.setItemsFromText(cMAIN.products.joinFieldsOptionalNames("|",true));
	          }
	          else
	          {
	            cMAIN.datosScreen.setItemsFromText( selectedName + "|Codigo:" + selectedId + "|No Encontrado." );
	          }
              cMAIN.datosScreen.mode = 2;
	          cMAIN.pendingAction = screenId;
	          cMAIN.display.setCurrent(cMAIN.datosScreen);
	        }
	      else if (screenId == "DTT_NEGOCIOS")
	          {
	          if (cMAIN.datosScreen == null) { cMAIN.datosScreen = new ArticleList("Datos"); }
	          if(cMAIN.negocioLookup.findByKey(selectedId))
	          {
	            cMAIN.datosScreen.setItemsFromText(cMAIN.negocioLookup.joinFieldsOptionalNames("|",true));
	          }
	          else
	          {
	            cMAIN.datosScreen.setItemsFromText( selectedName + "|Codigo:" + selectedId + "|No Encontrado." );
	          }
              cMAIN.datosScreen.mode = 1;
	          cMAIN.pendingAction = screenId;
	          cMAIN.display.setCurrent(cMAIN.datosScreen);
	          }
	        else if (screenId == "PED1_CAMPO2" || screenId == "PED1_CAMPO3" || screenId == "PED1_CAMPO4")
	        {
	          selectedText = selectedName;

	          selectedValue = selectedId;
	          cMAIN.pendingAction = screenId;
	          cMAIN.display.setCurrent(cMAIN.frmPedido);
	        }
	        else if (screenId =="ITEM_UNIDAD" || screenId == "ITEM_PRECIO")
	        {
	          selectedText = selectedName;
	          selectedValue = selectedId;
	          cMAIN.pendingAction = screenId;
	          cMAIN.display.setCurrent(cMAIN.itemForm);
	        }
	        else if (screenId == "CONF_VERFISTOCK")
	        {
	          selectedText = selectedName;
	          selectedValue = selectedId;
	          cMAIN.pendingAction = screenId;
	          // back to the form, not a drill-down: the list leaves the stack as it found it, so the
	          // form's OK/Back pops the screen that opened it
	          cMAIN.screenStack.pop();
	          cMAIN.display.setCurrent(cMAIN.frmPrefs);
	        }


	        if(next < 10 && next != -1)
	        {
	            if(cMAIN.LISTAProducto == null)
	            {
	                cMAIN.LISTAProducto = new T9SearchList(selectedName,"DTT_PRODUCTOS");
	            }
	            // Reloads unless the selected id is the same String reference that was loaded last
	            // time, by this list or another (the loaded rows are shared).
	            if(lastValue != selectedId)
	            {
	                cMAIN.products.loadByIndex(next,selectedId,0,1);
	            }
	            lastValue = selectedId;
	            cMAIN.LISTAProducto.setTitle(selectedName);
	            // Values are set before rows so that rowValues stays parallel to the new rows.
	            cMAIN.LISTAProducto.setValues(cMAIN.products.column1Values);
	            cMAIN.LISTAProducto.replaceItems(cMAIN.products.column2Values);
	            cMAIN.display.setCurrent(cMAIN.LISTAProducto);
	        }
	        else if(next >= 10 && next < 100 && next != -1)
	        {
	            if(cMAIN.LISTANegocio == null)
	            {
	                cMAIN.LISTANegocio = new T9SearchList(selectedName,"DTT_NEGOCIOS");
	            }
	            if(lastValue != selectedId)
	            {
	                cMAIN.negocioLookup.loadByIndex(next-10,selectedId,1,0);
	            }
	            lastValue = selectedId;
	            cMAIN.LISTANegocio.setTitle(selectedName);
	            cMAIN.LISTANegocio.setValues(cMAIN.negocioLookup.column1Values);
	            cMAIN.LISTANegocio.replaceItems(cMAIN.negocioLookup.column2Values);
	            cMAIN.display.setCurrent(cMAIN.LISTANegocio);
	        }
	    else if(next >= 100 && next != -1)
	        {
	          // Muestra la grilla de productos
	            lastValue = selectedId;
	            // A new grid is built on every selection.
	            cMAIN.productGrid = new ProductCanvas();
	            cMAIN.productGrid.populateCells(next-100,selectedId);
	            cMAIN.display.setCurrent(cMAIN.productGrid);
	        }
	      }
	    }
	}
}
