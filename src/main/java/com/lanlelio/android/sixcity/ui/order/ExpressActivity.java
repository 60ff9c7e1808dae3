/*
 * Shows delivery tracking for a parcel in one of two forms, chosen by the "TYPE" extra. Type 1
 * lists the entries of an ExpressModel passed in the intent, and type 2 loads the page at
 * "EXPRESS_URL" in a web view. Only the view for the chosen form is made visible. ExpressAdapter
 * draws each entry as a status line and a time, with the first row in accent colours.
 */
package com.lanlelio.android.sixcity.ui.order;

import com.selratec.app.R;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlelio.android.sixcity.BaseActivity;
import com.lanlelio.android.sixcity.model.ExpressData;
import com.lanlelio.android.sixcity.model.ExpressModel;
import com.lanlelio.android.sixcity.ui.commen.BaseArrayAdapter;
import com.lanlelio.android.sixcity.widget.ProgressWebView;


/**
 * 查看快递详情界面
 */
public class ExpressActivity extends BaseActivity {

	private ListView detailList;

	private ProgressWebView detailWeb;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_express);
		setTitleRes(R.string.sixcity_express_detail_title);
		initViews();
		setBackButton();
	}


	private void initViews() {
		detailList = (ListView) findViewById(R.id.express_detail_list);
		detailWeb = (ProgressWebView) findViewById(R.id.express_detail_web);

		Intent intent = getIntent();
		// The default of 3 matches no case, so neither view is made visible and nothing loads.
		int type = intent.getIntExtra("TYPE", 3);
		switch (type) {
			case 1:
				detailList.setVisibility(View.VISIBLE);
				ExpressModel expressModel = (ExpressModel) intent.getSerializableExtra("EXPRESS_MODEL");
				showExpress(expressModel);
				break;
			case 2:
				detailWeb.setVisibility(View.VISIBLE);
				String url = intent.getStringExtra("EXPRESS_URL");
				detailWeb.loadUrl(url);
				break;
		}
	}

	private void showExpress(ExpressModel expressModel) {
		// A missing model leaves the list without an adapter, and so empty.
		if (expressModel != null) {
			ExpressAdapter adapter = new ExpressAdapter(this);
			detailList.setAdapter(adapter);
			adapter.setItems(expressModel.getDatas());
		}
	}

	/**
	 * Recycles rows: the ExpressViewHolder is kept as the row's tag, so findViewById runs only
	 * when a row is first inflated.
	 */
	class ExpressAdapter extends BaseArrayAdapter<ExpressData> {

		public ExpressAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ExpressViewHolder holder;
			View view;
			if (convertView == null) {
				holder = new ExpressViewHolder();
				view = LayoutInflater.from(context).inflate(R.layout.item_express_detail, null);
				holder.divider = view.findViewById(R.id.item_express_view);
				holder.statusText = (TextView) view.findViewById(R.id.item_express_statusname);
				holder.timeText = (TextView) view.findViewById(R.id.item_express_time);
				view.setTag(holder);
			} else {
				view = convertView;
				// The tag was set when this row was inflated, so the cast always meets an
				// ExpressViewHolder.
				holder = (ExpressViewHolder) view.getTag();
			}
			ExpressData data = getItem(position);
			if (data != null) {
				// Both branches set all three colours, so a recycled row never keeps the first
				// row's accent colours.
				if (position == 0) {
					holder.divider.setBackgroundColor(Color.parseColor("#FF4D6B"));
					holder.statusText.setTextColor(Color.parseColor("#333333"));
					holder.timeText.setTextColor(Color.parseColor("#666666"));
				} else {
					holder.divider.setBackgroundColor(Color.parseColor("#AAAAAA"));
					holder.statusText.setTextColor(Color.parseColor("#888888"));
					holder.timeText.setTextColor(Color.parseColor("#999999"));
				}
				holder.statusText.setText(data.getContent());
				holder.timeText.setText(data.getCurrentTime());
			}
			return view;
		}
	}

	/**
	 * Caches the three child views of one row.
	 */
	class ExpressViewHolder {

		View divider;
		TextView statusText;
		TextView timeText;
	}


}
