/*
 * Shared UI constants: string keys, names of temporary and cached JPEG files, and integer limits,
 * span counts and a refresh interval. Because they are fields of an interface, all of them are
 * implicitly public, static and final.
 */
package com.welrobex.meeting.ui.common.constants;

public interface CommonConstants {

    /**
     * Code that stores a value under one of these keys and code that reads it must use the same
     * constant for the lookup to match.
     */
    String INVITE_CONFERENCE_INFO = "inviteConferenceInfo";

    String TAKE_PHOTO_PATH = "TakePhotoPath";

    String CLIP_PHOTO_PATH = "ClipPhotoPath";

    String TMP_JPG_FILE_NAME = "tmp.jpg";

    String CLIP_CACHE_FILE_NAME = "clip_cache.jpg";

    String SIGN_IN_PICTURE_FILE_NAME = "sign_in_picture.jpg";

	String SIGN_IN_SIGN_FILE_NAME = "sign_in_sign.jpg";

    String SIGN_IN_SIGN_VOTE_FILE_NAME = "sign_in_sign_vote.jpg";

    int MAX_SELECT_COUNT = 9;

    int MAX_IMAGE_WIDTH = 1600;

    int MAX_IMAGE_HEIGHT = 2000;

    String NAME = "name";

    String LINK_URL = "linkUrl";

    String TITLE = "title";

    String BACK_IMG = "backImg";

    String ZOOM_CONTROL_ABLE = "zoomControlAble";

    String SHOW_BACK = "showBack";

    int REFRESH_INTERVAL_SECONDS = 60;

    String IS_DEMO_CONF = "isDemoConf";

    String IM_JOIN_CONF_INFO = "IMJoinConfInfo";

    String IS_SHARE = "isShare";

    String IN_APP = "inApp";

    int SPAN_COUNT_LARGE = 4;

    int SPAN_COUNT_SMALL= 3;

    int SPAN_COUNT_MEDIUM = 6;

    String ROOT_ID = "rootId";
}
