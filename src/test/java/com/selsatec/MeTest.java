package com.selsatec;

import android.app.Activity;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.widget.EditText;
import android.widget.TextView;

import com.selsatec.app.R;
import com.selsatec.ui.ForgetPassWord;
import com.selsatec.ui.ResetPassWord;
import com.selsatec.ui.frame.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class MeTest extends AppTest {

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void changePasswordWithVerificationCodeThenLogInAgain() {
        login();
        Activity forget = Robolectric.buildActivity(ForgetPassWord.class,
                new Intent().putExtra("from", "more")).setup().get();
        assertEquals("reader@example.com", ((TextView) forget.findViewById(R.id.email_edit)).getText().toString());
        forget.findViewById(R.id.get_code_button).performClick();
        waitFor(() -> "验证码已发送".equals(lastToast()));
        String code = server.data.get("verifyCode:reader@example.com").getAsString();

        type(forget, R.id.code_edit, code.equals("000000") ? "111111" : "000000");
        forget.findViewById(R.id.btnCode).performClick();
        waitFor(() -> "验证码错误".equals(lastToast()));

        type(forget, R.id.code_edit, code);
        forget.findViewById(R.id.btnCode).performClick();
        Activity reset = follow(forget);
        assertTrue(reset instanceof ResetPassWord);
        type(reset, R.id.new_pass_edit, "abcdef");
        type(reset, R.id.new_pass_confirm_edit, "abcdef");
        reset.findViewById(R.id.sure_button).performClick();
        Intent loginAgain = nextStarted(reset);
        assertEquals(LoginActivity.class.getName(), loginAgain.getComponent().getClassName());
        assertTrue((loginAgain.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertNull(user().getUid());

        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.uid, "reader@example.com");
        type(login, R.id.password, "123456");
        login.findViewById(R.id.sign_in_button).performClick();
        waitFor(() -> "user/pwd not find".equals(lastToast()));
        login("reader@example.com", "abcdef");
        assertEquals("reader@example.com", user().getUid());
    }

    @Test
    public void settingsAreKept() {
        PreferenceActivity setting = Robolectric.buildActivity(com.selsatec.ui.Setting.class).setup().get();
        CheckBoxPreference sound = (CheckBoxPreference) setting.findPreference("sound");
        assertTrue(ac.isAppSound());
        sound.setChecked(false);
        assertFalse(ac.isAppSound());
    }
}
