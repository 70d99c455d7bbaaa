/*
 * A compound view showing a points value, an optional level title and an icon, inflated from a
 * layout whose first three children must be the points text, the title text and the drawee icon,
 * in that order. Whether the title is shown decides which bordered background the points text
 * gets, and each background is rebuilt from a layer drawable recolored with the current border
 * color. onMeasure forces the height to 30 percent of the measured width and sizes the icon and
 * text margins from it.
 */
package com.brirovan.firstsmile.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.brirovan.firstsmile.R;
import com.brirovan.firstsmile.common.General;

public class GamificationTagView extends RelativeLayout {

	private SimpleDraweeView mIcon;
	private Boolean levelTitleVisible = true;
	private TextView mGamePoint;
	private TextView mLvlTitle;
	/**
	 * Holds a color resource id, not a color value; borderDrawable resolves it through
	 * getResources().getColor.
	 */
	private int borderColor = R.color.card_white;
	private int textSize;

	public GamificationTagView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// attrs.xml에 정의해 두었던 styleable 객체를 얻어옵니다.
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.GamificationTagView, 0, 0);
		// An unset string comes back null.
		String mGamePointStr = a.getString(R.styleable.GamificationTagView_gamePoint);
		String mLvlTitleStr = a.getString(R.styleable.GamificationTagView_levelTitle);
		levelTitleVisible = a.getBoolean(R.styleable.GamificationTagView_levelTitleVisible, true);
		a.recycle();

		LayoutInflater mLayoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mLayoutInflater.inflate(R.layout.view_gamification_tag, this, true);

		// Children are fetched by index, and both text fields must be assigned before
		// setLevelTitleVisible runs, since it touches both.
		mGamePoint = (TextView) this.getChildAt(0);
		if (mGamePointStr != null) {
			setGamePointText(mGamePointStr);
		}
		
		mLvlTitle = (TextView) this.getChildAt(1);
		mLvlTitle.setText(mLvlTitleStr);
		setLevelTitleVisible(levelTitleVisible);

		mIcon = (SimpleDraweeView) this.getChildAt(2);
	}

	/**
	 * With the title shown, the points text gets a top-border shape and the title a bottom-border
	 * shape; with the title gone, the points text gets the full border shape. Below API 16
	 * setBackgroundDrawable is used because setBackground does not exist there.
	 */
	public void setLevelTitleVisible(boolean visible) {
		mLvlTitle.setVisibility(visible ? VISIBLE : GONE);
		
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
		{
			mGamePoint.setBackgroundDrawable(visible?borderDrawable(R.drawable.text_border_top) : borderDrawable(R.drawable.text_bordershape));
			mLvlTitle.setBackgroundDrawable(borderDrawable(R.drawable.text_border_bottom));
		}else{
			mGamePoint.setBackground(visible?borderDrawable(R.drawable.text_border_top) : borderDrawable(R.drawable.text_bordershape));
			mLvlTitle.setBackground(borderDrawable(R.drawable.text_border_bottom));
		}
		
		levelTitleVisible = visible;
	}

	public void setGamePointText(String text) {
		// The span end, length minus 6, covers the value and the two spaces but not "Points":
		// "120" gives "120  Points", length 11, so characters 0 to 5 are double size and bold.
		SpannableString ss1=  new SpannableString(text+"  Points");
        ss1.setSpan(new RelativeSizeSpan(2f), 0,ss1.length()-6, 0); 
        StyleSpan boldSpan = new StyleSpan(android.graphics.Typeface.BOLD);
        ss1.setSpan(boldSpan, 0, ss1.length()-6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);    
        mGamePoint.setText(ss1);
	}

	public void setLevelTitleText(String text) {
		mLvlTitle.setText(text);
	}

	public void setIconDrawable(String url) {
		mIcon.setImageURI(Uri.parse(General.imageTransformation(url)));
	}
	
	/**
	 * Backgrounds are rebuilt because the color is only read when a border drawable is created.
	 */
	public void setBorderColor(int color){
		this.borderColor = color;
		
		setLevelTitleVisible(levelTitleVisible);
	}

	private Drawable borderDrawable(int id) {
		// mutate gives this view its own drawable state, so recoloring leaves other users of the
		// resource untouched; the resource must be a LayerDrawable holding a GradientDrawable with
		// id outerRectangle.
		Drawable d = getResources().getDrawable(id).mutate();
		GradientDrawable shape = (GradientDrawable)((LayerDrawable)d).findDrawableByLayerId(R.id.outerRectangle);
		shape.setColor(getResources().getColor(this.borderColor));
		return d;
	}
	
	public void setGameTag(String numberText, String titleText,
			boolean isVisible) {
		setGamePointText(numberText);
		setLevelTitleText(titleText);
		setLevelTitleVisible(isVisible);
	}
	
	public void setGameTag(String numberText, String titleText,
			boolean isVisible, int borderColor) {
		// Color is set first so the final setLevelTitleVisible builds backgrounds with it.
		setBorderColor(borderColor);
		setGamePointText(numberText);
		setLevelTitleText(titleText);
		setLevelTitleVisible(isVisible);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		// Variables to hold the measured width and height
		int iWidth;
		int iHeight;

		iWidth = getMeasuredWidth(); // get measured width
		// For a measured width of 400 px the height becomes 120, the icon 120 by 120, and the
		// points text gets a top margin of 20 and a right margin of 60.
		iHeight = Math.round(iWidth*0.3f); // set measured height
		
		int width = iHeight;
		int height = iHeight;
		
		SimpleDraweeView iv =  (SimpleDraweeView) findViewById(R.id.imageView);
		iv.getLayoutParams().width = width;
		iv.getLayoutParams().height = height;

		
		TextView[] tv = new TextView[2];
		tv[0] = (TextView) findViewById(R.id.textView);
		
		// With only the points text shown, its size follows the height: at density 2 a 120 px
		// height is 60 dp, giving 15 dp text.
		if(!levelTitleVisible){
			float scale = getContext().getResources().getDisplayMetrics().density;            
	        float dpHeight = iHeight / scale; 
	        tv[0].setTextSize(TypedValue.COMPLEX_UNIT_DIP, Math.round(dpHeight * 0.25f));
		}
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tv[0].getLayoutParams();
		params.setMargins(0, iHeight/6, width/2, 0);
		tv[0].setLayoutParams(params);
		tv[0].setPadding(0, 0, 0, 0);
		
		tv[1] = (TextView) findViewById(R.id.textView2);
		params = (RelativeLayout.LayoutParams) tv[1].getLayoutParams();
		params.setMargins(0, 0, width/2, 0);
		tv[1].setLayoutParams(params);
		tv[1].setPadding(0, 0, 0, 0);
		
		// Set measured dimensions by calling this method
		setMeasuredDimension(iWidth, iHeight);
	}
}
