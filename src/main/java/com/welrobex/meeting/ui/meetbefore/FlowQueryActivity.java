/*
 * Shows the data usage of the last payload in a PayloadListBean passed as the "Parcelable" extra:
 * product name, remaining and used volume, the total, a status, and validity dates. onCreate must
 * call initViews before loadFlowData, because showPayload writes into the views and the progress
 * bar that initViews looks up. The screen closes itself when the extra or its last payload is
 * missing.
 */
package com.welrobex.meeting.ui.meetbefore;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.TextView;

import com.welrobex.meeting.R;
import com.welrobex.meeting.entity.PayloadListBean;
import com.welrobex.meeting.ui.base.BaseActivity;
import com.jalvavik.helper.ConvertUtils;
import com.jalvavik.view.SpringProgressView;

public class FlowQueryActivity extends BaseActivity {
    private SpringProgressView progressView;
    private TextView productNameText, flowSurplusText, flowUsedText, flowMaxText,
            stateText, effectTimeText, invalidTimeText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flow_query);
        applyThemeStatusBar();
        initViews();
        loadFlowData();
    }

    private void initViews() {
        setTitleResource(R.string.flow_query);
        progressView = (SpringProgressView) findViewById(R.id.spv);
        productNameText = (TextView) findViewById(R.id.tvProductName);
        flowSurplusText = (TextView) findViewById(R.id.tvFlowSurplus);
        flowUsedText = (TextView) findViewById(R.id.tvFlowUsed);
        flowMaxText = (TextView) findViewById(R.id.tvFlowMax);
        stateText = (TextView) findViewById(R.id.tvState);
        effectTimeText = (TextView) findViewById(R.id.tvEffectTime);
        invalidTimeText = (TextView) findViewById(R.id.tvInvalidTime);

        // A 50-of-100 scale is shown until showPayload replaces it with the real total and
        // remaining amount.
        progressView.setMaxCount(100f);
        int[] colors = new int[1];
        colors[0] = getResources().getColor(R.color.red_7);
        progressView.setColors(colors);
        progressView.setBackgroundColor(Color.WHITE);
        progressView.setCurrentCount(50f);
    }

    private void loadFlowData() {
        PayloadListBean bean = getIntent().getParcelableExtra("Parcelable");
        if (bean == null) {
            finish();
            return;
        }

        showPayload(bean);
    }

    private void showPayload(PayloadListBean bean) {
        PayloadListBean.PayloadBean payload = bean.getLastPayload();
        if (payload == null) {
            finish();
            return;
        }

        // 单位M
        double flowUsed = ConvertUtils.parseNumber(payload.getFlowUse());
        double flowMax = ConvertUtils.parseNumber(payload.getQuantity());

        // 转换成单位G
        flowUsed = flowUsed / 1024;
        flowMax = flowMax / 1024;
        // Remaining volume is clamped at zero so overuse never draws a negative bar; for example,
        // a quantity of 10240 M and a use of 11264 M give 10 G and 11 G, and remaining becomes 0
        // rather than -1.
        double flowSurplus = flowMax - flowUsed;
        if (flowSurplus < 0)
            flowSurplus = 0;

        // The bar fills with the remaining volume, not the used volume.
        progressView.setMaxCount((float) flowMax);
        progressView.setCurrentCount((float) flowSurplus);

        productNameText.setText(payload.getProductName());
        flowSurplusText.setText(getString(R.string.surplus_flow) + "：" + ConvertUtils.formatDecimals(flowSurplus, 2) + "GB");
        flowUsedText.setText(getString(R.string.already_used) + "：" + ConvertUtils.formatDecimals(flowUsed, 2) + "GB");
        flowMaxText.setText(ConvertUtils.formatDecimals(flowMax, 2) + "G");

        String state = payload.getStatus();
        // Status codes "0", "1" and "2" map to string resources; any other value is shown as
        // received.
        if ("0".equals(state))
            stateText.setText(R.string.flow_state_0);
        else if ("1".equals(state))
            stateText.setText(R.string.flow_state_1);
        else if ("2".equals(state))
            stateText.setText(R.string.flow_state_2);
        else
            stateText.setText(state);

        effectTimeText.setText(payload.getStartDate());
        invalidTimeText.setText(payload.getEndDate());
    }
}
