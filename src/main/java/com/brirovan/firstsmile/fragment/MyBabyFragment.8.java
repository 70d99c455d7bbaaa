package com.brirovan.firstsmile.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.brirovan.firstsmile.BaseFragment;
import com.brirovan.firstsmile.MyBabyDetailsActivity;
import org.json.JSONObject;

public class MyBabyFragment extends BaseFragment
{
    //region Variables

    private float padding;
    private float itemWidth;
    private float firstItemWidth;
    private int bannerWidth;
    private int bannerHeight;
    private Bitmap webBitmap;
    private Boolean loadedWebBanner;
    private int currentProgress;

    public String IMG_WEB;


    //endregion

    private final class MyBabyListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener
    {
        //region Variables

        private final Context context;
        //endregion

        private void calculatePositionAndScroll(RecyclerView recyclerView)
        {
            float horizontalScrollOffSet = recyclerView.computeHorizontalScrollOffset();
            // Converts the scroll offset into the index of the item to snap to. For example, with
            // padding 16, offset 500, firstItemWidth 300 and itemWidth 200, (16 + 500 - 300) / 200
            // = 1.08 rounds to 1.
            int expectedPosition = Math.round((padding + horizontalScrollOffSet - firstItemWidth) / itemWidth);
            LinearLayoutManager llm = (LinearLayoutManager) recyclerView.getLayoutManager();
            // Once item count - 2 is the first fully visible item, the list stays snapped there
            // instead of rounding back.
            if (llm.findFirstCompletelyVisibleItemPosition() == recyclerView.getAdapter().getItemCount() - 2 && expectedPosition < recyclerView.getAdapter().getItemCount() - 2)
                expectedPosition = recyclerView.getAdapter().getItemCount() - 2;
            // Clamps the target to the range 0 to item count - 2, the last position this snapping
            // uses.
            if (expectedPosition < 0)
                expectedPosition = 0;
            else if (expectedPosition > recyclerView.getAdapter().getItemCount() - 2)
                expectedPosition = recyclerView.getAdapter().getItemCount() - 2;
            scrollListToPosition(recyclerView, expectedPosition);
        }

        private void scrollListToPosition(RecyclerView recyclerView, int expectedPosition)
        {
            // Inverse of the snap formula. For position 1 with the same numbers, 1 * 200 + 300 -
            // 16 = 484, so an offset of 500 gives missingPx -16.
            float targetScrollPos = expectedPosition * itemWidth + firstItemWidth - padding;
            float missingPx = targetScrollPos - recyclerView.computeHorizontalScrollOffset();
            // Only middle positions are scrolled. Position 0, the last snap position, or an exact
            // fit leaves the list where it is.
            if (expectedPosition < recyclerView.getAdapter().getItemCount() - 2 && missingPx != 0 && expectedPosition != 0)
            {
                recyclerView.smoothScrollBy((int) missingPx, 0);
            }
        }

        @Override
        public void onItemClick(AdapterView<?> parent, final View view, int position, long id)
        {
        }

        private void button1_onClick(View v)
        {
            try
            {
                // The tag holds the adapter position. The clicked view is the TextView whose tag
                // setTextViewHTML stored.
                int position = Integer.parseInt(v.getTag().toString());
                final JSONObject node = (JSONObject) getItem(position);

                final String bbIDs = node.getString("AlbumBBID");
                // Copies AlbumBBID into BBID. A missing key throws before the activity starts.
                node.put("BBID", bbIDs);

                Intent newIntent = new Intent(context, MyBabyDetailsActivity.class);
                newIntent.putExtra("data", node.toString());
                // Records which row launched the details screen before the result comes back.
                currentProgress = position;
                MyBabyFragment.this.startActivityForResult(newIntent, 100);
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        protected void setTextViewHTML(TextView text, String html)
        {
            CharSequence sequence = Html.fromHtml(html);
            SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
            URLSpan[] urls = strBuilder.getSpans(0, sequence.length(), URLSpan.class);
            for (URLSpan span : urls)
            {
                makeLinkClickable(strBuilder, span);
            }

            // Replaces the tag with an Integer. A non-numeric tag throws here, before the text is
            // set.
            int position = Integer.parseInt(text.getTag().toString());
            text.setTag(position);
            text.setText(strBuilder);
        }

        protected void makeLinkClickable(SpannableStringBuilder strBuilder, final URLSpan span)
        {
            int start = strBuilder.getSpanStart(span);
            int end = strBuilder.getSpanEnd(span);
            int flags = strBuilder.getSpanFlags(span);
            strBuilder.setSpan(new NonUnderlinedClickableSpan()
            {
                public void onClick(View view)
                {
                    // Only the link "b1" acts. Other links become clickable but do nothing.
                    if (span.getURL().equals("b1"))
                    {
                        button1_onClick(view);
                    }
                }
            }, start, end, flags);
            // Removing the URLSpan stops the default link handling from also running on click.
            strBuilder.removeSpan(span);
        }

    }
    static class ViewHolderAdv
    {
        RecyclerView advRecyclerView;
    }

    static class ViewHolderOthers
    {
        public SimpleDraweeView imgOthers;
    }


    class ViewHolder
    {
        public LinearLayout pnlMain;
        public RelativeLayout rlvImg, rlvCommnt, rlImgCover1, rlImgCover2, rlImgCover3, pnlBanner, baseRelLayout;
        public TextView lblBabyName, lblBabyDate, lblBBTag, test, lblComtProfileName, lblComt, lblAlbumTitle, txtCommentCount, txtLoveCount, txtViewMore;
        public Button btnLove, btnComment, btnCaption, lblPhotoCount;
        public SimpleDraweeView imgBaby, imgCover1, imgCover2, imgCover3, imgComtProfile, imgComment, imgLove, imgShareLink, imgBaby2, imgBanner;
        public ProgressBar progressBar1, progressBar2, progressBar3;
        public TextView txtImgCaption, lblAlbumDesc;
        public RecyclerView advView;
        public LinearLayout llbbTag, llLove, llComment, llCaption, llShareLink;
        public ImageView imgCover1_Vid, imgCover2_Vid, imgCover3_Vid;
        public SimpleDraweeView imgOther;
        public LoadImage myLoader = new LoadImage();

        public class LoadImage extends AsyncTask<String, String, Bitmap>
        {
            @Override
            protected void onPreExecute()
            {
                super.onPreExecute();
            }

            @Override
            protected Bitmap doInBackground(String... args)
            {
                Bitmap bitmap = null;
                try
                {
                    // The web banner is decoded once and then reused from webBitmap. Other keys
                    // decode a fresh bitmap each time.
                    if (args[0].equals(IMG_WEB))
                    {
                        if (loadedWebBanner)
                        {
                            bitmap = webBitmap;
                        }
                        else
                        {
                            webBitmap = getResizedBitmap(args[1],bannerWidth, bannerHeight);
                            loadedWebBanner = true;
                            bitmap = webBitmap;
                        }
                    }
                    else
                    {
                        // Here args[1] is a resource id written as a string.
                        bitmap = getResizedBitmap(getResources(), Integer.parseInt(args[1]), bannerWidth, bannerHeight);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    // On any failure the cached web bitmap is returned. It may be null, which
                    // onPostExecute ignores.
                    bitmap = webBitmap;
                }
                return bitmap;
            }

            protected void onPostExecute(Bitmap image)
            {
                if (image != null)
                {
                    imgBanner.setImageBitmap(image);
                }

                // An AsyncTask instance can run only once, so a fresh loader replaces this one for
                // the next banner load.
                myLoader = new LoadImage();
            }
        }
    }
}
