/*
 * A conference-creation settings screen for the administrator list, admin password and sign-in
 * type. All three travel in a Bundle under the keys Admins, AdminPass and SignIn. The launching
 * intent's extras seed the screen on first creation and saved instance state restores it after
 * recreation. Back press returns the same bundle to the caller as a RESULT_OK result. Each setting
 * is edited in a sub-screen opened for a result, and the answers are written back in
 * onActivityResult. Admin lists pass through SessionManager's selected-user holder, which is
 * filled before launch and cleared once the result arrives.
 */
package com.welrobex.meeting.ui.meetbefore;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.welrobex.meeting.R;
import com.welrobex.meeting.session.SessionManager;
import com.welrobex.meeting.ui.base.BaseActivity;
import com.welrobex.meeting.ui.meetbefore.adapter.SelectConfUserAdapter;

import java.util.ArrayList;

public class ConfCreateSettingActivity extends BaseActivity {
	
	/**
	 * Request codes that let onActivityResult tell the three sub-screens apart.
	 */
	private static final int REQUEST_SELECT_ADMINS = 2;
	private static final int REQUEST_ADMIN_PASS = 3;
	private static final int REQUEST_SIGN_IN = 5;
	
	private GridView gvAdmins;
	private SelectConfUserAdapter adminAdapter;
	private TextView tvAdminPass;
	private TextView tvSignIn;
	/**
	 * Sign-in type code, shown through SessionManager.describeSignInType and passed to the
	 * selector as its starting value.
	 */
	private String signInType;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_conf_create_setting);
		this.applyThemeStatusBar();
		
		initViews();
		
		// initViews has already run, so restoreState can write into the adapter and text views.
		if (savedInstanceState == null) {
			loadArguments();
		
		} else {
			restoreState(savedInstanceState);
		}
	}
	
	private void loadArguments() {
		Bundle bundle = getIntent().getExtras();
		// The screen needs its starting settings from the caller; without extras it closes at
		// once.
		if (bundle == null) {
			finish();
			
		} else {
			restoreState(bundle);
		}
	}
	
	@Override
    protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);    
		
		saveState(outState);
    }
	
	private void saveState(Bundle state) {
		// The cast requires getItems to return an ArrayList whose elements are Parcelable;
		// otherwise it throws ClassCastException.
		state.putParcelableArrayList("Admins", (ArrayList<? extends Parcelable>) adminAdapter.getItems());
		state.putString("AdminPass", tvAdminPass.getText().toString());
		state.putString("SignIn", signInType);
	}
	
	private void restoreState(Bundle state) {
		// A missing Admins key gives null, which is passed to the adapter unchanged.
		ArrayList users = state.getParcelableArrayList("Admins");
        adminAdapter.setItems(users);
		
		tvAdminPass.setText(state.getString("AdminPass"));
		
		// The default applies both when the key is absent and when it maps to null. So a null
		// signInType saved by saveState comes back as "0".
		signInType = state.getString("SignIn", "0");
		tvSignIn.setText(SessionManager.describeSignInType(this, signInType));
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	
    	switch (requestCode) {
    	case REQUEST_SELECT_ADMINS:
    		if (resultCode == RESULT_OK) {
    			adminAdapter.setItems(SessionManager.getInstance().getSelectedUserList());
            }
    		// Runs whatever the result code, so a cancelled picker leaves the adapter unchanged
    		// and still empties the shared holder.
    		SessionManager.getInstance().clearSelectedUsers();
    		
    		break;
    	case REQUEST_ADMIN_PASS:
    		// Password and sign-in results arrive under the "String" extra. A cancel or a missing
    		// intent keeps the current value.
    		if (resultCode == RESULT_OK && data != null) {
    			String pass = data.getStringExtra("String");
    			tvAdminPass.setText(pass);
            }
    		break;
    	case REQUEST_SIGN_IN:
    		if (resultCode == RESULT_OK && data != null) {
    			signInType = data.getStringExtra("String");
    			tvSignIn.setText(SessionManager.describeSignInType(this, signInType));
            }
    		break;
    	}
    }
    
    @Override
    public void onBackPressed() {
    	// Backing out is how this screen hands back its settings: the current state is always
    	// returned as RESULT_OK.
    	Intent intent = new Intent();
		Bundle bundle = new Bundle();
		saveState(bundle);
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);
		
    	super.onBackPressed();
    }
	
	private void initViews() {
		setTitleResource(R.string.conf_manager_setting);
		
		gvAdmins = findViewOf(R.id.gvAdmins);
		adminAdapter = new SelectConfUserAdapter(this);
		adminAdapter.setActionListener(adminListener);
		adminAdapter.setMode(SelectConfUserAdapter.MODE_ADD_ONLY);
		gvAdmins.setAdapter(adminAdapter);
		
		tvAdminPass = findViewOf(R.id.tvAdminPass);
		tvSignIn = findViewOf(R.id.tvSignIn);
		
		findViewById(R.id.flAdminPass).setOnClickListener(clickListener);
		findViewById(R.id.flSignIn).setOnClickListener(clickListener);
	}
	
	private void onAdminPassClick() {
		Bundle bundle = new Bundle();
		// The current password text is passed as the editor's starting value, along with a title
		// and the admin-password mode.
		bundle.putString("String", tvAdminPass.getText().toString());
		bundle.putString("title", getString(R.string.admin_password2));
		bundle.putInt("Mode", ConfEditPassActivity.MODE_ADMIN_PASSWORD);
		startActivityForResult(REQUEST_ADMIN_PASS, ConfEditPassActivity.class, bundle);
	}
	
	private void onSignInClick() {
		startActivityForResult(REQUEST_SIGN_IN, ConfSelectSignTypeActivity.class, signInType);
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.flAdminPass:
				onAdminPassClick();
				break;
			case R.id.flSignIn:
				onSignInClick();
				break;
			}
		}
	};
	
	private SelectConfUserAdapter.OnUserActionListener adminListener = new SelectConfUserAdapter.OnUserActionListener() {
		@Override
		public void onAddClick() {
			// The current admins are copied into the shared holder so the picker or remover starts
			// from them. The edited list is read back from the same holder in onActivityResult.
			SessionManager.getInstance().setSelectedUsers(adminAdapter.getItems());
			startActivityForResult(REQUEST_SELECT_ADMINS, ConfSelectUser2Activity.class, 
					ConfSelectUser2Activity.MODE_ADD_ADMIN);
		}
		
		@Override
		public void onRemoveClick() {
			SessionManager.getInstance().setSelectedUsers(adminAdapter.getItems());
			startActivityForResult(REQUEST_SELECT_ADMINS, ConfRemoveUserActivity.class, 
					ConfRemoveUserActivity.MODE_ADMIN);
		}
	};
}
