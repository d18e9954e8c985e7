/*
 * Builds the keyboard view tree shared by the keyboard types. createKeyboard picks
 * CompleteKeyboard or NumberKeyboard, then runs initDimensions and applyScale: sizes are first
 * worked out on a 640-unit-wide design grid and then multiplied up to screen pixels. buildLayout
 * needs keyHandler assigned first, because it takes drawables and click handling from it. It fills
 * keyboardLayout in a fixed order: background, action buttons, pressed images, top bar, and last
 * the subclass's layoutKeys.
 */
package com.lorvatix.mobile.sipkeyboard;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.AudioManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

abstract class BaseKeyboard {
    Activity activity;
    /**
     * 标签
     */
    private String label;
    /**
     * 标签页
     */
    private String tag;
    /**
     * 是否横屏
     */
    boolean landscape = false;
    /**
     * 键盘宽度
     */
    int keyboardWidth = 640;
    /**
     * 屏幕适配使用， 屏幕尺寸/键盘宽度
     */
    float scale = 1f;

    /**
     * 按键左右边距
     */
    int horizontalMargin = 0;
    /**
     * Vertical margin above and below every key, in design units until applyScale; initDimensions
     * counts it twice per row.
     */
    int rowSpacing = 10;
    /**
     * initDimensions reads this field directly for the height, so it stays 4 in every subclass,
     * while the horizontal margin uses getRowCount().
     */
    private int rowCount = 4;
    /**
     * 按键高度
     */
    int keyHeight = 76;

    /**
     * Height of the bar holding the cancel button; the background view gets the rest of
     * keyboardHeight below it.
     */
    int topBarHeight = 76;
    /**
     * Also used as the cancel button's right margin.
     */
    int cancelButtonWidth = 76;
    /**
     * 键盘实际高度
     */
    int keyboardHeight = 0;
    /**
     * 完成按钮宽度
     */
    int doneButtonWidth = 0;
    /**
     * 完成按钮高度
     */
    int doneButtonHeight = keyHeight;
    /**
     * 删除按钮宽度
     */
    int deleteButtonWidth = 0;
    /**
     * 删除按钮高度， 和完成按钮高度等高
     */
    int deleteButtonHeight = doneButtonHeight;
    int bottomOffset;
    /**
     * Done button text size in sp, passed to Button.setTextSize; NumberKeyboard sets it from
     * calcFontSize during applyScale.
     */
    int textSize = 1;
    /**
     * Supplies drawables, bitmaps and press images and receives key clicks; it is null until the
     * caller assigns it, which must happen before buildLayout.
     */
    SipKeyboardView keyHandler = null;
    RelativeLayout keyboardLayout;

    BaseKeyboard(Activity activity) {
        this.activity = activity;
    }

    /**
     * 创建键盘
     */
    static BaseKeyboard createKeyboard(Activity activity, SipKeyBoard.SIPKeyboardType sipKeyboardType) {
        BaseKeyboard keyBoardFactory ;
        if (sipKeyboardType == SipKeyBoard.SIPKeyboardType.COMPLETE_KEYBOARD) {
            keyBoardFactory = new CompleteKeyboard(activity);
        } else {
            //数字键盘
            keyBoardFactory = new NumberKeyboard(activity);
        }
        // These run after the subclass constructor has finished, so getKeyWidth() already sees
        // subclass field values. applyScale must follow initDimensions because it scales what
        // initDimensions computed, and calling it again would scale everything twice.
        keyBoardFactory.initDimensions();
        keyBoardFactory.applyScale();
        return keyBoardFactory;
    }

    /**
     * 创建键盘视图
     */
    final RelativeLayout buildLayout() {
        //键盘布局
        keyboardLayout = new RelativeLayout(activity);
        View keyboardBgView = new View(activity);
        //键盘背景高度去掉顶部操作栏高度，占用底部空间
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(keyboardWidth, keyboardHeight - topBarHeight);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        keyboardBgView.setBackgroundDrawable(keyHandler.getDrawable("backgroud_keyboard"));
        keyboardLayout.addView(keyboardBgView, layoutParams);
        // addActionButtons must come before registerButtonImages, which reads the delete and done
        // buttons it stores on keyHandler.
        addActionButtons();
        registerButtonImages();
        //添加顶部操作栏
        addTopBar();
        //布局键盘
        layoutKeys();
        return keyboardLayout;
    }

