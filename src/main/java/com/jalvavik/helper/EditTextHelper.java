/*
 * Attaches input-shaping behaviour to Android EditText fields in three ways. TextWatchers rewrite
 * the Editable after each edit: space grouping, character, byte and decimal-place limits, and
 * numeric maximums. InputFilters appended to the field's filter chain drop or uppercase typed
 * text. Focus listeners restore a minimum value or swap the hint. Watchers that rewrite the text
 * they watch guard against their own re-entry, with an updating flag or a lastText comparison,
 * because each replace or setText fires them again. Static helpers format or strip grouped strings
 * outside any view, while several setup methods are instance methods and need a helper object.
 */
package com.jalvavik.helper;

import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.jalvavik.display.LogUtils;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 输入框帮助类，添加事件监听实现特定需求
 */
public class EditTextHelper {

    /**
     * Values for the format argument; formatGroupedWith acts only on FORMAT_GROUP_3 and returns
     * the stripped string for the others.
     */
    public final static int FORMAT_BANK_CARD = 1; //号码段分隔符: " "
    public final static int FORMAT_PHONE = 3; //号码段分隔符: " "
    public final static int FORMAT_GROUP_3 = 2; //以空格分隔，首段三个字符，其后每四个字符


    /**
     * 用空格分隔字符串
     */
    public void addGroupSpacing(final EditText editText , final int format){
        editText.addTextChangedListener(new TextWatcher() {
            // State is per watcher: updating blocks the nested afterTextChanged call caused by
            // s.replace, and buffer is reused across edits instead of being reallocated.
            private boolean updating;
            private StringBuffer buffer = new StringBuffer();

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (updating)
                    return;
                final int len = s.length();
                // An empty field needs no grouping, so deleting the last character leaves the
                // cursor alone.
                if (len == 0)
                    return;
                buffer.setLength(0);
                String str = s.toString();
                // The cursor is read on the old spaced text; below it is compared with each
                // inserted space's index plus one, to spot a cursor that sits just after the
                // character the new space pushes right.
                int selection = editText.getSelectionEnd();
                boolean selectionAdditional = false;
                buffer.append(str.replace(" ", ""));
                switch (format) {
                    case FORMAT_BANK_CARD:
                        for (int i = 0; i < buffer.length(); i++) {
                            // Inserting at indices 4, 9, 14 while the loop scans the growing
                            // buffer yields groups of four: 12345678 becomes 1234 5678. If the
                            // fifth digit was just typed, the cursor was at 5, which equals 4 + 1,
                            // so it is later moved to 6, past the new space.
                            if (i % 5 == 4) {
                                buffer.insert(i, ' ');
                                if (selection == i + 1) {
                                    selectionAdditional = true;
                                }
                            }
                        }
                        break;
                    case FORMAT_GROUP_3:
                        for (int i = 0; i < buffer.length(); i++) {
                            // Indices 3, 8, 13 give a three-character first group, then groups of
                            // four: 1234567 becomes 123 4567.
                            if (i % 5 == 3) {
                                buffer.insert(i, ' ');
                                if (selection == i + 1) {
                                    selectionAdditional = true;
                                }
                            }
                        }
                        break;
                    case FORMAT_PHONE:
                        for (int i = 0; i < buffer.length(); i++) {
                            // Spaces at 3 and 8 split an 11-digit number 3-4-4, so 13812345678
                            // becomes 138 1234 5678. Beyond index 11 the i % 5 == 3 rule adds a
                            // space at 13, 18 and so on, so each later group holds four
                            // characters.
                            if (i == 3){//手机号第三位后加空格
                                buffer.insert(i, ' ');
                                if (selection == i + 1) {
                                    selectionAdditional = true;
                                }
                            }else if(i == 8){//手机号第七位后加空格
                                buffer.insert(i, ' ');
                                if (selection == i + 1) {
                                    selectionAdditional = true;
                                }
                            }else if(i > 11){//手机号加密显示，12位以后每五位加一个空格
                                if (i % 5 == 3) {
                                    buffer.insert(i, ' ');
                                    if (selection == i + 1) {
                                        selectionAdditional = true;
                                    }
                                }
                            }

                        }
                        break;
                    default:
                        // Any other format value groups in fours, like FORMAT_BANK_CARD.
                        for (int i = 0; i < buffer.length(); i++) {
                            if (i % 5 == 4) {
                                buffer.insert(i, ' ');
                                if (selection == i + 1) {
                                    selectionAdditional = true;
                                }
                            }
                        }
                        break;
                }
                String formatedText = buffer.toString();
                // The Editable is rewritten only when grouping changed the text, so a stable text
                // causes no further change events.
                if (!TextUtils.equals(formatedText, str)) {
                    // updating must be set before replace, because replace fires this watcher
                    // again and the nested call would otherwise regroup the text a second time.
                    updating = true;
                    s.replace(0, s.length(), formatedText);
                    final int newLen = formatedText.length();
                    // The extra cursor step applies only when the text did not shrink, so a
                    // deletion that removed a space does not push the cursor forward.
                    if (newLen >= len) {
                        if (selectionAdditional) {
                            selection++;
                        }
                    }

                    try {
                        // Clamping keeps the index within the new length; the catch covers any
                        // other failure of setSelection.
                        if(selection > newLen){
                            selection = newLen;
                        }
                        editText.setSelection(selection);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    updating = false;
                }
            }
        });
    }

