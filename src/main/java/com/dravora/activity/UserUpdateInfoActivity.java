/*
 * Lets the user edit a name in a single field that is prefilled from the "content" intent extra.
 * MyInputFilter caps the text by weight: each ASCII character counts one and any other character
 * counts two, up to NAME_MAX_LENGTH. A Timer task shows the soft keyboard 200 ms after setup.
 * onPause cancels that timer and hides the keyboard, so leaving the screen quickly keeps the
 * keyboard from appearing.
 */
package com.dravora.activity;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.dravora.R;
import com.dravora.util.KeyBoardUtil;

import java.util.Timer;
import java.util.TimerTask;

public class UserUpdateInfoActivity extends BaseActivity implements View.OnClickListener {

    private ImageView clearNameImg;
    private EditText userNameEt;

    private String content;

    /**
     * Created by showMyKeyboard and cancelled in onPause; a cancelled Timer cannot schedule again,
     * so each call builds a new one.
     */
    private Timer timer;

    /**
     * A weight of 15 allows 15 ASCII characters or 7 other characters, since an eighth would make
     * 16.
     */
    private final int NAME_MAX_LENGTH = 15;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_update_intro);
        initNickNameView();
        overridePendingTransition(R.anim.enter_righttoleft, R.anim.noanim);
    }

    private void initNickNameView() {
        userNameEt = (EditText) findViewById(R.id.update_username_et);
        // The filter is installed before the prefilled text is set, so an over-long extra is
        // trimmed by it as well.
        userNameEt.setFilters(new InputFilter[] { new MyInputFilter(NAME_MAX_LENGTH) });
        clearNameImg = (ImageView) findViewById(R.id.update_username_img);
        clearNameImg.setOnClickListener(this);
        content = getIntent().getStringExtra("content");
        if (!TextUtils.isEmpty(content)) {
            userNameEt.setText(content);
        }
        showMyKeyboard();
    }

    @Override public void onClick(View view) {}

    private void goUpdateNickName() {
        KeyBoardUtil.hideKeyBoard(this);
        // Reads the current text; an empty name shows a toast and makes the field focusable, and
        // otherwise nothing further happens here.
        content = String.valueOf(userNameEt.getText());
        if (TextUtils.isEmpty(content)) {
            showToast("用户名不能为空");
            userNameEt.setFocusable(true);
        }
    }

    private void goClearName() {
        userNameEt.setText("");
        userNameEt.setFocusable(true);
    }

    @Override public void onPause() {
        super.onPause();
        if (timer != null) {
            timer.cancel();
        }
        KeyBoardUtil.hideKeyBoard(this);
    }

    private void showMyKeyboard() {
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override public void run() {
                KeyBoardUtil.showKeyboard(UserUpdateInfoActivity.this);
            }
        }, 200);
    }

    class MyInputFilter implements InputFilter {

        /**
         * The default of 20 is always replaced by the constructor argument.
         */
        private int maxLen = 20;

        public MyInputFilter(int maxLen) {
            this.maxLen = maxLen;
        }

        @Override
        public CharSequence filter(CharSequence src, int sstart, int send, Spanned dest, int dstart,
                int dend) {
            // Weighs the text that stays, skipping the replaced range; for dest "héllo" with
            // nothing replaced, the weight is 6. The loop stops once the weight passes maxLen,
            // leaving i just past the character that crossed the limit.
            int dlen = 0;
            int i = 0;
            while (dlen <= maxLen && i < dest.length()) {
                char c = dest.charAt(i++);
                // The range dstart..dend is being replaced, so it does not count.
                if (i > dstart && i <= dend) {
                    continue;
                }
                if (c < 128) {
                    dlen++;
                } else {
                    dlen += 2;
                }
            }
            if (dlen > maxLen) {
                return dest.subSequence(0, i - 1);
            }

            int slen = 0;
            int j = 0;
            // Takes source chars while the total stays within maxLen. The loop reads one char past
            // the limit, and j-- drops it. Example: dest "abc" weighs 3, and seven non-ASCII chars
            // would bring the total to 17, so six are kept for a total of 15. When dest outside the
            // replaced range already weighs 15, the result is empty and nothing is inserted.
            while (dlen + slen <= maxLen && j < src.length()) {
                char c = src.charAt(j++);
                if (c < 128) {
                    slen++;
                } else {
                    slen += 2;
                }
            }
            if (slen + dlen > maxLen) {
                j--;
            }
            // Returns the first j source characters: with an empty dest, a source of twenty "a"
            // characters yields its first 15.
            return src.subSequence(0, j);
        }
    }
}
