/*
 * Shows a message with an optional icon as a screen that, once dismissed by a command or by its
 * timeout, hands the display back to a remembered return screen. The return screen comes from
 * show() or, failing that, from whatever was current when showNotify ran. commandAction clears it
 * before switching, so a second dismissal does nothing. A dismiss command stands in while no other
 * commands are counted, and tick drives both item animation and the timeout check against the time
 * recorded in showNotify.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

public class AlertScreen extends Screen implements CommandListener
{

    /**
     * Shares the instance of App.okCommand, so a listener comparing commands by identity sees the
     * two as one.
     */
    public static final Command DISMISS_COMMAND = App.okCommand;
    /**
     * FOREVER by default, so the alert never closes by itself until setTimeout gives a finite
     * value in milliseconds.
     */
    private int timeout = Alert.FOREVER;
    /**
     * Set in showNotify on each showing, so the timeout counts from the latest one.
     */
    private long shownAt;
    private IconItem messageItem;
    private Item indicator;
    public Displayable returnScreen;
    /**
     * Adds made through the overridden addCommand minus removes; the dismiss command is put back
     * when it returns to zero.
     */
    private int commandCount;

    public AlertScreen(String title, String message, Image image, AlertType type)
    {
        this(title, message, image, type, null);
    }

    /**
     * Create an AlertScreen with the specified image and message
     * @param title screen title bar
     * @param image icon that can be added next to the message
     * @param message message text to show
     * @param type alert type, not used
     * @param style screen style
     */
    public AlertScreen(String title, String message, Image image, AlertType type, Attributes style)
    {
        super(title, style, true);
        // With both message and image null no content item is added, messageItem stays null and
        // tick skips its animation.
        if (message != null || image != null)
        {
            setContent(message, image, null);
        }
        // Registered through super, so it is not counted in commandCount.
        super.addCommand(DISMISS_COMMAND);
        super.setCommandListener(this);

    }

    public void addCommand(Command cmd)
    {
        // Each call removes the dismiss command, so it is absent whenever a custom command has
        // been added.
        super.removeCommand(DISMISS_COMMAND);
        super.addCommand(cmd);
        commandCount++;
        // Two or more added commands force FOREVER, so tick never auto-dismisses; a later
        // setTimeout call can still set a finite value.
        if (commandCount > 1)
        {
            this.timeout = Alert.FOREVER;
        }
    }

    public void removeCommand(Command cmd)
    {
        super.removeCommand(cmd);
        commandCount--;
        // Only when the count comes back exactly to zero is the dismiss command restored.
        if (commandCount == 0)
        {
            super.addCommand(DISMISS_COMMAND);
        }
    }

    public void setCommandListener(CommandListener listener)
    {
        // A null listener falls back to this screen, so commandAction still handles the dismiss
        // command.
        if (listener == null)
        {
            super.setCommandListener(this);
        }
        else
        {
            super.setCommandListener(listener);
        }
    }

    private void setContent(String message, Image image, Attributes style)
    {
        if (style == null)
        {
            this.messageItem = new IconItem(message, image);
        }
        else
        {
            this.messageItem = new IconItem(message, image, style);
        }
        // appearanceMode 0 makes the item non-focusable; WrapLayout treats only non-zero modes as
        // focusable.
        this.messageItem.appearanceMode = 0;
        this.menu.append(messageItem);
    }

    public void setTimeout(int timeoutInMillis)
    {
        this.timeout = timeoutInMillis;
    }

    public String getScreenName()
    {
        return "alert";
    }

    public boolean tick()
    {
        // Results are OR-ed so any animating part reports a change.
        boolean ticked = super.tick();
        if (messageItem != null)
        {
            ticked |= this.messageItem.animate();
        }
        if (this.indicator != null)
        {
            ticked |= this.indicator.animate();
        }

        // Fires once elapsed time exceeds the timeout: with timeout 2000, a tick 2001 ms after
        // showNotify dismisses and returns false.
        if (timeout != Alert.FOREVER &&
                (System.currentTimeMillis() - this.shownAt) > timeout)
        {
            this.commandAction(DISMISS_COMMAND, this);
            return false;
        }
        return ticked;
    }

    public void commandAction(Command c, Displayable s)
    {
        // A null return screen means the alert was already dismissed or never had one, so the
        // command is ignored and the alert stays.
        if (returnScreen == null)
            return;
        Displayable r = returnScreen;
        // Cleared before setCurrent so a repeated dismiss, such as a timeout and a key close
        // together, finds null, and the next showing picks a fresh return screen.
        this.returnScreen = null;
        App.display.setCurrent(r);
    }

    public void showNotify()
    {
        this.shownAt = System.currentTimeMillis();
        // Fills returnScreen only if show() did not; the current displayable is ignored when it is
        // this alert or null.
        if (returnScreen == null)
        {
            Displayable current = App.display.getCurrent();
            if (current != this && current != null)
            {
                this.returnScreen = current;
            }
        }
        super.showNotify();
    }

    /**
     * Shows the specified alert screen on the display, if return screen is not given, uses current screen to return to
     * @param display the display
     * @param alert the alert screen
     * @param returnScreen the return screen
     */
    public static void show(Display display, AlertScreen alert, Displayable returnScreen)
    {
        // Read before setCurrent, because afterwards the current screen would be the alert itself.
        if (returnScreen == null)
        {
            returnScreen = display.getCurrent();
        }
        alert.returnScreen = returnScreen;
        display.setCurrent(alert);
    } 
}
