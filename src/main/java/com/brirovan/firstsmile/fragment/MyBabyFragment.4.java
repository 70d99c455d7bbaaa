package com.brirovan.firstsmile.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.brirovan.firstsmile.BabyAddActivity;
import com.brirovan.firstsmile.BabyAddConnActivity;
import com.brirovan.firstsmile.BaseFragment;
import com.brirovan.firstsmile.R;
import com.brirovan.firstsmile.common.APICaller;
import com.brirovan.firstsmile.common.CustomConfirm;
import com.brirovan.firstsmile.common.CustomEditDialog;
import com.brirovan.firstsmile.common.GPSCenter;
import com.brirovan.firstsmile.common.General;
import com.brirovan.firstsmile.common.SessionCenter;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyBabyFragment extends BaseFragment {

    /**
     * Shared by every instance and created once when the class loads; UpdateAlbumDate sends
     * whatever time this calendar holds, not the time of the call.
     */
    private static final Calendar CALENDAR = Calendar.getInstance();

    RelativeLayout testrl;

    TextView txt1;
    LinearLayout noContent;
    /**
     * Main ListView
     */
    private ListView listMyBB;
    private MyBabyListAdapter mAdapter;
    private int advPosition;
    private int appReviewFlag;

    String albumID;
    String notifyOn;

    ImageView ivTapAddBaby;

    View noitemView;
    private boolean hasBaby;

    private void DeleteAlbumDialog(final int position) {
        final String Title = getActivity().getResources().getString(R.string.CustomDialog_DeleteStorybook_Title);
        String btnSaveText = getActivity().getResources().getString(R.string.Menu_Item_DELETE);
        Drawable dialogIcon1 = getActivity().getResources().getDrawable(R.drawable.delete_red);
        String dialogContent = getActivity().getResources().getString(R.string.CustomDialog_DeleteStorybook_msg);
        JSONObject node = (JSONObject) mAdapter.getItem(position);
        try {
            // The message is only personalised for AlbumType "1". The literal "this Storybook"
            // must appear in the loaded string for replace to have any effect, so a translation
            // without that phrase keeps its own text. An empty AlbumName falls back to "this
            // album".
            if (node.getString("AlbumType").equals("1")) {
                if (!node.getString("AlbumName").equals("")) {
                    dialogContent = dialogContent.replace("this Storybook", "\"" + node.getString("AlbumName") + "\"");
                } else {
                    dialogContent = dialogContent.replace("this Storybook", "this album");
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        CustomConfirm conf = new CustomConfirm(getActivity(), dialogContent, btnSaveText);
        conf.OnDialogConfirmClickListener(new CustomConfirm.OnDialogConfirmClickListener() {

            @Override
            public void onDialogConfirmClick(String resultTxt) {

                // The album is deleted only after the user confirms; cancelling does nothing.
                DeleteAlbum(position);
            }
        });
        conf.show();
    }

    private void NotificationSetting(int position) {
        final int pos = position;
        String pgAddr = SessionCenter.getPublicIP(getActivity());
        String pMacAddr = SessionCenter.getMAC(getActivity());
        String pLangCode = SessionCenter.getLanguageCode(getActivity());

        String pLatitude = "" + GPSCenter.getLatitude(getActivity());

        String pLongitude = "" + GPSCenter.getLongitude(getActivity());
        String pAppKey = SessionCenter.getAppKey(getActivity());
        String pMemID = SessionCenter.getMemID(getActivity());
        String pAlbumID = this.albumID;
        String pOnOff = "";
        // Toggles the current flag: "0" sends "1" and "1" sends "0". Any other value sends an
        // empty string, and on success neither branch below touches the row.
        if (this.notifyOn.equals("0")) {
            pOnOff = "1";
        } else if (this.notifyOn.equals("1")) {
            pOnOff = "0";
        }
        // A final copy for the callback, which decides which value to write into the row.
        final String pOnOff1 = pOnOff;
        Progress_Show(getActivity().getResources().getString(R.string.Update));
        APICaller.PhotoAlbum_NotifTrigger(pMacAddr, pAppKey, pAlbumID, pOnOff, pMemID, pLangCode, pLatitude, pLongitude, pgAddr, new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(Throwable arg0, String arg1) {
                Progress_Hide();
                showAlert(getActivity().getResources().getString(R.string.ShowAlertTitle_Error), arg1);
            }

            @Override
            public void onSuccess(String response) {
                Progress_Hide();
                try {
                    JSONArray json_Response = APICaller.XMLtoJsonArray(response);
                    if (json_Response.length() > 0) {
                        JSONObject jresult = json_Response.getJSONObject(0);
                        String result = jresult.getString("result");
                        if (APICaller.resultIsError(result)) {
                            result = APICaller.trimError(result);
                            showAlert(getActivity().getResources().getString(R.string.ShowAlertTitle_Error), result);
                        } else {
                            if (pOnOff1.equals("1")) {
                                // Writes the new flag into the cached row only after the server
                                // accepts it, so the list shows the server state.
                                mAdapter.data.getJSONObject(pos).put("NotifOn", "1");
                            } else if (pOnOff1.equals("0")) {
                                mAdapter.data.getJSONObject(pos).put("NotifOn", "0");
                            }
                            Toast.makeText(getActivity(), getResources().getString(R.string.toast_NotifyUpdates), Toast.LENGTH_SHORT).show();
                        }
                        // Refreshes the list for both an error result and a success.
                        mAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Progress_Hide();
                }
            }
        });
    }

    private void CommentDialog(final int position) {
        try {
            final JSONObject node =  mAdapter.data.getJSONObject(position);
            // getInt also accepts a numeric string, which matters because CommentCount is stored
            // back as a string below.
            int commentCount = node.getInt("CommentCount");

            CommentsDialogFragment commentsDialog = new CommentsDialogFragment();
            commentsDialog.photoID = node.getString("AlbumID");
            commentsDialog.comtType = General.ComtAlbum;
            // Any AlbumType other than AlbumTypeNormal_localytics is treated as a storybook.
            if (node.getString("AlbumType").equals(General.AlbumTypeNormal_localytics)) {
                commentsDialog.contentType = General.ContentTypeSmartAlbum;
            } else {
                commentsDialog.contentType = General.ContentTypeStorybook;
            }
            commentsDialog.show(getChildFragmentManager(), "");

            commentsDialog.setOnDialogDismissListener(new CommentsDialogFragment.OnDialogDismissListener() {

                @Override
                public void onDialogDismiss(boolean edited, int commentsCount, JSONObject commentNode) {
                    // A dismissal without edits leaves the row and the review prompt untouched.
                    if (!edited)
                        return;

                    // Stays -1 if the row or its CommentCount cannot be read, which blocks the
                    // review prompt in finally.
                    int previousCommentCount = -1;

                    try {
                        // The row is read again at dismissal time instead of reusing the node
                        // captured when the dialog opened.
                        JSONObject node = mAdapter.data.getJSONObject(position);

                        previousCommentCount = Integer.parseInt(node.getString("CommentCount"));

                        node.putOpt("CommentCount", String.valueOf(commentsCount));

                        if (commentNode != null) {
                            // These fields are copied only when the dialog returns a node;
                            // otherwise the previous last-comment preview stays.
                            node.putOpt("LastCmtText", commentNode.get("LastComment"));
                            node.putOpt("LastCmtMemName", commentNode.get("LastCommentName"));
                            node.putOpt("LastCmtMemPhotoPath", commentNode.get("LastCommentPic"));
                        }

                        mAdapter.data.put(position, node);
                        mAdapter.notifyDataSetChanged();

                    } catch (Exception ex) {
                        ex.printStackTrace();

                    } finally {
                        // Ask for an app review only when the comment count did not drop
                        if (previousCommentCount != -1 && commentsCount >= previousCommentCount) {
                            // The flag is reset before every check.
                            appReviewFlag = 0;
                            checkAndShowAppReview(General.AppReviewAlbumComment);
                        }
                    }
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void UpdateAlbumCaption(String txtCaption, final int position) {
        try {
            final JSONObject node = mAdapter.data.getJSONObject(position);
            final String albumID = node.getString("AlbumID");
            String memid = SessionCenter.getMemID(getActivity());
            String appkey = SessionCenter.getAppKey(getActivity());
            String mac = SessionCenter.getMAC(getActivity());
            String ip = SessionCenter.getPublicIP(getActivity());
            String lang = SessionCenter.getLanguageCode(getActivity());
            String pLat = "" + GPSCenter.getLatitude(getActivity());
            String pLong = "" + GPSCenter.getLongitude(getActivity());
            // With no app key, no request is sent and the user gets no feedback.
            if (appkey.length() > 0) {
                APICaller.App_PhotoAlbum_DescUpdate(mac, appkey, albumID, txtCaption, memid, lang, pLat, pLong, ip, new AsyncHttpResponseHandler() {

                    @Override
                    public void onFailure(Throwable arg0, String arg1) {
                        Progress_Hide();
                    }

                    @Override
                    public void onSuccess(String response) {
                        try {
                            JSONArray json_Response = APICaller.XMLtoJsonArray(response);
                            if (json_Response.length() > 0) {
                                JSONObject jresult = json_Response.getJSONObject(0);
                                String result = jresult.getString("result");
                                if (APICaller.resultIsError(result)) {
                                    result = APICaller.trimError(result);
                                    showAlert(getActivity().getResources().getString(R.string.ShowAlertTitle_Error), result);
                                } else {
                                    // String.valueOf on a null caption stores the text "null".
                                    node.putOpt("AlbumDesc", String.valueOf(txtCaption));
                                    mAdapter.data.put(position, node);
                                    mAdapter.notifyDataSetChanged();
                                    Toast.makeText(getActivity(), getResources().getString(R.string.toast_strSuccessUpdate), Toast.LENGTH_SHORT).show();
                                }
                            }
                            // Also runs when the response is empty, so the indicator never stays
                            // up on a parsed reply.
                            Progress_Hide();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            Progress_Hide();
                        }
                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void UpdateAlbumDate(final int position) {
        try {
            final JSONObject node = mAdapter.data.getJSONObject(position);
            String memid = SessionCenter.getMemID(getActivity());
            String appkey = SessionCenter.getAppKey(getActivity());
            String mac = SessionCenter.getMAC(getActivity());
            String ip = SessionCenter.getPublicIP(getActivity());
            String lang = SessionCenter.getLanguageCode(getActivity());
            String pLat = "" + GPSCenter.getLatitude(getActivity());
            String pLong = "" + GPSCenter.getLongitude(getActivity());
            CALENDAR.get(1);
            CALENDAR.get(2);
            CALENDAR.get(5);
            // The date is sent in the DB format and, on success, parsed back with
            // DATE_FORMAT_TO_DB and reformatted with FULL_DATE_FORMAT_FROM_DB before being stored
            // as AlbumDate. The two format objects must therefore agree on the same pattern.
            String dbDate = General.DateToDBDateFormat(CALENDAR.getTime());
            if (appkey.length() > 0) {
                // The request carries the fragment's albumID field, while the local update below
                // goes to the row at position.
                APICaller.App_PhotoAlbum_DateUpdate(mac, appkey, albumID, dbDate, memid, lang, pLat, pLong, ip, new AsyncHttpResponseHandler() {

                    @Override
                    public void onFailure(Throwable arg0, String arg1) {
                        Progress_Hide();
                    }

                    @Override
                    public void onSuccess(String response) {
                        try {
                            JSONArray json_Response = APICaller.XMLtoJsonArray(response);
                            if (json_Response.length() > 0) {
                                JSONObject jresult = json_Response.getJSONObject(0);
                                String result = jresult.getString("result");
                                if (APICaller.resultIsError(result)) {
                                    result = APICaller.trimError(result);
                                    showAlert(getActivity().getResources().getString(R.string.ShowAlertTitle_Error), result);
                                } else {
                                    Date b2 = General.DATE_FORMAT_TO_DB.parse(dbDate);
                                    String b3 = General.FULL_DATE_FORMAT_FROM_DB.format(b2);
                                    node.putOpt("AlbumDate", b3);
                                    mAdapter.data.put(position, node);
                                    mAdapter.notifyDataSetChanged();
                                    Toast.makeText(getActivity(), getResources().getString(R.string.toast_strSuccessUpdate), Toast.LENGTH_SHORT).show();
                                }
                            }
                            Progress_Hide();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            Progress_Hide();
                        }
                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void DeleteAlbum(final int position) {
        try {
            JSONObject node1 = mAdapter.data.getJSONObject(position);
            String albumID = node1.getString("AlbumID");
            String memid = SessionCenter.getMemID(getActivity());
            String appkey = SessionCenter.getAppKey(getActivity());
            String mac = SessionCenter.getMAC(getActivity());
            String ip = SessionCenter.getPublicIP(getActivity());
            String lang = SessionCenter.getLanguageCode(getActivity());

            String pLat = "" + GPSCenter.getLatitude(getActivity());
            String pLong = "" + GPSCenter.getLongitude(getActivity());

            if (appkey.length() > 0) {
                APICaller.App_PhotoAlbum_Delete(mac, appkey, albumID, memid, lang, pLat, pLong, ip, new AsyncHttpResponseHandler() {

                    @Override
                    public void onFailure(Throwable arg0, String arg1) {
                        Progress_Hide();
                    }

                    @Override
                    public void onSuccess(String response) {
                        try {
                            JSONArray json_Response = APICaller.XMLtoJsonArray(response);
                            if (json_Response.length() > 0) {
                                JSONObject jresult = json_Response.getJSONObject(0);
                                String result = jresult.getString("result");
                                if (APICaller.resultIsError(result)) {
                                    result = APICaller.trimError(result);
                                    showAlert(getActivity().getResources().getString(R.string.ShowAlertTitle_Error), result);
                                } else {
                                    // Rows before advPosition cause a full reload instead of a
                                    // local removal.
                                    if (position < advPosition) {
                                        OnRefreshData();
                                    } else {
                                        // Removes locally only after the server reports success,
                                        // so a failed delete keeps the row.
                                        mAdapter.remove(position);
                                        // After the removal, the background and placeholder switch
                                        // depending on whether any rows remain.
                                        if (mAdapter.data.length() > 0) {
                                            testrl.setBackgroundColor(getResources().getColor(R.color.GreyLight));
                                            noContent.setVisibility(View.GONE);
                                        } else {
                                            testrl.setBackgroundColor(getResources().getColor(R.color.card_white));
                                            // Removing before adding keeps the placeholder header
                                            // in the list exactly once.
                                            listMyBB.removeHeaderView(noitemView);
                                            listMyBB.addHeaderView(noitemView);
                                            noContent.setVisibility(View.VISIBLE);
                                        }
                                        mAdapter.notifyDataSetChanged();
                                    }
                                    Toast.makeText(getActivity(), getResources().getString(R.string.toast_Delete), Toast.LENGTH_SHORT).show();
                                }
                            }
                            Progress_Hide();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            Progress_Hide();
                        }

                    }


                });

            }
        } catch (Exception ex) {
            ex.printStackTrace();

        }
    }

    private void checkHasBaby() {
        try {
            String pByMemID = SessionCenter.getMemID(getActivity().getApplicationContext());
            String pLatitude = "" + GPSCenter.getLatitude(getActivity().getApplicationContext());
            String pLongitude = "" + GPSCenter.getLongitude(getActivity().getApplicationContext());
            String pgAddr = SessionCenter.getPublicIP(getActivity().getApplicationContext());
            String pAppKey = SessionCenter.getAppKey(getActivity().getApplicationContext());
            String pMacAddr = SessionCenter.getMAC(getActivity().getApplicationContext());
            String pLangCode = SessionCenter.getLanguageCode(getActivity().getApplicationContext());
            // Only the length of the baby list is used here; its contents are ignored.
            APICaller.App_VacBaby_ListGet(
                    pMacAddr,
                    pAppKey,
                    pByMemID,
                    pLangCode,
                    pLatitude,
                    pLongitude,
                    pgAddr,
                    new AsyncHttpResponseHandler() {

                        @Override
                        public void onFailure(Throwable arg0, String arg1) {
                        }

                        @Override
                        public void onSuccess(String response) {
                            try {
                                JSONArray json_Response = APICaller.XMLtoJsonArray(response);
                                if (json_Response.length() > 0) {
                                    // Any non-empty list counts as having a baby and selects the
                                    // plain placeholder layout.
                                    hasBaby = true;
                                }
                                else {
                                    hasBaby = false;
                                }
                                // The placeholder is built only after the server answers, so its
                                // layout matches hasBaby.
                                inflateNoContent();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
        } catch (Exception ex) {
        }
    }

    private void inflateNoContent() {
        if (!hasBaby) {
            // Without a baby, the placeholder offers a tap target for adding or connecting one.
            noitemView = ((LayoutInflater) getActivity().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.no_content_add_baby, null);

            txt1 = (TextView) noitemView.findViewById(R.id.txt1);
            noContent = (LinearLayout) noitemView.findViewById(R.id.nocontent1);
            ivTapAddBaby = (ImageView) noitemView.findViewById(R.id.iv_tap);
            ivTapAddBaby.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    JSONArray a = new JSONArray();
                    JSONObject ones = new JSONObject();
                    try {
                        ones = new JSONObject();
                        ones.put("menu_icon", R.drawable.add);
                        // The menu ids "1" and "2" must match the branches in onDialogSelect
                        // below.
                        ones.put("menu_id", "1");
                        ones.put("menu_name", getActivity().getResources().getString(R.string.create_new_baby));
                        a.put(ones);

                        ones = new JSONObject();
                        ones.put("menu_icon", R.drawable.connect_exist_baby);
                        ones.put("menu_id", "2");
                        ones.put("menu_name", getActivity().getResources().getString(R.string.connect_to_exist_baby));
                        a.put(ones);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    GenMenuDialogFragment menuDialog = new GenMenuDialogFragment();
                    menuDialog.show(getActivity().getSupportFragmentManager(), "");
                    menuDialog.menulist = a;
                    menuDialog.setOnDialogSelectListener(new GenMenuDialogFragment.OnDialogSelectListener() {
                        @Override
                        public void onDialogSelect(String menuID) {
                            // Any other id closes the menu without starting an activity.
                            if (menuID.equals("1"))
                            {
                                 Intent newIntent = new Intent(getActivity().getApplicationContext(), BabyAddActivity.class);
                                 startActivity(newIntent);
                            }
                            else if (menuID.equals("2"))
                            {
                                Intent newIntent = new Intent(getActivity().getApplicationContext(), BabyAddConnActivity.class);
                                startActivity(newIntent);
                            }
                        }
                    });
                }
            });

        } else {
            // With a baby, a plain placeholder is shown that has no tap target.
            noitemView = ((LayoutInflater) getActivity().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.no_content, null);

            txt1 = (TextView) noitemView.findViewById(R.id.txt1);
            noContent = (LinearLayout) noitemView.findViewById(R.id.nocontent1);
        }
        listMyBB.removeHeaderView(noitemView);
        listMyBB.addHeaderView(noitemView);

        // The header is inflated, so it is shown explicitly; DeleteAlbum switches the visibility
        // of noContent inside it.
        noitemView.setVisibility(View.VISIBLE);
    }

    private void ConvertToSB(final int position) {
        String editTextHint = getResources().getString(R.string.CustomDialog_WriteNewAlbum_Name);
        String dialogTitle = getResources().getString(R.string.CustomDialog_WriteNewAlbum_Name);
        String btnCancelText = "";
        String btnSaveText = "";
        String editText = "";
        Drawable dialogIcon1 = getResources().getDrawable(R.drawable.edit);
        CustomEditDialog conf = new CustomEditDialog(getActivity(), "", editText, editTextHint, dialogTitle, btnCancelText, btnSaveText, dialogIcon1);
        conf.OnDialogConfirmClickListener(new CustomEditDialog.OnDialogConfirmClickListener() {

            @Override
            public void onDialogConfirmClick(String resultTxt) {
                // The confirmed text is passed on as the new album name together with the row
                // position.
                ConvertAlbum(resultTxt, position);
            }
        });
        conf.show();
    }

}
