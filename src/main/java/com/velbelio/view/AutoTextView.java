/*
 * Text switcher that shows short, centered black text and slides new text in while the old text
 * slides out. Each setText call writes to the hidden view and flips to it, so the two views built
 * by makeView take turns. useTopAnimations and useBottomAnimations switch between two cached
 * in/out pairs, so callers can choose the slide direction before the next change.
 */
package com.velbelio.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.velbelio.R;
import com.velbelio.base.LCApplication;

public class AutoTextView extends TextSwitcher implements ViewSwitcher.ViewFactory{
	
	private Context context;
	private Animation slideInTopLongAnimation;
	private Animation slideOutTopAnimation;
	private Animation slideInBottomAnimation;
	private Animation slideOutBottomAnimation;
	

	public AutoTextView(Context context) {
		this(context, null);
	}
	public AutoTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Must be set before initAnimation, because setFactory calls makeView, which reads this
		// field.
		this.context = context;
		initAnimation();
	}
	@Override
	public void setText(CharSequence text) {
		String text2 = ((TextView)getCurrentView()).getText().toString();
		// Skips the swap when the visible view already shows the same non-empty text, so repeated
		// updates don't replay the animation.
		if(TextUtils.isEmpty(text2)==false && text2.equals(text)){
			return;
		}
		((TextView)getNextView()).setText(text);
		showNext();
	}
	private void initAnimation(){
		setFactory(this);
		slideInTopLongAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_in_top_long);
		slideOutTopAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_out_top);
		slideInBottomAnimation= AnimationUtils.loadAnimation(context, R.anim.slide_in_bottom);
		slideOutBottomAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_out_bottom);
		// These are new instances rather than the cached fields, so the first call to either use
		// method always replaces them.
		setInAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_in_bottom));
		setOutAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_out_top));
	}
	@Override
	public View makeView() {
		TextView tv = new TextView(context);
		tv.setTypeface(LCApplication.getTypeface());
		tv.setGravity(Gravity.CENTER);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,13.5f);
		tv.setMaxLines(2);
		tv.setTextColor(Color.BLACK);
		return tv;
	}
	
	public void useTopAnimations(){
		// Compares by identity, so repeated calls don't reset an animation that is already in
		// place.
		if(getInAnimation() != slideInTopLongAnimation){
			setInAnimation(slideInTopLongAnimation);
		}	
		if(getOutAnimation() != slideOutBottomAnimation){
			setOutAnimation(slideOutBottomAnimation);
		}
	}
	public void useBottomAnimations(){
		if(getInAnimation() != slideInBottomAnimation){
			setInAnimation(slideInBottomAnimation);
		}	
		if(getOutAnimation() != slideOutTopAnimation){
			setOutAnimation(slideOutTopAnimation);
		}
	}
	
}
