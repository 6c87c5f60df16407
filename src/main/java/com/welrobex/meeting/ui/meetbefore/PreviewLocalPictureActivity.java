/*
 * Previews one local image and, when the bottom button is tapped, returns the same ImageItem to
 * the caller under "Serializable" with RESULT_OK. The intent extras are read before the views are
 * set up, because both the button label and the image load depend on them.
 */
package com.welrobex.meeting.ui.meetbefore;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrobex.meeting.R;
import com.welrobex.meeting.entity.ImageItem;
import com.welrobex.meeting.ui.base.BaseActivity;
import com.jalvavik.image.ImageLoader;

public class PreviewLocalPictureActivity extends BaseActivity
{
    /**
     * Comes from the "Serializable" extra and is sent back unchanged. It must be present, because
     * initViews reads its path.
     */
    private ImageItem imageItem;
    private String imageKey;
    private String buttonText;

    private ImageView imageView;
    private TextView shareButton;

    private View.OnClickListener shareClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            Intent intent = new Intent();
            intent.putExtra("Serializable", imageItem);
            setResult(RESULT_OK, intent);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_local_picture);
        applyThemeStatusBar();
        readIntentExtras();
        initViews();
    }

    private void readIntentExtras()
    {
        imageItem = (ImageItem) getIntent().getSerializableExtra("Serializable");
        imageKey = getIntent().getStringExtra("String");
        buttonText = getIntent().getStringExtra("btnTxt");
    }

    private void initViews()
    {
        setTitleResource(R.string.picture_preview);
        imageView = (ImageView) findViewById(R.id.mImageView);
        shareButton = (TextView) findViewById(R.id.btnShare);
        // Uses the "btnTxt" extra as the label, falling back to the upload string when the extra
        // is absent.
        if (buttonText == null)
            shareButton.setText(R.string.upload);
        else
            shareButton.setText(buttonText);

        // Loads from the item's path with default_image as the placeholder and the "String" extra
        // as the key, requesting 1600 by 1600.
        ImageLoader.getInstance().loadImage(imageView, imageItem.path, null, R.drawable.default_image,
                imageKey, 1600, 1600, null);
        // The listener is on the llShare container, not on the btnShare text view itself.
        findViewById(R.id.llShare).setOnClickListener(shareClickListener);
    }
}
