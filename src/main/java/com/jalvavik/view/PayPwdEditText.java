/*
 * Numeric PIN entry built from two stacked children: an EditText with zero-size text that receives
 * keystrokes, and a horizontal row of TextViews, one per digit, added afterwards so it draws over
 * it. Each text change flows through afterTextChanged into updateViews, which copies the typed
 * characters into the matching boxes, and then on to the OnTextFinishListener. One of the style
 * methods must be called first: input and pwdViews stay null until setDrawableStyle builds them,
 * and most other instance methods dereference them.
 */
package com.jalvavik.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

// 密码输入框：由一个EditText接收输入，再用一排TextView逐位显示输入的字符。
public class PayPwdEditText extends RelativeLayout {
    private TextView[] pwdViews;
    private LinearLayout container;
    /**
     * setDrawableStyle overwrites this digit count. It must equal pwdViews.length, because
     * updateViews and clearText index pwdViews up to it.
     */
    private int pwdLength = 6;
    private EditText input;
    private OnTextFinishListener listener;
    /**
     * Keeps only the characters 0-9 of each inserted chunk, e.g. a paste of "1a2" becomes "12";
     * dest is not consulted, so text already present is not altered.
     */
    private InputFilter digitsFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            String regex = "[0-9]";
            String content = source.toString();
            StringBuilder sb = new StringBuilder();
            char ch;
            for(int i = 0; i < content.length(); i++){
                ch = content.charAt(i);
                Pattern pattern = Pattern.compile(regex);
                Matcher matcher = pattern.matcher(ch + "");
                if(matcher.matches()){
                    sb.append(ch);
                }
            }
            return sb;
        }
    };
    /** 上下文 */
    private Context context;

    public PayPwdEditText(Context context) {
        this(context, null);
    }

    public PayPwdEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PayPwdEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /**
     * 设置输入框的样式
     * 
     * @param backgroundId
     *            输入框的背景drawable
     * @param pwdNumber
     *            密码输入框的个数
     * @param lineWidth
     *            dp 间隔线的宽度
     * @param lineColorId
     *            间隔线的颜色
     * @param pwdTextColorId
     *            密码框内字符串的颜色
     * @param pwdTextSize
     *            sp 密码框内字符串的大小
     */
    public void setStyleDp(int backgroundId, int pwdNumber, float lineWidth, int lineColorId, int pwdTextColorId,
            int pwdTextSize) {

        // lineWidth is converted from dp with rounding, e.g. 1dp at density 1.5 becomes (int)(1.5
        // + 0.5) = 2px.
        setDrawableStyle(backgroundId, null, pwdNumber, dpToPx(context, lineWidth), lineColorId, pwdTextColorId,
            pwdTextSize);
    }

    /**
     * 设置输入框的样式
     * 
     * @param backgroundId
     *            输入框的背景drawable
     * @param pwdNumber
     *            密码输入框的个数
     * @param lineWidth
     *            px 间隔线的宽度
     * @param lineColorId
     *            间隔线的颜色
     * @param pwdTextSize
     *            sp 密码框内字符串的大小
     * @param pwdTextColorId
     *            密码框内字符串的颜色
     */
    public void setStyle(int backgroundId, int pwdNumber, int lineWidth, int lineColorId, int pwdTextColorId,
            int pwdTextSize) {

        setDrawableStyle(backgroundId, null, pwdNumber, lineWidth, lineColorId, pwdTextColorId, pwdTextSize);
    }

    public void setDrawableStyleDp(int backgroundId, Drawable textBackground, int pwdNumber, float lineWidth,
            int lineColorId, int pwdTextColorId, int pwdTextSize) {
        setDrawableStyle(backgroundId, textBackground, pwdNumber, dpToPx(context, lineWidth), lineColorId,
            pwdTextColorId, pwdTextSize);
    }

    public void setDrawableStyle(int backgroundId, Drawable textBackground, int pwdNumber, int lineWidth,
            int lineColorId, int pwdTextColorId, int pwdTextSize) {

        // pwdLength is set before initInput because the LengthFilter created there is built from
        // it.
        this.pwdLength = pwdNumber;

        // The input is added first and the digit row second, so the row draws over the EditText;
        // both get the same background.
        initInput(backgroundId);

        initPwdViews(
            backgroundId,
            textBackground,
            pwdNumber,
            lineWidth,
            lineColorId,
            pwdTextColorId,
            pwdTextSize);
    }

    /**
     * 初始化输入框
     * 
     * @param backgroundId
     *            输入框的背景drawable
     */
    private void initInput(int backgroundId) {
        input = new EditText(context);

        input.setBackgroundResource(backgroundId);
        input.setCursorVisible(false);// 不让EditText自带的光标显示
        input.setTextSize(0);// 设置为0，避免输入时键盘上面出现放大字符，提升用户体验
        input.setInputType(InputType.TYPE_CLASS_PHONE | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        // Filters run in array order: the length cap trims the insertion first, then non-digits
        // are removed, so the text never exceeds pwdLength. With 5 of 6 digits typed, a paste of
        // "a9" is cut to "a" and then emptied.
        input.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(pwdLength), digitsFilter });// 最大长度和只能输入数字

        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                // 光标移动到输入的文本的结尾
                Editable etable = input.getText();
                Selection.setSelection(etable, etable.length());
            }

            @Override
            public void afterTextChanged(Editable edit) {
                // 显示与输入内容一致的TextView的个数
                updateViews(edit);
                // onLengthChanged fires on every change, deletions included; onFinish fires each
                // time the length reaches pwdLength, which the length filter makes the maximum.
                if (null != listener) {
                    listener.onLengthChanged(edit.length());
                }
                // 输入完毕，监听返回
                if (edit.length() == pwdLength && null != listener) {
                    listener.onFinish(edit.toString().trim());
                }
            }
        });

        // 添加输入框到布局中
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        addView(input, params);
    }

    /** 初始化每个密码输入框 */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void initPwdViews(int backgroundId, Drawable textBackground, int pwdNumber, int lineWidth, int lineColorId,
                             int pwdTextColorId, int pwdTextSize) {

        container = new LinearLayout(context);
        container.setBackgroundResource(backgroundId);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        container.setLayoutParams(params);// 设置宽高
        container.setOrientation(LinearLayout.HORIZONTAL);// 设置横向布局
        addView(container);

        // Boxes and separators alternate, pwdNumber boxes and pwdNumber - 1 lines, e.g. 6 digits
        // give 6 TextViews and 5 lines of lineWidth px; each box has width 0 and weight 1, so they
        // share the remaining width equally.
        pwdViews = new TextView[pwdNumber];
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(0,
            LinearLayout.LayoutParams.MATCH_PARENT);
        textParams.weight = 1;// 权重为1
        textParams.gravity = Gravity.CENTER;// 居中显示
        // 线的参数
        LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(lineWidth,
            LinearLayout.LayoutParams.MATCH_PARENT);

        for (int i = 0; i < pwdViews.length; i++) {
            // 每一位密码对应的TextView
            TextView textView = new TextView(context);
            textView.setGravity(Gravity.CENTER);
            if (null != textBackground) {
                // setBackground exists only from API 16; older devices use setBackgroundDrawable.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) { // 4.1
                    textView.setBackground(textBackground);
                } else {
                    textView.setBackgroundDrawable(textBackground);
                }
            }
            pwdViews[i] = textView;
            // 默认文字大小
            pwdViews[i].setTextSize(pwdTextSize);
            pwdViews[i].setTextColor(context.getResources().getColor(pwdTextColorId));
            // 输入类型-数字
            pwdViews[i].setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
            // 作为一个孩子添加到布局中
            container.addView(textView, textParams);

            // 竖直的线条分割线
            if (i < pwdViews.length - 1) {
                View view = new View(context);
                view.setBackgroundColor(context.getResources().getColor(lineColorId));
                container.addView(view, lineParams);
            }
        }
    }

    /**
     * 显示TextView的内容，或者*号
     * 
     * @param isShow
     *            为true时以密码形式（*号）显示
     */
    public void setShowPwd(boolean isShow) {
        for (int i = 0, len = pwdViews.length; i < len; i++) {
            // true applies the password transformation to every box; false shows the digits as
            // typed.
            if (isShow) {
                pwdViews[i].setTransformationMethod(PasswordTransformationMethod.getInstance());
            } else {
                pwdViews[i].setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            }
        }
    }

    /**
     * 设置输入类型
     * 
     * @param type
     *            android里面的值
     */
    public void setInputType(int type) {
        // Only the display boxes change; the EditText keeps its phone-class password type, so the
        // keyboard it brings up stays the same.
        for (int i = 0, size = pwdViews.length; i < size; i++) {
            pwdViews[i].setInputType(type);
        }
    }

    /**
     * 移除输入的内容
     */
    public void clearText() {
        // Clearing input also triggers afterTextChanged, which blanks the boxes and reports length
        // 0 to the listener; the loop then clears the boxes again directly.
        input.setText("");
        for (int i = 0; i < pwdLength; i++) {
            pwdViews[i].setText("");
        }
    }

    /**
     * 设置输入完成后回调
     */
    public void setOnTextFinishListener(OnTextFinishListener listener) {
        this.listener = listener;
    }

    /**
     * 输入完成的监听类
     */
    public interface OnTextFinishListener {
        void onFinish(String str);

        void onLengthChanged(int pwdTextLength);
    }

    /**
     * 根据输入的密码的长度，按照顺序显示
     */
    public void updateViews(Editable editable) {
        // Boxes whose index is below the text length show the matching character and the rest are
        // blanked, e.g. "123" with six boxes shows 1, 2, 3 and three empty boxes. The length
        // filter keeps the length at most pwdLength, so indexing pwdViews by j stays in range.
        if (editable.length() > 0) {// 有输入
            int length = editable.length();
            for (int i = 0; i < pwdLength; i++) {
                if (i < length) {
                    for (int j = 0; j < length; j++) {
                        char c = editable.charAt(j);// 根据输入的字符生成
                        pwdViews[j].setText(String.valueOf(c));// 显示输入的字符
                    }
                } else {
                    pwdViews[i].setText("");// 清空显示
                }
            }
        } else {// 清空显示
            for (int i = 0; i < pwdLength; i++) {
                pwdViews[i].setText("");
            }
        }
    }

    /**
     * 获取输入框的内容
     * 
     * @return String
     */
    public String getPwdText() {
        String pwd = "";
        if (null != input) {
            // Until setDrawableStyle has created the input, the result stays empty.
            pwd = input.getText().toString().trim();
        }
        return pwd;
    }

    /** 将dp转化为px，用于分割线 */
    public static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel for non-negative dp, e.g. 2dp
        // at density 1.5 gives 3.5, cast to 3.
        return (int) (dp * density + 0.5f);
    }

    /** 让输入框获取焦点 */
    public void focusInput() {
        input.requestFocus();
        input.setFocusable(true);
        showSoftKeyboard(input);
    }

    /** 设置输入框的内容 */
    public void setText(CharSequence text) {
        input.setText(text);
    }

    /** 弹出软键盘 */
    public void showSoftKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED keeps the keyboard open until it is closed explicitly.
        imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
    }

    @Override
    public void setOnLongClickListener(OnLongClickListener listener) {
        // The listener is set on the inner EditText, not on this layout.
        input.setOnLongClickListener(listener);
    }
}