    /**
     * 去除字符串中的空格
     */
    public static String removeSpaces(String str){
        return str.replace(" ","");
    }

    /**
     * 用空格分组分隔字符串
     */
    public static String formatGrouped(final String string , final int format){
        return formatGroupedWith(string , format , " ");
    }

    /**
     * Strips every occurrence of separator, then, for FORMAT_GROUP_3 only, re-inserts it at
     * indices 3, 8, 13. With a single space, 1234567 becomes 123 4567. Null input returns an empty
     * string.
     */
    public static String formatGroupedWith(final String string , final int format, final String separator){
        String str = "";
        if(string == null){
            str = "";
            return str;
        }else {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(string.replace(separator,""));
            switch (format) {
                case FORMAT_GROUP_3:
                    for (int i = 0; i < stringBuilder.length(); i++) {
                        if (i % 5 == 3) {
                            stringBuilder.insert(i, separator);
                        }
                    }
                    break;
                default:
                    break;
            }
            str = stringBuilder.toString();
            return str;
        }
    }

    /**
     * 输入框最大字符限制
     */
    public static TextWatcher addMaxLengthWatcher(final EditText editText, final int maxLength){
        TextWatcher textWatcher  = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Runs on every change. If the field holds more than maxLength characters, the
                // text is cut to the first maxLength and the cursor is put at the end. The setText
                // call re-enters here but then passes the length check. The watcher is returned so
                // the caller can remove it later.
                try {
                    String str = editText.getText().toString();
                    if (str.length() > maxLength) {
                        editText.setText(str.substring(0, maxLength));
                        editText.setSelection(maxLength);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        editText.addTextChangedListener(textWatcher);
        return textWatcher;
    }

    /**
     * 输入框最大字节数限制
     */
    public static TextWatcher addMaxBytesWatcher(final EditText editText, final int maxBytes, final String charset
    ){
        TextWatcher textWatcher  = new  TextWatcher () {
            // Holds the last string seen, so the call fired by this watcher's own setText, which
            // carries the same string, is ignored.
            private String lastText;
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (s == null) {
                    return;
                }
                String addedStr = s.toString();
                if (addedStr.equals(lastText)) {
                    return;
                }
                lastText = addedStr;
                // count is the number of inserted characters; a pure deletion only lowers the byte
                // count, so it is not checked.
                if(count <= 0){
                    return;
                }
                try {
                    if (maxBytes > 0) { // 限制最大字节数
                        int index = count;
                        // Drops characters one at a time from the end of the inserted run (start
                        // to start + count) until the byte length in charset fits. Example, UTF-8
                        // with maxBytes 4, the field holds ab and 中文 is pasted at 2: ab中文 is 8
                        // bytes, ab中 is 5 and ab is 2, so the field becomes ab with the cursor at
                        // 2.
                        while (true) {
                            String haveStr = addedStr.substring(0, start + index)
                                    + addedStr.substring(start + count);
                            // An unknown charset name makes getBytes throw
                            // UnsupportedEncodingException; the catch below then leaves the text
                            // as typed.
                            int length = haveStr.getBytes(charset).length;
                            if (length > maxBytes && index > 0) {
                                index--; // 去掉新输入的内容中的最后一个字符
                            } else {
                                if (length > maxBytes) {
                                    index--;
                                }
                                // setText is skipped when nothing was cut, avoiding an extra
                                // change event.
                                if ( !haveStr.equals(addedStr)) {
                                    editText.setText(haveStr);
                                    editText.setSelection(index + start);
                                }
                                break;
                            }
                        }
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {}
        } ;
        editText.addTextChangedListener(textWatcher);
        return textWatcher;
    }

    /**
     * 只允许输入数字
     */
    public static void setDigitsOnly(EditText editText) {
        addRegexFilter(editText, "[^0-9]");
    }

    /**
     * 只允许输入大小写和数字
     */
    public static void setAlphanumericOnly(EditText editText) {
        addRegexFilter(editText, "[^a-zA-Z0-9]");
    }

    /**
     * 只允许输入中文、大小写、空格、下划线、连接符和数字
     */
    public static void setChineseAlphanumericOnly(EditText editText) {
        addRegexFilter(editText, "[^a-zA-Z\\d\u4E00-\u9FA5 _-]");
    }


    /**
     * Each caller passes a negated character class, so find() succeeds when the inserted text
     * holds any disallowed character. That insertion is then rejected whole by returning an empty
     * string; otherwise it is kept as typed. The pattern runs on the whole source, not only the
     * start to end range.
     */
    public static void addRegexFilter(EditText editText, final String regex){
        final Pattern pattern = Pattern.compile(regex);
        InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if (!TextUtils.isEmpty(source) && pattern.matcher(source).find()) {
                    return "";
                }
                return source;
            }
        };
        addInputFilter(editText, filter);
    }

    /**只允许输入ASCII可打印字符（不含空格），只检查输入的第一个字符
     */
    @Deprecated
    public static void setAsciiPrintableOnly(EditText editText) {
        InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if (!TextUtils.isEmpty(source)) {
                    char c = source.charAt(0);
                    // The whole source is kept if its first character lies in 0x21 to 0x7E; later
                    // characters of a multi-character insertion are not examined.
                    if ((c >= 0x21 && c <= 0x7E)) return source;
                }
                return "";
            }
        };
        addInputFilter(editText, filter);
    }

