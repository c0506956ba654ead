/*
 * Composite HH:mm input: an HBox holding two digit-only text fields, filled by splitting an
 * initial time string and separated by a colon label. Typing a second hour digit moves focus to
 * the minutes field, and getTime joins both fields into a zero-padded string.
 */
package pellavex;

import javafx.application.Platform;
import javafx.geometry.NodeOrientation;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;

public class TimeInputField extends HBox {

    private TextField hoursField;
    private TextField minsField;

    public TextField getHoursField() {
        return hoursField;
    }

    public TextField getMinsField() {
        return minsField;
    }

    public TimeInputField(String timeString) {
        // Passes 2 to HBox as the spacing between the hours field, colon label and minutes field.
        super(2);

        String hours = "";
        String mins = "";

        // Five characters: hours at 0-2, minutes from 3; eight characters: hours at 3-5, minutes from 6
        if (timeString != null && timeString.length() == 5) {
            // For example "08:30" gives hours "08" and minutes "30", and "12:08:30" gives the same
            // pair; a null or any other length leaves both fields empty.
            hours = timeString.substring(0, 2);
            mins = timeString.substring(3);
        }

        if (timeString != null && timeString.length() == 8) {
            hours = timeString.substring(3, 5);
            mins = timeString.substring(6);
        }

        hoursField = new TextField(hours);
        hoursField.setPrefWidth(30);

        AppUtils.restrictToDigits(hoursField);
        AppUtils.limitTextLength(hoursField, 2);

        minsField = new TextField(mins);
        minsField.setPrefWidth(30);

        AppUtils.restrictToDigits(minsField);
        AppUtils.limitTextLength(minsField, 2);

        // Focus moves once the trimmed hours text reaches two characters; runLater defers the
        // request until the current text change has been processed.
        hoursField.textProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue.trim().length() == 2) {
                Platform.runLater(() -> minsField.requestFocus());
            }
        });

        hoursField.setPromptText("HH");
        minsField.setPromptText("mm");

        this.setMaxWidth(69);
        this.setStyle("-fx-border-radius:5.0;-fx-border-color: #0099FF;-fx-border-width: 0.5px;");
        this.getChildren().addAll(hoursField, new Label(":"), minsField);
        // Keeps hours to the left of minutes even when a parent uses right-to-left orientation.
        this.setNodeOrientation(NodeOrientation.LEFT_TO_RIGHT);
    }

    /**
     * Pads single digits, so hours "8" and minutes "5" give "08:05", while two empty fields give
     * ":"; any exception prints its stack trace and returns an empty string.
     */
    public String getTime() {
        try {
            String hoursstring = hoursField.getText();
            String minsstring = minsField.getText();
            if (hoursstring.length() == 1) {
                hoursstring = "0" + hoursstring;
            }

            if (minsstring.length() == 1) {
                minsstring = "0" + minsstring;
            }

            return hoursstring + ":" + minsstring;
        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }
    }
}
