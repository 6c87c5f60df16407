package com.welrobex.meeting.ui.meetzhong2019.dialogs;

/**
 * The signature step under the name its openers use: the sign-in prompt (sign type "1"), the photo
 * sign-in after its picture is saved (the picture's path in "String") and the vote screen ("Mode"
 * 1, which gets the signature back through setSignPath). All of it is SignInWriteDialog.
 */
public class ShareDialogFragment extends SignInWriteDialog {
}
