/*
 * Holds app-wide strings and numbers as public static fields: storage directories, a server base
 * address and relative paths, file extensions, the SharedPreferences file name, key names, action
 * and extra names, and default limits. Every field except wordsRootDir is non-final, so any code
 * can reassign it at runtime; CommonUtils.toggleServerIp does so for serverUrl. wordsRootDir is
 * fixed once, from the external storage directory, when the class is first loaded.
 */
package com.dormerel.pephelp.common;

import android.os.Environment;

public final class Constants {


	public static String unsetPath;
	// 单词本路径
	public static final String wordsRootDir = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/wordspephelp";
	/**
	 * This field and the other directory fields through backupDir, plus unsetPath, start as null
	 * and must be assigned before use; DbInitializer builds its database path from backupDir.
	 */
	public static String speakCacheDir;
	public static String bookCacheDir;
	public static String listenCacheDir;
	public static String examCacheDir;
	
	public static String njbCacheDir;
	public static String wysCacheDir;
	
	public static String jtbCacheDir;
	public static String yiqiRjbCacheDir;
	public static String yiqiWysCacheDir;
	public static String jjbCacheDir;
	public static String hjbCacheDir;
	
	public static String dataDir;
	
	public static String imageDir;
	
	public static String backupDir;
	
	// 服务器路径
	public static String serverUrl = "http://203.0.113.1:8080";
	
	/**
	 * These relative paths each begin with '/' and hold no host part.
	 */
	public static String speakPath = "/englishpep/speak";
	public static String storyPath = "/englishpep/story";
	public static String book2012Path = "/englishpep/book2012";
	public static String book2014Path = "/englishpep/book2014";
	public static String listenPath = "/englishpep/listen";
	public static String examWordPath = "/englishpep/examword";
	
	public static String njbPath = "/englishpep/njb";
	public static String wysPath = "/englishpep/wys";
	
	public static String jtbPath = "/englishpep/jtb";
	public static String yiqiRjbPath = "/englishpep/yiqi_rjb";
	public static String yiqiWysPath = "/englishpep/yiqi_wys";
	public static String jjbPath = "/englishpep/jjb";
	public static String hjbPath = "/englishpep/hjb";
	
	// 生词本数据
	public static String wordsPrefName = "words_pref_name";
	// 扩展名
	public static String txtExtension = ".txt";
	public static String mp3Extension = ".mp3";
	
	public static String emptyString = "";
	
	// 配置
	public static String prefFileName = "english_pep_help_pref";
	
	public static String rootPathKey = "rootpath_new";
	public static String downloadCountSpeakKey = "downloadcount_speak";
	public static String downloadCountBookKey = "downloadcount_book";
	public static String downloadCountListenKey = "downloadcount_listen";
	public static String downloadCountStoryKey = "downloadcount_story";
	public static String downloadCountExamWordKey = "downloadcount_examword";
	public static String updateVersionKey = "update_version03";
	public static String updateBookVersionKey = "update_book_version";
	public static String downloadCountBookOtherKey = "downloadcount_book_other";
	public static String bookVersionKey = "book_version";
	
	public static String newWordHasDataKey = "neweord_havedata";
	public static String moveNewTagKey = "move_new_tag";
	
	public static String addErrorKey = "add_error";
	public static String recycleRemoveKey = "recycle_remove";
	public static String errorRemoveKey = "error_remove";
	//是否显示积分面板
	public static String showPointsLayoutKey = "show_points_layout";
	//是否付费用户
	public static String payLargeUserKey = "pay_large_user";
	
	/**
	 * The play-style defaults and the item limits below are mutable ints, so a value changed at
	 * runtime applies to every later reader in the process.
	 */
	public static int defaultSpeakStyle = 4; // 默认播放方式
	public static int defaultBookStyle = 6;
	public static int defaultListenStyle = 6;
	public static int defaultStoryStyle = 4;
	public static int defaultExamStyle = 4;
	
	public static int maxRecentItems = 20; // 最近文章最大个数
	public static int maxHistoryItems = 10; // 历史记录最大个数
	public static int maxFavoriteItems = 10; // 收藏文章最大个数

	public static String textFontKey = "textfont"; // 课文字体
	public static String textSizeKey = "textsize02"; // 课文字号
	
	public static String playStyleWordKey = "playStyle_word"; // 听说背记版本的播放方式
	public static String playStyleBookKey = "playStyle_book"; // 课文朗读版本的播放方式
	
	public static String firstOpenStartKey = "firstopenstart12"; //第一次打开app
	
	public static String fiveSixXiaKey = "fivesixxia";
	
	//听说读写首次播放标志
	public static String firstOpenPlaySpeakKey = "firstopenplay_speak";
	//课文朗读首次播放标志
	public static String firstOpenPlayBookKey = "firstopenplay_book";
	public static String onlyWordNjbKey = "only_word_njb";
	public static String onlyWordWysKey = "only_word_wys";
	
	//是否控制切换模式的点按键
	public static String controlChangeClickKey = "control_change_click";
	
	//是否展示音标引导
	public static String firstOpenPlayYinbiaoKey = "firstopenplay_yinbiao";
	//第一次有生词的时候消息提示
	public static String firstNewWordHasDataKey = "firstnewwordhavedata";
	
	public static String clickItemPlayerAction = "click.item.player";
	public static String clickPauseAction = "click.pause";
	public static String clickPlayerAction = "click.player";

	public static String mediaCurAction = "media.cur";	
	public static String changeSourceAction = "btn.change.source";
	
	public static String completeStartServiceAction = "complete.start.service";
	public static String completeMediaPlayAction = "complete.mediaplay";
	
	//点击分享拿积分的广播
	public static String clickShareLPointsAction = "click.share.points";
		
	// 传递的参数
	public static String dataSourceExtra = "dataSource";
	public static String mediaCurPositionExtra = "mediaCurPosition";
	
	public static String clickPlayTimeExtra = "clickPlayTime";	// 用户点击播放按钮的时间
	public static String termIndexExtra = "termIndex";
	public static String termNameExtra = "termName";

	public static String unitIndexExtra = "unitIndex";
	public static String unitNameExtra = "unitName";

	public static String termTagExtra = "termTag";
	public static String rawIdExtra = "rawId";
	
	public static String filePathExtra = "filePath";

	public static String termAddValueExtra = "termAddValue";

	//单元选择列表位置
	public static String unitListPosExtra = "unitlistpos";

}
