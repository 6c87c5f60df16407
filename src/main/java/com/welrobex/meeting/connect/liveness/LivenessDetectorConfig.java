/*
 * Holds the parameters for the native liveness session and turns them into the JSON string its
 * Init call takes. The constructor applies the default preset, and applyPreset overwrites the
 * fields for a chosen preset. validate checks that the fields agree with each other. toString
 * builds nested JSON from whichever action list is active.
 */
package com.welrobex.meeting.connect.liveness;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Liveness Detector 参数，在初始化LivenessDetector的SessionManager时作为参数传入
 *
 */
public class LivenessDetectorConfig {

    public final static String TAG = "LivenessDetectorConfig";

    public final static int PRESET_NONE = 0;
    /**
     * PRESET_ZERO equals PRESET_NONE. Both, like PRESET_FIVE, which has no case of its own, reach
     * the default branch of applyPreset.
     */
    public final static int PRESET_ZERO = 0;

    public final static int PRESET_ONE = 1;
    public final static int PRESET_TWO = 2;
    public final static int PRESET_THREE = 3;

    /**
     * 指定动作配置
     */
    public final static int PRESET_FOUR = 4;

    public final static int PRESET_FIVE = 5;

    public final static int PRESET_SIX = 6;

    /** 活体检测需要完成的动作总数 */
    public int totalActions;

    /**
     * 候选动作ID列表，未使用指定动作列表时从中生成动作序列
     */
    public List<Integer> candidateActions = new ArrayList<Integer>();

    /**
     * Chooses which list toString writes out; presets FOUR and SIX set it to true.
     */
    public boolean useActionList = false;
    public List<Integer> actionList = new ArrayList<Integer>();


    /**
     * 保留参数
     */
    public int reserved;

    /** 活体检测流程最多允许多少次错误的动作 */
    public int maxFail;

    /** 活体检测通过的条件，至少要正确通过多少次动作 */
    public int minPass;

    /** 活体检测的模型文件路径 */
    public String modelPath;
    /** 传给sdk的sdcard路径 */
    public String sdcardPath;

    /** 活体检测的超时时间，单位毫秒 */
    public int timeoutMs;

    /**
     * Checks run in order: the active list is non-empty and holds at least totalActions entries;
     * the counts are in range; minPass does not exceed totalActions; maxFail is below
     * totalActions; timeoutMs is above 100. PRESET_ONE (3 actions, minPass 3, maxFail 1, 10000 ms)
     * passes, while maxFail 3 would be rejected.
     */
    public void validate() throws Exception {
        if (useActionList) {
            if (actionList == null || actionList.isEmpty()) {
                throw new IllegalArgumentException("动作列表不能为空或null");
            }
            if (actionList.size() < totalActions) {
                throw new IllegalArgumentException("动作列表中的动作数少于需要完成的动作数");
            }
        } else {
            if (candidateActions == null || candidateActions.isEmpty()) {
                throw new IllegalArgumentException("候选动作列表不能为空或null");
            }
            if (candidateActions.size() < totalActions) {
                throw new IllegalArgumentException("候选动作列表中的动作少于需要完成的动作数。无法生成合法的动作序列");
            }
        }
        if (totalActions <= 0 || maxFail < 0 || minPass < 0) {
            throw new IllegalArgumentException("需要完成的动作数、最少通过动作数、最多允许失败动作数不能<0");
        }
        if (minPass > totalActions) {
            throw new IllegalArgumentException("最少通过动作数不能大于需要完成的动作数");
        }
        if (maxFail >= totalActions) {
            throw new IllegalArgumentException("最多允许失败的动作数不能大于需要完成的动作数，否则用户永远不会失败");
        }
        if (timeoutMs <= 100) {
            throw new IllegalArgumentException("超时时间不能太小");
        }
    }

