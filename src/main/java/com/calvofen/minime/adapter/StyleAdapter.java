/*
 * Feeds a list of style choices for one page of an avatar part. The constructor pulls that page's
 * preview names and full style names from the LBAvatarPart, and getView turns each preview name
 * into a raw SVG resource shown in a recycled row. The row count comes from the preview list,
 * while getItem hands back the full style name at the same index.
 */
package com.calvofen.minime.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.larvalabs.svgandroid.SVG;
import com.larvalabs.svgandroid.SVGBuilder;
import com.calvofen.minime.R;
import com.calvofen.minime.model.LBAvatarPart;
import com.calvofen.minime.util.LBLog;

import java.util.List;

public class StyleAdapter extends BaseAdapter {
	private Context mContext;

	/**
	 * Both lists must line up by index, since a row drawn from a preview name reports the style
	 * name at that position through getItem.
	 */
	private List<String> mPreviewImageNameList;
	private List<String> mImageNameList;

	private final static String TAG = "StyleAdapter";

	public StyleAdapter(Context context, int page, LBAvatarPart avatar) {
		this.mContext = context;
		this.mPreviewImageNameList = avatar.getStylePreviewImageNames(page);
		this.mImageNameList = avatar.getStylesImageNames(page);
	}

	@Override
	public int getCount() {
		return mPreviewImageNameList != null ? mPreviewImageNameList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mImageNameList != null ? mImageNameList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		int layout = R.layout.list_item_style;
		ViewHolder holder;

		// A row is inflated only when no recycled view is offered; a reused row already carries
		// its ViewHolder in its tag.
		if (convertView == null) {
			convertView = inflater.inflate(layout, null);

			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.item_image);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		String previewImageName = mPreviewImageNameList.get(position);
		// This fallback preview is kept only when the name lookup below throws.
		int previewResourceId = R.raw.hair_front_preview_001;

		try {
			previewResourceId = mContext.getResources().getIdentifier(previewImageName, "raw", mContext.getPackageName());
		} catch (Exception e) {
			LBLog.v(TAG, "changeStyleForBodyPart error");
		}

		SVG preview = new SVGBuilder().readFromResource(mContext.getResources(), previewResourceId).build();

		// render the SVG picture drawable with a software layer
		holder.imageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		holder.imageView.setImageDrawable(preview.getDrawable());

		return convertView;
	}

	public class ViewHolder {
		ImageView imageView;
	}
}
