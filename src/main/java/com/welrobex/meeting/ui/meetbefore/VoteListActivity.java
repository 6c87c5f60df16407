/*
 * Lists votes in tabs (not voted, voted, overdue, and all when there is no conference) and opens
 * the add and filter screens. handleIntent reads the conference and current user, then initViews
 * builds the pager, fragments and listeners. Filter results come back in onActivityResult and are
 * stored in one of two filter sets. The admin set is used only on the page at index 3 for admin
 * users, and the getters and openFilter pick the set the same way. markForReload, reloadTab and
 * scrollToTab find fragments by their list state, not by position.
 */
package com.welrobex.meeting.ui.meetbefore;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.welrobex.meeting.R;
import com.welrobex.meeting.entity.ConfInfoBean;
import com.welrobex.meeting.entity.DeptInfoBean;
import com.welrobex.meeting.entity.UserInfoBean;
import com.welrobex.meeting.entity.VoteBean;
import com.welrobex.meeting.ui.base.BaseActivity;
import com.welrobex.meeting.ui.common.dialog.VoteTipsDialog;
import com.welrobex.meeting.ui.meetbefore.fragment.VoteListAllFragment;
import com.welrobex.meeting.ui.meetbefore.fragment.VoteListUnFragment;
import com.welrobex.meeting.ui.meetbefore.fragment.VoteListOverdueFragment;
import com.welrobex.meeting.ui.meetbefore.fragment.VoteListEdFragment;
import com.welrobex.meeting.ui.meetbefore.fragment.VoteListFragment;
import com.welrobex.meeting.view.CustomViewPager;
import com.jalvavik.base.MeetingPagerAdapter;
import com.alvanex.Logger;

import java.util.List;

/**
 * @ClassName: VoteListActivity
 */
public class VoteListActivity extends BaseActivity {

	/**
	 * Request codes for screens this activity or VoteInfoActivity starts.
	 */
	public static final int REQUEST_SUBMIT = 2;	//提交投票/选举
	public static final int REQUEST_ADD = 3;	//添加投票/选举
	public static final int REQUEST_FILTER = 4;	//筛选
	public static final int REQUEST_DETAIL = 5;

	private TabLayout tabLayout;
	private TextView filterView;
	private CustomViewPager viewPager;

	private MeetingPagerAdapter pagerAdapter;

	private VoteListUnFragment unvotedFragment;
	private VoteListEdFragment submittedFragment;
	private VoteListOverdueFragment overdueFragment;
	private VoteListAllFragment allVoteFragment;
	
