/*
 * Draws a horizontal bar from adjacent segments, one RelativeLayout per index, with each segment's
 * width kept at the same index of list_of_size. A caller opens a slot with setIndex, then calls
 * setWidth repeatedly with the bar's total filled width; setWidth turns that total into the
 * current segment's width by subtracting the earlier segments. deleteOrSelect removes the last
 * segment over two calls, first highlighting it and then removing it, and reset clears the bar.
 */
package com.brirovan.camera;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.ArrayList;

public class ProgressView extends RelativeLayout {
    private Context parent_context;

    /**
     * Latest total passed to setWidth; setIndex seeds a new slot with the part of it not yet
     * assigned to segments.
     */
    private float shouldBeWidth=0;

    private int GREEN_VINE = Color.parseColor("#ff00b589");
    private int RED_ALIZARIN = Color.parseColor("#e74c3c");

    ArrayList<RelativeLayout> list_of_view= new ArrayList<RelativeLayout>();
    ArrayList<Float> list_of_size= new ArrayList<Float>();

    /**
     * Segment that setWidth creates or resizes.
     */
    int index_now = 0;

    /**
     * -1 when nothing is highlighted; otherwise the index deleteOrSelect marked and will remove on
     * its next call.
     */
    int toDelete = -1;

    public ProgressView(Context context) {
        super(context);
        parent_context = context;
        init();
    }

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        parent_context = context;
        init();

    }

    public ProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        parent_context = context;
        init();

    }

    public int getIndex(){
        return index_now;
    }

    /**
     * Appends a slot only when ind is past the last stored width, so repeating an existing index
     * adds nothing. setWidth needs that slot, because list_of_size.set on a missing index throws
     * and is only logged.
     */
    public void setIndex(int ind){
        index_now=ind;
        float remainingWidth = shouldBeWidth;
        if(list_of_size.size()>1){
            for(int i=0;i<list_of_size.size();i++){
                remainingWidth = remainingWidth - list_of_size.get(i);
            }
        }
        if(ind>list_of_size.size()-1){
            list_of_size.add(remainingWidth);
        }
    }

    public void setWidth(float width){
        shouldBeWidth = width;
        try {
            // A new segment starts at zero width; when an earlier one exists, a 2-pixel white line
            // on its right edge marks the boundary. The previous segment is taken at index_now -
            // 1, so index_now must be the next index.
            if(list_of_view.size()<index_now+1) {
                //This space is for adding a RelativeLayout
                RelativeLayout o = new RelativeLayout(parent_context);
                o.setBackgroundColor(GREEN_VINE);
                addView(o);
                RelativeLayout.LayoutParams w1 = new RelativeLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
                o.setLayoutParams(w1);


                //Previous Line Adding
                if(list_of_view.size()>=1) {
                    RelativeLayout thePrevious = list_of_view.get(index_now - 1);
                    View line = new View(parent_context);

                    RelativeLayout.LayoutParams lineP = new RelativeLayout.LayoutParams(2, ViewGroup.LayoutParams.MATCH_PARENT);
                    lineP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,1);

                    line.setLayoutParams(lineP);
                    line.setBackgroundColor(Color.WHITE);
                    thePrevious.addView(line);
                }
                list_of_view.add(o);
            }

            RelativeLayout forView = list_of_view.get(index_now);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) forView.getLayoutParams();

            // Sums every stored size but the last, which is treated as the current segment: sizes
            // [100, 40] and width 250 give margin 100 and a segment width of 150, stored back at
            // index_now.
            int margin = 0;
            if(list_of_size.size()>1){
                for(int i=0;i<list_of_size.size()-1;i++){
                    width=width-list_of_size.get(i);
                    margin = (int)(margin+list_of_size.get(i));
                }
            }
            params.leftMargin = margin;
            params.width = (int)width;

            list_of_size.set(index_now, width);

            forView.setLayoutParams(params);
        } catch (Exception e) {
            Log.d("Test",e.toString());
        }
    }

    private void init() {
        list_of_view = new ArrayList<RelativeLayout>();

    }

    /**
     * On the first call the last segment turns red and nothing is removed. On the second call that
     * segment is removed, its width and index are returned, and setIndex re-adds a slot at the
     * same index so a new segment can take its place.
     */
    public DeleteParamNode deleteOrSelect(){
        //                                                            default -1,-1 means nothing have been deleted
        DeleteParamNode result = new DeleteParamNode(-1,-1);
        if(list_of_view.size()>=1){
            if(toDelete==-1){
                //select
                toDelete = list_of_view.size()-1;
                RelativeLayout toSelectView = list_of_view.get(toDelete);
                toSelectView.setBackgroundColor(RED_ALIZARIN);
            }else{
                RelativeLayout toDeleteView = list_of_view.get(toDelete);
                removeView(toDeleteView);
                result = new DeleteParamNode(list_of_size.get(toDelete),toDelete);
                list_of_view.remove(toDelete);
                list_of_size.remove(toDelete);
                setIndex(toDelete);
                toDelete = -1;
            }
        }
        return result;
    }

    /**
     * index_now is left unchanged.
     */
    public void reset(){
        shouldBeWidth=0;
        removeAllViews();
        list_of_size=new ArrayList<Float>();
        list_of_view=new ArrayList<RelativeLayout>();
        toDelete = -1;
    }

    class DeleteParamNode{
        float width;
        int index;
        DeleteParamNode(float w,int i){
            width=w;
            index=i;
        }
    }
}
