/*
 * Holds the constants used to build requests to the web service: relative endpoint names, request
 * parameter names, slash-led page paths, absolute links, separators, date patterns and small
 * numeric or string codes. Nothing here runs; other classes read these values and pass them to
 * HWWebConnection or ActivityWebConnection, or use them to assemble query strings. The one typed
 * entry, httpMethod, fixes the request method shared by callers that read it.
 */
package com.welrobex.meeting.connect.web;

import com.jalvavik.net.http.HttpTypes;

/**
 * Fields declared in an interface are implicitly public, static and final. Primitive and String
 * values like these are compile-time constants that get inlined into the classes that use them, so
 * after changing one, every user must be recompiled.
 */
public abstract interface WebApiConstants
{
  /**
   * Relative endpoint names ending in .do. When one is passed to HWWebConnection.enqueue, the
   * session web root is placed directly before it; for example, insertMembersApi becomes the web
   * root followed by insertMembers.do.
   */
  public static final String insertMembersApi = "insertMembers.do";
  public static final String selectLogConferenceListApi = "selectLogConferenceList.do";
  public static final String insertMinutesApi = "insertMinutes.do";
  public static final String selectMinutesApi = "selectMinutes.do";
  public static final String selectMinutesListApi = "selectMinutesList.do";
  
  
  public static final String examineUserApi = "examineUser.do";
  
  public static final String signOutApi = "signOut.do";
  public static final String exchangeUserDpIdApi = "exchangeUserDpId.do";
  public static final String insertBackLogApi = "insertBackLog.do";
  public static final String selectNewsListApi = "selectNewsList.do";
  public static final String selectDictMinutesTypeApi = "selectDictMinutesType.do";
  public static final String distributAttendUserApi="distributAttendUser.do";
  public static final String selectAttendListApi="selectAttendList.do";
  public static final String selectAttendMeetingUserApi="selectAttendMeetingUser.do";
  /**
   * This entry and the four at the end of the group below carry an index/ segment before the .do
   * name. After enqueue prefixes the web root, they resolve one level deeper than the bare names.
   */
  public static final String liveListApi="index/liveList.do";
  public static final String selectNewMessageApi = "selectNewMessage.do";
  public static final String userApplyCancelApi = "userApplyCancel.do";
	public static final String getTemplateApi = "index/getTemplate.do";
	public static final String templateUpdateApi = "index/templateUpdate.do";
	public static final String getBillboardApi = "index/getBillboard.do";
	public static final String bannerUpdateApi = "index/bannerUpdate.do";
	
  /**
   * Meeting, user, upload and friend endpoints, resolved against the web root in the same way as
   * the group above.
   */
  public static final String selectMeetingByIdApi = "selectMeetingById.do";
  public static final String selectOraganUserRightApi = "selectOraganUserRight.do";
  public static final String editUserApi = "editUser.do";
  
  public static final String imPushMsgApi = "imPushMsg.do";
  public static final String signTrueMutlUploadFileApi="signTrueMutlUploadFile.do";
  public static final String editAttendMeetingUserApi="editAttendMeetingUser.do";
  public static final String selectSignTrueImgToUserIdApi = "selectSignTrueImgToUserId.do";
  public static final String selectDemoRoomListApi = "selectDemoRoomList.do";
  public static final String reportMutilUploadApi = "reportMutilUpload.do";

  public static final String opinionMutilUploadApi = "opinionMutilUpload.do";
  public static final String selectMeetingByConfIdApi="selectMeetingByConfId.do";
  public static final String addMeetingApi = "addMeeting.do";
  public static final String editMeetingApi = "editMeeting.do";
  public static final String validateUserPasswordApi = "validateUserPassword.do";
  public static final String updateUserPasswordApi = "updateUserPassword.do";
  public static final String bindUserPhoneApi = "bindUserPhone.do";
  public static final String unBindUserPhoneApi = "unBindUserPhone.do";
  /**
   * The constant name ends in Id, but its value ends in ByID. Only the value is sent, so the
   * server sees the uppercase form.
   */
  public static final String selectUserInfoByIdApi = "selectUserInfoByID.do";
  public static final String selectGoodeFriendApi = "selectGoodeFriend.do";
  public static final String addGoodFriendApi = "addGoodFriend.do";
  public static final String checkNewFriendApi = "checkNewFriend.do";
  public static final String delGoodFriendApi = "delGoodFriend.do";
  public static final String refuseUserAddApi = "refuseUserAdd.do";
  public static final String selectNewFriendsApi = "selectNewFriends.do";
  
