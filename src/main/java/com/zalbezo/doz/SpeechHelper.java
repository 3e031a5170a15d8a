/*
 * Bridges speech recording, recognition and voice-clip playback to Lua callbacks. One instance,
 * built by BaseActivity.initGame, is kept in the static Instance, and the static methods act on
 * it. setSpeachAction posts codes 1, 2 and 3 to a Handler that calls start, stop or cancel on the
 * thread that built the helper. Recognized words build up in mResultText. The last result sends
 * "text|seconds" to the result callback, while volume levels and playback completion go to their
 * own callbacks, all on the GL thread. Background music is paused while recording or playing and
 * resumed afterwards only if it had been playing.
 */
package com.zalbezo.doz;

import android.annotation.SuppressLint;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.Queue;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SpeechHelper {
	// activityref
    private Cocos2dxActivity mActivity = null;
    private Toast mToast;
    private SpeechRecognizer mIat;   
    /**
     * Cleared when speech begins and appended for each result chunk, so it holds the text of the
     * current recording only.
     */
    public StringBuffer mResultText = new StringBuffer();
    /**
     * Given to the recognizer as asr_audio_path on every setParam call; getAudioPath hands this
     * same path out.
     */
    private String mAutoPath = "/sdcard/iflytek/wavaudio.pcm";
    private String mAutoEncode = "/sdcard/iflytek/wavaudio.amr";
    /**
     * Lua function handles for the volume, result and playback-complete callbacks; 0 means none is
     * registered.
     */
    private int mVolumeChangeFunc = 0;
    private int mOnResultFunc = 0;
    private int mCompleteFunc = 0;
    private long _recordStartTime = 0;
    /**
     * Recording length in whole seconds: set by stop, zeroed by cancel and appended to the result
     * string.
     */
    private int _voiceLength  = 0;
    /**
     * Shared by recording and playback: remembers whether background music was playing, so only
     * music that this class paused is resumed.
     */
    private boolean isMusicPlaying = false;
    private boolean isVoicePlaying = false;
    private Queue<String> _voicePathQueue = new LinkedList<String>();
    /**
     * Last constructed helper; every static accessor dereferences it without a null check.
     */
    public static SpeechHelper Instance = null;
    private static SpeechHandler mSpeechHandler = null;
    private static String TAG = "SpeechHelper";
    private MediaPlayer voiceMediaPlayer; // 用来播放语音
	private String mCurrentPath;
    /**
     * Action codes accepted by setSpeachAction; any other value is ignored by the handler.
     */
    private static final int SpeechStart = 1;
    private static final int SpeechStop = 2;
    private static final int SpeechCancel = 3;
    
    
	/**
	 * The recognizer is created before setParam, which writes its parameters. SpeechHandler uses
	 * the constructing thread's Looper, so queued actions later run on that thread.
	 */
	SpeechHelper(Cocos2dxActivity activity) {
        mActivity = activity;
        mIat = SpeechRecognizer.createRecognizer(mActivity, mInitListener);
        mToast = Toast.makeText(mActivity,"", Toast.LENGTH_SHORT);
        Instance = this;
        setParam();
        mSpeechHandler = new SpeechHandler(this);
        voiceMediaPlayer = null;
        mCurrentPath = null;
    }

    /**
     * Holds the helper through a weak reference, so the static handler field does not keep the
     * helper reachable.
     */
    static class SpeechHandler extends Handler
    {
    	WeakReference<SpeechHelper> mReference;
    	SpeechHandler(SpeechHelper helper)
    	{
    		mReference = new WeakReference<SpeechHelper>(helper);
    	}
    	
    	@Override
    	public void handleMessage(Message msg)
    	{
    		switch (msg.what)
    		{
    		case SpeechStart:
    			mReference.get().start();
    			break;
    		case SpeechStop:
    			mReference.get().stop();
    			break;
    		case SpeechCancel:
    			mReference.get().cancel();
    			break;
    		default:
    			break;
    		};
    		super.handleMessage(msg);
    	}
    	
    }
    

    
    /**
     * Safe to call from any thread because the Toast work is posted to the UI thread. The single
     * reused Toast means a new tip replaces the previous text.
     */
    private void showTip(final String message)
    {
    	Log.d(TAG, message);

    	mActivity.runOnUiThread(new Runnable() {
			public void run() {
		        mToast.setText(message);
		        mToast.show();
			}
		});
    }
    
    /**
     * 初始化监听。
     */
    private InitListener mInitListener = new InitListener() {

		@Override
		public void onInit(int code) {
			Log.d(TAG, "SpeechRecognizer init() code = " + code);
			// A non-zero code means the recognizer failed to initialize; success is only logged.
			if (code != 0) {
        		showTip("初始化失败,错误码："+code);
        	}		
		}
    };
    
  /**
   * Cancels any session before destroying the recognizer, and releases a player that has not
   * completed yet.
   */
  protected void destroy()
  {
	  mIat.cancel();
	  mIat.destroy();
	  if (voiceMediaPlayer != null)
		  voiceMediaPlayer.release();
  }
  	
  @SuppressLint("SdCardPath")
  public void setParam()
  {
  	mIat.setParameter("sample_rate", "8000");
  	mIat.setParameter("domain", "iat");
  	mIat.setParameter("language", "zh_cn");
  	mIat.setParameter("accent", "mandarin ");
  	mIat.setParameter("vad_bos", "4000");
  	mIat.setParameter("vad_eos", "1000");
  	mIat.setParameter("asr_ptt", "1");
  	mIat.setParameter("asr_audio_path", mAutoPath);
  }

  void start()
  {
	  // The playing state is read before pausing; reading it afterwards would always give false,
	  // and stop or cancel would never resume the music.
	  isMusicPlaying = Cocos2dxHelper.isBackgroundMusicPlaying();
      Log.d(TAG, "SpeechHelper start() code = " + isMusicPlaying);
      Cocos2dxHelper.pauseBackgroundMusic();
      setParam();
      // Cancels any session still running so startListening begins fresh. The start time is
      // recorded even when startListening returns an error.
      mIat.cancel();
      int ret = mIat.startListening(recognizerListener);	      
  	  if (ret != 0) {
  		showTip("听写失败,错误码："+ret);
  	  }
      _recordStartTime = System.currentTimeMillis();
  }
  
  void stop()
  {
	  // Dividing by 1000.0 keeps the fraction so ceil rounds up: 2300 ms gives 2.3 and then 3, and
	  // 0 ms gives 0. Integer division would truncate 2300 to 2.
	  _voiceLength = (int) Math.ceil((System.currentTimeMillis() - _recordStartTime)/1000.0);
	  mIat.stopListening();
      Log.d(TAG, "SpeechHelper start() code = " + isMusicPlaying);
	  if (isMusicPlaying)
		  Cocos2dxHelper.resumeBackgroundMusic();
  }
  
  void cancel()
  {
  	  // A cancelled recording reports length 0 if a result still arrives.
  	  _voiceLength = 0;
      mIat.cancel();
      Log.d(TAG, "SpeechHelper start() code = " + isMusicPlaying);
	  if (isMusicPlaying)
		  Cocos2dxHelper.resumeBackgroundMusic();
  }
  
    private RecognizerListener recognizerListener=new RecognizerListener() {

		@Override
		public void onBeginOfSpeech()
		{
       		mResultText.setLength(0);
		}

		@Override
		public void onError(SpeechError error)
        {
			showTip(error.getPlainDescription(true)); 
		}

		@Override
        public void onEndOfSpeech() 
		{

        }

		@Override
		public void onResult(RecognizerResult results, boolean isLast) {
			
			StringBuffer buffer = new StringBuffer();
            try {
      			// Each result is JSON whose "ws" array holds words, each with a "cw" candidate
      			// list; the first candidate's "w" text is appended. On a parse error the text
      			// gathered so far is kept, and isLast is still handled.
      			JSONTokener tokener = new JSONTokener(results.getResultString());
      			 JSONObject joResult = new JSONObject(tokener);
      			 JSONArray words = joResult.getJSONArray("ws");
                 for (int i = 0; i < words.length(); i++) {
                     // 转写结果词，默认使用第一个结果
                     JSONArray items = words.getJSONObject(i).getJSONArray("cw");
                     JSONObject candidate = items.getJSONObject(0);
                     mResultText.append(candidate.getString("w"));
                 }

      		} catch (Exception e) {
      			e.printStackTrace();
      		}
      		
			// Only the final chunk reaches Lua, as the full text plus "|" plus the seconds, for
			// example "hello|3".
			if (isLast)
			{
				mActivity.runOnGLThread(new Runnable() { 
					@Override
	   				public void run() { 
						Cocos2dxLuaJavaBridge.callLuaFunctionWithString(mOnResultFunc, mResultText.toString()+"|"+_voiceLength); 
					} }); 		
			}
		}

		@Override
		public void onVolumeChanged(int volume) {

			// The volume level is passed to Lua as a decimal string on the GL thread.
			mActivity.runOnGLThread(new Runnable() { 
				@Override
   				public void run() { 
					Cocos2dxLuaJavaBridge.callLuaFunctionWithString(mVolumeChangeFunc,  Integer.toString(volume) ); 
				} }); 		
			
		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
		}
	};
	
	/**
	 * A null path returns with no callback. Any other failure sends "" to the complete callback,
	 * while a finished clip sends its duration in milliseconds, so Lua can tell the two apart.
	 */
	public void playVoiceInternal(String pPath)
	{
		if (null == pPath)
		{
			Log.e(TAG, "playVoiceInternal pPath is null");
			return ;
		}
		// Set before the previous player is stopped, so getIsVoicePlaying reads true across the
		// switch to a new clip.
		isVoicePlaying = true;
		if (null != voiceMediaPlayer)
		{
			try{
				voiceMediaPlayer.stop();
				voiceMediaPlayer.release();
				voiceMediaPlayer = null;
			}catch (Exception e){
				isVoicePlaying = false;
				Log.e(TAG, "play voice: error state");	
    			mActivity.runOnGLThread(new Runnable() { 
    				@Override
       				public void run() { 
						Cocos2dxLuaJavaBridge.callLuaFunctionWithString(mCompleteFunc, ""); 
    				} }); 
			}
		}
		Log.e(TAG, pPath);
		voiceMediaPlayer = createMediaplayerFromAssets(pPath);
		if (null == voiceMediaPlayer)
		{
			isVoicePlaying = false;
			Log.e(TAG, "voice media player is null");
	    			mActivity.runOnGLThread(new Runnable() { 
						@Override
	       				public void run() { 
							Cocos2dxLuaJavaBridge.callLuaFunctionWithString(mCompleteFunc, ""); 
	    				} }); 
			return ;
		}
		voiceMediaPlayer.setLooping(false);
		// Read after the synchronous prepare inside createMediaplayerFromAssets, so the value is
		// valid. It is final so the completion runnable can capture it, for example sending
		// "3500".
		final int duration = voiceMediaPlayer.getDuration();
		try {
			if (Cocos2dxHelper.isBackgroundMusicPlaying())
			{
				isMusicPlaying = true;
				Cocos2dxHelper.pauseBackgroundMusic();
			}
			voiceMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				// Releases the player and clears isVoicePlaying before notifying Lua. Music is
				// resumed only if this method paused it, and the flag is reset.
				public void onCompletion(MediaPlayer mp) {
					voiceMediaPlayer.release();
					voiceMediaPlayer = null;
					isVoicePlaying = false;
					if (isMusicPlaying)
					{
						isMusicPlaying = false;
						Cocos2dxHelper.resumeBackgroundMusic();
					}
					mActivity.runOnGLThread(new Runnable() { 
						@Override
	   				public void run() { 
							Cocos2dxLuaJavaBridge.callLuaFunctionWithString(mCompleteFunc, ""+duration); 
					} }); 
				}
			});
			voiceMediaPlayer.start();
		}catch (Exception e){
			isVoicePlaying = false;
			Log.e(TAG, "play voice: error state");	
			mActivity.runOnGLThread(new Runnable() { 
				@Override
   				public void run() { 
					Cocos2dxLuaJavaBridge.callLuaFunctionWithString(mCompleteFunc, ""); 
				} }); 
		}
	}
	
		/**
		 * A path starting with "/" is read as a file, such as "/sdcard/x.pcm"; anything else is
		 * opened from the APK assets, such as "voice/a.mp3". Any failure releases the player and
		 * returns null.
		 */
		private MediaPlayer createMediaplayerFromAssets(String pPath) 
		{ 
			
			MediaPlayer mediaPlayer = new MediaPlayer(); 
			try {
				if (pPath.startsWith("/"))
				{
					mediaPlayer.setDataSource(pPath);
				}
				else
				{
					AssetFileDescriptor assetFileDescritor = mActivity.getAssets().openFd(pPath); 
					mediaPlayer.setDataSource(assetFileDescritor.getFileDescriptor(), assetFileDescritor.getStartOffset(), assetFileDescritor.getLength()); 
					assetFileDescritor.close();
				}
				mediaPlayer.prepare();  
	
				mediaPlayer.setVolume(1.0f, 1.0f); 
			}
			catch (Exception e) { 
				mediaPlayer.release();
				mediaPlayer = null; 
			} 
			
			return mediaPlayer; 
		}
    
    /**
     * Releases the previously registered Lua handle before storing the new one, so the old
     * function is not left registered. The two setters below follow the same pattern.
     */
    public static void setVolumeFunc(int luaCallbackFunction)
    {
    	if (Instance.mVolumeChangeFunc != 0)
    	{
    		Cocos2dxLuaJavaBridge.releaseLuaFunction(Instance.mVolumeChangeFunc);
    	}
    	
    	Instance.mVolumeChangeFunc = luaCallbackFunction;
    }
    public static void setResultFunc(int luaCallbackFunction)
    {
    	if (Instance.mOnResultFunc != 0)
    	{
    		Cocos2dxLuaJavaBridge.releaseLuaFunction(Instance.mOnResultFunc);
    	}
    	
    	Instance.mOnResultFunc = luaCallbackFunction;
    }
    public static void setCompleteFunc(int luaCallbackFunction)
    {
    	if (Instance.mCompleteFunc != 0)
    	{
    		Cocos2dxLuaJavaBridge.releaseLuaFunction(Instance.mCompleteFunc);
    	}
    	
    	Instance.mCompleteFunc = luaCallbackFunction;
    }
    
    
    public static void playVoice(String pPath)
    {
    	Instance.playVoiceInternal(pPath);
    }
    
    public static String getResultText()
    {
    	return Instance.mResultText.toString();
    }
    public static String getAudioPath()
    {
    	return Instance.mAutoPath;
    }
    /**
     * True from the start of playVoiceInternal until completion or a failure clears it.
     */
    public static boolean getIsVoicePlaying()
    {
    	return Instance.isVoicePlaying;
    }
    
    /**
     * Posts the action to SpeechHandler, so the caller's thread never calls the recognizer
     * directly; 1 starts, 2 stops and 3 cancels the recording.
     */
    public static void setSpeachAction(int action)
    {
    	Message msg = new Message();
    	msg.what = action;
    	mSpeechHandler.sendMessage(msg);
    }
    
    
    
}
