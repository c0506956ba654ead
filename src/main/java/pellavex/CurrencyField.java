/*
 * Text field that keeps a BigDecimal value property in step with its text through a NumberFormat.
 * Pressing Enter or moving focus away parses the text into the value, and each value change writes
 * the formatted number back into the text, so the text shows the format's rounding while the
 * property keeps the parsed digits. Text that cannot be parsed is replaced by the last good value.
 */
package pellavex;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.text.ParseException;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.TextField;

public class CurrencyField extends TextField {
    /**
     * Used both to parse typed text and to format the value; the no-argument and BigDecimal
     * constructors use the default-locale instance.
     */
    private final NumberFormat numberFormat;

    /**
     * Starts null; the String constructor leaves it null until a commit succeeds.
     */
    private ObjectProperty<BigDecimal> value = new SimpleObjectProperty<BigDecimal>();
    
    public final BigDecimal getValue() {
        return value.get();
    }
    public final void setValue(BigDecimal value) {
        this.value.set(value);
    }
    public ObjectProperty<BigDecimal> valueProperty() {
        return this.value;
    }

    public CurrencyField()
    {
        this(BigDecimal.ZERO);
    }
    public CurrencyField(String value)
    {
        super(value);
        initListeners();
        this.numberFormat = NumberFormat.getInstance();
    }

    public CurrencyField(BigDecimal value)
    {
        this(value, NumberFormat.getInstance());
        initListeners();
    }

    /**
     * Listeners are registered before setValue, so the initial value is already written into the
     * text in formatted form.
     */
    public CurrencyField(BigDecimal value, NumberFormat nf)
    {
        this.numberFormat = nf;
        initListeners();
        setValue(value);
    }

    private void initListeners()
    {
        setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent arg0) {
                commitCurrencyValue();
            }
        });
        focusedProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable,
                                Boolean oldValue,
                                Boolean newValue) {
                if(! newValue) commitCurrencyValue();
            }
        });
        valueProperty().addListener(new ChangeListener<BigDecimal>() {
            @Override
            public void changed(ObservableValue<? extends BigDecimal> obserable,
                                BigDecimal oldValue,
                                BigDecimal newValue) {
                setText(numberFormat.format(newValue));
            }
        });
    }

    private void commitCurrencyValue() {
        try {
            String input = getText();
            // Empty text keeps both the current value and the text.
            if(input == null || input.length() == 0) return;
            // parse reads the leading number, so "12abc" gives 12 rather than an error;
            // ParseException comes only when no number starts the text.
            Number parsedNumber = numberFormat.parse(input);
            // With the default format, typing 1234.5678 stores 1234.5678 while the text becomes
            // 1,234.568 in an English locale, since formatting shows three fraction digits.
            BigDecimal newValue = new BigDecimal(parsedNumber.toString());
            setValue(newValue);
            selectAll();
        } catch (ParseException ex) {
            // Replace invalid text with the last known good number

            setText(value.get() == null ? "" : numberFormat.format(value.get()));
        }
    }
}
