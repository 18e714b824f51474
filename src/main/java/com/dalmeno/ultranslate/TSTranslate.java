/*
 * Converts typed or spoken text into one of three casings and shows the result on a button that
 * copies it to the clipboard when tapped. The chosen mode is stored in shared preferences as a
 * string and restored in onCreate. Each radio button click stores its mode and reruns the
 * conversion, and every edit of the input reruns it too. Voice results come back through
 * onActivityResult, and their setText fires the same edit path. A banner ad is built in code and
 * added to a layout container.
 */
package com.dalmeno.ultranslate;

import java.util.ArrayList;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class TSTranslate extends AppCompatActivity {
	
	private Button button_output;
	private EditText editText_input;
	private ImageButton button_clear;
	private ImageButton button_voiceInput;
	private ImageButton button_hide;
	private RadioButton radioButton_type0, radioButton_type1, radioButton_type2;
	private AdView adView;
	private final static String PREF = "DALMENO_TSTRANSLATE";
	private final static String PREF_TYPE = "TSTRANSLATE_TYPE";
	/**
	 * Current mode: 1 gives upper case, 2 gives lower case, and any other value goes to the
	 * per-word capitalizing branch of doTranslate.
	 */
	private int type;
	private final static int VOICE_RECOGNITION = 121;
	/**
	 * True when the next ASCII letter starts a word; findUL clears it after a letter and sets it
	 * after anything else.
	 */
	private boolean bSpace = true;
	
	@Override
	public void onDestroy() {
		adView.destroy();
	    super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tstranslate);
		findViews();
		// findViews must run first because setListener and getPref dereference the view fields it
		// fills.
		setListener();
		getPref();
	}
	
	private void getPref(){
		SharedPreferences settings = getSharedPreferences(PREF, MODE_PRIVATE);
		// The mode is kept as a string and parsed back; with nothing stored, the default "1"
		// selects upper case.
		type = Integer.parseInt(settings.getString(PREF_TYPE, "1"));
		switch(type){
		case 1:
			// setChecked does not invoke the click listeners, so restoring the mode does not write
			// the preference back or run doTranslate.
			radioButton_type1.setChecked(true);
			break;
		case 2:
			radioButton_type2.setChecked(true);
			break;
		// Values other than 1 and 2, including 0, select the first button, matching the default
		// branch of doTranslate.
		default:
			radioButton_type0.setChecked(true);
			break;			
		}
	}
	
	private void findViews(){
		button_output = findViewById(R.id.button_output);
		editText_input = findViewById(R.id.editText_input);
		button_clear = findViewById(R.id.imageButton_clear);
		button_voiceInput = findViewById(R.id.imageButton_voiceInput);
		button_hide = findViewById(R.id.imageButton_hide);
		radioButton_type0 = findViewById(R.id.radioButton_type0);
		radioButton_type1 = findViewById(R.id.radioButton_type1);
		radioButton_type2 = findViewById(R.id.radioButton_type2);
		
		//AD
		adView = new AdView(this);
		adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		adView.setAdSize(AdSize.SMART_BANNER);
		LinearLayout layout = findViewById(R.id.AdLayout);
		// The ad view is created in code, appended to the AdLayout container, and then given its
		// first request.
		layout.addView(adView);
		//AD Request
		adView.loadAd(new AdRequest.Builder().build());
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == VOICE_RECOGNITION && resultCode == RESULT_OK) {
            ArrayList<String> thingsYouSaid = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            // Only the first candidate in the recognizer's result list is used. Setting the text
            // fires afterTextChanged, which converts it.
            String bestResult = thingsYouSaid.get(0);
            editText_input.setText(bestResult);
        }
    }
	
	private void doTranslate(){
		String input = editText_input.getText().toString();
		String outputStr = "";
		String original;
		switch(type){
		case 1:
			outputStr = input.toUpperCase();
			break;
		case 2:
			outputStr = input.toLowerCase();
			break;
		default: //0 or others
			// Reset so that the first letter of every pass is capitalized, whatever the previous
			// pass left in bSpace.
			bSpace = true;
			for(int i=0;i<input.length();i++){
				// Characters are fed to findUL one at a time in order, since it depends on bSpace
				// from the previous character; "hello wORLD" becomes "Hello World".
				original = input.substring(i, i+1);
				outputStr = outputStr + findUL(original);
			}
			break;
		}
		button_output.setText(outputStr);		
	}
	
	private void setListener(){
		radioButton_type0.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				type = 0;
				SharedPreferences settings = getSharedPreferences(PREF, MODE_PRIVATE);
				// commit writes synchronously before the new mode is applied.
				settings.edit().putString(PREF_TYPE, String.valueOf(type)).commit();
				doTranslate();
			}
		});
		radioButton_type1.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				type = 1;
				SharedPreferences settings = getSharedPreferences(PREF, MODE_PRIVATE);
				settings.edit().putString(PREF_TYPE, String.valueOf(type)).commit();
				doTranslate();
			}
		});
		radioButton_type2.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				type = 2;
				SharedPreferences settings = getSharedPreferences(PREF, MODE_PRIVATE);
				settings.edit().putString(PREF_TYPE, String.valueOf(type)).commit();
				doTranslate();
			}
		});
		
		//button output
		button_output.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				//Copy to clipboard
		    	ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE); 
		    	// Copies whatever the output button currently shows, which is the last conversion
		    	// result.
		    	ClipData clip = ClipData.newPlainText("TSTranslate", button_output.getText().toString());
		    	clipboard.setPrimaryClip(clip);
		    	Toast.makeText(getApplicationContext(), getString(R.string.copy_done), Toast.LENGTH_LONG).show();
			}
		});
	
		editText_input.addTextChangedListener(new TextWatcher(){

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Runs after every change, including clearing the field and inserting voice
				// results, so the output never lags the input.
				doTranslate();
			}
		});
		
		button_clear.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				editText_input.setText("");
			}
		});
		
		button_voiceInput.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				try{
					Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
					intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
					intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.voice_prompt));
					startActivityForResult(intent, VOICE_RECOGNITION);
				}catch(Exception e){ //cannot recognize voice
					AlertDialog.Builder dialog = new AlertDialog.Builder(TSTranslate.this);
					dialog.setMessage(getString(R.string.download_voicesearch_msg));
					dialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {
							//go to Market
							Intent intent= new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.voicesearch"));
							startActivity(intent);
						}
					});
					dialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
						}
					});
					dialog.show();
				}
			}
		});
		
		button_hide.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				//hide keyboard
				InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
				// Uses the tapped button's window token to close the soft keyboard.
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
		});
	}
	
	/**
	 * Takes a one-character string. Two lexicographic compareTo checks are true only for A–Z and
	 * a–z, so digits, accented letters and punctuation start a new word. For example, "3rd"
	 * becomes "3Rd": "3" sets bSpace, "r" is raised to "R", and "d" is lowered.
	 */
	private String findUL(String input){
		String returnStr;
		//if input is English, turn into Upper/Lower case
		if((input.compareTo("a") >= 0 && input.compareTo("z") <= 0) ||
		   (input.compareTo("A") >= 0 && input.compareTo("Z") <= 0))
		{
			if(bSpace){
				bSpace = false;
				returnStr = input.toUpperCase();
			}else{
				returnStr = input.toLowerCase();
			}
		}else{ //others
			bSpace = true;
			returnStr = input;
		}
		return returnStr;
	}
}
