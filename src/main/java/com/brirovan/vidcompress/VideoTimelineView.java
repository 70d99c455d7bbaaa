/*
 * A trim timeline that spans the screen width. It holds thumbnails, left and right dimming
 * overlays whose widths mark the selection's start and end, two drag handles and a playback
 * picker. Pixels map to seconds through SecondPerPx, which is set only once setVideoPath supplies
 * the CompressManager, so setVideoPath must run before any drag. Each handle move recomputes the
 * selected seconds and estimates output size from the manager's bitrates. It then either rejects a
 * drag that exceeds VIDEO_SIZE_LIMIT kilobytes or reports the new selection to the
 * TimelineListenner. Thumbnails are requested by local broadcast and added through addThumbnail.
 */
package com.brirovan.vidcompress;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class VideoTimelineView extends RelativeLayout {
    /**
     * Action name of the thumbnail request broadcast sent from setVideoPath.
     */
    public final static String BROADCAST_VIDEO_THUMBNAILS = "BROADCAST_VIDEO_THUMBNAILS";
    private CompressManager compressManager;
    private Context parentContext;
    private RelativeLayout mainLayer, selectiveLayer;
    private LinearLayout thumbLayer;
    private View hoverLeft, hoverRight, selectiveView, nodeStart, nodeEnd;
    private ImageView imgPicker;
    private android.widget.RelativeLayout.LayoutParams hoverLeftParam, hoverRightParam, pickerParam;
    private int DeviceWidth = 0;
    private int DeviceHeight = 0;
    private double VIDEO_SIZE_LIMIT = 16384; // 16 MB
    /**
     * Height of the main layer in raw pixels, not dp, and also the side length of each square
     * thumbnail.
     */
    private int controlHeight = 225;
    private int timelineWidth = 0;
    private int pickerMinimumWidth = 0;
    private int pickerMaximumWidth = 0;
    private double totalSecond = 0;
    /**
     * Seconds covered by one timeline pixel, equal to totalSecond / timelineWidth.
     */
    private double SecondPerPx = 0;
    private int paddingDP = 12;
    private TimelineListenner listenner;
    private double secondStart = 0;
    private double secondEnd = 0;
    private double videoTrimSizeKB = 0;
    private String VIDEO_PATH = "";
    private Activity parentActivity;

    public VideoTimelineView(Context context) {
        super(context);
        parentContext = context;
        init();
    }

    public VideoTimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        parentContext = context;
        init();
    }

    public VideoTimelineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        parentContext = context;
        init();
    }

    private void init() {
        // FETCH THE DEVICE PARAMETER
        DisplayMetrics displaymetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) parentContext.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(displaymetrics);
        DeviceWidth = displaymetrics.widthPixels;
        DeviceHeight = displaymetrics.heightPixels;
        int paddingPixel = dpToPxInteger(paddingDP, parentContext);
        // The timeline is the screen width minus 12 dp on each side. A 1080 px screen at density 3
        // gives 1080 - 36 - 36 = 1008 px.
        timelineWidth = DeviceWidth - paddingPixel - paddingPixel;
        pickerMinimumWidth = 0;
        pickerMaximumWidth = timelineWidth;
        LayoutInflater inflater = (LayoutInflater) parentContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View parentView = inflater.inflate(R.layout.video_selection, this, true);
        mainLayer = (RelativeLayout) parentView.findViewById(R.id.mainLayer);
        ViewGroup.LayoutParams mainParam = mainLayer.getLayoutParams();
        mainParam.height = controlHeight;
        mainLayer.setLayoutParams(mainParam);
        thumbLayer = (LinearLayout) parentView.findViewById(R.id.thumbLayer);
        hoverLeft = parentView.findViewById(R.id.leftOverlay);

        hoverRight = parentView.findViewById(R.id.rightOverlay);
        selectiveView = parentView.findViewById(R.id.selectOverlay);
        nodeStart = parentView.findViewById(R.id.nodeStart);
        nodeEnd = parentView.findViewById(R.id.nodeEnd);
        imgPicker = (ImageView) parentView.findViewById(R.id.imgPicker);
        hoverLeftParam = (android.widget.RelativeLayout.LayoutParams) hoverLeft.getLayoutParams();
        hoverRightParam = (android.widget.RelativeLayout.LayoutParams) hoverRight.getLayoutParams();
        pickerParam = (android.widget.RelativeLayout.LayoutParams) imgPicker.getLayoutParams();

        // ADD LISTENER TO NODES
        nodeStart.setTag("START");
        // Both handles share one listener; the tag tells moveNode which overlay to resize.
        nodeStart.setOnTouchListener(dragNode);

        nodeEnd.setTag("END");
        nodeEnd.setOnTouchListener(dragNode);

        imgPicker.setOnTouchListener(dragPicker);
    }

    public void onUpdateSeekBar(long milisecond) {
        double second = milisecond / 1000.0;

        // Converts milliseconds to pixels: with SecondPerPx 0.05, 2500 ms is 2.5 / 0.05 = 50 px.
        int secondToWidth = (int) (second / SecondPerPx);

        // Increment 0 makes moveSeekBar skip the listener, so positions coming from playback are
        // not echoed back as seeks.
        moveSeekBar(0, secondToWidth);

    }

    /**
     * A fixValue of -1 means move by increment; any other value is an absolute left margin. Either
     * result is clamped to 0..timelineWidth.
     */
    private void moveSeekBar(int increment, int fixValue) {
        if (fixValue == -1) {
            pickerParam.leftMargin += increment;
        } else {
            pickerParam.leftMargin = fixValue;
        }

        if (pickerParam.leftMargin < pickerMinimumWidth) {
            pickerParam.leftMargin = pickerMinimumWidth;
        }

        if (pickerParam.leftMargin > pickerMaximumWidth) {
            pickerParam.leftMargin = pickerMaximumWidth;
        }

        imgPicker.setLayoutParams(pickerParam);

        // Fire listener
        if (listenner != null && increment != 0) {
            // Multiplying before casting keeps the fraction of a second: 2.7 s reports 2700 ms.
            listenner.onUpdateSeekbar((long) (pickerParam.leftMargin * SecondPerPx * 1000));
        }

    }

    View.OnTouchListener dragNode = new View.OnTouchListener() {
        // The last raw X seen; 0 means no move has been recorded in the current gesture. It is
        // shared by both handles because they use this one listener instance.
        int previousX = 0;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {

                case MotionEvent.ACTION_DOWN:
                    break;

                case MotionEvent.ACTION_MOVE:

                    int nowX = (int) event.getRawX();

                    // The first move only records a reference point. Later moves send the
                    // difference from the previous event, in screen coordinates, so the handle
                    // moving under the finger does not skew it.
                    if (previousX != 0) {
                        int different = nowX - previousX;
                        moveNode(v.getTag().toString(), different, -1);
                    } else {
                        previousX = nowX;
                        break;
                    }
                    previousX = nowX;
                    break;

                case MotionEvent.ACTION_UP:
                    // Reset so the next gesture starts without a jump from the old position.
                    previousX = 0;
                    break;

                case MotionEvent.ACTION_CANCEL:
                    break;
            }

            return true;
        }
    };

    /**
     * Uses the same delta tracking as dragNode, but moves the picker instead of a handle.
     */
    View.OnTouchListener dragPicker = new View.OnTouchListener() {
        int previousX = 0;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {

                case MotionEvent.ACTION_DOWN:
                    break;

                case MotionEvent.ACTION_MOVE:

                    int nowX = (int) event.getRawX();

                    if (previousX != 0) {
                        int different = nowX - previousX;
                        moveSeekBar(different, -1);
                    } else {
                        previousX = nowX;
                        break;
                    }
                    previousX = nowX;
                    break;

                case MotionEvent.ACTION_UP:
                    previousX = 0;
                    break;

                case MotionEvent.ACTION_CANCEL:
                    break;
            }

            return true;
        }
    };

    private void moveNode(String type, int increment, int fixValue) {
        // The left overlay width is the start, in pixels from the left edge. The right overlay
        // width is the distance from the end to the right edge.
        int preLeftWidth = hoverLeftParam.width;
        int preRightWidth = hoverRightParam.width;
        double secondStart = this.secondStart;
        double secondEnd = this.secondEnd;

        if (type.equals("START")) {
            preLeftWidth = (fixValue > -1) ? fixValue : preLeftWidth + increment;
        } else if (type.equals("END")) {
            // Dragging the end handle right (a positive increment) shrinks the right overlay.
            preRightWidth = (fixValue > -1) ? fixValue : preRightWidth - increment;
        }

        // CHECKING MINIMUM AND MAXIMUM
        preLeftWidth = (preLeftWidth < 0) ? 0 : preLeftWidth;
        preRightWidth = (preRightWidth < 0) ? 0 : preRightWidth;

        double preSecondStart = preLeftWidth * SecondPerPx;
        preSecondStart = (preSecondStart < 0) ? 0 : preSecondStart;

        // The end second counts back from the right edge. With width 1000, a right overlay of 200
        // and SecondPerPx 0.3, the end is 800 * 0.3 = 240 s, capped at totalSecond.
        double preSecondEnd = (timelineWidth - preRightWidth) * SecondPerPx;
        preSecondEnd = (preSecondEnd > totalSecond) ? totalSecond : preSecondEnd;

        double trimSecond = preSecondEnd - preSecondStart;

        // Estimated size in KB is (audio bps + 780,000) times seconds, divided by 8 and 1024. With
        // 128,000 bps audio and 60 s, 908,000 * 60 / 8 / 1024 is about 6,650 KB.
        double prevideoTrimSizeKB = ((compressManager.getAudioBitRate() * trimSecond) + (compressManager.getOutputBitRate() * trimSecond)) / 8 / 1024;
        // CHECK FILE SIZE
        if (prevideoTrimSizeKB > VIDEO_SIZE_LIMIT && fixValue == -1) {
        } else {
            // Reached for any fixed position, or for a drag whose estimate stays within
            // VIDEO_SIZE_LIMIT. A drag over the limit leaves the overlays, seconds and picker
            // untouched.
            if (type.equals("START")) {
                // Moving the start handle also snaps the picker to the new start.
                moveSeekBar(0, preLeftWidth);
            }

            this.secondStart = preSecondStart;
            this.secondEnd = preSecondEnd;
            hoverLeftParam.width = preLeftWidth;
            hoverRightParam.width = preRightWidth;
            hoverLeft.setLayoutParams(hoverLeftParam);
            hoverRight.setLayoutParams(hoverRightParam);

            updateCaller_SecondSelection(type, prevideoTrimSizeKB);
        }

    }

    private void updateCaller_SecondSelection(String type, double prevideoTrimSizeKB) {
        // FIRE THE LISTENER TO UPDATE THE CALLER
        if (listenner != null) {
            // Seconds become whole milliseconds by truncation, so 147.84 s becomes 147840.
            long sTime = (long) (secondStart * 1000);
            long eTime = (long) (secondEnd * 1000);

            // Stored only when a listener is set.
            videoTrimSizeKB = prevideoTrimSizeKB;

            listenner.onUpdateSelection(videoTrimSizeKB, sizeToString(videoTrimSizeKB), SecondToTimecode(secondStart), SecondToTimecode(secondEnd), SecondToTimecode(totalSecond), sTime, eTime, type);
        }
    }

    public void setVideoPath(CompressManager cm, Activity uiActivity, TimelineListenner timelineListenner) {
        listenner = timelineListenner;
        compressManager = cm;
        VIDEO_PATH = compressManager.getOriginalPath();
        parentActivity = uiActivity;

        totalSecond = compressManager.getOriginalSeconds();
        // For example, 300 s over 1000 px gives 0.3 s per pixel.
        SecondPerPx = totalSecond / timelineWidth;

        final int drawedPixel = 0;

        // REQUEST THE DEFAULT THUMBNAILS WITH ADAPTIVE SIZE
        Intent sendBroadCast = new Intent(BROADCAST_VIDEO_THUMBNAILS);
        sendBroadCast.putExtra("init", "1");
        sendBroadCast.putExtra("timelineWidth", timelineWidth);
        sendBroadCast.putExtra("SecondPerPx", SecondPerPx);
        sendBroadCast.putExtra("VIDEO_PATH", VIDEO_PATH);
        sendBroadCast.putExtra("controlHeight", controlHeight);
        sendBroadCast.putExtra("drawedPixel", drawedPixel);
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(sendBroadCast);

        // SET DEFAULT SELECTION
        defaultSelection();
    }

    private void defaultSelection() {
        secondStart = 0;

        // CALCULATE THE STARTING AND END OF TRIM FRAME BASED ON FILE SIZE
        secondEnd = totalSecond;

        // The number of seconds that fit the limit at the combined bitrate. 16384 * 1024 * 8 =
        // 134,217,728 bits over 908,000 bps is about 147.8 s, so a longer video starts with only
        // that much selected.
        double initSecond = (VIDEO_SIZE_LIMIT * 1024 * 8) / (compressManager.getAudioBitRate() + compressManager.getOutputBitRate());

        if (initSecond < totalSecond) {
            secondEnd = initSecond;
        }

        double initLeftpx = secondStart / SecondPerPx;
        // The right overlay takes the pixels after secondEnd. With SecondPerPx 0.3 and width 1000,
        // 147.8 s is about 492.7 px, leaving 507.3, which is cast to 507.
        double initRightpx = (((secondEnd / SecondPerPx) - timelineWidth) * -1);

        // Fixed values bypass the size check. START runs first, so the end second it recomputes
        // from the old right overlay is then replaced by the END call.
        moveNode("START", 0, (int) initLeftpx);
        moveNode("END", 0, (int) initRightpx);
    }

    public static int dpToPxInteger(int dp, Context c) {
        Resources r = c.getResources();
        // Fractional pixels are truncated: 12 dp at density 2.625 is 31.5 px, returned as 31.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
        return (int) px;
    }

    private String sizeToString(double fileKB) {
        String unit = "KB";

        // Above 1024 KB the value is shown in MB, so 6,650 KB becomes "6.49 MB". Formatting
        // follows the default locale.
        if (fileKB > 1024) {
            unit = "MB";
            fileKB /= 1024;
        }

        return String.format("%.2f " + unit, fileKB);
    }

    private String SecondToTimecode(double filmSecond) {
        double hours = filmSecond / 3600;

        double minutes = (filmSecond % 3600) / 60;

        double seconds = (filmSecond % 60);

        int i = (int) ((seconds - (int) seconds) * 1000);

        // Each part is truncated. 3725.4 s gives "01:02:05", while anything under an hour shows
        // only minutes and seconds, so 147.8 s gives "02:27".
        return (int) hours > 0 ? String.format("%02d:%02d:%02d", (int) hours, (int) minutes, (int) seconds) : String.format("%02d:%02d", (int) minutes, (int) seconds);
    }

    private ImageView NewImageView(Bitmap bitmap) {
        ImageView im = new ImageView(parentContext);
        // Square thumbnails, controlHeight pixels on each side, center-cropped to fill.
        im.setLayoutParams(new RelativeLayout.LayoutParams(controlHeight, controlHeight));
        im.setAdjustViewBounds(true);
        im.setScaleType(ImageView.ScaleType.CENTER_CROP);

        im.setImageBitmap(bitmap);
        return im;
    }

    public void addThumbnail(Bitmap bitmap) {
        // Appended after the existing thumbnails, so the order of calls sets their order in the
        // strip.
        thumbLayer.addView(NewImageView(bitmap));
    }

    public interface TimelineListenner {
        /**
         * sizeKB and fileSize are the estimate from moveNode, and the three strings are timecodes
         * from SecondToTimecode. The millisecond values are the truncated start and end, and type
         * is the START or END tag of the handle that moved.
         */
        void onUpdateSelection(double sizeKB, String fileSize, String sTime, String eTime, String duration, long sMillisecond, long eMillisecond, String type);

        void onUpdateSeekbar(long milisecond);
    }

}
