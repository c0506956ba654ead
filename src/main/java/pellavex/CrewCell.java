/*
 * Provides a table cell for an employee's crew name. It shows plain text and, while editing, a
 * ComboBox of every crew name from CrewDao. startEdit builds a fresh editor each time, and
 * choosing an entry commits it through commitEdit. updateItem routes every refresh through
 * refreshCell, so text and graphic match the editing state.
 */
package pellavex;

import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ListCell;
import javafx.scene.control.TableCell;

import model.Crew;

import app.attendance.CrewDao;

class CrewCell extends TableCell<model.Employee, String> {
	
	private ComboBox<String> editor;

	public CrewCell() {
	}

	@Override
	public void startEdit() {
		// Empty rows never enter edit mode, so no editor is built for them.
		if (!isEmpty()) {
			super.startEdit();
            createCrewEditor();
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
				setGraphic(null);
			}
		}
	}

	private void createCrewEditor() {
		CrewDao crewFacade = new CrewDao();
		ObservableList<String> crewlist = FXCollections.observableArrayList();
		List<Crew> allCrews = crewFacade.findAll();
		for(Crew crew : allCrews){
			crewlist.add(crew.getName());
		}
		
		// The crew list is read from the database on each edit, so a crew added later shows up
		// without rebuilding the table.
		editor = new ComboBox<String>(crewlist);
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
					setText(item);
				} else {
					setText(null);
				}
			}
		});
	}

	private String currentText() {
		// A null item is shown as an empty string, so neither the cell text nor the combo value is
		// ever null.
		return getItem() == null ? "" : getItem();
	}

	@Override
	public void updateItem(String item, boolean empty) {
		refreshCell(item, empty);
	}
}
