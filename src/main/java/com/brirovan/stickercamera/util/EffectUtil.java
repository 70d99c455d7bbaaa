/*
 * Places picture stickers and rendered text stickers on an ImageViewTouch overlay as
 * MyHighlightView objects, keeps the views in one shared static list, and later paints them onto
 * an export canvas while reporting usage counts to the server. addStickerImage and
 * addTextViewImage build a StickerDrawable, wrap it in a highlight view, forward its gestures to a
 * caller callback, pick a centred start rectangle in view pixels, map it through the inverted
 * image matrix into image coordinates, and then register the view with the overlay and the list.
 * updateImageMatrix, setStickerColor and refreshTextViewSticker act on views already placed, and
 * applyOnSave walks the list at export time. The state is static, so the list lasts across screens
 * until clear is called.
 */
package com.brirovan.stickercamera.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View.MeasureSpec;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView.BufferType;

import com.imagezoom.ImageViewTouch;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.brirovan.firstsmile.R;
import com.brirovan.firstsmile.common.APICaller;
import com.brirovan.firstsmile.common.HeightCenter;
import com.brirovan.stickercamera.customview.MyHighlightView;
import com.brirovan.stickercamera.customview.MyHighlightView.OnDeleteClickListener;
import com.brirovan.stickercamera.customview.MyHighlightView.OnDoubleTapListener;
import com.brirovan.stickercamera.customview.MyHighlightView.OnDownListener;
import com.brirovan.stickercamera.customview.MyHighlightView.OnLongPressListener;
import com.brirovan.stickercamera.customview.MyHighlightView.OnScrollListener;
import com.brirovan.stickercamera.customview.MyHighlightView.OnSingleTapListener;
import com.brirovan.stickercamera.customview.MyHighlightView.OnUpListener;
import com.brirovan.stickercamera.customview.MyImageViewDrawableOverlay;
import com.brirovan.stickercamera.customview.drawable.FeatherDrawable;
import com.brirovan.stickercamera.customview.drawable.StickerDrawable;
import com.brirovan.stickercamera.customview.textview.CustomFontTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;

public class EffectUtil {
	/**
	 * Scratch slot that holds a view's drawable while the view is removed and re-added, so the
	 * same drawable can be put back with setContent.
	 */
	private static FeatherDrawable fd ;
	/**
	 * Most recent TextView used to render text into a bitmap; each text call replaces it.
	 */
	private static CustomFontTextView tv;
	/**
	 * Font file names, filled in a fixed order by the static block below.
	 */
	public static List<String> fontTypeAddonList = new ArrayList<String>();
	/**
	 * Copy-on-write, so the for-each in applyOnSave walks a snapshot and a delete listener
	 * removing a view meanwhile cannot cause a ConcurrentModificationException. List order is
	 * paint order on save, and the last entry ends up on top.
	 */
	public static List<MyHighlightView> hightlistViews = new CopyOnWriteArrayList<MyHighlightView>();

	public static List<String> textColorAddonList = new ArrayList<String>();

	/**
	 * Empties the list only; the views stay attached to whatever overlay holds them.
	 */
	public static void clear(){
		hightlistViews.clear();
	}

	/**
	 * Detaches hv from the overlay (flag true) and the list, then invalidates so the sticker
	 * disappears from the screen at once.
	 */
	public static void removeHighLightView(ImageViewTouch imageViewTouch, MyHighlightView hv){
		((MyImageViewDrawableOverlay) imageViewTouch).removeHightlightView(hv, true);
		hightlistViews.remove(hv);
		((MyImageViewDrawableOverlay) imageViewTouch).invalidate();
	}

