/*
 * Shows a date, a time or both as text, with a pattern placeholder when no value is set. Digit
 * keys and FIRE open a native DateField form to edit the value. setDate trims the value, formats
 * it and relays out. showPicker builds the form once and shows it. commandAction restores or
 * accepts the edit, queues this item with a PopupChoice owner, and returns to the earlier screen.
 * animate flips a flag every 500 ms, and drawContent uses it to draw a '|' caret after the text.
 */
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;

public class DateItem extends TitleBar implements CommandListener
{
	/**
	 * In TIME mode this holds only milliseconds since midnight.
	 */
	private Date date;
	private int mode;
	private TimeZone timeZone;
	private boolean flash;
	private int baseWidth,baseHeight;
	private long lastToggle;
	private Calendar calendar;

	private DateField dateField;
	private Form form;
	public int minWidth;

	public DateItem( String label, int mode )
	{
		this( label, mode, null, null );
	}

	public DateItem( String label, int mode, TimeZone tz, Attributes cfg )
	{
		super( label, null, 3, cfg );
		this.mode = mode;
		if ( tz == null )
			this.timeZone = TimeZone.getDefault();
		else
			this.timeZone = tz;
		setDate( (Date) null );
	}

	public Date getDate()
	{
		return date;
	}

	public void setDate( Date aDate )
	{
		// Values past one day are cut to the time of day in the item's zone, changing the passed
		// Date itself: 14:30:05.250 becomes 250 + 5000 + 1800000 + 50400000 = 52205250.
		if ( aDate != null && mode == DateField.TIME && aDate.getTime() > 86400000L )
		{ // keep only the time of day
			if ( calendar == null )
			{
				calendar = Calendar.getInstance();
				calendar.setTimeZone( timeZone );
			}
			calendar.setTime( aDate );
			aDate.setTime(
				calendar.get( Calendar.MILLISECOND ) +
				calendar.get( Calendar.SECOND ) * 1000 +
				calendar.get( Calendar.MINUTE ) * 60 * 1000 +
				calendar.get( Calendar.HOUR_OF_DAY ) * 60 * 60 * 1000
			);
		}
		this.date = aDate;
		// Keeps an already built picker in step with the new value.
		if ( dateField !=null ) dateField.setDate( date );

		if ( aDate == null )
		{
			if ( mode == DateField.DATE )
				text = "YYYY-MM-DD";
			else if ( mode == DateField.TIME )
				text = "hh:mm";
			else
				text = "YYYY-MM-DD hh:mm";
		}
		else
		{
			if ( calendar == null )
			{
				calendar = Calendar.getInstance();
				calendar.setTimeZone( timeZone );
			}
			calendar.setTime( aDate );

			StringBuffer sb = new StringBuffer( 10 );
			if ( mode == DateField.DATE || mode == DateField.DATE_TIME )
			{
				int year;

				year = calendar.get( Calendar.YEAR );
				int month = calendar.get( Calendar.MONTH );
				int day = calendar.get( Calendar.DAY_OF_MONTH );

				// The year is padded to four digits and the month moved from Calendar's 0-based
				// count, e.g. year 987, MONTH 2, day 5 gives "0987-03-05"; month < 9 tests month+1
				// < 10.
				if ( year < 10 )
					sb.append( "000" );
				else if ( year < 100 )
					sb.append( "00" );
				else if ( year < 1000 )
					sb.append( "0" );
				sb.append( year ).append( '-' );

				if ( month < 9 ) sb.append( '0' );
				sb.append( month + 1 ).append( '-' );

				if ( day < 10 ) sb.append( '0' );
				sb.append( day );

				if ( mode == DateField.DATE_TIME )
					sb.append( ' ' );
			}
			if ( mode == DateField.TIME || mode == DateField.DATE_TIME )
			{
				// Time is 24-hour hh:mm; seconds are dropped.
				int timeValue = calendar.get( Calendar.HOUR_OF_DAY );
				if ( timeValue < 10 ) sb.append( '0' );
				sb.append( timeValue ).append( ':' );
				timeValue = calendar.get( Calendar.MINUTE );
				if ( timeValue < 10 ) sb.append( '0' );
				sb.append( timeValue );
			}
			text = sb.toString();
		}
		// Only relays out an existing layout; the constructor's call just sets the text.
		if ( layoutValid )
		{
			layoutValid = false;
			relayout();
		}
	}

