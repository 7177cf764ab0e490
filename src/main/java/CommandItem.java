/*
 * Shows a Command as a menu row. A plain row sends its command to the owning screen on FIRE. A
 * popup row draws a right-pointing arrow, and FIRE or RIGHT expands a nested form item. That form
 * is drawn beside the row and takes keys until LEFT or a key it does not handle collapses it.
 * Layout reserves room for the arrow, and animate and onHide pass through to the nested form.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

public class CommandItem extends IconItem
{
	public final Command command;
	private FormItem formItem;
	public boolean popup;

	/**
	 * Arrow size starts at 5 px; applyStyle resets width and height to the font height.
	 */
	private int arrowWidth = 5;
	private int arrowTop;
	private int arrowHeight = 5;
	private boolean expanded;

	public CommandItem( Command cmd, Item parent, Attributes cfg )
	{
		super( null, cmd.getLabel(), null, cfg );
		this.appearanceMode = 3;
		this.command = cmd;
		this.parent = parent;
	}

	public void layout( int w, int h )
	{
		if ( popup )
		{
			// The label is laid out in less width to leave room for the arrow and gap, then that
			// amount is added back so the row spans both.
			w -= arrowWidth + spacingX;
			h -= arrowWidth + spacingX;
		}
		super.layout( w, h );
		if ( popup )
		{
			contentWidth += arrowWidth + spacingX;
			// If the arrow is taller than the label, the row grows to the arrow's height;
			// otherwise the arrow is centred, e.g. content 20 and arrow 10 give arrowTop 5.
			if ( arrowHeight > contentHeight )
				contentHeight = arrowHeight;
			else
				arrowTop = ( contentHeight - arrowHeight ) / 2;
		}
	}

	public void drawContent( int x, int y, int minX, int maxX, Graphics g )
	{
		super.drawContent( x, y, minX, maxX, g );
		if ( popup )
		{
			int arrowX = maxX - arrowWidth;
			int arrowY = y + arrowTop;
			// The triangle's point touches maxX at the arrow's mid-height.
			g.fillTriangle( arrowX, arrowY, maxX, arrowY + arrowHeight / 2, arrowX, arrowY + arrowHeight );

			if (expanded)
			{
				int origy = y;
				int clipX = g.getClipX();
				int clipWidth = g.getClipWidth();
				int clipY = g.getClipY()-1;
				int clipHeight= g.getClipHeight();
				int w = clipWidth * 2 / 3;
				int formWidth = formItem.getContentWidth(w,w);
				int formHeight= formItem.contentHeight;
				int formX = maxX + spacingX;
				// The form goes right of the row if it fits the clip; else it is right-aligned to
				// the clip edge when its left stays over 10 px past minX; else it goes left of the
				// row, clamped to the clip. E.g. clip 0..240, maxX 200, width 90, minX 0 gives
				// formX 149.
				if (formX + formWidth < (clipX+clipWidth))
				{
					// fits to the right of the item
				}
				else if ((clipX+clipWidth)-formWidth > (minX+10))
				{
					formX = (clipX+clipWidth) - (formWidth+1);
				}
				else
				{
					formX = (minX-formWidth);
					if (formX < clipX) formX = clipX;
				}
				// A form running past the clip bottom is moved up by the overflow, but not above
				// clipY.
				if (y+formHeight > clipY+clipHeight)
				{
					y -= (y+formHeight) - (clipY+clipHeight);
					if (y < clipY) y = clipY;
				}
				// These offsets record where the form was drawn relative to this item.
				formItem.offsetX = formX- minX;
				formItem.offsetY = y - origy;
				formItem.setViewportHeight(clipHeight);
				formItem.paint( formX, y, formX, formX+formWidth, g );
			}
		}
	}

	public boolean handleKey( int keyCode, int type )
	{
		if ( expanded )
		{
			// While expanded, LEFT or any key the form rejects collapses it, and the key is
			// consumed either way.
			if ( type == Canvas.LEFT )
				setExpanded( false );
			else if ( !formItem.handleKey( keyCode, type ) )
			{
				setExpanded( false );
				return true;
			}
			// always consumed while expanded
			return true;
		}
		if ( popup )
		{
			if ( type == Canvas.FIRE || type == Canvas.RIGHT )
			{
				setExpanded( true );
				return true; 
			}
		}
		else if ( type == Canvas.FIRE )
		{
			getOwner().fireCommand( command );
			return true;
		}
		return false;
	}

	public void setExpanded( boolean expanded )
	{
		this.expanded = expanded;
		// Expanding selects the form's first row; collapsing hides it and clears the selection.
		if ( expanded )
			formItem.setSelectedIndex( 0 );
		else if ( formItem != null )
		{
			formItem.onHide();
			formItem.setSelectedIndex(-1);
		}
	}

	public void applyStyle( Attributes cfg )
	{
		super.applyStyle( cfg );
		arrowWidth = font.getHeight();
		arrowHeight = arrowWidth;
	}

	public boolean animate()
	{
		boolean dirty = super.animate();
		// The nested form animates only while expanded and attached.
		if ( expanded && attached ) dirty |= formItem.animate();
		return dirty;
	}

	public void onHide()
	{
		if ( popup )
		{
			formItem.onHide();
			if (expanded) setExpanded( false );
		}
		super.onHide();
	}
}
