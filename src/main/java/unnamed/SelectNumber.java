package unnamed;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * A form containing a text field to input a number
 * within a range.
 */
public class SelectNumber extends Form {
    
    private int minValue;
    private int maxValue;
    
    private TextField numberField;
    
    public SelectNumber(String title) {
        super(title);
        numberField = new TextField("Number", "", 2, TextField.NUMERIC);
        append(numberField);
    }
    
    /**
     * Returns -1 when the text is not an integer or lies outside minValue..maxValue.
     */
    public int getSelectedNumber() {
        
        int selected;
        
        try {
            String val = numberField.getString();
            selected = Integer.parseInt(val);
            
        } catch(Exception ex) {
            selected = -1;
        }
        
        // Make sure selected is within range
        if(selected<minValue || selected>maxValue)
            selected = -1;
        
        return selected;
    }
}
