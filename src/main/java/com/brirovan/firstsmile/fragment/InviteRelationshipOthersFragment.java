/*
 * Shows an invitation screen whose background depends on the mode, and turns each share button
 * into a share of an invitation. In connect-baby mode a tap first asks the server, through
 * APICaller, for an invite code for the stored baby ID, and builds a link and a message from the
 * reply. In app-invite mode the message passed in at creation is used directly. Either way the
 * tap's type code reaches openApp, which sends the text to the system chooser, to a messaging app
 * picked by language or to Messenger, or opens the Facebook invite dialog. The mode, ID and
 * message travel in the arguments bundle so that onCreate can restore them.
 */
package com.brirovan.firstsmile.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.share.model.AppInviteContent;
import com.facebook.share.widget.AppInviteDialog;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.brirovan.firstsmile.BaseFragment;
import com.brirovan.firstsmile.R;
import com.brirovan.firstsmile.common.APICaller;
import com.brirovan.firstsmile.common.SessionCenter;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Build this fragment with one of the newInstance overloads; the no-argument constructor leaves
 * invitationType at -1, which matches neither branch in GetInvatationCode.
 */
public class InviteRelationshipOthersFragment extends BaseFragment {
    //Background & Content
    ImageView backgroundImage;

    LinearLayout btn_fb;
    LinearLayout btn_others;
    LinearLayout ly_btn_whatsapp;
    ImageView iv_whatsapp_line;
    TextView tv_whatsapp_line;
    LinearLayout ly_btn_messenger;

    /**
     * The two modes stored in invitationType; they choose the background image and how
     * GetInvatationCode gets the message to share.
     */
    final int INVITATION_CONNECT_BABY=0;
    final int INVITATION_APP_INVITE=1;

    private int fragmentPosition;
    /**
     * Set only by newInstance and not saved in the arguments, so it is null after the system
     * recreates the fragment; onCreateView then falls back to the activity.
     */
    private Context context;
    private int invitationType=-1;
    private String bbID="";
    private String InviteMessage="";


    // newInstance constructor for creating fragment with arguments
    public static InviteRelationshipOthersFragment newInstance(Context c, String bbID,int position) {
        InviteRelationshipOthersFragment fragmentFirst = new InviteRelationshipOthersFragment();
        fragmentFirst.context = c;
        fragmentFirst.fragmentPosition = position;
        fragmentFirst.bbID = bbID;
        fragmentFirst.invitationType = fragmentFirst.INVITATION_CONNECT_BABY;
        Bundle args = new Bundle();
        args.putString("bbID", bbID);
        args.putInt("invitationType", fragmentFirst.invitationType);
        fragmentFirst.setArguments(args);
        return fragmentFirst;
    }
    /**
     * App-invite mode: the message to share is supplied here, and bbID stays empty because no
     * invite code is requested. invitationType is stored exactly as given.
     */
    public static InviteRelationshipOthersFragment newInstance(Context c, int position, String invitationMessage,int invitationType) {
        InviteRelationshipOthersFragment fragmentFirst = new InviteRelationshipOthersFragment();
        fragmentFirst.context = c;
        fragmentFirst.fragmentPosition = position;
        fragmentFirst.InviteMessage = invitationMessage;
        fragmentFirst.invitationType = invitationType;
        Bundle args = new Bundle();
        args.putString("InviteMessage", invitationMessage);
        args.putInt("invitationType", invitationType);
        fragmentFirst.setArguments(args);
        return fragmentFirst;
    }

    /**
     * Public no-argument constructor, which Android needs to recreate the fragment; state then
     * comes only from the arguments read in onCreate.
     */
    public InviteRelationshipOthersFragment (){}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each read uses the current field as its default, so a key missing from the bundle leaves
        // the field as it was; for example, app-invite arguments carry no bbID, so bbID stays
        // empty.
        Bundle args = getArguments();
        if (args != null) {
            bbID = args.getString("bbID", bbID);
            invitationType = args.getInt("invitationType", invitationType);
            InviteMessage = args.getString("InviteMessage", InviteMessage);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_invitation_relationship_others, container, false);
        backgroundImage = (ImageView)view.findViewById(R.id.backgroundImage);

