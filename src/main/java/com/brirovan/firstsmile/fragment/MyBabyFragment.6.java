package com.brirovan.firstsmile.fragment;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.brirovan.firstsmile.BaseFragment;
import com.brirovan.firstsmile.R;
import com.brirovan.firstsmile.common.General;
import com.brirovan.firstsmile.common.SkyzImage;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyBabyFragment extends BaseFragment {

    private View view;
    private Context c;
    /**
     * Static, so the selected baby IDs are shared by every instance of this fragment and outlive a
     * single view.
     */
    private static ArrayList<String> bbFilterList;
    CheckBox fdChkAll; boolean chckAllReset;
    CompoundButton.OnCheckedChangeListener bbFilterCheckSel;

    /**
     * Receives the adapter position, which is one more than the data index because of the leading
     * padding view. targetViewId is -1 for a tap on the card body, or the id of the tapped child
     * view, such as the close button.
     */
    public interface OnRecyclerViewItemClickListener{
        void onRecyclerViewItemClicked(int position,int targetViewId);
    }
    /**
     * Padding-view widths (paddingOneItem when there is a single card, firstItemWidth otherwise)
     * and card sizes used by InviteRelationshipCardAdapter. The "OneItem" variants apply only when
     * the data holds exactly one card.
     */
    private float paddingOneItem;
    private float firstItemWidth;
    private float resizedCardWidth,resizedCardWidthOneItem;
    private float resizedCardHeight;

    /**
     * Horizontal card list wrapped in two padding views. Adapter position p maps to data index
     * p-1; for example, 3 cards give 5 items, and the card at data index 1 sits at position 2.
     */
    public class InviteRelationshipCardAdapter extends RecyclerView.Adapter<InviteRelationshipCardAdapter.ViewHolder>{

        private static final int VIEW_TYPE_ITEM = 0;
        private static final int VIEW_TYPE_PADDING_FIRST = 1;
        private static final String DISPLAY_ORDER_VERTICAL = "1";
        private static final String DISPLAY_ORDER_HORIZONTAL = "2";
        private static final String DISPLAY_ORDER_FULL_IMAGE = "3";

        private JSONArray data;
        private Context c;
        private OnRecyclerViewItemClickListener listener;

        public InviteRelationshipCardAdapter(Context c,JSONArray data){
            this.c = c;
            this.data = data;
        }

        @Override
        public int getItemCount() {

            // With empty data there are still 2 items, both padding.
            return data.length()+2;//first and last views are padding views so that the first item displays at center.
        }

        @Override
        public int getItemViewType(int position) {
            if(position==0 || position==this.getItemCount() - 1)  {
                return VIEW_TYPE_PADDING_FIRST;
            }
            return VIEW_TYPE_ITEM;
        }

        public JSONObject getItem(int position) throws JSONException {

            return this.data.getJSONObject(position);

        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Create a new view by inflating a layout

            ViewHolder holder=null;
            if(viewType == VIEW_TYPE_ITEM) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.adv_item, parent, false);
                holder=new ViewHolder(view);
                return holder;
            }else{

                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.adv_item_padding, parent, false);
                holder=new ViewHolder(view);
                return holder;
            }


        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {


            // Padding views only take a size. Their width changes with the card count so that a
            // lone card is laid out differently from a row of cards.
            if(getItemViewType(position) != VIEW_TYPE_ITEM){
                if(this.data.length()==1){
                    holder.itemFrame.getLayoutParams().width=(int)paddingOneItem;
                }else{
                    holder.itemFrame.getLayoutParams().width=(int)firstItemWidth;
                }

                holder.itemFrame.getLayoutParams().height=(int)resizedCardHeight;
                return;
            }

            try {


                // Shift by one to skip the leading padding view.
                JSONObject node=getItem(position-1);
                String cardType=node.getString("CellTypeID");
                int fontColor=Color.parseColor(node.getString("fontColor"));

                if(this.data.length()==1) {
                    holder.itemFrame.getLayoutParams().width=(int)resizedCardWidthOneItem;
                }else{
                    holder.itemFrame.getLayoutParams().width=(int)resizedCardWidth;
                }

                holder.itemFrame.getLayoutParams().height = (int) resizedCardHeight;

                holder.ly_card.setBackgroundColor(Color.parseColor(node.getString("bgColor")));
                holder.btn_close.setVisibility(node.getString("CloseButton").equals("1")?View.VISIBLE:View.GONE);

                // CellTypeID "2" shows image left and text right, "1" shows image top and text
                // below, and any other value shows only the top image. Each branch sets the
                // visibility of both layouts because holders are recycled between card types.
                if (cardType.equals(DISPLAY_ORDER_HORIZONTAL)) {

                    holder.ly_vertical.setVisibility(View.GONE);
                    holder.ly_horizontal.setVisibility(View.VISIBLE);

                    holder.txt_title_right.setTextColor(fontColor);
                    holder.txt_title_right.setText(Html.fromHtml(node.getString("AdsTitle")));

                    holder.txt_desc_right.setTextColor(fontColor);
                    holder.txt_desc_right.setText(Html.fromHtml(node.getString("AdsDesc")));

                    holder.img_left.setImageURI(Uri.parse(SkyzImage.ImageTransformation(node.getString("AdsImagePath"),-1,-1)));

                } else if  (cardType.equals(DISPLAY_ORDER_VERTICAL)) {

                    holder.ly_horizontal.setVisibility(View.GONE);
                    holder.ly_vertical.setVisibility(View.VISIBLE);
                    holder.ly_desc_bottom.setVisibility(View.VISIBLE);

                    holder.txt_title_bottom.setTextColor(fontColor);
                    holder.txt_title_bottom.setText(Html.fromHtml(node.getString("AdsTitle")));

                    holder.txt_desc_bottom.setTextColor(fontColor);
                    holder.txt_desc_bottom.setText(Html.fromHtml(node.getString("AdsDesc")));

                    holder.img_top.setImageURI(Uri.parse(SkyzImage.ImageTransformation(node.getString("AdsImagePath"),-1,-1)));

                } else{
                    holder.ly_horizontal.setVisibility(View.GONE);
                    holder.ly_vertical.setVisibility(View.VISIBLE);
                    holder.ly_desc_bottom.setVisibility(View.GONE);

                    holder.img_top.setImageURI(Uri.parse(SkyzImage.ImageTransformation(node.getString("AdsImagePath"),-1,-1)));

                }

                // The bound position is captured here, so a card has to be rebound after its
                // position shifts for clicks to report the right slot.
                holder.ly_card.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onRecyclerViewItemClicked(position,-1);
                    }
                });

                holder.btn_close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onRecyclerViewItemClicked(position,v.getId());
                    }
                });
            }catch (JSONException e){
                e.printStackTrace();
            }

        }

        public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
            this.listener = listener;
        }

        /**
         * removingItemPos is an adapter position, so the data index is removingItemPos-1. The
         * removal reaches getItemCount only when targetData is the same array this adapter holds.
         */
        public void removeCard(int removingItemPos,JSONArray targetData) throws Exception {
            String pAdsID= getItem(removingItemPos-1).getString("ID");
            Log.i("id" ,"removeCard "+removingItemPos +" "+ "ID"+pAdsID );

            if(removingItemPos >= 0) {

                // JSONArray has no public remove on older APIs, so edit its backing list directly
                Field valuesField = JSONArray.class.getDeclaredField("values");
                valuesField.setAccessible(true);

                List<Object> values = (List<Object>) valuesField.get(targetData);
                int length = values.size();
                if (removingItemPos <= length) {
                    values.remove(removingItemPos-1);
                    // The removed item is notified by adapter position, not data index.
                    notifyItemRemoved(removingItemPos);
                    // Rebinds the card that slid into the freed slot so its click listeners
                    // capture the new position.
                    notifyItemRangeChanged(removingItemPos,1);


                }

                // After dropping to one card, the leading padding view is rebound so it switches
                // to the single-item width.
                if (data.length() == 1) {
                    notifyItemChanged(0);
                }
            }

        }

        public class ViewHolder extends RecyclerView.ViewHolder{

            FrameLayout itemFrame;
            RelativeLayout ly_card;
            ImageView btn_close;
            LinearLayout ly_horizontal;
            SimpleDraweeView img_left;
            TextView txt_desc_right;
            TextView txt_title_right;
            LinearLayout ly_vertical;
            RelativeLayout ly_desc_bottom;
            SimpleDraweeView img_top;
            TextView txt_desc_bottom;
            TextView txt_title_bottom;

            public ViewHolder(View itemView){
                super(itemView);

                itemFrame=(FrameLayout)itemView.findViewById(R.id.itemFrame);
                ly_card=(RelativeLayout)itemView.findViewById(R.id.ly_card);
                btn_close=(ImageView)itemView.findViewById(R.id.btn_close);
                ly_horizontal=(LinearLayout)itemView.findViewById(R.id.ly_horizontal);
                img_left=(SimpleDraweeView)itemView.findViewById(R.id.img_left);
                txt_desc_right=(TextView)itemView.findViewById(R.id.txt_desc_right);
                txt_title_right=(TextView)itemView.findViewById(R.id.txt_title_right);
                ly_vertical=(LinearLayout)itemView.findViewById(R.id.ly_vertical);
                ly_desc_bottom=(RelativeLayout)itemView.findViewById(R.id.ly_desc_bottom);
                img_top=(SimpleDraweeView)itemView.findViewById(R.id.img_top);
                txt_desc_bottom=(TextView)itemView.findViewById(R.id.txt_desc_bottom);
                txt_title_bottom=(TextView)itemView.findViewById(R.id.txt_title_bottom);

            }
        }

    }




    /**
     * Read-only list of babies with an arrow, without checkbox, age or relationship.
     */
    private final class BabySelectionListAdapter extends BaseAdapter {
        
        private JSONArray data;
        private final Context context;private int parentPosition;
        
        public BabySelectionListAdapter(Context context, JSONArray values) {
            this.context = context;
            this.data = values;
        }
        
        @Override
        public int getCount() {
            return this.data.length();
        }
        public int getDataPosition() {
            return this.parentPosition;
        }
        
        
        @Override
        public Object getItem(int position) {
            JSONObject o=null;
            try {
                o = this.data.getJSONObject(position);
            } catch (JSONException e) {
            }
            return o;
        }
        
        
        @Override
        public long getItemId(int position) {return 0;}
        
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = convertView;
            if (rowView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rowView = inflater.inflate(R.layout.row_babylist, parent, false);

                ViewHolder viewHolder = new ViewHolder();
                viewHolder.lblBabyName = (TextView) rowView.findViewById(R.id.lblBabyName);
                viewHolder.lblBabyAges = (TextView) rowView.findViewById(R.id.lblBabyAges);
                viewHolder.lblRelationship = (TextView) rowView.findViewById(R.id.lblRelationship);

                viewHolder.imgBaby = (SimpleDraweeView) rowView.findViewById(R.id.imgBaby);
                viewHolder.imgArrow = (SimpleDraweeView) rowView.findViewById(R.id.imgArrow);
                viewHolder.chSelect = (CheckBox) rowView.findViewById(R.id.chSelect);

                // These visibilities are set only when a row is first inflated; recycled rows keep
                // them because no bind path changes them.
                viewHolder.imgArrow.setVisibility(View.VISIBLE);
                viewHolder.chSelect.setVisibility(View.GONE);
                viewHolder.lblBabyAges.setVisibility(View.GONE);
                viewHolder.lblRelationship.setVisibility(View.GONE);

                rowView.setTag(viewHolder);
            }

            ViewHolder holder = (ViewHolder) rowView.getTag();
            try {

                // getItem returns null for an index that is out of range or not an object. The
                // resulting exception is caught below and the row is replaced.
                JSONObject node=(JSONObject)getItem(position);

                String str=node.getString("BBName");
                Spanned spn= Html.fromHtml(str);
                holder.lblBabyName.setText(spn.toString());

                String pImageURL=General.imageProfileTransformation(node.getString("BBPhotoPath"));
                if (pImageURL.length()>0)
                    holder.imgBaby.setImageURI(Uri.parse(pImageURL));
                else
                    holder.imgBaby.setImageURI(Uri.parse(General.resourceToUriFresco(R.drawable.avatar_user)));
            
            } catch(Exception ex) {
                // On any failure an empty View is returned instead of the half-bound recycled row.
                rowView = new View(context);
            }
            return rowView;
        }
        
        class ViewHolder {
            public TextView lblBabyName;
            public TextView lblBabyAges;
            public TextView lblRelationship;
            public SimpleDraweeView imgBaby;
            public SimpleDraweeView imgArrow;
            public CheckBox chSelect;
        }

    }

    /**
     * List of babies with a checkbox each, used to build bbFilterList through bbFilterCheckSel.
     */
    private final class BabyTag1ListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener { 
        private JSONArray data;
        private final Context context;


        public BabyTag1ListAdapter(Context context, JSONArray values) {
            this.context = context;
            this.data = values;
        }
        
        @Override
        public int getCount() {
            return this.data.length();
        }
        
        
        @Override
        public Object getItem(int position) {
            JSONObject o=null;
            try {
                o = this.data.getJSONObject(position);
            } catch (JSONException e) {
            }
            return o;
        }
        
        
        @Override
        public long getItemId(int position) {return 0;}
        
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = convertView;
            if (rowView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rowView = inflater.inflate(R.layout.row_babyfilter, parent, false);

                ViewHolder viewHolder = new ViewHolder();
                viewHolder.lblBabyName = (TextView) rowView.findViewById(R.id.lblBabyName);

                viewHolder.imgBaby = (SimpleDraweeView) rowView.findViewById(R.id.imgBaby);
                viewHolder.chSelect = (CheckBox) rowView.findViewById(R.id.chSelect);
                viewHolder.chSelect.setVisibility(View.VISIBLE);

                rowView.setTag(viewHolder);
            }


            ViewHolder holder = (ViewHolder) rowView.getTag();
            try {

                JSONObject node=(JSONObject)getItem(position);
                String str=node.getString("BBName");
                Spanned spn= Html.fromHtml(str);
                holder.lblBabyName.setText(spn.toString());

                String pImageURL=General.imageProfileTransformation(node.getString("BBPhotoPath"));
                if (pImageURL.length()>0)
                    holder.imgBaby.setImageURI(Uri.parse(pImageURL));
                else
                    holder.imgBaby.setImageURI(Uri.parse(General.resourceToUriFresco(R.drawable.avatar_baby_general_use)));

                String bbid=node.getString("BBID");
                boolean chk=false;
                // detach the listener so that restoring the checked state does not alter the filter list
                holder.chSelect.setOnCheckedChangeListener(null);

                // While chckAllReset is set, every row follows the select-all box. Otherwise a row
                // is checked only if its BBID is in bbFilterList.
                if (chckAllReset) {
                    if (fdChkAll.isChecked()) {
                        fdChkAll.setText(getActivity().getResources().getString(R.string.DeselectAll));
                        holder.chSelect.setChecked(true);
                    } else if (!(fdChkAll.isChecked())){
                        fdChkAll.setText(getActivity().getResources().getString(R.string.SelectAll));
                        holder.chSelect.setChecked(false);
                    }
                } else {
                    for(int i=0;i<bbFilterList.size();i++)
                        if (bbFilterList.get(i).toString().equals(bbid)) {
                            chk=true; break;
                        }

                    if(chk){
                        holder.chSelect.setChecked(true);
                    } else {
                        if (chckAllReset) {
                            holder.chSelect.setChecked(true);
                            fdChkAll.setText(getActivity().getResources().getString(R.string.DeselectAll));
                        } else {
                            holder.chSelect.setChecked(false);
                            fdChkAll.setText(getActivity().getResources().getString(R.string.SelectAll));
                        }
                    }
                }

                // Any selected baby forces the label to DeselectAll, overriding the label set
                // above.
                if (bbFilterList.size()>0)
                    fdChkAll.setText(getActivity().getResources().getString(R.string.DeselectAll));


                // A focusable checkbox inside a ListView row stops the row from receiving
                // onItemClick, so focus is turned off here.
                holder.chSelect.setFocusable(false);
                // The tag carries the BBID so bbFilterCheckSel can tell which baby was toggled.
                holder.chSelect.setTag(bbid);
                // Reattached only after the checked state is restored, so the setChecked calls
                // above do not reach the filter list.
                holder.chSelect.setOnCheckedChangeListener(bbFilterCheckSel);

            } catch(Exception ex) {
                ex.printStackTrace();
                rowView=new View(context);
            }
            
            return rowView;
        }
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                ViewHolder holder=(ViewHolder)view.getTag();
                // Toggling here fires bbFilterCheckSel, because the listener is attached during
                // getView.
                if (holder.chSelect.isChecked()) holder.chSelect.setChecked(false); else holder.chSelect.setChecked(true);
            } catch(Exception ex) {ex.printStackTrace();}
        }
        
        class ViewHolder {
            public TextView lblBabyName;
            public SimpleDraweeView imgBaby;
            public RelativeLayout rlBaby;
            public CheckBox chSelect;
        }

    
    }

    /**
     * Baby list whose rows use one of seven layouts chosen by the PhotoLayout field.
     */
    private final class MyBabyListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
        private static final int TYPE_1 = 0;
        private static final int TYPE_2 = 1;
        private static final int TYPE_3 = 2;
        private static final int TYPE_4 = 3;
        private static final int TYPE_5 = 4;
        private static final int TYPE_6 = 5;
        private static final int TYPE_HORIZONTAL_SCROLL_VIEW = 6;

        // opens the profile of the baby whose row position is stored in the clicked view's tag
        View.OnClickListener openBBInfor = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    int position = Integer.parseInt(v.getTag().toString());
                    JSONObject node = (JSONObject) MyBabyListAdapter.this.getItem(position);
                    gotoBbProfile(node, MyBabyListAdapter.this.context);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
        
        private JSONArray data;
        private final Context context;


        public MyBabyListAdapter(Context context, JSONArray values) {
            this.context = context;
            this.data = values;
        }
        
       
        @Override
        public int getCount() {
            return this.data.length();
        }
        
        
        @Override
        public Object getItem(int position) {
            JSONObject o=null;
            try {
                o = this.data.getJSONObject(position);
            } catch (JSONException e) {
            }
            return o;
        }
        
        
        @Override
        public long getItemId(int position) {return 0;}
        
        
        /**
         * Must stay above the highest TYPE constant (6), because ListView requires getItemViewType
         * to return a value below this count.
         */
        @Override
        public int getViewTypeCount() {
              return 7;
        }
        
        
        @Override
        public int getItemViewType(int position) {
            // A missing item, missing PhotoLayout or unknown value falls back to TYPE_1.
            int res = TYPE_1;
            try {
                JSONObject o = (JSONObject)getItem(position);
                String photoLayout=o.getString("PhotoLayout");
                // "1" to "6" map to TYPE_1 to TYPE_6, and "99" maps to the horizontal scroll row.
                if(photoLayout.equals("1")){

                    res = TYPE_1;

                } else if(photoLayout.equals("2")){

                    res = TYPE_2;

                    } else if(photoLayout.equals("3")){

                    res = TYPE_3;

                    } else if(photoLayout.equals("4")) {

                    res = TYPE_4;

                    } else if(photoLayout.equals("5")){

                    res = TYPE_5;

                } else if (photoLayout.equals("6")) {

                    res = TYPE_6;

                } else if (photoLayout.equals("99")) {

                    res = TYPE_HORIZONTAL_SCROLL_VIEW;

                }
            } catch (Exception ex) {}
            
            return res;
        }

         /**
          * Returns 1 on success, or -1 when position does not hold a JSON object, in which case
          * data is unchanged. It does not notify the list, so the caller must refresh it.
          */
         public int remove(int position){
             int result = -1;
             try{
                 // A new array is built and assigned, so anyone still holding the old array keeps
                 // the removed entry.
                 JSONArray list = new JSONArray();
                 int len = this.data.length();
                 if(this.data.getJSONObject(position)!=null){
                     for (int i = 0; i < len; i++) {
                         if (i != position) {
                             list.put(this.data.get(i));
                         }
                     }
                 }
                 this.data= list;
                 result = 1;
             }catch (JSONException e){

             }
         return result;
         }

    }


}
