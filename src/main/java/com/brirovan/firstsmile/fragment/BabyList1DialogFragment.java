/*
 * Shows a dialog that lists babies and passes the tapped row's JSONObject to the select listener
 * before closing. The rows come either from setListContent, called before the view is created, or
 * from a request whose endpoint isPublic chooses. bindListView then shows either the list or an
 * add-baby panel, and the request path calls it only for a non-empty reply. The add-baby panel
 * opens a two-item menu that starts the create or connect screen and finishes the host activity.
 * Request failures and parse errors appear as a non-cancelable alert.
 */
package com.brirovan.firstsmile.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.brirovan.firstsmile.BabyAddActivity;
import com.brirovan.firstsmile.BabyAddConnActivity;
import com.brirovan.firstsmile.R;
import com.brirovan.firstsmile.common.APICaller;
import com.brirovan.firstsmile.common.GPSCenter;
import com.brirovan.firstsmile.common.General;
import com.brirovan.firstsmile.common.HeightCenter;
import com.brirovan.firstsmile.common.SessionCenter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BabyList1DialogFragment extends DialogFragment {

    public String photoID = "0";
    /**
     * Set to "1" before the view is created to load the public list; any other value loads the
     * list for the member held in SessionCenter.
     */
    public String isPublic = "0";
    private BabyListAdapter listAdapter;

    /**
     * Rows for the list, one JSONObject per baby; null until setListContent supplies an array or a
     * request returns a non-empty one.
     */
    JSONArray allBBList;
    LinearLayout ll_dialog_bblist;
    ListView listBB;
    /**
     * addbaby is the empty-state panel and rl_title the list heading; bindListView shows the list
     * with its heading when there are rows, and only the panel when there are none.
     */
    RelativeLayout addbaby, rl_title;
    ImageButton AddBabyBtn;
    Button btnCancel1;
    ImageView imgAddBaby;




    protected OnDialogDismissListener callback = null;

    /**
     * Receives the JSONObject of the tapped row from BabyListAdapter.onItemClick, which calls it
     * just before the dialog is dismissed.
     */
    protected OnDialogSelectListener selectCallback = null;
    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_babylist, container, false);
    }

    /**
     * Wires the views, then fills the list: a preset array is bound at once, otherwise a request
     * starts and its callback binds later. The add-baby panel stays hidden until bindListView sees
     * an empty array.
     */
    @Override
    public void onViewCreated(View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {


            // Runs before the support DialogFragment sets this view as the dialog content in
            // onActivityCreated; window features must be requested before content is set.
            this.getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

            ll_dialog_bblist = (LinearLayout) view.findViewById(R.id.ll_dialog_bblist);

            rl_title = (RelativeLayout) view.findViewById(R.id.rl_title);
            listBB = (ListView) view.findViewById(R.id.listBBList);
            addbaby = (RelativeLayout) view.findViewById(R.id.rlAddBaby);
            btnCancel1 = (Button) view.findViewById(R.id.btnCancel1);
            btnCancel1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getDialog().dismiss();
                }
            });

            AddBabyBtn = (ImageButton) view.findViewById(R.id.imgAdd);

            imgAddBaby = (ImageView) view.findViewById(R.id.imgAddBaby);


            // Each menu entry holds a drawable resource id, an id string and a localized name; the
            // ids "1" and "2" are what onDialogSelect below compares against.
            addbaby.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    JSONArray a = new JSONArray();

                    JSONObject menulist = new JSONObject();
                    try {

                        JSONObject menu1 = new JSONObject();
                        menu1.put("menu_icon", R.drawable.add);
                        menu1.put("menu_id", "1");
                        menu1.put("menu_name", getActivity().getResources().getString(R.string.create_new_baby));
                        a.put(menu1);

                        JSONObject menu2 = new JSONObject();
                        menu2.put("menu_icon", R.drawable.connect_exist_baby);
                        menu2.put("menu_id", "2");
                        menu2.put("menu_name", getActivity().getResources().getString(R.string.connect_to_exist_baby));
                        a.put(menu2);

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    // show() only commits a fragment transaction that runs later on the main
                    // thread, so menulist and the listener set in this same click handler are in
                    // place before that transaction executes.
                    GenMenuDialogFragment menuDialog = new GenMenuDialogFragment();
                    menuDialog.show(getActivity().getSupportFragmentManager(), "");
                    menuDialog.menulist = a;

                    menuDialog.setOnDialogSelectListener(new GenMenuDialogFragment.OnDialogSelectListener() {
                        @Override
                        public void onDialogSelect(String menuID) {

                            // Either choice starts its screen and finishes the host activity, so
                            // Back does not return to it; any other id does nothing.
                            if (menuID.equals("1")) //Add baby
                            {

                                Intent newIntent = new Intent(getActivity().getApplicationContext(), BabyAddActivity.class);
                                startActivity(newIntent);
                                getActivity().finish();

                            } else if (menuID.equals("2"))//Connect baby
                            {
                                Intent newIntent = new Intent(getActivity().getApplicationContext(), BabyAddConnActivity.class);
                                startActivity(newIntent);
                                getActivity().finish();
                            }


                        }
                    });

                }
            });

            // Only bindListView, and only with an empty array, makes this panel visible.
            addbaby.setVisibility(View.GONE);

            // A list supplied through setListContent skips the request; an empty supplied array
            // goes straight to the add-baby panel.
            if (allBBList != null) {
                bindListView();

            } else {
                if (isPublic.equals("1"))
                    refreshData_Babies_Public();
                else
                    refreshData_Babies();
            }

        } catch (Exception ex) {
        }
    }

    /**
     * Takes effect only if called before the view is created; a later call replaces the stored
     * array but nothing rebinds it.
     */
    public void setListContent(JSONArray list) {
        this.allBBList = list;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
    }


    /**
     * Sends the member's session values and current coordinates, all as strings, to the member
     * baby list endpoint. The XML reply is converted to a JSONArray. A non-empty array replaces
     * allBBList and is bound; an empty one changes nothing, so the add-baby panel stays hidden and
     * the list stays empty.
     */
    private void refreshData_Babies() {
        try {
            String pByMemID = SessionCenter.getMemID(getActivity());
            // Concatenating with "" turns the numeric coordinate into its string form for the
            // request.
            String pLatitude = GPSCenter.getLatitude(getActivity()) + "";
            String pLongitude = GPSCenter.getLongitude(getActivity()) + "";
            String pgAddr = SessionCenter.getPublicIP(getActivity());
            String pAppKey = SessionCenter.getAppKey(getActivity());
            String pMacAddr = SessionCenter.getMAC(getActivity());
            String pLangCode = SessionCenter.getLanguageCode(getActivity());

            APICaller.App_VacBaby_ListGet(pMacAddr, pAppKey, pByMemID, pLangCode, pLatitude, pLongitude, pgAddr, new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(Throwable arg0, String arg1) {
                    // The reply can arrive after the fragment is detached or while the activity
                    // closes; getActivity() returns null once the fragment is detached, so the
                    // alert is skipped in those cases.
                    if (isAdded() && !getActivity().isFinishing()) {
                        showAlert(getActivity().getResources().getString(R.string.ShowAlertTitle_Error), getActivity().getResources().getString(R.string.ShowAlert));
                    }
                }

                @Override
                public void onSuccess(String arg1) {
                    try {
                        JSONArray json_Response = APICaller.XMLtoJsonArray(arg1);
                        if (json_Response.length() > 0) {
                            allBBList = json_Response;

                            if (listBB != null) {
                                bindListView();
                            }
                        }
                    } catch (Exception ex) {
                        if (isAdded())
                            showAlert(getActivity().getResources().getString(R.string.ShowAlertTitle_Error), getActivity().getResources().getString(R.string.ShowAlert));
                    }
                }
            });


        } catch (Exception ex) {
            showAlert(getActivity().getResources().getString(R.string.ShowAlertTitle_Error), getActivity().getResources().getString(R.string.ShowAlert));
        }
    }

    /**
     * Same flow as refreshData_Babies, but the public endpoint is called with only the application
     * context, so no session or location values are passed here.
     */
    private void refreshData_Babies_Public() {
        try {
            APICaller.VacBaby_ListPublicGet(getActivity().getApplicationContext(), new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(Throwable arg0, String arg1) {
                    if (isAdded() && !getActivity().isFinishing())
                        showAlert(getActivity().getResources().getString(R.string.ShowAlertTitle_Error), getActivity().getResources().getString(R.string.ShowAlert));
                }

                @Override
                public void onSuccess(String arg1) {
                    try {
                        JSONArray json_Response = APICaller.XMLtoJsonArray(arg1);
                        if (json_Response.length() > 0) {
                            allBBList = json_Response;

                            if (listBB != null) {
                                bindListView();
                            }
                        }
                    } catch (Exception ex) {
                        if (isAdded())
                            showAlert(getActivity().getResources().getString(R.string.ShowAlertTitle_Error), getActivity().getResources().getString(R.string.ShowAlert));
                    }
                }
            });

        } catch (Exception ex) {
            showAlert(getActivity().getResources().getString(R.string.ShowAlertTitle_Error), getActivity().getResources().getString(R.string.ShowAlert));
        }
    }


    /**
     * Chooses the layout from the size of allBBList, which must be non-null here. With rows it
     * pads the container by 16dp on each side and attaches a new adapter that also handles clicks;
     * with none it removes the padding and shows the add-baby panel.
     */
    public void bindListView() {
        if (allBBList.length() > 0) {
            ll_dialog_bblist.setPadding(HeightCenter.dpToPx(16, getActivity()), 0, HeightCenter.dpToPx(16, getActivity()), 0);
            addbaby.setVisibility(View.GONE);

            listAdapter = new BabyListAdapter(getActivity(), allBBList);
            listBB.setAdapter(listAdapter);
            // The adapter is also the click listener, so a tap goes to
            // BabyListAdapter.onItemClick.
            listBB.setOnItemClickListener(listAdapter);
            listBB.setVisibility(View.VISIBLE);
            rl_title.setVisibility(View.VISIBLE);


        } else {
            int deviceWidth = HeightCenter.DEVICE_WIDTH;
            // Example: with DEVICE_WIDTH 1080 and dpToPx(180) giving 540, the height is (1080 -
            // 540) / 2 = 270; integer division drops any odd pixel.
            int imageHeight = (deviceWidth - HeightCenter.dpToPx(180, getActivity())) / 2;

            imgAddBaby.getLayoutParams().height = imageHeight;

            ll_dialog_bblist.setPadding(0, 0, 0, 0);
            addbaby.setVisibility(View.VISIBLE);
            listBB.setVisibility(View.GONE);
            rl_title.setVisibility(View.GONE);

        }

    }


    /**
     * Called from the adapter after the select listener has run.
     */
    private void dismiss1() {
        this.dismiss();
    }


    /**
     * Shows a non-cancelable alert that only its OK button closes; any exception while building or
     * showing it is printed, not thrown.
     */
    protected void showAlert(String title, String message) {
        try {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
            alertDialogBuilder.setTitle(title);
            alertDialogBuilder.setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(getActivity().getResources().getString(R.string.Btn_OK), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });

            // create alert dialog
            AlertDialog alertDialog = alertDialogBuilder.create();

            // show it
            alertDialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void setOnDialogDismissListener(OnDialogDismissListener l) {
        callback = l;
    }

    /**
     * Registers the listener that receives the tapped baby's JSONObject.
     */
    public void setOnDialogSelectListener(OnDialogSelectListener l) {
        selectCallback = l;
    }

    public interface OnDialogDismissListener {
        public void onDialogDismiss(boolean isCancel, int index);
    }

    public interface OnDialogSelectListener {
        public void onDialogSelect(JSONObject node);
    }


    /**
     * Adapts the JSONArray to row_babylist rows and also serves as the ListView's click listener;
     * it holds a reference to the array it was given.
     */
    private final class BabyListAdapter extends BaseAdapter implements android.widget.AdapterView.OnItemClickListener {
        private final Context context;
        private JSONArray data;

        public BabyListAdapter(Context context, JSONArray values) {
            this.context = context;
            this.data = values;
        }


        @Override
        public int getCount() {
            return data.length();
        }

        /**
         * Returns null instead of throwing when index i has no JSONObject; getView then fails on
         * the null and uses its blank-row fallback.
         */
        @Override
        public Object getItem(int i) {
            JSONObject o = null;
            try {
                o = data.getJSONObject(i);
            } catch (JSONException e) {
            }
            return o;
        }

        /**
         * Every row reports id 0; selection relies on position only.
         */
        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // A new row caches its child views in a ViewHolder tag, so a recycled row skips the
            // lookups.
            if (view == null || !(view.getTag() instanceof ViewHolder)) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.row_babylist, viewGroup, false);

                viewHolder = new ViewHolder();
                viewHolder.lblBabyName = (TextView) view.findViewById(R.id.lblBabyName);
                viewHolder.imgBaby = (SimpleDraweeView) view.findViewById(R.id.imgBaby);
                viewHolder.lblBabyAges = (TextView) view.findViewById(R.id.lblBabyAges);
                viewHolder.lblRelationship = (TextView) view.findViewById(R.id.lblRelationship);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            try {
                JSONObject ojb = (JSONObject) getItem(position);

                // Name and relationship are parsed as HTML, so markup and entities from the server
                // render as styled text; age is set as plain text. A missing key throws and leads
                // to the fallback below.
                viewHolder.lblBabyName.setText(Html.fromHtml(ojb.getString("BBName")));
                viewHolder.lblBabyAges.setText(ojb.getString("BBAge"));
                viewHolder.lblRelationship.setText(Html.fromHtml(ojb.getString("RoleName")));

                // An empty transformed path falls back to the bundled baby avatar, passed as a
                // resource URI that SimpleDraweeView can load.
                String pImageURL = General.imageProfileTransformation(ojb.getString("BBPhotoPath"));
                if (pImageURL.length() > 0) {
                    viewHolder.imgBaby.setImageURI(Uri.parse(pImageURL));
                } else {
                    viewHolder.imgBaby.setImageURI(Uri.parse(General.resourceToUriFresco(R.drawable.avatar_baby_general_use)));
                }




            } catch (Exception ex) {
                // A row that fails to bind becomes a blank View with no tag. If that View is
                // recycled, a new row is inflated in its place.
                view = new View(context);
            }
            return view;

        }

        /**
         * Passes the tapped row's JSONObject to selectCallback and only then dismisses; if the
         * call throws, the exception is printed and the dialog stays open.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                JSONObject selectNode = (JSONObject) getItem(position);
                selectCallback.onDialogSelect(selectNode);
                dismiss1();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        /**
         * Holds the row's child views, so getView looks each one up once per inflated row.
         */
        class ViewHolder {
            public TextView lblBabyName;
            public SimpleDraweeView imgBaby;
            public TextView lblBabyAges;
            public TextView lblRelationship;
            public SimpleDraweeView imgArrow;
        }
    }
}
