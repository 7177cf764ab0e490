/*
 * A full-screen product picker. populateCells fills celdas from a products index with two cells
 * per row: a name-and-stock cell and an empty quantity cell. paint then draws a header, a
 * scrolling grid and a footer for the selected row. rowSel and colSel are 1-based positions moved
 * by keys, and dibujarGrilla turns them into posSel, the 0-based cell index read by the footer and
 * the quantity entry. Digit keys type a quantity and store the line total in that cell's price.
 * Key -21 sends each row with a quantity to cMAIN.frmPedido2 as an OrderLine. populateCells must
 * run before the first paint, since registros starts above zero and the footer indexes celdas.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class ProductCanvas extends Canvas {  

	public boolean shown;
	public int colorTexto = 0;
	public int colorFondo = 0xf8f8f8;
	public int colorSel = 0xf9df98;
	public int colorBorde = 0xaaaaaa;
	public int colorCab = 0xf05721;
	public int colorBordeSel = 0xfc7d01;
	public String strSel = "";
	public String strTit = "";
	 
	public int ancho, alto;
	public int anchoCol, altoFila;
	public int columnas = 2;
	public int filasVisibles = 9;
	public int padding = 2;
	public int sep = 9;
	/**
	 * Cells per data row; populateCells sets it to 2. Every index below is row * celds + column.
	 */
	public int celds = 10;
	/**
	 * Number of data rows, and the upper bound for rowSel.
	 */
	public int registros = 20;
	public int sbWidth = 16;
	public int altoHead = 15;
		 
	/**
	 * colSel and rowSel are 1-based. posSel is the 0-based celdas index of the cell drawn as
	 * selected, and dibujarGrilla sets it.
	 */
	public int colSel = 1;
	public int rowSel = 1;
	public int posSel = 1;
	/**
	 * 1-based screen position of the selection. It stops at the last visible row or column while
	 * the grid scrolls.
	 */
	public int xMovil=1, yMovil=1; 	
	public int numcels = 0; 
	public Cell[] celdas = null;
	public String productID = "";
	public float tasacambio = Float.parseFloat("0.0" );
	public int colores[] = { 
		16777215, 0, 10040064, 3355392, 13056, 13158, 128, 3355545, 3355443, 8388608, 16737792, 8421376,
		32768, 32896, 255, 6710937, 8421504, 16711680, 16750848, 10079232, 3381606, 3394764, 3368703, 8388736,
		9868950, 16711935, 16763904, 16776960, 65280, 65535, 52479, 10040166, 12632256, 16751052, 16764057,
		16777113, 13434828, 13434879, 10079487, 13408767, 16777215
	};
            public boolean pendentes = false;
            public boolean modo = false;
            /**
             * Digits typed so far for the selected quantity cell.
             */
            public String val = "";
            private int key = 0;
            private int prekey = 0;
	    /**
	     * Pixel widths of the two columns: 80% and 20% of the screen width.
	     */
	    private int [] dim;        
 	    public String columTit[] = 
				{"Producto", "C." }; 
      
	        public class Cell {
                public int code;
                public String text;
                public int color;
                public int column;
                public String price;
                public String productCode;
                
                public String toString() {
                    // Packs column|code into one char, then the price length as a char, then the
                    // price, so the price can be read back without a separator. A price of "12.5"
                    // gives a length char of 4.
                    String retVal =  "" + (char)(short)(column | code);
                    retVal += "" + (char)price.length();
                    retVal += "" + price;
                    return retVal;
                }
            }

	public ProductCanvas( ) {

		setFullScreenMode( true ); 
		ancho = getWidth() ;
		alto = getHeight();
                System.out.println( "alto: " + alto + " ancho:" + ancho );            
                            
                // Example: a 320-pixel-high screen gives 21 slots of altoHead and a row pitch of
                // (320 - 15) / 21 = 14, then 19 visible rows after padding. A height under
                // altoHead makes filasVisibles 0, and the division throws.
                filasVisibles = alto / altoHead;
                altoFila = (alto - altoHead) / filasVisibles;
                filasVisibles -= padding;
                
             dim = new int[ 2 ];
                double prop = 0.8;
                // On a 240-pixel-wide screen the product column is 192 pixels and the quantity
                // column 48.
                dim[ 0 ] = (int)(ancho*prop);
                prop = 0.2;
                dim[ 1 ] = (int)(ancho*prop);
	}	
 
	 /**
	  * Recomputes the rows and the column widths in dim as the constructor does.
	  */
	 public void sizeChanged ( int w, int h ) 
	   {
             System.out.println( "alto h: " + h + " ancho w:" + w );
               this.ancho = w;
               this.alto = h;

                filasVisibles = alto / altoHead;

                altoFila = (alto - altoHead) / filasVisibles;
                filasVisibles -= padding;
                dim[ 0 ] = (int)(ancho*0.8);
                dim[ 1 ] = (int)(ancho*0.2);
             
		repaint();
	   }
         
	/**
	 * Order matters: dibCab sets the font used afterwards, and dibujarGrilla sets posSel, which
	 * dibujarFooter then reads.
	 */
	public void paint(Graphics g) {
		g.setColor(colorFondo);
		g.fillRect(0, 0, ancho, alto);
			 
		dibCab( g );
		dibujarGrilla(g);
                dibujarFooter(g);
                 
	}
        private void dibujarFooter ( Graphics g ) {
             // The footer box starts just below the grid. With 19 rows of 14 pixels it starts at
             // 282 and fills to the bottom.
             int finMatriz = (filasVisibles+1)*altoFila;
             g.setColor( 0xdbdbdb );
             g.fillRect( 0, finMatriz + 2,
                    ancho - 1, (alto - finMatriz) - 3 );
                // With no product rows there is no line to show.
                if ( registros == 0 ) return;
                // Integer division rounds posSel down to the start of its row: with 2 cells per
                // row, posSel 5 gives 4, the product cell, and pos + 1 is the quantity cell.
                int pos = posSel/ celds * celds;
                // The "0" prefix lets an empty quantity parse as 0, and "3" parse as 03, that is
                // 3.
                float cantidad = Float.parseFloat( "0"+ celdas[ pos + 1 ].text );
                float tasa = Float.parseFloat( "0");
                float valorUnitario = 0;
                if ( tasa > 0 ) valorUnitario = tasa;
                else {
                    String price = celdas[ pos ].price;                    
                valorUnitario = Float.parseFloat( "0"+price.replace(',','.'));
                }
                String tot = cMAIN.formatNumber( cantidad*valorUnitario, 2 );
                
                String desc = celdas[ pos ].text;
                try {
                // The text is name, blank, stock, so the part after the first blank is shown. With
                // no blank past index 0, desc stays whole.
                int i = desc.indexOf(" ");
                if ( i > 0 )
                   desc = desc.substring( i+1 );
                else 
                   desc.substring( 6);
                   
                } catch ( Exception e ){
                }
                String linea = "";
                
                linea =  desc + " ($"+valorUnitario+") [ "+ (int)cantidad+" ] "
                 +tot;
                             
                String[] lines = new String[ linea.length() ];
                lines[0] = linea.trim();
                Font font = g.getFont();
                // A line wider than the screen less 7 pixels is cut into pieces of at most that
                // width. There is a slot for each character, so every piece has one.
                if ( font.stringWidth( linea ) > (ancho - 7) ) {
                    
                    // split the line wherever it gets wider than the screen
                    int j =0;                               
                    int i =0;
                    int li =0;
                    // Chars j to i - 1 are measured. Once they are too wide, the piece ends before
                    // char i - 1, which starts the next piece, and the last piece runs to the end
                    // of the line.
                    for ( i=1; i < linea.length(); i++ ) {
                        if (font.substringWidth(linea, j, i - j)> (ancho - 7)) {
                            lines[li]=linea.substring(j, i - 1);
                            li++;
                            j = i-1;
                        }
                    }
                    lines[li]=linea.substring(j, i - 0);
                }

                g.setColor( this.colorTexto );
                 // Pieces are stacked one row pitch apart from the top of the footer box.
                 for ( int li=0; li < lines.length; li++ ) {
                    if ( lines[ li ] == null) break;
                    g.drawString( lines[li],
                    		3, finMatriz+2+(li* altoFila ), Graphics.LEFT | Graphics.TOP);
                 }
                // The outer border, an inner grey border and white lines along the inner bottom
                // and right edges frame the footer.
                g.setColor(this.colorBorde);
                g.drawRect( 0, finMatriz + 2,
                    ancho - 1, (alto - finMatriz) - 3 );

                g.setColor(0x888888 );
                g.drawRect( 1, finMatriz + 3,
                    ancho - 3, ((alto - finMatriz) - 3)-2 );
                
                g.setColor(0xffffff);
                g.drawLine( 2, alto - 2, ancho - 3,alto -2 );
                g.drawLine( ancho - 3, finMatriz + 4,ancho - 3,alto -2 );

                                
        }
	private void dibujarGrilla( Graphics g ) {
            // fini is the first data row on screen. The grid scrolls only once rowSel passes the
            // visible rows, which keeps the selection on the last visible row. With 19 rows and
            // rowSel 25, fini is 6 and yMovil is 19, so screen row 18 shows data row 24, which is
            // rowSel - 1.
            int fini = rowSel - filasVisibles;
            if ( fini < 0 ) fini = 0; 
            
            // ncel does the same for columns; while colSel is at most columnas it is 0.
            int ncel = colSel - columnas;
            if ( ncel < 0 ) ncel = 0;                
                 
                if ( colSel > columnas ) 
                        xMovil = columnas;
                else xMovil = colSel;
                if ( colSel == 0 ) xMovil = 1;

                if ( rowSel > filasVisibles ) 
                        yMovil = filasVisibles;
                else yMovil = rowSel;
                if ( rowSel == 0 ) yMovil = 1;
                 
                int x = 0;
                sbWidth = 0;
                for ( int r=0; r<filasVisibles; r++ ) {
                    for ( int c=0; c < columnas; c++ ) {
                        // Cells past the end of celdas, or null ones left by skipped rows, throw
                        // and are not drawn, so short lists leave background below the last row.
                        try {
                      		int celda = ((fini)*celds )+ ncel + (r*celds)+c;                    		
                                int borde = colorBorde;
                                
                        	// Only the selected cell gets the selection colours, and its index
                        	// becomes posSel.
                        	if ( ((yMovil-1)==r) && ((xMovil-1)==c) ) {
                            	  g.setColor(colorSel);                            	              
                                  borde = colorBordeSel;
                            	  posSel = celda;
                            }
                        	else g.setColor(celdas[celda].color);

                        // Column 0 text is left-aligned. Other columns add up the widths in dim
                        // and right-align their text at the cell's right edge.
                        if ( c == 0 ) {
                                x = 0;
                            	// Rows are altoFila apart, but each cell is altoHead tall.
                            	g.fillRect( x, altoHead + r*altoFila-1, dim[c], altoHead);                    		
                                g.setColor(0x555555);                    		
                            	g.drawString( celdas[celda].text,  1, altoHead + r*altoFila-2,  Graphics.LEFT | Graphics.TOP);
                                g.setColor(borde);
                            	g.drawRect( x, altoHead + r*altoFila-1, dim[c], altoHead );                                    
                        } else {
                                x += dim[c-1];
                            	g.fillRect( x, altoHead + r*altoFila - 1, dim[c] , altoHead);
                                g.setColor(0x555555);
                            	g.drawString( celdas[celda].text,  x + dim[ c ] -1, altoHead + r*altoFila-2,  Graphics.RIGHT | Graphics.TOP);
                                g.setColor(borde);
                            	g.drawRect( x, altoHead + r*altoFila -1,  dim[c],altoHead );
                             }
                        } catch ( Exception e ) {
                        }
                    }
                }
	}

      private void dibCab ( Graphics g ) { 
		g.setColor(colorBorde);
		// The font is set on g and stays in effect for the grid and footer drawn after this in
		// paint.
		Font fuente = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL );
		g.setFont(fuente);
		anchoCol = (ancho -sbWidth)/columnas;
                int x =0;
                g.setColor(colorCab); 
                g.fillRect( 0, 0, ancho, altoHead);
                // Each title is centered over its column using the same dim widths as the grid, so
                // columTit needs one title per column.
                for (int i=0; i < columnas; i++ ) {
                     if ( i==0 )  x = 0;
                     else x += dim[i-1];
                    g.setColor(colorFondo);
                    g.drawString( columTit[ i ], x+(dim[i]/2), -1,  Graphics.HCENTER | Graphics.TOP);
                    g.setColor(colorBorde);
                    g.drawRect( x, 0,  dim[i], altoHead);                    
                }

	}
 
                
      /**
       * Holding down or up moves filasVisibles - 1 rows at a time and wraps. With 50 rows, 19
       * visible and rowSel 45, down gives 63, which passes registros and wraps to 1.
       */
      public void keyRepeated(int keyCode) { 
        System.out.println( "REPEATED: "+ keyCode );
          switch ( keyCode ) {
                case -11: 
                case -6:
                case +6:            
		    rowSel += filasVisibles -1;
		    if ( rowSel > registros  ) rowSel = 1;
		    break;
                 
                case -10: 
                case -1: 
                case +1:
                    rowSel -= filasVisibles -1;
		    if (rowSel <= 0  ) rowSel = registros;
		    break;                 
          } 
         super.repaint();
      }  

	public void keyPressed(int keyCode) {
		System.out.println(keyCode);
                this.prekey = key;
                this.key = keyCode;
                // Converts the 1-based selection to a 0-based index, (rowSel - 1) * celds + colSel
                // - 1: row 3, column 2 gives 5. It uses the selection from before this key moves
                // it.
                int pos = (((rowSel*celds) + colSel)-celds)-1;
		switch (keyCode) {                    
                case -22:
                case 22: 
                  // Returns to the previous screen on cMAIN.screenStack. Returning here skips the
                  // val reset and repaint below.
                  cMAIN.display.setCurrent( ( Displayable )cMAIN.screenStack.pop());
                  cMAIN.commandos = null;
                  return;
                case -21:
            	  // Order lines are saved before the order form is shown.
            	  grabaProductos();
                  cMAIN.commandos = null;
           	 cMAIN.display.setCurrent( cMAIN.frmPedido2 );
                  break;
		case -20:
		case 8: 
                case 20: 
                    pendentes = true;
                    break;                    
                case -13:
                case -2:
                case +2:
                    // Left and right wrap within 1..celds; up and down wrap within 1..registros.
                    colSel--;
                    if ( colSel == 0 ) colSel = celds;
                    break;    
                case -12:
                case -5:
                case +5:
                    colSel++;
                    if ( colSel > celds ) colSel = 1;
                    break;               
                case -11:
                case -6:
                case +6:            
            		rowSel++;
            		if ( rowSel > registros  ) rowSel = 1;
                    break; 
                case -10:
                case -1:
                case +1: 
                    rowSel--;
                    if (rowSel == 0  ) rowSel = registros;
                    break;                     
                // KEY_POUND clears the selected value cell; the product column (1) can't be cleared.
                case KEY_POUND:
                	if ( colSel > 1 && registros > 0 ) {
        			celdas[ pos ].text = "";
        			celdas[ pos ].price = "";
        		}
                		
                	break;
                default:
                    if ( registros == 0 ) return;
                    boolean pulsado = false;
                    // Digits, and one decimal point entered with KEY_STAR, go into val only in value
                    // columns. val builds up across keys and is cleared by any other handled key.
                    if ( keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9 && colSel > 1 ) {
                        // MIDP key codes for the number keys equal the digit characters, so the
                        // cast appends the digit itself.
                        val += (char)keyCode;
                    		System.out.println( "X:"+colSel+"  Y:"+rowSel+"  pos:" +pos );
                        pulsado = true;
                    } else if ( colSel != 1 && keyCode == KEY_STAR && colSel > 1 && val.indexOf(".") == -1 ) {
                            if ( val.equals("")) val = "0";
                    		val += ".";
                        pulsado = true;
                    }
                    if ( pulsado ) {
                        val = val.replace( ',', '.');
                        celdas[ pos ].text = val;
                        // A trailing point gets a "0" appended for parsing, so "3." reads as 3.0.
                        String temp = "";
                        if ( val.endsWith( "."))
                             temp = "0";
                        // The quantity cell's price holds the line total: val "2" with a unit
                        // price of "1,5" stores "3.0".
                        int pos0 = posSel / celds *celds;
                        float valorUnitario = Float.parseFloat("0" + celdas[ pos0 ].price.replace( ',','.') );
                        float total = Float.parseFloat( "0" + val + temp ) * valorUnitario;
                        celdas[ pos ].price = "" + total;                        
                        super.repaint();
                    }
                    // Returning skips the val reset, so the next digit extends the same number. A
                    // key that is neither a digit nor a usable '*' also leaves val as it is.
                    return;
		}
		val = "";
                super.repaint();
	}
	
	private void grabaProductos () {
		
            // An exception, such as one from a null cell left by a skipped row, ends the whole
            // loop; lines already added stay in the order.
            try {
           // numFilas is the number of product rows.
           int numFilas = celdas.length / celds;
           System.out.println( "GrabaProductos 1 Cantidad de CELDAS:"+celdas.length + " rowsVis:"+filasVisibles+" canti:"+numFilas );
          for ( int r=0; r < numFilas; r++ ) {
          int pos = r * celds;
          System.out.println( "r:"+r+" pos:"+pos);
        // desc is the full name-and-stock text, not the shortened footer text. Concatenating with
        // "" turns a null field into "null".
        String desc = ""+celdas[ pos ].text;
        String price = ""+celdas[ pos ].price;
        System.out.println( "1111");
        String idProd = ""+celdas[ pos ].productCode;
        String cantidad = ""+celdas[ pos + 1 ].text;
        System.out.println( "222222");
        // Only rows with a quantity entered become order lines. Each line goes through both
        // addItem and saveItem.
        if ( !cantidad.equals("")) {
          OrderLine ol = new OrderLine( idProd, desc, price, cantidad, "0", "0", "0");
          cMAIN.frmPedido2.addItem( ol );          
          cMAIN.frmPedido2.saveItem( ol, 0L, cMAIN.frmPedido2.labels.length);          
        }
	}	
        
        
            } catch ( Exception e ) {
                System.out.println( "Error GrabaProductos: " + e );                
                }
	}
         
	public boolean shownDummyGuard;

	public void showNotify() {
            // MIDP calls showNotify and hideNotify as the canvas comes on and off the screen, so
            // shown tracks that.
            shown = true;
        }


	public void hideNotify() {
            
            try {
                shown = false;            
            } catch ( Exception e ) {}
            
        }	
        
	/**
	 * inxsel picks one of cMAIN.products.indexes, and whereValue is the value looked up in it.
	 * Each Integer in the result is a record position read with readPosition, whose fields 0, 1, 3
	 * and 7 give code, name, stock and price. rowSel and colSel are not reset here.
	 */
	public void populateCells ( int inxsel, Object whereValue ) {
        System.out.println( "inxsel:" + inxsel + "  valor:" + whereValue );
		try {
        		Vector v = cMAIN.products.indexes[ inxsel ].getValues( whereValue );

        // Sets two cells per row; rows that fail to read are skipped, and registros is then set to
        // the rows read, so the null cells left at the end of the array are never selected.
        celds = 2;
        registros = v.size();
         numcels = celds * registros;
         celdas = new Cell[ numcels ];
        	int cc = 0;
        	int fila = 0;
                for ( int i = 0; i < v.size(); i++ ) {
    			if ( !cMAIN.products.readPosition( ((Integer)v.elementAt(i)).intValue() ) ) 
    			continue;
                String productCode = cMAIN.products.fields[ 0 ].toString();
                String nombre = cMAIN.products.fields[ 1 ].toString().toLowerCase();
                String stock = cMAIN.products.fields[ 3 ].toString();
                String price = cMAIN.products.fields[ 7 ].toString();
                // Prices are stored with a decimal point, so Float.parseFloat in the footer and
                // key handler can read them.
                price = price.replace(',','.');
                celdas[ cc*celds ] = new Cell();
                celdas[ cc*celds ].text = nombre+" " + stock;
                celdas[ cc*celds ].price = price;
                celdas[ cc*celds].productCode= productCode;
                // fila is not changed in this loop, so each cell takes colores[0] and column 0.
                celdas[ cc*celds ].color = colores[ fila ];
                celdas[ cc*celds ].column = fila;   
                Cell cel = new Cell();
                cel.text = "";
                cel.price = "";
                cel.color = colores[ fila ];
                cel.column = fila;                                               
 		celdas[ cc*celds + 1] = cel;                  
                cc ++;

                 }
                registros = cc;
        } catch ( Exception e ) {
        System.out.println( e );
        }
        
	}
}
