/*
 * Builds grid cells for sub-categories from four parallel string lists that share one index: name,
 * logo path, background colour and id. getView inflates a cell once, sizes its logo to a sixth of
 * the grid width and keeps the child views in a ViewHolder tag. On every bind it then sets the
 * logo, the name, the background colour and a cell height of half the grid width. The name list
 * decides the count, so the other lists each need at least as many entries.
 */
package com.brirovan.firstsmile.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.brirovan.firstsmile.R;

import java.util.ArrayList;

public class GamificationSubCatGridViewAdapter extends BaseAdapter {
	

	
    
    public static class ViewHolder {
        public SimpleDraweeView imgLogo;
        public TextView txtViewCatName;
    }
   
   
    
    private ArrayList<String> listCatID;
    private ArrayList<String> listCatName;
    private ArrayList<String> listCatLogoPath;
    private ArrayList<String> listCatBGColorRGB;
    private Activity activity;
    /**
     * Pixel width of the whole grid; both cell sizes below derive from it by integer division.
     */
    private int gridViewWidth;
    
    public GamificationSubCatGridViewAdapter(Activity activity,
										ArrayList<String> listCatName,
    									ArrayList<String> listCatLogoPath, 
    									ArrayList<String> listCatBGColorRGB, 
    									ArrayList<String> listCatID,
    									int gridViewWidth) {
    	
    	this.listCatName = listCatName;
    	this.listCatLogoPath = listCatLogoPath;
    	this.activity = activity;
    	
    	this.listCatBGColorRGB = listCatBGColorRGB;
    	this.gridViewWidth = gridViewWidth;
    	
    	this.listCatID = listCatID;
    }
    
    @Override
    public int getCount() {
    	return listCatName.size();
    }

    @Override
    public String getItem(int position) {
    	return listCatName.get(position);
    }

    @Override
    public long getItemId(int position) {
    	return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

    	final ViewHolder vHolder;
    	
        LayoutInflater inflater = activity.getLayoutInflater();
            if (convertView == null) {
               
            	
            	vHolder = new ViewHolder();
            	
                // Inflated with a null parent, so layout params from the XML root are not applied;
                // the cell height is set explicitly further down instead.
                convertView = inflater.inflate(R.layout.gamification_subcat_adapter, null);
				
				
				vHolder.txtViewCatName = (TextView)convertView.findViewById(R.id.txtViewCatName);
                          
                 
                vHolder.imgLogo = (SimpleDraweeView) convertView.findViewById(R.id.imgLogo);

                
                
                // The cast requires the logo's parent in the cell layout to be a LinearLayout. The
                // params are changed in place and take effect at layout; for example, a 720 px
                // grid gives a 120 × 120 logo.
                LinearLayout.LayoutParams img_params = (LinearLayout.LayoutParams) vHolder.imgLogo.getLayoutParams();
                img_params.width = gridViewWidth / 6;
                img_params.height = gridViewWidth / 6;

                

                convertView.setTag(vHolder);
              
            } else {
                vHolder = (ViewHolder) convertView.getTag();
            }


            vHolder.imgLogo.setImageURI(Uri.parse(listCatLogoPath.get(position)));
            
            vHolder.txtViewCatName.setText(listCatName.get(position));

            // Color.parseColor throws IllegalArgumentException for a colour string it does not
            // recognise, so each entry must be in a form it accepts, such as "#RRGGBB".
            convertView.setBackgroundColor(Color.parseColor(listCatBGColorRGB.get(position)));
          

            // Set on every bind, so recycled cells get the height too; a 720 px grid yields cells
            // 360 px tall that fill the column width.
            convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, gridViewWidth / 2));
            
            
           
            
            return convertView;
    }
    
    
    
}
