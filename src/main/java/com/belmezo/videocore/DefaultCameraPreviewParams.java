/*
 * Supplies camera capture sizes, grade-to-bitrate mappings and per-grade CameraPreviewParams for
 * encoding. getParamByGrade is the entry point. It keeps built params per grade in PARAMS_MAP and
 * empties that map when the stream quality, or a non-null hardware flag, differs from the stored
 * one. It then sends grade -1 to getTextParams and -2 to getScreenParams, and any other grade to
 * getParam_4_3 when streamQuality is 1 or to getParam_16_9 otherwise. Screen params are also held
 * in two static fields shared by all instances, one per hardware choice, and both grade builders
 * take their bitrate from getBitRateByGrade, which getGradeByBitRate inverts.
 */
package com.belmezo.videocore;

import java.util.HashMap;
import java.util.Map;

public class DefaultCameraPreviewParams implements CameraPreviewParams.ICameraPreviewParams {

    private static final int WIDTH_4_3 = 640;
    private static final int HEIGHT_4_3 = 480;

    private static final int WIDTH_16_9 = 1280;
    private static final int HEIGHT_16_9 = 720;

    private static final int[] SIZE_4_3 = new int[]{WIDTH_4_3, HEIGHT_4_3};
    private static final int[] SIZE_16_9 = new int[]{WIDTH_16_9, HEIGHT_16_9};

    /**
     * Set once per hardware choice by getScreenParams and not reset when PARAMS_MAP is cleared, so
     * every instance and every later stream quality gets the same screen object.
     */
    private static CameraPreviewParams cacheHardScreenParams ;
    private static CameraPreviewParams cacheSoftScreenParams ;

    @Override
    public int[] getCaptureSize(int type) {
        // Type 0 gives 1280x720 and any other value gives 640x480. The shared static array itself
        // is returned, so a caller writing into it changes the size for all later calls.
        if (type == 0) {
            return SIZE_16_9;
        }
        return SIZE_4_3;
    }

    /**
     * Cache keyed by grade, including -1 and -2. Its entries match only the current oldCaptureRate
     * and curUseHardware.
     */
    private Map<Integer, CameraPreviewParams> PARAMS_MAP = new HashMap<>();

    /**
     * Both start at their defaults, so a first call with streamQuality 0 and useHardware null or
     * false does not clear the empty cache and builds with the software settings.
     */
    private int oldCaptureRate = 0;
    private boolean curUseHardware = false;
    @Override
    public int getBitRateByGrade(int grade) {
        // Grades outside 0 to 7, such as -1 or 8, match no case and keep this 256000 default.
        // Rates are counted in thousands, not 1024s.
        int bitRate = (256 * 1000);
        switch (grade) {
            case 0:
            case 1:
                bitRate = (64 * 1000);
                break;
            case 2:
                bitRate = (128 * 1000);
                break;
            case 3:
                bitRate = (256 * 1000);
                break;
            case 4:
                bitRate = (384 * 1000);
                break;
            case 5:
                bitRate = (512 * 1000);
                break;
            case 6:
                bitRate = (768 * 1000);
                break;
            case 7:
                bitRate = (1024 * 1000);
                break;
        }
        return bitRate;
    }

    @Override
    public String getGradeVideoSize(){
        // Fixed, whatever the grade or stream quality.
        return "640*480";
    }

    @Override
    public int getGradeByBitRate(int bitRate) {
        // Each bound is the rate of the next grade up, so 300000 maps to 3 because 256000 <=
        // 300000 < 384000. Anything below 128000, including zero or a negative value, gives 1 and
        // never 0, and 1024000 or more gives 7. For grades 1 to 7 this exactly inverts
        // getBitRateByGrade, while grade 0 comes back as 1.
        if (bitRate < 128 * 1000) {
            return 1;
        } else if (bitRate < 256 * 1000) {
            return 2;
        } else if (bitRate < 384 * 1000) {
            return 3;
        } else if (bitRate < 512 * 1000) {
            return 4;
        } else if (bitRate < 768 * 1000) {
            return 5;
        } else if (bitRate < 1024 * 1000) {
            return 6;
        }
        return 7;
    }

    @Override
    public CameraPreviewParams getParamByGrade(int grade, int streamQuality, Boolean useHardware) {
        // Follows the hardware choice currently in effect for this instance.
        boolean needChangeOldHardWare = false ;
        //如果 视频质量 发生了更变，清空缓存
        if (oldCaptureRate != streamQuality || (useHardware != null && useHardware != curUseHardware)) {
            PARAMS_MAP.clear();
            oldCaptureRate = streamQuality ;
            if(useHardware != null) {
                needChangeOldHardWare = useHardware ;
                curUseHardware = useHardware ;
            }
        }
        needChangeOldHardWare = curUseHardware ;
        // A hit returns the same object as earlier calls, so changes a caller makes to it are seen
        // by later callers asking for that grade.
        CameraPreviewParams t = PARAMS_MAP.get(grade);
        if (t == null) {
            //Text
           if (grade == -1) {
                t = getTextParams();
            }else if (grade == -2) { // screen
                t = getScreenParams(needChangeOldHardWare);
            }else {
                // Only streamQuality 1 selects 4:3, and 0 or any other value selects 16:9.
                if (streamQuality == 1) {
                    t = getParam_4_3(grade, needChangeOldHardWare);
                } else {
                    t = getParam_16_9(grade, needChangeOldHardWare);
                }
            }
            // For grade -2 this stamps the shared static screen object, which is then also cached
            // here.
            t.mGrade = grade;
            PARAMS_MAP.put(grade, t);
        }
        return t ;
    }

