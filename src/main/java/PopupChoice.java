/**
 * Form screen holding a list of items. Items queued through queueItem are
 * handed to the item listener on the next tick.
 */
public class PopupChoice extends Screen
{
	public ChoiceItemListener itemListener;
	private CommandSet queue;

	public PopupChoice( String title, Attributes cfg )
	{
		this( title, null, cfg );
	}

	public PopupChoice( String title, Item[] items, Attributes cfg )
	{
		super( title, cfg, true );
		if ( items != null )
		{
			for ( int i = 0 ; i < items.length ; i++ )
			{
				menu.append( items[i] );
			}
		}
	}

	public int add( Item item )
	{
		return add( item, null );
	}

	public int add( Item item, Attributes cfg )
	{
		// Setting owner lets the item reach this screen, for example to queue itself.
		item.owner = this;
		menu.append( item );
		if ( cfg != null ) item.applyStyle( cfg );
		if (isShown()) repaint();
		// Returns the new item's index as the last position.
		return menu.getItemCount() - 1;
	}

	public int add( String capt )
	{
		return add( new TitleBar( null, capt ), null );
	}

	public void delete( int i )
	{
		menu.delete( i );
		if (isShown()) repaint();
	}

	public void insert( int i, Item item )
	{
		// Unlike add and setItemAt, this sets no owner and does not repaint.
		menu.insert( i, item );
	}

	public void setItemAt( int i, Item item )
	{
		menu.delete( i );
		item.owner = this;
		menu.insert( i, item );
		if (isShown()) repaint();
	}

	public int size()
	{
		return menu.getItemCount();
	}

	public String getScreenName()
	{
		return "form";
	}

	// Item Listener Interface
	public void queueItem( Item item )
	{
		// Items are queued only while a listener is set and are otherwise dropped; the queue is
		// created on first use.
		if ( itemListener != null )
		{
			if ( queue == null )
				queue = new CommandSet();
			synchronized( queue )
			{
				queue.add( item );
			}
		}
	}

	public void flushQueue()
	{
		if ( queue != null && itemListener != null )
		{
			// Repeats in a row are reported once: A,A,B gives two calls, but A,B,A gives three.
			Item last = null;
			while ( queue.size() > 0 )
			{
				Item item;

				// The lock covers only the removal, so the listener runs without holding it.
				synchronized( queue )
				{
					item = (Item) queue.removeAt( 0 );
				}
				if ( item != last )
				{
					itemListener.onItemChanged( item );
					last = item;
				}
			}
		}
	}

	public boolean tick()
	{
		boolean dirty = false;

		if ( itemListener != null && queue != null && queue.size() > 0 )
		{
			flushQueue();
			dirty = true;
		}
		// The non-short-circuit | makes super.tick run even after a flush.
		return dirty | super.tick();
	}
}
