/*
 * Robolectric tests drive the start, settings, feedback and about screens through real view
 * clicks, then check what each screen starts, shows or toasts. Started activities are not
 * launched; each test reads them back from the shadow's queue of started intents. Some tests build
 * the same activity a second time in one method to check state that outlives a screen, such as an
 * accepted prompt or the personalised flag. The click helper runs the main looper after each click
 * so that a second click on the same screen registers.
 */
package com.lannotor.video.peight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannotor.video.peight.activity.AboutUsActivity;
import com.lannotor.video.peight.activity.FeedbackActivity;
import com.lannotor.video.peight.activity.LauncherActivity;
import com.lannotor.video.peight.activity.PrivacyActivity;
import com.lannotor.video.peight.activity.SettingActivity;
import com.lannotor.video.peight.activity.StartActivity;
import com.lannotor.video.peight.common.AdSdkManager;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1, 11, 13 and 14: the privacy prompt, settings, feedback and about pages. */
@RunWith(RobolectricTestRunner.class)
public class PagesTest {

    /**
     * Used wherever another click on the same screen may follow; plain performClick is used where
     * the screen only has to finish afterwards.
     */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // ButterKnife's debouncing listener re-enables clicks on the next main-loop pass.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Pops the next started intent and returns its target class name, or null if nothing was
     * started; because it pops, a second call sees the following intent, not the same one.
     */
    private static String startedClass(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void firstStartPromptsOnceThenGoesStraightToLauncher() {
        // setup() runs create, start and resume, and the prompt must already be showing after it,
        // with nothing started and the screen still open.
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertFalse(start.isFinishing());
        assertNull(startedClass(start));

        // Agreeing must close the prompt, start LauncherActivity and finish the start screen, all
        // within the click.
        prompt.findViewById(R.id.privacyAgree).performClick();
        assertFalse(prompt.isShowing());
        assertEquals(LauncherActivity.class.getName(), startedClass(start));
        assertTrue(start.isFinishing());

        // The shown-dialog count stays at one, so the second start shows no prompt and goes
        // straight to the launcher: the acceptance was stored.
        StartActivity again = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals(LauncherActivity.class.getName(), startedClass(again));
        assertTrue(again.isFinishing());
    }

    @Test
    public void declineFinishesWithoutLauncherAndAsksAgainNextTime() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Declining finishes the start screen without queuing any intent.
        ShadowDialog.getLatestDialog().findViewById(R.id.privacyDisagree).performClick();
        assertTrue(start.isFinishing());
        assertNull(startedClass(start));

        // A count of two means the prompt is shown again and the screen stays open waiting for an
        // answer, so a refusal is not remembered.
        StartActivity again = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        assertFalse(again.isFinishing());
    }

    @Test
    public void settingsRowsOpenAgreementPolicyAndFeedback() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The title is read through the inner top bar of the QMUI layout.
        assertEquals("个人中心", ((QMUITopBarLayout) settings.findViewById(R.id.topBar)).getTopBar().getTitle().toString());

        // Both this row and the privacy row open PrivacyActivity; only the int extra "type" tells
        // them apart, 1 here and 0 for the privacy row, with -1 returned if the extra is missing.
        click(settings, R.id.policy);
        Intent agreement = shadowOf(settings).getNextStartedActivity();
        assertEquals(PrivacyActivity.class.getName(), agreement.getComponent().getClassName());
        assertEquals(1, agreement.getIntExtra("type", -1));

        click(settings, R.id.layoutPrivacy);
        Intent policy = shadowOf(settings).getNextStartedActivity();
        assertEquals(PrivacyActivity.class.getName(), policy.getComponent().getClassName());
        assertEquals(0, policy.getIntExtra("type", -1));

        // The feedback row is checked only for the class it starts.
        click(settings, R.id.feedback);
        assertEquals(FeedbackActivity.class.getName(), startedClass(settings));
    }

    @Test
    public void personalisedToggleOnVivoFlipsIconFlagAndToast() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Asserting the channel resource first makes a build with another channel fail here rather
        // than at the toggle checks below.
        assertEquals("vivo", settings.getString(R.string.channel));
        ImageView toggle = settings.findViewById(R.id.qib_user_notice);
        assertEquals(View.VISIBLE, toggle.getVisibility());
        // The starting value is read, not assumed, so the test holds whichever way the stored flag
        // is set when it begins; every later check is relative to before.
        boolean before = AdSdkManager.isPersonalizedEnabled();
        // getCreatedFromResId gives the resource id the drawable was loaded from, compared with
        // the icon that matches the flag.
        assertEquals(icon(before), shadowOf(toggle.getDrawable()).getCreatedFromResId());

        click(settings, R.id.qib_user_notice);
        assertEquals(!before, AdSdkManager.isPersonalizedEnabled());
        assertEquals(icon(!before), shadowOf(toggle.getDrawable()).getCreatedFromResId());
        // The toast names the new state: if before was true the click switched it off, and the
        // other way round.
        assertEquals(before ? "个性化推荐已关闭" : "个性化推荐已开启", ShadowToast.getTextOfLatestToast());

        // The stored flag is read back when the screen opens again.
        SettingActivity reopened = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ImageView toggle2 = reopened.findViewById(R.id.qib_user_notice);
        assertEquals(icon(!before), shadowOf(toggle2.getDrawable()).getCreatedFromResId());

        // The second click restores the starting flag, icon and opposite toast, which also leaves
        // the flag as the test found it.
        click(reopened, R.id.qib_user_notice);
        assertEquals(before, AdSdkManager.isPersonalizedEnabled());
        assertEquals(icon(before), shadowOf(toggle2.getDrawable()).getCreatedFromResId());
        assertEquals(before ? "个性化推荐已开启" : "个性化推荐已关闭", ShadowToast.getTextOfLatestToast());
    }

    /**
     * true maps to the open icon, false to the closed one.
     */
    private static int icon(boolean on) {
        return on ? R.mipmap.icon_set_notice_open : R.mipmap.icon_set_notice_close;
    }

    @Test
    public void feedbackNeedsTextInOneOfTheFields() {
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // With both fields empty, submit shows the no-input toast and the screen stays open.
        click(feedback, R.id.btnSubmit);
        assertEquals("未输入内容", ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());

        ((EditText) feedback.findViewById(R.id.etContent)).setText("   ");
        ((EditText) feedback.findViewById(R.id.etContent1)).setText(" ");
        // Whitespace-only text in both fields still counts as no input; the toast count of two
        // proves a new toast was shown, not the first one read again.
        click(feedback, R.id.btnSubmit);
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("未输入内容", ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());

        ((EditText) feedback.findViewById(R.id.etContent1)).setText("13800000000");
        // Text in just the second field is enough: the success toast appears and the screen
        // finishes.
        click(feedback, R.id.btnSubmit);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void feedbackBackArrowCloses() {
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // No looper idle is needed since only the finishing state is checked.
        feedback.findViewById(R.id.tui).performClick();
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void aboutShowsTitleAndVersion() {
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        QMUITopBarLayout topBar = about.findViewById(R.id.topBar);
        assertEquals("关于我们", topBar.getTopBar().getTitle().toString());
        // The version label text is compared exactly.
        assertEquals("V1.1", ((TextView) about.findViewById(R.id.tvAppVersion)).getText().toString());
    }
}
