/*
 * Shows a sign-in record as a face image and a signature image, fetched once when the dialog first
 * resumes. loadSignInPreview shows a loading indicator, queries the record through MeetingApi, and
 * in the callback reveals each container whose image source is non-empty, loading that image
 * resized to 1000 by 1000. Connection messages 0, 2 and 23 close the dialog; the listener is
 * registered in onActivityCreated and removed in onDestroyView.
 */
package com.welrobex.meeting.ui.meetzhong2019.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welrobex.meeting.R;
import com.welrobex.meeting.api.ConferenceController;
import com.welrobex.meeting.api.MeetingApi;
import com.welrobex.meeting.connect.listener.MessageListener;
import com.welrobex.meeting.entity.SignInBean;
import com.welrobex.meeting.session.MeetingState;
import com.welrobex.meeting.ui.base.BaseDialogFragment;
import com.jalvavik.callback.Callback;
import com.jalvavik.callback.ImageLoader;

public class SignInPreviewDialog extends BaseDialogFragment implements ChatDialogMarker {
    private View faceContainer;
    private View signContainer;
    private ImageView faceImage;
    private ImageView signImage;
    /**
     * Keeps later resumes, such as returning from another screen, from querying the record again.
     */
    private boolean firstResume = true;
    private MessageListener connectListener = new MessageListener() {
        @Override
        public void onMessage(boolean success, Message msg, int what, int arg1, int arg2, int arg3, int arg4) {

            switch (what) {
                case 0:
                case 2:
                case 23:
                    dismiss();
                    break;
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ConferenceController.getInstance().addListener(connectListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ConferenceController.getInstance().removeListener(connectListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared only after the request starts, so a fetch begins exactly once per
        // dialog instance.
        if (firstResume) {
            loadSignInPreview();
            firstResume = false;
        }
    }

    private void loadSignInPreview() {
        activity.showLoading();
        MeetingApi.getInstance().querySignInRecord("", new Callback<SignInBean>() {
            @Override
            public void onResult(SignInBean signInBean) {
                // Loading is hidden before the null check, so it also goes away when no record
                // comes back.
                activity.hideLoading();
                if (signInBean != null) {
                    // The face image is shown only when the media type is at least 2 and a face
                    // source exists; the signature needs only its own source.
                    if (MeetingState.getInstance().getMediaType() >= 2 && !TextUtils.isEmpty(signInBean.getFace())) {
                        faceContainer.setVisibility(View.VISIBLE);
                        ImageLoader.getInstance(activity).displayResized(faceImage, signInBean.getFace(), 1000, 1000, null);
                    }

                    if (!TextUtils.isEmpty(signInBean.getSignTrue())) {
                        signContainer.setVisibility(View.VISIBLE);
                        ImageLoader.getInstance(activity).displayResized(signImage, signInBean.getSignTrue(), 1000, 1000, null);
                    }
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_fragment_sign_in_preview_picture;
    }

    @Override
    protected void initView() {
        setStatusBarMainColor();
        setTitle(R.string.conf_sign_in);
        // Both containers are revealed only by the query callback, depending on which images the
        // record holds.
        faceContainer = findViewById(R.id.flFace);
        signContainer = findViewById(R.id.flSign);
        faceImage = (ImageView) findViewById(R.id.ivFace);
        signImage = (ImageView) findViewById(R.id.ivSign);
    }
}
