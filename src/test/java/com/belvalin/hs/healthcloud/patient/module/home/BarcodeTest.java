/*
 * Drives the home scan icon into the barcode screen and feeds its camera a generated QR code. A
 * web address must end the scanner and start the web page with that address. Any other text must
 * lead to the result screen, whose copy button puts the text on the clipboard and shows a
 * confirmation dialog. Setup logs in, drains start-up intents, opens the scanner and raises its
 * preview surface, so each test only has to show a code.
 */
package com.belvalin.hs.healthcloud.patient.module.home;

import static com.belvalin.hs.healthcloud.patient.module.home.HomeScreens.showCode;
import static com.belvalin.hs.healthcloud.patient.module.home.HomeScreens.startPreview;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.module.MainActivity;
import com.belvalin.hs.healthcloud.patient.module.WebViewActivity;
import com.belvalin.hs.healthcloud.patient.testing.AppTest;
import org.junit.Before;
import org.junit.Test;

/** The home scan icon opens the scanner; a scanned link opens, unknown text can be copied. */
public class BarcodeTest extends AppTest {

    private BarcodeActivity scanner;

    @Before
    public void openScanner() {
        login();
        MainActivity main = launch(MainActivity.class);
        // The loop runs until nextIntent() yields null, so later nextIntent() calls return what
        // the scan started rather than a start-up screen.
        while (nextIntent() != null) {
            // screens the start itself asked for are not part of this job
        }
        click(main, R.id.home_barcode_img);
        scanner = follow();
        // startPreview calls surfaceCreated on every surface callback, so the preview surface
        // counts as created before showCode sends its one frame.
        startPreview(scanner);
    }

    @Test
    public void scannedLinkOpensThePage() throws Exception {
        showCode(scanner, "http://h5.localhost/activity/checkup");
        waitUntil("the scan result", () -> scanner.isFinishing());
        Intent page = nextIntent();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://h5.localhost/activity/checkup", page.getStringExtra("url"));
    }

    @Test
    public void unknownTextIsShownForCopying() throws Exception {
        showCode(scanner, "JKY-2024-0318");
        waitUntil("the scan result", () -> shadowOf(scanner).peekNextStartedActivity() != null);
        CaptureErrorResultActivity result = follow();
        assertTrue(texts(result).contains("JKY-2024-0318"));

        click(result, R.id.txt_copy);
        ClipboardManager clipboard = (ClipboardManager) result.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("JKY-2024-0318", clipboard.getText().toString());
        assertEquals("内容已复制", dialogMessage());
    }
}
