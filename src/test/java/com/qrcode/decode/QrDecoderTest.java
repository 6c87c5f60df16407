package com.qrcode.decode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Looper;

import com.qrcode.util.QrCodeUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QrDecoderTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final String[] answer = new String[1];

    private String decode(String path) throws InterruptedException {
        answer[0] = null;
        QrDecoder.decode(path, new QrDecoder.QrDecodeCallback() {
            @Override
            public void onSuccess(Bitmap bitmap, String result) {
                answer[0] = result;
            }

            @Override
            public void onFailure() {
                answer[0] = "failure";
            }
        });
        for (int i = 0; i < 200 && answer[0] == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return answer[0];
    }

    private String save(Bitmap bitmap) throws Exception {
        File file = folder.newFile("code.png");
        try (OutputStream out = new FileOutputStream(file)) {
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
        return file.getPath();
    }

    @Test
    public void aCodeQrCodeUtilDrawsIsReadBackFromItsPicture() throws Exception {
        String content = "https://meeting.example/join?confId=123456&name=会议";
        assertEquals(content, decode(save(QrCodeUtil.createQrCodeBitmap(content, 300, 300))));
    }

    @Test
    public void aPictureWithoutCodeOrAMissingFileFails() throws Exception {
        Bitmap blank = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        blank.eraseColor(0xFFFFFFFF);
        assertEquals("failure", decode(save(blank)));
        assertEquals("failure", decode(new File(folder.getRoot(), "missing.png").getPath()));
    }
}
