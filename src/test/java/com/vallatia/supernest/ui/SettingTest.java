/*
 * Tests the settings flow across four screens. Robolectric records each started intent instead of
 * launching it, so each test checks the recorded intent's target class or starts the next screen
 * from it. The language test depends on its order of steps: it picks the current language, then
 * picks Chinese, then re-initialises the language utility as a restart would.
 */
package com.vallatia.supernest.ui;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.vallatia.supernest.AppTestBase;
import com.vallatia.supernest.R;
import com.vallatia.supernest.ui.activity.AboutActivity;
import com.vallatia.supernest.ui.activity.LanguageSwitchActivity;
import com.vallatia.supernest.ui.activity.MainActivity;
import com.vallatia.supernest.ui.activity.NodeSettingActivity;
import com.vallatia.supernest.ui.activity.SettingActivity;
import com.vallatia.supernest.utils.language.MultiLanguageUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingTest extends AppTestBase {

    /** J55: the wallet tab's settings icon opens the menu, which shows the language in use and opens the language, about and node screens. */
    @Test
    public void settingsMenuShowsLanguageAndOpensItsScreens() throws Exception {
        importWallet("dev1", DEV1_KEY);
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.bottom_wallet).performClick();
        main.findViewById(R.id.iv_setting).performClick();
        // The icon click only records an intent; starting SettingActivity from that same intent
        // keeps any extras the main screen put on it.
        SettingActivity setting = start(SettingActivity.class, shadowOf(main).getNextStartedActivity());
        // English is expected here because no other language has been chosen yet in this test.
        assertEquals("English", ((TextView) setting.findViewById(R.id.language_type)).getText().toString());
        setting.findViewById(R.id.language_switch).performClick();
        assertEquals(LanguageSwitchActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
        setting.findViewById(R.id.rl_about).performClick();
        assertEquals(AboutActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
        setting.findViewById(R.id.rl_node_setting).performClick();
        assertEquals(NodeSettingActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
    }

    /** J56: choosing Chinese restarts the app on the main screen in Chinese, and the choice outlives a restart; the current language just closes. */
    @Test
    public void switchesLanguageAndKeepsItAfterRestart() {
        // The first screen checks the no-op case: English is already current, so its checkmark
        // shows.
        LanguageSwitchActivity same = start(LanguageSwitchActivity.class);
        assertTrue(same.findViewById(R.id.iv_english).isShown());
        same.findViewById(R.id.english).performClick();
        // Picking the current language only finishes the screen; the null next intent proves
        // nothing was restarted.
        assertTrue(same.isFinishing());
        assertNull(shadowOf(same).getNextStartedActivity());

        LanguageSwitchActivity lang = start(LanguageSwitchActivity.class);
        lang.findViewById(R.id.simplified_chinese).performClick();
        Intent restart = shadowOf(lang).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // Compared with equality, so the restart intent must carry exactly these two flags, which
        // clear the old task and its activities.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());

        MultiLanguageUtil.init(RuntimeEnvironment.getApplication()); // the app starting again reads the saved choice
        SettingActivity setting = start(SettingActivity.class);
        // Both the language label and the toolbar title are checked, so the saved choice must
        // affect the settings line and the loaded strings.
        assertEquals("简体中文", ((TextView) setting.findViewById(R.id.language_type)).getText().toString());
        assertEquals("设置", ((Toolbar) setting.findViewById(R.id.toolbar)).getTitle().toString());
    }

    /** J57: about shows the app version, and a long press on each contact line copies that line. */
    @Test
    public void aboutShowsVersionAndCopiesContacts() {
        AboutActivity about = start(AboutActivity.class);
        assertEquals("V 1.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
        ClipboardManager clipboard = (ClipboardManager) about.getSystemService(Context.CLIPBOARD_SERVICE);
        for (int id : new int[]{R.id.tv_website, R.id.tv_email, R.id.tv_twitter, R.id.tv_telegram, R.id.tv_wechat}) {
            TextView line = about.findViewById(id);
            // True only if a long-click listener consumed the press, so each contact line must
            // have one.
            assertTrue(line.performLongClick());
            // The copy and its snackbar happen on the main looper, so it is drained before the
            // clipboard is read.
            idle();
            assertEquals(line.getText().toString(), clipboard.getText().toString());
        }
        // After the loop only the latest snackbar is checked, the one from the last long press.
        TextView snack = about.findViewById(android.support.design.R.id.snackbar_text);
        assertEquals("Copied", snack.getText().toString());
    }
}
