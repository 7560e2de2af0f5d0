package com.cydeza.barcodescanner;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class EditTextView extends EditText {

	Dialog dialogProductName;
	CaptureActivity captureActivity;
	
	public EditTextView(Context context, AttributeSet aset) {
		super(context, aset);
	}

	/**
	 * Call before any back key arrives; both fields are used unchecked.
	 */
	public void setEditParams(Dialog dialog, CaptureActivity c){
		dialogProductName = dialog;
		captureActivity = c;
	}
	
	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(dialogProductName.isShowing()){
				dialogProductName.cancel();
				dialogProductName.dismiss();
				captureActivity.restartScan();
				return true;
			}
		}
		// Only a Back that closed the dialog is reported as handled; other keys reach the input method.
		return super.onKeyPreIme(keyCode, event);
	}

}