	public void drawContent( int x, int y, int minX, int maxX, Graphics g )
	{
		super.drawContent( x, y, minX, maxX, g );
		if ( flash )
		{
			if ( text == null )
			{
				g.setFont( font );
				g.setColor( color );
			}
			if ( centered )
			{
				// When centred, the caret sits 2 px right of the text's centred right edge, using
				// the text width from layout rather than the widened box.
				x = ( minX + ( maxX - minX ) / 2 ) + baseWidth / 2 + 2;
				if ( baseHeight > 0 )
					y += baseHeight - font.getHeight();
				g.drawChar( '|', x, y, Graphics.LEFT | Graphics.TOP );
			}
			else
			{
				x += baseWidth + 2;
				if ( baseHeight > 0 )
					y += baseHeight - font.getHeight();
				g.drawChar( '|', x, y, Graphics.LEFT | Graphics.TOP );
			}
		}
	}

	public void layout( int w, int h )
	{
		// With no date set, the placeholder text is refreshed before measuring.
		if ( date == null ) setDate( (Date) null );
		super.layout( w,h );
		// The text's own size is saved before minWidth and minHeight enlarge the box, so the caret
		// follows the text.
		baseWidth = contentWidth;
		baseHeight = contentHeight;
		if ( contentWidth < minWidth ) contentWidth = minWidth;
		if ( contentHeight < minHeight )
			contentHeight = minHeight;
		else if ( contentHeight < font.getHeight() )
		{
			baseHeight = contentHeight = font.getHeight();
		}
	}

	public String getKind()
	{
		return "datefield";
	}

	public void applyStyle( Attributes cfg )
	{
		super.applyStyle( cfg );
	}

	public boolean animate()
	{
		boolean dirty = false;
		long now = System.currentTimeMillis();
		long diff = now - lastToggle;
		// Flips flash at most once per 500 ms and returns true only then, to request a repaint.
		if ( diff > 500 )
		{
			lastToggle = now;
			flash = !flash;
			dirty = true;
		}
		return dirty;
	}

	public void detachStyle( Attributes cfg )
	{
		super.detachStyle( cfg );
		// The caret is hidden when the style is detached.
		flash = false;
	}

	public synchronized boolean handleKey( int keyCode, int type )
	{
		// A digit only opens the picker; it is not entered as input.
		if ( ( keyCode >= '0' && keyCode <= '9' ) || type == Canvas.FIRE )
		{
			showPicker();
			return true;
		}
		return false;
	}

	private void showPicker()
	{
		// The form is built once and reused; owner records the screen to go back to.
		if ( dateField == null )
		{
			dateField = new DateField( getLabel(), mode, timeZone );
			dateField.setDate( date );
			form = new Form( App.currentScreen.getTitle() );
			form.append( dateField );
			form.addCommand( App.okCommand );
			form.addCommand( App.cancelCommand );
			form.setCommandListener( this );
		}
		owner = App.currentScreen;
		App.display.setCurrent( form );
	}

	public void commandAction( Command c, Displayable d )
	{
		// Cancel resets the picker to the stored date, so the next opening drops the edit.
		if ( c == App.cancelCommand )
			dateField.setDate( date );
		else
		{
			// Accept
			setDate( dateField.getDate() );
			commit();
		}
		App.display.setCurrent( owner );
	}

	private void commit()
	{
		// Only a PopupChoice owner gets the item, and it passes it to its listener on a later
		// tick.
		if ( getOwner() instanceof PopupChoice ) ((PopupChoice) getOwner()).queueItem( this );
	}

}
