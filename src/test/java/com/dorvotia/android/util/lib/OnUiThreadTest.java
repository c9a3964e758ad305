/*
 * Exercises OnUiThread inside Caller, a Robolectric activity that holds a tall text in a scroll
 * view and builds the dialogs the helper asks for through onCreateDialog. Each test starts a fresh
 * Caller, drives one feature through public calls, then reads the result from the views, from
 * Robolectric's shadows of dialogs, toasts, logs and started activities, and from the activity's
 * own preferences. Saves run on background threads, so a test joins each named thread before it
 * reads preferences or ends. A second OnUiThread built on the same activity checks that saved
 * values come back. Dialog clicks go through click, which idles the main looper so posted work has
 * run before the next assertion.
 */
package com.dorvotia.android.util.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dorvotia.android.std.displays.lib.DisplaysTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OnUiThreadTest {

    /** An app's activity as the library expects it: a text in a scroll view, and its own dialogs. */
    public static class Caller extends Activity {
        /**
         * Helper under test, built on this activity; onCreateDialog also uses it to make the
         * notice for dialog id 1.
         */
        OnUiThread ui;
        /**
         * Content root; orientation measures and lays it out, and restorePrefForPageScroll is
         * expected to add its two corner views here.
         */
        RelativeLayout root;
        ScrollView sv;
        TextView tv;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Created before the views, so it exists before any dialog id 1 can be requested.
            ui = new OnUiThread(this);
            root = new RelativeLayout(this);
            sv = new ScrollView(this);
            // Without smooth scrolling, paging and scrollTo move at once, so getScrollY can be
            // read right after a touch or click.
            sv.setSmoothScrollingEnabled(false);
            tv = new TextView(this);
            // 20 sp is the baseline; the tests expect each step to scale by 1.5, so 20 becomes 30
            // and 30 shrinks back to 20.
            tv.setTextSize(20f);
            // 2000 px is far taller than the 400 px that orientation lays out, which leaves room
            // to scroll.
            tv.setHeight(2000);
            sv.addView(tv);
            root.addView(sv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            setContentView(root);
        }

        @Override
        protected Dialog onCreateDialog(int id) {
            // Id 1 yields the helper's size-change notice with this message and button text; any
            // other id, such as 7 from displayErrorAlert, yields a plain dialog reading "Error
            // dialog 7".
            return id == 1 ? ui.createDialogForTextSizeChangeLengthNotification("Long text: please wait", "Resize now")
                    : new AlertDialog.Builder(this).setMessage("Error dialog " + id).create();
        }
    }

    private static Caller caller() {
        // setupActivity runs create, start and resume, so ui and the views exist when a test
        // starts.
        return Robolectric.setupActivity(Caller.class);
    }

    private static void click(int button) {
        // Acts on the most recent dialog; idling the looper lets the work the click posts (resize,
        // scroll, toast) finish first.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static String latestMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void textSizeChangesAtOnceOrAfterTheCallersDialogAndIsRestored() throws Exception {
        Caller c = caller();
        SharedPreferences prefs = c.getPreferences(0);
        // No text views have been registered yet, so the call returns false and changes nothing.
        assertFalse(c.ui.changeTextSize(true));
        c.tv.setText("short");
        // Registers tv with notice dialog id 1 and a length of 1000; with empty preferences the 20
        // sp from onCreate stays.
        c.ui.restorePrefForTextSizeChange(prefs, new TextView[] {c.tv}, 1, 1000);
        assertEquals(20f, DisplaysTest.sp(c.tv), 0.01f);

        // Short text changes at once, 20 × 1.5 = 30, and the save runs on the thread
        // "savingNewTextSize", which must finish before the preference is read.
        assertTrue(c.ui.changeTextSize(true));
        assertEquals(30f, DisplaysTest.sp(c.tv), 0.01f);
        DisplaysTest.joinThreads("savingNewTextSize");
        assertEquals(30f, OnUiThread.getTextSizeFromSettings(prefs), 0.01f);

        // A text of 1000 characters reaches the length of 1000 given at registration, so the
        // shrink waits for the notice and the size stays 30 until the positive button shrinks it
        // to 30 / 1.5 = 20.
        c.tv.setText(new String(new char[1000]));
        assertTrue(c.ui.changeTextSize(false));
        assertEquals("Long text: please wait", latestMessage());
        assertEquals("Resize now", ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals(30f, DisplaysTest.sp(c.tv), 0.01f);
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(20f, DisplaysTest.sp(c.tv), 0.01f);
        DisplaysTest.joinThreads("savingNewTextSize");

        TextView other = new TextView(c);
        // A fresh helper on another view reads 20 from the preferences, so the confirmed shrink
        // was the last value saved.
        new OnUiThread(c).restorePrefForTextSizeChange(prefs, new TextView[] {other}, 1, 1000);
        assertEquals(20f, DisplaysTest.sp(other), 0.01f);

        // Back on the notice drops that change, and the next one still runs.
        assertTrue(c.ui.changeTextSize(false));
        ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
        ShadowLooper.idleMainLooper();
        // Short text again, so the next change runs without a notice.
        c.tv.setText("short");
        assertTrue(c.ui.changeTextSize(true));
        assertEquals(30f, DisplaysTest.sp(c.tv), 0.01f);
        DisplaysTest.joinThreads("savingNewTextSize");

        // A shrink below the minimum is refused, and "larger" still works after it.
        c.tv.setText("short");
        // Shrinking 1.2 would give 1.2 / 1.5 = 0.8; the call still returns true but leaves 1.2,
        // and larger then gives 1.2 × 1.5 = 1.8.
        c.tv.setTextSize(1.2f);
        assertTrue(c.ui.changeTextSize(false));
        assertEquals(1.2f, DisplaysTest.sp(c.tv), 0.01f);
        assertTrue(c.ui.changeTextSize(true));
        assertEquals(1.8f, DisplaysTest.sp(c.tv), 0.01f);
        DisplaysTest.joinThreads("savingNewTextSize");
    }

    /**
     * Gives the shared OnAnyThread.IT a copy of the configuration with the chosen orientation,
     * sets the text height, then measures and lays out the root at 320 × 400 so the scroll view
     * and text have current sizes before scrolling.
     */
    private static void orientation(Caller c, int orientation, int textHeight) {
        Configuration config = new Configuration(c.getResources().getConfiguration());
        config.orientation = orientation;
        OnAnyThread.IT.setConfigurationDependents(config, c);
        c.tv.setHeight(textHeight);
        c.root.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        c.root.layout(0, 0, 320, 400);
    }

    private static void bookmarkDialog(OnUiThread ui, Caller c) {
        // Opens the bookmark dialog for sv and tv; the tests check that the first text shows when
        // a bookmark exists, the second when none does, and the last appears as a toast after Set.
        ui.bookmarkOption(c.sv, c.tv, "A bookmark exists", "No bookmark yet", "No bookmark", "Bookmark saved");
    }

    @Test
    public void bookmarkSetThenGoToAfterOrientationChangeIsRescaledSavedAndRestored() throws Exception {
        Caller c = caller();
        // Portrait with a 2000 px text, bookmarked at 600.
        orientation(c, Configuration.ORIENTATION_PORTRAIT, 2000);
        c.sv.scrollTo(0, 600);
        bookmarkDialog(c.ui, c);
        assertEquals("No bookmark yet", latestMessage());
        // With no bookmark the negative (Go To) button is hidden, leaving only Set.
        assertEquals(View.GONE, ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        // Set stores 600 and the text height; both saves run on their own threads, joined below.
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Bookmark saved", ShadowToast.getTextOfLatestToast());
        DisplaysTest.joinThreads("to_save_bookmark");
        DisplaysTest.joinThreads("to_save_tvHeight");

        // Landscape with the text half as tall: Go To rescales 600 × 1000 / 2000 = 300.
        orientation(c, Configuration.ORIENTATION_LANDSCAPE, 1000);
        c.sv.scrollTo(0, 0);
        bookmarkDialog(c.ui, c);
        assertEquals("A bookmark exists", latestMessage());
        click(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(300, c.sv.getScrollY());

        DisplaysTest.joinThreads("to_save_bookmark");
        DisplaysTest.joinThreads("to_save_tvHeight");
        SharedPreferences prefs = c.getPreferences(0);
        // Go To also saves the rescaled 300, together with the orientation it now belongs to.
        assertEquals(300, prefs.getInt("bookmark", -1));
        assertEquals(Configuration.ORIENTATION_LANDSCAPE, prefs.getInt("bookmark.orientation.int", -1));

        OnUiThread restored = new OnUiThread(c);
        // A new helper loaded from preferences must scroll to the same 300 on the same layout.
        restored.restoreBookmark(prefs);
        c.sv.scrollTo(0, 0);
        bookmarkDialog(restored, c);
        click(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(300, c.sv.getScrollY());

        // The text grew: Set records the new height ratio, so Go To on the same layout stays put.
        orientation(c, Configuration.ORIENTATION_LANDSCAPE, 3000);
        // 900 of 3000 keeps the old 300 / 1000 ratio, and Set stores the new height, so Go To
        // stays at 900.
        c.sv.scrollTo(0, 900);
        bookmarkDialog(c.ui, c);
        click(DialogInterface.BUTTON_POSITIVE);
        bookmarkDialog(c.ui, c);
        click(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(900, c.sv.getScrollY());
        DisplaysTest.joinThreads("to_save_bookmark");
        DisplaysTest.joinThreads("to_save_tvHeight");
    }

    private static boolean touch(Caller c, View corner, long eventTime) {
        // A down event at (5, 5) whose down and event time are both eventTime; that time is what
        // the paging throttle compares.
        MotionEvent ev = MotionEvent.obtain(eventTime, eventTime, MotionEvent.ACTION_DOWN, 5, 5, 0);
        return c.ui.onTouch(corner, ev);
    }

    @Test
    public void pageScrollCornersPageOncePer750Millis() {
        Caller c = caller();
        // Adds two corner views after sv (top at index 1, bottom at 2), whose touches the lambda
        // routes back to ui.onTouch.
        c.ui.restorePrefForPageScroll(c.getPreferences(0), c.root, (v, ev) -> c.ui.onTouch(v, ev), c.sv);
        assertEquals(3, c.root.getChildCount());
        View top = c.root.getChildAt(1), bottom = c.root.getChildAt(2);

        // At 10000 the top corner pages down; 10500 is only 500 ms later, so it returns false and
        // leaves the scroll; 10750 is exactly 750 ms after the first and pages back to 0.
        assertTrue(touch(c, top, 10000));
        int paged = c.sv.getScrollY();
        assertTrue(paged > 0);
        assertFalse(touch(c, top, 10500));
        assertEquals(paged, c.sv.getScrollY());
        assertTrue(touch(c, bottom, 10750));
        assertEquals(0, c.sv.getScrollY());
    }

    @Test
    public void nextTextColorIsAppliedSavedAndRestored() {
        Caller c = caller();
        SharedPreferences prefs = c.getPreferences(0);
        // With empty preferences restore returns index 1 and applies rgb(51, 255, 204);
        // nextTextColor moves to index 2, rgb(255, 204, 51), shows the toast text and saves the
        // index.
        assertEquals(1, c.ui.restorePrefForTextColor(prefs, new TextView[] {c.tv}, "Text color saved"));
        assertEquals(Color.rgb(51, 255, 204), c.tv.getCurrentTextColor());
        assertEquals(2, c.ui.nextTextColor());
        assertEquals(Color.rgb(255, 204, 51), c.tv.getCurrentTextColor());
        assertEquals("Text color saved", ShadowToast.getTextOfLatestToast());

        TextView other = new TextView(c);
        // A fresh helper reads index 2 back and applies its color to the new view.
        assertEquals(2, new OnUiThread(c).restorePrefForTextColor(prefs, new TextView[] {other}, ""));
        assertEquals(Color.rgb(255, 204, 51), other.getCurrentTextColor());
        assertEquals(Color.BLUE, c.ui.getHighlightColor(-4));
    }

    @Test
    public void emailOpensAChooserWithSubjectAndText() {
        Caller c = caller();
        // The send intent sits inside a chooser, with type message/rfc822 and a subject built from
        // the app name.
        c.ui.emailOption(new String[] {"friend@help.example"}, new StringBuffer("Hello"), "Call Volume", -1);
        Intent chooser = shadowOf(c).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Written by app Call Volume on an Android device", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Hello", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("friend@help.example", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("message/rfc822", send.getType());

        // Null recipients and an empty body still start a chooser; the body becomes "No text to
        // send."
        c.ui.emailOption(null, new StringBuffer(), "Call Volume", -1);
        send = shadowOf(c).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("No text to send.", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void errorAlertShowsTheCallersDialogOrLogs() {
        Caller c = caller();
        // With id -1 no dialog is shown: the message goes to the log under a tag that carries the
        // id. With id 7 the caller's own dialog appears once the looper has run.
        c.ui.displayErrorAlert("disk full", -1);
        assertEquals("disk full", ShadowLog.getLogsForTag("OnUiThread.displayErrorAlert id=-1").get(0).msg);
        c.ui.displayErrorAlert("disk full", 7);
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("Error dialog 7", latestMessage());
    }
}
