package com.lorvatix.mobile.sipkeyboard;

import android.app.Activity;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.lorvatix.mobile.log.MLog;

import java.util.List;

/**
 * Full keyboard in four rows of ten columns: digits 0 to 9; q to p; a to l; shift, z to m, delete
 * and done. The symbol keys lie over the digit and letter keys and show only in the symbol state
 * of shift (SipKeyboardView.toggleShift cycles lower case, upper case, symbols).
 */
final class CompleteKeyboard extends BaseKeyboard {
    /**
     * Design units until applyScale. Ten columns of 56, each with two 4 margins, fill the 640
     * design width.
     */
    private int keyWidth = 56;
    /**
     * 列数，用于计算按键左右边距
     */
    private int columnCount = 10;
    /**
     * Shift key id, the case of onClick that calls toggleShift.
     */
    private static final int SHIFT_KEY_ID = 106;

    CompleteKeyboard(Activity activity) {
        super(activity);
    }

    @Override
    final void initDimensions() {
        super.initDimensions();
        //完成、删除按钮与键等宽
        doneButtonWidth = keyWidth;
        deleteButtonWidth = keyWidth;
    }

    @Override
    protected final void applyScale() {
        super.applyScale();
        deleteButtonWidth = (int) (deleteButtonWidth * scale);
        doneButtonWidth = (int) (doneButtonWidth * scale);
        keyWidth = (int) (keyWidth * scale);
        textSize = calcFontSize(doneButtonWidth, doneButtonHeight, "完成", 2.3f);
    }

    private RelativeLayout.LayoutParams createKeyParams() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(keyWidth, keyHeight);
        params.setMargins(horizontalMargin, rowSpacing, horizontalMargin, rowSpacing);
        return params;
    }

    /**
     * 排一行字符键，id 从 firstId 起依次加一。首键在 leftId 右侧，leftId 为 0 时靠左并缩进 indent；
     * aboveId 为 0 时贴底，否则在该键之上。
     */
    private void addRow(char[] chars, int firstId, int leftId, int aboveId, int indent, List<KeyButton> keys) {
        for (int i = 0; i < chars.length; i++) {
            int id = firstId + i;
            KeyButton key = createCharKey(chars[i], id, "backgroud_key_letter");
            keyHandler.setPressImages(key, "backgroud_key_letter", "backgroud_key_letter_pressed");
            RelativeLayout.LayoutParams params = createKeyParams();
            if (aboveId == 0) {
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            } else {
                params.addRule(RelativeLayout.ABOVE, aboveId);
            }
            if (i > 0) {
                params.addRule(RelativeLayout.RIGHT_OF, id - 1);
            } else if (leftId != 0) {
                params.addRule(RelativeLayout.RIGHT_OF, leftId);
            } else {
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                params.leftMargin += indent;
            }
            keys.add(key);
            keyboardLayout.addView(key, params);
        }
    }

    @Override
    final void layoutKeys() {
        MLog.traceInfo(" CompleteKeyboard.layoutKeys()  called!");
        // 底行: shift, z-m, 删除, 完成
        ImageButton shiftButton = createImageKey(activity, SHIFT_KEY_ID, "backgroud_key_del");
        keyHandler.setPressImages(shiftButton, "backgroud_key_del", "backgroud_key_del_pressed");
        RelativeLayout.LayoutParams shiftParams = createKeyParams();
        shiftParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        shiftParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        keyboardLayout.addView(shiftButton, shiftParams);
        setScaledImage(shiftButton, keyHandler.loadBitmap("image_shift_fa"), keyWidth, keyHeight, 0.9f);
        keyHandler.shiftButton = shiftButton;

        // Ids follow KeyCodes: digits 991-1000, q-p 1001-1010, a-l 1011-1019, z-m 1020-1026.
        addRow(KeyCodes.zxcvRow, 1020, SHIFT_KEY_ID, 0, 0, keyHandler.letterKeys);

        RelativeLayout.LayoutParams deleteParams = createKeyParams();
        deleteParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        deleteParams.addRule(RelativeLayout.RIGHT_OF, 1026);
        keyboardLayout.addView(keyHandler.deleteButton, deleteParams);

        RelativeLayout.LayoutParams doneParams = createKeyParams();
        doneParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        doneParams.addRule(RelativeLayout.RIGHT_OF, 100);
        keyboardLayout.addView(keyHandler.actionButton, doneParams);

        // The nine-key rows are indented by half a column.
        int halfColumn = (keyWidth + horizontalMargin * 2) / 2;
        addRow(KeyCodes.asdfRow, 1011, 0, SHIFT_KEY_ID, halfColumn, keyHandler.letterKeys);
        addRow(KeyCodes.qwertyRow, 1001, 0, 1011, 0, keyHandler.letterKeys);
        addRow("0123456789".toCharArray(), 991, 0, 1001, 0, keyHandler.digitKeys);

        // Symbol rows 1027-1036, 1037-1045, 1046-1053 and 1055-1059, over the rows above.
        addRow(KeyCodes.symbolRow1, 1027, 0, 1001, 0, keyHandler.symbolKeys);
        addRow(KeyCodes.symbolRow2, 1037, 0, 1011, 0, keyHandler.symbolKeys);
        addRow(KeyCodes.symbolRow3, 1046, 0, SHIFT_KEY_ID, halfColumn, keyHandler.symbolKeys);
        addRow(KeyCodes.symbolRow4, 1055, SHIFT_KEY_ID, 0, 0, keyHandler.symbolKeys);

        // 初始为小写字母，符号键隐藏
        keyHandler.updateKeyVisibility();
    }

    @Override
    final int getKeyWidth() {
        return keyWidth;
    }

    @Override
    final int getRowCount() {
        return columnCount;
    }
}
