/*
 * Static helpers shared across the program's screens. JavaFX text fields get listeners that put
 * the old text back when an edit breaks a rule (length, digits, IPv4 address, clock time). Modal
 * alerts, confirmations, a setup dialog, a print-options dialog and an admin-password dialog are
 * built here and shown with showAndWait, so they block and are called on the JavaFX application
 * thread. All dialogs except the print dialog take their text direction from the shared static
 * orientation field, so setOrientation must be called before they are built. Other helpers convert
 * dates, read spreadsheet cells, map field names to and from language labels, and turn hashes or
 * DES output into hex through toHex.
 */
package pellavex;

import com.sats.JDate;

import java.io.UnsupportedEncodingException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.Optional;
import java.util.regex.Pattern;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.ObservableSet;
import javafx.geometry.Insets;
import javafx.geometry.NodeOrientation;
import javafx.print.PageLayout;
import javafx.print.PageOrientation;
import javafx.print.Paper;
import javafx.print.Printer;
import javafx.print.PrinterJob;
import javafx.scene.Node;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Dialog;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;
import javafx.scene.transform.Scale;
import javafx.util.StringConverter;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import model.Constants;
import model.NameValueParam;
import model.PrinterConfiguration;

import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Row;

import app.attendance.LanguageLabels;

public class AppUtils {
     
    private final static String IP_PATTERN = 
         "^([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\." +
          "([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\." +
          "([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\." +
          "([01]?\\d\\d?|2[0-4]\\d|25[0-5])$";
    
    /**
     * Builds a "#RRGGBB" colour string from three channel values, each turned into two uppercase
     * hex digits by toHexByte; for example 255, 128, 0 gives "#FF8000".
     */
    public static String rgbToHex(int red,int green,int blue)
    {
        return "#"+toHexByte(red)+toHexByte(green)+toHexByte(blue);
    }
        
    /**
     * Keeps only the low 8 bits of the value, so 256 becomes "00" and -1 becomes "FF". It
     * left-pads to two digits and uppercases, so 10 goes "a" to "0a" to "0A".
     */
    private static String toHexByte(int decimal)
    {
        StringBuilder hex = new StringBuilder(Integer.toHexString(decimal & 255));;
        while (hex.length() < 2) {
            hex.insert(0, "0");
        }
        return hex.toString().toUpperCase();
    }
    
