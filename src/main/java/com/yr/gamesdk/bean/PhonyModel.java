/*
 * Gathers a device's build, telephony, SIM, network, display and camera details into one mutable
 * bean that callers fill through setters and read through getters. Only getImeiCode changes what
 * it returns, turning null or empty into ""; every other getter hands back the stored value
 * untouched. toString reads the raw fields, so it can show values that differ from what the
 * getters return.
 */
package com.yr.gamesdk.bean;

import android.text.TextUtils;

/**手机数据和参数**/
public class PhonyModel {
    private String apiVersion;          //手机SDK版本号
    private String sdkVersion;          //SDK版本号
    private String mobileModel;         //手机型号
    private String mobileBrand;         //手机品牌
    private String serviceProvider;     //手机运营商
    private String mobileDisplay;       //手机屏幕显示密度
    private String manufacturer;        //制造商
    private String SIMSerialNumber;     //唯一标识
    private String phoneType;           //手机类型
    private String imeiCode;            //手机IMEI
    private String imsiCode;            //IMSI码
    private String hardwareCode;        //硬件唯一标识
    private String hardwareName;        //硬件类型
    private String board;               //主板名字
    /**
     * systemTime is a boxed Long, so it stays null until set; unboxing getSystemTime into a long
     * before it is set throws NullPointerException.
     */
    private Long systemTime;            //系统时间戳
    private String systemLanguage;      //系统当前语言
    private String voiceMailNumber;      //语音信箱号码
    private String line1Number;          //手机号码
    /**
     * hasUsingVPN and roaming default to false, so an unset flag looks the same as a real false.
     */
    private boolean hasUsingVPN;         //是否VPN
    private String networkCountryIso;     //国家信息
    /**
     * simState, camerasNumber, actionState and networkType are ints that default to 0 when never
     * set, so a 0 here does not by itself mean the value was read.
     */
    private int simState;                 //SIM卡状态
    /**
     * RadioVersion begins with a capital letter, unlike the other fields; its getter and setter
     * use getRadioVersion and setRadioVersion.
     */
    private String RadioVersion;        //基带版本
    private String host;                 //主机名
    private String revisionList;         //手机修订版本列表
    /**
     * The field is spelled buliderType, and its getter and setter follow that spelling, so
     * renaming one means renaming all three.
     */
    private String buliderType;           //固件类型
    private String mobileUser;          //手机用户名
    private int camerasNumber;          //摄像头个数
    private String frontPixel;          //前置摄像设备像素
    private String rearPixel;           //后置摄像设备像素
    /**
     * orderSet and orderSetTwo have no comment, but they are kept and printed the same way as the
     * other string fields.
     */
    private String orderSet;
    private String orderSetTwo;
    private String displayParameter;    //屏幕参：分辨率以及像素
    private int actionState;            //状态
    private int networkType;                     //网络类型
    private boolean roaming;                     //是否漫游

    public int getNetworkType() {
        return networkType;
    }

    public void setNetworkType(int networkType) {
        this.networkType = networkType;
    }

    public int getActionState() {
        return actionState;
    }

