package ch.abacus.android.abaclik2.barcode;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;

/**
 * Reads a scanned barcode. A text with a query (for example {@code item?project=P1&workpackage=W2&activitytype=A3&quantity=1.5})
 * names its values by parameter; any other text is the barcode of a project.
 */
public class BarcodeParser {

    public Barcode parse(String text) throws IOException, URISyntaxException {
        if (text == null) {
            return null;
        }
        final Barcode barcode = new Barcode();
        if (text.indexOf('?') < 0) {
            barcode.projectId = text;
            return barcode;
        }
        final String query = new URI(text).getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            final int eq = pair.indexOf('=');
            if (eq < 0) {
                continue;
            }
            final String value = URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            switch (pair.substring(0, eq)) {
                case "project": barcode.projectId = value; break;
                case "workpackage": barcode.workPackageId = value; break;
                case "activitytype": barcode.activityTypeId = value; break;
                case "quantity": barcode.quantity = value; break;
                default: break;
            }
        }
        return barcode;
    }
}