        int bgImage;
        // App-invite mode gets its own picture; connect-baby mode, and any other value, gets the
        // relationship invite background.
        if(invitationType == INVITATION_APP_INVITE){
            bgImage = R.drawable.recommendpenguin;
        }else{
            bgImage = R.drawable.relationship_invite_background;
        }



        // From Lollipop on, getDrawable takes a theme, and the context's theme is used when a
        // context is set; older versions only have the overload without a theme.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (context != null) {
                backgroundImage.setImageDrawable(this.getResources().getDrawable(bgImage, context.getTheme()));
            } else {
                backgroundImage.setImageDrawable(this.getResources().getDrawable(bgImage, null));
            }
        }else
        {
            backgroundImage.setImageDrawable(this.getResources().getDrawable(bgImage));
        }

        // Each button passes a type code that GetInvatationCode hands on to openApp: 0 is the
        // Facebook invite dialog, 1 the system chooser, 2 WhatsApp or LINE, 3 Messenger.
        btn_fb = (LinearLayout)view.findViewById(R.id.ly_btn_fb);
        btn_fb.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                GetInvatationCode(0);
            }
        });
        // The Facebook button is hidden, so none of this layout's visible buttons can choose type
        // 0.
        btn_fb.setVisibility(View.GONE);

        btn_others = (LinearLayout)view.findViewById(R.id.ly_btn_others);
        btn_others.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                GetInvatationCode(1);
            }
        });

        ly_btn_whatsapp = (LinearLayout)view.findViewById(R.id.ly_btn_whatsapp);
        ly_btn_whatsapp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                GetInvatationCode(2);

            }
        });
        iv_whatsapp_line = (ImageView)view.findViewById(R.id.iv_whatsapp_line);
        tv_whatsapp_line = (TextView)view.findViewById(R.id.tv_whatsapp_line);

        // This must come before the language check below, which dereferences context; after
        // recreation, context is still null at this point.
        if (context == null) {
            context = getActivity();
        }
        // A language code containing zh-tw, in any letter case, switches the button to LINE.
        // openApp repeats the same test, so the label and the target app match.
        if(SessionCenter.getLanguageCode(context).toLowerCase().contains("zh-tw")) {
            iv_whatsapp_line.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_line));
            tv_whatsapp_line.setText("LINE");
        }else{
            iv_whatsapp_line.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_whatsapp));
            tv_whatsapp_line.setText("WHATSAPP");
        }

        ly_btn_messenger = (LinearLayout)view.findViewById(R.id.ly_btn_messenger);
        ly_btn_messenger.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                GetInvatationCode(3);

            }
        });



        return view;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Shows the loading indicator, then gets the message in one of two ways and passes type on to
     * openApp. In connect-baby mode the work is asynchronous and every callback path hides the
     * indicator; in app-invite mode everything runs inside this call.
     */
    private void GetInvatationCode(final int type){
        this.Progress_Show(getResources().getString(R.string.Loading));
        if(invitationType==INVITATION_CONNECT_BABY) {
            APICaller.VacBaby_InviteCodeGen(bbID, this.context, new AsyncHttpResponseHandler() {

                @Override
                public void onFailure(Throwable arg0, String arg1) {

                    InviteRelationshipOthersFragment.this.Progress_Hide();
                    InviteRelationshipOthersFragment.this.showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert));

                }

                @Override
                public void onSuccess(String response) {
                    JSONObject node;
                    try {
                        // The server answers in XML, which APICaller converts to a JSON array.
                        // Only the first element is read, and an empty array makes getJSONObject
                        // throw, which lands in the catch below.
                        JSONArray response_ = APICaller.XMLtoJsonArray(response);

                        node = response_.getJSONObject(0);

                        InviteRelationshipOthersFragment.this.Progress_Hide();
                        // An empty object opens nothing; the indicator is already hidden above, so
                        // the user simply sees the screen again.
                        if (node.length() > 0) {
                            String InviteCode = node.getString("InviteCode2");

                            // The invite code becomes a query parameter of the link and the baby
                            // ID a path segment of the preview image; for code ABC the link ends
                            // in ?code=ABC. Only the type 0 dialog uses these URLs.
                            String FBAppLinkUrl = "http://www.app.example/invitebaby.aspx?code=" + InviteCode;
                            String FBPreviewImageUrl = "http://img.app.example/img.ashx?l=" + bbID + "/ProfilePhoto/invite_banner.jpg";

                            // Decodes HTML twice: for example "&amp;lt;b&amp;gt;" becomes
                            // "&lt;b&gt;" after the first pass and "<b>" after the second.
                            String _shareMsg = Html.fromHtml(Html.fromHtml(node.getString("Msg")).toString()).toString();
                            openApp(type, FBAppLinkUrl, FBPreviewImageUrl, _shareMsg);

                        }

                    } catch (Exception ex) {
                        // Parsing errors, including a missing InviteCode2 or Msg key, are only
                        // printed; the user is shown nothing.
                        InviteRelationshipOthersFragment.this.Progress_Hide();
                        ex.printStackTrace();
                    }
                }
            });

        }
        else if(invitationType==INVITATION_APP_INVITE){
            try {
                InviteRelationshipOthersFragment.this.Progress_Hide();
                // An empty message opens nothing and gives no feedback.
                if(InviteMessage.length() > 0) {

                    String FBAppLinkUrl = "http://www.app.example/appInvite.aspx?1";
                    String FBPreviewImageUrl = "https://files.app.example/banner/appshare_banner.png";
                    openApp(type, FBAppLinkUrl, FBPreviewImageUrl, InviteMessage);
                }

            } catch (Exception ex) {
                InviteRelationshipOthersFragment.this.Progress_Hide();
                ex.printStackTrace();
            }
        }

    }

    /**
     * Dispatches on the button type. Type 0 uses only the two URLs, while types 1 to 3 share only
     * the plain-text message; any other type does nothing.
     */
    private void openApp(int type,String FBAppLinkUrl,String FBPreviewImageUrl, String shareMessage){
        if (type==0){
            try{
                //Open facebook api
                AppInviteDialog mInvititeDialog = new AppInviteDialog(getActivity());
                // When the dialog cannot be shown, the call does nothing, with no message to the
                // user.
                if(AppInviteDialog.canShow()) {
                    AppInviteContent fbcontent = new AppInviteContent.Builder()
                            .setApplinkUrl(FBAppLinkUrl)
                            .setPreviewImageUrl(FBPreviewImageUrl)
                            .build();
                    mInvititeDialog.show(fbcontent);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }else if(type==1){
            Intent intent2 = new Intent(Intent.ACTION_SEND);
            intent2.setType("text/plain");
            intent2.putExtra(Intent.EXTRA_TEXT, shareMessage);
            // Lets the user pick any app that accepts plain text, under a localized chooser title.
            startActivity(Intent.createChooser(intent2, getResources().getString(R.string.SendTo)));
        }
        else if (type==2){
            Intent intent2 = new Intent(Intent.ACTION_SEND);
            intent2.setType("text/plain");
            intent2.putExtra(Intent.EXTRA_TEXT, shareMessage);

            // Uses the same zh-tw test as the button label, so the text goes to the app that the
            // button names.
            if(SessionCenter.getLanguageCode(context).toLowerCase().contains("zh-tw")) {
                intent2.setPackage("jp.naver.line.android");
            }else{
                intent2.setPackage("com.whatsapp");
            }

            // setPackage limits the send to that one app. If it is not installed, startActivity
            // throws ActivityNotFoundException and a toast names the missing app instead.
            try{
                startActivity(intent2);

            }
            catch (ActivityNotFoundException e) {
                if(SessionCenter.getLanguageCode(context).toLowerCase().contains("zh-tw")) {
                    Toast.makeText(context, getResources().getString(R.string.line_not_installed), Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(context, getResources().getString(R.string.whatsapp_not_installed), Toast.LENGTH_SHORT).show();
                }
            }

        }else if(type==3){
            Intent intent2 = new Intent(Intent.ACTION_SEND);
            intent2.setType("text/plain");
            intent2.putExtra(Intent.EXTRA_TEXT, shareMessage);
            // Sends only to the Facebook Messenger package, with the same not-installed toast as
            // the fallback.
            intent2.setPackage("com.facebook.orca");
            try{
                startActivity(intent2);
            }catch (ActivityNotFoundException e){
                Toast.makeText(context, getResources().getString(R.string.messenger_not_installed), Toast.LENGTH_SHORT).show();
            }

        }
    }

}