    /**
     * 初始化键盘尺寸
     */
    void initDimensions() {
        // The display reports width and height for its current rotation, so a screen wider than
        // tall counts as landscape.
        landscape =  getScreenHeight() < getScreenWidth();
        // Centers each key in a slot of keyboardWidth / getRowCount(); for NumberKeyboard this is
        // (640 / 3 - 160) / 2 = (213 - 160) / 2 = 26 in integer math.
        horizontalMargin = (keyboardWidth / getRowCount() - getKeyWidth()) / 2;
        // Each row takes its key height plus spacing above and below, and the top bar is added
        // once: (76 + 20) * 4 + 76 = 460 design units.
        keyboardHeight = (keyHeight + rowSpacing * 2) * (rowCount) + topBarHeight;
    }

    /**
     * 为了解决屏幕适配, 根据keyboardWidth和屏幕尺寸来适配
     */
    protected void applyScale() {
        // In landscape the scale comes from the screen height, the shorter side, so key sizes
        // match portrait, while keyboardWidth still becomes the full screen width.
        if (landscape) {
            scale = (float) getScreenHeight() / keyboardWidth;
        } else {
            // A 1080-pixel-wide portrait screen gives 1080 / 640 = 1.6875, so keyHeight 76 becomes
            // 128 and keyboardHeight 460 becomes 776 after truncation.
            scale = (float) getScreenWidth() / keyboardWidth;
        }
        keyboardWidth = getScreenWidth();
        keyHeight = (int) (keyHeight * scale);
        keyboardHeight = (int) (keyboardHeight * scale);
        horizontalMargin = (int) (horizontalMargin * scale);
        rowSpacing = (int) (rowSpacing * scale);
        // These two heights were copied from keyHeight when the fields were initialized, so they
        // need their own scaling here.
        doneButtonHeight = (int) (doneButtonHeight * scale);
        deleteButtonHeight = (int) (deleteButtonHeight * scale);
        topBarHeight = (int) (topBarHeight * scale);
        cancelButtonWidth = (int) (cancelButtonWidth * scale);
    }

    private void addTopBar() {
        //顶部操作栏
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(keyboardWidth, topBarHeight);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        RelativeLayout topBar = new RelativeLayout(activity);
        topBar.setBackgroundDrawable(keyHandler.getDrawable("backgroud_topBar"));
        keyboardLayout.addView(topBar, params);

        //取消按钮
        RelativeLayout.LayoutParams cancelBtnParams = new RelativeLayout.LayoutParams(cancelButtonWidth, topBarHeight);
        cancelBtnParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        cancelBtnParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // A right margin equal to its own width keeps the cancel button one button-width in from
        // the right edge.
        cancelBtnParams.setMargins(0, 0, cancelButtonWidth, 0);
        Button cancelButton = new Button(activity);
        cancelButton.setId(102);
        cancelButton.setBackgroundDrawable(keyHandler.getDrawable("image_key_cancel"));
        cancelButton.setOnClickListener(keyHandler);
        keyHandler.setPressImages(cancelButton, "image_key_cancel", "image_key_cancel_pressed");
        topBar.addView(cancelButton, cancelBtnParams);
    }

    private void addBackground() {
        //父容器左下方，高度为键盘高度去掉topBar高度，宽度为键盘宽度
        keyboardLayout = new RelativeLayout(activity);
        View keyboardBgView = new View(activity);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(keyboardWidth, keyboardHeight - topBarHeight);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        keyboardBgView.setBackgroundDrawable(keyHandler.getDrawable("backgroud_keyboard"));
        keyboardLayout.addView(keyboardBgView, layoutParams);
    }

    /**
     * 操作按钮
     */
    void addActionButtons() {
        // Delete (ID 100) and done (ID 101) are only created and stored on keyHandler here; the
        // subclass's layoutKeys adds them to the layout.
        ImageButton deleteButton = createImageKey(activity, 100,
                "backgroud_key_del");
        // The icon fits the delete button's size at 80 percent; NumberKeyboard sets it again at 50
        // percent.
        setScaledImage(deleteButton, keyHandler.loadBitmap("image_key_del"),
                deleteButtonWidth, // The maximum image width and height
                deleteButtonHeight,
                0.8f
        );
        keyHandler.deleteButton = deleteButton;
        Button doneButton = new Button(activity);
        doneButton.setTextSize(textSize);
        //【完成】
        doneButton.setText("完成");
        doneButton.setId(101);
        doneButton.setTextColor(Color.WHITE);
        doneButton.setBackgroundDrawable(keyHandler.getDrawable("backgroud_key_done"));
        doneButton.setPadding(0, 0, 0, 0);
        keyHandler.actionButton = doneButton;
    }

