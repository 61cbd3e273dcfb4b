/*
 * A search bar that switches between a narrow collapsed layout and a wider expanded one whenever
 * its text field gains or loses focus. Each text change is forwarded to the host activity's
 * filterList. setActivity must be called before the field takes focus, because the focus listener
 * uses the activity to get the input method service. Filtering also needs the activity to
 * implement IFilterList; a failing cast or call is printed and ignored. Views are moved between
 * parents by setState rather than just being hidden.
 */
package com.beltatro.university.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beltatro.university.R;

public class ViewPanelSearch extends LinearLayout{

	
	private EditText editCerca;
	private Button buttonCancel;
	private Button buttonErase;
	private TextView text;
	private LinearLayout mainLayout;
	private RelativeLayout editTextLayout;
	private Activity activity;
	
	public ViewPanelSearch(Context context) {
		super(context);
		init(context);
	}
	
	public ViewPanelSearch(Context context, AttributeSet attr) {
		super(context, attr);
		init(context);
	}
	
	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.view_search, this);
		
		editCerca = (EditText) findViewById(R.id.search_edittext_cerca);
		buttonCancel = (Button) findViewById(R.id.search_button_cancel);
		buttonErase = (Button) findViewById(R.id.search_button_erase);
		mainLayout = (LinearLayout) findViewById(R.id.search_main_layout);
		editTextLayout = (RelativeLayout) findViewById(R.id.search_sub_layout);
		
		// The erase button starts hidden and unclickable; setState re-parents it and makes it
		// visible and clickable when expanded.
		buttonErase.setVisibility(View.INVISIBLE);
		buttonErase.setClickable(false);
		buttonErase.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				editCerca.setText("");
			}
		});
		
		buttonCancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clearing the text also runs filterList with an empty string. If mainLayout takes
				// focus, the field loses it, and the focus listener then collapses the panel and
				// hides the keyboard.
				editCerca.setText("");
				mainLayout.requestFocus();
			}
		});
		
		// Multiplies the field's background by a light gray to tint it.
		editCerca.getBackground().setColorFilter(0xffeeeeee, PorterDuff.Mode.MULTIPLY);
        editCerca.setOnFocusChangeListener(new OnFocusChangeListener() {    
            
            public void onFocusChange(View v, boolean hasFocus) {
                // The layout is switched before the keyboard is shown or hidden.
                setState(hasFocus);
                if(hasFocus){
                	InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(v, 0);
                }else{
                	InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        });
        
        editCerca.addTextChangedListener(new TextWatcher() {
		
			@Override
			public void onTextChanged(final CharSequence s, int start, int before, int count) {
				try{
					((IFilterList) activity).filterList(s);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		
			@Override
			public void afterTextChanged(Editable s) {}
		});
        
        // Collapsed state on start. text is never assigned, so setState does not add it.
        setState(false);
	}
	
	public void setActivity(Activity activity){
		this.activity = activity;
	}
	
	public void setState(boolean val){
		// Any exception, such as adding buttonCancel when it already has a parent, makes the
		// method return at once, leaving the remaining steps of that branch undone.
		try{
			if(val){
				// Expanding always clears the field, which also fires filterList with an empty
				// string.
				editCerca.setText("");
				// Width 0 with weight 0.7 lets the weight alone decide the field's share of the
				// row; collapsing uses 0.3.
				LinearLayout.LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 0.7f);
				editTextLayout.setLayoutParams(params);
				mainLayout.addView(buttonCancel);
				editTextLayout.addView(buttonErase);
				buttonErase.setVisibility(View.VISIBLE);
				buttonErase.setClickable(true);
				mainLayout.removeView(text);
				editCerca.setTextColor(getResources().getColor(R.color.dark_gray));
			}else{
				LinearLayout.LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 0.3f);
				editTextLayout.setLayoutParams(params);
				mainLayout.removeView(buttonCancel);
				editTextLayout.removeView(buttonErase);
				if(text != null)
					mainLayout.addView(text);
				editCerca.setTextColor(getResources().getColor(R.color.light_gray));
				// The default hint is restored only when the field is empty, so collapsing with
				// typed text keeps that text.
				if(editCerca.getText().toString().equals(""))
					editCerca.setHint(R.string.cerca);
			}
		}catch(Exception e){
			return;
		}

	}
	
	/**
	 * Despite its name, this clears the field and shows val only as the hint.
	 */
	public void setText(String val){
		editCerca.setText("");
		editCerca.setHint(val);
	}
	
	public void startSearch(){
		// Taking focus runs the focus listener, which expands the panel and opens the keyboard.
		editCerca.requestFocus();
	}
}
