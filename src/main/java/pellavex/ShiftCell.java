/*
 * Supplies a table cell for one shift short name in an EmployeeShiftAllocation row. Outside
 * editing it shows the name on a background colored from that shift's color code. While editing it
 * shows a ComboBox of every shift short name plus the extra entry "O". Choosing an entry commits
 * it via commitEdit, and every update passes through refreshCell, which sets text, graphic and
 * style from the editing state.
 */
package pellavex;

import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ListCell;
import javafx.scene.control.TableCell;

import model.Shift;

import app.attendance.ShiftFacade;

class ShiftCell extends TableCell<model.EmployeeShiftAllocation, String> {
	
	private ComboBox<String> editor;

	public ShiftCell() {
	}

	@Override
	public void startEdit() {
		if (!isEmpty()) {
			super.startEdit();
            createShiftEditor();
            setText(null);
			setGraphic(editor);
		}
	}

	@Override
	public void cancelEdit() {
		super.cancelEdit();
		setText(currentText());
		setGraphic(null);
	}

	public void refreshCell(String item, boolean empty){
		super.updateItem(item,empty);
		if (empty) {
			setText(null);
			setGraphic(null);
		} else {
			if (isEditing()) {
				if (editor != null) {
					editor.setValue(currentText());
				}
				setText(currentText());
				setGraphic(editor);
			} else {
				setText(currentText());
				// Each non-editing refresh looks the shift up by short name through a new
				// ShiftFacade. "O" skips the lookup and, like a name with no match, gets a white
				// background; a found shift's color code becomes the CSS background.
				Shift shift = currentText().equals("O") ? null : new ShiftFacade().findByShortName(currentText());
				if(shift != null) {
					setStyle("-fx-background-color: " 
							+ shift.getColorcode() 
                                        + ";-fx-padding: 0.2px;-fx-border-width: 0.5px;-fx-border-color: black;-fx-alignment: center");
				} else {
					setStyle("-fx-background-color: " + "white"
                                    + ";-fx-padding: 0.2px;-fx-border-width: 0.5px;-fx-border-color: black;-fx-alignment: center");
				}
				setGraphic(null);
			}
		}
	}

	private void createShiftEditor() {
		ShiftFacade shiftFacade = new ShiftFacade();
		ObservableList<String> shiftlist = FXCollections.observableArrayList();
		List<Shift> allShifts = shiftFacade.findAll();
		for(Shift shift : allShifts){
			shiftlist.add(shift.getShortname());
		}
        // "O" is appended after the loaded shifts, so it is always the last choice and is offered
        // even when no shifts exist.
        shiftlist.add("O");
		editor = new ComboBox<String>(shiftlist);
		configureComboFactory(editor);
		editor.valueProperty().set(currentText());
		editor.setMinWidth(this.getWidth() - this.getGraphicTextGap() * 2);
		editor.setOnAction((e) -> {
			System.out.println("Committed: " + editor.getSelectionModel().getSelectedItem());
			commitEdit(editor.getSelectionModel().getSelectedItem());
		});
	}

	private void configureComboFactory(ComboBox<String> comboBox) {
		comboBox.setCellFactory((listView) -> new ListCell<String>() {
			@Override
			protected void updateItem(String item, boolean empty) {
				setItemText(item, empty);
			}
			protected void setItemText(String item, boolean empty) {
				super.updateItem(item, empty);
				if (item !=null && !empty) {
					setText(item.toString());
				} else {
					setText(null);
				}
			}
		});
	}

	private String currentText() {
		// A null item becomes an empty string, so the "O" comparison and the combo value never see
		// null.
		return getItem() == null ? new String("") : getItem();
	}

	@Override
	public void updateItem(String item, boolean empty) {
		refreshCell(item, empty);
	}
}