  public static final String selectUserInfoApi="selectUserInfo.do";
  public static final String userExamineUserApi="userExamineUser.do";
  public static final String meetingExamineToUserApi="meetingExamineToUser.do";
  public static final String getNewUserCountApi = "getNewUserCount.do";
  public static final String selectCommunicaAllApi = "selectCommunicaAll.do";
  public static final String testUserListApi = "testUserList";
  public static final String delMeetingApi = "delMeeting.do";
  public static final String updateMsgStatusApi = "updateMsgStatus.do";
  public static final String selectNewsUserApi = "selectNewsUser.do";
  public static final String delNoticeListApi = "delNoticeList.do";
  public static final String delAttenMeetUserApi = "delAttenMeetUser.do";
  public static final String selectSystemValueApi = "selectSystemValue.do";
  public static final String insertMembersV2Api = "insertMembersV2.do";
  public static final String selectVoteInfoApi = "selectVoteInfo.do";
  public static final String insertVoteApi = "insertVote.do";
  public static final String insertVoteV2Api = "insertVoteV2.do";
  public static final String deleteVoteApi = "deleteVote.do";
  public static final String endVoteApi = "endVote.do";
  public static final String selectVoteOneApi = "selectVoteOne.do";
  public static final String selectVoteOneV2Api = "selectVoteOneV2.do";
  public static final String selectVoteNumberApi = "selectVoteNumber.do";
  public static final String selectCustomInfoApi = "selectCustomInfo.do";
  public static final String addCustomerApi = "addCustomer.do";
  public static final String editCustomerApi = "editCustomer.do";
  public static final String addPhoneToCustomApi = "addPhoneToCustom.do";
  public static final String handOverManagerApi = "handOverManager.do";
  public static final String selectDeptListApi = "selectDeptList.do";
  /**
   * Unlike the .do names, these start with a slash. They are joined to a base by string
   * concatenation, so if the base also ends in a slash the result contains a doubled slash.
   */
  public static final String privacyProtocolYfwtkPath = "/privacyProtocol/yfwtk";
  public static final String privacyProtocolYszcPath = "/privacyProtocol/yszc";
  /**
   * Ends in ? so that a query string built with keyValueSeparator and paramSeparator can follow
   * straight after. For example, appending id, =, 5 gives /febs/qrcodeTransfer.do?id=5.
   * toWalletPath and the later /febs/views paths work the same way.
   */
  public static final String qrcodeTransferApi = "/febs/qrcodeTransfer.do?";
  public static final String toWalletPath = "/febs/views/toWallet?";
  /**
   * Absolute URLs that already include a scheme. Passing one to HWWebConnection.enqueue would put
   * the web root in front of it; sendWithHeaders uses its URL exactly as given.
   */
  public static final String djzsLoginUrl = "http://portal.example/index.php/login/index.html";
  public static final String partyHomeUrl = "http://www.12371.cn/";
  public static final String xuexiHomeUrl = "https://www.xuexi.cn/";
  public static final String dyxxscUrl = "http://www.12371.cn/special/dyxxsc/";
  public static final String toMinutesDetailsPath = "/febs/views/toMinutesDetails?";
  public static final String liveAppPath = "/febs/views/liveApp?";
  public static final String contentAppPath = "/febs/views/contentApp?";


  /**
   * Request parameter names. Their exact spelling and case are what the server receives.
   */
  public static final String emptyString = "";
  public static final String confPwdKey = "confPwd";
  public static final String chairPwdKey = "chairPwd";
  public static final String isPublicKey = "isPublic";
  public static final String isReservedConfKey = "isReservedConf";
  public static final String isOnOffKey = "isOnOff";
  public static final String startTimeKey = "startTime";
  public static final String endTimeKey = "endTime";
  public static final String planKey = "plan";
  public static final String beginTimeKey = "beginTime";
  public static final String overTimeKey = "overTime";
  public static final String confDescKey = "confDesc";
  public static final String confIdKey = "confId";
  public static final String logConfIdKey = "logConfId";
  public static final String userRightKey = "userRight";
  public static final String inviteNumberKey = "inviteNumber";
  public static final String snIdKey = "snId";
  public static final String saletypeKey = "saletype";
  public static final String packageCodeKey = "packageCode";
  public static final String oaCodeKey = "oaCode";
  public static final String amountKey = "amount";
  public static final String maxUserCountKey = "maxUserCount";
  public static final String createuserKey = "createuser";
  public static final String productnameKey = "productname";
  public static final String comptruenameKey = "comptruename";
  public static final String payTypeKey = "payType";
  public static final String pageKey = "page";
  public static final String telePhoneKey = "telePhone";
  public static final String typeKey = "type";
  public static final String codeKey = "code";
  public static final String displayNameKey = "displayName";
  public static final String userPasswordKey = "userPassword";
  public static final String userNameKey = "userName";
  public static final String tokenKey = "token";
  public static final String uidKey = "uid";
  public static final String compTrueNameKey = "compTrueName";
  public static final String lianxrtelKey = "lianxrtel";
  public static final String addressKey = "address";
  public static final String mailKey = "mail";
  public static final String invoiceTitleKey = "invoiceTitle";
  public static final String taxNumberKey = "taxNumber";
  public static final String fileKey = "file";
  public static final String compIdKey = "compId";
  public static final String dpIdKey = "dpId";
  public static final String parentDpIdKey = "parentDpId";
  public static final String dpNameKey = "dpName";
  public static final String userIdKey = "userId";
  public static final String userIdsKey = "userIds";
  public static final String userPhonesKey = "userPhones";
  public static final String oidKey = "oid";
  public static final String cidKey = "cid";
  public static final String isSuperKey = "isSuper";
  public static final String confNameKey = "confName";

