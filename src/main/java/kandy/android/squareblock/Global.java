/*
 * Holds the game's process-wide state as static fields: score, remaining time, stage, retry and
 * back flags, and the ranking objects. It also plays sound effects through one shared SoundPool.
 * loadSound must run before playSound can make any sound. Settings are stored in a private file as
 * lines of the form KEY#value. saveSetting writes this file through saveFile and loadSetting reads
 * it back through readFile. loadSetting also creates the two ranking objects.
 */
package kandy.android.squareblock;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/*----------------------------------------------------------*/
/** グローバスクラス */
public class Global implements Config {
	
	//静的フィールド
	//ゲーム制御フラグ
	static int score, best_score;
	static long remaining_time;
	static int time_bonus;
	static int block_points;
	static int clear_level, stage;
	
	//やり直しフラグ
	static boolean retry;
	
	//タグ（ログ出力用）
	static final String tag = "squareblock";
	
	//保存データ関連
	static final int COLUMNS = 2; //ファイルの列数
	static final int MODE0 = 0;
	static final int MODE1 = 1;
	static final String FILE_NAME_SCORE_MODE0 = "score_mode0"; 
	static final String FILE_NAME_SCORE_MODE1 = "score_mode1"; 
	static final String FILE_NAME = "setting";
	static final String SEPARATOR_LV1 = "\n";
	static final String SEPARATOR_LV2 = "#";
	
	//フィールド情報
	static int FIELD_WIDTH;
	
	//メニュー関連
	static boolean sound_on = true;

	//サウンド関連
	static SoundPool soundPool;
	/**
	 * There is one slot for each sId_ constant, 0 to 13. Each slot holds the id that
	 * SoundPool.load returns.
	 */
	static int[] soundId = new int[14];

	//戻るフラグ
	static boolean back;

	//ランキング
	static Score score_mode0;
	static ScoreMode1 score_mode1;
	
	//全画面初期化
	static void initialize() {
		//ゲーム制御フラグ
		block_points = 0;
		remaining_time = 0;	//時間制限リミット
		time_bonus = 0;
		score = 0;
		best_score = 0;
		
		//ステージ
		clear_level = 0;
		stage = 0;
		
		//やり直しフラグ
		retry = false;
		
		//戻るフラグ
		back = false;
	}
	
	//音源読み込み
	static void loadSound(Context context){
		// The pool can play up to 5 sounds at once on the music stream. Calling this again
		// replaces the field without releasing the old pool.
		soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC , 0);
		soundId[sId_SLIDE] = soundPool.load(context, R.raw.slide, 1);
		soundId[sId_GET_ITEM] = soundPool.load(context, R.raw.get_item, 1);
		soundId[sId_ADD_POINT] = soundPool.load(context, R.raw.add_point, 1);
		soundId[sId_SQ_BONUS] = soundPool.load(context, R.raw.sq_bonus, 1);
		soundId[sId_PAUSE] = soundPool.load(context, R.raw.pause, 1);
		soundId[sId_BUTTON] = soundPool.load(context, R.raw.button, 1);
		soundId[sId_SUCCESS] = soundPool.load(context, R.raw.success, 1);
		soundId[sId_FAILED] = soundPool.load(context, R.raw.failed, 1);
		soundId[sId_GET_STAR] = soundPool.load(context, R.raw.get_star, 1);
		soundId[sId_CONDITION] = soundPool.load(context, R.raw.condition, 1);
		soundId[sId_CONDITION_NG] = soundPool.load(context, R.raw.condition_ng, 1);
		soundId[sId_TIME_BONUS] = soundPool.load(context, R.raw.time_bonus, 1);
		soundId[sId_TIME_ITEM] = soundPool.load(context, R.raw.clock, 1);
		soundId[sId_RESULT] = soundPool.load(context, R.raw.result, 1);
	}
	
	//音源開放
	static void releaseSound() {
		// The null check means a second call does nothing. Clearing the field makes playSound
		// return early until loadSound runs again.
		if(soundPool != null) {
			soundPool.release();
			soundPool = null;
			System.gc();
		}
	}

	//音源ON/OFF切り替え
	static void setSound(boolean on, Context context) {
		sound_on = on;
		// Each change is written to the setting file at once, so the choice survives a restart.
		saveSetting(context);
	}
	
	static void playSound(int number){
		// If no pool is loaded, or sound is turned off, the call returns silently.
		if(null == soundPool) return;
		if(!sound_on) return; //音源OFF設定時は何もしない
		// Both channels play at full volume with priority 0, no loop (0) and normal speed (1.0).
		soundPool.play(soundId[number], 1.0f, 1.0f, 0, 0, 1.0f);
	}

	/** 設定の保存 */
	static void saveSetting(Context context) {
		//現在の設定
		String setting = "";
		
		//サウンド
		setting += "SOUND";
		// With sound on, the saved text is "SOUND#1\n".
		setting += SEPARATOR_LV2;
		setting += sound_on ? "1" : "0";
		setting += SEPARATOR_LV1;
		
		//保存
		saveFile(FILE_NAME, setting, context);
	}
	
	/** 設定の読込 */
	static void loadSetting(Context context) {
		//保存文字列読込
		String str = readFile(FILE_NAME, context);
		
		//解析
		String[] line = str.split(SEPARATOR_LV1);
		for(int i = 0 ; i < line.length ; i ++) {
			String[] column = line[i].split(SEPARATOR_LV2);
			
			
			// Lines with fewer than two fields, such as the single empty line from a missing file,
			// are skipped. In that case sound_on keeps its current value.
			if(column.length < COLUMNS)
				continue;
			
			//サウンド設定
			if(column[0].equals("SOUND")) {
				// column[1] must parse as an integer. Any value other than 1 turns sound off.
				sound_on = Integer.parseInt(column[1]) == 1;
				continue;
			}
		}
		
		//Saveクラス読込み
		score_mode0 = new Score(context);
		// The ranking objects are created in this method, so loadSetting must run before
		// score_mode0 or score_mode1 is used.
		score_mode1 = new ScoreMode1(context);
	}

	/** ファイルの保存 */
	static void saveFile(String file_name, String str, Context context) {
	    //保存オブジェクト
	    FileOutputStream output = null;
	    
    	//ファイルの出力ストリームを取得
	    try {
			// MODE_PRIVATE replaces the whole file on each save.
			output = context.openFileOutput(file_name, Context.MODE_PRIVATE);
			// getBytes uses the platform's default charset.
			output.write(str.getBytes());
			output.flush();
			output.close();
	    } catch(IOException e) {

	    	Log.v(tag, "ERROR! OUTPUT FILE:" + file_name);
	    }
	}

	/** ファイルの読込 */
	static String readFile(String file_name, Context context) {
	    //保存オブジェクト
	    FileInputStream input = null;
        // If the file can't be opened or read, this empty string is returned.
        String str = "";

        try {
    	    input = context.openFileInput(file_name);
            // The buffer size comes from available(), and a single read fills it with the file's
            // contents.
            byte[] buffer = new byte[input.available()];
            input.read(buffer);
            input.close();

            // trim removes the trailing newline that saveSetting writes, as well as any
            // surrounding whitespace.
            str = new String(buffer).trim();
        }  catch(FileNotFoundException e) {
        	Log.v(tag, "catch! " + e.getMessage());
        	Log.v(tag, "FILE_NAME=" + file_name);
        } catch(IOException e) {
        	Log.v(tag, "catch! " + e.getMessage());
        	Log.v(tag, "FILE_NAME=" + file_name + " read:" + str);
        }
        
        return str;
	}
}
/*----------------------------------------------------------*/
