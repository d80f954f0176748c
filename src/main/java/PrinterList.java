/*
 * Prints the names of the print services the Java print system reports, prefixed by the current
 * user and operating system read from system properties. main builds the list through
 * lookupPrinters and prints it using the bracketed, comma-separated format of List's toString.
 */
import java.awt.print.PrinterJob;
import java.util.Arrays;
import java.util.List;

import javax.print.PrintService;

/**
   Helper class to list available printers using PrinterJob.lookupPrintServices.
**/
public class PrinterList {

    protected List lookupPrinters() {
        PrintService[] ps =
            PrinterJob.lookupPrintServices();

        String[] printers = new String[ps.length];
        for (int i = 0; i < ps.length; i++) {
            printers[i] = ps[i].getName();
        }
        return Arrays.asList(printers);
    }

    public static void main(String[] args) {
        PrinterList pl = new PrinterList();
        String osName = System.getProperty("os.name");
        String userName = System.getProperty("user.name");
        System.out.println(
                "Printers available for " + userName +
                " (running " + osName + "):\n" +
                pl.lookupPrinters());
    }
}
