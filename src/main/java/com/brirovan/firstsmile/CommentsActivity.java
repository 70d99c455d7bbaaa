/*
 * Shows the comments on one photo and lets the current member add, edit and delete their own, each
 * through an asynchronous APICaller request whose response is converted to a JSONArray before use.
 * onCreate reads the photo id and a selected position from the intent extras, starts the first
 * load and wires the send, close and long-press handlers. A long press stores the tapped row's
 * JSON node and its position in fields; the edit and delete paths read those fields later, when
 * their server responses arrive. Results are copied into static CommentsIndicator fields: an
 * edited flag, a total comment count and the selected position.
 */
package com.brirovan.firstsmile;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.brirovan.firstsmile.common.APICaller;
import com.brirovan.firstsmile.common.Badge;
import com.brirovan.firstsmile.common.CommentsIndicator;
import com.brirovan.firstsmile.common.GPSCenter;
import com.brirovan.firstsmile.common.General;
import com.brirovan.firstsmile.common.SessionCenter;
import com.brirovan.firstsmile.database.DatabaseHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentsActivity extends BaseActivity {

    /**
     * Replaced with a new instance on every refresh; the edit and delete callbacks change its
     * public data array directly instead of reloading.
     */
    private CommentListAdapter commAdapter;

    ListView listComment;
    ImageButton btnSend;
    TextView lblEmptyCommentList;
    ImageButton btnImgCommDialogClose;
    EditText txtComment;
    Dialog commentEdtDialog;
    Dialog dialogCommSelection;
    /**
     * Set by the long-press handler to the node returned by getItemAtPosition, which is the same
     * object stored in the adapter's array, so changing it changes that row.
     */
    private JSONObject listCommentLongSelectionNode;
    /**
     * Starts at -1 until the first long press. It is an index rather than an id, so it points at
     * the right row only while the adapter's array has not been replaced or reordered since the
     * press.
     */
    private int listCommentSelectedPosition = -1;
    private boolean listCommentEditFlag = false;
    /**
     * Placeholder until onCreate overwrites it with the "photoID" intent extra.
     */
    private String photoID = "0";

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.public_comment_dialog);
        // The CommentsIndicator fields are static and outlive this activity, so they are reset
        // here; editedComments becomes 1 only after a successful add or delete.
        CommentsIndicator.editedComments = 0;
        CommentsIndicator.totalCommentsCounts = 0;
        CommentsIndicator.selectedPos = -1;
        // Keeps the keyboard closed when the screen opens, even though the layout contains an
        // EditText.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        listComment = (ListView) findViewById(R.id.listComment);
        btnSend = (ImageButton) findViewById(R.id.imgBtnSend);
        txtComment = (EditText) findViewById(R.id.txtComment);
        lblEmptyCommentList = (TextView) findViewById(R.id.lblEmptyCommentList);
        // Hidden until a refresh returns an empty array.
        lblEmptyCommentList.setVisibility(View.GONE);
        lblEmptyCommentList.setText(getResources().getString(R.string.Text_lblEmptyCommentList));
        btnImgCommDialogClose = (ImageButton) findViewById(R.id.imgBtnClose);

        // getExtras() returns null when no extras were passed, so the activity must be started
        // with a "photoID" string extra or this line throws.
        photoID = getIntent().getExtras().getString("photoID");
        RefreshCommentList(photoID);
        // Bundle.getInt gives 0 when "selPos" is absent. The refresh started on the previous line
        // is asynchronous, so its callback still runs after this assignment.
        CommentsIndicator.selectedPos = getIntent().getExtras().getInt("selPos");

        btnImgCommDialogClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends whatever the box holds, including an empty string; no length check is made
                // here.
                SendComment(photoID, txtComment.getText().toString());
            }
        });

        txtComment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Both callbacks only tint the send button green. Nothing in this class clears the
                // tint, so it stays green after the box is emptied again.
                btnSend.setColorFilter(getResources().getColor(R.color.GreenLight));
            }

            @Override
            public void afterTextChanged(Editable s) {
                btnSend.setColorFilter(getResources().getColor(R.color.GreenLight));
            }
        });

        // longpress edit, delete, cancel
        listComment.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // getItemAtPosition goes through the adapter's getItem, which can return null.
                    // The getString call below then throws, the exception is logged, and no menu
                    // appears.
                    listCommentLongSelectionNode = (JSONObject) listComment.getItemAtPosition(position);
                    listCommentSelectedPosition = position;
                    String memid = SessionCenter.getMemID(getApplicationContext());
                    AlertDialog.Builder builder = new AlertDialog.Builder(CommentsActivity.this);

                    ListView modeList = new ListView(CommentsActivity.this);
                    // Only the comment's author, matched by comparing ByMemID with the session
                    // member id, gets Edit, Delete and Cancel at positions 0, 1 and 2 for
                    // selectionListen; everyone else gets a single Cancel entry.
                    if (listCommentLongSelectionNode.getString("ByMemID").equals(memid)) {
                        String[] stringArray = {getResources().getString(R.string.Edit), getResources().getString(R.string.Delete), getResources().getString(R.string.Cancel_small)};
                        ArrayAdapter<String> modeAdapter = new ArrayAdapter<String>(CommentsActivity.this, R.layout.row_simpletext, R.id.lblContent, stringArray);
                        modeList.setAdapter(modeAdapter);
                        modeList.setOnItemClickListener(selectionListen);
                    } else {
                        String[] stringArray = {getResources().getString(R.string.Cancel_small)};
                        ArrayAdapter<String> modeAdapter = new ArrayAdapter<String>(CommentsActivity.this, R.layout.row_simpletext, R.id.lblContent, stringArray);
                        modeList.setAdapter(modeAdapter);
                        modeList.setOnItemClickListener(selectionListen1);
                    }

                    builder.setView(modeList);

                    dialogCommSelection = builder.create();
                    dialogCommSelection.show();
                } catch (Exception ex) {
                    Log.d("test", ex.toString());
                    ex.printStackTrace();
                }
                return false;
            }
        });

    }

    //region Basic Function
    private void RefreshCommentList(final String photoId) {
        // Loads the comment list for photoId and replaces the adapter. Like the other requests
        // here, it sends the session's member id, app key, MAC, IP and language, plus GPS
        // coordinates turned into strings by concatenating them with "".
        try {
            String memid = SessionCenter.getMemID(this);
            String appkey = SessionCenter.getAppKey(this);
            String mac = SessionCenter.getMAC(this);
            String ip = SessionCenter.getPublicIP(this);
            String lang = SessionCenter.getLanguageCode(this);
            String pLat = GPSCenter.getLatitude(this) + "";
            String pLong = GPSCenter.getLongitude(this) + "";
            APICaller.App_Photo_CommentListGet(mac, appkey, photoId, memid, "1", lang, pLat, pLong, ip, new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(Throwable throwable, String error) {
                    // Network failures produce only a generic alert; the current list stays as it
                    // was.
                    showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert));
                }

                @Override
                public void onSuccess(String response) {
                    try {
                        JSONArray json_Response = APICaller.XMLtoJsonArray(response);
                        if (json_Response.length() > 0) {
                            lblEmptyCommentList.setVisibility(View.GONE);
                            // The total is taken from the first row's CommentCount, falling back
                            // to the row count when that field is missing. For example, 5 rows
                            // without CommentCount give a total of 5.
                            CommentsIndicator.totalCommentsCounts = json_Response.getJSONObject(0).optInt("CommentCount", json_Response.length());
                            // A fresh adapter built from server data discards any local edits or
                            // deletions made to the previous array.
                            commAdapter = new CommentListAdapter(getApplicationContext(), json_Response);
                            listComment.setAdapter(commAdapter);
                            // Only reached when the array has at least one row, so the scroll
                            // target index is never negative.
                            scrollCommentListToBottom();
                        } else {
                            lblEmptyCommentList.setVisibility(View.VISIBLE);
                            // An empty result still gets an adapter, so no rows from an earlier
                            // load stay on screen.
                            commAdapter = new CommentListAdapter(getApplicationContext(), json_Response);
                            listComment.setAdapter(commAdapter);
                        }
                    } catch (Exception e) {
                        // Parse failures, including a response that does not convert to an array,
                        // show the same generic alert as network failures.
                        showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert));
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Posts a new comment. On success it may award the first-commenter badge, clears the input,
     * reloads the list and updates the indicators.
     */
    private void SendComment(final String photoId, final String comments) {
        try {
            String memid = SessionCenter.getMemID(getApplicationContext());
            String appkey = SessionCenter.getAppKey(getApplicationContext());
            String mac = SessionCenter.getMAC(getApplicationContext());
            String ip = SessionCenter.getPublicIP(getApplicationContext());
            String lang = SessionCenter.getLanguageCode(getApplicationContext());
            String pLat = GPSCenter.getLatitude(this) + "";
            String pLong = GPSCenter.getLongitude(this) + "";
            APICaller.App_Photo_CommentAdd(mac, appkey, photoId, comments, memid, lang, pLat, pLong, ip, new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(Throwable throwable, String error) {
                    showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert));
                }
                @Override
                public void onSuccess(String response) {
                    try {
                        JSONArray json_Response = APICaller.XMLtoJsonArray(response);
                        // Only the first element's "result" is examined; an empty array throws
                        // here and ends in the generic alert.
                        String result = json_Response.getJSONObject(0).getString("result");
                        if (APICaller.resultIsError(result)) {
                            String err = APICaller.trimError(result);
                            // When APICaller.resultIsError reports the result string as an error,
                            // the text returned by trimError is shown to the user.
                            showAlert(getResources().getString(R.string.ShowAlertTitle_Error), err);
                        } else {
                            DatabaseHandler db=new DatabaseHandler(getApplicationContext());
                            try {
                                // The badge is added only when checkFirstBadgeExist returns 0. Any
                                // exception in this step is caught locally, so the comment flow
                                // continues.
                                if (db.checkFirstBadgeExist(General.GAME_BADGE_COMMENTOR)==0) {
                                    Badge.AddGamePoint(General.GAME_BADGE_COMMENTOR, "0", getApplicationContext(), General.GAME_FIRST_BADGE);
                                }
                            }catch (Exception ex){ex.printStackTrace();}
                            txtComment.setText("");
                            // The new comment appears by reloading from the server rather than by
                            // inserting it locally, so its name, date and photo come from the
                            // server.
                            RefreshCommentList(photoId);
                            CommentsIndicator.editedComments = 1;
                            // This value is set now, from the add response. The reload started two
                            // lines above overwrites it again when its own callback runs.
                            CommentsIndicator.totalCommentsCounts = json_Response.getJSONObject(0).getInt("CommentCount");

                        }
                    } catch (Exception e) {
                        showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert));
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sends edited text for comment cmtID. On success it patches the stored row in place and
     * redraws, without reloading from the server.
     */
    private void CommentEdit(final String photoId, final String cmtID, final String comments) {
        try {
            String memid = SessionCenter.getMemID(getApplicationContext());
            String appkey = SessionCenter.getAppKey(getApplicationContext());
            String mac = SessionCenter.getMAC(getApplicationContext());
            String ip = SessionCenter.getPublicIP(getApplicationContext());
            String lang = SessionCenter.getLanguageCode(getApplicationContext());
            String pLat = GPSCenter.getLatitude(this) + "";
            String pLong = GPSCenter.getLongitude(this) + "";
            APICaller.App_Photo_CommentEdit(mac, appkey, cmtID, comments, memid, lang, pLat, pLong, ip, new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(Throwable throwable, String error) {
                    showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert));
                }

                @Override
                public void onSuccess(String response) {
                    try {
                        JSONArray json_Response = APICaller.XMLtoJsonArray(response);
                        String result = json_Response.getJSONObject(0).getString("result");
                        if (APICaller.resultIsError(result)) {
                            String err = APICaller.trimError(result);
                            showAlert(getResources().getString(R.string.ShowAlertTitle_Error), err);
                        } else {
                            // Changes the shared node's PhotoComment. For example, after editing
                            // the row at position 3, data[3] holds the new text, and the put on
                            // the next line writes the same node back at that index.
                            listCommentLongSelectionNode.putOpt("PhotoComment", comments);
                            commAdapter.data.put(listCommentSelectedPosition, listCommentLongSelectionNode);
                            // Redraws the visible rows from the changed array; the adapter
                            // instance stays the same.
                            commAdapter.notifyDataSetChanged();

                        }
                    } catch (Exception e) {
                        showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert));
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Deletes comment commentID on the server, then removes the row at listCommentSelectedPosition
     * from the local array.
     */
    private void DeleteComment(final String commentID, final String photoID) {
        try {
            String memid = SessionCenter.getMemID(getApplicationContext());
            String appkey = SessionCenter.getAppKey(getApplicationContext());
            String mac = SessionCenter.getMAC(getApplicationContext());
            String ip = SessionCenter.getPublicIP(getApplicationContext());
            String lang = SessionCenter.getLanguageCode(getApplicationContext());
            String pLat = GPSCenter.getLatitude(this) + "";
            String pLong = GPSCenter.getLongitude(this) + "";
            APICaller.App_Photo_CommentDelete(mac, appkey, commentID, memid, lang, pLat, pLong, ip, new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(Throwable throwable, String error) {
                    showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert));
                }

                @Override
                public void onSuccess(String response) {
                    try {
                        JSONArray json_Response = APICaller.XMLtoJsonArray(response);
                        String result = json_Response.getJSONObject(0).getString("result");
                        if (APICaller.resultIsError(result)) {
                            String err = APICaller.trimError(result);
                            showAlert(getResources().getString(R.string.ShowAlertTitle_Error), err);
                        } else {
                            // The array is rebuilt without the selected index. For example, 4 rows
                            // with position 2 selected keep the rows at 0, 1 and 3.
                            JSONArray Njarray = new JSONArray();
                            for (int i = 0; i < commAdapter.data.length(); i++) {
                                if (i != listCommentSelectedPosition) {
                                    Njarray.put(commAdapter.data.get(i));
                                }

                            }
                            // Swapping in the new array on the same adapter is enough, because
                            // getCount and getItem always read the current data field.
                            commAdapter.data = Njarray;
                            commAdapter.notifyDataSetChanged();
                            Toast.makeText(getApplicationContext(), "Delete Successfully", Toast.LENGTH_SHORT).show();
                            CommentsIndicator.editedComments = 1;
                            // The count is decremented locally instead of being read from the
                            // response; it is corrected at the next refresh.
                            CommentsIndicator.totalCommentsCounts -= 1;
                        }
                    } catch (Exception e) {
                        showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert));
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    //endregion Basic Function

    //region OnClickListener
    AdapterView.OnItemClickListener selectionListen = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
            // The menu closes for every choice first; position 2 (Cancel) does nothing more.
            dialogCommSelection.dismiss();
            if (pos == 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(CommentsActivity.this);
                final EditText input = new EditText(CommentsActivity.this);
                RelativeLayout.LayoutParams lparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                input.setText("");
                input.setLayoutParams(lparams);
                String cmtID1 = "";
                String photoID1 = "";

                // If a field is missing, the dialog opens with an empty text and the ids stay as
                // empty strings.
                try {
                    input.setText(listCommentLongSelectionNode.get("PhotoComment").toString());
                    cmtID1 = listCommentLongSelectionNode.get("CmtID").toString();
                    photoID1 = listCommentLongSelectionNode.get("PhotoID").toString();
                } catch (Exception ex) {

                }
                // Copied into final locals so the anonymous Done listener can capture them.
                final String cmtID = cmtID1;
                final String photoID = photoID1;
                builder.setPositiveButton(getResources().getString(R.string.Btn_Done), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The text is read when Done is pressed, not when the dialog opened.
                        CommentEdit(photoID, cmtID, input.getText().toString());
                    }
                });

                builder.setNegativeButton(getResources().getString(R.string.Cancel_small), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                });


                builder.setTitle(getResources().getString(R.string.CustomDialog_EditCommTitle));
                builder.setView(input);

                commentEdtDialog = builder.create();
                commentEdtDialog.show();
            } else if (pos == 1) {
                String cmtID, photoID;
                try {
                    // Delete starts at once, with no confirmation step.
                    cmtID = listCommentLongSelectionNode.get("CmtID").toString();
                    photoID = listCommentLongSelectionNode.get("PhotoID").toString();
                    DeleteComment(cmtID, photoID);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    };

    AdapterView.OnItemClickListener selectionListen1 = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

            // Non-authors only see Cancel, so any tap just closes the menu.
            dialogCommSelection.dismiss();

        }
    };
    //endregion OnClickListener

    private void scrollCommentListToBottom() {
        // Posted so the selection runs after the list has laid out the adapter that was just set.
        // For 12 comments it selects index 11.
        listComment.post(new Runnable() {
            @Override
            public void run() {
                // Select the last row so it will scroll into view...
                listComment.setSelection(commAdapter.getCount() - 1);
            }
        });
    }

    //region Adapter
    private final class CommentListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
        private final Context context;
        /**
         * Public because DeleteComment replaces it and CommentEdit writes into it directly.
         */
        public JSONArray data;

        public CommentListAdapter(Context c, JSONArray values) {
            context = c;
            data = values;
        }

        @Override
        public int getCount() {
            return data.length();
        }

        @Override
        public Object getItem(int position) {
            JSONObject object = null;
            try {
                // An out-of-range index or a non-object entry makes this return null, because the
                // JSONException is swallowed.
                object = data.getJSONObject(position);
            } catch (JSONException e) {
            }
            return object;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the adapter provides no stable ids.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A recycled row is reused only when it carries a ViewHolder tag.
            View view = convertView;

            //region Create View Holder Once
            if (view == null || view.getTag() == null) {
                // Inflates a new row when there is nothing to recycle or the recycled view has no
                // tag, as with the blank views created in the catch block below.
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.public_comment_dialog_row, parent, false);
                ViewHolder viewHolder = new ViewHolder();
                viewHolder.imgProfile = (SimpleDraweeView) view.findViewById(R.id.imgProfile);
                viewHolder.lblComment = (TextView) view.findViewById(R.id.lblComment);
                viewHolder.lblProfileName = (TextView) view.findViewById(R.id.lblProfileName);
                viewHolder.lblTime = (TextView) view.findViewById(R.id.lblTime);
                view.setTag(viewHolder);
            }
            //endregion Create View Holder Once

            ViewHolder holder = (ViewHolder) view.getTag();

            try {
                JSONObject node = ((JSONObject) getItem(position));
                // The server's TxnDate is converted for display by
                // General.ServerDateToUserViewDate before it is shown.
                holder.lblTime.setText(General.ServerDateToUserViewDate(node.getString("TxnDate")));
                holder.lblProfileName.setText(node.getString("mem_Name"));
                holder.lblComment.setText(node.getString("PhotoComment"));
                // The stored photo path is passed through General.imageProfileTransformation
                // before use.
                String pCover1 = General.imageProfileTransformation(node.getString("mem_PhotoPath"));
                // An empty transformed path clears the image left in a recycled row.
                if (!pCover1.isEmpty())
                    holder.imgProfile.setImageURI(Uri.parse(pCover1));
                else
                    holder.imgProfile.setImageURI((Uri) null);
            } catch (Exception ex) {
                // Rows whose JSON lacks a field, or whose getItem returned null, are replaced by
                // an empty View. That view has no tag, so if it comes back as convertView, a fresh
                // row is inflated in its place.
                view = new View(context);
            }

            return view;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        }

        /**
         * Holds the row's child views so findViewById runs once per inflated row instead of on
         * every bind.
         */
        class ViewHolder {
            public SimpleDraweeView imgProfile;
            public TextView lblComment;
            public TextView lblProfileName;
            public TextView lblTime;
        }
    }
    //endregion Adapter
}
