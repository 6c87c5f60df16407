/*
 * Deep-link login entry point. It is opened either by a URI whose scheme equals the app's
 * R.string.scheme, or by an intent carrying extras. It reads server, account or nick, conference
 * id, password and login type into fields. onCreate parses them, then calls checkLoginParams, and
 * only after that succeeds calls login. The order matters because checkLoginParams also sets
 * loginMode and can rewrite pwd. login starts the async sign-in and, on success, opens
 * MeetBeforeActivity with the matching ConferenceInfo. Validation and login failures are shown in
 * a dialog, and closing that dialog finishes the activity.
 */
package com.welrobex.meeting.ui.login.routelogin;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.welrobex.meeting.R;
import com.welrobex.meeting.connect.listener.ResultCallback;
import com.welrobex.meeting.connect.error.ErrorMessages;
import com.welrobex.meeting.manager.AppManager;
import com.welrobex.meeting.session.MeetingState;
import com.welrobex.meeting.ui.login.BaseLoginActivity;
import com.welrobex.meeting.ui.login.LoginActivity;
import com.welrobex.meeting.ui.meetbefore.MeetBeforeActivity;
import com.welrobex.meeting.util.TextUtil;
import com.rensabex.ConferenceInfo;
import com.jalvavik.display.LogUtils;

