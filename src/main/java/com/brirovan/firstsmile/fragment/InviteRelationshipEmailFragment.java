/*
 * Shows the device's contact emails as a sectioned list with checkboxes, mirrors each checked
 * entry as a chip above the list, and sends invitations to the checked addresses. When the view is
 * created, a background task turns suggested contacts and all contacts into one flat JSONArray of
 * header and entry rows. That array, jArray, is shared by the adapter, the search filter, chip
 * clicks, the count label and the send button, which all read or change each row's isChecked flag.
 * For connect-baby invites, view creation also starts chained server calls (member info, then baby
 * info, then invite code) that fill the values the send step uses. The send button either posts
 * the joined addresses to the server or opens an email app chooser with them in BCC.
 */
package com.brirovan.firstsmile.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.brirovan.firstsmile.BabyProfileMainActivity;
import com.brirovan.firstsmile.BaseFragment;
import com.brirovan.firstsmile.R;
import com.brirovan.firstsmile.common.APICaller;
import com.brirovan.firstsmile.common.EmailContact;
import com.brirovan.firstsmile.common.Emails;
import com.brirovan.firstsmile.common.GPSCenter;
import com.brirovan.firstsmile.common.HeightCenter;
import com.brirovan.firstsmile.common.Item;
import com.brirovan.firstsmile.common.SessionCenter;
import com.brirovan.firstsmile.widget.Chip;
import com.brirovan.firstsmile.widget.ChipView;
import com.brirovan.firstsmile.widget.OnChipClickListener;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One fragment serves both invitation flows. invitationType, restored from the arguments, chooses
 * which server data is fetched, how the count label reads and where the send button routes the
 * checked addresses.
 */
public class InviteRelationshipEmailFragment extends BaseFragment  {
    /**
     * Used for dp conversion, contact queries, API calls and adapter inflation. newInstance sets
     * it, and onCreateView fills it from the hosting activity while it is still null, as happens
     * when the system recreates the fragment through the empty constructor.
     */
    private Context context;
    private ChipView myChipView;
    private EditText ed_searchField;

    private ImageView iv_search;

    //Temp store the checked positions
    private ArrayList<Integer> checkedItemsPos;
    //Listview that displays all the contact emails
    private ListView invitationListView;

    /**
     * Bottom bar that also acts as the send button; updateInviteCount shows it only while at least
     * one row is checked.
     */
    private LinearLayout llBottomAction;
    //TextView that display invite count
    private TextView txtInvite;
    /**
     * Holds the chip row; a layout listener scrolls it fully right so the newest chip stays in
     * view.
     */
    private HorizontalScrollView horizontal_scrollview;
    //Custom adapter
    private CustomListAdapter mAdapter;
    /**
     * Visible while LoadEmailContacts runs and hidden again in its onPostExecute.
     */
    private ProgressBar progressBar;
    private LinearLayout ll_searchBar;
    /**
     * Takes the place of the search bar and list when the loaded contact array is empty.
     */
    private LinearLayout noContactView;
    /**
     * Saved in the arguments under "position" and restored in onCreate.
     */
    private int fragmentPosition;

    private int imageIconPadding;
    private int imageIconWidth;
    private int searchBarLayoutPadding;
    /**
     * Full search field width, used while no chip is shown. With padding, icon width and bar
     * padding of 48, 150 and 48 px on a 1080 px wide device, the field gets 1080 - 48 - 150 - 48 =
     * 834 px.
     */
    private int editTextFieldWidth;

    /**
     * Icon container that updateSearchView shrinks to zero width while chips exist and grows back
     * to 50 dp once none remain.
     */
    private LinearLayout ll_searchIcon;


/*
* Declare invitation type
* */
    final int INVITATION_CONNECT_BABY = 0;
    /**
     * Codes stored in invitationType. The first newInstance always uses the connect-baby code; the
     * second takes the code from its caller.
     */
    final int INVITATION_APP_INVITE = 1;

    // Set the maximum number of emails selectable for the invitation.
    final int MAX_EMAIL_RECEIVERS = 100;

    /*
    * Declare default JSON array to store contact emails
    * */
    JSONArray jArray = null;

    /*
    * Declare variables
    * */
    private String bbID = "";
    private String bbName = "";
    /**
     * Invite code sent with connect-baby emails; it stays the empty string until GetInvatationCode
     * succeeds.
     */
    private String pInviteURL = "";
    /**
     * Inviting member's full name, filled by getMemInfo and passed to the server in
     * sendConnBabyEmail.
     */
    private String memFullName = "";
    private String bbPhotoPath = "";
    /**
     * Email body for app invites, supplied by the caller; for connect-baby invites
     * GetInvatationCode overwrites it with the server's Msg field.
     */
    private String InviteMessage = "";

    /**
     * Stays -1 when neither newInstance nor the arguments set it. That value matches neither type
     * code, so in that case no server chain starts and the send button does nothing.
     */
    private int invitationType = -1;

    /**
     * Collects bbID, member name, baby name and photo path, and the invite codes as each step of
     * the server chain succeeds.
     */
    private JSONObject inviteData;
    private int dummyItemCount = 0;
    /**
     * Running row index shared by both index builders. Suggestion rows are numbered first, normal
     * rows continue the count, and mergeJArrays concatenates them in that order, so each row's
     * itemPosition equals its index in the full jArray. Chip clicks rely on this when they use
     * itemPosition as an array index.
     */
    private int itemPosCount = 0;


    //default Constructor
    public InviteRelationshipEmailFragment() {
    }

