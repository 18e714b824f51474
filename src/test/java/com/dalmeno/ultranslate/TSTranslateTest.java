/*
 * Robolectric tests that launch the app's launcher activity and drive it through its views: typing
 * into the input, picking a case mode, and pressing the clear, copy, voice, hide and ad controls.
 * Each test calls start() before using activity or controller, since both stay null until then. A
 * test that wants a preset mode calls saveType() first, because the activity reads the stored mode
 * when it starts. The view helpers all look up ids on whichever activity start() built last.
 */
package com.dalmeno.ultranslate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.google.android.gms.ads.AdView;

@RunWith(RobolectricTestRunner.class)
public class TSTranslateTest {
	/**
	 * saveType() writes the preferences through this same application object, so the activity
	 * built by start() afterwards reads the value that was written.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private ActivityController<? extends Activity> controller;
	private Activity activity;

	// Starts the app as the launcher does: from the manifest's launcher intent.
	private void start() throws Exception {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// setup() takes the activity through create, start and resume, so its views exist once
		// this returns. A package with no launcher activity gives a null intent here and fails the
		// test.
		controller = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();
		activity = controller.get();
	}

	private EditText input() {
		return activity.findViewById(R.id.editText_input);
	}

	private String output() {
		return ((Button) activity.findViewById(R.id.button_output)).getText().toString();
	}

	private RadioButton radio(int type) {
		// Index 0, 1 and 2 map to the capitalize, UPPER and lower buttons. Any other index throws
		// ArrayIndexOutOfBoundsException.
		return activity.findViewById(new int[] {R.id.radioButton_type0, R.id.radioButton_type1, R.id.radioButton_type2}[type]);
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
	}

	private void saveType(String type) {
		// commit() writes synchronously, so the next start() already sees the stored mode.
		app.getSharedPreferences("DALMENO_TSTRANSLATE", 0).edit().putString("TSTRANSLATE_TYPE", type).commit();
	}

	@Test
	public void startShowsTheScreen() throws Exception {
		start();
		assertTrue(activity instanceof TSTranslate);
		for (int id : new int[] {R.id.imageButton_clear, R.id.imageButton_voiceInput, R.id.imageButton_hide}) {
			assertNotNull(((ImageButton) activity.findViewById(id)).getDrawable());
		}
		assertEquals("Capitalized Words", radio(0).getText().toString());
		assertEquals("UPPER", radio(1).getText().toString());
		assertEquals("lower", radio(2).getText().toString());
	}

	@Test
	public void convertsAsYouTypeInTheChosenMode() throws Exception {
		start();
		// Each entry matches the radio index. The mixed-case input shows that every mode rewrites
		// both lowercase and uppercase letters.
		String[] expected = {"Hello World", "HELLO WORLD", "hello world"};
		for (int type = 0; type < 3; type++) {
			radio(type).performClick();
			input().setText("hello wORLD");
			assertEquals(expected[type], output());
		}
		input().setText("");
		assertEquals("", output());
	}

	@Test
	public void choosingAModeSavesItAndConvertsAgain() throws Exception {
		start();
		input().setText("hello wORLD");
		radio(0).performClick();
		assertTrue(radio(0).isChecked());
		assertFalse(radio(1).isChecked() || radio(2).isChecked());
		assertEquals("Hello World", output());
		// The chosen mode is stored as the decimal string of its radio index.
		assertEquals("0", app.getSharedPreferences("DALMENO_TSTRANSLATE", 0).getString("TSTRANSLATE_TYPE", null));
	}

	@Test
	public void startChecksTheSavedModeOrUpper() throws Exception {
		start();
		// With nothing stored, the activity checks UPPER (index 1).
		assertTrue(radio(1).isChecked());
		saveType("2");
		// A second start() builds a new activity and replaces both fields. The first activity is
		// left running.
		start();
		assertTrue(radio(2).isChecked());
		input().setText("AB");
		assertEquals("ab", output());
	}

	@Test
	public void copyPutsTheOutputOnTheClipboard() throws Exception {
		start();
		input().setText("abc");
		click(R.id.button_output);
		ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("TSTranslate", clipboard.getPrimaryClip().getDescription().getLabel().toString());
		assertEquals("ABC", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals(app.getString(R.string.copy_done), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void clearEmptiesInputAndOutput() throws Exception {
		start();
		input().setText("abc");
		click(R.id.imageButton_clear);
		assertEquals("", input().getText().toString());
		assertEquals("", output());
	}

	@Test
	public void voiceInputFillsTheInput() throws Exception {
		start();
		click(R.id.imageButton_voiceInput);
		Intent asked = shadowOf(activity).getNextStartedActivity();
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.getAction());
		assertEquals(RecognizerIntent.LANGUAGE_MODEL_FREE_FORM, asked.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL));
		assertEquals(app.getString(R.string.voice_prompt), asked.getStringExtra(RecognizerIntent.EXTRA_PROMPT));
		// The recognizer returns a ranked list. The test expects the first entry, "hello wORLD",
		// in the input, and "yellow" is ignored.
		Intent said = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("hello wORLD", "yellow")));
		shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, said);
		assertEquals("hello wORLD", input().getText().toString());
		assertEquals("HELLO WORLD", output());
	}

	@Test
	public void voiceInputWithoutRecognizerOffersTheMarket() throws Exception {
		start();
		// With activity checking on, starting an intent that no installed activity handles throws.
		// The recognizer launch therefore fails, and the activity shows the download dialog.
		shadowOf(app).checkActivities(true);
		click(R.id.imageButton_voiceInput);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.download_voicesearch_msg), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The dialog is dismissed through the main looper, so the looper has to run before
		// isShowing() reflects the click.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertNull(shadowOf(activity).getNextStartedActivity());

		click(R.id.imageButton_voiceInput);
		// Checking is turned off before the positive click, so the market intent is recorded as
		// started rather than throwing.
		shadowOf(app).checkActivities(false);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.google.android.voicesearch", market.getDataString());
	}

	@Test
	public void hideClosesTheKeyboard() throws Exception {
		start();
		InputMethodManager imm = (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(input(), 0);
		assertTrue(shadowOf(imm).isSoftInputVisible());
		click(R.id.imageButton_hide);
		assertFalse(shadowOf(imm).isSoftInputVisible());
	}

	@Test
	public void adBannerIsInAdLayoutUntilDestroyed() throws Exception {
		start();
		LinearLayout adLayout = activity.findViewById(R.id.AdLayout);
		assertTrue(adLayout.getChildAt(0) instanceof AdView);
		// The test has no assertion after this line. It passes as long as pausing, stopping and
		// destroying the activity with its banner throws nothing.
		controller.pause().stop().destroy();
	}

	// A stored mode other than 1 or 2 capitalizes. Only a-z and A-Z are letters; any other
	// character, non-ASCII letters too, starts a new word.
	@Test
	public void capitalizingRule() throws Exception {
		saveType("7");
		start();
		assertTrue(radio(0).isChecked());
		input().setText("it's 3rd éTE x_y");
		// Worked trace: "it's" restarts after the apostrophe, giving "It'S". In "3rd", the digit
		// starts a new word before "r", giving "3Rd". In "éTE", "é" is skipped as a non-letter,
		// "T" starts a word and "E" is lowered, giving "éTe". The underscore splits "x_y" into
		// "X_Y".
		assertEquals("It'S 3Rd éTe X_Y", output());
	}
}
