package com.brirovan.firstsmile;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.brirovan.firstsmile.common.APICaller;
import com.brirovan.firstsmile.common.CustomAlert;
import com.brirovan.firstsmile.common.CustomEditDialog;
import com.brirovan.firstsmile.common.GPSCenter;
import com.brirovan.firstsmile.common.General;
import com.brirovan.firstsmile.common.SessionCenter;
import com.brirovan.firstsmile.database.DatabaseHandler;
import com.brirovan.firstsmile.fragment.CommentsDialogFragment;
import com.brirovan.firstsmile.widget.ExpandableHeightListView;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyBabyDetailsActivity extends BaseFragmentActivity implements View.OnTouchListener {

    String albumID;
    String albumType = "";
    private JSONObject bbData;
    private boolean isRunning;

    private boolean hasEdited = false;

    private TextView txtCommtCount;
    private ExpandableHeightListView listComment;
    private TextView lblEmptyCommentList;

    LinearLayout llAllCommt;
    CommentListAdapter comtAdapter;

    @Override
    protected void showAlert(String Title, String Message) {
        // No dialog is shown once the activity is finishing or isRunning is false, since a dialog
        // needs a live window.
        if (!isFinishing() && isRunning) {
            CustomAlert alert = new CustomAlert(this, Title, Message);

            alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface arg0) {
                }
            });

            alert.show();
        }
    }

    private void LoadCommentList(String albumID) {
        try {
            String memid = SessionCenter.getMemID(this);
            String appkey = SessionCenter.getAppKey(this);
            String mac = SessionCenter.getMAC(this);
            String ip = SessionCenter.getPublicIP(this);
            String lang = SessionCenter.getLanguageCode(this);
            String pLat = "" + GPSCenter.getLatitude(this);
            String pLong = "" + GPSCenter.getLongitude(this);

            // The comment list is rebuilt on every call, after the first load and again after the
            // comments dialog reports an edit.
            APICaller.App_PhotoAlbum_CommentListGet(mac, appkey, albumID, memid, "1", lang, pLat,
                            pLong, ip, new AsyncHttpResponseHandler() {
                                @Override
                                public void onSuccess(String response) {

                                    try {
                                        JSONArray json_Response = APICaller
                                                        .XMLtoJsonArray(response);

                                        if (json_Response.length() > 0) {
                                            listComment.setVisibility(View.VISIBLE);
                                            lblEmptyCommentList.setVisibility(View.GONE);

                                            // The number comes from the server's CommentCount on
                                            // the first row. The plural suffix is chosen from how
                                            // many rows were returned, so the two can differ when
                                            // the server returns fewer rows than its count.
                                            txtCommtCount.setText(json_Response.getJSONObject(0)
                                                            .get("CommentCount")
                                                            + " "
                                                            + getResources().getString(
                                                                            R.string.Comment)
                                                            + General.GetS(json_Response.length(),
                                                                            SessionCenter
                                                                                            .getLanguageCode(MyBabyDetailsActivity.this)));

                                            //Last 3 Comment
                                            if(json_Response.length() > 4) {
                                                // From five rows upward only the last three are
                                                // shown, newest row first, and the "all comments"
                                                // link appears. With exactly four rows, all four are
                                                // shown and the link stays hidden.
                                                JSONArray tempArry = new JSONArray();
                                                tempArry.put(json_Response.getJSONObject(json_Response.length() - 1));
                                                tempArry.put(json_Response.getJSONObject(json_Response.length() - 2));
                                                tempArry.put(json_Response.getJSONObject(json_Response.length() - 3));
                                                comtAdapter = new CommentListAdapter(
                                                                getApplicationContext(), tempArry);
                                                listComment.setAdapter(comtAdapter);

                                                llAllCommt.setVisibility(View.VISIBLE);
                                            }
                                            else{
                                                llAllCommt.setVisibility(View.GONE);
                                                comtAdapter = new CommentListAdapter(
                                                                getApplicationContext(), json_Response);
                                                listComment.setAdapter(comtAdapter);
                                            }
                                        } else {
                                            txtCommtCount.setText("");
                                            llAllCommt.setVisibility(View.GONE);
                                            listComment.setVisibility(View.GONE);
                                            lblEmptyCommentList.setVisibility(View.VISIBLE);
                                        }
                                    } catch (Exception e) {
                                        showAlert(
                                                        getResources().getString(
                                                                        R.string.ShowAlertTitle_Error),
                                                        getResources().getString(
                                                                        R.string.ShowAlert));
                                    }
                                }

                                @Override
                                public void onFailure(Throwable e, String response) {
                                    try {

                                        DatabaseHandler db = new DatabaseHandler(
                                                        MyBabyDetailsActivity.this
                                                                        .getApplicationContext());
                                        if (db != null) {

                                            JSONArray dbOfflineCommentList = db
                                                            .getListOfflineCommentsByType(
                                                                            General.ComtAlbum,
                                                                            albumID);

                                            JSONObject jUserProfile = SessionCenter
                                                            .getUserInfo(MyBabyDetailsActivity.this
                                                                            .getApplicationContext());
                                            // Stored offline rows carry no author, so every row is
                                            // shown under the current member's name and photo.
                                            String name = jUserProfile.getString("mem_FullName")
                                                            .toString();
                                            String profilePic = jUserProfile.getString(
                                                            "mem_PhotoPath").toString();

                                            JSONArray json_Response = new JSONArray();
                                            for (int i = 0; i < dbOfflineCommentList.length(); i++) {
                                                JSONObject o = new JSONObject();
                                                JSONObject dbObj = (JSONObject) dbOfflineCommentList
                                                                .getJSONObject(i);

                                                // The fields are renamed to the keys
                                                // CommentListAdapter reads for server rows.
                                                // isOfflineMode "1" and the placeholder date mark
                                                // the row as not yet sent.
                                                o.put("dbCMT_ID", dbObj.getString("CMT_ID"));
                                                o.put("AlbumID", dbObj.getString("CMT_TypeID"));
                                                o.put("isOfflineMode", "1");
                                                o.put("TxnDate", "Will appear when online");
                                                o.put("mem_Name", name);
                                                o.put("AlbumComment",
                                                                dbObj.getString("CMT_CommentStr"));
                                                o.put("mem_PhotoPath", profilePic);

                                                json_Response.put(o);
                                            }

                                            if (json_Response.length() > 0) {
                                                listComment.setVisibility(View.VISIBLE);
                                                lblEmptyCommentList.setVisibility(View.GONE);

                                                // Offline, the count is only the number of local
                                                // rows, because no server total is available.
                                                txtCommtCount.setText(json_Response.length()
                                                                + " "
                                                                + getResources().getString(
                                                                                R.string.Comment)
                                                                + General.GetS(
                                                                                json_Response
                                                                                                .length(),
                                                                                SessionCenter
                                                                                                .getLanguageCode(MyBabyDetailsActivity.this)));

                                                //Last 3 Comment
                                                if (json_Response.length() > 4) {
                                                    // This uses the same five-row threshold and
                                                    // newest-first order as the online branch above.
                                                    JSONArray tempArry = new JSONArray();
                                                    tempArry.put(json_Response.getJSONObject(json_Response.length() - 1));
                                                    tempArry.put(json_Response.getJSONObject(json_Response.length() - 2));
                                                    tempArry.put(json_Response.getJSONObject(json_Response.length() - 3));
                                                    comtAdapter = new CommentListAdapter(
                                                                    getApplicationContext(), tempArry);
                                                    listComment.setAdapter(comtAdapter);

                                                    llAllCommt.setVisibility(View.VISIBLE);
                                                } else {
                                                    llAllCommt.setVisibility(View.GONE);
                                                    comtAdapter = new CommentListAdapter(
                                                                    getApplicationContext(), json_Response);
                                                    listComment.setAdapter(comtAdapter);
                                                }
                                            } else {
                                                txtCommtCount.setText("");
                                                llAllCommt.setVisibility(View.GONE);
                                                listComment.setVisibility(View.GONE);
                                                lblEmptyCommentList.setVisibility(View.VISIBLE);
                                            }
                                        }
                                    } catch (Exception ce) {
                                    }

                                }
                            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void CaptionEdit() {
        String editTextHint = getResources().getString(R.string.CustomDialog_WriteStory);
        String dialogTitle = getResources().getString(R.string.CustomDialog_WriteStory_Title);
        String btnCancelText = "";
        String btnSaveText = "";
        String editText = "";
        Drawable dialogIcon = getResources().getDrawable(R.drawable.edit_title);
        try {
            // AlbumDesc is stored as HTML and converted to plain text for editing. If it is
            // missing or empty, the editor opens blank with only the hint.
            String caption = Html.fromHtml(bbData.getString("AlbumDesc")).toString();
            if (!caption.isEmpty()) {
                editText = caption;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        final CustomEditDialog conf = new CustomEditDialog(this, "", editText, editTextHint,
                        dialogTitle, btnCancelText, btnSaveText, dialogIcon);
        conf.OnDialogConfirmClickListener(new CustomEditDialog.OnDialogConfirmClickListener() {
            @Override
            public void onDialogConfirmClick(String txtCaption) {
                UpdateAlbumCaption(txtCaption);
                conf.dismiss();
            }
        });
        conf.show();
    }

    private void UpdateAlbumCaption(final String txtCaption) {

        // Every path through the response handlers below hides this progress indicator again.
        Progress_Show(getResources().getString(R.string.Update));

        String memid = SessionCenter.getMemID(this);
        String appkey = SessionCenter.getAppKey(this);
        String mac = SessionCenter.getMAC(this);
        String ip = SessionCenter.getPublicIP(this);
        String lang = SessionCenter.getLanguageCode(this);
        String pLat = "" + GPSCenter.getLatitude(this);
        String pLong = "" + GPSCenter.getLongitude(this);

        // The request is sent only when an app key is present.
        if (appkey.length() > 0) {
            APICaller.App_PhotoAlbum_DescUpdate(mac, appkey, albumID,
                            txtCaption, memid, lang, pLat, pLong, ip,
                            new AsyncHttpResponseHandler() {

                                @Override
                                public void onSuccess(String response) {

                                    // This is set before the result is parsed, so it is true even
                                    // when the server reports an error.
                                    hasEdited = true;

                                    try {
                                        JSONArray json_Response = APICaller
                                                        .XMLtoJsonArray(response);

                                        if (json_Response.length() > 0) {
                                            String result = json_Response.getJSONObject(0)
                                                            .getString("result");

                                            if (APICaller.resultIsError(result)) {
                                                String err = APICaller.trimError(result);

                                                showAlert(getResources().getString(
                                                                R.string.ShowAlertTitle_Error), err);
                                            } else {
                                                // The local copy is updated only on a non-error
                                                // result, so reopening the editor prefills the saved
                                                // caption. An empty response changes nothing.
                                                bbData.put("AlbumDesc", txtCaption);
                                                AlbumCaption();
                                            }
                                        }
                                        Progress_Hide();
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                        Progress_Hide();
                                    }
                                }

                                @Override
                                public void onFailure(Throwable e, String response) {
                                    Progress_Hide();
                                }
                            });
        }
    }

    private void CommentDialog() {
        try {
            CommentsDialogFragment commentsDialog = new CommentsDialogFragment();
            commentsDialog.photoID = bbData.getString("AlbumID");
            commentsDialog.comtType = General.ComtAlbum;

            commentsDialog.show(getSupportFragmentManager(), "");

            // Only the normal album type is tagged as smart album; every other type counts as
            // storybook.
            if(albumType.equals(General.AlbumTypeNormal_localytics)){
                commentsDialog.contentType = General.ContentTypeSmartAlbum;
            }else {
                commentsDialog.contentType = General.ContentTypeStorybook;
            }

            commentsDialog
                            .setOnDialogDismissListener(new CommentsDialogFragment.OnDialogDismissListener() {
                                @Override
                                public void onDialogDismiss(boolean edited, int commentsCount, JSONObject commtNode) {

                                    //--------- check the comment count
                                    int previousCommentCount = -1;
                                    if(edited) {

                                        try {
                                            // A non-numeric or missing CommentCount throws here,
                                            // leaving previousCommentCount at -1.
                                            previousCommentCount = Integer.parseInt(bbData.getString("CommentCount"));

                                            // The stored count is replaced by the dialog's figure
                                            // whether it went up or down.
                                            bbData.put("CommentCount", String.valueOf(commentsCount));

                                            // The last-comment fields are copied only when the
                                            // dialog supplies a node. Otherwise the old values
                                            // stay.
                                            if(commtNode != null) {
                                                bbData.put("LastCmtText", commtNode.get("LastComment"));
                                                bbData.put("LastCmtMemName", commtNode.get("LastCommentName"));
                                                bbData.put("LastCmtMemPhotoPath", commtNode.get("LastCommentPic"));
                                            }

                                            LoadCommentList(albumID);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        } finally {

                                            // This runs even if updating bbData failed after the
                                            // parse. For example, previous 3 and now 4 triggers
                                            // the check, and 3 and 3 does too because of >=.
                                            // Previous 3 and now 2 does not.
                                            if(previousCommentCount != -1 && commentsCount >= previousCommentCount){
                                                    checkAndShowAppReview(General.AppReviewAlbumComment);
                                            }
                                        }

                                    }
                                }
                            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
