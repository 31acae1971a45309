/*
 * Persists app and user settings through the SharedPreferencesAccess singleton, with one static
 * save and one get method per key. Every value is a string except the lock count, which is an int.
 * Each string getter returns an empty string when its key was never saved, and the count getter
 * returns 0. Keys are independent; nothing here clears or links them together, so a logout must
 * clear each key on its own.
 */
package com.alrozo.renthouse.manager;

import com.alrozo.renthouse.util.SharedPreferencesAccess;

/**
 * @ClassName com.alrozo.renthouse.manager.UserManager
 */
public class UserManager {

    /**
     * 首次打开APP
     */
    public static void saveFirstSetup(String value) {
        // The flag is stored as a string, so callers test text values, with "" meaning never
        // saved.
        SharedPreferencesAccess.getInstance().putString("is_first_flag", value);

    }

    public static String getFirstSetup() {
        return SharedPreferencesAccess.getInstance().getString("is_first_flag", "");
    }

    /**
     * 首次开屏地址保存
     */
    public static void saveSplash(String value) {
        SharedPreferencesAccess.getInstance().putString("is_splash_flag", value);

    }

    public static String getSplash() {
        return SharedPreferencesAccess.getInstance().getString("is_splash_flag", "");
    }

    /**
     * 内嵌H5地址
     */
    public static void saveURL_H5(String value) {
        // Values already saved can only be read back while this key string stays exactly as
        // written.
        SharedPreferencesAccess.getInstance().putString("rul_h5", value);

    }

    public static String getURL_H5() {
        return SharedPreferencesAccess.getInstance().getString("rul_h5", "");
    }

    /**
     * 微信绑定状态
     */
    public static void saveWeiXinInfo(String value) {
        SharedPreferencesAccess.getInstance().putString("weixin_bind_info", value);

    }

    public static String getWeiXinInfo() {
        return SharedPreferencesAccess.getInstance().getString("weixin_bind_info", "");
    }

    /**
     * TOKEN
     *
     * @param value
     */
    public static void saveToken(String value) {
        // getToken returns "" rather than null when no token was saved, so a login check must test
        // for emptiness.
        SharedPreferencesAccess.getInstance().putString("token", value);

    }

    public static String getToken() {
        return SharedPreferencesAccess.getInstance().getString("token", "");
    }

    /**
     * 设备号
     *
     * @param value
     */
    public static void saveEimi(String value) {
        SharedPreferencesAccess.getInstance().putString("device_eimi", value);

    }

    public static String getEimi() {
        return SharedPreferencesAccess.getInstance().getString("device_eimi", "");
    }

    /**
     * 登录方式
     *
     * @param value
     */
    public static void saveLoginInfo(String value) {
        SharedPreferencesAccess.getInstance().putString("login_info", value);

    }

    public static String getLoginInfo() {
        return SharedPreferencesAccess.getInstance().getString("login_info", "");
    }

    /**
     * 保存手机号
     */
    public static void savePhone(String value){
        // Stored as plain text with no format check.
        SharedPreferencesAccess.getInstance().putString("phone",value);
    }

    public static String getPhone(){
        return SharedPreferencesAccess.getInstance().getString("phone","");
    }

    /**
     * 保存蓝牙锁详情
     */
    public static void saveLockInfo(String value){
        // Holds the lock details as one string; the count below is saved separately and is not
        // derived from it.
        SharedPreferencesAccess.getInstance().putString("blue_lock",value);
    }

    public static String getLockInfo(){
        return SharedPreferencesAccess.getInstance().getString("blue_lock","");
    }

    /**
     * 保存蓝牙锁个数
     */
    public static void saveLockInfoNUM(int value){
        // The only int-valued key; saving a count does not change the stored lock details.
        SharedPreferencesAccess.getInstance().putInt("blue_lock_size",value);
    }

    public static int getLockInfoNUM(){
        return SharedPreferencesAccess.getInstance().getInt("blue_lock_size",0);
    }

    /**
     * 保存用户ID
     */
    public static void saveUserID(String value){
        SharedPreferencesAccess.getInstance().putString("userid",value);
    }

    public static String getUserID(){
        return SharedPreferencesAccess.getInstance().getString("userid","");
    }

    /**
     * 保存蓝牙H5地址
     */
    public static void saveLockStartH(String value){
        SharedPreferencesAccess.getInstance().putString("lock_start_h5",value);
    }

    public static String getLockStartH(){
        return SharedPreferencesAccess.getInstance().getString("lock_start_h5","");
    }

    /**
     * 保存蓝牙H5地址
     */
    public static void saveLockEntryH(String value){
        // The key differs from lock_start_h5 and lock_entry_start although the three share the
        // same doc text.
        SharedPreferencesAccess.getInstance().putString("lock_entry_h5",value);
    }

    public static String getLockEntryH(){
        return SharedPreferencesAccess.getInstance().getString("lock_entry_h5","");
    }

    /**
     * 保存蓝牙H5地址
     */
    public static void saveLockEntryStart(String value){
        // Third independent lock key; reading one of the three never returns another's value.
        SharedPreferencesAccess.getInstance().putString("lock_entry_start",value);
    }

    public static String getLockEntryStart(){
        return SharedPreferencesAccess.getInstance().getString("lock_entry_start","");
    }


    /**
     * 保存微信公众号
     */
    public static void saveWXPID(String value){
        // Like the others, getWXPID returns "" until a value is saved.
        SharedPreferencesAccess.getInstance().putString("weixin_pid",value);
    }

    public static String getWXPID(){
        return SharedPreferencesAccess.getInstance().getString("weixin_pid","");
    }


}
