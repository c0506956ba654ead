package model;

import javafx.print.PageLayout;
import javafx.print.Printer;

/**
 * Pairs a JavaFX Printer with a PageLayout. The two are set separately, so nothing here keeps the
 * layout matched to the printer.
 */
public class PrinterConfiguration {
    private Printer printer;
    private PageLayout pagelayout;

    /**
     * @return the printer
     */
    public Printer getPrinter() {
        return printer;
    }

    /**
     * @param printer the printer to set
     */
    public void setPrinter(Printer printer) {
        this.printer = printer;
    }

    /**
     * @return the pagelayout
     */
    public PageLayout getPagelayout() {
        return pagelayout;
    }

    /**
     * @param pagelayout the pagelayout to set
     */
    public void setPagelayout(PageLayout pagelayout) {
        this.pagelayout = pagelayout;
    }

    
}
