/*
 * Shows the comments on one photo or album in a full-screen dialog, and lets the user load older
 * pages, post, edit and delete comments. comtType picks the public-photo or album server calls and
 * JSON keys in every path. onViewCreated wires the views and loads page one through
 * RefreshCommentList, and list and write results land in CommentListAdapter.data, which the
 * handlers read and replace. A post whose request fails is saved through DatabaseHandler and shown
 * as an offline row, which the receiver registered in onResume updates when a broadcast names its
 * database id. photoID and comtType must be set before the view is created, and onDismiss reports
 * the outcome to the registered callback.
 */
package com.brirovan.firstsmile.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.appevents.AppEventsLogger;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.brirovan.firstsmile.BaseDialogFragment;
import com.brirovan.firstsmile.R;
import com.brirovan.firstsmile.common.APICaller;
import com.brirovan.firstsmile.common.Badge;
import com.brirovan.firstsmile.common.CustomEditDialog;
import com.brirovan.firstsmile.common.GPSCenter;
import com.brirovan.firstsmile.common.General;
import com.brirovan.firstsmile.common.SessionCenter;
import com.brirovan.firstsmile.database.DatabaseHandler;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentsDialogFragment extends BaseDialogFragment
{

    private RelativeLayout baseLayout;
    private int previousFingerPosition = 0;
    private int baseLayoutPosition = 0;
    private boolean isClosing = false;
    private boolean isScrollingUp = false;
    private boolean isScrollingDown = false;
    /**
     * Baseline text for the send button colour: afterTextChanged turns the button grey when the
     * box equals it and green otherwise. Nothing in this class reassigns it, so it stays the empty
     * string it starts as.
     */
    private String current = "";
    /**
     * Data index of the long-pressed comment, already reduced by the header row count; -1 until
     * the first long press. CommentEdit and DeleteComment write to or drop this index, so it
     * points at the right row only while the list is unchanged since that press.
     */
    private int listCommentSelectedPosition=-1;
    /**
     * Set true by a post, whether accepted online or saved offline, and by a successful delete,
     * and never set back to false here; onDismiss hands it to the callback. Edits leave it as it
     * is.
     */
    private boolean listCommentEditFlag = false;
    private int defaultViewHeight;
    /**
     * Null until the first list reply, offline fallback or offline post creates it; a first-page
     * load swaps in a new instance, while later pages, posts saved offline and deletes change its
     * data in place.
     */
    private CommentListAdapter commAdapter;
    /**
     * Page number sent with the next list request. Set to 1 before the first load and raised by
     * one each time a page reports ShowLoadMore "1", so after page 1 with more available it holds
     * 2, the page the header tap fetches. Posting a comment resets it to 1.
     */
    private int currentPage = 0;
    /**
     * Last ShowLoadMore value read from the first row of a non-empty page; "1" shows the load-more
     * header.
     */
    private String loadMore = "0";
    ListView listComment;
    ImageButton btnSend;
    EditText txtComment;
    TextView lblEmptyCommentList;
    ImageButton btnImgCommDialogClose;
    EditText input;
    Dialog commentEdtDialog;
    Dialog dialogCommSelection;
    View headerView;
    /**
     * The JSON row behind the last long press, taken from the list itself, so writing into it
     * changes the same object the adapter holds. Edit and delete read CmtID and the photo or album
     * id from it.
     */
    private JSONObject listCommentLongSelectionNode;
    private RelativeLayout rlHeader;
    private RelativeLayout rlHeaderLoading;
    /**
     * Id of the photo or album whose comments are shown; onViewCreated reads it for the first
     * load, so the caller sets it before the dialog's view is created.
     */
    public String photoID = "0";
    /**
     * Chooses the General.ComtPublic or General.ComtAlbum branch in every request, the JSON keys
     * used (PhotoComment and PhotoID, or AlbumComment and AlbumID) and the text getView shows. Any
     * other value makes the server calls do nothing and leaves each row's comment label unset.
     */
    public String comtType = "0";
    /**
     * Read only after a successful album post, to pick the "Interaction Content" label for that
     * event.
     */
    public int contentType = 0;
    /**
     * Total reported to the dismiss callback: taken from CommentCount in the first row of each
     * non-empty page, then adjusted locally, +1 per post and -1 per delete, until the next page
     * load overwrites it.
     */
    private int totalCommentCount = 0;
    /**
     * Created in onViewCreated, which the fragment lifecycle runs before onResume, so the screen
     * hit sent in onResume finds it set.
     */
    private Tracker tracker;
    /**
     * A new receiver is created and registered in each onResume and that same one is unregistered
     * in onPause; the pair must stay matched because unregistering a receiver that is not
     * registered throws IllegalArgumentException.
     */
    private BroadcastReceiver networkBroadcastReceiver;
    /**
     * Formats the local time stored with offline comments; the one static instance is shared by
     * every instance of this dialog.
     */
    private static final DateFormat DATE_FORMAT_DB = General.FULL_DATE_FORMAT_FROM_DB;
    String toRemoveText;
    AppEventsLogger logger;

    @Override
    public void onResume() {
        super.onResume();

        // Sent on every resume, so coming back to the dialog from another screen counts as another
        // view of the Comments screen.
        tracker.setScreenName("Comments");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());


        //-- Start Broadcast Listener(Receiver) --
        networkBroadcastReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                // Any failure inside, such as a null extras bundle or a missing key on a row, is
                // caught below and only printed, so one bad broadcast leaves the list as it was.
                try
                {
                    Bundle b = intent.getExtras();

                    // Only broadcasts carrying CMT_ID are handled; CMT_ID is the local database id
                    // that offline rows keep as dbCMT_ID, and CMT_Date is the date shown in place
                    // of the placeholder text.
                    if (b.containsKey("CMT_ID"))
                    {
                        String CMT_ID = b.getString("CMT_ID");
                        String CMT_Type = b.getString("CMT_Type");
                        String CMT_TypeID = b.getString("CMT_TypeID");
                        String CMT_Date = b.getString("CMT_Date");

                        //Update views
                        if (commAdapter != null)
                        {
                            //Find comment from the adapter based on dbCMT_ID

                            String ch="PhotoID";
                            // Offline rows keep their target id under AlbumID for albums and under
                            // PhotoID for public comments, matching the keys written when those
                            // rows are built in RefreshCommentList and SendComment.
                            if (CMT_Type.equals(General.ComtAlbum))
                            {
                                ch="AlbumID";
                            }
                            // Broadcasts for any other comment type fall through without touching
                            // the list.
                            if (CMT_Type.equals(General.ComtAlbum) || CMT_Type.equals(General.ComtPublic))
                            {
                                // Linear scan over the current rows; both the local id and the
                                // photo or album id must match, so the same local id under another
                                // item is left alone.
                                for (int i = 0; i < commAdapter.data.length(); i++)
                                {
                                    JSONObject o = (JSONObject) commAdapter.getItem(i);

                                    // Rows without isOfflineMode are skipped here before
                                    // getString, which would throw on a missing dbCMT_ID and end
                                    // the scan for all remaining rows.
                                    if (o.has("isOfflineMode"))
                                    {
                                        //Gets the two parameters used to find which comment to update
                                        if (o.getString("dbCMT_ID").equals(CMT_ID) && o.getString(ch).equals(CMT_TypeID))
                                        {
                                            String isOffLine = o.getString("isOfflineMode");
                                            // Only rows still marked "1" change, so a repeated
                                            // broadcast for the same id finds "0" and does
                                            // nothing.
                                            if (isOffLine.equals("1"))
                                            {
                                                //Update the comment date
                                                o.put("isOfflineMode", "0");
                                                // With isOfflineMode now "0", getView passes TxnDate
                                                // through General.ServerDateToUserViewDate, so
                                                // CMT_Date has to be in the format that helper
                                                // reads.
                                                o.put("TxnDate", CMT_Date);
                                                commAdapter.data.put(i, o);
                                                // Redraws the list so the placeholder time is
                                                // replaced at once.
                                                commAdapter.notifyDataSetChanged();
                                            }
                                        }

                                    }
                                }
                            }

                        }
                    }
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        };
        // Registered on the activity, so "mNetworkBroadcast" intents reach this dialog only
        // between its onResume and onPause.
        getActivity().registerReceiver(networkBroadcastReceiver, new IntentFilter("mNetworkBroadcast"));

    }
    @Override
    public void onPause()
    {
        super.onPause();
        // Broadcasts sent while paused are missed; an offline row they concern keeps its
        // placeholder until a later broadcast or a first-page reload replaces it.
        getActivity().unregisterReceiver(networkBroadcastReceiver);
    }

    @Override
    public void onActivityCreated(Bundle b)
    {
        // Runs once the dialog and its window exist; the two window calls below override the
        // theme's size with MATCH_PARENT in both directions and the default window background with
        // round_corner.
        super.onActivityCreated(b);

        //Full width
        getDialog().getWindow().setLayout(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.round_corner);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflated without attaching to container; the dialog hosts the returned view.
        View view = inflater.inflate(R.layout.public_comment_dialog, container, false);

        return view;
    }

    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // All setup runs in one try whose catch is empty, so an exception stops the remaining
        // wiring without any log, and the buttons and listeners after that point get no handlers.
        try
        {
            // A new analytics tracker and Facebook logger are made on each view creation; the
            // tracker is used in onResume and after a successful post, the logger only after a
            // successful post.
            tracker = GoogleAnalytics.getInstance(getActivity()).newTracker(General.GOOGLE_ANALYTICS_CODE);
            logger = AppEventsLogger.newLogger(getActivity());
            //No title bar
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
            // These lookups need the ids present in public_comment_dialog; a missing id yields
            // null, and its first use throws into the empty catch.
            listComment = (ListView) view.findViewById(R.id.listComment);
            btnSend = (ImageButton) view.findViewById(R.id.imgBtnSend);
            txtComment = (EditText) view.findViewById(R.id.txtComment);
            lblEmptyCommentList = (TextView) view.findViewById(R.id.lblEmptyCommentList);
            //Initialize
            lblEmptyCommentList.setVisibility(View.GONE);
            lblEmptyCommentList.setText(getActivity().getResources().getString(R.string.Text_lblEmptyCommentList));
            btnImgCommDialogClose = (ImageButton) view.findViewById(R.id.imgBtnClose);

            // Inflated with no parent, so ListView supplies the layout params when it is added as
            // a header.
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            headerView = inflater.inflate(R.layout.public_comment_dialog_header, null);
            // The header takes list position 0, so while it is present a comment's data index is
            // one less than its list position, and the long-press handler subtracts
            // getHeaderViewsCount for that reason.
            listComment.addHeaderView(headerView);
            rlHeader = (RelativeLayout) headerView.findViewById(R.id.rlHeader);
            // rlHeader is the tap target and rlHeaderLoading the loading row inside the same
            // header; a page load swaps one for the other.
            rlHeaderLoading = (RelativeLayout) headerView.findViewById(R.id.rlHeaderLoading);
            //Hide at the beginning
            headerView.setVisibility(View.GONE);

            // Tapping the load-more row shows the loading row and requests currentPage, which
            // onSuccess already raised past the last loaded page; a successful reply hides the
            // loading row again.
            rlHeader.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    rlHeaderLoading.setVisibility(View.VISIBLE);
                    rlHeader.setVisibility(View.GONE);
                    RefreshCommentList(photoID);
                }
            });

            // Starting at 1 sends the first reply into the first-page branch, which builds a new
            // adapter and scrolls to the bottom, instead of the prepend branch.
            currentPage = 1;
            RefreshCommentList(photoID);

            btnImgCommDialogClose.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // dismiss1 ends in dismiss, which runs onDismiss and the callback report.
                    dismiss1();

                }
            });
            btnSend.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // An empty box sends nothing; whitespace alone is still sent. The box is
                    // cleared only once the server accepts the post or it is saved offline, so a
                    // refused post keeps its text.
                    if (!txtComment.getText().toString().equals(""))
                    {
                        SendComment(photoID, txtComment.getText().toString());
                        toRemoveText = txtComment.getText().toString();

                    }

                }
            });
            // onTextChanged paints the send button green on every edit, then afterTextChanged,
            // which runs after it for the same edit, settles the colour: grey when the text equals
            // current, green otherwise. Emptying the box, including the setText("") after a post,
            // therefore ends grey.
            txtComment.addTextChangedListener(new TextWatcher()
            {

                public void onTextChanged(CharSequence s, int start, int before, int count)
                {
                    btnSend.setColorFilter(getActivity().getResources().getColor(R.color.GreenLight));
                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after)
                {
                }

                public void afterTextChanged(Editable s)
                {
                    if (!s.toString().equals(current))
                    {
                        btnSend.setColorFilter(getActivity().getResources().getColor(R.color.GreenLight));
                    }
                    else
                    {
                        btnSend.setColorFilter(getActivity().getResources().getColor(R.color.GreyLight));
                    }


                }

            });

            listComment.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
            {

                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id)

                {
                    try
                    {
                        // The position includes the header, so with the header present list
                        // position 1 is the first comment. Long-pressing the header itself returns
                        // its null data object, the getString calls below throw, and no menu
                        // opens.
                        listCommentLongSelectionNode = (JSONObject) listComment.getItemAtPosition(position);

                        //Adjust the index
                        listCommentSelectedPosition = position - listComment.getHeaderViewsCount();

                        // Menu ids: "1" edit only when CanEdit is "1", "2" delete only when
                        // CanDelete is "1", "3" cancel always last. Offline rows carry no CanEdit
                        // key, so getString throws, the catch below prints it and no menu appears
                        // for them.
                        JSONArray notificationOn = new JSONArray();
                        JSONObject dSampleList= new JSONObject();
                        try
                        {
                            if (listCommentLongSelectionNode.getString("CanEdit").equals("1")) {
                                JSONObject Oject1 = new JSONObject();
                                Oject1.put("menu_icon", "");
                                Oject1.put("menu_id", "1");
                                Oject1.put("menu_name", getActivity().getResources().getString(R.string.Edit));
                                notificationOn.put(Oject1);
                            }
                            if (listCommentLongSelectionNode.getString("CanDelete").equals("1"))
                            {

                                JSONObject Oject = new JSONObject();
                                Oject.put("menu_icon", "");
                                Oject.put("menu_id", "2");
                                Oject.put("menu_name", getActivity().getResources().getString(R.string.Delete));
                                notificationOn.put(Oject);
                            }
                            dSampleList = new JSONObject();
                            dSampleList.put("menu_icon", "");
                            dSampleList.put("menu_id", "3");
                            dSampleList.put("menu_name", getActivity().getResources().getString(R.string.Cancel_small));
                            notificationOn.put(dSampleList);


                            // The menu list is handed over before show and the select listener is
                            // set right after; show commits the fragment asynchronously, so the
                            // listener is in place before the menu can be tapped.
                            final GenMenuDialogFragment menuDialog = new GenMenuDialogFragment();
                            menuDialog.menulist = notificationOn;
                            menuDialog.show(getActivity().getSupportFragmentManager(), "");
                            menuDialog.setOnDialogSelectListener(new GenMenuDialogFragment.OnDialogSelectListener()
                            {
                                @Override
                                public void onDialogSelect(String result)
                                {

                                    try
                                    {

                                        // Result "3" and any other value fall through with no
                                        // action; "1" gathers the comment's plain text and ids for
                                        // the edit dialog.
                                        if (result.equals("1"))
                                        {
                                            String texting = "";
                                            String cmtID="";
                                            String photoID="";
                                            try{
                                                // HTML in the stored comment is reduced to plain
                                                // text before editing, and the local photoID here
                                                // shadows the field with the row's own PhotoID or
                                                // AlbumID. With any other comtType all three strings
                                                // stay empty.
                                                if (comtType.equals(General.ComtPublic)) {
                                                    texting = Html.fromHtml(listCommentLongSelectionNode.getString("PhotoComment")).toString();
                                                    cmtID=listCommentLongSelectionNode.get("CmtID").toString();
                                                    photoID=listCommentLongSelectionNode.get("PhotoID").toString();

                                                } else if (comtType.equals(General.ComtAlbum)) {
                                                    texting = Html.fromHtml(listCommentLongSelectionNode.getString("AlbumComment")).toString();
                                                    cmtID=listCommentLongSelectionNode.get("CmtID").toString();
                                                    photoID=listCommentLongSelectionNode.get("AlbumID").toString();

                                                }
                                            }
                                            catch (JSONException e)
                                            {
                                                e.printStackTrace();
                                            }

                                            String dialogTitle = getActivity().getResources().getString(R.string.CustomDialog_EditCommTitle);
                                            String editTextHint = "";
                                            Drawable dialogIcon1 = getActivity().getResources().getDrawable(R.drawable.edit);
                                            String btnCancelText = getActivity().getResources().getString(R.string.Cancel_small);
                                            String btnSaveText = getActivity().getResources().getString(R.string.Btn_Save);
                                            String hintBelowText = "";
                                            // Final copies let the anonymous confirm listener
                                            // capture the ids.
                                            final String cmtID1 = cmtID;
                                            final String photoID1 = photoID;
                                            CustomEditDialog conf = new CustomEditDialog(getActivity(), hintBelowText, texting, editTextHint, dialogTitle, btnCancelText, btnSaveText, dialogIcon1);
                                            conf.OnDialogConfirmClickListener(new CustomEditDialog.OnDialogConfirmClickListener()
                                            {
                                                @Override
                                                public void onDialogConfirmClick(String results)
                                                {
                                                    // The text the user confirmed goes to the server
                                                    // with the row's CmtID; the list changes only when
                                                    // the server reply succeeds.
                                                    CommentEdit(photoID1, cmtID1, results);
                                                }
                                            });
                                            conf.show();
                                        }
                                        else if (result.equals("2"))
                                        {
                                            String cmtID="";
                                            // Delete starts at once with no confirmation step;
                                            // CmtID is read before any comtType check, so a row
                                            // without it throws into the JSONException catch below
                                            // and nothing is sent.
                                            cmtID=listCommentLongSelectionNode.get("CmtID").toString();
                                            String photoID="";
                                            if (comtType.equals(General.ComtPublic))
                                            {
                                                photoID=listCommentLongSelectionNode.get("PhotoID").toString();
                                            }
                                            else if (comtType.equals(General.ComtAlbum))
                                            {
                                                photoID=listCommentLongSelectionNode.get("AlbumID").toString();
                                            }
                                            DeleteComment(cmtID,photoID);
                                        }

                                    }
                                    catch (JSONException e)
                                    {
                                        e.printStackTrace();
                                    }

                                }


                            });

                        }catch (Exception e)
                        {
                            e.printStackTrace();
                        }

                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }

                    // Returning false reports the long press as not consumed.
                    return false;
                }
            });
        }
        catch (Exception ex)
        {
        }

    }


    public interface CommentsDialogFragmentListener
    {
        void onFinishCommentsDialogFragment(String inputText);
    }


    //Selection
    AdapterView.OnItemClickListener selectionListen = new AdapterView.OnItemClickListener()
    {

        // Maps a two-row selection list: position 0 edits and position 1 deletes the row in
        // listCommentLongSelectionNode. It dismisses dialogCommSelection first, so that dialog
        // must have been assigned and shown before this listener runs.
        public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
                                long id)
        {
            dialogCommSelection.dismiss();
            if (pos == 0)
            {

                //Edit
                String texting ="";
                String cmtID="";
                String photoID="";
                try{
                    if (comtType.equals(General.ComtPublic)) {
                        texting = Html.fromHtml(listCommentLongSelectionNode.getString("PhotoComment")).toString();
                        cmtID=listCommentLongSelectionNode.get("CmtID").toString();
                        photoID=listCommentLongSelectionNode.get("PhotoID").toString();

                    } else if (comtType.equals(General.ComtAlbum)) {
                        texting = Html.fromHtml(listCommentLongSelectionNode.getString("AlbumComment")).toString();
                        cmtID=listCommentLongSelectionNode.get("CmtID").toString();
                        photoID=listCommentLongSelectionNode.get("AlbumID").toString();
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }

                String dialogTitle = getActivity().getResources().getString(R.string.CustomDialog_EditCommTitle);
                String editTextHint = "";
                Drawable dialogIcon1 = getActivity().getResources().getDrawable(R.drawable.edit);
                // Here the cancel label is empty and the save button reads Btn_DONE, unlike the
                // long-press menu's edit dialog, which uses Cancel_small and Btn_Save.
                String btnCancelText = "";
                String btnSaveText = getActivity().getResources().getString(R.string.Btn_DONE);
                String hintBelowText = "";
                final String cmtID1 = cmtID;
                final String photoID1 = photoID;
                CustomEditDialog conf = new CustomEditDialog(getActivity(), hintBelowText, texting, editTextHint, dialogTitle, btnCancelText, btnSaveText, dialogIcon1);
                conf.OnDialogConfirmClickListener(new CustomEditDialog.OnDialogConfirmClickListener()
                {
                    @Override
                    public void onDialogConfirmClick(String results)
                    {
                        CommentEdit(photoID1, cmtID1, results);
                    }
                });
                conf.show();

            }

            else if (pos == 1)
            {
                // A missing key or any other failure while reading the ids is printed and the
                // delete is not sent.
                try{
                    String cmtID = listCommentLongSelectionNode.get("CmtID").toString();

                    String photoID="";
                    if (comtType.equals(General.ComtPublic))
                    {
                        photoID=listCommentLongSelectionNode.get("PhotoID").toString();
                    }
                    else if (comtType.equals(General.ComtAlbum))
                    {
                        photoID=listCommentLongSelectionNode.get("AlbumID").toString();
                    }
                    DeleteComment(cmtID,photoID);
                }catch (Exception ex)
                {
                    ex.printStackTrace();
                }

            }
        }
    };
    AdapterView.OnItemClickListener selectionListen2 = new AdapterView.OnItemClickListener()
    {

        public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
                                long id)
        {

            dialogCommSelection.dismiss();
            // Same edit flow as selectionListen, but only position 0 acts; any other position just
            // closes the selection dialog. Its cancel and save labels are Btn_CANCEL and Btn_DONE,
            // read through the fragment's own getResources.
            if (pos == 0)
            {

                //Edit
                String texting ="";
                String cmtID="";
                String photoID="";
                try{
                    if (comtType.equals(General.ComtPublic)) {
                        texting = Html.fromHtml(listCommentLongSelectionNode.getString("PhotoComment")).toString();
                        cmtID=listCommentLongSelectionNode.get("CmtID").toString();
                        photoID=listCommentLongSelectionNode.get("PhotoID").toString();

                    } else if (comtType.equals(General.ComtAlbum)) {
                        texting = Html.fromHtml(listCommentLongSelectionNode.getString("AlbumComment")).toString();
                        cmtID=listCommentLongSelectionNode.get("CmtID").toString();
                        photoID=listCommentLongSelectionNode.get("AlbumID").toString();
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }

                String dialogTitle = getResources().getString(R.string.CustomDialog_EditCommTitle);
                String editTextHint = "";
                Drawable dialogIcon1 = getActivity().getResources().getDrawable(R.drawable.edit);
                String btnCancelText = getResources().getString(R.string.Btn_CANCEL);
                String btnSaveText = getResources().getString(R.string.Btn_DONE);
                String hintBelowText = "";
                final String cmtID1 = cmtID;
                final String photoID1 = photoID;
                CustomEditDialog conf = new CustomEditDialog(getActivity(), hintBelowText, texting, editTextHint, dialogTitle, btnCancelText, btnSaveText, dialogIcon1);
                conf.OnDialogConfirmClickListener(new CustomEditDialog.OnDialogConfirmClickListener()
                {
                    @Override
                    public void onDialogConfirmClick(String results)
                    {
                        CommentEdit(photoID1, cmtID1, results);
                    }
                });
                conf.show();

            }

        }
    };
    AdapterView.OnItemClickListener selectionListen1 = new AdapterView.OnItemClickListener()
    {

        public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
                                long id)
        {
            // Only closes the selection dialog.
            dialogCommSelection.dismiss();
        }
    };


    //Listener
    protected OnDialogDismissListener callback = null;

    public interface OnDialogDismissListener
    {
        /**
         * editFlag carries listCommentEditFlag and totalCmt carries totalCommentCount; lastComment
         * is empty when there are no rows, otherwise it holds LastCommentTime, LastCommentName,
         * LastCommentPic and, for the two known types, LastComment.
         */
        void onDialogDismiss(boolean editFlag, int totalCmt, JSONObject lastComment);
    }

    public void setOnDialogDismissListener(OnDialogDismissListener l)
    {
        // Must be set before the dialog is dismissed; while it is null the call in onDismiss
        // throws, is caught and printed, and nothing is reported.
        callback = l;
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        super.onDismiss(dialog);
        // If no list was ever built, commAdapter is null, getCount throws and the callback is
        // skipped; the same happens when a field of the last row is missing.
        try
        {
            JSONObject lastCommt = new JSONObject();
            if (commAdapter.getCount() > 0)
            {
                // The last row is the bottom of the list, where offline posts are appended and
                // above which older pages are prepended. Example: with 12 rows, index 11 is read.
                JSONObject o = commAdapter.data.getJSONObject((commAdapter.getCount()-1));
                lastCommt.put("LastCommentTime", General.ServerDateToUserViewDate(o.getString("TxnDate")));
                lastCommt.put("LastCommentName", o.getString("mem_Name"));
                lastCommt.put("LastCommentPic", General.imageTransformation(o.getString("mem_PhotoPath")));
                // LastComment is added only for the two known types, as plain text decoded from
                // the row's HTML.
                if (comtType.equals(General.ComtPublic))
                {
                    lastCommt.put("LastComment", Html.fromHtml(o.getString("PhotoComment")).toString());
                }
                else if (comtType.equals(General.ComtAlbum))
                {
                    lastCommt.put("LastComment", Html.fromHtml(o.getString("AlbumComment")).toString());
                }
            }
            callback.onDialogDismiss(listCommentEditFlag, totalCommentCount, lastCommt);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Requests page currentPage of comments for the given id from the public-photo or album list
     * call and applies the reply asynchronously; callers set currentPage first, 1 to rebuild the
     * list or higher to prepend older comments. Session values and the current coordinates, turned
     * into strings by concatenation, go with each request.
     */
    private void RefreshCommentList(String photoID)
    {
        try
        {
            String photoId = photoID;
            String memid = SessionCenter.getMemID(getActivity());
            String appkey = SessionCenter.getAppKey(getActivity());
            String mac = SessionCenter.getMAC(getActivity());
            String ip = SessionCenter.getPublicIP(getActivity());
            String lang = SessionCenter.getLanguageCode(getActivity());
            String pLat = GPSCenter.getLatitude(getActivity()) + "";
            String pLong = GPSCenter.getLongitude(getActivity()) + "";
            if (comtType.equals(General.ComtPublic))
            {
                // The handler runs when the reply arrives, possibly after the dialog has closed,
                // so each callback path reads the fragment's views and activity at that later
                // time.
                APICaller.App_Photo_CommentListGet(mac, appkey, photoId, memid, Integer.toString(currentPage),lang, pLat,pLong,ip, new AsyncHttpResponseHandler()
                {
                    @Override
                    public void onFailure(Throwable error, String content)
                    {
                        //No Internet connection or server not online

                        //get db comments (if there are any)
                        final boolean added = CommentsDialogFragment.this.isAdded();
                        try
                        {

                            // When the fragment is detached getActivity would be null, so the
                            // whole fallback is skipped.
                            if (added == true)
                            {
                                DatabaseHandler db = new DatabaseHandler(getActivity());
                                if (db != null)
                                {
                                    //GetListOfOfflineCommentsByType
                                    JSONArray dbOfflineCommentList = db.getListOfflineCommentsByType(General.ComtPublic, photoId);

                                    // Offline entries hold only ids and text, so the signed-in
                                    // user's name and photo fill the author fields of each
                                    // placeholder row.
                                    JSONObject jUserProfile = SessionCenter.getUserInfo(getActivity());
                                    String name = jUserProfile.getString("mem_FullName").toString();
                                    String profilePic = jUserProfile.getString("mem_PhotoPath").toString();
                                    JSONArray offlineComments = new JSONArray();

                                    // Each stored entry becomes an adapter row: CMT_ID as dbCMT_ID
                                    // for later broadcast matching, CMT_TypeID as PhotoID,
                                    // isOfflineMode "1" and a literal TxnDate that getView shows
                                    // unchanged.
                                    for (int i = 0; i < dbOfflineCommentList.length(); i++)
                                    {
                                        JSONObject o = new JSONObject();
                                        JSONObject dbObj = dbOfflineCommentList.getJSONObject(i);

                                        o.put("dbCMT_ID", dbObj.getString("CMT_ID"));
                                        o.put("PhotoID", dbObj.getString("CMT_TypeID"));
                                        o.put("isOfflineMode", "1");
                                        o.put("TxnDate", "Will appear when online");
                                        o.put("mem_Name", name);
                                        o.put("PhotoComment", dbObj.getString("CMT_CommentStr"));
                                        o.put("mem_PhotoPath", profilePic);
                                        offlineComments.put(o);
                                    }
                                    // These rows are shown only when no list exists yet; if an
                                    // earlier load already built an adapter, its rows stay and the
                                    // entries read from the database are not added.
                                    if (commAdapter == null)
                                    {
                                        commAdapter = new CommentListAdapter(getActivity(), offlineComments);
                                        listComment.setAdapter(commAdapter);
                                        // Removing the header drops getHeaderViewsCount to 0,
                                        // which the long-press handler uses to turn list positions
                                        // into data indexes.
                                        listComment.removeHeaderView(headerView);
                                    }
                                    headerView.setVisibility(View.GONE);
                                    rlHeader.setVisibility(View.GONE);

                                    // With no stored comments the adapter is empty and the
                                    // empty-list label shows.
                                    if (commAdapter.getCount()>0)
                                    {
                                        lblEmptyCommentList.setVisibility(View.GONE);
                                    }else
                                    {
                                        lblEmptyCommentList.setVisibility(View.VISIBLE);
                                    }

                                    scrollCommentListToBottom();
                                }
                            }

                        }
                        catch(Exception ex2)
                        {

                        }
                    }

                    @Override
                    public void onSuccess(String arg0)
                    {
                        try
                        {
                            // Any successful reply ends the loading row shown by a header tap.
                            rlHeaderLoading.setVisibility(View.GONE);
                            // Page-level values, CommentCount and ShowLoadMore, are read from the
                            // first row of the converted array; a missing one throws into the
                            // catch below and shows the generic alert.
                            JSONArray json_Response = APICaller.XMLtoJsonArray(arg0);
                            if (json_Response.length() > 0)
                            {

                                JSONObject node = json_Response.getJSONObject(0);

                                totalCommentCount = node.getInt("CommentCount");


                                // Number of rows in this page; after the prepend below they occupy
                                // data indexes 0 to last - 1.
                                int last = json_Response.length();

                                //Before set the adapter, get the first item top
                                int oldTop = 0;
                                int index = 0;
                                int oldPos = 0;
                                // Later pages hold older comments and go above the rows already
                                // shown. Example: 20 rows shown and page 2 returns 10; the loop
                                // appends the 20 after the 10, data becomes 30 rows, and the list
                                // is positioned at list position 10.
                                if (currentPage > 1)
                                {
                                    int b = listComment.getLastVisiblePosition();
                                    int a = listComment.getFirstVisiblePosition();

                                    View v = listComment.getChildAt(0);
                                    index = listComment.getFirstVisiblePosition();
                                    if (v != null) {
                                        oldTop = v.getTop();
                                    }

                                    int i = 0;

                                    // Plain reference assignment, so the old rows are appended to
                                    // the response array itself, which then becomes the adapter's
                                    // data.
                                    JSONArray tempArry = json_Response;

                                    //Append the comments already shown after the newly loaded older page
                                    for (i = 0; i < commAdapter.data.length(); i++) {
                                        tempArry.put(commAdapter.data.getJSONObject(i));
                                    }
                                    // Keeping the same adapter and notifying it avoids a fresh
                                    // setAdapter, which would reset the list to its top.
                                    commAdapter.data = tempArry;
                                    commAdapter.notifyDataSetChanged();

                                    //Restore position
                                    oldPos = commAdapter.getCount() - last;
                                    // With the header at list position 0, position last is data
                                    // index last - 1, the final row of the new page, so it goes to
                                    // the top edge with the previously first comment directly
                                    // under it.
                                    scrollCommentListToSomeLocation(last);
                                }
                                else
                                {
                                    // A first page replaces the whole list, including any offline
                                    // rows shown before, with the server's rows.
                                    lblEmptyCommentList.setVisibility(View.GONE);

                                    commAdapter = new CommentListAdapter(getActivity(), json_Response);
                                    listComment.setAdapter(commAdapter);

                                    scrollCommentListToBottom();
                                }

                                // Example: page 1 arrives with ShowLoadMore "1", currentPage
                                // becomes 2 and the header appears; any other value hides the
                                // header and leaves currentPage where it is.
                                loadMore = json_Response.getJSONObject(0).getString("ShowLoadMore");
                                if (loadMore.equals("1"))
                                {
                                    currentPage = currentPage + 1;
                                    rlHeader.setVisibility(View.VISIBLE);
                                    headerView.setVisibility(View.VISIBLE);
                                }
                                else
                                {
                                    headerView.setVisibility(View.GONE);
                                    rlHeader.setVisibility(View.GONE);
                                }

                            }
                            else
                            {
                                // An empty first page still gets a new adapter over the empty array,
                                // so commAdapter is not null after a successful load, and the
                                // empty-list label shows. A later empty page keeps the list.
                                headerView.setVisibility(View.GONE);
                                if (currentPage == 1)
                                {
                                    lblEmptyCommentList.setVisibility(View.VISIBLE);

                                    commAdapter = new CommentListAdapter(getActivity(), json_Response);
                                    listComment.setAdapter(commAdapter);
                                }
                            }

                        }
                        catch (Exception ex)
                        {
                            // Any parsing or view error ends here with the generic error alert;
                            // nothing is retried.
                            showAlert(getActivity().getResources().getString(R.string.ShowAlertTitle_Error), getActivity().getResources().getString(R.string.ShowAlert));
                        }
                    }
                });
            }
            else if (comtType.equals(General.ComtAlbum))
            {
                // Same flow as the public branch but with the album list call; offline rows carry
                // the id under AlbumID and the text under AlbumComment so getView, the receiver
                // and the edit menu find them.
                APICaller.App_PhotoAlbum_CommentListGet(mac, appkey, photoId, memid, Integer.toString(currentPage),lang, pLat,pLong,ip, new AsyncHttpResponseHandler()
                {
                    @Override
                    public void onFailure(Throwable error, String content)
                    {
                        //No Internet connection or server not online

                        //get db comments (if there are any)
                        try
                        {
                            DatabaseHandler db = new DatabaseHandler(getActivity());
                            if (db != null)
                            {
                                //GetListOfOfflineCommentsByType
                                JSONArray dbOfflineCommentList = db.getListOfflineCommentsByType(General.ComtAlbum, photoId);

                                JSONObject jUserProfile = SessionCenter.getUserInfo(getActivity());
                                String name = jUserProfile.getString("mem_FullName").toString();
                                String profilePic = jUserProfile.getString("mem_PhotoPath").toString();
                                JSONArray offlineComments = new JSONArray();

                                for (int i = 0; i < dbOfflineCommentList.length(); i++)
                                {
                                    JSONObject o = new JSONObject();
                                    JSONObject dbObj = dbOfflineCommentList.getJSONObject(i);

                                    o.put("dbCMT_ID", dbObj.getString("CMT_ID"));
                                    o.put("AlbumID", dbObj.getString("CMT_TypeID"));
                                    o.put("isOfflineMode", "1");
                                    o.put("TxnDate", "Will appear when online");
                                    o.put("mem_Name", name);
                                    o.put("AlbumComment", dbObj.getString("CMT_CommentStr"));
                                    o.put("mem_PhotoPath", profilePic);
                                    offlineComments.put(o);
                                }
                                // As in the public branch, a list already on screen is kept and
                                // the stored album entries are not merged into it.
                                if (commAdapter == null)
                                {
                                    commAdapter = new CommentListAdapter(getActivity(), offlineComments);
                                    listComment.setAdapter(commAdapter);
                                    listComment.removeHeaderView(headerView);
                                }
                                headerView.setVisibility(View.GONE);
                                rlHeader.setVisibility(View.GONE);

                                if (commAdapter.getCount()>0)
                                {
                                    lblEmptyCommentList.setVisibility(View.GONE);
                                }else
                                {
                                    lblEmptyCommentList.setVisibility(View.VISIBLE);
                                }

                                scrollCommentListToBottom();
                            }

                        }
                        catch(Exception ex2)
                        {

                        }
                    }

                    @Override
                    public void onSuccess(String arg0)
                    {
                        try
                        {
                            rlHeaderLoading.setVisibility(View.GONE);
                            JSONArray json_Response = APICaller.XMLtoJsonArray(arg0);
                            if (json_Response.length() > 0)
                            {
                                JSONObject node = json_Response.getJSONObject(0);

                                totalCommentCount = node.getInt("CommentCount");


                                int last = json_Response.length();

                                //Before set the adapter, get the first item top
                                int oldTop = 0;
                                int index = 0;
                                int oldPos = 0;
                                // Older album pages are prepended the same way, and list position
                                // last is then placed at the top edge.
                                if (currentPage > 1)
                                {

                                    int b = listComment.getLastVisiblePosition();
                                    int a = listComment.getFirstVisiblePosition();

                                    View v = listComment.getChildAt(0);
                                    index = listComment.getFirstVisiblePosition();
                                    if (v != null) {
                                        oldTop = v.getTop();
                                    }

                                    int i = 0;

                                    JSONArray tempArry = json_Response;

                                    //Append the comments already shown after the newly loaded older page
                                    for (i = 0; i < commAdapter.data.length(); i++) {
                                        tempArry.put(commAdapter.data.getJSONObject(i));
                                    }
                                    commAdapter.data = tempArry;
                                    commAdapter.notifyDataSetChanged();

                                    //Restore position
                                    oldPos = commAdapter.getCount() - last;
                                    scrollCommentListToSomeLocation(last);
                                }
                                else
                                {
                                    lblEmptyCommentList.setVisibility(View.GONE);

                                    commAdapter = new CommentListAdapter(getActivity(), json_Response);
                                    listComment.setAdapter(commAdapter);

                                    scrollCommentListToBottom();
                                }

                                // Page advance and header visibility follow the same ShowLoadMore
                                // rule as the public branch.
                                loadMore = json_Response.getJSONObject(0).getString("ShowLoadMore");
                                if (loadMore.equals("1"))
                                {
                                    currentPage = currentPage + 1;
                                    rlHeader.setVisibility(View.VISIBLE);
                                    headerView.setVisibility(View.VISIBLE);
                                }
                                else
                                {
                                    headerView.setVisibility(View.GONE);
                                    rlHeader.setVisibility(View.GONE);
                                }

                            }
                            else
                            {
                                headerView.setVisibility(View.GONE);
                                if (currentPage == 1)
                                {
                                    lblEmptyCommentList.setVisibility(View.VISIBLE);

                                    commAdapter = new CommentListAdapter(getActivity(), json_Response);
                                    listComment.setAdapter(commAdapter);
                                }
                            }
                        }
                        catch (Exception ex)
                        {
                            showAlert(getActivity().getResources().getString(R.string.ShowAlertTitle_Error), getActivity().getResources().getString(R.string.ShowAlert));
                        }
                    }
                });
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Posts comment text for the given id; when the request itself fails, the text is saved
     * locally and shown as an offline row instead. The progress dialog is shown first, and each
     * server reply path hides it.
     */
    private void SendComment(String photoID, String comment)
    {
        Progress_Show(getActivity().getResources().getString(R.string.Loading));
        try
        {
            String photoId = photoID;

            String memid = SessionCenter.getMemID(getActivity());
            String appkey = SessionCenter.getAppKey(getActivity());
            String mac = SessionCenter.getMAC(getActivity());
            String ip = SessionCenter.getPublicIP(getActivity());
            String lang = SessionCenter.getLanguageCode(getActivity());
            String pLat = GPSCenter.getLatitude(getActivity()) + "";
            String pLong = GPSCenter.getLongitude(getActivity()) + "";
            String comments = comment;
            if (comtType.equals(General.ComtPublic))
            {
                // On a reply, the result field decides: APICaller.resultIsError marks a refusal,
                // which is shown with the trimmed error text while the box keeps what was typed.
                APICaller.App_Photo_CommentAdd(mac, appkey, photoId, comment, memid, lang, pLat, pLong, ip, new AsyncHttpResponseHandler()
                {
                    @Override
                    public void onFailure(Throwable error, String content)
                    {
                        //No Internet connection or server not online

                        //Add to DB instead
                        try
                        {
                            //insert a new offline comment entry into db
                            DatabaseHandler db = new DatabaseHandler(getActivity());
                            // The database insert runs only when the request fails, not when the
                            // server answers with an error result.
                            if (db != null)
                            {
                                // Current date formatted for the database
                                Calendar c = Calendar.getInstance();

                                // Local time at the moment of failure, formatted with the shared
                                // database format.
                                String strDate = DATE_FORMAT_DB.format(c.getTime());

                                // The returned row id is stored as a string in dbCMT_ID so it can
                                // equal the CMT_ID string of a later broadcast.
                                long dbCMT_ID = db.insertOfflineCommentEntry(photoId, General.ComtPublic, strDate, comments);

                                //Set edit flag, cmt text, current page
                                listCommentEditFlag = true;
                                // Same bookkeeping as an accepted post: edit flag set, box cleared
                                // (turning the send button grey), page reset to 1 and the total
                                // raised by one, so the dismiss callback counts the offline
                                // comment too.
                                txtComment.setText("");
                                currentPage = 1;
                                totalCommentCount = totalCommentCount + 1;

                                //Create a placeholder node for the offline comment
                                JSONObject jUserProfile = SessionCenter.getUserInfo(getActivity());
                                String name = jUserProfile.getString("mem_FullName").toString();
                                String profilePic = jUserProfile.getString("mem_PhotoPath").toString();

                                JSONObject newOfflineComment = new JSONObject();
                                newOfflineComment.put("dbCMT_ID", Long.toString(dbCMT_ID));
                                newOfflineComment.put("PhotoID", photoId);
                                newOfflineComment.put("isOfflineMode", "1");
                                newOfflineComment.put("TxnDate", "Will appear when online");
                                newOfflineComment.put("mem_Name", name);
                                newOfflineComment.put("PhotoComment", comments);
                                newOfflineComment.put("mem_PhotoPath", profilePic);

                                // With no list yet, an empty adapter is made and the header
                                // removed, as in the offline list path, so the new row can be
                                // appended.
                                if (commAdapter == null)
                                {
                                    JSONArray jTemp = new JSONArray();
                                    commAdapter = new CommentListAdapter(getActivity(), jTemp);
                                    listComment.setAdapter(commAdapter);
                                    listComment.removeHeaderView(headerView);
                                }
                                headerView.setVisibility(View.GONE);
                                rlHeader.setVisibility(View.GONE);

                                // Appended as the last row, at the bottom of the list.
                                commAdapter.data.put(newOfflineComment);
                                commAdapter.notifyDataSetChanged();

                                if (commAdapter.getCount()>0)
                                {
                                    lblEmptyCommentList.setVisibility(View.GONE);
                                }else
                                {
                                    lblEmptyCommentList.setVisibility(View.VISIBLE);
                                }

                                scrollCommentListToBottom();
                            }

                        }
                        catch(Exception ex2)
                        {

                        }

                        // Hidden after the try, so it runs whether or not saving succeeded.
                        Progress_Hide();
                    }

                    @Override
                    public void onSuccess(String arg0)
                    {
                        try
                        {
                            JSONObject node = APICaller.XMLtoJsonArray(arg0).getJSONObject(0);
                            // Logs the raw reply at debug level under the tag "test".
                            Log.d("test", "CMTDF NODE:" + arg0);
                            String result = node.getString("result");
                            if (APICaller.resultIsError(result))
                            {
                                String err = APICaller.trimError(result);
                                showAlert(getActivity().getResources().getString(R.string.ShowAlertTitle_Error), err);
                            }
                            else
                            {

                                //Google Analytics
                                tracker.send(new HitBuilders.EventBuilder()
                                        .setCategory("Public Interaction")
                                        .setAction("Text Comment Posted")
                                        .setLabel("Public Text Comment")
                                        .build());

                                //Facebook Analytics
                                logger.logEvent("Public Text Comment Posted");

                                Map<String, String> values = new HashMap<>();
                                values.put("Interaction Type", "comment");


                                // The list is reloaded from page 1 instead of appending the new
                                // row locally, so the rows shown afterwards, with their CanEdit
                                // and CanDelete flags, are the server's.
                                listCommentEditFlag = true;
                                txtComment.setText("");
                                currentPage = 1;
                                totalCommentCount = totalCommentCount + 1;
                                RefreshCommentList(photoID);
                            }

                            // Hidden as soon as the reload is requested; the reload shows no
                            // progress dialog of its own.
                            Progress_Hide();
                        }
                        catch (Exception ex)
                        {
                            Progress_Hide();
                            showAlert(getActivity().getResources().getString(R.string.ShowAlertTitle_Error), getActivity().getResources().getString(R.string.ShowAlert));
                        }
                    }
                });
            }
            else if (comtType.equals(General.ComtAlbum))
            {
                // Same as the public post apart from the album call, the album keys, different
                // analytics labels and the first-comment badge check.
                APICaller.App_PhotoAlbum_CommentAdd(mac, appkey, photoId, comment, memid, lang, pLat, pLong, ip, new AsyncHttpResponseHandler()
                {
                    @Override
                    public void onFailure(Throwable error, String content)
                    {
                        // Here the progress dialog is hidden before the offline save is attempted.
                        Progress_Hide();
                        //No Internet connection or server not online
                        //Add to DB instead
                        try
                        {
                            //insert a new offline comment entry into db
                            DatabaseHandler db = new DatabaseHandler(getActivity());
                            if (db != null)
                            {
                                // Current date formatted for the database
                                Calendar c = Calendar.getInstance();

                                String strDate = DATE_FORMAT_DB.format(c.getTime());

                                // Stored under General.ComtAlbum so the album list fallback picks
                                // it up.
                                long dbCMT_ID = db.insertOfflineCommentEntry(photoId, General.ComtAlbum, strDate, comment);


                                //Set edit flag, cmt text, current page
                                listCommentEditFlag = true;
                                txtComment.setText("");
                                currentPage = 1;
                                totalCommentCount = totalCommentCount + 1;


                                //Create a placeholder node for the offline comment
                                JSONObject jUserProfile = SessionCenter.getUserInfo(getActivity());
                                String name = jUserProfile.getString("mem_FullName").toString();
                                String profilePic = jUserProfile.getString("mem_PhotoPath").toString();

                                JSONObject newOfflineComment = new JSONObject();
                                newOfflineComment.put("dbCMT_ID", Long.toString(dbCMT_ID));
                                newOfflineComment.put("AlbumID", photoId);
                                newOfflineComment.put("isOfflineMode", "1");
                                newOfflineComment.put("TxnDate", "Will appear when online");
                                newOfflineComment.put("mem_Name", name);
                                newOfflineComment.put("AlbumComment", comment);
                                newOfflineComment.put("mem_PhotoPath", profilePic);

                                if (commAdapter == null)
                                {
                                    JSONArray jTemp = new JSONArray();
                                    commAdapter = new CommentListAdapter(getActivity(), jTemp);
                                    listComment.setAdapter(commAdapter);
                                    listComment.removeHeaderView(headerView);
                                }
                                headerView.setVisibility(View.GONE);
                                rlHeader.setVisibility(View.GONE);

                                commAdapter.data.put(newOfflineComment);
                                commAdapter.notifyDataSetChanged();

                                if (commAdapter.getCount()>0)
                                {
                                    lblEmptyCommentList.setVisibility(View.GONE);
                                }else
                                {
                                    lblEmptyCommentList.setVisibility(View.VISIBLE);
                                }

                                scrollCommentListToBottom();
                            }

                        }
                        catch(Exception ex2)
                        {

                        }

                    }

                    @Override
                    public void onSuccess(String arg0)
                    {
                        try
                        {
                            JSONObject node = APICaller.XMLtoJsonArray(arg0).getJSONObject(0);
                            String result = node.getString("result");
                            if (APICaller.resultIsError(result))
                            {
                                String err = APICaller.trimError(result);
                                showAlert(getActivity().getResources().getString(R.string.ShowAlertTitle_Error), err);
                            }
                            else
                            {

                                //Google Analytics
                                tracker.send(new HitBuilders.EventBuilder()
                                        .setCategory("Closed Interaction")
                                        .setAction("Text Comment Posted")
                                        .setLabel("Closed Text Comment")
                                        .build());

                                //Facebook Analytics
                                logger.logEvent("Private Text Comment Posted");
                                Map<String, String> values = new HashMap<>();
                                values.put("Interaction Type", "comment");
                                // Any contentType outside the three named types is labelled photo.
                                if (contentType == General.ContentTypeSmartAlbum)
                                {
                                    values.put("Interaction Content", "smart album");
                                }
                                else if (contentType == General.ContentTypeStorybook)
                                {
                                    values.put("Interaction Content", "storybook");
                                }
                                else if (contentType == General.ContentTypeVideo)
                                {
                                    values.put("Interaction Content", "video");
                                }
                                else
                                {
                                    values.put("Interaction Content", "photo");
                                }
                                //Add first comment point
                                DatabaseHandler db = new DatabaseHandler(getActivity());
                                try
                                {
                                    // A count of 0 from checkFirstBadgeExist leads to AddGamePoint
                                    // for GAME_BADGE_COMMENTOR with GAME_FIRST_BADGE; any other
                                    // count adds nothing.
                                    if (db.checkFirstBadgeExist(General.GAME_BADGE_COMMENTOR)==0)
                                    {
                                        Badge.AddGamePoint(General.GAME_BADGE_COMMENTOR,"0",getActivity(), General.GAME_FIRST_BADGE);
                                    }
                                }
                                catch (Exception ex)
                                {
                                    ex.printStackTrace();
                                }

                                listCommentEditFlag = true;
                                txtComment.setText("");
                                currentPage = 1;
                                totalCommentCount = totalCommentCount + 1;
                                RefreshCommentList(photoID);
                            }

                            Progress_Hide();
                        }
                        catch (Exception ex)
                        {
                            Progress_Hide();
                            showAlert(getActivity().getResources().getString(R.string.ShowAlertTitle_Error), getActivity().getResources().getString(R.string.ShowAlert));
                        }
                    }
                });
            }

        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Sends new text for the comment with id CmtID and, on success, writes it into the
     * long-pressed row in place; no progress dialog is shown and the list is not reloaded.
     */
    private void CommentEdit(String photoID, String CmtID, String comment)
    {
        try
        {
            String cmtID = CmtID;
            String memid = SessionCenter.getMemID(getActivity());
            String appkey = SessionCenter.getAppKey(getActivity());
            String mac = SessionCenter.getMAC(getActivity());
            String ip = SessionCenter.getPublicIP(getActivity());
            String lang = SessionCenter.getLanguageCode(getActivity());
            String pLat = GPSCenter.getLatitude(getActivity()) + "";
            String pLong = GPSCenter.getLongitude(getActivity()) + "";
            String comments = comment;
            if (comtType.equals(General.ComtPublic))
            {
                APICaller.App_Photo_CommentEdit(mac, appkey, cmtID, comment, memid, lang, pLat, pLong, ip, new AsyncHttpResponseHandler()
                {
                    @Override
                    public void onFailure(Throwable error, String content)
                    {
                        // Alerts only while attached, since a detached fragment has no activity to
                        // read strings from.
                        if (isAdded())
                        {
                            showAlert(getActivity().getResources().getString(R.string.ShowAlertTitle_Error), getActivity().getResources().getString(R.string.ShowAlert));
                        }
                    }

                    @Override
                    public void onSuccess(String arg0)
                    {
                        try
                        {

                            JSONObject node = APICaller.XMLtoJsonArray(arg0).getJSONObject(0);
                            String result = node.getString("result");
                            if (APICaller.resultIsError(result))
                            {
                                String err = APICaller.trimError(result);
                                showAlert(getActivity().getResources().getString(R.string.ShowAlertTitle_Error), err);
                            }
                            else
                            {
                                //Updating parsed JSON data into ListView
                                listCommentLongSelectionNode.putOpt("PhotoComment", comments);
                                // Writes the row back at the index saved by the long press; rows
                                // shift when an older page is prepended or the list reloads, so
                                // the index matches only if neither happened since.
                                commAdapter.data.put(listCommentSelectedPosition, listCommentLongSelectionNode);
                                commAdapter.notifyDataSetChanged();
                            }
                        }
                        catch (Exception ex)
                        {
                            showAlert(getActivity().getResources().getString(R.string.ShowAlertTitle_Error), getActivity().getResources().getString(R.string.ShowAlert));
                        }
                    }
                });
            }
            else if (comtType.equals(General.ComtAlbum))
            {
                // Album version with the same reply handling, writing AlbumComment instead.
                APICaller.PhotoAlbum_CommentEdit(mac, appkey, cmtID, comment, memid, lang, pLat, pLong, ip, new AsyncHttpResponseHandler()
                {
                    @Override
                    public void onFailure(Throwable error, String content)
                    {
                        if (isAdded())
                        {
                            showAlert(getActivity().getResources().getString(R.string.ShowAlertTitle_Error), getActivity().getResources().getString(R.string.ShowAlert));
                        }
                    }

                    @Override
                    public void onSuccess(String arg0)
                    {
                        try
                        {

                            JSONObject node = APICaller.XMLtoJsonArray(arg0).getJSONObject(0);
                            String result = node.getString("result");
                            if (APICaller.resultIsError(result))
                            {
                                String err = APICaller.trimError(result);
                                showAlert(getActivity().getResources().getString(R.string.ShowAlertTitle_Error), err);
                            }
                            else
                            {

                                //Updating parsed JSON data into ListView
                                listCommentLongSelectionNode.putOpt("AlbumComment", comments);
                                commAdapter.data.put(listCommentSelectedPosition, listCommentLongSelectionNode);
                                commAdapter.notifyDataSetChanged();
                            }
                        }
                        catch (Exception ex)
                        {
                            showAlert(getActivity().getResources().getString(R.string.ShowAlertTitle_Error), getActivity().getResources().getString(R.string.ShowAlert));
                        }
                    }
                });
            }

        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Deletes the comment with id commentID on the server and, on success, drops the long-pressed
     * row locally instead of reloading. The progress dialog is shown first and each reply path
     * hides it.
     */
    private void DeleteComment(String commentID, String photoID)
    {
        Progress_Show(getActivity().getResources().getString(R.string.Loading));
        try
        {
            String cmtID = commentID;
            String memid = SessionCenter.getMemID(getActivity());
            String appkey = SessionCenter.getAppKey(getActivity());
            String mac = SessionCenter.getMAC(getActivity());
            String ip = SessionCenter.getPublicIP(getActivity());
            String lang = SessionCenter.getLanguageCode(getActivity());
            String pLat = GPSCenter.getLatitude(getActivity()) + "";
            String pLong = GPSCenter.getLongitude(getActivity()) + "";
            if (comtType.equals(General.ComtPublic))
            {
                APICaller.App_Photo_CommentDelete(mac, appkey, cmtID, memid, lang, pLat, pLong, ip, new AsyncHttpResponseHandler()
                {
                    @Override
                    public void onFailure(Throwable error, String content)
                    {
                        Progress_Hide();
                        if (isAdded())
                        {
                            showAlert(getActivity().getResources().getString(R.string.ShowAlertTitle_Error), getActivity().getResources().getString(R.string.ShowAlert));
                        }
                    }

                    @Override
                    public void onSuccess(String arg0)
                    {
                        try
                        {

                            JSONObject node = APICaller.XMLtoJsonArray(arg0).getJSONObject(0);
                            String result = node.getString("result");
                            if (APICaller.resultIsError(result))
                            {
                                String err = APICaller.trimError(result);
                                showAlert(getActivity().getResources().getString(R.string.ShowAlertTitle_Error), err);
                            }
                            else
                            {

                                // Copies every row except the one at listCommentSelectedPosition.
                                // Example: 5 rows with index 2 selected gives rows 0, 1, 3 and 4;
                                // with index -1 no row is dropped.
                                JSONArray Njarray = new JSONArray();
                                for (int i = 0; i < commAdapter.data.length(); i++)
                                {
                                    if (i != listCommentSelectedPosition)
                                    {
                                        Njarray.put(commAdapter.data.get(i));
                                    }
                                }

                                //Updating parsed JSON data into ListView
                                commAdapter.data = Njarray;
                                commAdapter.notifyDataSetChanged();

                                //Set edit flag
                                listCommentEditFlag = true;
                                // The total falls by one and the edit flag is set, so onDismiss
                                // reports the change.
                                totalCommentCount = totalCommentCount - 1;
                            }
                            Progress_Hide();

                        }
                        catch (Exception ex)
                        {
                            Progress_Hide();
                            showAlert(getActivity().getResources().getString(R.string.ShowAlertTitle_Error), getActivity().getResources().getString(R.string.ShowAlert));
                        }
                    }
                });
            }
            else if (comtType.equals(General.ComtAlbum))
            {
                // Album version with the same reply handling and removal by saved index.
                APICaller.App_PhotoAlbum_CommentDelete(mac, appkey, cmtID, memid, lang, pLat, pLong, ip, new AsyncHttpResponseHandler()
                {
                    @Override
                    public void onFailure(Throwable error, String content)
                    {
                        Progress_Hide();
                        if (isAdded())
                        {
                            showAlert(getActivity().getResources().getString(R.string.ShowAlertTitle_Error), getActivity().getResources().getString(R.string.ShowAlert));
                        }
                    }

                    @Override
                    public void onSuccess(String arg0)
                    {
                        try
                        {

                            JSONObject node = APICaller.XMLtoJsonArray(arg0).getJSONObject(0);
                            String result = node.getString("result");
                            if (APICaller.resultIsError(result))
                            {
                                String err = APICaller.trimError(result);
                                showAlert(getActivity().getResources().getString(R.string.ShowAlertTitle_Error), err);
                            }
                            else
                            {
                                //Delete this node
                                JSONArray Njarray = new JSONArray();
                                for (int i = 0; i < commAdapter.data.length(); i++)
                                {
                                    if (i != listCommentSelectedPosition)
                                    {
                                        Njarray.put(commAdapter.data.get(i));
                                    }
                                }

                                //Updating parsed JSON data into ListView
                                commAdapter.data = Njarray;
                                commAdapter.notifyDataSetChanged();

                                //Set edit flag
                                listCommentEditFlag = true;
                                totalCommentCount = totalCommentCount - 1;
                            }
                            Progress_Hide();

                        }
                        catch (Exception ex)
                        {
                            Progress_Hide();
                            showAlert(getActivity().getResources().getString(R.string.ShowAlertTitle_Error), getActivity().getResources().getString(R.string.ShowAlert));
                        }
                    }
                });
            }

        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    //Comment Listing
    private final class CommentListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener
    {

        private final Context context;
        /**
         * Public and replaced or appended to directly by the fragment, which then calls
         * notifyDataSetChanged; getCount and getView read it on each call, so they follow whatever
         * array it holds.
         */
        public JSONArray data;

        public CommentListAdapter(Context context, JSONArray values)
        {
            this.context = context;
            this.data = values;
        }

        @Override
        public int getCount()
        {
            // One list row per array element; ListView adds the header above these.
            return data.length();
        }

        @Override
        public Object getItem(int position)
        {
            // Returns null when the position is outside data or holds a non-object, instead of
            // throwing.
            JSONObject object = null;
            try
            {
                object = data.getJSONObject(position);
            } catch (JSONException e)
            {
            }
            return object;
        }

        @Override
        public long getItemId(int position)
        {
            // Every row has id 0, so the long id handed to list listeners carries no meaning here.
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent)
        {
            View rowView = convertView;
            ViewHolder viewHolder;

            // A row replaced by a plain View after an error has no tag, so it is never reused as a
            // holder-backed row and a fresh one is inflated.
            if (rowView == null || rowView.getTag() == null)
            {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rowView = inflater.inflate(R.layout.public_comment_dialog_row, parent, false);

                viewHolder = new ViewHolder();
                viewHolder.imgProfile = (SimpleDraweeView) rowView.findViewById(R.id.imgProfile);
                viewHolder.lblComment = (TextView) rowView.findViewById(R.id.lblComment);
                viewHolder.lblProfileName = (TextView) rowView.findViewById(R.id.lblProfileName);
                viewHolder.lblTime = (TextView) rowView.findViewById(R.id.lblTime);
                rowView.setTag(viewHolder);
            }
            else
            {
                viewHolder = (ViewHolder) rowView.getTag();
            }

            try
            {
                // A null node, from a bad index, makes node.has throw a NullPointerException that
                // the inner JSONException catch misses, so the outer catch turns the row blank.
                JSONObject node = (JSONObject) getItem(position);

                //Date
                try
                {
                    //Check if this is an offline comment, if it is, change TXN display to "Will appear when online"
                    //Else, display txtTime as usual
                    if (node.has("isOfflineMode") && node.getString("isOfflineMode").equals("1"))
                    {
                        viewHolder.lblTime.setText(node.getString("TxnDate"));
                    }
                    else
                    {
                        viewHolder.lblTime.setText(General.ServerDateToUserViewDate(node.getString("TxnDate")));
                    }
                }
                catch (JSONException e)
                {

                }

                //Comment
                viewHolder.lblProfileName.setText(Html.fromHtml(node.getString("mem_Name")));
                // Only the two known types set the comment label.
                if (comtType.equals(General.ComtPublic))
                {
                    viewHolder.lblComment.setText(Html.fromHtml(node.getString("PhotoComment")).toString());
                }
                else if (comtType.equals(General.ComtAlbum))
                {
                    viewHolder.lblComment.setText(Html.fromHtml(node.getString("AlbumComment")).toString());
                }

                //Image
                String pCover1 = General.imageProfileTransformation(node.getString("mem_PhotoPath"));
                // General.imageProfileTransformation turns mem_PhotoPath into the URI string to
                // load; an empty result shows the bundled avatar_user image through
                // General.resourceToUriFresco instead, and SimpleDraweeView loads either one
                // asynchronously.
                if (!pCover1.isEmpty())
                {
                    viewHolder.imgProfile.setImageURI(Uri.parse(pCover1));
                }
                else
                {
                    viewHolder.imgProfile.setImageURI(Uri.parse(General.resourceToUriFresco(R.drawable.avatar_user)));
                }

            }
            catch (Exception ex)
            {
                ex.printStackTrace();
                // A row with a missing name, text or photo path becomes an empty View, so the list
                // still draws the other rows.
                rowView = new View(context);
            }


            return rowView;
        }

        public void onItemClick(AdapterView<?> a, View v, int pos, long id)
        {
            //Rows have no click action
        }

        class ViewHolder
        {
            public SimpleDraweeView imgProfile;
            public TextView lblComment;
            public TextView lblProfileName;
            public TextView lblTime;
        }

    }

    //Scroll
    private void scrollCommentListToSomeLocation(final int loc)
    {
        // Posted to the list's queue so it runs after the pending layout of the data change; loc
        // is a list position, header included, placed at the top edge.
        listComment.post(new Runnable()
        {
            @Override
            public void run()
            {
                listComment.setSelectionFromTop(loc, 0);
            }
        });
    }

    private void scrollCommentListToBottom()
    {
        listComment.post(new Runnable()
        {
            @Override
            public void run()
            {
                // The count is read when the runnable runs, not when it is posted, so rows
                // appended in between are included.
                listComment.setSelection(commAdapter.getCount() - 1);
            }
        });
    }

    private void dismiss1()
    {
        // Goes through dismiss, so onDismiss runs and reports to the callback.
        dismiss();

    }

    protected void showAlert(String Title, String Message)
    {

        // When the fragment is detached, getActivity is null and building the alert throws; the
        // catch prints it and no alert appears.
        try
        {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
            alertDialogBuilder.setTitle(Title);
            // The alert cannot be cancelled by the back key or an outside touch; only its OK
            // button closes it.
            alertDialogBuilder.setMessage(Message).setCancelable(false).setPositiveButton(getActivity().getResources().getString(R.string.Btn_OK), new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int id)
                {
                    dialog.dismiss();
                }
            });

            AlertDialog alert = alertDialogBuilder.create();
            alert.show();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

}