@Deprecated
public class RouteActionOld extends BaseLoginActivity {
    private String server;
    private String confId;
    private String account;
    private String pwd;
    /**
     * Left at 0 until checkLoginParams sets it: type "1" gives 1 with no password and 2 with one;
     * type "0" gives 5 or 0 the same way.
     */
    private int loginMode;
    private String extraParam1;//扩展参数
    private String extraParam2;//扩展参数
    private String extraParam3;//扩展参数
    private String nick;
    private String loginType;
    /**
     * Comes from the URI port (Uri.getPort gives -1 when the URI has none) or the "port" extra
     * (default 80). It is logged but not passed to login.
     */
    private int port;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.action_route);

        Intent intent = getIntent();

        if (intent == null) {
            finish();
            return;
        }

        // Only one conference at a time: if one is already current, this shows a tip and closes
        // instead of logging in again.
        if (MeetingState.getInstance().getCurrentConference() != null) {
            showToast(R.string.is_joining_tips);
            finish();
            return;
        }

        String scheme = getResources().getString(R.string.scheme);
        try {
            // A matching scheme means deep-link query parameters; anything else is read from the
            // intent extras under the same keys.
            if (scheme.equals(intent.getScheme())) {
                // If the intent carries no data URI, the following calls throw, and the outer
                // catch finishes the activity.
                Uri uri = intent.getData();

                server = uri.getQueryParameter("server");
                port = uri.getPort();

                account = uri.getQueryParameter("account");//用户id
                // A non-empty account also serves as the nick, so "nick" is only read when account
                // is absent.
                if (!TextUtils.isEmpty(account)) {
                    LogUtils.info("nick:3.7.0");
                    nick = account;
                } else {
                    nick = uri.getQueryParameter("nick");
                }


                // "CID" is preferred and "confId" is the fallback. The type/loginType pair below
                // follows the same pattern.
                confId = uri.getQueryParameter("CID");//会议id
                if (TextUtils.isEmpty(confId)) {
                    LogUtils.info("confId:3.6.0");
                    confId = uri.getQueryParameter("confId");
                }

                pwd = uri.getQueryParameter("pwd");//密码

                loginType = uri.getQueryParameter("type");//登录类型
                if (TextUtils.isEmpty(loginType)) {
                    LogUtils.info("loginType:3.6.0");
                    loginType = uri.getQueryParameter("loginType");
                }

                extraParam1 = uri.getQueryParameter("param1");
                extraParam2 = uri.getQueryParameter("param2");
                extraParam3 = uri.getQueryParameter("param3");

                LogUtils.info("server:" + server);
                LogUtils.info("port:" + port);
                LogUtils.info("account:" + account);
                LogUtils.info("nick:" + nick);
                LogUtils.info("server:" + server);
                LogUtils.info("confId:" + confId);
                // The password is never logged; only whether one is present shows, as six
                // asterisks.
                LogUtils.info("pwd:" + (TextUtils.isEmpty(pwd) ? "" : "******"));
                LogUtils.info("loginType:" + loginType);
            } else {
                server = intent.getStringExtra("server");
                port = intent.getIntExtra("port", 80);

                account = intent.getStringExtra("account");
                if (!TextUtils.isEmpty(account)) {
                    nick = account;
                } else {
                    nick = intent.getStringExtra("nick");
                }

                confId = intent.getStringExtra("CID");
                if (TextUtils.isEmpty(confId)) {
                    confId = intent.getStringExtra("confId");
                }

                pwd = intent.getStringExtra("pwd");
                loginType = intent.getStringExtra("type");//登录类型
                if (TextUtils.isEmpty(loginType)) {
                    loginType = intent.getStringExtra("loginType");
                }

                extraParam1 = intent.getStringExtra("param1");
                extraParam2 = intent.getStringExtra("param2");
                extraParam3 = intent.getStringExtra("param3");
            }

            // checkLoginParams returns false both when it shows an error dialog and when type "2"
            // redirects, so no login starts in either case.
            if (checkLoginParams()) {
                if ("0".equals(loginType)) {
                    // For type "0" the conference id is optional. An empty confId becomes 0, which
                    // login treats as no conference to look up.
                    int scId = 0;
                    if (!TextUtils.isEmpty(confId)) {
                        try {
                            scId = Integer.parseInt(confId);
                        } catch (NumberFormatException e) {
                        }
                    }
                    login(account, pwd, scId, loginMode);
                } else if ("1".equals(loginType)) {
                    // For type "1", checkLoginParams has already rejected a confId that does not
                    // parse or is negative, so this parse cannot throw here.
                    login(nick, pwd, Integer.parseInt(confId), loginMode);
                }
            }

        } catch (Exception e) {
            // Any exception thrown while parsing, validating or starting the login just closes the
            // activity after printing the stack trace.
            ThrowableExtension.printStackTrace(e);
            finish();
        }

    }

    /**
     * Collects one localized error line per problem, each ending in "\n", and returns true only
     * when nothing was collected. It also sets loginMode from whether pwd is blank, and for type
     * "1" turns a blank pwd into "". Because a blank password already adds pwd_empty for type "0",
     * a true return for that type always leaves loginMode at 0.
     */
    private boolean checkLoginParams() {
        int id;
        String errorTips = "";

        if ("1".equals(loginType)) {
            if (TextUtil.isBlank(server)) {
                // The first check assigns rather than appends; later checks append with +=.
                errorTips = getResources().getString(R.string.ip_empty) + "\n";
            }

            // -1 acts as the failure marker: null or "abc" makes parseInt throw and keeps -1, and
            // "-3" parses negative, so both add conf_id_empty; "0" passes.
            id = -1;
            try {
                id = Integer.parseInt(confId);
            } catch (NumberFormatException e0) {
            }
            if (id < 0) {
                errorTips += getResources().getString(R.string.conf_id_empty) + "\n";
            }

            if (TextUtil.isBlank(nick)) {
                errorTips += getResources().getString(R.string.nick_empty) + "\n";
            }

            // For type "1" the password is optional and only chooses the mode; a blank value is
            // normalized to "" before login.
            if (TextUtil.isBlank(pwd)) {
                pwd = "";
                loginMode = 1;
            } else {
                loginMode = 2;
            }
        } else if ("0".equals(loginType)) {
            if (TextUtil.isBlank(server)) {
                errorTips = getResources().getString(R.string.ip_empty) + "\n";
            }

            if (TextUtil.isBlank(account)) {
                errorTips += getResources().getString(R.string.account_empty) + "\n";
            }

            if (TextUtil.isBlank(pwd)) {
                errorTips += getResources().getString(R.string.pwd_empty) + "\n";
            }

            if (TextUtil.isBlank(pwd)) {
                loginMode = 5;
            } else {
                loginMode = 0;
            }

            // For type "0" the conference id is validated only when one was given, using the same
            // -1 marker as above.
            if (!TextUtils.isEmpty(confId)) {
                id = -1;
                try {
                    id = Integer.parseInt(confId);
                } catch (NumberFormatException e0) {
                }
                if (id < 0) {
                    errorTips += getResources().getString(R.string.conf_id_empty) + "\n";
                }
            }
        } else if ("2".equals(loginType)) {
            // Type "2" skips login and hands over to LoginActivity, asking AppManager to finish
            // every other activity.
            startActivity(LoginActivity.class);
            AppManager.getInstance().finishAllExcept(LoginActivity.class);
            return false;
        } else {
            // A missing or unknown type produces only this message, replacing any other.
            errorTips = getResources().getString(R.string.login_type_error_tips) + "\n";
        }

        if (!TextUtil.isBlank(errorTips)) {
            // Dismissing the error dialog closes the screen, so bad parameters never leave the
            // user on the empty route layout.
            createDialog(errorTips, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            return false;
        }

        return true;

    }

    /**
     * conferenceId is final so the callback can use it. On failure, err is turned into a localized
     * message by ErrorMessages and shown in a dialog that finishes the activity when clicked.
     */
    private void login(String account, String pwd, final int conferenceId,
                       int loginMode) {
        startLoginAsync(account, pwd, conferenceId, server, loginMode,
                new ResultCallback() {

                    @Override
                    public void onResult(boolean succeed, int err,
                                         Object data) {
                        if (succeed) {
                            showToast(R.string.login_success);
                            ConferenceInfo info = null;
                            // With an id of 0 or below, the search is skipped and info stays null.
                            // For example, 1234 picks the first entry in MeetingState whose ConfID
                            // is 1234, and info stays null if none match.
                            if (conferenceId > 0) {
                                for (ConferenceInfo temp : MeetingState
                                        .getInstance().getConferences()) {
                                    if (temp.ConfID == conferenceId) {
                                        info = temp;
                                        break;
                                    }
                                }
                            }
                            startActivity(MeetBeforeActivity.class, info);
                            finish();
                        } else {
                            createDialog(
                                    ErrorMessages.getErrorMessage(
                                            getApplicationContext(), err),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            finish();
                                        }
                                    });
                        }
                    }
                });
    }

}