    /**小写转大写, 只允许大小写和数字 */
    public static void setUpperAlphanumeric(EditText editText) {
        final Pattern pattern = Pattern.compile("[^a-zA-Z0-9]");
        InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // An insertion with any non-alphanumeric character is rejected; accepted text is
                // returned uppercased, so typing a yields A.
                if (!TextUtils.isEmpty(source) && pattern.matcher(source).find()) {
                    return "";
                }else{
                    return source.toString().toUpperCase();
                }
            }
        };
        addInputFilter(editText, filter);
    }

    /**添加输入过滤器 */
    public static void addInputFilter(EditText editText, InputFilter filter) {
        // Appends rather than replaces, so filters already on the field, such as a length limit,
        // keep running, in array order before this one.
        InputFilter[] oldFilters = editText.getFilters();
        int oldLen = oldFilters != null ? oldFilters.length : 0;
        InputFilter[] newFilters = new InputFilter[oldLen + 1];
        if (oldFilters != null) {
            System.arraycopy(oldFilters, 0, newFilters, 0, oldLen);
        }
        newFilters[newFilters.length - 1] = filter;
        editText.setFilters(newFilters);
    }

    /**
     * 输入框字节数限制
     */
    public void addByteLimitWatcher(final EditText editText, final int maxBytes){
        editText.addTextChangedListener(new TextWatcher(){
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the whole field rather than only the change. When it exceeds maxBytes in
                // the platform default charset, it is cut by truncateToBytes and the earlier
                // cursor position is restored, clamped to the new length.
                Editable editable = editText.getText();
                String text = editable.toString();
                if(text.getBytes().length > maxBytes){
                    int selEndIndex = Selection.getSelectionEnd(editable);
                    String str = text;
                    //按最大字节数截取字符串
                    String newStr = truncateToBytes(str,maxBytes);
                    editText.setText(newStr);
                    editable = editText.getText();

                    int newLen = editable.length();
                    //如果达到最大字符数字，再append文字，判断光标位置是否大于当前字符串的长度，如果大于，将光标移至最后
                    if(selEndIndex > newLen){
                        selEndIndex = editable.length();
                    }
                    Selection.setSelection(editable, selEndIndex);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });
    }

    /**
     * 按照最大字节截取字符串
     * @param text 字符串
     * @param maxBytes 字符最大字节
     */
    private String truncateToBytes(String text, int maxBytes){
        try {
            if(text != null){
                if(text.getBytes("utf-8").length > maxBytes ){
                    int count = 0;
                    char[] chars = text.toCharArray();
                    // Estimates UTF-8 size per char: 1 byte up to 127, 2 up to 0x7FF, otherwise 3,
                    // with each half of a surrogate pair also counted as 3. It returns the prefix
                    // before the first char that pushes the total past maxBytes: for ab中文 with
                    // maxBytes 5 the running totals are 1, 2, 5, 8, so ab中 is returned. Null text,
                    // or text within the limit, is returned unchanged.
                    for(int i = 0, len = chars.length; i < len; i++){
                        char temp = chars[i];
                        if(temp >= 0 && temp <= 127){
                            count += 1;
                        }else if(temp >= 0x80 && temp <=0x7FF){
                            count +=2;
                        }else{
                            count += 3;
                        }
                        if(count > maxBytes){
                            return String.valueOf(chars, 0, i);
                        }
                    }
                    return "";
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return text;
    }

    /**
     * 规定小数位数
     */
    public void addDecimalPlacesWatcher(EditText editText,int decimalplaces){
        DecimalPlacesWatcher watcher = new DecimalPlacesWatcher(editText, decimalplaces);
        editText.addTextChangedListener(watcher);
    }
    /**
     * Keeps at most mAfterDecimalPlaces digits after the first dot, turns a lone dot into 0., and
     * collapses a leading 0 that is not followed by a dot to 0. lastText skips the re-entrant call
     * made by s.replace.
     */
    private class DecimalPlacesWatcher implements TextWatcher {
        private EditText mEditText;
        private String lastText;
        private int mAfterDecimalPlaces;

        public DecimalPlacesWatcher(EditText editText, int decimaplaces) {
            mEditText = editText;
            mAfterDecimalPlaces = decimaplaces;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String text = s.toString();
            if (text.equals(lastText)) {
                return;
            }

            lastText = text;

            String convertText = text;
            if (convertText.contains(".")){
                // Example with 2 places: 3.14159 has its dot at 1 and 5 digits after it, so it is
                // cut to substring(0, 4), which is 3.14.
                if((s.length() - 1 - convertText.indexOf(".")) > mAfterDecimalPlaces){
                    convertText = convertText.substring(0, convertText.indexOf(".") + mAfterDecimalPlaces + 1);
                }
            }

            // 无效的内容
            if (text.substring(0).equals(".")) {
                convertText = "0.";
            }
            // This check reads the original text, so it overrides the truncation above: 05 and 00
            // become 0, while 0.5 is kept.
            if (text.startsWith("0") && text.length() > 1) {
                if (!text.substring(1, 2).equals(".")) {
                    convertText = "0";
                }
            }
            if (!text.equals(convertText)) {
                s.replace(0, s.length(), convertText);
                mEditText.setSelection(convertText.length());
            }
        }
    }

    /**
     * 输入框 最大值 watcher
     *
     * @param editText 输入框
     * @param maxValue 输入最大值
     */
    public TextWatcher addMaxValueWatcher(EditText editText, double maxValue) {
        TextWatcher watcher = new MaxValueWatcher(editText, maxValue, "0.00");
        editText.addTextChangedListener(watcher);
        return watcher;
    }
    private class MaxValueWatcher implements TextWatcher {
        private EditText mEditText;
        private double mMaxValue;
        private DecimalFormat format;
        private String lastText;

        public MaxValueWatcher(EditText editText, double maxValue, String formatParam) {
            mEditText = editText;
            mMaxValue = maxValue;
            // US symbols keep the dot as decimal separator on any device locale, so the written
            // maximum stays parseable by Double.valueOf; with the 0.00 pattern a maximum of 99.5
            // is written as 99.50.
            format = new DecimalFormat(formatParam, DecimalFormatSymbols.getInstance(Locale.US));
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String text = s.toString();
            if (text.equals(lastText)) {
                return;
            }

            lastText = text;

            // 类型转换，防止crash
            try {
                String convertStr = text.trim();
                double result = 0;
                // Empty text and the partial inputs . and 0. count as 0, so they are never
                // clamped. Other unparsable text, such as a lone minus sign, throws and is only
                // logged by the catch below.
                if(convertStr.length() == 0){
                    result = 0;
                }else{
                    if (convertStr.equals(".")) {
                        result = 0;
                    }else if(convertStr.equals("0.")){
                        result = 0;
                    } else {
                        result = Double.valueOf(text);
                    }
                }

                // 超出最大值
                if (result > mMaxValue) {
                    // The whole text is replaced by the formatted maximum and the cursor moved to
                    // the end; the re-entrant call this causes is checked against lastText.
                    String maxValText = format.format(mMaxValue);
                    s.replace(0, s.length(), maxValText);
                    mEditText.setSelection(maxValText.length());
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.info("数值类型转换异常1:" + s);
            }
        }
    }

    /**
     * 输入框 最大值 watcher
     *
     * @param editText 输入框
     * @param maxVal 输入最大值
     */
    public TextWatcher addMaxIntWatcher(EditText editText, int maxVal) {
        TextWatcher watcher = new MaxIntWatcher(editText, maxVal);
        editText.addTextChangedListener(watcher);
        return watcher;
    }
    private class MaxIntWatcher implements TextWatcher {
        private String lastText;
        private EditText mEditText;
        private int mMaxValue;

        public MaxIntWatcher(EditText editText, int maxValue) {
            mEditText = editText;
            mMaxValue = maxValue;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            final String str = s.toString();
            if (str.equals(lastText)) {
                return;
            }

            lastText = str;

            boolean changed = false;
            // The value comes from ConvertUtils.parseInteger. A leading-zero string longer than
            // one character is rewritten as the decimal form of that value before any maximum
            // check. The replace then re-enters with new text that differs from lastText, and that
            // pass applies the maximum.
            int value = ConvertUtils.parseInteger(str);
            if (str.length() > 1 && str.charAt(0) == '0') {
                // 去掉前导零
                changed = true;
            } else if (value > mMaxValue) {
                // 超出最大值
                value = mMaxValue;
                changed = true;
            }

            if (changed) {
                String valueAsStr = "" + value;
                s.replace(0, s.length(), valueAsStr);
                mEditText.setSelection(valueAsStr.length());
            }
        }
    }

    /**
     * 输入框失去焦点时，恢复为最小值
     *
     * @param editText 输入框
     * @param minValue 最小值
     */
    public void setMinValueOnFocusLost(EditText editText, double minValue) {
        // US symbols give a dot separator, so a minValue of 1 is written as 1.00.
        DecimalFormat format = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
        // A view holds one focus listener, so this replaces any earlier one, including the one
        // toggleHintOnFocus sets on the same field.
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    String text = editText.getText().toString().trim();
                    double result = 0;
                    // Empty, . and 0. count as 0 and are raised to minValue when it is positive;
                    // unparsable text returns early and leaves the field unchanged.
                    if (text.length() == 0) {
                        result = 0;
                    }else if (text.length() == 0){
                        result = 0;
                    }else if (text.equals(".")) {
                        result = 0;
                    }else if (text.equals("0.")) {
                        result = 0;
                    } else {
                        try {
                            result = Double.valueOf(editText.getText().toString());
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                            return;
                        }
                    }
                    if (result < minValue) {
                        String minValText = format.format(minValue);
                        editText.setText(minValText);
                        editText.setSelection(minValText.length());
                    }
                }
            }
        });
    }

    /**
     * 切换输入框提示内容
     *
     * @param editText 输入框
     */
    public void toggleHintOnFocus(EditText editText) {
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The hint is parked in the view's tag while the field is focused and restored
                // from it on focus loss. The field must have a hint when focus arrives and must
                // gain focus before it loses it, and its tag is overwritten.
                final EditText et = (EditText) v;
                if (!hasFocus) {
                    et.setHint(et.getTag().toString());
                } else {
                    et.setTag(et.getHint().toString());
                    et.setHint("");
                }
            }
        });
    }
}
