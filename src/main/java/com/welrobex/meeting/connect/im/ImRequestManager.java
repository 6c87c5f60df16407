/*
 * Runs IM requests one after another on a single-thread executor against one shared IMClientJni.
 * Callers get the singleton from getInstance, wrap each operation in a nested RequestTask subclass
 * and hand it to submit. A RequestRunner then drops the task from pendingRequests, arms a timeout,
 * makes the native call and reports through the task's callback. When a task's isPersistent()
 * returns true, it sets a lock that rejects later requests for 5 seconds unless unlock() is
 * called. A timeout replaces the executor and requeues the waiting runners, and a few lookups call
 * the client directly outside the queue.
 */
package com.welrobex.meeting.connect.im;

import android.os.Handler;

import com.control.conferenceMng.IMUserList;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.welrobex.meeting.connect.RequestQueue;
import com.welrobex.meeting.connect.listener.RequestTask;
import com.welrobex.meeting.connect.listener.ResultCallback;
import com.welrobex.meeting.session.MeetingState;
import com.rensabex.DepartmentInfo;
import com.rensabex.UserInfo;
import com.rensabex.imclient.IMClientJni;
import com.jalvavik.display.LogUtils;

import java.util.Arrays;
import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImRequestManager extends RequestQueue {

	/**
	 * volatile so that the unlocked null check in getInstance sees a fully constructed manager
	 * published by createInstance.
	 */
	private static volatile ImRequestManager instance;

	/**
	 * The handler matters only on the call that creates the instance; handlers passed to later
	 * calls are ignored.
	 */
	public static ImRequestManager getInstance(Handler handler) {
		if (instance == null) {
			createInstance(handler);
		}
		return instance;
	}

	/**
	 * The second null check inside the synchronized method stops two threads that both saw null
	 * from building two managers.
	 */
	private static synchronized void createInstance(Handler handler) {
		if (instance == null) {
			instance = new ImRequestManager(handler);
		}
	}

	/**
	 * Static and built once by the first constructor; getClient, the direct lookups and every task
	 * read it, so it stays null until getInstance has run.
	 */
	private static IMClientJni client;

	public static IMClientJni getClient() {
		return client;
	}

	private ImRequestManager(Handler handler) {
		if (client == null) {
			client = new IMClientJni();
			client.addHandler(handler);
		}

		createExecutor();
	}

	/**
	 * Fixed pool of one thread, so submitted tasks start in submission order, one after another.
	 */
	private ExecutorService executor;

	private void createExecutor() {
		executor = Executors.newFixedThreadPool(1);
	}

	/**
	 * Set from the isPersistent() of the last task that actually ran; lockedAt records when it was
	 * set, measured in currentTimeMillis.
	 */
	private boolean locked;
	private long lockedAt = 0;

	/**
	 * Lets the next queued request run immediately instead of waiting out the rest of the 5-second
	 * window.
	 */
	public void unlock() {
		this.locked = false;
	}

	private class RequestRunner implements Runnable {
		public RequestRunner(RequestTask task) {
			this.task = task;
		}

		private RequestTask task;

		@Override
		public void run() {
			try {
				// Removed before the cancel and lock checks, so cancelled and rejected tasks also
				// leave the pending set.
				synchronized (pendingRequests) {
					pendingRequests.remove(task);
				}
				// A cancelled task returns without any callback.
				if (task.isCancelled()) {
					return;
				}
				// A locking request blocks further requests for up to 5 seconds
				if (locked && (System.currentTimeMillis() - lockedAt) < 5000) {
					// Example: LoginTask runs at t=0 and locks; an InviteUsersJoinTask reaching
					// here at t=3000 gets onError(163843) without calling the client, while one at
					// t=5000 or later runs. A rejected task leaves locked and lockedAt as they
					// were.
					task.onError(163843);
					LogUtils.logPrefixIm("已加锁，停止请求:" + task.getDescription());
				} else {
					LogUtils.logPrefixIm("请求开始:" + task.getDescription());
					currentRequest = task;
					// Armed before the native call, so a call that never returns is still reported
					// after getTimeout() ms.
					scheduleTimeout(task);
					// Overwrites the lock with this task's value, so a task whose isPersistent()
					// returns false clears an expired lock.
					locked = task.isPersistent();
					if (locked) {
						lockedAt = System.currentTimeMillis();
					}
					task.run();
					LogUtils.logPrefixIm("请求结束:" + task.getDescription());
					// After a timeout a fresh executor may already have started a newer task and
					// set currentRequest; this check keeps the late-returning old task from
					// clearing it.
					if (currentRequest == task) {
						currentRequest = null;
					}
				}
			} catch (Exception e) {
				ThrowableExtension.printStackTrace(e);
				LogUtils.logPrefixIm("**程序发生异常**:" + task.getDescription());
				// Reports 163841 only when tryFinish() returns false, the same test the timeout
				// path uses.
				if (!task.tryFinish()) {
					task.onError(163841);
				}
			}
		}

	}

	private void scheduleTimeout(final RequestTask task) {
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (!task.tryFinish()) {
					LogUtils.logPrefixIm("请求超时:" + task.getDescription());
					// Replace the stuck executor and requeue the waiting requests
					synchronized (lock) {
						// shutdownNow interrupts the running worker and returns the runners that
						// never started; executing them on the new pool keeps their order. Holding
						// lock stops submit from handing a runner to the pool being shut down.
						List<Runnable> list = executor.shutdownNow();
						createExecutor();
						for (Runnable r : list) {
							executor.execute(r);
						}
					}
					task.onError(163840);
				}
			}
		}, task.getTimeout());
	}

	/**
	 * The task goes into pendingRequests before its runner is queued, so the runner's remove
	 * always finds it.
	 */
	public void submit(RequestTask task) {
		synchronized (pendingRequests) {
			pendingRequests.add(task);
		}
		synchronized (lock) {
			executor.execute(new RequestRunner(task));
		}
	}

	/**
	 * Persistent, so running it locks the queue for 5 seconds. Like every task here, a native
	 * result of 0 is reported as success and any other value is passed on as the error code.
	 */
	public static class LoginTask extends RequestTask {
		@Override
		public String getDescription() {
			return "登录并设置APNSToken";
		}

		@Override
		public boolean isPersistent() {
			return true;
		}

		private String server;
		private String userName;
		private String password;
		private short type;
		private String appKey;
		private String deviceToken;
		private short platform;
		private ResultCallback callback;

		public LoginTask(String server, String userName, String password,
				short type, String appKey, String deviceToken, short platform,
				ResultCallback callback) {
			this.server = server;
			this.userName = userName;
			this.password = password;
			this.type = type;
			this.appKey = appKey;
			this.deviceToken = deviceToken;
			this.platform = platform;
			this.callback = callback;
		}

		@Override
		public void run() {
			// The native call blocks the single executor thread until it returns.
			int result = client.LoginServer(server, userName, password, type,
					appKey, deviceToken, platform);
			// The callback is posted only when claimIfActive() returns true; onError posts a
			// failure with the given code without that check.
			if (claimIfActive()) {
				postCallback(callback, result == 0, result, null);
			}
		}

		@Override
		public void onError(int errorCode) {
			postCallback(callback, false, errorCode, null);
		}
	}

	/**
	 * These lookups call the client directly on the caller's thread, skipping the queue, lock and
	 * timeout, and need getInstance to have run so client is set.
	 */
	public String getSelfDisplayName(String userId, String account, byte device) {
		return client.GetSelfDisplayName(userId, account, device);
	}

	public UserInfo[] getAllRegisterUsers(String userID, String account,
			byte deviceType) {
		return client.GetAllRegisterUsers(userID, account, deviceType);
	}

	public DepartmentInfo[] getAllDepInfo() {
		return client.GetAllDepInfo();
	}

	public UserInfo[] getUserList() {
		return client.GetUserList();
	}

	/**
	 * Does not override isPersistent, so it takes RequestTask's default and sets the lock from
	 * that.
	 */
	public static class UpdateTokenTask extends RequestTask {
		@Override
		public String getDescription() {
			return "更新Token";
		}

		private String token;
		private short type;
		private ResultCallback callback;

		public UpdateTokenTask(String token, short type, ResultCallback callback) {
			this.token = token;
			this.type = type;
			this.callback = callback;
		}

		@Override
		public void run() {
			int result = client.UpdateToken(token, type);
			if (claimIfActive()) {
				postCallback(callback, result == 0, result, null);
			}
		}

		@Override
		public void onError(int errorCode) {
			postCallback(callback, false, errorCode, null);
		}
	}

	/**
	 * Does not override isPersistent; title, content and users go to RequestImCommType as given.
	 */
	public static class PushMessageTask extends RequestTask {
		@Override
		public String getDescription() {
			return "推送消息模板";
		}

		private int commType;
		private int subType;
		private String title;
		private String content;
		private IMUserList[] users;
		private ResultCallback callback;

		public PushMessageTask(int commType, int subType, String title,
				String content, IMUserList[] users, ResultCallback callback) {
			this.commType = commType;
			this.subType = subType;
			this.title = title;
			this.content = content;
			this.users = users;
			this.callback = callback;
		}

		@Override
		public void run() {
			int result = client.RequestImCommType(commType, subType, title,
					content, users);
			if (claimIfActive()) {
				postCallback(callback, result == 0, result, null);
			}
		}

		@Override
		public void onError(int errorCode) {
			postCallback(callback, false, errorCode, null);
		}
	}

	/**
	 * Persistent, so a logout that runs blocks other requests for 5 seconds unless unlock() is
	 * called.
	 */
	public static class LogoutTask extends RequestTask {
		@Override
		public String getDescription() {
			return "客户端退出IM";
		}

		@Override
		public boolean isPersistent() {
			return true;
		}

		private ResultCallback callback;

		public LogoutTask(ResultCallback callback) {
			this.callback = callback;
		}

		@Override
		public void run() {
			int result = client.LogoutServer();
			if (claimIfActive()) {
				postCallback(callback, result == 0, result, null);
			}
		}

		@Override
		public void onError(int errorCode) {
			postCallback(callback, false, errorCode, null);
		}
	}

	/**
	 * Persistent; the result is only the status code of RequestGetSelfDisplayName, and the
	 * callback receives null as its data.
	 */
	public static class GetSelfDisplayNameTask extends RequestTask {
		@Override
		public String getDescription() {
			return "请求获取自己的显示名";
		}

		@Override
		public boolean isPersistent() {
			return true;
		}

		private String userId;
		private String account;
		private byte device;
		private ResultCallback callback;

		public GetSelfDisplayNameTask(String userId, String account,
				byte device, ResultCallback callback) {
			this.userId = userId;
			this.account = account;
			this.device = device;
			this.callback = callback;
		}

		@Override
		public void run() {
			int result = client.RequestGetSelfDisplayName(userId, account,
					device);
			if (claimIfActive()) {
				postCallback(callback, result == 0, result, null);
			}
		}

		@Override
		public void onError(int errorCode) {
			postCallback(callback, false, errorCode, null);
		}
	}

	/**
	 * Persistent; same status-only reporting as the other tasks, with null data in the callback.
	 */
	public static class GetAllRegisteredUsersTask extends RequestTask {
		@Override
		public String getDescription() {
			return "请求获取所有注册人员信息";
		}

		@Override
		public boolean isPersistent() {
			return true;
		}

		private String userID;
		private String account;
		private byte deviceType;
		private ResultCallback callback;

		public GetAllRegisteredUsersTask(String userID, String account,
				byte deviceType, ResultCallback callback) {
			this.userID = userID;
			this.account = account;
			this.deviceType = deviceType;
			this.callback = callback;
		}

		@Override
		public void run() {
			int result = client.RequestGetAllRegisterUsers(userID, account,
					deviceType);
			if (claimIfActive()) {
				postCallback(callback, result == 0, result, null);
			}
		}

		@Override
		public void onError(int errorCode) {
			postCallback(callback, false, errorCode, null);
		}
	}

	/**
	 * Persistent; calls RequestGetAllDepInfo with the user, account and device type.
	 */
	public static class GetOrgStructureTask extends RequestTask {
		@Override
		public String getDescription() {
			return "请求获取组织架构信息";
		}

		@Override
		public boolean isPersistent() {
			return true;
		}

		private String userID;
		private String account;
		private byte deviceType;
		private ResultCallback callback;

		public GetOrgStructureTask(String userID, String account,
				byte deviceType, ResultCallback callback) {
			this.userID = userID;
			this.account = account;
			this.deviceType = deviceType;
			this.callback = callback;
		}

		@Override
		public void run() {
			int result = client.RequestGetAllDepInfo(userID, account,
					deviceType);
			if (claimIfActive()) {
				postCallback(callback, result == 0, result, null);
			}
		}

		@Override
		public void onError(int errorCode) {
			postCallback(callback, false, errorCode, null);
		}
	}

	/**
	 * Persistent; requestId is passed unchanged to RequestGetUserList.
	 */
	public static class GetInvitableUsersTask extends RequestTask {
		@Override
		public String getDescription() {
			return "客户端请求IM获取可邀请人列表";
		}

		@Override
		public boolean isPersistent() {
			return true;
		}

		private short requestId;
		private ResultCallback callback;

		public GetInvitableUsersTask(short requestId, ResultCallback callback) {
			this.requestId = requestId;
			this.callback = callback;
		}

		@Override
		public void run() {
			int result = client.RequestGetUserList(requestId);
			if (claimIfActive()) {
				postCallback(callback, result == 0, result, null);
			}
		}

		@Override
		public void onError(int errorCode) {
			postCallback(callback, false, errorCode, null);
		}
	}

	/**
	 * Does not override isPersistent; logs its toString before the call.
	 */
	public static class InviteUsersJoinTask extends RequestTask {
		@Override
		public String getDescription() {
			return "客户端通过IM邀请用户入会";
		}

		private int confId;
		private IMUserList[] users;
		private int reserve;
		private ResultCallback callback;

		public InviteUsersJoinTask(int confId, IMUserList[] users, int reserve,
				ResultCallback callback) {
			this.confId = confId;
			this.users = users;
			this.reserve = reserve;
			this.callback = callback;
		}

		@Override
		public String toString() {
			// Includes every user via Arrays.toString and the callback's own toString.
			return "RequestUserJoinConfRun{" + "confID=" + confId
					+ ", userList=" + Arrays.toString(users) + ", dwReserve="
					+ reserve + ", callback=" + callback + '}';
		}

		@Override
		public void run() {
			LogUtils.logPrefixIm(toString());
			int result = client.RequestUserJoinConf(confId, users, reserve);
			if (claimIfActive()) {
				postCallback(callback, result == 0, result, null);
			}
		}

		@Override
		public void onError(int errorCode) {
			postCallback(callback, false, errorCode, null);
		}
	}

	/**
	 * Does not override isPersistent; all seven arguments go to JoinConf unchanged.
	 */
	public static class JoinConfTask extends RequestTask {
		@Override
		public String getDescription() {
			return "被邀请人请求同意/拒接入会";
		}

		private int confId;
		private short mode;
		private int userId;
		private short role;
		private String name;
		private boolean micEnabled;
		private int index;
		private ResultCallback callback;

		public JoinConfTask(int confId, short mode, int userId, short role,
				String name, boolean micEnabled, int index,
				ResultCallback callback) {
			this.confId = confId;
			this.mode = mode;
			this.userId = userId;
			this.role = role;
			this.name = name;
			this.micEnabled = micEnabled;
			this.index = index;
			this.callback = callback;
		}

		@Override
		public void run() {
			int result = client.JoinConf(confId, mode, userId, role, name,
					micEnabled, index);
			if (claimIfActive()) {
				postCallback(callback, result == 0, result, null);
			}
		}

		@Override
		public void onError(int errorCode) {
			postCallback(callback, false, errorCode, null);
		}
	}

	/**
	 * Persistent; newPassword is passed to the client as given.
	 */
	public static class ModifyPasswordTask extends RequestTask {
		@Override
		public String getDescription() {
			return "请求修改登陆密码";
		}

		@Override
		public boolean isPersistent() {
			return true;
		}

		private String userId;
		private String account;
		private byte flag;
		private String newPassword;
		private ResultCallback callback;

		public ModifyPasswordTask(String userId, String account, byte flag,
				String newPassword, ResultCallback callback) {
			this.userId = userId;
			this.account = account;
			this.flag = flag;
			this.newPassword = newPassword;
			this.callback = callback;
		}

		@Override
		public void run() {
			int result = client.RequestModifySelfPassWord(userId, account,
					flag, newPassword);
			if (claimIfActive()) {
				postCallback(callback, result == 0, result, null);
			}
		}

		@Override
		public void onError(int errorCode) {
			postCallback(callback, false, errorCode, null);
		}
	}

	public static class ModifyDisplayNameTask extends RequestTask {
		@Override
		public String getDescription() {
			return "请求修改显示名称";
		}

		@Override
		public boolean isPersistent() {
			return true;
		}

		private String userId;
		private String account;
		private byte flag;
		private String displayName;
		private ResultCallback callback;

		public ModifyDisplayNameTask(String userId, String account, byte flag,
				String displayName, ResultCallback callback) {
			this.userId = userId;
			this.account = account;
			this.flag = flag;
			this.displayName = displayName;
			this.callback = callback;
		}

		@Override
		public void run() {
			// Only userId goes through trimToLength with 63; account, flag and displayName pass
			// unchanged.
			String newUserId = MeetingState
					.trimToLength(userId, 63);
			int result = client.RequestModifySelfDisplayName(newUserId, account,
					flag, displayName);
			if (claimIfActive()) {
				postCallback(callback, result == 0, result, null);
			}
		}

		@Override
		public void onError(int errorCode) {
			postCallback(callback, false, errorCode, null);
		}
	}

}