    /**
     * Adds a listener that puts the previous text back once the field grows past maxLength.
     * Setting the old text fires the listener again, but that text is within the limit, so the
     * second call changes nothing and the loop ends.
     */
    public static void limitTextLength(final TextField tf,final int maxLength)
    {
        tf.textProperty().addListener(new ChangeListener<String>() {
        public void changed(ObservableValue<? extends String> observable, String oldValue,String newValue) 
        {
            if(tf.getText().length()>maxLength)
            {
                tf.setText(oldValue);
            }
        }
        });
    }
    public static void restrictToDigits(final TextField tf)
    {
        // add a listener to a text field so that it only accepts digits
        tf.textProperty().addListener(new ChangeListener<String>() 
        {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                // The pattern matches any text that contains at least one non-digit character, so
                // "12a" is reverted while "" and "123" are kept. Clearing the field is therefore
                // allowed.
                Pattern pattern = Pattern.compile(".*[^0-9].*");
                if (pattern.matcher(newValue).matches())
                {
                    tf.setText(oldValue);
                }
            }
        });
    }        
    
    /**
     * Prints a node on one page, shrinking it to fit the printable area but never enlarging it.
     * For example, a printable width of 500 with nodewidth 1000 gives scaleX 0.5, while 800 over
     * 400 gives 2, which is capped at 1. The nodewidth and nodeheight arguments are used in place
     * of the node's measured bounds. X and Y are scaled separately, so the aspect ratio can
     * change.
     */
    public static void printNode(String jobname,PageLayout pageLayout,Printer printer,Node node,int nodewidth,int nodeheight)
    {
        double scaleX = pageLayout.getPrintableWidth() / nodewidth;
        double scaleY = pageLayout.getPrintableHeight() / nodeheight;        
        System.out.println("Scale X "+scaleX+" , "+pageLayout.getPrintableWidth()+", "+node.getBoundsInParent().getWidth());
        System.out.println("Scale Y "+scaleY);
        if(scaleX>1)
            scaleX=1;
        if(scaleY>1)
            scaleY=1;
        Scale scale=new Scale(scaleX, scaleY);
        // The Scale transform is attached only for the print and is taken off at the end, so the
        // node looks the same on screen afterwards. This removal runs whether or not a printer job
        // could be created.
        node.getTransforms().add(scale);
        
        // createPrinterJob returns null when no job can be made for this printer; in that case
        // nothing is printed. endJob is called only after printPage has succeeded.
        PrinterJob job = PrinterJob.createPrinterJob(printer);            
        if (job != null) 
        {
            job.getJobSettings().setJobName(jobname);
            boolean success = job.printPage(pageLayout,node);
            if (success) 
            {
               job.endJob();
            }
        }       
        node.getTransforms().remove(scale);
    }

    /**
     * Shows a blocking error alert with an empty title, the localized "ERROR" header and the given
     * message. The default buttons are replaced by a single localized OK button.
     */
    public static void showError(String errormsg)
    {
            Alert err=new Alert(Alert.AlertType.ERROR);
            err.setTitle("");                                        
            err.setHeaderText(LanguageLabels.getLabel("ERROR"));
            err.setContentText(errormsg);  
            ButtonType okButtonType=new ButtonType(LanguageLabels.getLabel("OK_BTN"), ButtonBar.ButtonData.OK_DONE);
            err.getButtonTypes().removeAll(err.getButtonTypes());
            err.getButtonTypes().addAll(okButtonType);
            err.getDialogPane().setNodeOrientation(AppUtils.getOrientation());
            err.showAndWait();    
    }    
    /**
     * Same layout as showError, but as an information alert whose header text is passed in by the
     * caller.
     */
    public static void showInfo(String message,String headertext)
    {
            Alert alert=new Alert(Alert.AlertType.INFORMATION);
            alert.setTitle("");                                        
            alert.setHeaderText(headertext); 
            alert.setContentText(message); 

            ButtonType okButtonType=new ButtonType(LanguageLabels.getLabel("OK_BTN"), ButtonBar.ButtonData.OK_DONE);
            alert.getButtonTypes().removeAll(alert.getButtonTypes());
            alert.getButtonTypes().addAll(okButtonType);
            alert.getDialogPane().setNodeOrientation(AppUtils.getOrientation());
            alert.showAndWait();    
    }    
    
    /**
     * Asks the user to confirm a delete using localized OK and Cancel buttons. It returns true
     * only when the OK button instance created here is the chosen result; Cancel or any other
     * result gives false.
     */
    public static boolean confirmDelete()
    {
            Alert alert=new Alert(Alert.AlertType.CONFIRMATION);
            alert.setTitle("");                                        
            alert.setHeaderText(LanguageLabels.getLabel("DELETE_CONFIRM"));
            ButtonType okButtonType=new ButtonType(LanguageLabels.getLabel("OK_BTN"), ButtonBar.ButtonData.OK_DONE);
            ButtonType cancelButtonType=new ButtonType(LanguageLabels.getLabel("CANCEL"), ButtonBar.ButtonData.CANCEL_CLOSE);
            alert.getButtonTypes().removeAll(alert.getButtonTypes());
            alert.getButtonTypes().addAll(okButtonType,cancelButtonType);
            alert.getDialogPane().setNodeOrientation(AppUtils.getOrientation());
            Optional<ButtonType> result = alert.showAndWait();
            if (result.get() == okButtonType){
                            return true;
            } 

            return false;
    }
    
    /**
     * Same as confirmDelete, but the header shows the caller's message instead of the fixed delete
     * prompt.
     */
    public static boolean confirmMessage(String message)
    {
            Alert alert=new Alert(Alert.AlertType.CONFIRMATION);
            alert.setTitle("");                                        
            alert.setHeaderText(message);
            ButtonType okButtonType=new ButtonType(LanguageLabels.getLabel("OK_BTN"), ButtonBar.ButtonData.OK_DONE);
            ButtonType cancelButtonType=new ButtonType(LanguageLabels.getLabel("CANCEL"), ButtonBar.ButtonData.CANCEL_CLOSE);
            alert.getButtonTypes().removeAll(alert.getButtonTypes());
            alert.getButtonTypes().addAll(okButtonType,cancelButtonType);
            alert.getDialogPane().setNodeOrientation(AppUtils.getOrientation());
            Optional<ButtonType> result = alert.showAndWait();
            if (result.get() == okButtonType){
                            return true;
            } 

            return false;
    }
    
    
    /**
     * Reads a spreadsheet cell as text. A numeric cell is cut to a whole number, so 12.7 becomes
     * "12" and 1.0E3 becomes "1000". A string cell is returned as it is. Any other cell type gives
     * "", and so does any exception, such as a missing cell from getCell.
     */
    public static String getCellText(Row row,int cellno)
    {
        try 
        {
            if (row.getCell(cellno).getCellType() == CellType.NUMERIC) {
                return "" + (long) row.getCell(cellno).getNumericCellValue();
            } else if (row.getCell(cellno).getCellType() == CellType.STRING) {
                return row.getCell(cellno).getStringCellValue();
            }        
        } catch (Exception e) {
            return "";
        }
        return "";
    }
    // Quotes a delimited field value when it contains the delimiter or a line break
    public static String quoteDelimited(String value,String delimiter)
    {
        // A null value is passed through as null rather than being quoted.
        if(value==null)
            return null;
        // Quoting happens when the value contains a non-empty delimiter, a newline or a carriage
        // return. Inner double quotes are doubled, so with delimiter "," the value 5"x,y becomes
        // "5""x,y". Without such a trigger the value is returned unchanged, even if it contains
        // quotes.
        if((delimiter!=null && delimiter.length()>0 && value.contains(delimiter)) || value.contains("\n") || value.contains("\r"))
            return "\""+value.replace("\"","\"\"")+"\"";
        return value;
    }
    /**
     * Shared converter between LocalDate and day/month/year text. It is used for date pickers
     * whose editor text bindDatePickers commits on focus loss.
     */
    public static StringConverter DATE_CONVERTER=new StringConverter<LocalDate>() 
    {
        // The pattern needs two-digit day and month and a four-digit year separated by slashes.
        // Text that does not fit makes LocalDate.parse throw DateTimeParseException.
        DateTimeFormatter formatter=DateTimeFormatter.ofPattern("dd/MM/yyyy");
        @Override
        public String toString(LocalDate date) {
            // A null date is shown as empty text.
            if (date != null) {
                return formatter.format(date);
            } else {
                return "";
            }
        }

        @Override
        public LocalDate fromString(String string) {
            // Null or empty text becomes a null date, so a cleared editor clears the picker value.
            if (string != null && !string.isEmpty()) {
                return LocalDate.parse(string, formatter);
            } else {
                return null;
            }
        }
    };         
    
    
    /**
     * Shows the first-run setup dialog and keeps it open until the user confirms with a usable
     * result or cancels. Choosing Server fixes the server address to "localhost" and enables the
     * language and admin-password inputs. Choosing Client enables only the server address field,
     * which must pass isValidIp. Cancelling returns an empty Optional.
     */
    public static Optional<String> askLicenseKey()
    {
        Dialog dialog=new Dialog();
        dialog.setTitle("Software Activation");
        dialog.setHeaderText("Please activate the software with license key");
        ButtonType okButtonType=new ButtonType("Register", ButtonBar.ButtonData.OK_DONE);
        ButtonType cancelButtonType=new ButtonType("Exit", ButtonBar.ButtonData.CANCEL_CLOSE);        
        dialog.getDialogPane().getButtonTypes().addAll(okButtonType, cancelButtonType);
        dialog.getDialogPane().setNodeOrientation(AppUtils.getOrientation());

        GridPane grid = new GridPane();
        grid.setHgap(10);
        grid.setVgap(10);
        grid.setPadding(new Insets(20, 150, 10, 10));        
        TextField pass = new TextField();
        pass.setPromptText("License Key");
        pass.setPrefWidth(250);
        ComboBox<NameValueParam> comboLanguage=new ComboBox();
        ObservableList<NameValueParam> langdata=FXCollections.observableArrayList(Constants.getLanguageList());
        comboLanguage.setItems(langdata);
        comboLanguage.getSelectionModel().selectFirst();

        PasswordField defaultpass = new PasswordField();
        defaultpass.setPromptText("Password");
        defaultpass.setPrefWidth(120);
        defaultpass.setMaxWidth(120);
        
        TextField serverip = new TextField();
        serverip.setPrefWidth(200);
        serverip.setDisable(true);
        
        ComboBox<String> comboInstallationType=new ComboBox();
        comboInstallationType.setItems(FXCollections.observableArrayList("Server","Client"));
        comboInstallationType.getSelectionModel().selectFirst();
        // The listener toggles which inputs can be edited: Client enables the server address and
        // disables the password and language inputs, while any other choice does the reverse.
        // Server is selected first, so the address field starts disabled to match.
        comboInstallationType.valueProperty().addListener((observable, oldValue, newValue) -> {
            if(newValue.equals("Client"))
            {
                serverip.setDisable(false);
                defaultpass.setDisable(true);
                comboLanguage.setDisable(true);
            }
            else
            {
                serverip.setDisable(true);
                defaultpass.setDisable(false);
                comboLanguage.setDisable(false);
            }
        });
        
        grid.add(new Label("Installation type:"), 0, 1);
        grid.add(comboInstallationType, 1, 1);          
        grid.add(new Label("Preferred Language"), 0, 2);
        grid.add(comboLanguage, 1, 2);
        grid.add(new Label("Server ip:"), 0, 3);
        grid.add(serverip, 1, 3);          
        grid.add(new Label("Default admin password"), 0, 4);
        grid.add(defaultpass, 1, 4);          
        dialog.getDialogPane().setContent(grid);
        // lookupButton works here because the button types were added to the pane earlier. The
        // listener below enables the Register button only while the watched field has non-blank
        // text.
        Node saveButton = dialog.getDialogPane().lookupButton(okButtonType);
        pass.textProperty().addListener((observable, oldValue, newValue) -> {
            saveButton.setDisable(newValue.trim().isEmpty());
        });        
        // result is "TEST;language;server ip;admin password", or "invalidip" to ask again
        dialog.setResultConverter(dialogButton -> {
            if (dialogButton == okButtonType) 
            {                                                
                // On the Server path the address is always "localhost", which skips the IPv4 check
                // below. A client address of "localhost", in any case, also skips that check.
                String strserverip="localhost";
                if(comboInstallationType.getValue().equalsIgnoreCase("client"))
                {
                    strserverip=serverip.getText();
                }
                if(!strserverip.equalsIgnoreCase("localhost") && !isValidIp(strserverip))
                    return "invalidip";
                return "TEST"+";"+comboLanguage.getValue().getValue()+";"+strserverip+";"+defaultpass.getText(); 
            }
            return null;
        });
        boolean doIContinue=true;
        // A result without ";" (that is, "invalidip") shows the same dialog again with the entered
        // values still in place. An empty Optional, from Exit or closing the window, returns at
        // once. Only a ";"-joined result leaves the loop, so the final return null is reached only
        // if the loop ends without returning.
        while(doIContinue)
        {
            Optional<String> strres=dialog.showAndWait();
            if(!strres.isPresent())
                return strres;
            String retval=strres.get();
            if(retval==null || !retval.contains(";"))
                continue;
            else
                return strres;
        }
        return null;    
    }
    /**
     * Collects printer, orientation, paper size and margin type from a blocking dialog and returns
     * them as a PrinterConfiguration. It returns null when the user cancels. The printer list
     * starts on the system default printer, and the orientation combo starts on the given text.
     */
    public static PrinterConfiguration showPrintDialog(String pageorientation)
    {
        Printer selectedPrinter=Printer.getDefaultPrinter();
        TextField customMargin=new TextField();
        customMargin.setDisable(true);
        ComboBox<Printer> comboPrinter=new ComboBox();
        ObservableSet<Printer> printerlist=Printer.getAllPrinters();
        comboPrinter.setItems(FXCollections.observableArrayList(printerlist));
        comboPrinter.setValue(selectedPrinter);
                
        ComboBox<String> comboOrientation=new ComboBox();
        comboOrientation.setItems(FXCollections.observableArrayList("Portrait","Landscape"));
        comboOrientation.setValue(pageorientation);
        
        ComboBox<String> comboPaper=new ComboBox();
        comboPaper.setItems(FXCollections.observableArrayList("A4","Letter"));
        comboPaper.getSelectionModel().selectFirst();
        
        ComboBox<String> comboMargin=new ComboBox();
        comboMargin.setItems(FXCollections.observableArrayList("Default","Minimum"));
        comboMargin.getSelectionModel().selectFirst();
        
        comboMargin.valueProperty().addListener((observable, oldValue, newValue) -> {
            if(newValue.equalsIgnoreCase("Custom"))
            {
                customMargin.setDisable(false);
            }
            else
            {
                customMargin.setDisable(true);                
            }
        });
        Dialog dialog=new Dialog();
        dialog.setHeaderText(LanguageLabels.getLabel("SELECT_PRINT_OPTIONS"));
        ButtonType okButtonType=new ButtonType(LanguageLabels.getLabel("PRINT"), ButtonBar.ButtonData.OK_DONE);
        ButtonType cancelButtonType=new ButtonType(LanguageLabels.getLabel("CANCEL"), ButtonBar.ButtonData.CANCEL_CLOSE);
        dialog.getDialogPane().getButtonTypes().addAll(okButtonType,cancelButtonType);        
        
        GridPane grid=new GridPane();
        grid.setHgap(10);
        grid.setVgap(10);
        grid.setPadding(new Insets(20, 150, 10, 10)); 
        grid.add(new Label(LanguageLabels.getLabel("SELECT_PRINTER")), 0, 0);
        grid.add(comboPrinter, 1, 0);    
        
        grid.add(new Label(LanguageLabels.getLabel("SELECT_ORIENTATION")), 0, 1);
        grid.add(comboOrientation, 1, 1);

        grid.add(new Label(LanguageLabels.getLabel("SELECT_PAGE_SIZE")), 0, 2);
        grid.add(comboPaper, 1, 2);      
        
        grid.add(new Label(LanguageLabels.getLabel("SELECT_MARGIN")), 0, 3);
        grid.add(comboMargin, 1, 3);             
        
        dialog.getDialogPane().setContent(grid);
        // The combo texts are mapped with case-insensitive checks, and anything else falls back to
        // the default: "Landscape" maps to LANDSCAPE (otherwise PORTRAIT), "Letter" to NA_LETTER
        // (otherwise A4), and "Minimum" to HARDWARE_MINIMUM (otherwise DEFAULT). The page layout
        // is then built by the chosen printer, so margins reflect that printer's limits.
        dialog.setResultConverter(dialogButton -> {
            if (dialogButton == okButtonType) 
            {       
                PrinterConfiguration config=new PrinterConfiguration();
                Printer chosenPrinter=comboPrinter.getValue();
                PageOrientation orientation=PageOrientation.PORTRAIT;
                if(comboOrientation.getValue().equalsIgnoreCase("Landscape"))
                {
                    orientation=PageOrientation.LANDSCAPE;
                }
                Paper chosenPaper=Paper.A4;
                if(comboPaper.getValue().equalsIgnoreCase("Letter"))
                {
                    chosenPaper=Paper.NA_LETTER;
                }
                Printer.MarginType margintype=Printer.MarginType.DEFAULT;
                if(comboMargin.getValue().equalsIgnoreCase("Minimum"))
                {
                    margintype=Printer.MarginType.HARDWARE_MINIMUM;
                }                                

                PageLayout pageLayout=chosenPrinter.createPageLayout(chosenPaper,orientation,margintype);
                config.setPrinter(chosenPrinter);
                config.setPagelayout(pageLayout);
                return config; 
            }
            return null;
        });          
        // The converter returns null for Cancel, which showAndWait turns into an empty Optional,
        // so null is returned.
        Optional<PrinterConfiguration> result=dialog.showAndWait();  
        if(result.isPresent())
        {
            return result.get();
        }
        return null;
    }
    
    public static void restrictToIpAddress(final TextField tf)
    {
        // add a listener to a text field that reverts any edit
        // not leaving a complete IPv4 address or an empty field
        tf.textProperty().addListener(new ChangeListener<String>() 
        {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                // Because the whole text must match IP_PATTERN, a partial address such as "10.0"
                // is reverted. The field therefore only accepts an empty value or a full address
                // entered in one change, for example by pasting.
                Pattern pattern = Pattern.compile(IP_PATTERN);
                if (!newValue.isEmpty() && !pattern.matcher(newValue).matches())
                {
                    tf.setText(oldValue);
                }
            }
        });
    }      
    
    /**
     * Makes each date picker commit its typed editor text when it loses focus, so the value
     * updates without pressing Enter. The text is parsed by that picker's own converter; if the
     * text cannot be parsed, the converter's exception is thrown from inside the listener.
     */
    public static void bindDatePickers(DatePicker... listpicker)
    {
        for(final DatePicker dtpckr:listpicker)
        {            
            dtpckr.focusedProperty().addListener(new ChangeListener<Boolean>() 
            {
                @Override
                public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue)
                {
                    // Only the change from focused to unfocused (newValue false) triggers the
                    // commit; gaining focus does nothing.
                    if (!newValue)
                    {
                      dtpckr.setValue(dtpckr.getConverter().fromString(dtpckr.getEditor().getText()));
                    }
                }            
            });
        }
    }    
    /**
     * Shared flag stored by setArabic; none of the methods shown here read it.
     */
    public static boolean arabicLayout=false;
    
    public static void setArabic(boolean isArabic)
    {
        arabicLayout=isArabic;
    }    
    
    /**
     * Moves each node left by value pixels through its layoutX; a negative value moves it right
     * instead. shiftRight is the mirror operation.
     */
    public static void shiftLeft(double value,Node... nodelist)
    {
        for(Node node:nodelist)
        {
            node.setLayoutX(node.getLayoutX()-value);
        }
    }
    public static void shiftRight(double value,Node... nodelist)
    {
        for(Node node:nodelist)
        {
            node.setLayoutX(node.getLayoutX()+value);
        }
    }

    /**
     * Shared text direction applied by the alerts, the setup dialog and the password dialog built
     * here. Dialogs created before setOrientation keep the direction that was current at the time
     * they were built.
     */
    public static NodeOrientation orientation=NodeOrientation.LEFT_TO_RIGHT;
    
    public static NodeOrientation getOrientation() {
        return orientation;
    }

    public static void setOrientation(NodeOrientation nodeOrientation) {
        orientation = nodeOrientation;
    }
    /**
     * Asks for the admin password in a blocking dialog and returns the text exactly as typed.
     * Cancel or closing the window gives an empty Optional.
     */
    public static Optional<String> askAdminPassword()
    {
            Dialog dialog=new Dialog();
            dialog.setHeaderText(LanguageLabels.getLabel("GET_ADMIN_PASSWORD"));
            ButtonType okButtonType=new ButtonType(LanguageLabels.getLabel("OK_BTN"), ButtonBar.ButtonData.OK_DONE);
            ButtonType cancelButtonType=new ButtonType(LanguageLabels.getLabel("CANCEL"), ButtonBar.ButtonData.CANCEL_CLOSE);        
            dialog.getDialogPane().getButtonTypes().addAll(okButtonType, cancelButtonType);   
            dialog.getDialogPane().setNodeOrientation(AppUtils.getOrientation());
            GridPane grid = new GridPane();
            grid.setHgap(10);
            grid.setVgap(10);
            grid.setPadding(new Insets(20, 150, 10, 10));        
            PasswordField pass = new PasswordField();
            pass.setPromptText(LanguageLabels.getLabel("PASSWORD"));
            grid.add(new Label(LanguageLabels.getLabel("PASSWORD")), 0, 0);
            grid.add(pass, 1, 0);
            dialog.getDialogPane().setContent(grid);
            // Focus is requested through runLater so that it is handled on a later pulse, after
            // the dialog is on screen. A field that is not yet shown cannot take focus.
            Platform.runLater(() -> pass.requestFocus());
            Node saveButton = dialog.getDialogPane().lookupButton(okButtonType);                    
            // The OK button starts disabled because the field is empty. The listener keeps it
            // disabled while the text is only whitespace, but the value returned is not trimmed.
            saveButton.setDisable(pass.getText().isEmpty());
            pass.textProperty().addListener((observable, oldValue, newValue) -> {
                saveButton.setDisable(newValue.trim().isEmpty());
            });

            dialog.setResultConverter(dialogButton -> {
                if (dialogButton == okButtonType) 
                {
                        return pass.getText(); 
                }
                return null;
            }); 
            return dialog.showAndWait();     
    }    
    /**
     * Returns true only for a full match of IP_PATTERN, with no surrounding spaces; "localhost"
     * gives false.
     */
    public static boolean isValidIp(String ipaddress)
    {
        Pattern pattern = Pattern.compile(IP_PATTERN);
        return pattern.matcher(ipaddress).matches();     
    }
    
    /**
     * Builds a two-line day header: the day of the month as two digits, then a localized label
     * found by the uppercased short weekday name in the default locale, such as "MON". Any
     * exception, including a failed label lookup, gives "".
     */
    public static String formatDayLabel(JDate jdate)
    {
        try {
            return new SimpleDateFormat("dd").format(jdate) +"\n"+ LanguageLabels.getLabel(new SimpleDateFormat("EEE").format(jdate).toUpperCase());
        } catch (Exception ex) {
            return "";
        }  
    }

    public static String weekdayName(int day,int month,int year)
    {
        // The parts are joined without padding, so day 5 of month 3 gives a month and a day of one
        // digit each. The text is parsed with the "yyyy-MM-dd" pattern.
        String strDate=year+"-"+month+"-"+day;
        try {
            JDate jdate = new JDate(strDate, "yyyy-MM-dd");
            return new SimpleDateFormat("EEE").format(jdate);
        } catch (Exception ex) {
            // When the date cannot be built or formatted, the day number is returned in place of a
            // weekday name.
            return "" + day;
        }
    }    
    public static void restrictToTime(final TextField tf)
    {
        // add a listener to a text field that reverts any edit
        // not leaving a valid H:mm or HH:mm time or an empty field
        tf.textProperty().addListener(new ChangeListener<String>() 
        {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                // Hours 0 to 23 are accepted with or without a leading zero, and minutes must have
                // two digits. So "7:05", "07:05" and "23:59" pass, while "24:00" and "7:5" fail.
                // As with the IP field, partial input such as "7:" is reverted, so only an empty
                // value or a full time survives a change.
                Pattern pattern = Pattern.compile("^([0-9]|0[0-9]|1[0-9]|2[0-3]):[0-5][0-9]$");
                if (!newValue.isEmpty() && !pattern.matcher(newValue).matches())
                {
                    tf.setText(oldValue);
                }
            }
        });
    }    
    
    /**
     * Converts a LocalDate to a Date at midnight at the start of that day in the system default
     * time zone. Changing the JVM zone therefore changes the instant that results.
     */
    public static Date toDate(LocalDate date) 
    {
        Instant instant = Instant.from(date.atStartOfDay(ZoneId.systemDefault()));
        return Date.from(instant);
    }        
    /**
     * Maps a fixed English field name, ignoring case, to its label from LanguageLabels. Several
     * names share one key: PENALTY and PENALTY DAYS both map to "PENALTY", LATE and LATE COMINGS
     * to "LATE", and EARLY and EARLY GOINGS to "EARLY". An unknown name is printed to the console
     * and gives "".
     */
    public static String localizeField(String field)
    {
        if(field.toUpperCase().equalsIgnoreCase("EMPLOYEE CODE"))
        {
            return LanguageLabels.getLabel("EMPLOYEE_CODE");
        }    
        else if(field.toUpperCase().equalsIgnoreCase("ENTRY EXIT FLAG"))
        {
            return LanguageLabels.getLabel("ENTRY_EXIT_FLAG");
        } 
        else if(field.toUpperCase().equalsIgnoreCase("SWIPE DATETIME"))
        {
            return LanguageLabels.getLabel("SWIPE_DATETIME");
        }
        else if(field.toUpperCase().equalsIgnoreCase("SWIPE DATE"))
        {
            return LanguageLabels.getLabel("SWIPE_DATE");
        }
        else if(field.toUpperCase().equalsIgnoreCase("SWIPE TIME"))
        {
            return LanguageLabels.getLabel("SWIPE_TIME");
        }        
        else if(field.toUpperCase().equalsIgnoreCase("EMPLOYEE NAME"))
        {
            return LanguageLabels.getLabel("EMPLOYEE_NAME");
        }
        else if(field.toUpperCase().equalsIgnoreCase("DEVICE USERID"))
        {
            return LanguageLabels.getLabel("DEV_USER_ID");
        } 
        else if(field.toUpperCase().equalsIgnoreCase("DEVICE NAME"))
        {
            return LanguageLabels.getLabel("DEVICE_NAME");
        }   
        else if(field.toUpperCase().equalsIgnoreCase("ATTENDANCE DATE"))
        {
            return LanguageLabels.getLabel("ATTENDANCE_DATE");
        }  
        else if(field.toUpperCase().equalsIgnoreCase("PENALTY"))
        {
            return LanguageLabels.getLabel("PENALTY");
        }  
        else if(field.toUpperCase().equalsIgnoreCase("OVERTIME HOURS"))
        {
            return LanguageLabels.getLabel("OT_HOURS");
        }  
        else if(field.toUpperCase().equalsIgnoreCase("SHIFT"))
        {
            return LanguageLabels.getLabel("SHIFT");
        }                  
        else if(field.toUpperCase().equalsIgnoreCase("ENTRY TIME"))
        {
            return LanguageLabels.getLabel("ENTRY_TIME");
        }
        else if(field.toUpperCase().equalsIgnoreCase("EXIT TIME"))
        {
            return LanguageLabels.getLabel("EXIT_TIME");
        }                
        else if(field.toUpperCase().equalsIgnoreCase("LOCATION"))
        {
            return LanguageLabels.getLabel("LOCATION");
        }  
        else if(field.toUpperCase().equalsIgnoreCase("LATE"))
        {
            return LanguageLabels.getLabel("LATE");
        }       
        else if(field.toUpperCase().equalsIgnoreCase("EARLY"))
        {
            return LanguageLabels.getLabel("EARLY");
        }      
        else if(field.toUpperCase().equalsIgnoreCase("DEPARTMENT"))
        {
            return LanguageLabels.getLabel("DEPARTMENT");
        }         
        else if(field.toUpperCase().equalsIgnoreCase("HOURS WORKED"))
        {
            return LanguageLabels.getLabel("HRS_WORKED");
        }          
        else if(field.toUpperCase().equalsIgnoreCase("ATTENDANCE STATUS"))
        {
            return LanguageLabels.getLabel("STATUS");
        }      
        else if(field.toUpperCase().equalsIgnoreCase("PRESENT DAYS"))
        {
            return LanguageLabels.getLabel("PRESENT");
        }      
        else if(field.toUpperCase().equalsIgnoreCase("ABSENT DAYS"))
        {
            return LanguageLabels.getLabel("ABSENT");
        }         
        else if(field.toUpperCase().equalsIgnoreCase("WEEKLY OFFS"))
        {
            return LanguageLabels.getLabel("WEEKLYOFF");
        }          
        else if(field.toUpperCase().equalsIgnoreCase("HOLIDAYS"))
        {
            return LanguageLabels.getLabel("HOLIDAY");
        }          
        else if(field.toUpperCase().equalsIgnoreCase("PAID LEAVE"))
        {
            return LanguageLabels.getLabel("PAID_LEAVE");
        }          
        else if(field.toUpperCase().equalsIgnoreCase("UNPAID LEAVE"))
        {
            return LanguageLabels.getLabel("UNPAID_LEAVE");
        }        
        else if(field.toUpperCase().equalsIgnoreCase("PENALTY DAYS"))
        {
            return LanguageLabels.getLabel("PENALTY");
        }  
        else if(field.toUpperCase().equalsIgnoreCase("PAYABLE DAYS"))
        {
            return LanguageLabels.getLabel("PAYABLE_DAYS");
        }        
        else if(field.toUpperCase().equalsIgnoreCase("LATE COMINGS"))
        {
            return LanguageLabels.getLabel("LATE");
        }                
        else if(field.toUpperCase().equalsIgnoreCase("EARLY GOINGS"))
        {
            return LanguageLabels.getLabel("EARLY");
        }    
        else if(field.toUpperCase().equalsIgnoreCase("MANUAL UPDATES"))
        {
            return LanguageLabels.getLabel("ATTENDANCE_UPDATE");
        }             
        else
        {
            System.out.println("FIELD not found : "+field);
        }
        return "";
    }
    /**
     * Reverses localizeField by comparing the tag, ignoring case, with each label in turn; the
     * first match wins and an unknown tag gives "". Shared keys always map back to the first name,
     * so the label for PENALTY DAYS returns "PENALTY", and that for LATE COMINGS returns "LATE".
     * Two keys whose labels read the same in one language also resolve to the earlier name.
     */
    public static String delocalizeField(String tag)
    {
        if(tag.toUpperCase().equalsIgnoreCase(LanguageLabels.getLabel("EMPLOYEE_CODE")))
        {
            return "EMPLOYEE CODE" ;
        }
        else if(tag.toUpperCase().equalsIgnoreCase(LanguageLabels.getLabel("ENTRY_EXIT_FLAG")))
        {
            return "ENTRY EXIT FLAG";
        }                
        else if(tag.toUpperCase().equalsIgnoreCase(LanguageLabels.getLabel("SWIPE_DATETIME")))
        {
            return "SWIPE DATETIME";
        }              
        else if(tag.toUpperCase().equalsIgnoreCase(LanguageLabels.getLabel("SWIPE_DATE")))
        {
            return "SWIPE DATE";
        }                        
        else if(tag.toUpperCase().equalsIgnoreCase(LanguageLabels.getLabel("SWIPE_TIME")))
        {
            return "SWIPE TIME";
        }    
        else if(tag.toUpperCase().equalsIgnoreCase(LanguageLabels.getLabel("EMPLOYEE_NAME")))
        {
            return "EMPLOYEE NAME";
        }        
        else if(tag.toUpperCase().equalsIgnoreCase(LanguageLabels.getLabel("DEV_USER_ID")))
        {
            return "DEVICE USERID";
        }        
        else if(tag.toUpperCase().equalsIgnoreCase(LanguageLabels.getLabel("DEVICE_NAME")))
        {
            return "DEVICE NAME";
        }  
        else if(tag.toUpperCase().equalsIgnoreCase(LanguageLabels.getLabel("ATTENDANCE_DATE")))
        {
            return "ATTENDANCE DATE";
        }  
        else if(tag.toUpperCase().equalsIgnoreCase(LanguageLabels.getLabel("PENALTY")))
        {
            return "PENALTY";
        }  
        else if(tag.toUpperCase().equalsIgnoreCase(LanguageLabels.getLabel("OT_HOURS")))
        {
            return "OVERTIME HOURS";
        }          
        else if(tag.toUpperCase().equalsIgnoreCase(LanguageLabels.getLabel("SHIFT")))
        {
            return "SHIFT";
        }                         
        else if(tag.toUpperCase().equalsIgnoreCase(LanguageLabels.getLabel("ENTRY_TIME")))
        {
            return "ENTRY TIME";
        }  
        else if(tag.toUpperCase().equalsIgnoreCase(LanguageLabels.getLabel("EXIT_TIME")))
        {
            return "EXIT TIME";
        }                
        else if(tag.toUpperCase().equalsIgnoreCase(LanguageLabels.getLabel("LOCATION")))
        {
            return "LOCATION";
        }         
        else if(tag.toUpperCase().equalsIgnoreCase(LanguageLabels.getLabel("LATE")))
        {
            return "LATE";
        }              
        else if(tag.toUpperCase().equalsIgnoreCase(LanguageLabels.getLabel("EARLY")))
        {
            return "EARLY";
        }   
        else if(tag.toUpperCase().equalsIgnoreCase(LanguageLabels.getLabel("DEPARTMENT")))
        {
            return "DEPARTMENT";
        }           
        else if(tag.toUpperCase().equalsIgnoreCase(LanguageLabels.getLabel("HRS_WORKED")))
        {
            return "HOURS WORKED";
        }             
        else if(tag.toUpperCase().equalsIgnoreCase(LanguageLabels.getLabel("STATUS")))
        {
            return "ATTENDANCE STATUS";
        }         
        else if(tag.toUpperCase().equalsIgnoreCase(LanguageLabels.getLabel("PRESENT")))
        {
            return "PRESENT DAYS";
        }       
        else if(tag.toUpperCase().equalsIgnoreCase(LanguageLabels.getLabel("ABSENT")))
        {
            return "ABSENT DAYS";
        }            
        else if(tag.toUpperCase().equalsIgnoreCase(LanguageLabels.getLabel("WEEKLYOFF")))
        {
            return "WEEKLY OFFS";
        }             
        else if(tag.toUpperCase().equalsIgnoreCase(LanguageLabels.getLabel("HOLIDAY")))
        {
            return "HOLIDAYS";
        }    
        else if(tag.toUpperCase().equalsIgnoreCase(LanguageLabels.getLabel("PAID_LEAVE")))
        {
            return "PAID LEAVE";
        }         
        else if(tag.toUpperCase().equalsIgnoreCase(LanguageLabels.getLabel("UNPAID_LEAVE")))
        {
            return "UNPAID LEAVE";
        }  
        else if(tag.toUpperCase().equalsIgnoreCase(LanguageLabels.getLabel("PAYABLE_DAYS")))
        {
            return "PAYABLE DAYS";
        }              
        else if(tag.toUpperCase().equalsIgnoreCase(LanguageLabels.getLabel("ATTENDANCE_UPDATE")))
        {
            return "MANUAL UPDATES";
        }  
        
        return "";
    }    
    
    
    /**
     * A new SimpleDateFormat is made on each call, so the pattern can differ per call and no
     * formatter is shared between threads. An invalid pattern throws IllegalArgumentException.
     */
    public static String formatDate(Date dateTobeFormated,String pattern)
    {
        return new SimpleDateFormat(pattern).format(dateTobeFormated);
    }        
    /**
     * Encrypts the text's default-charset bytes with DES and a key built from a fixed string, then
     * returns the cipher bytes as uppercase hex through toHex. DES works in 8-byte blocks, so the
     * result is 16 hex characters per block. Any exception is printed and gives "".
     */
    public static String encryptDes(String data)
    {
        try {
            String keyval=new String("CHANGEME");
            Key key = new SecretKeySpec(keyval.getBytes(), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            byte[] encVal = cipher.doFinal(data.getBytes());
            System.out.println("Encrypted value "+toHex(encVal));
            return toHex(encVal);
        } catch (Exception ex) {
            System.out.println("Exception "+ex.toString());
        }
        return "";
    }    
    

    /**
     * Writes each byte as two uppercase hex digits. The high nibble is masked after the shift so
     * that negative bytes do not sign-extend; byte -1 (0xFF) gives "FF" and byte 10 gives "0A".
     */
    public static String toHex(byte[] bytes) 
    {
        char hexDigit[] = {'0', '1', '2', '3', '4', '5', '6', '7','8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        StringBuffer buf = new StringBuffer();
        for (int j=0; j<bytes.length; j++) 
        {
            buf.append(hexDigit[(bytes[j] >> 4) & 0x0f]);
            buf.append(hexDigit[bytes[j] & 0x0f]);
        }
        return buf.toString();
    }
        
    /**
     * Hashes the text with SHA-1 and returns 40 uppercase hex characters through toHex. Encoding
     * to ISO-8859-1 gives one byte per char, so text.length() covers the whole byte array.
     * Characters outside that charset are replaced before hashing. Any exception gives "".
     */
    public static String sha1Hex(String text)
    {
        StringBuffer encryptedserial=new StringBuffer();             
        try 
        {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            md.update(text.getBytes("iso-8859-1"), 0, text.length());
            byte[] sha1hash = md.digest();
            String hash=toHex(sha1hash);
            return hash;            
        } 
        catch (Exception e)
        {
            return "";
        }        
    }        
   
        
        /**
         * Hashes the UTF-8 bytes with SHA-256 and returns 64 lowercase hex characters. The letter
         * case differs from sha1Hex, which uses toHex.
         */
        public static String sha256Hex(String value)
        {
        	try{

        	    MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
        	    byte[] hash = messageDigest.digest(value.getBytes("UTF-8"));

        	    StringBuilder stringBuilder = new StringBuilder();
        	    for (int i = 0; i < hash.length; i++) {
        	        // Adding 0x100 forces three hex digits, and substring(1) drops the leading 1
        	        // to leave a zero-padded pair; byte 0x0A becomes 0x10A, then "10a", then "0a".
        	        stringBuilder.append(Integer.toString((hash[i] & 0xff) + 0x100, 16).substring(1));
        	    }
        	    return stringBuilder.toString();
        	}catch(NoSuchAlgorithmException ex){
        		return "";
        	}
        	catch(UnsupportedEncodingException ex){
        		return "";
        	}
        }        
}
