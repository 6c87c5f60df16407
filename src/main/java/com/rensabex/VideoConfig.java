/*
 * Holds video and device settings as private primitive fields, each with one getter and one
 * setter, and a toString that prints them all. Setters store values as given: nothing checks
 * ranges or how fields relate, such as a normal or big bit rate above the maximum, and no value is
 * derived from another. Every field is 0 until set.
 */
package com.rensabex;

/**
 * 视频配置信息
 */
public class VideoConfig
{
    /** 视频输入 */
    private short              nVideoInput;
    /** 视频分辨率 */
    private short              nVideoSize;
    /** 视频编码 */
    private short              nVideoCodec;
    /** 视频编码模式 */
    private short              nVideoEncodeMode;
    /** 视频参数帧率 */
    private short              nFrameRate;
    /** 视频参数间隔帧数 */
    private short              nKeyInterval;
    /** 平均码率 */
    private short              nAvgBitRate;

    /** 普通视频码流（kbps） */
    private int                nBitRateNormal;
    /** 普通视频码流（Pu） */
    private short              nQualityNormal;
    /** 大视频码流（kbps） */
    private int                nBitRateBig;
    /** 大视频码流（Pu） */
    private short              nQualityBig;
    /** 最大码流限制（kbps） */
    private int                nMaxBitRate;

    /** 串口 */
    private byte               nCommPort;
    /** 控制方式 */
    private byte               nCtrlType;

    /** 网络状态 */
    private short              bNetStatus;
    /** 串口地址 */
    private int                nComAddr;
    /** 串口波特率 */
    private int                nComBtl;

    /** 视频自适应计算参数标准 */
    private short              nVideoAutoParam;
    /** 屏幕共享流标准 */
    private short              nScreenStream;

    /** 取得视频输入 **/
    public short getnVideoInput()
    {
        // Input, size, codec and encode mode are short codes, and this class does not map them to
        // meanings.
        return nVideoInput;
    }

    /** 设置视频输入 **/
    public void setnVideoInput(short nVideoInput)
    {
        this.nVideoInput = nVideoInput;
    }

    public short getnVideoSize()
    {
        return nVideoSize;
    }

    public void setnVideoSize(short nVideoSize)
    {
        this.nVideoSize = nVideoSize;
    }

    public short getnVideoCodec()
    {
        return nVideoCodec;
    }

    public void setnVideoCodec(short nVideoCodec)
    {
        this.nVideoCodec = nVideoCodec;
    }

    public short getnVideoEncodeMode()
    {
        return nVideoEncodeMode;
    }

    public void setnVideoEncodeMode(short nVideoEncodeMode)
    {
        this.nVideoEncodeMode = nVideoEncodeMode;
    }

    public short getnFrameRate()
    {
        // Frame rate and key interval are shorts. If the interval counts frames as its field note
        // says, 25 frames per second with an interval of 50 puts a key frame every 2 seconds.
        return nFrameRate;
    }

    public void setnFrameRate(short nFrameRate)
    {
        this.nFrameRate = nFrameRate;
    }

    public short getnKeyInterval()
    {
        return nKeyInterval;
    }

    public void setnKeyInterval(short nKeyInterval)
    {
        this.nKeyInterval = nKeyInterval;
    }

    public short getnAvgBitRate()
    {
        // The average bit rate is a short, capped at 32767, while the normal, big and maximum
        // rates are ints.
        return nAvgBitRate;
    }

    public void setnAvgBitRate(short nAvgBitRate)
    {
        this.nAvgBitRate = nAvgBitRate;
    }

    /** 取得普通视频码流（kbps） **/
    public int getnBitRateNormal()
    {
        // The normal and big streams each carry a kbps rate as an int and a quality value as a
        // short, stored independently of each other.
        return nBitRateNormal;
    }

    /** 设置普通视频码流（kbps） **/
    public void setnBitRateNormal(int nBitRateNormal)
    {
        this.nBitRateNormal = nBitRateNormal;
    }

