/*
 * Maps the numeric view IDs given to keys to the characters they type, and gathers the IDs of
 * control buttons and the drawable names the keyboards use. keyToText tests ID ranges in turn:
 * digits, then the three letter rows, then the four symbol rows. Each row indexes one of the
 * public char arrays by the distance from its base ID, and an ID outside these ranges gives an
 * empty string.
 */
package com.lorvatix.mobile.sipkeyboard;

import java.util.Locale;

/**
 * 键盘键码
 *
 */
final class KeyCodes {
    private static int numKeyBaseId = 990;
    /**
     * Digit keys use IDs 991 to 1000 for '0' to '9'; NumberKeyboard assigns them as 991 plus the
     * digit.
     */
    private static int numKeyZeroId = 991;
    private static int keyIdEnd = 1000;
    /**
     * Letter keys run from 1001 to 1026 in keyboard order: q to p, then a to l, then z to m.
     */
    private static int qKeyId = 1001;
    private static int wKeyId = 1002;
    private static int eKeyId = 1003;
    private static int rKeyId = 1004;
    private static int tKeyId = 1005;
    private static int yKeyId = 1006;
    private static int uKeyId = 1007;
    private static int iKeyId = 1008;
    private static int oKeyId = 1009;
    private static int pKeyId = 1010;
    private static int aKeyId = 1011;
    private static int sKeyId = 1012;
    private static int dKeyId = 1013;
    private static int fKeyId = 10014;
    private static int gKeyId = 1015;
    private static int hKeyId = 1016;
    private static int jKeyId = 1017;
    private static int kKeyId = 1018;
    private static int lKeyId = 1019;
    private static int zKeyId = 1020;
    private static int xKeyId = 1021;
    private static int cKeyId = 1022;
    private static int vKeyId = 1023;
    private static int bKeyId = 1024;
    private static int nKeyId = 1025;
    private static int mKeyId = 1026;
    /**
     * Symbol rows start at 1027, 1037, 1046 and 1055; row lengths of 10, 9, 8 and 5 end each row
     * before the next base.
     */
    private static int symbolRow1BaseId = 1027;
    private static int symbolRow2BaseId = 1037;
    private static int symbolRow3BaseId = 1046;
    private static int symbolRow4BaseId = 1055;
    /**
     * Upper bound of the symbol range, one past the last symbol key, 1059.
     */
    public static final int symbolKeyEndId = 1060;

    /**
     * 删除按钮
     */
    private static int deleteButtonId = 100;
    /**
     * 完成按钮
     */
    private static int doneButtonId = 101;
    /**
     * 取消按钮
     */
    private static int cancelButtonId = 102;
    private static int shiftButtonId = 105;
    private static int symbolSwitchButtonId = 106;
    private static int letterSwitchButtonId = 106;
    private static String shiftFnImage = "image_shift_fn";
    private static String shiftFaImage = "image_shift_fa";
    private static String shiftSyImage = "image_shift_sy";
    /**
     * 图片路径
     */
    private static String picturePath = "/picture/";
    /**
     * 图片后缀
     */
    private static String pngSuffix = ".png";
    /**
     * 键盘背景
     */
    private static String keyboardBackground = "backgroud_keyboard";
    /**
     * 字母按键背景
     */
    private static String letterKeyBackground = "backgroud_key_letter";
    /**
     * 字母按键点击效果
     */
    private static String letterKeyPressedBackground = "backgroud_key_letter_pressed";
    /**
     * 数字按键背景
     */
    private static String numKeyBackground = "backgroud_key_num";
    /**
     * 数字按键点击效果
     */
    private static String numKeyPressedBackground = "backgroud_key_num_pressed";
    /**
     * 弹出按键背景
     */
    private static String popBackground = "backgroud_key_pop";
    /**
     * 删除按键背景
     */
    private static String deleteKeyBackground = "backgroud_key_del";
    /**
     * 删除按键点击效果
     */
    private static String deleteKeyPressedBackground = "backgroud_key_del_pressed";
    /**
     * 删除按键图标
     */
    private static String deleteKeyImage = "image_key_del";
    /**
     * 完成按键背景
     */
    private static String doneKeyBackground = "backgroud_key_done";
    /**
     * 完成按键点击效果
     */
    private static String doneKeyPressedBackground = "backgroud_key_done_pressed";
    /**
     * The same drawable names that BaseKeyboard passes to getDrawable for the cancel button and
     * the top bar.
     */
    private static String cancelImage = "image_key_cancel";
    private static String cancelPressedImage = "image_key_cancel_pressed";
    private static String topBarBackground = "backgroud_topBar";

