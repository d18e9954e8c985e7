/*
 * Holds private static text constants: the done and clear button labels, upper-case and lower-case
 * hints, a version string and a module name.
 */
package com.lorvatix.mobile.sipkeyboard;

final class KeyboardStrings {
    /**
     * 完成
     */
    private static String doneButtonText = "完成";

    /**
     * 清空
     */
    private static String clearButtonText = "清空";

    /**
     * 大写提示语
     */
    private static String upperCaseText = "大写";
    /**
     * 小写提示语
     */
    private static String lowerCaseText = "小写";
    /**
     * 版本号
     */
    private static String versionNumber = "3.5.0.3";
    /**
     * 模块名
     */
    private static String moduleName = "cfca_sip";

}
