/*
 * Shows an explanation screen: it takes the text passed in the "DETAIL" intent extra and displays
 * it in the detail TextView of R.layout.detail.
 */
package kandy.android.squareblock;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

/** 説明画面クラス */
public class Detail extends Activity {

	/** 画面生成 */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
		//インテント受取
		Intent i = getIntent();
		String detail = i.getStringExtra("DETAIL");

		//画面生成
    	setContentView(R.layout.detail);
		
		//テキスト設定
		TextView detail_text = (TextView)findViewById(R.id.detail);
		detail_text.setText(detail);	

	}
}
