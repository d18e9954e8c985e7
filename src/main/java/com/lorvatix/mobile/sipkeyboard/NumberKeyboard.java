/*
 * Lays out a numeric keypad of four rows of three keys. Done, 0 and delete run along the bottom,
 * with 7 8 9, 4 5 6 and 1 2 3 stacked above them through RelativeLayout rules that refer to view
 * IDs. It extends the base sizing so that the done and delete buttons are as wide as a digit key
 * and scale with it, and it sets the done button's font size. Each digit key is registered in
 * keyHandler.digitKeys and in keyList.
 */
package com.lorvatix.mobile.sipkeyboard;

import android.app.Activity;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.lorvatix.mobile.log.MLog;

import java.util.ArrayList;
import java.util.List;

final class NumberKeyboard extends BaseKeyboard {
    /**
     * Three keys of 160 design units plus their margins fill the 640-unit width.
     */
    private int keyWidth = 160;
    /**
     * Keys per row, used by the base class as the slot divisor for the margin, not as the number
     * of rows.
     */
    private int rowCount = 3;
    private List<KeyButton> keyList = new ArrayList<>();

    NumberKeyboard(Activity activity) {
        super(activity);

    }

    @Override
    final void initDimensions() {
        super.initDimensions();
        //确认按钮宽度与键的宽度等宽
        doneButtonWidth = keyWidth;
        // Set before applyScale, which scales both widths in the override below.
        deleteButtonWidth = doneButtonWidth;
    }

    @Override
    protected final void applyScale() {
        // The base call sets scale and scales the shared sizes; the widths only this class uses
        // are scaled afterwards with the same factor.
        super.applyScale();
        deleteButtonWidth = (int) (deleteButtonWidth * scale);
        doneButtonWidth = (int) (doneButtonWidth * scale);
        keyWidth = (int) (keyWidth * scale);
        calcFontSize(keyWidth, keyHeight, "9", 3.4f);
        // The done label size is measured with "完成" against 1/2.3 of the done button's width and
        // height.
        textSize = calcFontSize(doneButtonWidth, doneButtonHeight, "完成", 2.3f);
    }

    @Override
    final void addActionButtons() {
        super.addActionButtons();
        // The base already set an icon at 80 percent; this replaces it with one at 50 percent of
        // the button size.
        ImageButton deleteButton = keyHandler.deleteButton;
        setScaledImage(deleteButton, keyHandler.loadBitmap("image_key_del"),
                deleteButtonWidth, // The maximum image width and height
                deleteButtonHeight,
                0.5f
        );
    }

    private RelativeLayout.LayoutParams createKeyParams() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(keyWidth, keyHeight);
        // Margins on both sides give each key a slot of keyWidth + 2 * horizontalMargin, about a
        // third of the width; the top and bottom margins match the two rowSpacing per row in
        // keyboardHeight.
        params.setMargins(horizontalMargin, rowSpacing, horizontalMargin, rowSpacing);
        return params;
    }

    /**
     * 创建数字键盘
     */
    private KeyButton createNumKey(char value, int keyId) {
        KeyButton btn = super.createCharKey(value, keyId, "backgroud_key_num");
        keyHandler.setPressImages(btn, "backgroud_key_num", "backgroud_key_num_pressed");

        keyHandler.digitKeys.add(btn);

        return btn;
    }

    /**
     * 添加数字键盘
     */
    private void layoutNumberKeys() {
        // Builds the same arrangement as layoutKeys.
        RelativeLayout.LayoutParams layoutParams = createKeyParams();
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        keyboardLayout.addView(keyHandler.actionButton, layoutParams);

        KeyButton number_0 = createNumKey('0', 991);
        RelativeLayout.LayoutParams number_0_params = createKeyParams();
        number_0_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        number_0_params.addRule(RelativeLayout.RIGHT_OF, 101);
        keyList.add(number_0);
        keyboardLayout.addView(number_0, number_0_params);

        RelativeLayout.LayoutParams deleteButtonLayoutParams = createKeyParams();
        deleteButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        deleteButtonLayoutParams.addRule(RelativeLayout.RIGHT_OF, 991);
        keyboardLayout.addView(keyHandler.deleteButton, deleteButtonLayoutParams);
        for (int i = 1; i < 10; i++) {
            int numberKeyId = i + 991;
            KeyButton key = createNumKey((char) (i + 48), numberKeyId);
            RelativeLayout.LayoutParams params = createKeyParams();
            int temp = (i + 3) > 9 ? 0 : i + 3;
            params.addRule(RelativeLayout.ABOVE, temp + 991);
            if (i % 3 == 1) {
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            } else {
                params.addRule(RelativeLayout.RIGHT_OF, numberKeyId - 1);
            }
            keyList.add(key);
            keyboardLayout.addView(key, params);
        }
    }

    @Override
    final void layoutKeys() {
        MLog.traceInfo(" NumberKeyBoardFactory.layoutKeys()  called!");
        // The done button (ID 101) anchors the bottom-left corner; the 0 key and then the delete
        // button (ID 100) chain to its right by ID.
        RelativeLayout.LayoutParams layoutParams = createKeyParams();
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        keyboardLayout.addView(keyHandler.actionButton, layoutParams);

        KeyButton number_0 = createNumKey('0', 991);
        RelativeLayout.LayoutParams number_0_params = createKeyParams();
        number_0_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        number_0_params.addRule(RelativeLayout.RIGHT_OF, 101);
        keyList.add(number_0);
        keyboardLayout.addView(number_0, number_0_params);

        RelativeLayout.LayoutParams deleteButtonLayoutParams = createKeyParams();
        deleteButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        deleteButtonLayoutParams.addRule(RelativeLayout.RIGHT_OF, 991);
        keyboardLayout.addView(keyHandler.deleteButton, deleteButtonLayoutParams);

        for (int i = 1; i < 10; i++) {
            // Digit i gets ID 991 + i, matching the digit range in KeyCodes.
            int numberKeyId = i + 991;
            KeyButton key = createNumKey((char) (i + 48), numberKeyId);
            RelativeLayout.LayoutParams params = createKeyParams();
            // Each key sits above the key three digits higher, and 7, 8 and 9 sit above the 0 key
            // (991); 2 goes above 5 (ID 996) and 8 above 0. RelativeLayout resolves these rules at
            // layout time, so a key may refer to one added later.
            int temp = (i + 3) > 9 ? 0 : i + 3;
            params.addRule(RelativeLayout.ABOVE, temp + 991);
            // Keys 1, 4 and 7 start their rows at the left edge; the others follow the previous
            // digit's ID.
            if (i % 3 == 1) {
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            } else {
                params.addRule(RelativeLayout.RIGHT_OF, numberKeyId - 1);
            }
            keyList.add(key);
            keyboardLayout.addView(key, params);
        }
    }

    @Override
    public final int getKeyWidth() {
        return keyWidth;
    }

    @Override
    public final int getRowCount() {
        return rowCount;
    }
}
