/*
 * Edits one vote's settings, which it receives as intent extras, and returns them as the result
 * when the user presses back. initFromIntent copies the extras into the fields, and the SetType
 * flag picks which sections are shown: either the anonymous section alone, or the multi-select and
 * waiver sections. Each toggle tap flips one field, then refreshToggles redraws every toggle from
 * the fields. On back, packResult writes only the keys that belong to the current mode. While the
 * multi-select limit exceeds what the item count allows, it refuses to close the screen.
 */
package com.welrobex.meeting.ui.meetbefore;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welrobex.meeting.R;
import com.welrobex.meeting.ui.base.BaseActivity;

public class VoteSettingActivity extends BaseActivity {
	
	/**
	 * Read from the "SetType" extra; it fixes which sections are visible and which keys packResult
	 * writes back.
	 */
	private boolean isSetMode = false;	//设置模式标识
	
	private EditText multiMaxInput;		//多选项数量输入
	private TextView multiToggle, anonToggle, customToggle;			// 多选开关 匿名开关 自定义开关
	private TextView waiverToggle;		//弃权权限开关
	
	private View multiContainer;		//多选项区域
	private View multiSection;			//多选段首
	private View anonymousSection;		//匿名投票段首
	private View waiverSection;			//弃权段首
	
	private boolean allowMulti = false, allowAnon = false, allowWaiver = false, allowCustom = false;	//允许多选、允许匿名、弃权权限、允许自定义
	private int multiMax = 0;			//多选项数量上限
	/**
	 * Number of option boxes the caller reports; packResult uses it as the cap for the
	 * multi-select limit, doubled when custom options are on.
	 */
	private int itemCount = 0;			//选框数量
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vote_setting);
		applyThemeStatusBar();
		initViews();
		// Must run after initViews, because it writes into the views that initViews looks up.
		initFromIntent();
	}
	
	private void initFromIntent() {
		Bundle bundle = this.getIntent().getExtras();
		
		// With no extras at all the screen closes without setting any result.
		if (bundle == null) {
			finish();
			return;
		}
		
		isSetMode = bundle.getBoolean("SetType", false);
		allowMulti = bundle.getBoolean("Multi");
		// A missing MultiMax falls back to 2, while missing booleans fall back to false and a
		// missing ItemCount to 0.
		multiMax = bundle.getInt("MultiMax", 2);
		itemCount = bundle.getInt("ItemCount");
		allowAnon = bundle.getBoolean("Anonymous");
		allowWaiver = bundle.getBoolean("Waiver");
		allowCustom = bundle.getBoolean("Custom");
		
		// TextView.setText also passes text through the input filter set in initViews, so a stored
		// limit outside 1 to 10 shows up as an empty field.
		multiMaxInput.setText("" + multiMax);
		
		// Set mode shows only the anonymous section; the other mode shows the multi-select and
		// waiver sections and hides anonymous.
		multiSection.setVisibility(isSetMode ? View.GONE : View.VISIBLE);
		waiverSection.setVisibility(isSetMode ? View.GONE : View.VISIBLE);
		anonymousSection.setVisibility(isSetMode ? View.VISIBLE : View.GONE);
		
		refreshToggles();
	}
	
	private void initViews() {
		//初始化控件
		setTitleResource(R.string.vote_add_more);
		
		multiToggle = (TextView)findViewOf(R.id.tvAllowMulti);
		multiContainer = findViewOf(R.id.llMulti);
		multiSection = findViewOf(R.id.vMulti);
		anonymousSection = findViewOf(R.id.vAnonymous);
		waiverSection = findViewOf(R.id.vWaiver);
		
		multiMaxInput = (EditText)findViewOf(R.id.etMultiMax);
		// Returning null keeps the edit and returning "" drops the typed characters. On a pure
		// deletion the source is already empty, so deletions always go through and the field can
		// end up empty.
		multiMaxInput.setFilters(new InputFilter[] {
			new InputFilter() {
				@Override
				public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
					try {
						// Checks the text as it would read after the edit, so "1" then "0" gives
						// 10 and is kept, while "1" then "1" gives 11 and is dropped. Text that is
						// not a number throws and is dropped too.
						int input = Integer.parseInt(dest.subSequence(0, dstart).toString()
								+ source.subSequence(start, end).toString()
								+ dest.subSequence(dend, dest.length()).toString());
						if (isInRange(1, 10, input)) {
							return null;
						}
					} catch (Exception e) { }
					
					return "";
				}
				
				/*判断num是否在min与max之间*/  
			    private boolean isInRange(int min, int max, int num) {
			        // Accepts the two bounds in either order and includes both ends.
			        boolean res;  
			        if (max > min)   
			            res = num >= min && num <= max;  
			        else   
			            res = num >= max && num <= min;  
			        return res;  
			    }
			}
		});
		
		anonToggle = (TextView)findViewOf(R.id.tvAllowAnon);
		waiverToggle = (TextView)findViewOf(R.id.tvAllowWaiver);
		customToggle = (TextView)findViewOf(R.id.tvAllowCustom);
		
		// All four toggles share one listener, which tells them apart by view id.
		multiToggle.setOnClickListener(toggleListener);
		anonToggle.setOnClickListener(toggleListener);
		customToggle.setOnClickListener(toggleListener);
		waiverToggle.setOnClickListener(toggleListener);
	}
	
	/**
	 * Each toggle's selected state and its allowed/rejected label mirror its boolean, and the
	 * limit input area is visible only while multi-select is on.
	 */
	private void refreshToggles() {
		multiToggle.setSelected(allowMulti);
		multiToggle.setText(allowMulti ? R.string.allowed : R.string.rejected);
		multiContainer.setVisibility(allowMulti ? View.VISIBLE : View.GONE);

		anonToggle.setSelected(allowAnon);
		anonToggle.setText(allowAnon ? R.string.allowed : R.string.rejected);

		customToggle.setSelected(allowCustom);
		customToggle.setText(allowCustom ? R.string.allowed : R.string.rejected);
		
		waiverToggle.setSelected(allowWaiver);
		waiverToggle.setText(allowWaiver ? R.string.allowed : R.string.rejected);
	}
	
	@Override
	public void onBackPressed() {
		this.resetTitleFocus();
		Intent intent = new Intent(); 
		Bundle bundle = new Bundle();
		
		// When packResult rejects the values, super.onBackPressed is skipped, so the screen stays
		// open behind the error toast.
		if (packResult(bundle)) {
			intent.putExtras(bundle); 
			this.setResult(Activity.RESULT_OK, intent); 
			super.onBackPressed();
		}
	}
	
	/**
	 * Returns false only when the multi-select limit is too large; otherwise it fills the bundle
	 * and returns true.
	 */
	private boolean packResult(Bundle bundle) {
		bundle.putBoolean("SetType", isSetMode);
		
		if (isSetMode) {
			bundle.putBoolean("Anonymous", allowAnon);
		} else {
			bundle.putBoolean("Multi", allowMulti);
			
			// An empty field counts as 0; text that fails to parse leaves the previous multiMax
			// unchanged.
			if (TextUtils.isEmpty(multiMaxInput.getText().toString())) {
				multiMax = 0;
			} else {
				try {
					multiMax = Integer.valueOf(multiMaxInput.getText().toString());
				} catch (Exception e) {
					
				}
			}
			
			// Example: itemCount 3 with custom options on gives a cap of 6, so a limit of 7 with
			// multi-select on is rejected. With multi-select off, any limit passes.
			int maxMultiCount = allowCustom ? itemCount * 2 : itemCount;
			if (allowMulti && multiMax > maxMultiCount) {
				showToast(getResources().getString(R.string.vote_add_set_multi_error, maxMultiCount));
				return false;
			}
			
			// The limit is written even when multi-select is off.
			bundle.putInt("MultiMax", multiMax);
			bundle.putBoolean("Custom", allowCustom);
			bundle.putBoolean("Waiver", allowWaiver);
		}
		
		return true;
	}
	
	private View.OnClickListener toggleListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.tvAllowMulti:
					allowMulti = !allowMulti;
					break;
				case R.id.tvAllowAnon:
					allowAnon = !allowAnon;
					break;
				case R.id.tvAllowWaiver:
					allowWaiver = !allowWaiver;
					break;
				case R.id.tvAllowCustom:
					allowCustom = !allowCustom;
					break;
				default:
					break;
			}
			
			refreshToggles();
		}
	};
}
