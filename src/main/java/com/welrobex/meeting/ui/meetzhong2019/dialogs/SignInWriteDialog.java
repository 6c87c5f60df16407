/*
 * Collects a handwritten signature on a pad that fills three quarters of the screen height and
 * submits it either as a vote signature or as a meeting sign-in. On submit the drawing is rendered
 * through an ImageView's drawing cache into a cached JPEG whose path is kept in signPath. In vote
 * mode that path goes to VoteSubmitActivity and the dialog closes; otherwise the code first makes
 * sure the conference connection or IM login is up, then runs the server sign-in chain, shows a
 * success popup and broadcasts a sign-in message. A conference listener registered in
 * onActivityCreated and removed in onDestroyView closes the dialog on certain event codes.
 */
package com.welrobex.meeting.ui.meetzhong2019.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrobex.meeting.PrefsStore;
import com.welrobex.meeting.R;
import com.welrobex.meeting.api.ConferenceController;
import com.welrobex.meeting.api.ImManager;
import com.welrobex.meeting.api.MeetingApi;
import com.welrobex.meeting.connect.im.ErrorMessages;
import com.welrobex.meeting.connect.listener.CancelKeyListener;
import com.welrobex.meeting.connect.listener.MessageListener;
import com.welrobex.meeting.connect.listener.ResultCallback;
import com.welrobex.meeting.entity.CsMsgSign;
import com.welrobex.meeting.entity.CsPushMsg;
import com.welrobex.meeting.entity.IMSignMsg;
import com.welrobex.meeting.entity.SignInBean;
import com.welrobex.meeting.entity.UserInfoBean;
import com.welrobex.meeting.session.ContactState;
import com.welrobex.meeting.session.MeetingState;
import com.welrobex.meeting.session.SessionManager;
import com.welrobex.meeting.ui.base.BaseDialogFragment;
import com.welrobex.meeting.ui.meetbefore.VoteSubmitActivity;
import com.rensabex.UserInfo;
import com.jalvavik.callback.Callback;
import com.jalvavik.cache.CacheManager;
import com.jalvavik.display.DensityUtil;
import com.jalvavik.helper.FileUtil2;
import com.jalvavik.view.ScreenSizedDialog;
import com.jalvavik.view.signaturepad.views.SignaturePad;

/**
 * 签到-手写签名
 */
public class SignInWriteDialog extends BaseDialogFragment implements ChatDialogMarker {

    /**
     * Read from the "String" argument; in sign-in mode a non-null value makes submitByMode
     * register a vote-sign before the normal sign-in, and in vote mode the value "0" selects which
     * title resource is shown.
     */
    private String argValue; //签到的投票项ID
    private String confId;   //会议ID
    private String userId;   //用户ID
    /**
     * Normalised to "" in onActivityCreated when the argument is missing or empty, so
     * signInMeeting never receives null for it.
     */
    private String logConfId = "";  //登录会议使用的ID

    private View regionTipsView;     //必须签名提示
    private View signContainer;      //签名容器
    private SignaturePad signaturePad;
    private ImageView savedImageView;
    private Button submitButton;     //提交按钮

    /**
     * Written by submitSignature before any network call and read later by submitSignIn and
     * VoteSubmitActivity, so those steps depend on a successful save having run first.
     */
    private String signPath;
    /**
     * Bundle.getInt returns 0 when "Mode" is absent, so a missing argument means sign-in mode.
     */
    private int mode;                //模式  0-签到 1-投票 （默认为0）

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
        // Paired with removeListener in onDestroyView so the controller stops calling dismiss on a
        // destroyed view.
        ConferenceController.getInstance().addListener(messageListener);
        Bundle arg = getArguments();
        if (arg != null) {
            argValue = arg.getString("String");
            confId = arg.getString("cid");
            logConfId = arg.getString("logConfId");
            if (TextUtils.isEmpty(logConfId)) {
                logConfId = "";
            }
            userId = arg.getString("userId");
            mode = arg.getInt("Mode");
            if(mode == 1){
                // submitButton is assigned in initView, so this branch needs initView to have run
                // before onActivityCreated.
                submitButton.setText(R.string.confirm);
                setTitle("0".equals(argValue)?R.string.vote_submit_sign_vote:R.string.vote_submit_sign_multi);
            }
        }
        // The key listener returns false, so the dialog still handles the back key normally after
        // titleBack runs.
        getDialog().setOnKeyListener(keyListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ConferenceController.getInstance().removeListener(messageListener);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Screen height changes on rotation, so the pad height is recomputed from the new value.
        updateLayoutHeight();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_fragment_sign_in_write;
    }

