/*
 * Mutable holder for the device, build and user-profile values that the event classes attach to
 * uploads. Setters fill it in, and BaseEvent.addCommonParams and InitEvent.addDeviceInfo read it
 * through the StatManager singleton. String fields start as "" and most int fields start at -1 for
 * unknown, so an unset instance still serializes. The Encoded and Escaped getters derive URL-style
 * forms of the device and model names. The class has no synchronization of its own.
 */
package com.ixravex.app1.event;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class DeviceInfo {
    /**
     * Sent under "udid" by both addCommonParams and addDeviceInfo, so it goes out with every
     * payload that uses either helper.
     */
    private String udid = "";
    /**
     * Starts false by Java default, while SessionStore.isFirstBoot reports true when nothing is
     * stored. The stored flag reaches this field only through setFirstBoot, and InitEvent sends it
     * as the string "1" or "0".
     */
    private boolean firstBoot;
    private String productKey = "";// 项目标识
    private String channelId = "";// 渠道id
    /**
     * Stays 0 until setVersionCode is called. It is sent as a number, whereas versionName is sent
     * as a string.
     */
    private int versionCode = 0;// 客户端versionCode
    private String versionName = "";// 客户端versionName
    private String osVersion = "";// OS版本
    private int platform = 0;// 平台

    private String language = "";// 内容区域，例如：en, fr, de, cs, zh等
    private String resolution = "";// 分辨率，例如： 620*1136
    private String deviceName = "";// 设备名
    private String modelName = "";// 设备型号名称
    /**
     * The IMEI and IMSI appear only in the full payload built by InitEvent.addDeviceInfo, not in
     * the common parameters.
     */
    private String imei = "";
    private String imsi = "";
    private int haveGps = -1;// 是否有GPS，1表示有,0表示没有，-1未知
    private int haveWifi = -1;// 是否有WiFi，1表示有,0表示没有，-1未知
    private String wifiMac = "";// wifi地址
    /**
     * Coordinates are held as strings and sent verbatim. An unset position goes out as "" rather
     * than as a number.
     */
    private String latitude = "";// 纬度
    private String longitude = "";// 经度
    private String mccmnc = "";// mcc+mnc
    private String network = "";// 运营商名字
    private String deviceToken = "";// 设备的Token

    private int isRoot = -1;// 是否root,-1未侦测
    // 开发商分配的AppKey
    private String appKey = "";
    // 开发商分配的密钥
    private String appSecret = "";
    // 出生年份
    private int birthYear = -1;
    // 出生月份，月份从1开始
    private int birthMonth = -1;
    // 出生日
    private int birthDay = -1;
    // 1:农历;0:阳历;-1:未知
    private int birthIslunar = -1;
    // 0:女;1:男;-1:未知
    private int gender = -1;
    //第几次生日;-1:未知
    private int birthCount = -1;
    //用户登入成功后的userid
    private int userId = -1;
    //用户选择的城市id
    private int cityId = 0;

    public int getIsRoot() {
        return isRoot;
    }

    public int getBirthYear() {
        return birthYear;
    }

    public int getBirthMonth() {
        return birthMonth;
    }

    public int getBirthDay() {
        return birthDay;
    }

    public int getBirthIslunar() {
        return birthIslunar;
    }

    public int getGender() {
        return gender;
    }

    public int getUserId() {
        return userId;
    }

    public int getBirthCount() {
        return birthCount;
    }

    /**
     * The city defaults to 0, not -1, so 0 is its unset value. addDeviceInfo sends it under the
     * camelCase key "cityId".
     */
    public int getCityId() {
        return cityId;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }

    public void setFirstBoot(boolean firstBoot) {
        this.firstBoot = firstBoot;
    }

    public boolean isFirstBoot() {
        return firstBoot;
    }

    public String getUdid() {
        return udid;
    }

    public void setPlatform(int platform) {
        this.platform = platform;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }

    public String getProductKey() {
        return productKey;
    }

    public void setHaveWifi(int haveWifi) {
        this.haveWifi = haveWifi;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setIsRoot(int isRoot) {
        this.isRoot = isRoot;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setBirthYear(int birthYear) {
        this.birthYear = birthYear;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setBirthMonth(int birthMonth) {
        this.birthMonth = birthMonth;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setBirthDay(int birthDay) {
        this.birthDay = birthDay;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public int getPlatform() {
        return platform;
    }

    public void setBirthIslunar(int birthIslunar) {
        this.birthIslunar = birthIslunar;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getLanguage() {
        return language;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public String getResolution() {
        return resolution;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setBirthCount(int birthCount) {
        this.birthCount = birthCount;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    /**
     * URL-encodes with UTF-8, so spaces become "+" and each non-ASCII byte becomes %XX. For
     * example, "My Phone" gives "My+Phone" and "é" gives "%C3%A9". UTF-8 is always available on
     * Java, so the "" fallback is not reached in practice.
     */
    public String getEncodedDeviceName() {
        try {
            return URLEncoder.encode(deviceName, "utf-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public void setWifiMac(String wifiMac) {
        this.wifiMac = wifiMac;
    }

    /**
     * Replaces every "%" of the encoded form with a backslash and "x", so "%C3%A9" becomes
     * "\xC3\xA9". A "+" for a space is kept, and a literal "%" in the name, first encoded as
     * "%25", ends up as "\x25".
     */
    public String getEscapedDeviceName() {
        return getEncodedDeviceName().replace("%", "\\x");
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    /**
     * Applies the same percent-to-"\x" rewrite to the encoded model name.
     */
    public String getEscapedModelName() {
        return getEncodedModelName().replace("%", "\\x");
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getModelName() {
        return modelName;
    }

    public void setMccmnc(String mccmnc) {
        this.mccmnc = mccmnc;
    }

    /**
     * Uses the same UTF-8 URL encoding as the device name. A name such as "SM-G900F" passes
     * through unchanged, because letters, digits and "-" are not encoded.
     */
    public String getEncodedModelName() {
        try {
            return URLEncoder.encode(modelName, "utf-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    public String getImei() {
        return imei;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public String getImsi() {
        return imsi;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public int getHaveGps() {
        return haveGps;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }

    public int getHaveWifi() {
        return haveWifi;
    }

    public String getWifiMac() {
        return wifiMac;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getMccmnc() {
        return mccmnc;
    }

    public String getNetwork() {
        return network;
    }

    public String getDeviceToken() {
        return deviceToken;
    }
}