  /**
   * The only boolean constant. Its value is inlined at each use, like the rest.
   */
  public static final boolean defaultFlag = true;
  public static final String idKey = "id";
  /**
   * Pieces for building query strings and array text by hand. For example, page, =, 1, &, size, =,
   * 30 gives page=1&size=30. arrayOpen, quote, a, quote, listSeparator, quote, b, quote,
   * arrayClose gives ["a","b"].
   */
  public static final String paramSeparator = "&";
  public static final String keyValueSeparator = "=";
  public static final String listSeparator = ",";
  public static final String arrayOpen = "[";
  public static final String arrayClose = "]";
  public static final String quote = "\"";
  /**
   * Many constants below share a value under different names, for example stringOne, stringOneB,
   * strOne and choiceOne all hold "1". Each one is separate, so changing one leaves the others as
   * they are.
   */
  public static final int valueOne = 1;
  public static final int valueTwo = 2;
  public static final int valueThree = 3;
  public static final int valueFour = 4;
  public static final int valueFive = 5;

  public static final String stringOne = "1";

  /**
   * limitThirty and limitFifty are plain ints, usable as page sizes or counts with sizeKey and
   * countKey. The constants do not tie them to any particular request.
   */
  public static final int fiveCount = 5;
  public static final int limitThirty = 30;
  public static final int limitFifty = 50;
  public static final String stringOneB = "1";
  public static final String stringTwo = "2";
  public static final String stringThree = "3";
  public static final String stringFour = "4";
  /**
   * Declared as byte, so they can be assigned to byte variables or compared with byte values
   * without a cast.
   */
  public static final byte byteOne = 1;
  public static final byte byteTwo = 2;
  public static final byte byteThree = 3;
  public static final byte byteFour = 4;
  public static final byte byteFive = 5;
  public static final byte byteSix = 6;
  /**
   * Further parameter names. Some are all lowercase or use an underscore, such as pay_id and
   * tickettype. displayNameLowerKey differs from displayNameKey only in case, and the two are
   * distinct keys on the wire.
   */
  public static final String sizeKey = "size";
  public static final String indexKey = "index";
  public static final String payIdKey = "pay_id";
  public static final String cycleKey = "cycle";
  public static final String countKey = "count";
  public static final String ticketTypeKey = "tickettype";
  public static final String userPhoneKey = "userphone";
  public static final String displayNameLowerKey = "displayname";
  public static final String remarkKey = "remark";
  public static final String ticketNameKey = "ticketname";
  public static final String jsArrayKey = "jsarray";
  public static final String keywordKey = "keyword";
  public static final String joinChannelKey = "joinChannel";
  public static final String timestampKey = "timestamp";
  public static final String idSearchKey = "idSearch";
  /**
   * These hold the same names that HWWebConnection.addCommonHeaders writes as literals. The two
   * are not linked, so renaming either side leaves the other unchanged.
   */
  public static final String applicationIdKey = "applicationId";
  public static final String applicationVersionKey = "applicationVersion";
  public static final String appIdKey = "appid";
  public static final String isClosePurchaseKey = "isClosePurchase";
  public static final String signTypeKey = "signType";
  public static final String loginTypeKey = "loginType";
  public static final String languageKey = "language";
  public static final String reportKey = "report";
  public static final String describeKey = "describe";
  public static final String opnionKey = "opnion";
  public static final String versionNumKey = "versionNum";

