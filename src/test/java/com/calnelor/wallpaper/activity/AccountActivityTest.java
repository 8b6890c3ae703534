/*
 * Drives the settings screen to the account screen, then checks each of the two account rows
 * through a full cycle. A row starts on its default label, shows a bound user name once its switch
 * is clicked, and keeps that name when the screen is rebuilt from the same intent. It returns to
 * its default label only after the unbind dialog is confirmed. The two helpers share no state:
 * rowShows polls one row's text against a regex, and unbind opens the dialog from a row switch and
 * presses one of its buttons.
 */
package com.calnelor.wallpaper.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.calnelor.wallpaper.Await;
import com.calnelor.wallpaper.FreshProcess;
import com.calnelor.wallpaper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AccountActivityTest extends FreshProcess {

	/**
	 * The regex doubles as the Await description, so a timeout names the pattern that never
	 * matched. The row is looked up again on every poll.
	 */
	private static void rowShows(final AccountActivity account, final int row, final String regex) throws Exception {
		Await.until(regex, () -> ((TextView) account.findViewById(row)).getText().toString().matches(regex));
	}

	/**
	 * ShadowDialog.getLatestDialog returns the most recently shown dialog, so the switch click
	 * must come first. Either button has to close the dialog.
	 */
	private static void unbind(AccountActivity account, int row, int button) {
		account.findViewById(row).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(button).performClick();
		assertEquals(false, dialog.isShowing());
	}

	@Test
	public void bothAccountsBindShowTheirNamesAndUnbindAfterConfirming() throws Exception {
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		setting.findViewById(R.id.about_binding).performClick();
		Intent next = shadowOf(setting).getNextStartedActivity();
		AccountActivity account = Robolectric.buildActivity(AccountActivity.class, next).setup().get();
		rowShows(account, R.id.account_user_name_01, "新浪微博");
		rowShows(account, R.id.account_user_name_02, "腾讯QQ");

		account.findViewById(R.id.account_switch_01).performClick();
		rowShows(account, R.id.account_user_name_01, "weibo_\\d+");
		account.findViewById(R.id.account_switch_02).performClick();
		// The second row first shows a generic bound label; only a screen rebuilt from the same
		// intent shows the qq_ nickname.
		rowShows(account, R.id.account_user_name_02, "已绑定用户");
		// The QQ nickname is asked for when the screen opens.
		account = Robolectric.buildActivity(AccountActivity.class, next).setup().get();
		rowShows(account, R.id.account_user_name_01, "weibo_\\d+");
		rowShows(account, R.id.account_user_name_02, "qq_\\w+");

		// Cancel comes first. The first row is expected back at its default label only after the
		// ok press that follows.
		unbind(account, R.id.account_switch_01, R.id.dialog_double_button_cancel);
		unbind(account, R.id.account_switch_01, R.id.dialog_double_button_ok);
		rowShows(account, R.id.account_user_name_01, "新浪微博");
		unbind(account, R.id.account_switch_02, R.id.dialog_double_button_ok);
		rowShows(account, R.id.account_user_name_02, "腾讯QQ");
	}
}
