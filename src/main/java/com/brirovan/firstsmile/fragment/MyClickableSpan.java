/*
 * A clickable text span that draws without an underline. onClick does nothing, and the given text
 * is only kept in clicked.
 */
package com.brirovan.firstsmile.fragment;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class MyClickableSpan extends ClickableSpan {

	String clicked;
	public MyClickableSpan(String text) {
		clicked = text;
	}
	
	public void onClick(View tv) { 
	} 
	 
	public void updateDrawState(TextPaint ds) { 
	ds.setUnderlineText(false); 
	} 
	
	
	
}
