/*
 * Shows the info layout and sets the window title to the app's full name from string resources.
 */
package kandy.android.squareblock;

import android.app.Activity;
import android.os.Bundle;

public class KandyInfo extends Activity
{

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kandyinfo);
		this.setTitle(getResources().getString(R.string.app_full_name));
	}
}
