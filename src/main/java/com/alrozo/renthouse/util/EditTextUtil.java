/*
 * Binds an EditText to a clear button and to a check on leaving the field. The button's visibility
 * follows the text length, any edit restores the colour captured at setup, and losing focus with
 * non-empty text that fails regex turns the text red and shows errorHint.
 */
package com.alrozo.renthouse.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.alrozo.renthouse.R;

/**
 * 输入框：有内容时显示清除按钮，点击清空；编辑时恢复正常字色；失去焦点时按规则校验
 */
public class EditTextUtil {

    public static void addClose(final Context context, final EditText editText, final ImageView closeIV,
                                String emptyHint, final String errorHint, final String regex) {
        // Captured once so that the red error colour can be undone on the next edit.
        final ColorStateList normalColor = editText.getTextColors();
        editText.setHint(emptyHint);
        // Set here as well as in the watcher so pre-filled text shows the button before any edit.
        closeIV.setVisibility(editText.length() > 0 ? View.VISIBLE : View.GONE);
        closeIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing triggers afterTextChanged, which hides the button and resets the
                // colour.
                editText.setText("");
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                closeIV.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
                editText.setTextColor(normalColor);
            }
        });
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String text = editText.getText().toString();
                // Empty text is never flagged; matches() needs the whole text to fit, so
                // "[0-9]{6}" rejects "1234567".
                if (!hasFocus && text.length() > 0 && !text.matches(regex)) {
                    editText.setTextColor(context.getResources().getColor(R.color.text_map_red));
                    Toast.makeText(context, errorHint, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