    /**
     * candidate_action_list is always written but stays an empty array when useActionList is true,
     * and action_list is written only then. With PRESET_SIX after the constructor, the output is
     * total_actions 1, candidate_action_list [], action_list [3], max_actions 1 and timeout_ms
     * 10000000, even though candidateActions still holds 53, 60, 1, 3.
     */
    @Override
    public String toString() {
        JSONObject jRoot = new JSONObject();
        JSONObject jActionGenerator = new JSONObject();
        JSONObject jSessionValidator = new JSONObject();
        JSONObject jImageProcessor = new JSONObject();
        JSONArray jCandidateActionListArray = new JSONArray();
        JSONArray jActionListArray = new JSONArray();
        if (useActionList) {
            for (int i = 0; i < actionList.size(); i++) {
                jActionListArray.put(actionList.get(i));
            }
        } else {
            for (int i = 0; i < candidateActions.size(); i++) {
                jCandidateActionListArray.put(candidateActions.get(i));
            }
        }
        try {
            jActionGenerator.put("total_actions", totalActions);
            jActionGenerator.put("candidate_action_list", jCandidateActionListArray);
            if (useActionList) {
                jActionGenerator.put("action_list", jActionListArray);
            }

            jSessionValidator.put("min_pass", minPass);
            jSessionValidator.put("max_fail", maxFail);
            jSessionValidator.put("max_actions", totalActions);
            jSessionValidator.put("timeout_ms", timeoutMs);

            jImageProcessor.put("model_path", modelPath);

            jRoot.put("action_generator", jActionGenerator);
            jRoot.put("session_validator", jSessionValidator);
            jRoot.put("facial_action_verifier", jImageProcessor);

            jRoot.put("sdcard_path", sdcardPath);
        } catch (JSONException e) {
            // On JSONException the error is logged and the JSON built so far is still returned.
            Log.e(TAG, "JSONException at LivenessDetector::init", e);
        }
        return jRoot.toString();
    }

    public LivenessDetectorConfig() {
        // Default values: 3 actions drawn from candidates 53, 60, 1, 3; all 3 must pass; no
        // failure is allowed; the timeout is 10000 ms.
        applyPreset(PRESET_NONE);
    }

    /**
     * Arrays.asList yields fixed-size lists, so adding to candidateActions or actionList after a
     * preset throws UnsupportedOperationException. The default branch leaves useActionList and
     * actionList untouched, so they keep whatever an earlier preset set.
     */
    public void applyPreset(int preset) {
        switch (preset) {
            case PRESET_ONE:
                candidateActions = Arrays.asList(53, 51, 52, 1, 3);
                reserved = 0;
                totalActions = 3;
                minPass = 3;
                maxFail = 1;
                timeoutMs = 10000;
                break;

            case PRESET_TWO:
                candidateActions = Arrays.asList(53, 51, 52, 1, 3);
                reserved = 0;
                totalActions = 2;
                minPass = 2;
                maxFail = 0;
                timeoutMs = 10000;
                break;

            case PRESET_THREE:
                candidateActions = Arrays.asList(53, 51, 52, 1, 3);
                reserved = 0;
                totalActions = 1;
                minPass = 1;
                maxFail = 0;
                timeoutMs = 10000;
                break;

            case PRESET_FOUR:
                useActionList = true;
                actionList = Arrays.asList(50);
                reserved = 0;
                totalActions = 1;
                minPass = 1;
                maxFail = 0;
                // Integer.MAX_VALUE milliseconds is roughly 24.8 days.
                timeoutMs = Integer.MAX_VALUE;
                break;

            case PRESET_SIX:
                useActionList = true;
                actionList = Arrays.asList(3);
                reserved = 0;
                totalActions = 1;
                minPass = 1;
                maxFail = 0;
                // 10,000,000 ms is roughly 2.8 hours.
                timeoutMs = 10_000_000;
                break;

            default:
                totalActions = 3;
                candidateActions = Arrays.asList(53, 60, 1, 3);
                reserved = 0;
                minPass = 3;
                maxFail = 0;
                timeoutMs = 10000;
                break;
        }
    }
}
