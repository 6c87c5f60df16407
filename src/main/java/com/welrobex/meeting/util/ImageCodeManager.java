package com.welrobex.meeting.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

/**
 * The picture code of the login page: each getCodeBitmap draws a new random code, and getCodeText
 * gives the code last drawn (null before the first).
 */
public class ImageCodeManager {
    private static final String CHARS = "23456789abcdefghjkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ";
    private static final int LENGTH = 4;
    private static final int WIDTH = 200;
    private static final int HEIGHT = 80;
    private static ImageCodeManager instance;
    private final Random random = new Random();
    private String codeText;

    public static synchronized ImageCodeManager getInstance() {
        if (instance == null) {
            instance = new ImageCodeManager();
        }
        return instance;
    }

    private ImageCodeManager() {
    }

    public Bitmap getCodeBitmap() {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < LENGTH; i++) {
            code.append(CHARS.charAt(random.nextInt(CHARS.length())));
        }
        codeText = code.toString();

        Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(HEIGHT * 0.6f);
        paint.setFakeBoldText(true);
        for (int i = 0; i < LENGTH; i++) {
            paint.setColor(randomColor());
            float x = WIDTH * (i + 0.2f) / LENGTH;
            float y = HEIGHT * 0.7f + random.nextInt(HEIGHT / 5) - HEIGHT / 10f;
            canvas.drawText(codeText, i, i + 1, x, y, paint);
        }
        paint.setStrokeWidth(2);
        for (int i = 0; i < 4; i++) {
            paint.setColor(randomColor());
            canvas.drawLine(random.nextInt(WIDTH), random.nextInt(HEIGHT), random.nextInt(WIDTH), random.nextInt(HEIGHT), paint);
        }
        return bitmap;
    }

    public String getCodeText() {
        return codeText;
    }

    private int randomColor() {
        return Color.rgb(random.nextInt(160), random.nextInt(160), random.nextInt(160));
    }
}
