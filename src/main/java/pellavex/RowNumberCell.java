/*
 * Table cell that shows its 1-based row position; rows without an item show blank.
 */
package pellavex;

import javafx.scene.control.TableCell;

public class RowNumberCell   extends TableCell { 

    public RowNumberCell() { 
        
    } 

    @Override
    protected void updateItem(Object item, boolean empty) { 
        
        if (item != null) { 
            // Index 0 shows 1.
            setText(String.valueOf(this.getIndex()+1)); 
        }else {
            setText("");
        }
        
    } 
}
