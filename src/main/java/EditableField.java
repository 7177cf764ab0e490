/*
 * A choice field that toggles an edit state with the select keys and, while editing, passes keys
 * on to ChoiceField's handler. When setScreens has given it a return screen, it switches the
 * display back to that screen and draws an arrow image after the content. Arrow game actions are
 * reported as unhandled, so the caller can move focus.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class EditableField extends ChoiceField {

    public boolean editing = false;
    public static Command clearCommand = new Command("Limpiar", Command.CANCEL, 1);
    public static Command deleteCommand = new Command("Borrar", Command.CANCEL, 0);
    public Image arrowImage;
    private Displayable returnScreen;
    private Display display;
    public boolean handled = false;
    public boolean editMode = false;
    public boolean clearOnEdit = true;

    public EditableField(String label, String text, int maxSize, int constraints) {
        super(label, text, maxSize, constraints, null);
        try {
            this.arrowImage = Image.createImage("/FlechaDER2.png");
        } catch (Exception e) {
        }
    }

    /**
     * Returns true when the key is consumed. handled records whether the last consumed key reached
     * the underlying editor.
     */
    public boolean handleKey(int keyCode, int gameAction) {
        System.out.println("keyCode:" + keyCode + "  gameAction:" + gameAction + "  startedit:" + editing);
        // Keys 21, -6 and -1 end editing but still go through the checks below.
        if (keyCode == 21 || keyCode == -6 || keyCode == -1) {
        this.editing=false;
        this.editMode=false;
        }

        if (keyCode == 22 || keyCode == -7 || keyCode == -2) {
            this.editing=false;
            this.editMode=false;
        }
        else  if (keyCode == 20 || keyCode == -55 || keyCode == -20)  {
          editing = !editing;
          editMode= !editMode;
          // entering edit mode starts from an empty value
          if (editing && clearOnEdit) {
            super.setValue("");
          }
        }
        // This block is skipped only when editing is on and clearOnEdit is set, so the key goes
        // straight to the editor.
        if (!editing || !clearOnEdit){
        // With a return screen set, starting an edit or pressing RIGHT switches to that screen
        // instead of editing in place. Without clearOnEdit, the editing flag is then reset.
        if (editing || gameAction == Canvas.RIGHT) {
            if (returnScreen != null) {
                display.setCurrent(returnScreen);
                if(editing && !clearOnEdit){
                    editing = false;
                }
                return true;
            }
        }
        // Arrow game actions from keys other than the digits 2, 8, 6 and 4 return false. Those
        // digits fall through, even though they map to the same actions.
        if (gameAction == Canvas.UP && keyCode != Canvas.KEY_NUM2    ||
            gameAction == Canvas.DOWN && keyCode != Canvas.KEY_NUM8    ||
            gameAction == Canvas.RIGHT && keyCode != Canvas.KEY_NUM6    ||
            gameAction == Canvas.LEFT && keyCode != Canvas.KEY_NUM4) {
            handled = false;
            return false;
        }
        }
        if (editing) {
            super.handleKey(keyCode, gameAction);
            handled = true;
        }
        return true;
    }

    public void setScreens(Display display, Displayable returnScreen) {
        this.display = display;
        this.returnScreen = returnScreen;
    }

    public void drawContent(int x, int y, int contentLeft, int contentRight, Graphics g) {
        super.drawContent(x, y, contentLeft, contentRight, g);
        if (this.returnScreen != null) {
            // The arrow is drawn with its left edge at contentRight, just past the content area.
            g.drawImage(arrowImage, (contentRight - 0), y, Graphics.TOP | Graphics.LEFT);
        }
    }
    
    public void setEditing(boolean val){
      this.editing = val;
      this.editMode = val;
    }

}
