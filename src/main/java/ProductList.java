/*
 * Observation picker with a multiple-choice list, a free-text field and a separator line.
 * buildScreen must run before commands arrive or clearSelections is called, because both use the
 * list and field it creates. setOptionValues supplies the values that collectSelected copies for
 * selected rows. OK stores up to three selected values plus the text in
 * cMAIN.summaryScreen.extraValues, and OK and Back both return to that screen.
 */
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

public class ProductList
    extends PopupChoice
    implements CommandListener
{
    public ChoiceField input;
    public ChoiceGroupItem choiceList;
    public String[] optionValues;

    public Command deleteCommand;
    public Command clearCommand;

    public ProductList()
    {
        super("Observaciones", App.formulario);

        this.setCommandListener( this );

        this.addCommand( new Command( "Atras", Command.BACK, 2 ) );
        this.addCommand( new Command( "Ok", Command.OK, 1 ) );

        deleteCommand = new Command( "Borrar", Command.CANCEL, 1 );
        clearCommand = new Command( "Clear", Command.SCREEN, 2 );
    }

    /** Crea la lista de observaciones, el campo de texto libre y un separador */
    public void buildScreen(String[] itemNames )
    {
        choiceList = new ChoiceGroupItem( null, Choice.MULTIPLE, App.multipleChoice );
        // The last name is never shown: five names give four rows.
        for ( int i = 0; i < itemNames.length - 1; i++ )
        {
            choiceList.appendItem( itemNames[ i ], null, App.choiceItem );
        }
        add( choiceList );

        input = new ChoiceField( "", "", 50, TextField.ANY );
        // Delete and Clear are attached to the text field, not to the screen.
        input.addCommand( deleteCommand );
        input.addCommand( clearCommand );
        add( input );

        add( new TitleBar( null, "" ) );
    }

    /** set values for options */
    public void setOptionValues( String[] values )
    {
        optionValues = values;
    }

    /** Guarda las observaciones seleccionadas y el texto libre en la variable: extraValues */
    private void collectSelected()
    {
        // Unfilled extra slots stay null.
        String[] tempList = new String[4]; // los primeros 3 son extra 1,2,3 y el ultimo el texto libre
        int selectedCount = 0;
        // Row i pairs with optionValues[i], so the values must follow the same order as the names
        // given to buildScreen.
        for ( int i = 0; i < optionValues.length - 1; i++ )
        {
            if ( choiceList.isSelected( i ) )
            {
                tempList[ selectedCount ] = optionValues[ i ];
                selectedCount++;
                // Only the first three selected rows count: with rows 0, 2, 4 and 5 selected, row
                // 5 is ignored.
                if ( selectedCount == 3 )
                {
                    break;
                }
            }
        }
        tempList[3] = input.getText();

        // Replaces the whole array, dropping any earlier selection.
        cMAIN.summaryScreen.extraValues = tempList;
    }

    public void commandAction(Command command, Displayable display)
    {
        if (command == deleteCommand)
        {
            String val = input.getText();
            if (val.length() > 0)
            {
                // Removes one character; empty text is left alone.
                input.setText(val.substring(0,val.length()-1));
            }
            // Delete and Clear stay on this screen.
            return;
        }
        if (command == clearCommand)
        {
            input.setText("");
            return;
        }
        // Only OK stores selections; Back keeps the previous extraValues.
        if ( command.getCommandType() == Command.OK )
        {
            collectSelected();
        }

        cMAIN.display.setCurrent( cMAIN.summaryScreen );
    }

    /** deselecciono todos los textos */
    public void clearSelections()
    {
        // Uses the same bound as collectSelected, so every row it reads is cleared.
        for ( int i = 0; i < optionValues.length -1 ; i++ )
        {
            choiceList.setSelectedIndex( i, false );
        }
        input.setText("");
    }
}
