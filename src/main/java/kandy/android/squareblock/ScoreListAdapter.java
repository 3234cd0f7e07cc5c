/*
 * Adapter for the stage score list, where each ScoreListViewItem is one row. getView reuses a
 * recycled row or inflates the given layout. It then writes the stage number, best score and clear
 * date into that row's three text views.
 */
package kandy.android.squareblock;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/** スコア一覧のアダプタ　1ステージ1行 */
public class ScoreListAdapter extends ArrayAdapter<ScoreListViewItem> {
	private int resource;

	public ScoreListAdapter(Context context, int resource, List<ScoreListViewItem> items) {
		super(context, resource, items);
		this.resource = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// attachToRoot is false, so the ListView adds the inflated row itself.
		if(view == null)
			view = LayoutInflater.from(getContext()).inflate(resource, parent, false);
		ScoreListViewItem item = getItem(position);
		// Stages are shown from 1.
		((TextView)view.findViewById(R.id.list_stage)).setText("" + (item.getStageNumber() + 1));
		((TextView)view.findViewById(R.id.list_score)).setText("" + item.getScore());
		((TextView)view.findViewById(R.id.list_date)).setText(item.getClearDate());
		return view;
	}
}
