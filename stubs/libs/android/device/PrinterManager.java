// Stand-in for the Urovo device printer (android.device.PrinterManager). It keeps what reached the
// paper readable: the text lines and barcode/QR payloads of every printed page.
package android.device;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PrinterManager {

    /** Text lines of printed pages, in print order. */
    public static final List<String> printedText = Collections.synchronizedList(new ArrayList<>());
    /** Barcode/QR payloads of printed pages, in print order. */
    public static final List<String> printedCodes = Collections.synchronizedList(new ArrayList<>());

    private final List<String> pageText = new ArrayList<>();
    private final List<String> pageCodes = new ArrayList<>();

    public int open() {
        return 0;
    }

    /** 0: ready. */
    public int getStatus() {
        // Always 0 here, so paper-out and other faults never show, unlike the device printer.
        return 0;
    }

    public int setupPage(int width, int height) {
        pageText.clear();
        pageCodes.clear();
        return 0;
    }

    /** Draws text on the page; returns the height it takes (fontsize per line). */
    public int drawTextEx(String data, int x, int y, int width, int height, String fontname, int fontsize,
                          int rotate, int style, int format) {
        pageText.add(data);
        return fontsize * data.split("\n", -1).length;
    }

    public int drawBarcode(String data, int x, int y, int barcodetype, int width, int height, int rotate) {
        pageCodes.add(data);
        return 0;
    }

    public int printPage(int rotate) {
        printedText.addAll(pageText);
        printedCodes.addAll(pageCodes);
        pageText.clear();
        pageCodes.clear();
        return 0;
    }

    /**
     * Does nothing here; the device printer advances the paper.
     */
    public void paperFeed(int distance) {
    }

    public void close() {
    }
}
