package pellavex;

import javafx.scene.control.TableCell;

public class RowNumberCell   extends TableCell { 

    public RowNumberCell() { 
        
    } 

    @Override
    protected void updateItem(Object dept, boolean selected) { 
        
        if (dept != null) { 
            setText(String.valueOf(this.getIndex()+1)); 
        }else {
            setText("");
        }
        
    } 
}