    /**
     * Builds a connect-baby fragment. It sets fields for immediate use and also writes the same
     * values into arguments so onCreate can restore them on a recreated instance; the context is
     * not put in the arguments.
     */
    public static InviteRelationshipEmailFragment newInstance(Context c, String bbID, int position) {
        InviteRelationshipEmailFragment fragment = new InviteRelationshipEmailFragment();
        fragment.context = c;
        fragment.fragmentPosition = position;
        fragment.bbID = bbID;
        fragment.invitationType = fragment.INVITATION_CONNECT_BABY;
        Bundle args = new Bundle();
        args.putString("bbID", bbID);
        args.putInt("position", position);
        args.putInt("invitationType", fragment.invitationType);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds a fragment whose message and type come from the caller; no bbID is stored, so bbID
     * keeps its empty default.
     */
    public static InviteRelationshipEmailFragment newInstance(Context c, int position, String invitationMessage, int invitationType) {
        InviteRelationshipEmailFragment fragment = new InviteRelationshipEmailFragment();
        fragment.context = c;
        fragment.fragmentPosition = position;
        fragment.InviteMessage = invitationMessage;
        fragment.invitationType = invitationType;
        Bundle args = new Bundle();
        args.putInt("position", position);
        args.putString("InviteMessage", invitationMessage);
        args.putInt("invitationType", invitationType);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Each lookup falls back to the current field value, so a key missing from the arguments, such
     * as bbID for app invites, leaves the field unchanged.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            bbID = args.getString("bbID", bbID);
            fragmentPosition = args.getInt("position", fragmentPosition);
            invitationType = args.getInt("invitationType", invitationType);
            InviteMessage = args.getString("InviteMessage", InviteMessage);
        }
    }