	private ConfInfoBean conf;
	private UserInfoBean currentUser;
	@SuppressWarnings("unused")
	private VoteBean vote;
	/**
	 * Two independent filter sets: the admin set applies only when the page at index 3 is selected
	 * and the user is an admin, and the other set applies everywhere else.
	 */
	private DeptInfoBean deptFilter;
	private String startTimeFilter;
	private String endTimeFilter;
	private UserInfoBean userFilter;
	//Admin
	private DeptInfoBean adminDeptFilter;
	private String adminStartTimeFilter;
	private String adminEndTimeFilter;
	private UserInfoBean adminUserFilter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vote_list);
		applyThemeStatusBar();
		handleIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleIntent(intent);
	}

	/**
	 * 初始化界面
	 */
	private void initViews() {
		setTitleResource(R.string.vote);
		tabLayout = (TabLayout) findViewOf(R.id.tl_vote_list);
		filterView = (TextView) findViewOf(R.id.tvFilter);
		viewPager = (CustomViewPager) findViewOf(R.id.vp_vote_list);

		tabLayout.setupWithViewPager(viewPager);
		// Keeps every page alive: 3 pages with a conference and 4 without, so switching tabs does
		// not rebuild fragments.
		viewPager.setOffscreenPageLimit(conf != null ? 3 : 4);
		// Tab titles come from each fragment's getListTitle(), so setupWithViewPager shows the
		// fragment's own label.
		pagerAdapter = new MeetingPagerAdapter<VoteListFragment>(getSupportFragmentManager()) {
			@Override
			public CharSequence getPageTitle(int position) {
				return getPages().get(position).getListTitle();
			}
		};

		// Every fragment gets the same conference and user so it can load its own list.
		Bundle bundleAll = new Bundle();
		bundleAll.putParcelable("Parcelable", conf);
		bundleAll.putParcelable("Parcelable2", currentUser);

		unvotedFragment = new VoteListUnFragment();
		unvotedFragment.setArguments(bundleAll);

		submittedFragment = new VoteListEdFragment();
		submittedFragment.setArguments(bundleAll);

		overdueFragment = new VoteListOverdueFragment();
		overdueFragment.setArguments(bundleAll);
		
		allVoteFragment = new VoteListAllFragment();
		allVoteFragment.setArguments(bundleAll);

		// Page order is the list state minus one; the filter's reloadTab call relies on this. The
		// "all" page, index 3, exists only without a conference.
		pagerAdapter.addPage(unvotedFragment);	//未投票
		pagerAdapter.addPage(submittedFragment);	//已投票
		pagerAdapter.addPage(overdueFragment);	//已逾期
		if (conf == null) {
			pagerAdapter.addPage(allVoteFragment);	//全部
		}
		viewPager.setAdapter(pagerAdapter);

		// The filter label's color depends on the selected page, because the admin and normal
		// filter sets differ.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			
			@Override
			public void onPageSelected(int position) {
				updateFilterColor();
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}	
		});

		findViewById(R.id.tvAddVote).setOnClickListener(clickListener);
		filterView.setOnClickListener(clickListener);

		// With a conference there is no filter, so the admin filter set cannot be used in that
		// case.
		filterView.setVisibility(conf != null ? View.GONE : View.VISIBLE);
		
		if (currentUser != null) {
			findViewById(R.id.tvAddVote).setVisibility(currentUser.isAdmin() ? View.VISIBLE : View.GONE);
		}
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.tvAddVote://跳转到增加投票界面
					new VoteTipsDialog(VoteListActivity.this, "", null, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The dialog passes the chosen type as a String tag; tags that are
							// missing or not numbers are ignored.
							if (v.getTag() != null && v.getTag() instanceof String) {
								try {
									int type = Integer.parseInt((String) v.getTag());

									Bundle bundle = new Bundle();
									bundle.putParcelable("Parcelable2", currentUser);
									startActivityForResult4(VoteListActivity.REQUEST_ADD, VoteAddActivity.class, null, conf, bundle, null, type);
								} catch (Exception e) {
								}
							}
						}
					}).show();
					break;
				case R.id.tvFilter://跳转到筛选界面
					openFilter();
					break;
				default:
					break;
			}

		}
	};

	/**
	 * 处理传递的参数
	 * @param intent 传入的意图
	 */
	private void handleIntent(Intent intent) {
		// Each intent with extras rebuilds the views, adapter and fragments, including one
		// delivered through onNewIntent.
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				conf = bundle.getParcelable("Parcelable");
				currentUser = bundle.getParcelable("Parcelable2");
				initViews();
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case REQUEST_FILTER:
					// The filter screen's boolean "Type" extra picks which set to overwrite,
					// matching the flag openFilter sent.
					if (data.getBooleanExtra("Type", false)) {
						adminDeptFilter = data.getParcelableExtra("Depart");
						adminStartTimeFilter = data.getStringExtra("StartTime");
						adminEndTimeFilter = data.getStringExtra("EndTime");
						adminUserFilter = data.getParcelableExtra("User");
					} else {
						deptFilter = data.getParcelableExtra("Depart");
						startTimeFilter = data.getStringExtra("StartTime");
						endTimeFilter = data.getStringExtra("EndTime");
						userFilter = data.getParcelableExtra("User");
					}

					updateFilterColor();
					
					Logger.log("deptInfoBeanAll:" + adminDeptFilter + "startTime:" + startTimeFilter + "endTime:" + endTimeFilter + "user:" + userFilter);
					// Position plus one gives the list state of the visible page. Example:
					// position 2 reloads the overdue page, state 3.
					reloadTab(viewPager.getCurrentItem() + 1);
					break;
				case REQUEST_ADD:	//添加投票返回
					// A new vote may belong to any tab, so -1 marks them all.
					markForReload(-1);
					break;
				default:
					break;
			}
		}
	}

	/**
	 * 更新“筛选”颜色标志
	 */
	private void updateFilterColor() {
		boolean highlight;
		// Short-circuiting means currentUser.isAdmin() is read only when index 3 is selected, and
		// that page exists only without a conference.
		boolean isAdmin = viewPager.getCurrentItem() == 3 && currentUser.isAdmin();
		if (isAdmin) {
			highlight = adminDeptFilter != null || adminStartTimeFilter != null || adminEndTimeFilter != null
					|| adminUserFilter != null;
		} else {
			highlight = deptFilter != null || startTimeFilter != null || endTimeFilter != null || userFilter != null;
		}
		filterView.setTextColor(getResources().getColor(highlight ? R.color.main_theme_color : R.color.black));
	}

	/**
	 * Fragments read these getters when loading; each picks the filter set that applies to the
	 * current page.
	 */
	public DeptInfoBean getDeptFilter() {
		boolean isAdmin = viewPager.getCurrentItem() == 3 && currentUser.isAdmin();
		return isAdmin ? adminDeptFilter : deptFilter;
	}

	public String getStartTimeFilter() {
		boolean isAdmin = viewPager.getCurrentItem() == 3 && currentUser.isAdmin();
		return isAdmin ? adminStartTimeFilter : startTimeFilter;
	}

	public String getEndTimeFilter() {
		boolean isAdmin = viewPager.getCurrentItem() == 3 && currentUser.isAdmin();
		return isAdmin ? adminEndTimeFilter : endTimeFilter;
	}

	public UserInfoBean getUserFilter() {
		boolean isAdmin = viewPager.getCurrentItem() == 3 && currentUser.isAdmin();
		return isAdmin ? adminUserFilter : userFilter;
	}

	/**
	 * 跳转到筛选界面
	 */
	public void openFilter() {
		// Pre-fills the filter screen with the active set and passes 1 when it is the admin set,
		// so the result can be routed back by its "Type" flag.
		boolean isAdmin = viewPager.getCurrentItem() == 3 && currentUser.isAdmin();
		Bundle bundle = new Bundle();
		bundle.putParcelable("Depart", isAdmin ? adminDeptFilter : deptFilter);
		bundle.putString("StartTime", isAdmin ? adminStartTimeFilter : startTimeFilter);
		bundle.putString("EndTime", isAdmin ? adminEndTimeFilter : endTimeFilter);
		bundle.putParcelable("User", isAdmin ? adminUserFilter : userFilter);
		startActivityForResult4(REQUEST_FILTER, FilterActivity.class, null, currentUser, bundle, conf != null ? conf.getConfId() : "", isAdmin ? 1 : 0);
	}

	/**
	 * 指定类型刷新列表
	 * @param state 列表类型，-1 表示全部
	 */
	public void markForReload(int state) {
		List<VoteListFragment> pages = pagerAdapter.getPages();
		if (pages != null) {
			for (VoteListFragment tf : pages) {
				// Pages are marked rather than reloaded, so each one reloads later on its own
				// schedule.
				if (state != -1 && tf.getListState() != state) {
					continue;
				}
				tf.setNeedReload(true);
			}
		}
	}

	/**
	 * 重新加载指定类型的tab
	 * @param state 列表类型
	 */
	public void reloadTab(int state) {
		List<VoteListFragment> pages = pagerAdapter.getPages();
		if (pages != null) {
			for (VoteListFragment tf : pages) {
				// The target page reloads right away with both flags true.
				if (tf.getListState() == state) {
					tf.reload(true, true);
				} else {
					// In this branch the states differ, so the first test is false: a page is
					// marked only when neither the target nor the page has state 4. Example:
					// target 1 marks states 2 and 3 but not 4.
					tf.setNeedReload(state == tf.getListState() || state != 4 && tf.getListState() != 4);
				}
			}
		}
	}
	
	public void scrollToTab(int state) {
		List<VoteListFragment> pages = pagerAdapter.getPages();
		// i counts pages visited; if no state matches, the loop ends on the last index, so the
		// pager scrolls to the last page.
		int i = -1;
		if (pages != null) {
			for (VoteListFragment tf : pages) {
				i++;
				if (tf.getListState() == state) {
					break;
				}
			}
		}
		// Stays at -1 only when there are no pages, and then nothing scrolls.
		if (i != -1) {
			viewPager.setCurrentItem(i, true);
		}
	}
}