    /**
     * keyToText indexes these rows by ID offset, so reordering an array changes which character
     * each ID types.
     */
    public static final char[] qwertyRow = {'q', 'w', 'e', 'r', 't', 'y', 'u', 'i', 'o', 'p'};
    public static final char[] asdfRow = {'a', 's', 'd', 'f', 'g', 'h', 'j', 'k', 'l'};
    public static final char[] zxcvRow = {'z', 'x', 'c', 'v', 'b', 'n', 'm'};
    /**
     * Lengths must stay within the gaps between the symbol base IDs, since keyToText indexes these
     * rows by ID offset.
     */
    public static final char[] symbolRow1 = {'!', '@', '#', '$', '%', '^', '&', '*', '(', ')'};
    public static final char[] symbolRow2 = {'-', '_', '+', '{', '}', '[', ']', '<', '>'};
    public static final char[] symbolRow3 = {':', ';', '"', '\'', ',', '.', '?', '='};
    public static final char[] symbolRow4 = {'/', '\\', '|', '~', '`'};


    /**
     * 根据键码获取按键字符
     */
    public static String keyToText(int keyCode, boolean capital) {

        // Stays empty when no range matches.
        String text = "";

        // 数字键盘
        if (keyCode >= KeyCodes.numKeyZeroId
                && keyCode <= KeyCodes.keyIdEnd) {
            // 48 is the character code of '0'; 995 - 991 + 48 = 52, which is '4'.
            text = String.valueOf((char) (keyCode - KeyCodes.numKeyZeroId + 48));

        } else if (keyCode >= KeyCodes.qKeyId && keyCode <= KeyCodes.mKeyId) {
            // 1001 to 1026 split into the three letter rows with no gaps; 1013 - 1011 = 2 selects
            // asdfRow[2], 'd'.
            if (keyCode >= KeyCodes.qKeyId && keyCode <= KeyCodes.pKeyId) {
                text = String.valueOf(KeyCodes.qwertyRow[keyCode
                        - KeyCodes.qKeyId]);
            } else if (keyCode >= KeyCodes.aKeyId && keyCode <= KeyCodes.lKeyId) {
                text = String.valueOf(KeyCodes.asdfRow[keyCode
                        - KeyCodes.aKeyId]);
            } else if (keyCode >= KeyCodes.zKeyId && keyCode <= KeyCodes.mKeyId) {
                text = String.valueOf(KeyCodes.zxcvRow[keyCode
                        - KeyCodes.zKeyId]);
            }
            // 是否需要大写

            if (capital) {
                // Only letters reach this branch, and the default locale's case rules apply, so
                // under a Turkish locale 'i' becomes a dotted capital I.
                text = text.toUpperCase(Locale.getDefault());
            }

        } else if (keyCode >= KeyCodes.symbolRow1BaseId
                && keyCode <= KeyCodes.symbolKeyEndId) {
            // Each symbol row is checked against its own bounds, and row 3 uses its array length.
            // An ID inside the outer range that no row covers, such as 1054 or 1060, returns the
            // empty string.
            if (keyCode >= KeyCodes.symbolRow1BaseId
                    && keyCode < KeyCodes.symbolRow2BaseId) {
                text = String
                        .valueOf(KeyCodes.symbolRow1[keyCode
                                - KeyCodes.symbolRow1BaseId]);
            } else if (keyCode >= KeyCodes.symbolRow2BaseId
                    && keyCode < KeyCodes.symbolRow3BaseId) {
                text = String
                        .valueOf(KeyCodes.symbolRow2[keyCode
                                - KeyCodes.symbolRow2BaseId]);
            } else if (keyCode >= KeyCodes.symbolRow3BaseId
                    && keyCode < KeyCodes.symbolRow3BaseId + KeyCodes.symbolRow3.length) {
                text = String
                        .valueOf(KeyCodes.symbolRow3[keyCode
                                - KeyCodes.symbolRow3BaseId]);
            } else if (keyCode >= KeyCodes.symbolRow4BaseId
                    && keyCode < KeyCodes.symbolKeyEndId) {
                text = String
                        .valueOf(KeyCodes.symbolRow4[keyCode
                                - KeyCodes.symbolRow4BaseId]);
            }

        }

        return text;
    }

}