    protected CameraPreviewParams getTextParams() {
        CameraPreviewParams newParam = new CameraPreviewParams();
        // Text mode uses 640x480 capture sizes at 500 * 1024 = 512000, with 320 and 240 as the
        // second size pair and the last flag false whatever the hardware choice.
        newParam.setCameraParam(WIDTH_4_3, HEIGHT_4_3, (500 * 1024), 1, 1, 320, 240,false);
        return newParam;
    }

    protected CameraPreviewParams getScreenParams(boolean isChangeOldHard){
            //增加个缓存
            CameraPreviewParams screenParam = null ;
            // The static slot depends on the hardware flag, so toggling hardware reuses the two
            // objects built first instead of building new ones.
            if(isChangeOldHard) {
                screenParam = cacheHardScreenParams ;
            }else {
                screenParam = cacheSoftScreenParams;
            }
            if(screenParam == null) {
                screenParam = new CameraPreviewParams();
                // Hardware and software screen params differ only in the fourth and fifth
                // arguments (15 and 1 against 10 and 10) and in the final flag.
                if (isChangeOldHard) {
                    cacheHardScreenParams = screenParam ;
                    screenParam.setCameraParam(WIDTH_16_9, HEIGHT_16_9, (500 * 1024), 15, 1, 1920, 1920, true);
                } else {
                    cacheSoftScreenParams = screenParam ;
                    screenParam.setCameraParam(WIDTH_16_9, HEIGHT_16_9, (500 * 1024), 10, 10, 1920, 1920, false);
                }
            }
           return screenParam;
    }

    protected CameraPreviewParams getParam_16_9(int grade, boolean isChangeOldHard) {
        CameraPreviewParams newParam = new CameraPreviewParams();
        // Bitrate follows the grade, so grades 0 and 1 both get 64000. A grade above 7, or a
        // negative one that reaches here, gets the 256000 default bitrate and the default branch
        // below: grade 8 builds 1280x720 sizes at 256000 with the flag true.
        int bitRate = getBitRateByGrade(grade);
        switch (grade) {
            case 0:
            case 1:
                newParam.setCameraParam(WIDTH_16_9, HEIGHT_16_9, bitRate, 15, 30, 256, 144,false);
                break;
            case 2:
                newParam.setCameraParam(WIDTH_16_9, HEIGHT_16_9, bitRate, 15, 30, 256, 144,false);
                break;
            case 3:
                newParam.setCameraParam(WIDTH_16_9, HEIGHT_16_9, bitRate, 15, 30, 512, 288,false);
                break;
            case 4:
                newParam.setCameraParam(WIDTH_16_9, HEIGHT_16_9, bitRate, 15, 30, 512, 288,false);
                break;
            case 5:
                // Only grades 5 and 6 depend on the hardware choice: with it the fifth argument is
                // 2 and the flag is true, and without it they are 30 and false. The default branch
                // uses 2 and true even without hardware.
                if (isChangeOldHard) {
                    newParam.setCameraParam(WIDTH_16_9, HEIGHT_16_9, bitRate, 15, 2, 768, 432,true);
                }else {
                    newParam.setCameraParam(WIDTH_16_9, HEIGHT_16_9, bitRate, 15, 30, 768, 432,false);
                }
                break;
            case 6:
                if (isChangeOldHard) {
                    newParam.setCameraParam(WIDTH_16_9, HEIGHT_16_9, bitRate, 15, 2, 768, 432,true);
                }else{
                    newParam.setCameraParam(WIDTH_16_9, HEIGHT_16_9, bitRate, 15, 30, 768, 432,false);
                }
                break;
            default:
                newParam.setCameraParam(WIDTH_16_9, HEIGHT_16_9, bitRate, 15, 2, 1280, 720,true);
                break;
        }
        return newParam;
    }

    protected CameraPreviewParams getParam_4_3(int grade, boolean isChangeOldHard) {
        CameraPreviewParams newParam = new CameraPreviewParams();
        // Same grade layout as the 16:9 builder, but with 640x480 capture and second size pairs of
        // 256x192, 480x360 or 640x480. Grade 8 here gives 640x480 at 256000 with the flag true.
        int bitRate = getBitRateByGrade(grade);
        switch (grade) {
            case 0:
            case 1:
                newParam.setCameraParam(WIDTH_4_3, HEIGHT_4_3, bitRate, 15, 30, 256, 192,false);
                break;
            case 2:
                newParam.setCameraParam(WIDTH_4_3, HEIGHT_4_3, bitRate, 15, 30, 256, 192,false);
                break;
            case 3:
                newParam.setCameraParam(WIDTH_4_3, HEIGHT_4_3, bitRate, 15, 30, 480, 360,false);
                break;
            case 4:
                newParam.setCameraParam(WIDTH_4_3, HEIGHT_4_3, bitRate, 15, 30, 480, 360,false);
                break;
            case 5:
                if (isChangeOldHard) {
                    newParam.setCameraParam(WIDTH_4_3, HEIGHT_4_3, bitRate, 15, 2, 640, 480,true);
                }else{
                    newParam.setCameraParam(WIDTH_4_3, HEIGHT_4_3, bitRate, 15, 30, 640, 480,false);
                }
                break;
            case 6:
                if (isChangeOldHard) {
                    newParam.setCameraParam(WIDTH_4_3, HEIGHT_4_3, bitRate, 15, 2, 640, 480,true);
                }else {
                    newParam.setCameraParam(WIDTH_4_3, HEIGHT_4_3, bitRate, 15, 30, 640, 480,false);
                }
                break;
            default:
                newParam.setCameraParam(WIDTH_4_3, HEIGHT_4_3, bitRate, 15, 2, 640, 480,true);
                break;
        }
        return newParam;
    }
}