    public void setActionState(int actionState) {
        this.actionState = actionState;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public String getApiVersion() {
        return apiVersion;
    }

    public void setApiVersion(String apiVersion) {
        this.apiVersion = apiVersion;
    }

    public String getMobileModel() {
        return mobileModel;
    }

    public void setMobileModel(String mobileModel) {
        this.mobileModel = mobileModel;
    }

    public String getMobileBrand() {
        return mobileBrand;
    }

    public void setMobileBrand(String mobileBrand) {
        this.mobileBrand = mobileBrand;
    }

    public String getServiceProvider() {
        return serviceProvider;
    }

    public void setServiceProvider(String serviceProvider) {
        this.serviceProvider = serviceProvider;
    }

    public String getMobileDisplay() {
        return mobileDisplay;
    }

    public void setMobileDisplay(String mobileDisplay) {
        this.mobileDisplay = mobileDisplay;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public String getSIMSerialNumber() {
        return SIMSerialNumber;
    }

    /**
     * The parameter has the same name as the field, so this. is what makes the assignment reach
     * the field instead of the parameter.
     */
    public void setSIMSerialNumber(String SIMSerialNumber) {
        this.SIMSerialNumber = SIMSerialNumber;
    }

    public String getPhoneType() {
        return phoneType;
    }

    public void setPhoneType(String phoneType) {
        this.phoneType = phoneType;
    }

    /**
     * Returns "" for both null and "", so callers never get null here: an unset IMEI reads "", and
     * a set value such as "123" comes back as "123".
     */
    public String getImeiCode() {
        return TextUtils.isEmpty(imeiCode) ? "" : imeiCode;
    }

    public void setImeiCode(String imeiCode) {
        this.imeiCode = imeiCode;
    }

    public String getImsiCode() {
        return imsiCode;
    }

    public void setImsiCode(String imsiCode) {
        this.imsiCode = imsiCode;
    }

    public String getHardwareCode() {
        return hardwareCode;
    }

    public void setHardwareCode(String hardwareCode) {
        this.hardwareCode = hardwareCode;
    }

    public String getHardwareName() {
        return hardwareName;
    }

    public void setHardwareName(String hardwareName) {
        this.hardwareName = hardwareName;
    }

    public String getBoard() {
        return board;
    }

    public void setBoard(String board) {
        this.board = board;
    }

    /**
     * May return null, since the field is boxed and has no default.
     */
    public Long getSystemTime() {
        return systemTime;
    }

    public void setSystemTime(Long systemTime) {
        this.systemTime = systemTime;
    }

    public String getSystemLanguage() {
        return systemLanguage;
    }

    public void setSystemLanguage(String systemLanguage) {
        this.systemLanguage = systemLanguage;
    }

    public String getVoiceMailNumber() {
        return voiceMailNumber;
    }

    public void setVoiceMailNumber(String voiceMailNumber) {
        this.voiceMailNumber = voiceMailNumber;
    }

    public String getLine1Number() {
        return line1Number;
    }

    public void setLine1Number(String line1Number) {
        this.line1Number = line1Number;
    }

    /**
     * The getter name is "is" followed by the property name hasUsingVPN, which gives the doubled
     * wording.
     */
    public boolean isHasUsingVPN() {
        return hasUsingVPN;
    }

    public void setHasUsingVPN(boolean hasUsingVPN) {
        this.hasUsingVPN = hasUsingVPN;
    }

    public String getNetworkCountryIso() {
        return networkCountryIso;
    }

    public void setNetworkCountryIso(String networkCountryIso) {
        this.networkCountryIso = networkCountryIso;
    }

    public int getSimState() {
        return simState;
    }

    public void setSimState(int simState) {
        this.simState = simState;
    }

    public String getRadioVersion() {
        return RadioVersion;
    }

    /**
     * The parameter is radioVersion in lower case, so it does not shadow the field and the
     * assignment needs no this.
     */
    public void setRadioVersion(String radioVersion) {
        RadioVersion = radioVersion;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getRevisionList() {
        return revisionList;
    }

    public void setRevisionList(String revisionList) {
        this.revisionList = revisionList;
    }

    public String getBuliderType() {
        return buliderType;
    }

    public void setBuliderType(String buliderType) {
        this.buliderType = buliderType;
    }

    public String getMobileUser() {
        return mobileUser;
    }

    public void setMobileUser(String mobileUser) {
        this.mobileUser = mobileUser;
    }

    /**
     * Holds whatever count was set; the bean does nothing to keep it matched with frontPixel or
     * rearPixel.
     */
    public int getCamerasNumber() {
        return camerasNumber;
    }

    public void setCamerasNumber(int camerasNumber) {
        this.camerasNumber = camerasNumber;
    }

    public String getFrontPixel() {
        return frontPixel;
    }

    public void setFrontPixel(String frontPixel) {
        this.frontPixel = frontPixel;
    }

    public String getRearPixel() {
        return rearPixel;
    }

    public void setRearPixel(String rearPixel) {
        this.rearPixel = rearPixel;
    }

    public String getOrderSet() {
        return orderSet;
    }

    public void setOrderSet(String orderSet) {
        this.orderSet = orderSet;
    }

    public String getOrderSetTwo() {
        return orderSetTwo;
    }

    public void setOrderSetTwo(String orderSetTwo) {
        this.orderSetTwo = orderSetTwo;
    }

    public String getDisplayParameter() {
        return displayParameter;
    }

    public void setDisplayParameter(String displayParameter) {
        this.displayParameter = displayParameter;
    }

    /**
     * Reads the roaming flag, which is false until setRoaming is called.
     */
    public boolean isRoaming() {
        return roaming;
    }

    public void setRoaming(boolean roaming) {
        this.roaming = roaming;
    }

    @Override
    public String toString() {
        // imeiCode is printed from the raw field, so an unset IMEI shows as null here even though
        // getImeiCode returns "".
        return "PhonyModel{" +
                "apiVersion='" + apiVersion + '\'' +
                ", sdkVersion='" + sdkVersion + '\'' +
                ", mobileModel='" + mobileModel + '\'' +
                ", mobileBrand='" + mobileBrand + '\'' +
                ", serviceProvider='" + serviceProvider + '\'' +
                ", mobileDisplay='" + mobileDisplay + '\'' +
                ", manufacturer='" + manufacturer + '\'' +
                ", SIMSerialNumber='" + SIMSerialNumber + '\'' +
                ", phoneType='" + phoneType + '\'' +
                ", imeiCode='" + imeiCode + '\'' +
                ", imsiCode='" + imsiCode + '\'' +
                ", hardwareCode='" + hardwareCode + '\'' +
                ", hardwareName='" + hardwareName + '\'' +
                ", board='" + board + '\'' +
                ", systemTime=" + systemTime +
                ", systemLanguage='" + systemLanguage + '\'' +
                ", voiceMailNumber='" + voiceMailNumber + '\'' +
                ", line1Number='" + line1Number + '\'' +
                ", hasUsingVPN=" + hasUsingVPN +
                ", networkCountryIso='" + networkCountryIso + '\'' +
                ", simState=" + simState +
                ", RadioVersion='" + RadioVersion + '\'' +
                ", host='" + host + '\'' +
                ", revisionList='" + revisionList + '\'' +
                ", buliderType='" + buliderType + '\'' +
                ", mobileUser='" + mobileUser + '\'' +
                ", camerasNumber=" + camerasNumber +
                ", frontPixel='" + frontPixel + '\'' +
                ", rearPixel='" + rearPixel + '\'' +
                ", orderSet='" + orderSet + '\'' +
                ", orderSetTwo='" + orderSetTwo + '\'' +
                ", displayParameter='" + displayParameter + '\'' +
                ", actionState=" + actionState +
                ", networkType=" + networkType +
                ", roaming=" + roaming +
                '}';
    }
}