    /** 取得普通视频码流（Pu） **/
    public short getnQualityNormal()
    {
        return nQualityNormal;
    }

    /** 设置普通视频码流（Pu） **/
    public void setnQualityNormal(short nQualityNormal)
    {
        this.nQualityNormal = nQualityNormal;
    }

    /** 取得大视频码流（kbps） **/
    public int getnBitRateBig()
    {
        return nBitRateBig;
    }

    /** 设置大视频码流（kbps） **/
    public void setnBitRateBig(int nBitRateBig)
    {
        this.nBitRateBig = nBitRateBig;
    }

    /** 取得大视频码流（Pu） **/
    public short getnQualityBig()
    {
        return nQualityBig;
    }

    /** 设置大视频码流（Pu） **/
    public void setnQualityBig(short nQualityBig)
    {
        this.nQualityBig = nQualityBig;
    }

    /** 取得最大码流限制（kbps） **/
    public int getnMaxBitRate()
    {
        // The maximum limit in kbps is kept apart from the normal and big rates, and setting it
        // does not clamp them.
        return nMaxBitRate;
    }

    /** 设置最大码流限制（kbps） **/
    public void setnMaxBitRate(int nMaxBitRate)
    {
        this.nMaxBitRate = nMaxBitRate;
    }

    public byte getnCommPort()
    {
        // Port and control type are bytes, so only -128 to 127 fit.
        return nCommPort;
    }

    public void setnCommPort(byte nCommPort)
    {
        this.nCommPort = nCommPort;
    }

    public byte getnCtrlType()
    {
        return nCtrlType;
    }

    public void setnCtrlType(byte nCtrlType)
    {
        this.nCtrlType = nCtrlType;
    }

    public short getbNetStatus()
    {
        return bNetStatus;
    }

    public void setbNetStatus(short bNetStatus)
    {
        this.bNetStatus = bNetStatus;
    }

    public int getnComAddr()
    {
        // Port address and baud rate are ints, so a rate such as 115200, beyond a short's range,
        // fits.
        return nComAddr;
    }

    public void setnComAddr(int nComAddr)
    {
        this.nComAddr = nComAddr;
    }

    public int getnComBtl()
    {
        return nComBtl;
    }

    public void setnComBtl(int nComBtl)
    {
        this.nComBtl = nComBtl;
    }


    public short getnVideoAutoParam() {
        // The adaptive-video parameter and the screen-sharing stream value are shorts, with no
        // range checked here.
        return nVideoAutoParam;
    }

    public void setnVideoAutoParam(short nVideoAutoParam) {
        this.nVideoAutoParam = nVideoAutoParam;
    }

    public short getnScreenStream() {
        return nScreenStream;
    }

    public void setnScreenStream(short nScreenStream) {
        this.nScreenStream = nScreenStream;
    }

    @Override
    public String toString() {
        // Every field appears in the output, in declaration order.
        return "VideoConfig{" +
                "nVideoInput=" + nVideoInput +
                ", nVideoSize=" + nVideoSize +
                ", nVideoCodec=" + nVideoCodec +
                ", nVideoEncodeMode=" + nVideoEncodeMode +
                ", nFrameRate=" + nFrameRate +
                ", nKeyInterval=" + nKeyInterval +
                ", nAvgBitRate=" + nAvgBitRate +
                ", nBitRateNormal=" + nBitRateNormal +
                ", nQualityNormal=" + nQualityNormal +
                ", nBitRateBig=" + nBitRateBig +
                ", nQualityBig=" + nQualityBig +
                ", nMaxBitRate=" + nMaxBitRate +
                ", nCommPort=" + nCommPort +
                ", nCtrlType=" + nCtrlType +
                ", bNetStatus=" + bNetStatus +
                ", nComAddr=" + nComAddr +
                ", nComBtl=" + nComBtl +
                ", nVideoAutoParam=" + nVideoAutoParam +
                ", nScreenStream=" + nScreenStream +
                '}';
    }
}
