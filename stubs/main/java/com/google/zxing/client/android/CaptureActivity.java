// Stand-in for ZXing's Android scanner screen (a camera device, not rebuilt): it shows the layout
// its subclass names and scans nothing by itself; a text that the scanner decodes goes back to the
// caller as the "result" extra, the way a picture decoded by the subclass does.
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.google.zxing.Result;

public class CaptureActivity extends Activity {

    /** The screen's layout, set by a subclass before onCreate. */
    protected int layoutId;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(layoutId);
    }

    /** Called with what the camera's decoder read. */
    public void handleDecode(Result rawResult, Bitmap barcode) {
        Intent intent = new Intent();
        intent.putExtra("result", rawResult.getText());
        setResult(RESULT_OK, intent);
        finish();
    }
}