    /**
     * Inflates the layout and computes the search bar widths; if no context can be found,
     * editTextFieldWidth stays 0.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_invitation_relationship, container, false);
        if (context == null && this.isAdded()) {
            context = getActivity();
        }
        if (context != null) {
            //Layout settings
            imageIconPadding = HeightCenter.dpToPx(16, context);
            imageIconWidth = HeightCenter.dpToPx(50, context);
            searchBarLayoutPadding = HeightCenter.dpToPx(16, context);
            editTextFieldWidth = HeightCenter.DEVICE_WIDTH - imageIconPadding - imageIconWidth - searchBarLayoutPadding;
        }
        return rootView;
    }


    /**
     * Binds views, starts the server chain and the contact load, and wires the send button, chip
     * clicks, chip auto-scroll and search filtering.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        txtInvite = (TextView) view.findViewById(R.id.txtInvite);
        iv_search = (ImageView) view.findViewById(R.id.iv_search);

        //For Chip
        myChipView = (ChipView) view.findViewById(R.id.text_my_chip);
        // Chip text size is passed as a pixel value converted from 16 dp.
        myChipView.setChipTextSize(HeightCenter.dpToPx(16, context));
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

        ll_searchBar = (LinearLayout) view.findViewById(R.id.ll_searchBar);
        noContactView = (LinearLayout) view.findViewById(R.id.noContactView);
        ed_searchField = (EditText) view.findViewById(R.id.ed_searchField);

        // Sets the starting field width to the computed full width; updateSearchView later
        // animates between this width and 300 px.
        ed_searchField.getLayoutParams().width = editTextFieldWidth;

        ll_searchIcon = (LinearLayout) view.findViewById(R.id.ll_searchIcon);
        llBottomAction = (LinearLayout) view.findViewById(R.id.llBottomAction);
        invitationListView = (ListView) view.findViewById(R.id.invitationListView);
        horizontal_scrollview = (HorizontalScrollView) view.findViewById(R.id.horizontal_scrollview); //initialize scroll view


        // Only connect-baby needs server data before sending. App invites already carry their
        // message from newInstance, so that branch does nothing.
        if (invitationType == INVITATION_CONNECT_BABY) {
            getInviteData(bbID);
        } else if (invitationType == INVITATION_APP_INVITE) {

        }

        //Start with no checked items
        this.checkedItemsPos = new ArrayList<>();
        // Reset before loading so row positions start at 0 each time the view is built; the
        // checked list is emptied on the line above for the same reason.
        itemPosCount = 0;
        //Load invitation list async
        new LoadEmailContacts().execute();

        //send emails
        llBottomAction.setOnClickListener(new View.OnClickListener() {
            // Collects addresses from the full jArray rather than the adapter's filtered data, so
            // checked rows hidden by the current search are still sent. Header rows are stored
            // unchecked and are never collected.
            @Override
            public void onClick(View view) {
                ArrayList<String> emails = new ArrayList<String>();
                //Get all selected emails
                for (int i = 0; i < jArray.length(); i++) {
                    try {
                        JSONObject cObj = jArray.getJSONObject(i);
                        if (cObj.getBoolean("isChecked")) {
                            emails.add(cObj.getString("email"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                String emailsToSend = TextUtils.join(",", emails);
                if (invitationType == INVITATION_CONNECT_BABY) {
                    sendConnBabyEmail(emailsToSend);
                } else if (invitationType == INVITATION_APP_INVITE) {
                    sendCommonEmail(emails);
                }
            }
        });

         /*
        EVENT: Click at tag
        */
        myChipView.setOnChipClickListener(new OnChipClickListener() {
            @Override
            public void onChipClick(Chip chip, View v) {
                // The chip list and checkedItemsPos are appended and removed together, so a chip's
                // index in one gives the matching row position in the other.
                int clickedPos = myChipView.getChipList().indexOf(chip);
                int itemPos = checkedItemsPos.get(clickedPos);
                try {
                    // itemPosition equals the row's index in the full jArray, so this clears the
                    // flag on the same object the adapter's data holds.
                    jArray.getJSONObject(itemPos).put("isChecked","false");
                    // Integer.valueOf makes this remove by value; a plain int would call
                    // remove(int) and remove by index instead.
                    checkedItemsPos.remove(Integer.valueOf(itemPos));
                    myChipView.remove(chip);
                    ((BaseAdapter)invitationListView.getAdapter()).notifyDataSetChanged();
                    updateInviteCount();
                    updateSearchView();
                }catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        });

        /*
        RULE: auto scroll to end of the horizontal_scrollview holding the chips
        */
        horizontal_scrollview.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Runs after every layout pass, so adding a chip always leaves the latest chip
                // visible at the right edge.
                horizontal_scrollview.fullScroll(View.FOCUS_RIGHT);
            }
        });

        /*
        RULE: Do filter action while the search text changed
        */
        ed_searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // The filter lowercases its input again, so matching is case-insensitive.
                String text = ed_searchField.getText().toString().toLowerCase(Locale.getDefault());
                // Before LoadEmailContacts finishes, mAdapter is null; the guard skips filtering
                // until the list exists and has rows.
                if (mAdapter != null && jArray != null && jArray.length() > 0) {
                    mAdapter.filter(text);
                    updateSearchView();
                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });


    }

    public ArrayList getDummyOtherArrayList() {
        ArrayList otherList = new ArrayList();
        otherList.add("123");
        otherList.add("lorna");
        otherList.add("tavish");
        otherList.add("Brisa");
        otherList.add("Quella");
        otherList.add("odette");
        otherList.add("@sd");
        otherList.add("Marit");
        otherList.add("fenn");
        otherList.add("Rufus");
        otherList.add("Delphine");
        otherList.add("Oswin");
        otherList.add("Corwin");
        otherList.add("hester");

        //Sort items
        Collections.sort(otherList, String.CASE_INSENSITIVE_ORDER);
        return otherList;
    }

    public JSONArray getDummySuggestionJSONArray() {
        ArrayList otherList = new ArrayList();
        otherList.add("SMarit");
        otherList.add("Sfenn");
        otherList.add("SRufus");
        otherList.add("SDelphine");
        otherList.add("SOswin");
        otherList.add("SCorwin");
        otherList.add("Shester");

        JSONObject obj = null;
        JSONArray json = new JSONArray();

        if (otherList.size() > 0) {
            //Add header row
            try {
                obj = new JSONObject();
                obj.put("itemName", "SUGGESTIONS");
                obj.put("email", "");
                obj.put("pType", 1);
                obj.put("isHeader", 1);
                obj.put("isChecked", false);
                obj.put("itemPosition", dummyItemCount);
                dummyItemCount++;

                json.put(obj);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            for (int i = 0; i < otherList.size(); i++) {
                try {
                    obj = new JSONObject();
                    obj.put("itemName", otherList.get(i));
                    obj.put("email", "suggestions@mail.example");
                    obj.put("pType", 1);
                    obj.put("isHeader", 0);
                    obj.put("isChecked", false);
                    obj.put("itemPosition", dummyItemCount);
                    dummyItemCount++;

                    //Add to json array
                    json.put(obj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return json;
    }

    /*
   Create indexed suggestion_list to JSONArray
   @param suggestion_list
   */
    private JSONArray indexedSuggestionListToJSONArray(ArrayList<Item> suggestion_list){
        // Returns an empty array, never null, when the list is empty or the fragment is detached.
        // Otherwise it returns one header row with pType 1, then one row per suggestion in the
        // given, unsorted order, each taking the next itemPosCount.
        JSONArray json = new JSONArray();
        // getResources needs the fragment to be attached, and this method runs on the background
        // thread of LoadEmailContacts, where detachment can already have happened.
        if (suggestion_list.size() >0 && this.isAdded()) {
            //Add header row
            try {
                JSONObject obj = new JSONObject();
                obj.put("itemName", getResources().getString(R.string.suggestions));
                obj.put("email","");
                obj.put("pType", 1);
                obj.put("isHeader", 1);
                obj.put("isChecked", false);
                obj.put("itemPosition", itemPosCount);
                obj.put("sortKey", "");
                itemPosCount++;
                json.put(obj);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            for (Item i : suggestion_list) {
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("itemName", ((Emails)i).getDisplayName());
                    obj.put("email", ((Emails) i).getEmail());
                    obj.put("pType", 1);
                    obj.put("isHeader", 0);
                    obj.put("isChecked", false);
                    obj.put("itemPosition", itemPosCount);
                    // sortKey is what the search filter matches names against; header rows carry
                    // an empty one.
                    obj.put("sortKey", ((Emails) i).getPinyin());
                    itemPosCount++;

                    //Add to json array
                    json.put(obj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return json;
    }
    /*
    RULE: Builds an array from an alphabet list (normal list) to json
    @param alphabet list
    @return JSONArray, or null if the list is empty
    */
    private JSONArray indexedNormalListToJSONArray(ArrayList<Item> normal_list) {
        // Returns null for an empty list, and doInBackground treats null as "no normal rows".
        // Otherwise it returns rows sorted by upper-cased pinyin, with a header row before each
        // new first character.
        JSONArray json = null;
        if (normal_list.size() > 0) {
            json = new JSONArray();
            ArrayList newIndexedList = new ArrayList<>();
            ArrayList hashList = new ArrayList<>();
            //Create the section by alphabet
            ArrayList alphabetList = new ArrayList<>();

            // Sorts the caller's list in place with the same upper-cased key that the section loop
            // below compares.
            Collections.sort(normal_list, new CustomComparator());

            int listPosition = 0;
            //RULE: add on top if no alphabet char
            if (!(((Emails)normal_list.get(listPosition)).getPinyin().substring(0, 1).toUpperCase()).matches("[A-Z]")) {
                // When the first sorted key does not start with A–Z, a "#" section collects every
                // leading key that does not start with a letter. Keys "1bob", "anna", "ben" give
                // "#", 1bob, "A", anna, "B", ben. A key that sorts after 'Z', such as "_x", is not
                // leading, so it gets its own "_" header in the loop below.
                hashList.add("#");
                newIndexedList.add("#");

                //Add header row
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("itemName", "#");
                    obj.put("email", "");
                    obj.put("pType", 0);
                    obj.put("isHeader", 1);
                    obj.put("isChecked", false);
                    obj.put("itemPosition", itemPosCount);
                    obj.put("sortKey", "");
                    itemPosCount++;
                    json.put(obj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The size check ends the loop when every key is a non-letter, leaving nothing for
                // the section loop.
                while (listPosition < normal_list.size() && !(((Emails)normal_list.get(listPosition)).getPinyin().substring(0, 1).toUpperCase()).matches("[A-Z]")) {
                    //Add normal row
                    try {
                        JSONObject obj = new JSONObject();
                        obj.put("itemName", ((Emails)normal_list.get(listPosition)).getDisplayName());
                        obj.put("email", ((Emails)normal_list.get(listPosition)).getEmail());
                        obj.put("pType", 0);
                        obj.put("isHeader", 0);
                        obj.put("isChecked", false);
                        obj.put("itemPosition", itemPosCount);
                        obj.put("sortKey", ((Emails)normal_list.get(listPosition)).getPinyin());
                        itemPosCount++;

                        //Add to json array
                        json.put(obj);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    //Normal row is added
                    hashList.add(normal_list.get(listPosition));
                    newIndexedList.add(normal_list.get(listPosition));
                    listPosition++;
                }
            }

            //Continue indexing from normal_list[listPosition]
            if (listPosition < normal_list.size()) {
                String currentIndex;
                String previousIndex;
                //Append alphabet
                for (int i = listPosition; i < normal_list.size(); i++) {

                    currentIndex = String.valueOf(((Emails)normal_list.get(i)).getPinyin().toUpperCase().charAt(0));

                    // i is 0 only when no "#" block was built, and the first row always opens a
                    // section. After a "#" block, row listPosition compares against the last
                    // non-letter row, whose first character always differs, so it also gets a
                    // header.
                    if (i == 0) {
                        //Add section
                        try {
                            //Add header row
                            JSONObject h = new JSONObject();
                            h.put("itemName", currentIndex);
                            h.put("email", "");
                            h.put("pType", 0);
                            h.put("isHeader", 1);
                            h.put("isChecked", false);
                            h.put("itemPosition", itemPosCount);
                            h.put("sortKey", "");
                            itemPosCount++;
                            json.put(h);

                            //Add normal row
                            JSONObject obj = new JSONObject();
                            obj.put("itemName", ((Emails)normal_list.get(i)).getDisplayName());
                            obj.put("email", ((Emails)normal_list.get(i)).getEmail());
                            obj.put("pType", 0);
                            obj.put("isHeader", 0);
                            obj.put("isChecked", false);
                            obj.put("itemPosition", itemPosCount);
                            obj.put("sortKey",((Emails)normal_list.get(i)).getPinyin());
                            itemPosCount++;

                            //Add to json array
                            json.put(obj);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        alphabetList.add(currentIndex);
                        alphabetList.add(normal_list.get(i));

                        newIndexedList.add(currentIndex);
                        newIndexedList.add(normal_list.get(i));
                    } else {
                        //Get previous Name
                        previousIndex = String.valueOf(((Emails)normal_list.get(i - 1)).getPinyin().toUpperCase().charAt(0));
                        //Compare if its a new alphabet or not
                        if (!currentIndex.equals(previousIndex)) {
                            //add to json with header
                            try {
                                //Add header row
                                JSONObject h = new JSONObject();
                                // A new first character opens a section. Keys "adam", "alex", "bo"
                                // give A header, adam, alex, B header, bo, with itemPosition
                                // continuing from the suggestion rows.
                                h.put("itemName", currentIndex);
                                h.put("email", "");
                                h.put("pType", 0);
                                h.put("isHeader", 1);
                                h.put("isChecked", false);
                                h.put("itemPosition", itemPosCount);
                                h.put("sortKey", "");
                                itemPosCount++;
                                json.put(h);

                                //Add normal row
                                JSONObject obj = new JSONObject();
                                obj.put("itemName", ((Emails)normal_list.get(i)).getDisplayName());
                                obj.put("email", ((Emails)normal_list.get(i)).getEmail());
                                obj.put("pType", 0);
                                obj.put("isHeader", 0);
                                obj.put("isChecked", false);
                                obj.put("itemPosition", itemPosCount);
                                obj.put("sortKey",((Emails)normal_list.get(i)).getPinyin());
                                itemPosCount++;

                                //Add to json array
                                 json.put(obj);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            alphabetList.add(currentIndex);
                            alphabetList.add(normal_list.get(i));

                            newIndexedList.add(currentIndex);
                            newIndexedList.add(normal_list.get(i));
                        } else {
                            //add to json without header
                            try {
                                //Add normal row
                                JSONObject obj = new JSONObject();
                                // Same first character as the previous row, so the entry joins the
                                // current section without a header.
                                obj.put("itemName", ((Emails)normal_list.get(i)).getDisplayName());
                                obj.put("email", ((Emails)normal_list.get(i)).getEmail());
                                obj.put("pType", 0);
                                obj.put("isHeader", 0);
                                obj.put("isChecked", false);
                                obj.put("itemPosition", itemPosCount);
                                obj.put("sortKey",((Emails)normal_list.get(i)).getPinyin());
                                itemPosCount++;

                                //Add to json array
                                json.put(obj);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            alphabetList.add(normal_list.get(i));
                            newIndexedList.add(normal_list.get(i));
                        }
                    }
                }
            }
        }
        return json;
    }

    //merge the given arrays into one

    private JSONArray mergeJArrays(JSONArray... arrs)throws JSONException{
        // Concatenates the arrays in argument order; passing suggestions first keeps itemPosition
        // equal to each row's index in the result.
        JSONArray result = new JSONArray();
        for(JSONArray arr:arrs){
            for(int i = 0; i<arr.length(); i++){
                result.put(arr.get(i));
            }
        }
        return result;
    }

    /**
     * Counts checked rows across the full jArray, then shows or hides the send bar. With 3
     * checked, connect-baby reads "<invite_big> (3)" and app invite reads "<invite_big>
     * 3<invite_of>100", both built from string resources.
     */
    public void updateInviteCount(){
        int inviteCount = 0;
        for (int i = 0;i < jArray.length(); i++){
            try {
                JSONObject cObj = jArray.getJSONObject(i);
                if(cObj.getBoolean("isChecked")){
                    inviteCount++;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if(inviteCount > 0){
            llBottomAction.setVisibility(View.VISIBLE);
            if (invitationType == INVITATION_CONNECT_BABY) {
                txtInvite.setText(getResources().getString(R.string.invite_big) + " (" + inviteCount + ")");
            } else if (invitationType == INVITATION_APP_INVITE) {
                txtInvite.setText(getResources().getString(R.string.invite_big) + " " + inviteCount + getResources().getString(R.string.invite_of) + MAX_EMAIL_RECEIVERS);
            }
        }else {
            llBottomAction.setVisibility(View.GONE);
        }
    }

    /**
     * Any chip present shrinks the field to 300 px and the icon to 0 with a "Search" hint. With no
     * chips, the field returns to editTextFieldWidth and the icon to 50 dp. Each animation starts
     * from the view's width at the moment it is created, so repeated calls continue from wherever
     * the view currently is.
     */
    public void updateSearchView(){
        if(myChipView.getChipList().size() > 0) {
            ResizeWidthAnimation editFieldAnim = new ResizeWidthAnimation(ed_searchField, 300);
            editFieldAnim.setDuration(400);
            ed_searchField.startAnimation(editFieldAnim);

            ResizeWidthAnimation iconAnim = new ResizeWidthAnimation(ll_searchIcon, 0);
            iconAnim.setDuration(400);
            ll_searchIcon.startAnimation(iconAnim);
            ed_searchField.setHint("Search");
        }
        else{
            ResizeWidthAnimation editFieldAnim = new ResizeWidthAnimation(ed_searchField,  editTextFieldWidth);
            editFieldAnim.setDuration(400);
            ed_searchField.startAnimation(editFieldAnim);

            ResizeWidthAnimation iconAnim = new ResizeWidthAnimation(ll_searchIcon, HeightCenter.dpToPx(50, context));
            iconAnim.setDuration(400);
            ll_searchIcon.startAnimation(iconAnim);
            ed_searchField.setHint(getResources().getString(R.string.invite_input_hint));
        }
    }

    /**
     * email connect baby
     */
    private void sendConnBabyEmail(String pEmailAddress) {
        // Sends the member name, invite code and comma-joined addresses for this baby. When the
        // returned result is not an error, it opens BabyProfileMainActivity for the same bbID and
        // finishes the current activity.
        Progress_Show(getResources().getString(R.string.Loading));
        String pNeedSub = "false";
        APICaller.Email_SendInvitation(bbID, memFullName, pEmailAddress, pInviteURL, pNeedSub, context, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String str) {
                Progress_Hide();
                try {
                    // The result field is read from the first object of the array that
                    // APICaller.XMLtoJsonArray returns for the response; parsing failures land in
                    // the catch below.
                    JSONObject obj = APICaller.XMLtoJsonArray(str).getJSONObject(0);
                    String result = obj.getString("result");
                    // Error results are trimmed by APICaller and shown as the alert message; any
                    // other result counts as success.
                    if (APICaller.resultIsError(result)) {
                        String err = APICaller.trimError(result);
                        showAlert(getResources().getString(R.string.ShowAlertTitle_Error), err);
                    } else {
                        Toast.makeText(context, "Email sent", Toast.LENGTH_SHORT).show();
                        //redirect to profile screen
                        Intent newIntent1 = new Intent(context,
                                BabyProfileMainActivity.class);
                        newIntent1.putExtra("BBID",bbID);
                        startActivity(newIntent1);
                        getActivity().finish();
                    }
                } catch (Exception ex) {
                    Progress_Hide();
                    ex.printStackTrace();
                }
            }
            @Override
            public void onFailure(Throwable arg0, String str) {
                Progress_Hide();
                showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert));
            }
        });
    }

    /**
     * MEMBER INFO
     */
    private void getInviteData(String bbID) {
        // Starts the chain that fills inviteData. Each step calls the next one only when its key
        // value comes back non-empty, so a failure or empty value stops the chain at that step.
        inviteData = new JSONObject();
        try {
            //store baby ID
            inviteData.put("bbID",bbID);
            getMemInfo();
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void getMemInfo() {

        // Session, location and device values sent with the member lookup; the location is turned
        // into strings by concatenation.
        String pMacAddr = SessionCenter.getMAC(context);
        String pAppKey = SessionCenter.getAppKey(context);
        String memID = SessionCenter.getMemID(context);
        String pLangCode = SessionCenter.getLanguageCode(context);
        String pIPAddr = SessionCenter.getPublicIP(context);
        String pLatitude = "" + GPSCenter.getLatitude(context);
        String pLongitude = "" + GPSCenter.getLongitude(context);
        String pgAddr = "";

        APICaller.App_Member_InfoGet(pMacAddr, pAppKey, memID, pIPAddr, pLangCode, pLatitude, pLongitude, pgAddr, new AsyncHttpResponseHandler() {
            @SuppressWarnings("deprecation")
            @Override
            public void onFailure(Throwable error, String content) {
                Progress_Hide();
                showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert));
            }
            @Override
            public void onSuccess(String str) {
                try {
                    JSONObject node = APICaller.XMLtoJsonArray(str).getJSONObject(0);
                    memFullName = node.getString("mem_FullName");
                    // An empty name stops the chain with an alert, and baby info is then never
                    // requested.
                    if (!memFullName.isEmpty()) {
                        inviteData.put("mem_FullName",memFullName);
                        getBabyInfo(bbID);
                    } else {
                        showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert_MemInfoNotFound));
                    }
                } catch (Exception ex) {
                    Progress_Hide();
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * BABY INFO
     */
    private void getBabyInfo(String bbID) {
        String pMacAddr = SessionCenter.getMAC(context);
        String pAppKey = SessionCenter.getAppKey(context);
        String memID = SessionCenter.getMemID(context);
        String pLangCode = SessionCenter.getLanguageCode(context);
        String pLatitude = "" + GPSCenter.getLatitude(context);
        String pLongitude = "" + GPSCenter.getLongitude(context);
        String pgAddr = "";

        APICaller.App_VacBaby_InfoGet(pMacAddr, pAppKey, memID, bbID, pLangCode, pLatitude, pLongitude, pgAddr, new AsyncHttpResponseHandler() {
            @SuppressWarnings("deprecation")
            @Override
            public void onFailure(Throwable error, String content) {
                Progress_Hide();
                showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert));
            }
            @Override
            public void onSuccess(String str) {
                try {
                    JSONObject node = APICaller.XMLtoJsonArray(str).getJSONObject(0);
                    // Both values are read before the check, so a response lacking BBPhotoPath
                    // throws into the catch even when BBName is present.
                    bbName = node.getString("BBName");
                    bbPhotoPath = node.getString("BBPhotoPath");
                    if (!bbName.isEmpty()) {
                        inviteData.put("BBName",bbName);
                        inviteData.put("BBPhotoPath", bbPhotoPath);
                        //Generate invitation URL
                        GetInvatationCode(bbID);
                    } else {
                        showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert_BB_InfoNotFound));
                    }
                } catch (Exception ex) {
                    Progress_Hide();
                    ex.printStackTrace();
                }
            }
        });
    }

    /*
      * Connect Baby
      *
      * */
    private void GetInvatationCode(String bbID) {
        // Stores the invite code, short code and message when InviteCode is non-empty, replacing
        // InviteMessage with the server's text.
        APICaller.VacBaby_InviteCodeGen(bbID, context, new AsyncHttpResponseHandler() {
            @SuppressWarnings("deprecation")
            @Override
            public void onFailure(Throwable error, String content) {
                Progress_Hide();
                showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert));
            }
            @Override
            public void onSuccess(String str) {
                try {
                    JSONObject node = APICaller.XMLtoJsonArray(str).getJSONObject(0);
                    String shortCode = "";
                    pInviteURL = node.getString("InviteCode");
                    InviteMessage = node.getString("Msg");
                    shortCode = node.getString("InviteCode2");
                    if (!pInviteURL.isEmpty()) {
                        inviteData.put("InviteCode",pInviteURL);
                        inviteData.put("Msg",InviteMessage);
                        inviteData.put("InviteCode2",shortCode);
                    } else {
                        showAlert(getResources().getString(R.string.ShowAlertTitle_Error), "Invite code not found");
                    }
                } catch (Exception ex) {
                    Progress_Hide();
                    ex.printStackTrace();
                }
            }
        });
    }

    /*
    Open common sending email dialog
    @param pEmailAddress : ArrayList<String>
    */
    private void sendCommonEmail(ArrayList<String> pEmailAddress) {
        // Builds an email draft with every address in BCC, so recipients do not see each other,
        // and uses InviteMessage as the body.
        String [] emailArray = new String[pEmailAddress.size()];
        emailArray = pEmailAddress.toArray(emailArray);
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        // An ACTION_SENDTO intent with a "mailto:" URI is offered only to apps that handle that
        // scheme.
        emailIntent.setData(Uri.parse("mailto:")); // only email apps should handle this
        emailIntent.putExtra(Intent.EXTRA_BCC, emailArray);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "First Smile: A Great Digital Scrapbook App for Your Baby/Kids");
        emailIntent.putExtra(Intent.EXTRA_TEXT, InviteMessage);
        try {
            startActivity(Intent.createChooser(emailIntent, "Choose an email client :"));
            // Finishes the hosting activity as soon as the chooser has been started, without
            // waiting for the email to be sent.
            getActivity().finish();
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(context, "There is no email client installed.", Toast.LENGTH_SHORT).show();
        }
    }

    /*
    TASK : asyn load email contacts
    RULE : get email suggestions
    RULE : get emails and sort them
    */
    //AsynTask
    public class LoadEmailContacts extends AsyncTask<Void,Integer,JSONArray> {
        /**
         * Shows the spinner and disables search, since filtering needs the jArray this task
         * produces.
         */
        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
            ed_searchField.setEnabled(false);
        }

        /**
         * Reads suggested and all contact emails, builds their row arrays and stores the merged
         * result in the shared jArray, timing the indexing in the log.
         */
        @Override
        protected JSONArray doInBackground(Void... param) {
            //Adding suggestion list
            EmailContact eContact = new EmailContact();
            ArrayList<Item> suggestion_list = eContact.getSuggestContactEmail(context);
            JSONArray suggestionJArray = indexedSuggestionListToJSONArray(suggestion_list);
            //Adding normal list
            ArrayList<Item> normal_list = eContact.getAllContactEmail(context);
            Log.i("load data","normal list size "+normal_list.size());
            long startTime = System.nanoTime();
            Log.i("load data","indexing begin");

            JSONArray normalJArray = indexedNormalListToJSONArray(normal_list);
            // The suggestion array is never null, so in practice it is either merged with the
            // normal rows or used alone when there are no normal contacts.
            if (suggestionJArray != null && normalJArray != null) {
                try {
                    jArray = mergeJArrays(suggestionJArray, normalJArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (suggestionJArray != null) {
                jArray = suggestionJArray;
            } else if (normalJArray != null) {
                jArray = normalJArray;
            } else {
                jArray = null;
            }
            long stopTime = System.nanoTime();
            long timeTaken = stopTime - startTime;
            // Converts nanoseconds to seconds; 1,234,567,890 ns gives 1.23456789, which the
            // "#.#####" pattern prints as 1.23457.
            double seconds = (double)timeTaken / 1000000000.0;
            DecimalFormat df = new DecimalFormat("#.#####");
            Log.i("load data","done, time taken: " + df.format(seconds));
            return jArray;
        }

        @Override
        protected void onPostExecute(final JSONArray jArray) {
            // An empty result hides the search bar and list and shows noContactView instead of
            // building an adapter.
            if (jArray.length() > 0) {
                //Add adapter
                mAdapter = new CustomListAdapter(context, jArray);
                invitationListView.setAdapter(mAdapter);
                // Fast scroll uses the adapter's SectionIndexer, so the side bar lists the section
                // headers.
                invitationListView.setFastScrollEnabled(true);
                invitationListView.setFastScrollAlwaysVisible(true);
                invitationListView.smoothScrollToPosition(0);
            }else {
                ll_searchBar.setVisibility(View.GONE);
                invitationListView.setVisibility(View.GONE);
                noContactView.setVisibility(View.VISIBLE);
            }
            progressBar.setVisibility(View.GONE);
            ed_searchField.setEnabled(true);

        }
    }

    /**
     * Items comparator
     */
    public class CustomComparator implements Comparator<Item> {
        /**
         * Orders entries by upper-cased pinyin, so entries with the same first character end up
         * adjacent. The section loop relies on this to emit one header per character.
         */
        @Override
        public int compare(Item left, Item right) {
            return ((Emails)left).getPinyin().toUpperCase().compareTo(((Emails)right).getPinyin().toUpperCase());
        }
    }

    /**
     * Create a tag model class
     */
    public class Tag implements Chip {

        /**
         * Chip label text; mType stays 0 unless the two-argument constructor is used.
         */
        private String mName;
        private int mType = 0;

        public Tag(String name) {
            mName = name;
        }

        public Tag(String name, int type) {
            this(name);
            mType = type;
        }

        public String getText() {
            return mName;
        }

        public int getType() {
            return mType;
        }
    }


    /*
         TASk: Resize the width of a view from its current width to the given width
         @param view is the view that is resized
    */
    public class ResizeWidthAnimation extends Animation {
        private int mwidth;
        private int mStartWidth;
        private View mView;

        public ResizeWidthAnimation(View view, int width) {
            mView = view;
            mwidth = width;
            // The start width is captured when the animation is created, so a view that has not
            // been laid out yet reports 0 and grows from 0.
            mStartWidth = view.getWidth();
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // Linear interpolation; from 834 px to 300 px at interpolatedTime 0.5 gives 834 +
            // (int)(-534 * 0.5) = 567 px.
            int newWidth = mStartWidth + (int) ((mwidth - mStartWidth) * interpolatedTime);
            mView.getLayoutParams().width = newWidth;
            mView.requestLayout();
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
        }

        @Override
        public boolean willChangeBounds() {
            // Tells the animation system the view's bounds change on every frame.
            return true;
        }
    }

    //Add custom listview with separator
    private final class CustomListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener, SectionIndexer {

        /**
         * View types match the isHeader values 0 and 1 and the count of 2 returned by
         * getViewTypeCount.
         */
        private static final int TYPE_ITEM = 0;
        private static final int TYPE_SEPARATOR = 1;
        /**
         * Starts as the full jArray, and filter swaps it for a filtered array or back. Rows are
         * the same JSONObject instances in both, so isChecked changes made here are seen in
         * jArray.
         */
        private JSONArray data = new JSONArray();
        private final Context context;
        /**
         * Maps each header label to its index in the initial array, with the suggestions header
         * stored under "*". Insertion order follows the list from top to bottom, which keeps the
         * sections array in display order.
         */
        private LinkedHashMap<String, Integer> alphaIndexer;
        private String[] sections;

        public CustomListAdapter(final Context context, JSONArray ary) {
            this.context = context;
            data = ary;
            // set up the letters list for the side bar
            alphaIndexer = new LinkedHashMap<String, Integer>();

            // Built once from the initial array; filter does not rebuild it.
            try {
                for (int i = 0; i < data.length(); i++) {
                    JSONObject node = (JSONObject) data.get(i);
                    if (node.getInt("isHeader") == 1) {
                        if (node.getInt("pType") == 1) {
                            alphaIndexer.put("*", i);
                        } else {
                            // For example, headers "*" at 0, "A" at 8 and "B" at 12 give sections
                            // {"*", "A", "B"}, and position 10 maps to section 1.
                            alphaIndexer.put(node.getString("itemName"), i);
                        }
                    }
                }
                Set<String> sectionLetters = alphaIndexer.keySet();
                // create an array of the section keys in insertion order
                ArrayList<String> sectionList = new ArrayList<String>(sectionLetters);
                sections = new String[sectionList.size()];
                sectionList.toArray(sections);

            } catch (JSONException e) {
                e.printStackTrace();
            }


        }

        /**
         * Appends to whichever array data currently holds and redraws the list.
         */
        public void addItem(JSONObject item) {
            data.put(item);
            notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {
            try {
                // Returns -1 when the row is missing or isHeader holds a value other than 0 or 1.
                int t = ((JSONObject) getItem(position)).getInt("isHeader");
                if (t == 1) {
                    return TYPE_SEPARATOR;
                } else if (t == 0) {
                    return TYPE_ITEM;
                }
            } catch (JSONException e) {
                e.printStackTrace();

            }
            return -1;
        }

        /*
        * Number of row types: item and separator
        * */
        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getCount() {
            return data.length();
        }

        @Override
        public Object getItem(int position) {
            JSONObject object = null;
            try {
                object = data.getJSONObject(position);
            } catch (JSONException e) {

            }
            return object;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public Object[] getSections() {
            return sections;
        }

        @Override
        public int getPositionForSection(int sectionIndex) {
            // Returns the header's index in the initial array for the fast-scroll bar.
            return alphaIndexer.get(sections[sectionIndex]);
        }

        @Override
        public int getSectionForPosition(int position) {
            // A header's own position maps to its own section.
            // With headers at 0 and 5, position 4 gives section 0 and position 5 gives section 1.
            // Any position at or before the first header gives 0.
            for (int i = sections.length - 1; i >= 0; i--) {
                if (position >= alphaIndexer.get(sections[i])) {
                    return i;
                }
            }
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder;
            final int rowType = getItemViewType(position);

            // ListView hands back only views of the same type, so a reused view already has the
            // matching holder for its row type.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.separator_menu, parent, false);
                viewHolder = new ViewHolder();
                switch (rowType) {
                    case TYPE_ITEM:
                        convertView = inflater.inflate(R.layout.row_email, parent, false);
                        viewHolder.itemName = (TextView) convertView.findViewById(R.id.personName);
                        viewHolder.email = (TextView) convertView.findViewById(R.id.personEmail);
                        viewHolder.personCheckbox = (CheckBox) convertView.findViewById(R.id.personCheckbox);

                        // Child views are also stored under their ids so they can be looked up
                        // later from the row view.
                        convertView.setTag(R.id.personEmail, viewHolder.email);
                        convertView.setTag(R.id.personCheckbox, viewHolder.personCheckbox);
                        break;
                    case TYPE_SEPARATOR:
                        convertView = inflater.inflate(R.layout.separator_menu, parent, false);
                        viewHolder.itemName = (TextView) convertView.findViewById(R.id.textSeparator);
                        break;
                }

                convertView.setTag(viewHolder);
                convertView.setTag(R.id.personName, viewHolder.itemName);

            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            JSONObject node;
            try {
                node = (JSONObject) getItem(position);
                // pType is stored as an int and read back here as a string, then parsed: 0 means a
                // normal row and 1 a suggestion row.
                int pType = Integer.parseInt(node.getString("pType"));//0: Normal object, 1: Suggestion object
                switch (rowType) {
                    case TYPE_ITEM:
                        // The tag holds the row's position in the current data, filtered or not,
                        // and the listener uses it to find the row object.
                        viewHolder.personCheckbox.setTag(Integer.valueOf(position));
                        viewHolder.itemName.setText(node.getString("itemName"));
                        viewHolder.email.setText(node.getString("email"));
                        // On a reused row, this setChecked call can fire the listener left over
                        // from the row's previous use. Because the tag was updated first and the
                        // value equals the stored flag, that listener only writes back the same
                        // state and recounts.
                        viewHolder.personCheckbox.setChecked(node.getBoolean("isChecked"));
                        viewHolder.personCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView,
                                                         boolean isChecked) {
                                //Click checkbox
                                int pos = (int) buttonView.getTag();
                                try {
                                    //Get clicked object
                                    JSONObject o = data.getJSONObject(pos);
                                    int itemPos = o.getInt("itemPosition");
                                    //If check the box
                                    if (isChecked) {
                                        //allow only under limit
                                        if (invitationType == INVITATION_CONNECT_BABY || o.getBoolean("isChecked") || (invitationType == INVITATION_APP_INVITE && checkedItemsPos.size() < MAX_EMAIL_RECEIVERS)) {
                                            if (!o.getBoolean("isChecked")) {
                                                Chip chip = new Tag(o.getString("itemName"));
                                                myChipView.add(chip);
                                                //Add to position array
                                                checkedItemsPos.add(itemPos);
                                            }
                                        }else {
                                            //prevent the selection of more than 100 users
                                            buttonView.setChecked(false);
                                            return;
                                        }

                                    } else {
                                        ///If uncheck the box
                                        //Get item position in the checkedItemsPos array
                                        if (o.getBoolean("isChecked")) {
                                            // checkedItemsPos and the chip list share order, so
                                            // the row's index in one finds its chip in the other.
                                            int chipPos = checkedItemsPos.indexOf(itemPos);
                                            Chip chip = myChipView.getChipList().get(chipPos);
                                            myChipView.remove(chip);
                                            //Remove position in the array
                                            checkedItemsPos.remove(Integer.valueOf(itemPos));
                                        }
                                    }
                                    // The flag is written only after the branches above, because
                                    // they test the old stored value to decide whether a chip must
                                    // be added or removed.
                                    o.put("isChecked",isChecked);
                                    updateInviteCount();
                                    updateSearchView();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        //allow to touch row
                        convertView.setClickable(true);
                        convertView.setFocusable(true);
                        // A tap anywhere on the row toggles the checkbox, which runs the same
                        // listener as a direct checkbox tap.
                        convertView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CheckBox checkBox = (CheckBox) v.findViewById(R.id.personCheckbox);
                                checkBox.setChecked(!checkBox.isChecked());
                            }
                        });
                        break;
                    case TYPE_SEPARATOR:
                        // Letter headers show their own label; the suggestions header shows the
                        // localized suggestions string.
                        if (pType == 0) {
                            viewHolder.itemName.setText(node.getString("itemName"));
                        } else {
                            viewHolder.itemName.setText(getResources().getString(R.string.suggestions));
                        }
                        break;
                }
            } catch (Exception e) {
                //No data
                e.printStackTrace();
                // When a row cannot be read, an empty placeholder view is returned instead of the
                // inflated layout.
                convertView = new View(context);
                return convertView;
            }
            return convertView;
        }

        class ViewHolder {
            public TextView itemName;
            public TextView email;
            public CheckBox personCheckbox;
        }

        @Override
        public boolean isEnabled(int position) {
            // Header rows cannot be selected; entry rows fall back to BaseAdapter's default.
            if (getItemViewType(position) == TYPE_SEPARATOR) {
                return false;
            } else {
                try {
                    return super.isEnabled(position);
                } catch (Exception ex) {
                    return super.isEnabled(position);
                }
            }
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        }

        //Filter Class
        public void filter(String charText) {
            charText = charText.toLowerCase();
            if (charText.length() == 0) {
                data = jArray;
            } else {
                try {
                    JSONArray filteredJArray = new JSONArray();
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject o = jArray.getJSONObject(i);

                        //RULE: match on the name's sort key
                        Boolean nameMatch = o.getInt("pType") == 0 && o.getInt("isHeader") == 0 && o.getString("sortKey").toLowerCase().contains(charText);
                        //RULE: email address scanned (invisible)
                        Boolean emailMatch = o.getInt("pType") == 0 && o.getInt("isHeader") == 0 && o.getString("email").toLowerCase().contains(charText);

                        if (nameMatch || emailMatch) {
                            filteredJArray.put(o);
                        }
                    }
                    data = filteredJArray;
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            // Redraws with the new data; positions in checkbox tags then refer to the filtered
            // array.
            notifyDataSetChanged();
        }
    }
}
