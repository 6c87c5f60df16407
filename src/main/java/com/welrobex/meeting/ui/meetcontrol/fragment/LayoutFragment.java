/*
 * Offers a fixed list of layouts and applies the tapped one to the meeting. Each LayoutItemBean
 * pairs an icon and label with two byte codes. A tap copies the win mode into MeetingState's call
 * state, chooses a meeting mode from the display mode, then asks ConferenceController to refresh
 * and notify the layout. The list redraws when the conference reports message 28.
 */
package com.welrobex.meeting.ui.meetcontrol.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welrobex.meeting.R;
import com.welrobex.meeting.api.ConferenceController;
import com.welrobex.meeting.connect.error.ConnectCodes;
import com.welrobex.meeting.connect.listener.MessageListener;
import com.welrobex.meeting.entity.LayoutItemBean;
import com.welrobex.meeting.session.MeetingState;
import com.welrobex.meeting.session.RenderState;
import com.welrobex.meeting.session.TextureState;
import com.welrobex.meeting.ui.meetcontrol.MeetControlActivity;
import com.welrobex.meeting.ui.meetcontrol.adapter.MeetControlAdapter;
import com.jalvavik.base.BaseFragment;

/**
 * 会控界面的布局选择
 */
public class LayoutFragment extends BaseFragment {

    /**
     * Set in onAttach, and the cast requires the host to be a MeetControlActivity.
     */
    private MeetControlActivity activity;

    private ListView layoutList;
    private MeetControlAdapter layoutAdapter;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (MeetControlActivity) context;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_meet_control_layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Paired with removal in onDestroyView, so messageListener is attached only between view
        // creation and destruction.
        ConferenceController.getInstance().addListener(messageListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ConferenceController.getInstance().removeListener(messageListener);
    }

    @Override
    protected void initView() {
        layoutList = (ListView) findView(R.id.lvLayout);
        layoutAdapter = new MeetControlAdapter(activity);
        // Items are added before setAdapter, so all nine entries are present when the list first
        // lays out.
        addLayoutItems();
        layoutList.setAdapter(layoutAdapter);
        layoutList.setOnItemClickListener(itemClickListener);
    }

    private void addLayoutItems() {
        LayoutItemBean itemBean;
        // The order of adds is the display order and the position that itemClickListener looks up.
        // Only this first entry gets ConnectCodes.SUPPORTED_TYPES as its other win modes.
        itemBean = new LayoutItemBean(R.drawable.auto_layout_selector,getContext().getString(R.string.auto_layout),(byte)13,(byte)2);
        itemBean.setOtherWinModes(ConnectCodes.SUPPORTED_TYPES);
        layoutAdapter.addItem(itemBean);
        layoutAdapter.addItem(new LayoutItemBean(R.drawable.single_screen_selector,getContext().getString(R.string.single_screen),(byte)0,(byte)2));
        layoutAdapter.addItem(new LayoutItemBean(R.drawable.painting_in_painting_selector,getContext().getString(R.string.painting_in_painting),(byte)16,(byte)2));
        layoutAdapter.addItem(new LayoutItemBean(R.drawable.four_split_screen_selector,getContext().getString(R.string.four_split_screen),(byte)1,(byte)2));
        layoutAdapter.addItem(new LayoutItemBean(R.drawable.nine_split_screen_selector,getContext().getString(R.string.nine_split_screen),(byte)8,(byte)2));
        layoutAdapter.addItem(new LayoutItemBean(R.drawable.sixteen_split_screen_selector,getContext().getString(R.string.sixteen_split_screen),(byte)9,(byte)2));
        // These last three entries pass 4 as their final byte, while the six above pass 2.
        layoutAdapter.addItem(new LayoutItemBean(R.drawable.data_layout_selector,getContext().getString(R.string.data_layout),(byte)0,(byte)4));
        layoutAdapter.addItem(new LayoutItemBean(R.drawable.blend_layout_selector,getContext().getString(R.string.blend_layout),(byte)2,(byte)4));
        layoutAdapter.addItem(new LayoutItemBean(R.drawable.data_pip_layout_selector,getContext().getString(R.string.data_pip_layout),(byte)7,(byte)4));

    }

    @Override
    protected void onVisible() {
        super.onVisible();
        activity.checkTab(1);
    }

    private AdapterView.OnItemClickListener itemClickListener=new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // A choice is applied only while RenderState has share user id 0. Otherwise the
            // tap does nothing.
            if(RenderState.getInstance().getShareUserId() == 0) {
                LayoutItemBean bean = (LayoutItemBean) layoutAdapter.getItem(position);
                // Call state is set by every accepted tap and before the meeting mode is handled,
                // including display mode 4 entries that may leave the meeting mode unchanged.
                MeetingState.getInstance().setCallState(bean.getWinMode());
                // Display mode 4 entries change the meeting mode only when it is currently 2: to 8
                // if TextureState has a share user id, otherwise to 4. From any other mode the
                // meeting mode stays unchanged.
                if(bean.getDisplayMode()==4) {
                    if(MeetingState.getInstance().getMeetingMode()==2){
                        if(TextureState.getInstance().getShareUserId()!=0){
                            MeetingState.getInstance().setMeetingMode((byte) 8);
                        }else{
                            MeetingState.getInstance().setMeetingMode((byte) 4);
                        }
                    }
                }else{
                    // Other entries set the meeting mode to their own display mode. For example,
                    // picking one with display mode 2 while the meeting mode is 8 returns it to 2,
                    // after which a display mode 4 pick can change it again.
                    MeetingState.getInstance().setMeetingMode(bean.getDisplayMode());
                }
                // Runs for every accepted tap, even when the meeting mode did not change.
                ConferenceController.getInstance().refreshLayoutAndNotify();
            }
        }
    };

    private MessageListener messageListener=new MessageListener() {
        @Override
        public void onMessage(boolean success, Message message, int what, int param1, int
                param2, int param3, int param4) {
            switch (what){
                case 28:
                    // Only the rows are redrawn, because the item list is fixed after
                    // addLayoutItems.
                    layoutAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };
}
