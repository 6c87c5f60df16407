/*
 * Shows a grid of ButtonInfo entries: initView creates the GridView and a ButtonAdapter bound to
 * it, and onActivityCreated copies the list stored under the "Parcelable" argument into buttons
 * and hands it to the adapter. adapter is only assigned in initView, so initView must have run
 * before the arguments are applied.
 */
package com.welrobex.meeting.ui.meetbefore.fragment;

import android.content.Context;
import android.os.Bundle;
import android.widget.GridView;

import com.welrobex.meeting.R;
import com.welrobex.meeting.entity.ButtonInfo;
import com.welrobex.meeting.ui.meetbefore.adapter.ButtonAdapter;
import com.jalvavik.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class ButtonGridFragment extends BaseFragment {

    private GridView gridView;
    private ButtonAdapter adapter;
    private List<ButtonInfo> buttons = new ArrayList<>();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Object object;
        if (getArguments() != null) {
            object = getArguments().getSerializable("Parcelable");
            if(object != null){
                // The cast is unchecked, so a serializable under this key that is not an ArrayList
                // fails here with a ClassCastException.
                ArrayList<ButtonInfo> list = (ArrayList<ButtonInfo>) object;
                // Clearing first stops a repeated onActivityCreated from appending the same
                // buttons a second time.
                buttons.clear();
                buttons.addAll(list);
                adapter.setItems(buttons);
            }
        }
    }


    public void onDestroyView2() {

    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_wst_btn;
    }

    @Override
    protected void initView() {
        gridView=(GridView)findViewById(R.id.gv);
        adapter=new ButtonAdapter(getContext());
        adapter.setParentView(gridView);
        gridView.setAdapter(adapter);
    }


}
