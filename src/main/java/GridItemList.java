/*
 * Lays out, paints and moves focus through the children of a FormItem, stacked as a list or in a
 * grid whose column count and width rule come from a style. measure must run before painting and
 * key handling, since it stores the container and fills columnWidths, rowHeights and each child's
 * origin, which both later read. paintItems draws each child meeting the clip rectangle except the
 * one at focusIndex, then draws tailItem, if set, last in that child's place. Arrow keys go
 * through findItemForKey and moveSelection, which skip children whose appearanceMode is 0 and hand
 * the new index to the container's focus method.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class GridItemList  extends LayoutItem{
	public int layoutMode =LAYOUT_LIST;
	private static final int LAYOUT_LIST=0;
	private static final int LAYOUT_EQUAL_COLUMNS=1;
	private static final int LAYOUT_CONTENT_COLUMNS=2;
	private static final int LAYOUT_FIXED_COLUMNS=3; //columnas indicadas
	public boolean wrapAround=true;
	public int columns;   //columnas
	public int[] columnWidths;
	public int[] rowHeights;
	public FormItem container;
	public int focusIndex=-1;
	public boolean dirty2;
	public boolean enabled;
	public int arrowFlags;
	public Item tailItem;
	public int rowCount;
	
	public GridItemList() {
	super();
	}
	
	public void markDirty() {
		dirty2=true;
	}
	
	public void onShow() {
	
	}
	
	/**
	 * Style value 4 is the column count and value 5 the width rule: absent or "normal" keeps
	 * content-sized columns, "equal" gives equal columns, and a comma list with exactly one
	 * integer per column gives fixed widths, so "40,60" with 2 columns gives columnWidths {40,60}.
	 * A list of another length falls back to content-sized, a non-numeric entry makes parseInt
	 * throw, and without value 4 nothing changes.
	 */
	public void applyStyle(Attributes style) {
		super.applyStyle(style);
		 Integer numCols = style.getIntValue(4);			
		 if (numCols!=null) {
			columns=numCols.intValue();	
			layoutMode=LAYOUT_CONTENT_COLUMNS;	
			 String colWidths = style.getStringValue(5);
			 if (colWidths!=null) {
				if ("equal".equals(colWidths)) {
						layoutMode=LAYOUT_EQUAL_COLUMNS;
				} else if (!"normal".equals(colWidths)) {					
					 String[] strings= StringUtil.split(colWidths,',');
					 if (strings.length!=columns) {
						layoutMode=LAYOUT_CONTENT_COLUMNS;						
					}  else {
						layoutMode=LAYOUT_FIXED_COLUMNS;						
						columnWidths=new int[columns];	
						for (int i=0; i<strings.length; i++) {
							columnWidths[i]=Integer.parseInt(strings[i]);
						}
					}	
					
				}
			}		 	
		}
	}
	
	public boolean animate() {
		return false;
	}
	
	public boolean isFixedSize() {
		return (styleFlags & 0x800)==0x800;
	}	
	
	/**
	 * The item argument must be a FormItem. A non-list mode with more than one child takes the
	 * grid path, anything else stacks children vertically; either way this.width and this.height
	 * are set from the result.
	 */
	public void measure(Item item, int firstLineWidth, int lineWidth) {
	
		FormItem container= (FormItem)item;
		Item[] items= container.getItems();
		
		wrapAround=container.wrapAround;
		// Wrapping is forced off when the container has no parent or its parent FormItem holds
		// more than one item, so moveSelection then returns null at either end.
		if ( container.parent==null || (container.parent instanceof FormItem &&  ((FormItem)container.parent).getItems().length>1) ) {
			 wrapAround=false;
		}
		
		this.container=container;
		
		if (layoutMode!=LAYOUT_LIST && items.length>1) {
			boolean contentSizedColumns=layoutMode==LAYOUT_CONTENT_COLUMNS;
			if (layoutMode!=LAYOUT_FIXED_COLUMNS ) {
				int colWidth;
				// Content-sized columns first measure against the whole line less spacing, for
				// example 240 - 2*4 = 232 with 3 columns and spacingX 4, while equal columns get
				// 232/3 = 77 each.
				if (contentSizedColumns) {
					colWidth=lineWidth-(columns-1)*this.spacingX;	
				} else {
					colWidth=(lineWidth-(columns-1)*spacingX)/columns;					
				}
				columnWidths=new int[columns];	
				for (int i=0; i<columns; i++) {
					columnWidths[i]=colWidth;		// tamaño fijo
				}
			}	
			
			// Rounds up, so a partly filled last row is counted. columns must not be 0.
			rowCount=(items.length+columns-1)/columns;
			rowHeights=new int[rowCount];
			
			int col=0, row=0;
			int maxHeight=0;
			int totalHeight=0;
			boolean focusable=false;
			int x=0; 
			int[] desiredWidths=null;
			if (contentSizedColumns) desiredWidths=new int[columns];
			int maxDesiredWidth=0;
				
			//layout all items according to screenWidth and columns
			for (int i=0; i<items.length; i++) {
				Item tmp= items[i];				
				if (tmp.appearanceMode!=0) focusable=true;
				
				int cellWidth=columnWidths[col];
				//disable wrapping for items wider the columnwidth
				if (tmp.layoutValid && tmp.contentWidth> cellWidth) {
					tmp.layoutValid=false;
				}
				
				int itemWidth = tmp.getContentWidth(cellWidth, cellWidth);
				int prefHeight=tmp.getContentHeight(cellWidth, cellWidth);

	          	if (prefHeight>maxHeight) maxHeight=prefHeight;
				if (contentSizedColumns && itemWidth>desiredWidths[col]) {
					desiredWidths[col]=itemWidth;
				}
				if (itemWidth>maxDesiredWidth) {
					maxDesiredWidth=itemWidth;
				} 					
				col++;
				tmp.originY=totalHeight;
				tmp.originX=x;
				x+=cellWidth;
				// A row closes when col reaches columns: its tallest child becomes the row height
				// and the next row starts that height plus spacingY lower. With 5 children in 2
				// columns the fifth leaves col at 1 for the partial-row add below.
				if (col==columns) {
					col=0;
					x=0;
					rowHeights[row]=maxHeight;
					totalHeight+=maxHeight+this.spacingY;
					maxHeight=0;
					row++;
				}	
				
			}
	         				   				   				
			if (focusable) {
				arrowFlags=1|2;
			} else {			 
				arrowFlags=0;
			}
		
			//Adds the last height
			if (col!=0) totalHeight+=maxHeight;
			if (contentSizedColumns) {
				//Scale columns 1) grow or  2) shrink 
				int availableWidth= lineWidth-(columns-1)*spacingX;		
			    // Columns whose widest child fits the even share are fixed at that width, the rest
			    // share what remains. Example: 232 over 3 columns gives 77; desired {50,120,100}
			    // fixes column 0 at 50, totals 270 > 232, so the other two target (232-50)/2 = 91.
			    int homogenousWidth=availableWidth/columns;
			    int fixedItemsWidth=0;
			    int flexibleColumns=columns;
			    int desiredTotal=0;
			    for (int i=0; i<desiredWidths.length; i++) {
			    	int desiredWidth=desiredWidths[i];
			    	//columns narrower than the homogeneous width keep their desired width
			    	if (desiredWidth<=homogenousWidth) {
			    		fixedItemsWidth+=desiredWidth;
			    		flexibleColumns--;
			    	}
			    	desiredTotal+=desiredWidth;
			    }
			    if (desiredTotal<=availableWidth) {
			    	columnWidths=desiredWidths;
			    } else {
			    	// flexibleColumns is never 0 here: if every column fit homogenousWidth,
			    	// desiredTotal could not exceed availableWidth.
			    	int scaledWidth=(availableWidth-fixedItemsWidth)/flexibleColumns;
			    	int[] scaledWidths=new int[columns];
					// The second pass redoes row heights and originY from cached sizes,
					// re-measuring only children in flexible columns wider than scaledWidth; such
					// a column ends as wide as its widest child.
					totalHeight=0;
					col=0; row=0; maxHeight=0;		
					for (int i=0; i<items.length; i++) {
						Item tmp= items[i];
						int itemWidth = tmp.contentWidth;
						int prefHeight=tmp.contentHeight;				
						if (desiredWidths[col]<=homogenousWidth) {
							scaledWidths[col]=desiredWidths[col];
						} else {
							if (itemWidth>scaledWidth) {
								tmp.layoutValid=false;
								itemWidth = tmp.getContentWidth(scaledWidth, scaledWidth);
								prefHeight=tmp.getContentHeight(scaledWidth, scaledWidth);
							} 
							if (itemWidth>scaledWidths[col])  {
								scaledWidths[col]=itemWidth;
							}
						}
			         	if (prefHeight>maxHeight) maxHeight=prefHeight;		
						col++;
						tmp.originY=totalHeight;
						if (col==columns) {
							col=0;
							rowHeights[row]=maxHeight;
							totalHeight+=maxHeight+this.spacingY;
							maxHeight=0;
							row++;
						}
							
					}
					columnWidths=scaledWidths;
				}
				if (col!=0) totalHeight+=maxHeight;	
			} else if (layoutMode==LAYOUT_EQUAL_COLUMNS && !isFixedSize()) {
				//homogeneous layout (EQUAL MODE)
				for (int i=0; i<columnWidths.length; i++) {
					columnWidths[i]=maxDesiredWidth;
				}						
			}
			int totalWidth=0; 
			// Each column adds its width plus one spacingX, the trailing one included: {40,60}
			// with spacingX 4 gives 108.
			for (int i=0; i<columnWidths.length; i++) {
				totalWidth+=columnWidths[i]+spacingX;
			}					
		this.height=totalHeight;
		this.width=totalWidth;	
		
		} else {
		 int totalWidth=0; 
		 boolean focusable=false;
		 int y=0; 		
		 // With container flag 0x400 set, the focused child is left out of the width and
		 // tailItem's measured width is counted instead.
		 boolean fixedSize = (container.flags & 0x400)==0x400;
			for (int i=0; i<items.length; i++) {
				Item tmp= items[i];
				int itemWidth = tmp.getContentWidth(firstLineWidth, lineWidth);
				int prefHeight=tmp.getContentHeight(firstLineWidth, lineWidth);
				if (tmp.appearanceMode!=0) focusable=true;
				
				//the focused item does not count for the width
				if (fixedSize && i==this.focusIndex) {
					itemWidth=0;
				}
				
				if (itemWidth> totalWidth) totalWidth=itemWidth;
				tmp.originY=y;
				tmp.originX=0;
				y+=prefHeight+this.spacingY;								
			}
			
			if (focusable) {
				arrowFlags=1|2;
				if (fixedSize && tailItem!=null) {
					Item tail=this.tailItem;
					tail.layoutValid=false;
					int preWidth;
					// An attached tail is detached while it is re-measured at the full lineWidth,
					// then invalidated again and reattached; an unattached tail keeps its cached
					// contentWidth.
					if (tail.attached) {
						tail.attached=false;
						preWidth = tail.getContentWidth(lineWidth, lineWidth);
						tail.layoutValid=false;
						tail.attached=true;
					} else {
						preWidth= tail.contentWidth;
					}
					if (preWidth>totalWidth) totalWidth=preWidth;
				}
			} else {			 
				arrowFlags=0;
			}
			
			this.height=y;
			this.width=totalWidth;	
		}
	}

	public void paint(Item item, int x, int y, int leftBorder, int rightBorder, Graphics g) {
		FormItem container=this.container;   	
		Item[] items= container.getItems();
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipWidth= g.getClipWidth();
		int clipHeight= g.getClipHeight();
		paintItems(container, items, x, y, leftBorder, rightBorder,clipX,clipY,clipWidth,clipHeight, g);
	}
	
	public void paintItems(FormItem container, Item[] items, int x, int y, int leftBorder, int rightBorder, int clipX, int clipY, int clipWidth,
							int clipHeight, Graphics g) {
		int tailX=x;
		int tailY=0;
		int tailRight=rightBorder;
	  	if (layoutMode!=LAYOUT_LIST && items.length!=1) {
	  	  	// Cells start at leftBorder and advance by column width plus spacingX; at a row's end
	  	  	// y drops by that row's height plus spacingY, so measure's arrays must match the
	  	  	// current children.
	  	  	int itemX=leftBorder;
	  	  	int col=0, row=0, width;
	  		for (int i=0; i<items.length; i++) {
	  			Item tmp= items[i];
				width=columnWidths[col];	
				
				//stores the position inside the FORM
				tmp.originX=itemX-leftBorder;
				// The focused cell is not painted here; its top, left and right edges are kept so
				// tailItem is drawn there.
				if (this.focusIndex==i) {  //hi hay focus
					tailY=y;
					tailX=itemX;
					tailRight=itemX+width;
				} else {
			  		paintItem(tmp,i, itemX, y, itemX, itemX+width, clipX, clipY, clipWidth, clipHeight,g);
				}
	  			itemX+=width+this.spacingX;
	  			col++;
				if (col==columns) {
					col=0;
					y+=rowHeights[row]+spacingY;
					itemX=leftBorder;
					row++;
				}					
	  		}
	  	} else {
		  	for (int i=0; i<items.length; i++) {
		  		Item tmp= items[i];
		  		if (i==this.focusIndex) {  //hi hay focus
		  			tailY=y;
		  			tmp.getContentHeight(rightBorder-x, rightBorder-leftBorder);
		  		} else {
			  		paintItem(tmp,i, x, y, leftBorder, rightBorder, clipX, clipY, clipWidth, clipHeight,g );
		  		}
		  		y+=tmp.contentHeight+spacingY;
		  	}
		}
	
		//Tail always going to be focused. (PAINT here!)
		if (tailItem!=null) {
			// Painted after all others so it lies on top; in list mode it spans x to rightBorder,
			// and tailY stays 0 when no child matched focusIndex.
			paintItem(tailItem,focusIndex, tailX ,tailY, tailX, tailRight,clipX,clipY,clipWidth,clipHeight,g);
		} 
	}
	
	public void paintItem(Item itm, int index,int x, int y, int contentLeft, int contentRight, int clipX, int clipY, int clipWidth,
				int clipHeight, Graphics g) {
		  	if ( y+itm.contentHeight >clipY && y <clipY+clipHeight && x < clipX+clipWidth && x+itm.contentWidth >clipX) {	
	    	 itm.paint(x, y, contentLeft, contentRight, g);
			} 
	}
	
	/**
	 * RIGHT and DOWN search forward, LEFT and UP backward, unless the key is the number key for
	 * that direction (6, 8, 4, 2), which gives null. In grid modes DOWN and UP pre-offset by
	 * columns-1 so the search's single step lands one row away: with 3 columns, 6 children and
	 * focus 1, DOWN tries index 4 first.
	 */
	public Item findItemForKey(int scanCode, int gameAction) {
	   // scanCode //special keys, shifts, down,up. etc
	   // gameAction //gameActions
		Item[] items = container.getItems();
		if ((gameAction==Canvas.RIGHT && scanCode!=Canvas.KEY_NUM6 ) 
				|| (gameAction==Canvas.DOWN && scanCode!=Canvas.KEY_NUM8)) {
			// select a diferent item
			return moveSelection(true, gameAction==Canvas.DOWN && layoutMode!=LAYOUT_LIST?columns-1:0,items);
		} else if ((gameAction==Canvas.LEFT && scanCode!=Canvas.KEY_NUM4) 
				|| (gameAction==Canvas.UP && scanCode!=Canvas.KEY_NUM2)) {
			// select a diferent item
			return moveSelection(false, gameAction==Canvas.UP && layoutMode!=LAYOUT_LIST?-(columns-1):0 ,items);	
		} 		
		return null;
	}
	
	public Item moveSelection(boolean searchForward, int delta, Item[] items) {
		Item result=null;
		// A nonzero delta is normalised first, forward by modulo and backward by adding the length
		// when negative: with 5 children, 3 columns and focus 0, UP gives -2, then 3, and the step
		// tries 2.
		int newFocus= this.focusIndex+delta;	
		if (delta!=0) newFocus= searchForward ? newFocus%items.length  : newFocus<0? items.length+newFocus :  newFocus;					
		boolean wrap=wrapAround;
		// Wrapping past an end is allowed once, so a pass finding no focusable child ends in null.
		do {
			if (searchForward) {
				newFocus++;
				if (newFocus>=items.length) {
					if (wrap) {
						wrap=false;
						newFocus=0;
					} else {
						return null;
					}
				} 
			} else {
				newFocus--;
				if (newFocus<0) {
					if (wrap) {
						wrap=false;
						newFocus=items.length-1;
				} else {
						return null;
					}
				}  
			}
			result=items[newFocus];
			//if item is not focusable look the next
		} while (result.appearanceMode==0);
		if (result==null || result.appearanceMode==0 || result==this.tailItem) return null;
		selectItemAt(newFocus, result);			
		return result;
	}
	
	//select the item at the given index
	public void selectItemAt(int index, Item item) {
	 int gameAction =0;
	    if (focusIndex<index) {
	    gameAction=Canvas.DOWN;
	    } else if (focusIndex==index) {
	    gameAction=0;
	    } else {
	    gameAction=Canvas.UP;
	    }
	 setItemAt(index, item, gameAction);
	}
	
	public void setItemAt(int index, Item item, int gameAction) {
			container.focus(index, item, gameAction);
	}
	
	public void loadFocused(Attributes focused, int index) {
		enabled=true;
		applyStyle(focused);
	}
	
	
	//select next Item
	public Item nextItem(Item[] items, boolean forward, int delta, boolean wrap) {
		// Steps by delta from focusIndex over non-focusable children. Overshooting with a delta
		// above 1 clamps to the last or first child and turns the other way one step at a time; a
		// single step past an end wraps once when wrap is set, else returns null. With 7 children,
		// focus 5 and forward delta 3, index 8 clamps to 6, then moves to 5 if 6 is not focusable.
		// The result goes into focusIndex without telling the container.
		int itemToFocus = this.focusIndex;
		Item result;
		boolean indexOk;
		
		do {
			if (forward) {
				itemToFocus+=delta;
				indexOk=itemToFocus<items.length;
				if (!indexOk) {
					if (delta>1) {
						itemToFocus=items.length-1;
						indexOk=true;
						// from the last item on, one step at a time back to a focusable one
						forward=false;
						delta=1;
					} else if (wrap) {
						wrap=false;
						delta=1;
						itemToFocus=0;						
						indexOk=true;
					}
				}
			} else {
				itemToFocus-=delta;
				indexOk=itemToFocus>=0;
				if (!indexOk) {
					if (delta>1) {
						itemToFocus=0;						
						indexOk=true;
						// from the first item on, one step at a time forward to a focusable one
						forward=true;
						delta=1;
					} else if (wrap) {
						wrap=false;
						delta=1;
						itemToFocus=items.length-1;						
						indexOk=true;
					}
				}
			} 
			if (!indexOk) return null;
			result=items[itemToFocus];
		} while (result.appearanceMode==0);
		
		this.focusIndex=itemToFocus;
		return result;		
	}

	public boolean canHandleKey(int scanCode, int gameAction) {
		// Asking performs the move too, since findItemForKey focuses the found child through the
		// container.
		if (findItemForKey(scanCode, gameAction)!=null) {
			return true;
		}
		return false;
	}
}
