package unnamed;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * A form containing a text field to input the player's name
 * for a best time; a record keeps 11 characters.
 */
public class AskName extends Form {

    private TextField nameField;

    public AskName() {
        super("New Best Time");
        // Maximum size 11, so a typed name always fits the 11 characters a record keeps.
        nameField = new TextField("Your name", "", 11, TextField.ANY);
        append(nameField);
    }

    public String getName() {
        return nameField.getString();
    }
}