  /**
   * Registration and phone verification endpoints, placed among the code values but resolved
   * against the web root like the other .do names.
   */
  public static final String registerApi = "register.do";
  public static final String verificatPhoneApi = "verificatPhone.do";
  /**
   * String codes running from "1" to "14", with "1" and "2" repeated under several suffixed names.
   * Because they are Strings, compare them with equals rather than ==.
   */
  public static final String choiceTwo = "2";
  public static final String choiceOne = "1";
  public static final String choiceTwoB = "2";
  public static final String choiceThree = "3";
  public static final String choiceFour = "4";
  public static final String choiceFive = "5";
  public static final String choiceSix = "6";
  public static final String choiceSeven = "7";
  public static final String choiceEight = "8";
  public static final String choiceNine = "9";
  public static final String choiceTen = "10";
  public static final String choiceEleven = "11";
  public static final String choiceTwelve = "12";
  public static final String choiceThirteen = "13";
  public static final String choiceFourteen = "14";
  public static final String choiceOneB = "1";
  public static final String choiceTwoC = "2";
  public static final String choiceOneC = "1";
  public static final String choiceTwoD = "2";
  public static final String yearKey = "year";
  public static final String monthKey = "month";
  public static final String minuteKey = "minute";
  public static final String choiceOneD = "1";
  public static final String choiceTwoE = "2";
  public static final String companyKey = "company";
  public static final String personalKey = "personal";
  public static final byte byteSeven = 7;
  public static final String fixedCode8888 = "8888";
  public static final String fixedCode123456 = "123456";
  /**
   * Patterns in java.text.SimpleDateFormat syntax. HH is the 24-hour clock, so 2:05 pm formats as
   * 14:05 with timeFormat. MM means month and mm means minute, so swapping the case changes the
   * meaning.
   */
  public static final String dateTimeFormat = "yyyy-MM-dd HH:mm:ss";
  public static final String dateFormat = "yyyy-MM-dd";
  public static final String timeFormat = "HH:mm";
  /**
   * Int codes 0 to 3, followed by more repeated string codes. Pick one name per use so that a
   * later change to its value stays local.
   */
  public static final int zeroValue = 0;
  public static final int oneValue = 1;
  public static final int twoValue = 2;
  public static final int threeValue = 3;
  public static final String strZero = "0";
  public static final String strOne = "1";
  public static final String strTwo = "2";
  public static final String strThree = "3";
  public static final String strZeroB = "0";
  public static final String strOneB = "1";
  public static final String strTwoB = "2";
  public static final String strZeroC = "0";
  public static final String strOneC = "1";
  public static final String strTwoC = "2";
  public static final String strThreeB = "3";
  public static final String strFour = "4";
  public static final String strOneD = "1";
  public static final String strTwoD = "2";
  public static final String strZeroD = "0";
  public static final String strOneE = "1";

  /**
   * Login, password recovery and phone code endpoints, resolved against the web root like the
   * other .do names.
   */
  public static final String retrievePasswordApi = "retrievePassword.do";
  public static final String userLoginApi = "userLogin.do";
  public static final String validatePhoneCodeApi = "validatePhoneCode.do";
  public static final String strTwoE = "2";
  public static final String strThreeC = "3";
  public static final String strZeroE = "0";
  public static final String strOneF = "1";
  public static final String strTwoF = "2";
  public static final String strThreeD = "3";
  public static final String strOneG = "1";
  public static final String strTwoG = "2";
  public static final String strOneH = "1";
  public static final String strTwoH = "2";
  public static final String strZeroF = "0";
  public static final String strOneI = "1";
  public static final String strTwoI = "2";

  /**
   * Uses an underscore, unlike the camel-case keys near it.
   */
  public static final String shareWebKey = "share_web";

  public static final String addCustomerPresentApi = "addCustomerPresent.do";

  /**
   * Endpoints for company info, uploads, organisation membership and departments, resolved against
   * the web root like the other .do names.
   */
  public static final String addUserToSuperApi = "addUserToSuper.do";
  public static final String removeIsSuperApi = "removeIsSuper.do";
  public static final String selectIsSuperInfoApi = "selectIsSuperInfo.do";

  public static final String selectCompInfoByIdApi = "selectCompInfoById.do";
  public static final String mutlUploadFileApi = "mutlUploadFile.do";

  public static final String signOutManagerApi = "signOutManager.do";

  public static final String joinOrganApi = "joinOrgan.do";
  public static final String oragnExamineUserApi = "oragnExamineUser.do";

  public static final String delUserApi = "delUser.do";
  public static final String selectDeptToUserApi = "selectDeptToUser.do";
  public static final String selectParentDeptToDeptApi = "selectParentDeptToDept.do";
  public static final String selectCustomerDeptMentApi = "selectCustomerDeptMent.do";

  /**
   * A single shared request method. Every caller that reads this constant sends POST, so a change
   * here changes all of them together.
   */
  public static final HttpTypes.HttpMethod httpMethod = HttpTypes.HttpMethod.POST;
}