    @Override
    protected void initView() {
        setStatusBarMainColor();

        setTitle(R.string.conf_sign_in);

        signContainer = findViewById(R.id.flSignIn);
        signaturePad = findViewById(R.id.spSignPad);
        submitButton = findViewById(R.id.btnSubmit);
        savedImageView = findViewById(R.id.ivSaved);
        regionTipsView = findViewById(R.id.tvRegionTips);

        signaturePad.setOnSignedListener(signedListener);

        findViewById(R.id.ivErase).setOnClickListener(clickListener);
        submitButton.setOnClickListener(clickListener);

        updateLayoutHeight();
    }

    private void updateLayoutHeight() {
        ViewGroup.LayoutParams params = signContainer.getLayoutParams();
        // Multiplying before dividing keeps integer precision: a 1922 px screen gives 1922*3/4 =
        // 5766/4 = 1441, whereas 1922/4*3 would give 1440.
        params.height = DensityUtil.getInstance(activity).getScreenHeight() * 3 / 4;
        signContainer.setLayoutParams(params);
    }

    /**
     * Keeps the submit button enabled only while the pad holds strokes, and shows the "signature
     * required" tip whenever it is empty.
     */
    private SignaturePad.OnSignedListener signedListener = new SignaturePad.OnSignedListener() {

        @Override
        public void onStartSigning() {
        }
        @Override
        public void onSigned() {
            // The isEnabled check makes repeated onSigned calls during one drawing do nothing
            // after the first.
            if (!submitButton.isEnabled()) {
                submitButton.setEnabled(true);
                regionTipsView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClear() {
            submitButton.setEnabled(false);
            regionTipsView.setVisibility(View.VISIBLE);
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ivErase: {
                    signaturePad.clear();
                    break;
                }
                case R.id.btnSubmit: {
                    submitSignature();
                    break;
                }
            }
        }
    };

    /**
     * 提交签到--保存图片
     */
    private void submitSignature() {
        // The pad bitmap is shown in savedImageView and read back from its drawing cache, so the
        // saved file is what the ImageView renders rather than the raw pad bitmap.
        Bitmap bitmap = signaturePad.getSignatureBitmap();
        savedImageView.setImageBitmap(bitmap);
        savedImageView.setDrawingCacheEnabled(true);
        savedImageView.buildDrawingCache();
        Bitmap transBitmap = savedImageView.getDrawingCache();
        CacheManager cacheManager = CacheManager.getInstance(getAppContext());
        // Each mode uses one fixed file name, so every submit overwrites the previous signature of
        // that mode.
        signPath = cacheManager.getFilePathByKey(mode== 1?"sign_in_sign_vote.jpg":"sign_in_sign.jpg");
        boolean saveResult = FileUtil2.saveBitmap(transBitmap, signPath, 80);
        // The drawing cache is released after saving so the next submit builds a fresh one from
        // the new bitmap.
        savedImageView.destroyDrawingCache();
        savedImageView.setDrawingCacheEnabled(false);
        if (saveResult) {
            if (mode == 1){
                // 签名
                if(activity instanceof VoteSubmitActivity){
                    ((VoteSubmitActivity)activity).setSignPath(signPath);
                }
                dismiss();
            }else{
                // 签到
                if (MeetingState.getInstance().isConnected() || ContactState.getInstance().getLoggedIn()) {
                    // 如果互动已经连接 或者 im已经登录
                    submitByMode();
                } else {
                    ensureImLogin();
                }
            }
        } else {
            showToast("保存失败");
        }
    }

    /**
     * Logs in to IM with the credentials and server stored in PrefsStore while a loading indicator
     * is shown; the returned request is handed to the CancelKeyListener attached to that
     * indicator.
     */
    private void ensureImLogin() {
        ConferenceController controller = ConferenceController.getInstance();
        PrefsStore pu = PrefsStore.getInstance();
        CancelKeyListener cancelKeyListener = new CancelKeyListener();
        activity.showLoadingData(R.string.is_login_im_ing, cancelKeyListener);
        cancelKeyListener.setRequest(ImManager.getInstance().login(pu.getUserName(),
                pu.getUserPwd(), pu.getImServerIp(), pu.getImPort(), new ResultCallback() {
                    @Override
                    public void onResult(boolean success, int errorCode, Object obj) {
                        activity.hideLoading();
                        if (!success) {
                            showToast(ErrorMessages.getErrorMessage(getContext2(), errorCode));
                        }
                        // 不管登录时候成功 都请求一次签到
                        submitByMode();
                    }
                }));
    }

    /**
     * A non-null argValue chains the vote-sign request into the normal sign-in; otherwise only the
     * normal sign-in is sent.
     */
    private void submitByMode() {
        if (argValue != null) {
            // 如果是签到投票
            submitVoteSign();
        } else {
            // 如果是普通的签到
            submitSignIn();
        }
    }

    /**
     * 签到投票提交会议ID和投票ID
     */
    private void submitVoteSign() {
        // Sends sign type "2" with the vote item ID; only a true result continues to submitSignIn,
        // so a failure ends the chain without a message here.
        MeetingApi.getInstance().signInMeeting(activity, logConfId, confId, "2", argValue,
                new Callback<Boolean>() {

                    @Override
                    public void onResult(Boolean success) {
                        if (success) {
                            submitSignIn();
                        }
                    }
                }
        );
    }

    /**
     * 请求服务器签到
     */
    private void submitSignIn() {
        // Sends sign type "1" with the saved signature path; on success the popup, the signed
        // notice and the broadcast message follow in that order.
        MeetingApi.getInstance().signInMeeting(activity, logConfId, confId, "1", signPath,
                new Callback<Boolean>() {

                    @Override
                    public void onResult(Boolean success) {
                        if (success) {
                            showSuccessDialog();
                            ConferenceController.getInstance().sendSignedNotice(false, null);
                            pushSignMessage();
                        }
                    }
                }
        );
    }

    /**
     * 推送签到消息
     */
    private void pushSignMessage() {
        // Fetches the sign-in record only to get the face path, then builds one of two payloads:
        // over the conference connection a CsPushMsg of type 1 wrapping a CsMsgSign with the full
        // face path, over IM an IMSignMsg that also carries confId and only the face file name.
        MeetingApi.getInstance().querySignInRecord(confId, new Callback<SignInBean>() {
            @Override
            public void onResult(SignInBean bean) {
                if (bean != null) {
                    com.google.gson.Gson gson = new com.google.gson.Gson();
                    CsMsgSign signMsg = new CsMsgSign();
                    UserInfoBean userInfoBean = SessionManager.getInstance().getUserInfo();
                    //自己的用户信息
                    if (userInfoBean != null) {
                        String pushText;
                        if (MeetingState.getInstance().isConnected()) {
                            CsPushMsg pushMsg = new CsPushMsg();
                            signMsg.setUserName(userInfoBean.getDisplayName());
                            signMsg.setUserId(userInfoBean.getUserId());
                            // A face path is attached only when it ends in a recognised image
                            // extension; otherwise the field is left unset.
                            if (!TextUtils.isEmpty(bean.getFace()) && isImagePath(bean.getFace())) {
                                signMsg.setAvatar(bean.getFace());
                            }
                            pushMsg.setMsgType(1);
                            pushMsg.setContent(gson.toJson(signMsg));
                            pushText = gson.toJson(pushMsg);
                        } else {
                            IMSignMsg signMsg1 = new IMSignMsg();
                            signMsg1.setN(userInfoBean.getDisplayName());
                            signMsg1.setI(userInfoBean.getUserId());
                            signMsg1.setC(confId);
                            if (!TextUtils.isEmpty(bean.getFace()) && isImagePath(bean.getFace())) {
                                // Keeps the text between the last "/" and the last "."; for
                                // "/upload/face01.png" sIndex is 7 and lastIndex is 14, giving
                                // "face01".
                                int sIndex = bean.getFace().lastIndexOf("/");
                                int lastIndex = bean.getFace().lastIndexOf(".");
                                if (sIndex != -1 && lastIndex != -1) {
                                    try {
                                        String serverFile = bean.getFace().substring(sIndex + 1, lastIndex);
                                        signMsg1.setF(serverFile);
                                    } catch (IndexOutOfBoundsException ex) {
                                        com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(ex);
                                    }
                                }
                            }
                            pushText = gson.toJson(signMsg1);
                        }
                        // Connection state is read again here, so the send channel follows the
                        // state at this moment.
                        if (MeetingState.getInstance().isConnected()) {
                            ConferenceController.getInstance().sendChat(0, pushText);
                        } else {
                            ImManager imManager = ImManager.getInstance();
                            // userId is the value taken from the dialog arguments.
                            imManager.inviteUser(111, 0, "", pushText, userId, null);//推送签到消息
                        }
                    }

                }
            }
        });
    }

    /**
     * Case-insensitive extension check: "A.JPG" and "b.jpeg" return true, "c.gif", an empty string
     * and null return false.
     */
    private boolean isImagePath(String imagePath) {
        if (!TextUtils.isEmpty(imagePath)) {
            if (imagePath.toLowerCase().endsWith(".jpg") || imagePath.toLowerCase().endsWith(".jpeg")
                    || imagePath.toLowerCase().endsWith(".png")) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * 弹出签到成功对话框
     */
    private void showSuccessDialog() {
        // Shows a non-cancelable success popup that closes itself after 2000 ms; closing it also
        // dismisses this signature dialog.
        Dialog dialog = new ScreenSizedDialog(activity, R.layout.dialog_sign_in_success);
        UserInfo userInfo = MeetingState.getInstance().getSelfUser();
        if (userInfo != null) {
            ((TextView) dialog.findViewById(R.id.tvName)).setText(getString(R.string.nickname) + "：" + userInfo.UserName);
        }
        dialog.setCancelable(false);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                SignInWriteDialog.this.dismiss();
            }
        });
        // new Handler() binds to the looper of the thread running this method, which is the thread
        // delivering the sign-in callback.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                dialog.dismiss();
            }
        }, 2000L);
        dialog.show();
    }

    private MessageListener messageListener = new MessageListener() {

        @Override
        public void onMessage(boolean success, Message msg, int what, int arg1, int arg2, int arg3, int arg4) {

            // Any of these event codes from the conference controller closes the dialog; all other
            // codes are ignored.
            switch (what) {
                case 0:
                case 2:
                case 23: {
                    dismiss();
                    break;
                }
            }
        }
    };

    private DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {

        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Checking ACTION_UP makes titleBack run once per back press instead of on both key
            // down and key up.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                titleBack();
            }
            return false;
        }
    };

    @Override
    protected void titleBack() {
        super.titleBack();
        // Runs after the base back handling and dispatches code 1018 to the conference controller.
        ConferenceController.getInstance().dispatchCallback(1018);
    }
}
