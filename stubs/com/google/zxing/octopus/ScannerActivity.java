// Stand-in for the scanner screen of the Wonders "Octopus" web container
// (com.google.zxing.octopus.ScannerActivity, a vendor class that is not part of zxing and that no
// registry serves). It has no camera scanner: it closes at once with RESULT_CANCELED, which the
// caller reports as a failed scan. A real scan would return RESULT_OK with the extra "scan_result".
package com.google.zxing.octopus;

import android.app.Activity;
import android.os.Bundle;

public class ScannerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