	/**
	 * Type 1 marks a picture sticker, which applyOnSave uses to report a sticker usage count with
	 * the ID and name set here. The returned view is already added, selected and listed.
	 */
	public static MyHighlightView addStickerImage (final ImageViewTouch imageViewTouch, final Context context, Bitmap bmp, String skrID, String skrName, String skrCatName, final StickerCallback callback){
		final StickerDrawable result = new StickerDrawable(context.getResources(), bmp);
		result.setAntiAlias(true);
		result.setMinSize(30, 30);

		final MyHighlightView hv = new MyHighlightView(imageViewTouch, R.style.AppTheme, result);
		hv.setStickerType(1);
		hv.setStickerID(skrID);
		hv.setStickerName(skrName);
		hv.setStickerCatName(skrCatName);
		hv.setPadding(10);

		hv.setOnDeleteClickListener(new OnDeleteClickListener() {
			@Override
			public void onDeleteClick() {
				((MyImageViewDrawableOverlay) imageViewTouch).removeHightlightView(hv, true);
				hightlistViews.remove(hv);
				((MyImageViewDrawableOverlay) imageViewTouch).invalidate();
				callback.onRemoveSticker();
			}
		});

		hv.setOnSingleTapListener(new OnSingleTapListener() {
			@Override
			public void onSingleTap() {
				// Moves the tapped sticker to the top: removing it with flag false and adding it
				// again puts it last in both the overlay and the list, so it draws over the others
				// on screen and on save. The drawable is saved in fd first and set again
				// afterwards.
				fd = hv.getContent();
				((MyImageViewDrawableOverlay) imageViewTouch).removeHightlightView(hv, false);
				hightlistViews.remove(hv);
				((MyImageViewDrawableOverlay) imageViewTouch).addHighlightView(hv);
				hightlistViews.add(hv);
				hv.setContent(fd);
				((MyImageViewDrawableOverlay) imageViewTouch).setSelectedHighlightView(hv);
				callback.onSingleTapSticker(hv);
			}
		});

		hv.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScroll(MotionEvent e) {
				callback.onScroll(e, hv);
			}
		});

		hv.setOnDownListner(new OnDownListener() {
			@Override
			public void onDown() {
				callback.onDown();
			}
		});

		hv.setOnUpListner(new OnUpListener() {
			@Override
			public void onUp() {
				callback.onUp(hv);
			}
		});

		hv.setOnLongPressListener(new OnLongPressListener() {
			@Override
			public void onLongPress() {
				callback.onLongPress();
			}
		});

		Matrix mImageMatrix = imageViewTouch.getImageViewMatrix();
		int width = imageViewTouch.getWidth();
		int height = imageViewTouch.getHeight();

		// The drawable's own size, truncated to whole pixels, is the starting size before any
		// scaling.
		int cropWidth = (int) result.getCurrentWidth();
		int cropHeight = (int) result.getCurrentHeight();

		final int cropSize = Math.max(cropWidth, cropHeight);
		final int screenSize = Math.min(imageViewTouch.getWidth(), imageViewTouch.getHeight());
		RectF r = null;
		// Oversized case, e.g. view 1080x1920 and sticker 1500x1000: cropSize 1500 > screenSize
		// 1080, widRatio 0.72, heightRatio 1.92, zoom 0.72, so the sticker becomes 540x360, half
		// of its fit size, centred at (540,960) as rect 270,780,810,1140.
		if (cropSize > screenSize) {
			float widRatio = (float) imageViewTouch.getWidth() / cropWidth;
			float heightRatio = (float) imageViewTouch.getHeight() / cropHeight;
			float initialZoom = widRatio < heightRatio ? widRatio : heightRatio;
			cropWidth *= initialZoom / 2;
			cropHeight *= initialZoom / 2;
			int l, t, r2, b;
			l = imageViewTouch.getWidth() / 2;
			t = imageViewTouch.getHeight() / 2;
			r2 = l + cropWidth / 2;
			b = t + cropHeight / 2;
			l = l - cropWidth / 2;
			t = t - cropHeight / 2;
			r = new RectF(l, t, r2, b);
			// Corrects integer halving when a side is odd: for width 541 the rect spans 540
			// pixels, so it is inset by -0.5 to reach 541 again.
			r.inset((r.width() - cropWidth) / 2, (r.height() - cropHeight) / 2);
		}

		int x, y;
		if (r != null) {
			x = (int) r.left;
			y = (int) r.top;
		} else {
			// Small stickers keep their size and are centred: 200x100 in a 1080x1920 view gives
			// x=440, y=910.
			x = (width - cropWidth) / 2;
			y = (height - cropHeight) / 2;
		}
		// The inverted copy of the image matrix turns view pixels into image coordinates, so
		// cropRect stays attached to the picture when it is zoomed or panned and setup can apply
		// the image matrix again.
		Matrix mtrx = new Matrix(mImageMatrix);
		mtrx.invert(mtrx);
		// Two points packed as x,y pairs: top-left and bottom-right of the start rectangle.
		float[] pts = new float[4];
		pts[0] = x;
		pts[1] = y;
		pts[2] = x + cropWidth;
		pts[3] = y + cropHeight;
		MatrixUtils.mapPoints(mtrx, pts);
		RectF cropRect = new RectF(pts[0], pts[1], pts[2], pts[3]);
		Rect r3 = new Rect(0, 0, width, height);
		// The top-left corner computed above is what is passed as the centre values.
		hv.setCenterX(x);
		hv.setCenterY(y);
		// r3 is the whole view area; setup receives the current image matrix together with the
		// image-space rectangle.
		hv.setup(context, mImageMatrix, r3, cropRect, false);
		((MyImageViewDrawableOverlay) imageViewTouch).addHighlightView(hv);
		((MyImageViewDrawableOverlay) imageViewTouch).setSelectedHighlightView(hv);
		// Listed only after the overlay accepts it, so applyOnSave and updateImageMatrix will
		// include it.
		hightlistViews.add(hv);
		return hv;
	}

	/**
	 * Applies a new image matrix to every listed view while keeping each view's own rotation. Only
	 * the last view is invalidated; with an empty list temp stays null and nothing is redrawn.
	 */
	public static void updateImageMatrix(Matrix imageMatrix){
		MyHighlightView temp = null;
		for(int i = 0; i < hightlistViews.size(); i ++){
			temp = hightlistViews.get(i);
			temp.update(imageMatrix, temp.getRotation(), temp.getRotationMatrix());
		}
		if (temp != null) {
			temp.invalidate();
		}
	}

	/**
	 * Renders the text in white at 40sp into a bitmap whose size comes from measuring a copy of
	 * the text with 5px padding, wrapped at defaultDeviceWidth. From there it is placed exactly
	 * like a picture sticker.
	 */
	public static MyHighlightView addTextViewImage(final ImageViewTouch imageViewTouch, final Context context, int defaultDeviceWidth, String userInputText, final TextViewCallback callback){
		tv = new CustomFontTextView(context);
		tv.setText(userInputText);
		tv.setTextSize(40);
		tv.setTextColor(context.getResources().getColor(tourguide.tourguide.R.color.White));
		tv.setBackgroundColor(context.getResources().getColor(R.color.transparent));
		int width = getEstimatedWidthForTextView(context, userInputText, 40, defaultDeviceWidth, 5, tv.getTypeface());
		int height = getEstimatedHeightForTextView(context, userInputText, 40, defaultDeviceWidth, 5, tv.getTypeface());
		LayoutParams params = new LayoutParams(width, height);
		tv.setLayoutParams(params);
		// The bitmap matches the measured size, so the later layout must use the same measured
		// values or the text would be clipped or leave blank space.
		Bitmap bitmap = Bitmap.createBitmap(width, height, Config.ARGB_8888);
		Canvas c = new Canvas(bitmap);
		// tv is never attached to a window, so this manual layout gives it its size; without it
		// draw would paint nothing.
		tv.layout(0, 0, getEstimatedWidthForTextView(context, userInputText, 40, defaultDeviceWidth, 5, tv.getTypeface()), 
				getEstimatedHeightForTextView(context, userInputText, 40, defaultDeviceWidth, 5, tv.getTypeface()));
		tv.draw(c);
		
		final StickerDrawable result = new StickerDrawable(context.getResources(), bitmap);
		result.setAntiAlias(true);
		result.setMinSize(30, 30);
		
		final MyHighlightView hv = new MyHighlightView(imageViewTouch, R.style.AppTheme, result);
		// Type 2 marks a text sticker. White is stored as its colour code so
		// refreshTextViewSticker can apply the tint again, and applyOnSave sees a non-empty code.
		hv.setStickerType(2);
		hv.setStickerText(userInputText);
		hv.setPadding(10);
		hv.setStickerColorCode("#FFFFFF");
		
		hv.setOnDeleteClickListener(new OnDeleteClickListener() {
			@Override
			public void onDeleteClick() {
				((MyImageViewDrawableOverlay) imageViewTouch).removeHightlightView(hv, true);
				hightlistViews.remove(hv);
				((MyImageViewDrawableOverlay) imageViewTouch).invalidate();
				callback.onRemoveTextView(hv.getStickerText());
			}
		});
		
		// Unlike picture stickers, a tap does not raise the text sticker; it only passes its text
		// to the caller.
		hv.setOnSingleTapListener(new OnSingleTapListener() {
			@Override
			public void onSingleTap() {
				callback.onSingleTapTextView(hv.getStickerText(), hv);
			}
		});
		
		hv.setOnDoubleTapListener(new OnDoubleTapListener() {
			@Override
			public void onDoubleTap() {
				callback.onDoubleTapTextView(hv.getStickerText(), hv);
			}
		});
		
		hv.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScroll(MotionEvent e) {
				callback.onScroll(e, hv);
			}
		});
		
		hv.setOnDownListner(new OnDownListener() {
			@Override
			public void onDown() {
				callback.onDown();
			}
		});
		
		hv.setOnUpListner(new OnUpListener() {
			@Override
			public void onUp() {
				callback.onUp(hv);
			}
		});
		
		hv.setOnLongPressListener(new OnLongPressListener() {
			@Override
			public void onLongPress() {
				callback.onLongPress();
			}
		});
		
		// Placement from here to the end matches addStickerImage: start size, halving if too big,
		// centring, and mapping into image coordinates.
		Matrix mImageMatrix = imageViewTouch.getImageViewMatrix();
		int width3 = imageViewTouch.getWidth();
		int height3 = imageViewTouch.getHeight();
		
		int cropWidth = (int) result.getCurrentWidth();
		int cropHeight = (int) result.getCurrentHeight();
		
		final int cropSize = Math.max(cropWidth, cropHeight);
		final int screenSize = Math.min(imageViewTouch.getWidth(), imageViewTouch.getHeight());
		RectF r = null;
		if (cropSize > screenSize) {
			float widRatio = (float) imageViewTouch.getWidth() / cropWidth;
			float heightRatio = (float) imageViewTouch.getHeight() / cropHeight;
			float initialZoom = widRatio < heightRatio ? widRatio : heightRatio;
			cropWidth *= initialZoom / 2;
			cropHeight *= initialZoom / 2;
			int l, t, r2, b;
			l = imageViewTouch.getWidth() / 2;
			t = imageViewTouch.getHeight() / 2;
			r2 = l + cropWidth / 2;
			b = t + cropHeight / 2;
			l = l - cropWidth / 2;
			t = t - cropHeight / 2;
			r = new RectF(l, t, r2, b);
			r.inset((r.width() - cropWidth) / 2, (r.height() - cropHeight) / 2);
		}
		
		int x3, y3;
		if (r != null) {
			x3 = (int) r.left;
			y3 = (int) r.top;
		} else {
			x3 = (width3 - cropWidth) / 2;
			y3 = (height3 - cropHeight) / 2;
		}
		Matrix mtrx = new Matrix(mImageMatrix);
		mtrx.invert(mtrx);
		float[] pts2 = new float[4];
		pts2[0] = x3;
		pts2[1] = y3;
		pts2[2] = x3 + cropWidth;
		pts2[3] = y3 + cropHeight;
		MatrixUtils.mapPoints(mtrx, pts2);
		RectF cropRect = new RectF(pts2[0], pts2[1], pts2[2], pts2[3]);
		Rect r3 = new Rect(0, 0, width3, height3);
		hv.setCenterX(x3);
		hv.setCenterY(y3);
		hv.setup(context, mImageMatrix, r3, cropRect, false);
		((MyImageViewDrawableOverlay) imageViewTouch).addHighlightView(hv);
		((MyImageViewDrawableOverlay) imageViewTouch).setSelectedHighlightView(hv);
		hightlistViews.add(hv);
				
		return hv;
	}

	/**
	 * SRC_ATOP paints the colour only where the drawable already has pixels, keeping its
	 * transparency. Color.parseColor throws IllegalArgumentException on strings it cannot read.
	 * The view is then moved to the top, and the code is not stored on hv.
	 */
	public static void setStickerColor(final ImageViewTouch imageViewTouch, final Context context, final MyHighlightView hv, String colorCode){
		fd =  hv.getContent();
		fd.setColorFilter(Color.parseColor(colorCode), PorterDuff.Mode.SRC_ATOP);
		((MyImageViewDrawableOverlay) imageViewTouch).removeHightlightView(hv, false);
		hightlistViews.remove(hv);
		((MyImageViewDrawableOverlay) imageViewTouch).addHighlightView(hv);
		hightlistViews.add(hv);
		hv.setContent(fd);
	}

	/**
	 * Builds a new text bitmap for an existing text sticker and swaps it in place, keeping its
	 * position, rotation and stored colour.
	 */
	public static void refreshTextViewSticker(final ImageViewTouch imageViewTouch, final Context context, final MyHighlightView hv, int defaultDeviceWidth, String userInputText, String customFontName){
		tv = new CustomFontTextView(context);
		tv.setText(userInputText);
		tv.setTextSize(40);
		tv.setBackgroundColor(context.getResources().getColor(R.color.transparent));
		tv.setTextColor(context.getResources().getColor(tourguide.tourguide.R.color.White));
		if(customFontName != null && customFontName.length() > 0) {
			// The font is set before measuring so the bitmap size fits this font's glyphs.
			tv.applyCustomFont(context, customFontName);
		}
		int width = getEstimatedWidthForTextView(context, userInputText, 40, defaultDeviceWidth, 5, tv.getTypeface());
		int height = getEstimatedHeightForTextView(context, userInputText, 40, defaultDeviceWidth, 5, tv.getTypeface());
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		tv.setLayoutParams(params);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Config.ARGB_8888);
		Canvas c = new Canvas(bitmap);
		tv.layout(0, 0, getEstimatedWidthForTextView(context, userInputText, 40, defaultDeviceWidth, 5, tv.getTypeface()), 
				getEstimatedHeightForTextView(context, userInputText, 40, defaultDeviceWidth, 5, tv.getTypeface()));
		tv.draw(c);

		final StickerDrawable result = new StickerDrawable(context.getResources(), bitmap);
		result.setAntiAlias(true);
		result.setMinSize(30, 30);
		// Reads the tint again from the colour code stored on the view, because a new drawable has
		// none.
		result.setColorFilter(Color.parseColor(hv.getStickerColorCode()), PorterDuff.Mode.SRC_ATOP);
		((MyImageViewDrawableOverlay) imageViewTouch).removeHightlightView(hv, false);
		hightlistViews.remove(hv);
		((MyImageViewDrawableOverlay) imageViewTouch).addHighlightView(hv);
		hightlistViews.add(hv);

		//re-update MyHightLight view
		RectF newRect;
		// Keeps the top-left corner and resizes the rectangle to the new bitmap: text growing from
		// 300 to 420 pixels wide moves right to left+420.
		newRect = hv.getCropRectF();
		newRect.right = newRect.left + bitmap.getWidth() ;
		newRect.bottom = newRect.top + bitmap.getHeight();
		hv.update(newRect);

		hv.setContent(result);

		hv.invalidate();

		hv.setStickerText(userInputText);

		//update imageview matrix
		Matrix mImageMatrix = imageViewTouch.getImageViewMatrix();
		Matrix mtrx = new Matrix(mImageMatrix);
		mtrx.invert(mtrx);
		
		// After the content and rectangle change, the ratio is recomputed and the current image
		// matrix and rotation applied again so the resized sticker draws correctly.
		hv.updateRatio();
		hv.update(mImageMatrix, hv.getRotation(), hv.getRotationMatrix());
	}

	/**
	 * An AT_MOST width with an UNSPECIFIED height lets the text wrap at deviceWidth and grow as
	 * tall as it needs; the result includes the padding on both sides.
	 */
	public static int getEstimatedHeightForTextView(Context context, CharSequence text, int textsize, int deviceWidth, int padding, Typeface typeFace) {
		CustomFontTextView textView = new CustomFontTextView(context);
		textView.setPadding(padding, padding, padding, padding);
		textView.setTypeface(typeFace);
		textView.setText(text, BufferType.SPANNABLE);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textsize);
		int widthMeasureSpec = MeasureSpec.makeMeasureSpec(deviceWidth, MeasureSpec.AT_MOST);
		int heightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		textView.measure(widthMeasureSpec, heightMeasureSpec);
		return textView.getMeasuredHeight();
	}

	/**
	 * Same measurement as the height method; the width it returns is never larger than
	 * deviceWidth.
	 */
	public static int getEstimatedWidthForTextView(Context context, CharSequence text, int textsize, int deviceWidth, int padding, Typeface typeFace) {
		CustomFontTextView textView = new CustomFontTextView(context);
		textView.setPadding(padding, padding, padding, padding);
		textView.setTypeface(typeFace);
		textView.setText(text, BufferType.SPANNABLE);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textsize);
		int widthMeasureSpec = MeasureSpec.makeMeasureSpec(deviceWidth, MeasureSpec.AT_MOST);
		int heightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		textView.measure(widthMeasureSpec, heightMeasureSpec);
		return textView.getMeasuredWidth();
	}

	/**
	 * Scales a pixel distance by DEFAULT_PIXEL over the device width; a width of zero or less
	 * falls back to HeightCenter.DEVICE_WIDTH. The cast truncates toward zero.
	 */
	public static int getStandDis(float realDis, float defaultDeviceWidth){
		float radio = HeightCenter.DEFAULT_PIXEL/(defaultDeviceWidth <= 0 ? HeightCenter.DEVICE_WIDTH : defaultDeviceWidth);
		return (int) (realDis * radio);
	}

	/**
	 * Reverse of getStandDis with the same fallback; because both truncate, a round trip can come
	 * back slightly smaller.
	 */
	public static int getRealDis(float standardDis, float defaultDeviceWidth){
		float radio = (defaultDeviceWidth <= 0 ? HeightCenter.DEVICE_WIDTH : defaultDeviceWidth)/HeightCenter.DEFAULT_PIXEL;
		return (int) (standardDis * radio);
	}
	
	static {
		// Runs once when the class loads, so the font list is full before any caller reads it.
		fontTypeAddonList.add("astrud.ttf");
		fontTypeAddonList.add("beyno.otf");
		fontTypeAddonList.add("cartoon.ttf");
		fontTypeAddonList.add("flamingo.otf");
		fontTypeAddonList.add("futures.otf");
		fontTypeAddonList.add("hanken.ttf");
		fontTypeAddonList.add("littlelordfontleroy.ttf");
		fontTypeAddonList.add("neonclipper.ttf");
		fontTypeAddonList.add("playtime.otf");
		fontTypeAddonList.add("riotsquad.ttf");
		fontTypeAddonList.add("rogers.ttf");
		fontTypeAddonList.add("stonyisland.ttf");
		fontTypeAddonList.add("suelta.ttf");
		fontTypeAddonList.add("yeahpapa.ttf");
	}

	/**
	 * Paints every listed view onto mCanvas in list order, so later views cover earlier ones, and
	 * sends a usage report for each.
	 */
	public static void applyOnSave(Context c, Canvas mCanvas, ImageViewTouch imageViewTouch){
		for(MyHighlightView view : hightlistViews){
			applyOnSave(c, mCanvas, imageViewTouch, view);
		}
	}

	/**
	 * Draws the drawable into its crop rectangle under its crop rotation matrix. The drop shadow
	 * is turned off so the saved image has none. Saving and restoring the canvas keeps one view's
	 * rotation from affecting the next.
	 */
	private static void applyOnSave(Context c, Canvas mCanvas, ImageViewTouch imageViewTouch, MyHighlightView view){
		if (null != view) {
			// * draw added sticker to crop bitmap
			if (view.getContent() instanceof StickerDrawable) {
				StickerDrawable stickerDrawable = (StickerDrawable) view.getContent();
				RectF cropRect = view.getCropRectF();
				// Crop coordinates are truncated to whole pixels, since setBounds takes a Rect.
				Rect r = new Rect((int) cropRect.left, (int) cropRect.top, (int) cropRect.right, (int) cropRect.bottom);
				Matrix m = view.getCropRotationMatrix();

				Matrix mtrx = new Matrix(imageViewTouch.getImageMatrix());
				if (!mtrx.invert(mtrx)) {
				}
				int saveCount = mCanvas.save(Canvas.MATRIX_SAVE_FLAG);
				mCanvas.concat(m);
				stickerDrawable.setDropShadow(false);
				view.getContent().setBounds(r);
				view.getContent().draw(mCanvas);
				mCanvas.restoreToCount(saveCount);
			}
		}
		// Picture stickers report their ID; a non-empty colour code reports colour use, which
		// always happens for text stickers because they start as "#FFFFFF"; text stickers with a
		// font ID report font use.
		if(view.getStickerType() == 1){
			addUsedCountSkr(c, view.getStickerID(), view.getStickerName());
		}
		if(view.getStickerColorCode().length() > 0){
			addUsedCountColor(c, view.getStickerColorID(), view.getStickerColorName());
		}
		if(view.getStickerType() == 2 && view.getStickerFontID().length() > 0){
			addUsedCountFont(c, view.getStickerFontID(), view.getStickerFontName());
		}
	}

	/**
	 * Sends the request without waiting: the reply is parsed and parse errors are printed, a
	 * failure is ignored, and the save continues either way.
	 */
	private static void addUsedCountSkr(Context c, final String skrID, String skrName){
		APICaller.Sticker_UsedCountAdd(c, skrID, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String response)
			{
				try
				{
					JSONArray json_Response = APICaller.XMLtoJsonArray(response);
					json_Response.length();
				} catch (Exception ex)
				{
					ex.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(Throwable e, String response)
			{
				
			}
		});
	}
	
	/**
	 * Same pattern as addUsedCountSkr, for colour use.
	 */
	private static void addUsedCountColor(Context c, String colorID, String colorName){
		APICaller.Sticker_ColorUsedCountAdd(c, colorID, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String response)
			{
				try
				{
					JSONArray json_Response = APICaller.XMLtoJsonArray(response);
					json_Response.length();
				} catch (Exception ex)
				{
					ex.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(Throwable e, String response)
			{
				
			}
		});
	}
	
	/**
	 * Same pattern as addUsedCountSkr, for font use.
	 */
	private static void addUsedCountFont(Context c, String fontID, String fontName){
		APICaller.Sticker_FontUsedCountAdd(c, fontID, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String response)
			{
				try
				{
					JSONArray json_Response = APICaller.XMLtoJsonArray(response);
					json_Response.length();
				} catch (Exception ex)
				{
					ex.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(Throwable e, String response)
			{
				
			}
		});
	}

	/**
	 * Receives the gestures forwarded by addTextViewImage's listeners, together with the sticker
	 * text and view. onDoubleTap is never called by this class; double taps go to
	 * onDoubleTapTextView.
	 */
	public interface TextViewCallback {
		public void onDoubleTap();
		public void onRemoveTextView(String stickerText);
		public void onSingleTapTextView(String stickerText, MyHighlightView newRect);
		public void onDoubleTapTextView(String stickerText, MyHighlightView newRect);
		public void onScroll(MotionEvent e, MyHighlightView srcView);
		public void onDown();
		public void onUp(MyHighlightView srcView);
		public void onLongPress();
	}

	/**
	 * Receives the gestures forwarded by addStickerImage. onSingleTapSticker is called after the
	 * sticker has been raised and selected, and onRemoveSticker after it has been detached.
	 */
	public interface StickerCallback {
		public void onRemoveSticker();
		public void onSingleTapSticker(MyHighlightView newView);
		public void onScroll(MotionEvent e, MyHighlightView srcView);
		public void onDown();
		public void onUp(MyHighlightView srcView);
		public void onLongPress();
	}

}
