/*
 * Shows a level header for the user above a list of hard-coded sample entries that mix section
 * rows and content rows. onCreate fills the header with fixed text and images, builds a JSONArray
 * of sample objects and hands it to ListAdapter. The adapter picks each row's layout from the
 * entry's set_id: "0" gives a section row with a title and read-more text, and any other value
 * gives a full row with content, a description and an avatar. The avatar views and the green block
 * carry shape backgrounds that the code casts to GradientDrawable and recolours.
 */
package com.brirovan.firstsmile;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GamesActivitiesActivity extends BaseActivity {

	JSONArray datalist;

	JSONObject node;
	private ImageView userProfile, imageQuestMark;
	private TextView txtName, txtLevel, txtRelation, txtAbout, txtLvlup,
			txtBottom, txtNotification;
	ListView selectionList;
	ProgressDialog progressBar;
	/**
	 * Assigned at the end of onCreate; getView reads its data field, which is this same adapter's
	 * array.
	 */
	private ListAdapter listAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.games_activities_layout);

		ActionBar ab = getActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setTitle(getResources().getString(R.string.ActionBarTitle_StoryBook));

		selectionList = (ListView) this.findViewById(R.id.listdata);

		// Inflated without a parent and added before setAdapter, as older platform versions
		// require for header views.
		View userLevelHeader = LayoutInflater.from(this).inflate(
				R.layout.games_activties_header_layout, null);

		selectionList.addHeaderView(userLevelHeader);

		userProfile = (ImageView) userLevelHeader
				.findViewById(R.id.userProfile);
		userProfile.setImageDrawable(getResources().getDrawable(
				R.drawable.avatar_user));
		// The cast assumes userProfile's background is a shape drawable; any other drawable throws
		// here, outside any try.
		GradientDrawable background = (GradientDrawable) userProfile
				.getBackground();
		background.setStroke(1, getResources().getColor(R.color.GreenDark));

		txtName = (TextView) userLevelHeader.findViewById(R.id.txtName);
		txtName.setText("Sarah Doe");

		txtLevel = (TextView) userLevelHeader.findViewById(R.id.txtLevel);
		txtLevel.setText("Level 9 - ");

		txtRelation = (TextView) userLevelHeader.findViewById(R.id.txtRelation);
		txtRelation.setText("Super Mom");

		imageQuestMark = (ImageView) userLevelHeader.findViewById(R.id.imageQuestMark);
		imageQuestMark.setImageDrawable(getResources().getDrawable(R.drawable.baby_unsure));

		txtAbout = (TextView) userLevelHeader.findViewById(R.id.txtAbout);
		txtAbout.setText("About Levels");

		txtLvlup = (TextView) userLevelHeader.findViewById(R.id.txtLvlup);
		txtLvlup.setText("Level up in 588 points");

		txtBottom = (TextView) userLevelHeader.findViewById(R.id.txtBottom);
		txtBottom.setText(Html
				.fromHtml("Wanna move up your levels?<br> "
						+ "Complete the bonus points opportunities as below"));

		txtNotification = (TextView) userLevelHeader
				.findViewById(R.id.txtNotification);
		txtNotification.setText("9");

		// setA collects the sample rows in display order and setB is rebuilt for each entry. With
		// set_id values 0, 1, 2, 0, 3 the rows get types 0, 1, 1, 0, 1: two section headers, each
		// followed by content rows.
		JSONArray setA = new JSONArray();
		JSONObject setB = new JSONObject();

		try {

			setB = new JSONObject();

			// Section entries carry only the title and read-more keys, which are all the section
			// layout reads.
			setB.put("set_id", "0");
			setB.put("set_title", "Test 1 Title");
			setB.put("set_readmore", "More");
			setA.put(setB);

			setB = new JSONObject();
			setB.put("set_id", "1");
			setB.put("set_image", "Christmas");
			setB.put("set_title", "My First Christmas Gift");
			setB.put("set_image", "Christmas");
			setB.put("set_content",
					"For example, This is a christmas gift content."
							+ "This is a christmas gift content.");
			setB.put("set_readmore", "");
			setB.put("set_desc", "This is a description");

			setA.put(setB);

			setB = new JSONObject();
			setB.put("set_id", "2");
			setB.put("set_image", "Activity");
			setB.put("set_title", "This is Activity Name");
			setB.put("set_image", "Activity");
			setB.put("set_content", "This is an activity content.");
			setB.put("set_readmore", "Read more");
			setB.put("set_desc", "This is a description");

			setA.put(setB);

			setB = new JSONObject();

			setB.put("set_id", "0");
			setB.put("set_title", "Test 2 Title");
			setB.put("set_readmore", "More");
			setA.put(setB);

			setB = new JSONObject();
			setB.put("set_id", "3");
			setB.put("set_image", "Activity");
			setB.put("set_title",
					"This is Third Ctivity This is Third Ctivity This is Third Ctivity");
			setB.put("set_image", "Activity");
			setB.put("set_content",
					"This is a activity content. This is a activity content "
							+ "This is a activity content This is a activity content");
			setB.put("set_readmore", "Read more");
			setB.put("set_desc",
					"This is a description This is a description "
							+ "This is a description This is a description");

			setA.put(setB);

		} catch (Exception e) {
			e.printStackTrace();
		}

		// If building the samples threw, setA holds only the entries added before the failure.
		listAdapter = new ListAdapter(getApplicationContext(), setA);
		selectionList.setAdapter(listAdapter);

	}

	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.extend_to, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home triggers onBackPressed, and then every item, home included, still goes to the
		// superclass.
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Adapter over the sample JSONArray with two row layouts, chosen per position by
	 * getItemViewType.
	 */
	private final class ListAdapter extends BaseAdapter {

		private final Context context;
		public JSONArray data;

		public ListAdapter(Context context, JSONArray values) {
			this.context = context;
			this.data = values;

		}

		@Override
		public int getCount() {
			return data.length();
		}

		@Override
		public int getViewTypeCount() {
			// Matches the range of getItemViewType, 0 and 1, so ListView keeps a separate recycle
			// pool for each and hands getView a convertView of the matching layout.
			return 2;
		}

		/**
		 * Returns 0 for set_id "0" and 1 for any other string; a missing entry or key falls into
		 * the empty catch and keeps 0.
		 */
		public int getItemViewType(int position) {
			int Type = 0;
			try {

				String layout1 = ((JSONObject) getItem(position))
						.getString("set_id");

				if (layout1.equals("0")) {
					Type = 0;
				} else if (!layout1.equals("0")) {
					Type = 1;
				}

			} catch (Exception ex) {
			}

			return Type;
		}

		@Override
		public Object getItem(int position) {
			// Null when the index is out of range or the element is not an object.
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
		public View getView(int position, View convertView, ViewGroup parent) {

			View view = convertView;

			// Recycled views come from the same type's pool, so only a missing view or a tagless
			// placeholder needs a fresh inflate.
			if (view == null || view.getTag() == null) {

				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

				if (getItemViewType(position) == 1) {

					view = inflater.inflate(
							R.layout.row_games_activities_layout, parent,
							false);

					ViewHolder viewHolder = new ViewHolder();

					viewHolder.title = (TextView) view.findViewById(R.id.title);
					viewHolder.content = (TextView) view
							.findViewById(R.id.content);
					viewHolder.readmore = (TextView) view
							.findViewById(R.id.readmore);
					viewHolder.description = (TextView) view
							.findViewById(R.id.description);
					viewHolder.imageProfile = (ImageView) view
							.findViewById(R.id.imageProfile);
					viewHolder.rlGreen = (RelativeLayout) view
							.findViewById(R.id.rlGreen);

					view.setTag(viewHolder);

				} else {

					view = inflater.inflate(
							R.layout.row_games_activities_sections, parent,
							false);
					// Section holders fill only title and readmore; the other holder fields stay
					// null, and the bind step touches them only for type 1.
					ViewHolder viewHolder = new ViewHolder();

					viewHolder.title = (TextView) view.findViewById(R.id.title);
					viewHolder.readmore = (TextView) view
							.findViewById(R.id.readmore);

					view.setTag(viewHolder);
				}
			}

			ViewHolder holder = (ViewHolder) view.getTag();
			try {

				// listAdapter refers to this adapter once onCreate has assigned it, so this reads
				// the same array as getItem.
				JSONObject node = listAdapter.data
						.getJSONObject(position);
				if (getItemViewType(position) == 1) {
					holder.title.setText(node.getString("set_title"));
					holder.content.setText(node.getString("set_content"));
					holder.readmore.setText(node.getString("set_readmore"));
					holder.description.setText(node.getString("set_desc"));

					// Recolours the shape backgrounds of the avatar and the green block; a
					// background that is not a GradientDrawable throws, and the row becomes a
					// blank placeholder.
					GradientDrawable background = (GradientDrawable) holder.imageProfile
							.getBackground();
					background.setStroke(1, getResources().getColor(
							R.color.GreenMedium));

					GradientDrawable background2 = (GradientDrawable) holder.rlGreen
							.getBackground();
					background2.setColor(getResources().getColor(
							R.color.GreenMedium));

					// Known set_image values pick a bundled avatar; any other value leaves
					// whatever image the layout or a recycled row already had.
					if (node.getString("set_image").equals("Christmas")) {
						holder.imageProfile
								.setImageResource(R.drawable.avatar_user);
					}

					if (node.getString("set_image").equals("Activity")) {
						holder.imageProfile
								.setImageResource(R.drawable.avatar_baby_boy);
					}

				} else {
					// Section rows show only the title and the read-more text.
					holder.title.setText(node.getString("set_title"));
					holder.readmore.setText(node.getString("set_readmore"));
				}

			} catch (Exception e) {
				e.printStackTrace();
				// A tagless blank view, so the next time it is recycled a proper row is inflated.
				view = new View(context);
			}

			return view;
		}

		class ViewHolder {

			public TextView title, content, readmore, description;
			public ImageView imageProfile;
			public RelativeLayout rlGreen;

		}

	}

}