    void registerButtonImages() {
        //完成
        keyHandler.setPressImages(keyHandler.actionButton, "backgroud_key_done", "backgroud_key_done_pressed");
        //删除
        keyHandler.setPressImages(keyHandler.deleteButton, "backgroud_key_del", "backgroud_key_del_pressed");
    }

    final ImageButton createImageKey(Context context, int keyID, String backgrounndKey) {
        ImageButton keyButton = new ImageButton(context);
        keyButton.setId(keyID);
        keyButton.setBackgroundDrawable(keyHandler.getDrawable(backgrounndKey));
        keyButton.setPadding(0, 0, 0, 0);
        return keyButton;
    }

    /**
     * Fits the bitmap inside maxWidth by maxHeight while keeping its aspect ratio, by taking the
     * smaller of the two axis ratios and then multiplying by margin. A 100x50 image in a 270x128
     * box gives min(2.7, 2.56) * 0.8 = 2.048, so the result is 204x102.
     */
    static void setScaledImage(ImageButton button, Bitmap sourceImage, float maxWidth, float maxHeight, float margin) {
        float sourceWidth = sourceImage.getWidth();
        float sourceHeight = sourceImage.getHeight();
        float widthScale = maxWidth / sourceWidth;
        float heightScale = maxHeight / sourceHeight;
        float scale = widthScale > heightScale ? heightScale : widthScale;
        scale = scale * margin;
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(sourceImage,
                (int) (sourceWidth * scale), (int) (sourceHeight * scale), true);
        button.setImageBitmap(scaledBitmap);
    }

    /**
     * 创建字母，数字按键
     */
    final KeyButton createCharKey(char keyVal, int id, String drawableName) {
        KeyButton btn = new KeyButton(activity);
        String tag = "";
        tag = tag + keyVal;
        btn.updateText(tag);
        btn.setId(id);
        btn.setBackgroundDrawable(keyHandler.getDrawable(drawableName));
        btn.setPadding(0, 0, 0, 0);
        btn.setOnClickListener(keyHandler);
        return btn;
    }

    /**
     * 获取屏幕宽度
     */
    private int getScreenWidth() {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return activity.getWindowManager().getDefaultDisplay().getWidth();
    }

    /**
     * 获取屏幕高度
     */
    private int getScreenHeight() {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return activity.getWindowManager().getDefaultDisplay().getHeight();
    }

    /**
     * 播放点击效果音
     */
    private void playClickSound() {
        AudioManager am = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        am.playSoundEffect(AudioManager.FX_KEYPRESS_STANDARD, 0.3f);
    }

    /**
     * 通过键盘尺寸计算文字大小
     */
    final int calcFontSize(int keyWidth, int keyHight, String demoText, float fontWidthPer) {
        WindowManager wm = activity.getWindowManager();
        Display display = wm.getDefaultDisplay();
        //手机分辨率
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        float density = metrics.scaledDensity;
        int height = keyHight;
        int size = 3;
        int width = keyWidth;
        // The rect starts empty, so the loop measures at least once; the limit applies to the
        // ascent (-top) and to the right edge of the text bounds.
        Rect myRect = new Rect();
        Paint myPaint = new Paint();
        // 逐步增大字号，直到文字超出按键尺寸的给定比例
        while (-myRect.top <= height / fontWidthPer && myRect.right <= width / fontWidthPer) {
            myPaint.setTextSize(size);
            myPaint.getTextBounds(demoText, 0, demoText.length(), myRect);

            size += 1;
        }
        // After this step, size is the first measured size whose bounds crossed the limit.
        size -= 1;
        // Dividing by scaledDensity turns pixels into the sp units that Button.setTextSize
        // expects.
        int fontSize = (int) (size / density);
        return fontSize;
    }

    /**
     * 创建键盘所有键
     */
    abstract void layoutKeys();

    /**
     * Key width in design units; initDimensions reads it before applyScale.
     */
    abstract int getKeyWidth();

    /**
     * Keys per row, used as the slot divisor for the horizontal margin.
     */
    abstract int getRowCount();

}
