/*
 * Holds the game's shared constants: ad settings, block kinds, grid size, scoring values, sound
 * slot numbers and per-stage goal tables. Global and Goals implement this interface so they can
 * use the names without qualification. Every stage table has 20 entries, one per stage index from
 * 0 to MAX_STAGE-1, and is read with Global.stage as the index. Sound slot numbers run from 0 to
 * 13 and index Global.soundId, which loadSound fills in the same order.
 */
package kandy.android.squareblock;

public interface Config {

	//デバッグ用
	static final boolean ADMIN = false;
  	
	//広告設定
	static final String ADSTIR_ID = "YOUR_ADSTIR_MEDIA_ID";
	static final int ADSTIR_NO_1 = 1;  

	//ブロック種別設定
	static final int SQUARE_BLOCK = 5; //正方形ブロック
	static final int FLASH_BLOCK = 6; //フラッシュブロック
	static final int LOCKED_BLOCK = 7; //ロックブロック
	static final int MAX_BLOCK = 80;
	
	//ブロック配置　ランダム要素
	static final int BLOCK_VARIATION = 5; 
	/**
	 * 60*1000*3 gives 180000 milliseconds, which is three minutes.
	 */
	static final int TIME_LIMIT = (60*1000)*3; //ミリ秒
	
	//得点
	static final int BLOCK_POINTS = 10; //1ブロック消すと10点の得点
	static final int SQUARE_POINT = 30; //正方形ブロック
	static final int TIME_ITEM_BONUS = 0; //アイテム　クロック　消すとボーナス●●●点
	/**
	 * Per its own comment, a value of 0 turns this bonus off.
	 */
	static final int TIME_ITEM_REST_BONUS = 50; //残り●●●ミリ秒ごとにボーナス得点　 0は無効
	static final int TIME_ITEM_ADD_TIME = 20000; //消すと●●●ミリ秒延長
	static final int CLICK_BONUS = 100; //クリックボーナス、連続クリックで得点アップ
	/**
	 * These are qualified with Config., so they can refer to the sizes declared further down. They
	 * give 9 and 7, the last valid row and column indexes of the grid.
	 */
	static final int BOTTOM_ID = Config.Y_SIZE-1;
	static final int RIGHT_ID = Config.X_SIZE-1;
	
	/**
	 * The grid is 8 cells across and 10 cells down, so it holds 80 cells, the same as MAX_BLOCK.
	 */
	static final int X_SIZE = 8, Y_SIZE = 10;
	static final int MIN_BLOCKS_MODE0 = 14;
	static final int MIN_BLOCKS_MODE1 = 13;
	static final int NUMBER_ITEM_CLOCK = 4; //同時に出現できる時計アイテムの個数
	/**
	 * 20000*10 gives 200000 milliseconds, ten times the mode 1 cap.
	 */
	static final int TIME_LIMIT_MAX_MODE0 = 20000*10;
	static final int TIME_LIMIT_MAX_MODE1 = 20000;
	static final int FREE_SPACE = -1;
	final static int BLOCKS = 12;

	//パッケージ名
	static final String defPackage = "kandy.android.squareblock";
	
	//ランキング関連
	static final int SAVE_RANKING = 10;	//ランキング保存数
	static final int MAX_SCORE_VALUE = 100000000; //ランキング表示の限界
	
	//SoundId
	static final int sId_SLIDE = 0;
	/**
	 * Each new slot needs a matching entry in Global.soundId, which has length 14, and a load call
	 * in Global.loadSound.
	 */
	static final int sId_GET_ITEM = 1;
	static final int sId_ADD_POINT = 2;
	static final int sId_SQ_BONUS = 3;
	static final int sId_PAUSE = 4;
	static final int sId_BUTTON = 5;
	static final int sId_SUCCESS = 6;
	static final int sId_FAILED = 7;
	static final int sId_GET_STAR = 8;
	static final int sId_CONDITION = 9;
	static final int sId_CONDITION_NG = 10;
	static final int sId_TIME_BONUS = 11;
	static final int sId_TIME_ITEM = 12;
	static final int sId_RESULT = 13;
	
	//ステージ数
	static final int MAX_STAGE = 20;
	
	//最低限とるべき星の数
	static final int stage_NEED_STAR[] = {
		10, 8, 6, 4, 0,
		0, 0, 0, 0, 0,
		0, 0, 0, 0, 0,
		0, 0, 0, 0, 0, };
	
	//とるべき得点
	static final int stage_NEED_POINTS[][/*3*/] = {
		{2500, 3500, 5000}, {2500, 3500, 5000},{2500, 3500, 5000},{2500, 3500, 5000},{2500, 3500, 5000},
		{2500, 3500, 5000},{2500, 3500, 5000},{2500, 3500, 5000},{2500, 3500, 5000},{2500, 3500, 5000},
		
		{2500, 3500, 5000},{2500, 3500, 5000},{3500, 5000, 6000},{3500, 5000, 6000},{3500, 5000, 6000},
		{3500, 5000, 6000},{7000, 8000, 9000},{7000, 8000, 9000},{7500, 8500, 9000},{7500, 8500, 9000}, };
	
	/**
	 * Each of the 20 rows holds four counts. For example, stage index 16 has the row {0, 0, 4, 0},
	 * so only its third count is nonzero.
	 */
	static final int stage_NEED_SQUARES[][/*4*/] = {
		{0,  0,  0,  0  }, {0,  0,  0,  0  }, {0,  0,  0,  0  }, {0,  0,  0,  0  }, {2,  0,  0,  0  },
		{0,  1,  0,  0  }, {0,  0,  1,  0  }, {0,  0,  0,  1  }, {1,  1,  0,  0  }, {0,  2,  0,  0  },
		
		{2,  1,  0,  0  }, {1,  1,  1,  0  }, {2,  0,  2,  0  }, {0,  1,  2,  0  }, {0,  2,  2,  0  },
		{0,  1,  3,  0  }, {0,  0,  4,  0  }, {1,  1,  3,  0  }, {0,  2,  3,  0  }, {1,  0,  4,  0  }, };
	
	//TIME_LIMIT  [秒]
	static final int stage_TIME_LIMIT_SEC[] = {
		 180,  180,  180,  180,  180,
		 180,  180,  180,  180,  180,
		 200,  200,  240,  240,  300,
		 300,  300,  300,  300,  300, };
	
	//TIME_LIMIT  [ミリ秒]
	static final int stage_TIME_LIMIT[] = {
		stage_TIME_LIMIT_SEC[0]*1000,  stage_TIME_LIMIT_SEC[1]*1000,  stage_TIME_LIMIT_SEC[2]*1000,  stage_TIME_LIMIT_SEC[3]*1000,  stage_TIME_LIMIT_SEC[4]*1000,
		stage_TIME_LIMIT_SEC[5]*1000,  stage_TIME_LIMIT_SEC[6]*1000,  stage_TIME_LIMIT_SEC[7]*1000,  stage_TIME_LIMIT_SEC[8]*1000,  stage_TIME_LIMIT_SEC[9]*1000,
		stage_TIME_LIMIT_SEC[10]*1000, stage_TIME_LIMIT_SEC[11]*1000, stage_TIME_LIMIT_SEC[12]*1000, stage_TIME_LIMIT_SEC[13]*1000, stage_TIME_LIMIT_SEC[14]*1000,
		stage_TIME_LIMIT_SEC[15]*1000, stage_TIME_LIMIT_SEC[16]*1000, stage_TIME_LIMIT_SEC[17]*1000, stage_TIME_LIMIT_SEC[18]*1000, stage_TIME_LIMIT_SEC[19]*1000, };
}
