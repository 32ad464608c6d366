/*
 * Bridges the game's native side and the Android layer for the kakao channel. kkRecvMsg takes a
 * user-defined message carrying an event name and JSON text, and kkMsgCenter routes it by event
 * and by its kakao_Param_Type value to one of several targets: download setup, role data stored in
 * KakaoDataCenter, progress tracking, a blocked-input list, or replies sent back through
 * NoticeGame. A single lazily created instance holds the current Activity. Dialogs, toasts, screen
 * size, preferences and image saving all depend on that Activity, so setCurActivity must run
 * before any of them. Static helpers handle file copying and deletion, image download and PNG
 * saving, and shutdown, which finishes every registered activity and kills the process.
 */
package proj.unions.kakao;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import proj.core.GameApplication;
import proj.download.GameResDownload;
import proj.net.DownloadChecker;
import proj.syjt.GameActivity;
import proj.syjt.VerifyActivity;
import proj.unions.ThirdMrg;
import proj.unions.general.GameView;
import proj.unions.general.L;
import proj.unions.general.NoticeGame;
import proj.unions.third.ThirdConstDefine;
import proj.util.Util;
import proj.util.I18n;
import proj.util.UnzipChecker;

public class KK {
	private static final String KEY_EVENTTYPE = "KEY_EVENTTYPE";
	private static final String KEY_EVENTTYPE_ARG = "KEY_EVENTTYPE_ARG";
	private static final String KEY_SERVERID = "KEY_SERVERID";
	private static final String KEY_ROLEID = "KEY_ROLEID";
	private static final String KEY_ROLENAME = "KEY_ROLENAME";
	private static final String KEY_ROLELV = "KEY_ROLELV";
	private static final String KEY_CLIENTUUID = "KEY_CLIENTUUID";
	
	/**
	 * kkRecvMsg acts only on this message id and returns false for any other.
	 */
	public static final int MSG_NOTICE_USER_DEFINED = 10010;
	private static final String KAKAO = "kakao";
	
	//--------------------------INPUT-------------------------------
	private static final String KAKAO_MSGBEGIN = "kakao_MsgBegin";
    /**
     * Key for the payload string of most incoming events. The same string is also written as the
     * kakao_Param_Type value of outgoing replies.
     */
    private static final String KAKAO_MSGDATA = "kakao_MsgData";
    private static final String KAKAO_MSGEND = "kakao_MsgEnd";
    /**
     * Every branch of kkMsgCenter except the test event reads this key. If the key is absent,
     * getString throws and the event is dropped by the outer catch.
     */
    private static final String KAKAO_PARAM_TYPE = "kakao_Param_Type";
    private static final String KAKAO_RECORDGAMEPROCESS = "kakao_RecordGameProcess";
    private static final String KAKAO_MYACCOUNTINFO = "kakao_MyAccountInfo";
    private static final String KAKAO_SET_DOWNLOAD_URL = "kakao_Set_Download_Url";
    private static final String KAKAO_DOWNLOAD_PNG_FILE = "kakao_Download_Png_File";
    private static final String KAKAO_DOWNLOAD_PNG_FILE_FOR_VIP = "kakao_Download_Png_File_For_VIP";
    private static final String KAKAO_SHIELDINGWORDS = "kakao_ShieldingWords";
    private static final String KAKAO_REQUEST_IP_PORT = "kakao_Request_IP_Port";
    private static final String KAKAO_THIRD_NEED_INFO = "kakao_Third_Need_Info";
    private static final String KAKAO_PRINT = "kakao_Print";
    private static final String KAKAO_TEST = "kakao_Test";
    
    //--------------------------OUT PUT-------------------------------
    private static final String KAKAO_SET_IP_PORT = "kakao_Set_IP_Port";
    private static final String KAKAO_PLATFORMDIALOG = "kakao_PlatformDialog";
    private static final String KAKAO_RESETGAME_TOLOGIN = "kakao_ResetGame_ToLogin";
    private static final String KAKAO_CMD = "kakao_CMD";
    
    
    //--------------------------PARAMETERS-------------------------------
    private static final String KAKAO_REQUESTDATA = "kakao_RequestData";
    private static final String KAKAO_EXECUTE = "kakao_Execute";
    private static final String KAKAO_RESPONSEDATA = "kakao_ResponseData";
    private static final String KAKAO_STATUS_CODE = "kakao_Status_Code";
    private static final String KAKAO_STATUS_DETAILMSG = "kakao_Status_DetailMsg";
    private static final String KAKAO_STATUS_SUCCESSFUL = "kakao_Status_Successful";
    private static final String KAKAO_STATUS_FAILURE = "kakao_Status_Failure";
    private static final String KAKAO_DATA_KKID = "kakao_Data_kkId";
    private static final String KAKAO_DATA_GAMEVERSION = "kakao_Data_GameVersion";
    private static final String KAKAO_DATA_GAMEUNIONNAME = "kakao_Data_GameUnionName";
    private static final String KAKAO_DATA_IP = "kakao_Data_IP";
    private static final String KAKAO_DATA_PORT = "kakao_Data_Port";
    private static final String KAKAO_DATA_DIALOG_TITLE = "kakao_Data_Dialog_Title";
    private static final String KAKAO_DATA_DIALOG_CONTENT = "kakao_Data_Dialog_Content";
    private static final String KAKAO_INITDATA = "kakao_InitData";
    private static final String KAKAO_THIRD_DATA_SERVER_ID = "kakao_Third_Data_Server_ID";
    private static final String KAKAO_THIRD_DATA_SERVER_NAME = "kakao_Third_Data_Server_Name";
    private static final String KAKAO_THIRD_DATA_ROLE_ID = "kakao_Third_Data_Role_ID";
    private static final String KAKAO_THIRD_DATA_ROLE_NAME = "kakao_Third_Data_Role_Name";
    private static final String KAKAO_THIRD_DATA_ROLE_LV = "kakao_Third_Data_Role_LV";
    private static final String KAKAO_THIRD_DATA_ROLE_VIP_LV = "kakao_Third_Data_Role_VIP_LV";
    private static final String KAKAO_THIRD_DATA_ROLE_GUILDS = "kakao_Third_Data_Role_Guilds";
    private static final String KAKAO_THIRD_DATA_ROLE_GAMEMONEY = "kakao_Third_Data_Role_GameMoney";
    private static final String KAKAO_THIRD_DATA_ROLE_GENERALMONEY = "kakao_Third_Data_Role_GeneralMoney";
    private static final String KAKAO_THIRD_DATA_EXTRA_INFO = "kakao_Third_Data_Extra_Info";
    
    /**
     * Current activity used by the UI, preference, screen-size and image-scaling calls. It stays
     * null until setCurActivity runs.
     */
    private Activity mActivity = null;
    /**
     * Backing field for getInstance, created on first call.
     */
    private static KK mkk = null;
    /**
     * -1 means the screen has not been measured yet. getWidth and getHeight fill both values on
     * first use and keep them for the process lifetime.
     */
    private static int mWidth = -1;
    private static int mHeight = -1;
        
    private static boolean InputContentInitFlag = false;
    /**
     * Static list of input strings that checkInputContent blanks out until the play-game progress
     * node is recorded. It is filled only by the shielding-words event.
     */
    private static List<String> mInputContentLists = new ArrayList<String>();
    
    /**
     * Every activity ever passed to setCurActivity, without duplicates. releaseGameRes finishes
     * them all.
     */
    private static List<Activity> mActivityLists = new ArrayList<Activity>();
    
    /**
     * Makes the activity current and registers it once for finishAllActivity. Calling it again
     * with an already listed activity only changes the current one.
     */
    public void setCurActivity(Activity tpActivity){
    	mActivity = tpActivity;
    	if(!isExistActivity(tpActivity))mActivityLists.add(tpActivity);
    }
    
    /**
     * Compares by reference, so two distinct activity objects are always kept as separate entries.
     */
    private boolean isExistActivity(Activity tpActivity){
    	for(int i=0;i<mActivityLists.size();i++){
    		if(tpActivity==mActivityLists.get(i))return true;
    	}
    	return false;
    }
    
    public Activity getCurActivity(){
    	return mActivity;
    }
    
    public boolean kkRecvMsg(int msg, String[] args) {
		// Any message with this id is reported as handled, even when args does not have two entries
		// or the JSON does not parse. Other ids return false. args must not be null.
		if( msg == MSG_NOTICE_USER_DEFINED ) {//自定义kakao消息入口.
			if (args.length == 2) {
				try {
					// args[0] is the event name and args[1] is JSON text, e.g.
					// {"kakao_Param_Type":"kakao_Execute","kakao_MsgData":"..."}.
					kkMsgCenter(args[0],new JSONObject(args[1]));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return true;
			}
			return true;
		}
		return false;
	}
    
    /**
     * Routes on the event name first, then acts only if kakao_Param_Type matches the one subtype
     * that event expects; any other subtype is silently ignored. Any exception thrown while
     * handling an event is printed and logged here, so a bad event never reaches the caller.
     */
    public void kkMsgCenter(String eventType,JSONObject param){
		try {
			if(eventType.equals(KAKAO_MYACCOUNTINFO)){
				if(param.getString(KAKAO_PARAM_TYPE).equals(KAKAO_REQUESTDATA)){
					sendMyInfoToCpp();
				}
			}else if(eventType.equals(KAKAO_RECORDGAMEPROCESS)){
				if(param.getString(KAKAO_PARAM_TYPE).equals(KAKAO_EXECUTE)){
					recordGameProcess(param);
				}
			}else if(eventType.equals(KAKAO_SET_DOWNLOAD_URL)){
				if(param.getString(KAKAO_PARAM_TYPE).equals(KAKAO_EXECUTE)){
					String url = param.getString(KAKAO_MSGDATA);
					// An empty URL is ignored, leaving the downloader's previous URL in place.
					if(!url.equals("")){
						GameResDownload.getInstance().setURL(url);
					}
				}
			}else if(eventType.equals(KAKAO_DOWNLOAD_PNG_FILE)){
				if(param.getString(KAKAO_PARAM_TYPE).equals(KAKAO_EXECUTE)){
					// Groups are separated by "<->" and fields within a group by "#". For example,
					// "a#b#c<->d#e" calls recvFileName with [a, b] and "c", then with [d] and "e".
					String[] allData = param.getString(KAKAO_MSGDATA).split("<->");
					L.d("AllData len:"+allData.length);
					for(int k=0;k<allData.length;k++){
						String[] data = allData[k].split("#");
						// split always returns at least one element, so each group is passed on. A
						// group with one field gives an empty list plus that field as the last
						// argument.
						if(data.length>=1){
							List<String> listData = new ArrayList<String>();
							for(int i=0;i<data.length-1;i++){
								listData.add(data[i]);
							}
							GameResDownload.getInstance().recvFileName(listData, data[data.length-1]);
						}
					}
				}
			}else if(eventType.equals(KAKAO_DOWNLOAD_PNG_FILE_FOR_VIP)){
				if(param.getString(KAKAO_PARAM_TYPE).equals(KAKAO_EXECUTE)){
					// The expected layout is names, then a number, then a final value. For
					// example, "a#b#5#f" gives [a, b], "f" and 5. With fewer than two fields the
					// index data.length-2 is out of range, and a non-numeric second-to-last field
					// fails in parseInt; both exceptions end in the outer catch.
					String[] data = param.getString(KAKAO_MSGDATA).split("#");
					if(data.length>=1){
						List<String> listData = new ArrayList<String>();
						for(int i=0;i<data.length-2;i++){
							listData.add(data[i]);
						}
						GameResDownload.getInstance().recvFileNameForVIP(listData, data[data.length-1],Integer.parseInt(data[data.length-2]));
					}
				}
			}else if(eventType.equals(KAKAO_SHIELDINGWORDS)){
				if(param.getString(KAKAO_PARAM_TYPE).equals(KAKAO_EXECUTE)){
					String content = param.getString(KAKAO_MSGDATA);
					boolean flag = false;
					// Matching uses equals, so entries must match exactly, including case.
					for(int i=0;i<mInputContentLists.size();i++){
						if(mInputContentLists.get(i).equals(content)){
							flag = true;
							break;
						}
					}
					if(flag)return;//已在列表中，不再重复添加.
					// The list only grows; no method here removes entries.
					mInputContentLists.add(content);
				}
			}else if(eventType.equals(KAKAO_REQUEST_IP_PORT)){
				if(param.getString(KAKAO_PARAM_TYPE).equals(KAKAO_REQUESTDATA)){
					// Only the first connection address and port, at index 0, are sent back.
					sendIPAndPort(GameApplication.getConnectIP(0), GameApplication.getConnectPort(0));
				}
			}else if(eventType.equals(KAKAO_THIRD_NEED_INFO)){
				if(param.getString(KAKAO_PARAM_TYPE).equals(KAKAO_EXECUTE)){
					// All ten values are read before any is stored. A single missing key therefore
					// throws before KakaoDataCenter changes, which keeps the role data consistent.
					String serverID = param.getString(KAKAO_THIRD_DATA_SERVER_ID);
					String serverName = param.getString(KAKAO_THIRD_DATA_SERVER_NAME);
					String roleID = param.getString(KAKAO_THIRD_DATA_ROLE_ID);
					String roleName = param.getString(KAKAO_THIRD_DATA_ROLE_NAME);
					String roleLV = param.getString(KAKAO_THIRD_DATA_ROLE_LV);
					String roleVIPLV = param.getString(KAKAO_THIRD_DATA_ROLE_VIP_LV);
					String roleGuilds = param.getString(KAKAO_THIRD_DATA_ROLE_GUILDS);
					String roleGameMoney = param.getString(KAKAO_THIRD_DATA_ROLE_GAMEMONEY);
					String roleGeneralMoney = param.getString(KAKAO_THIRD_DATA_ROLE_GENERALMONEY);
					String customInfo = param.getString(KAKAO_THIRD_DATA_EXTRA_INFO);

					KakaoDataCenter.setGameServerId(serverID);
					KakaoDataCenter.setGameServerName(serverName);
					KakaoDataCenter.setGameRoleUUId(roleID);
					KakaoDataCenter.setGameRoleName(roleName);
					KakaoDataCenter.setGameRoleLv(roleLV);
					KakaoDataCenter.setGameRoleVIPLv(roleVIPLV);
					KakaoDataCenter.setGameRoleGuilds(roleGuilds);
					KakaoDataCenter.setGameRoleGameMoney(roleGameMoney);
					KakaoDataCenter.setGameRoleGeneralMoney(roleGeneralMoney);
					KakaoDataCenter.setGameCustomInfo(customInfo);
					
					// Passes a snapshot of the values just stored to the third-party manager.
					ThirdMrg.getInstance().onRecvGameDataInfo(getGameDataPackage());
				}
			}else if(eventType.equals(KAKAO_PRINT)){
				if(param.getString(KAKAO_PARAM_TYPE).equals(KAKAO_EXECUTE)){
					String content = param.getString(KAKAO_MSGDATA);
					L.d(content);
				}
			}else if(eventType.equals(KAKAO_TEST)){
				// Only logs; the parameter object is not read for this event.
				L.d("KAKAO_TEST....");
			}
		} catch (Exception e) {
			e.printStackTrace();
			L.d("KK "+e.getMessage());
		}
    }
    
    /**
     * Replies to the account-info request under the same event name with the third-party user id,
     * game version and union name. Any failure building or sending the reply is swallowed without
     * a log.
     */
    private void sendMyInfoToCpp(){
    	try {
        	JSONObject tp = new JSONObject();
			tp.put(KAKAO_PARAM_TYPE, KAKAO_MSGDATA);
			tp.put(KAKAO_DATA_KKID, KakaoDataCenter.getThirdUserId());
			tp.put(KAKAO_DATA_GAMEVERSION, KakaoDataCenter.getGameVersion(mActivity));
			tp.put(KAKAO_DATA_GAMEUNIONNAME, KakaoDataCenter.getGameUnionName());
			
			NoticeGame.sendMsgToGame(KAKAO_MYACCOUNTINFO,tp.toString());

    	} catch (Exception e) {
 
		}
    }
    
    /**
     * Posts the toast to the UI thread so it can be called from any thread. It does nothing when
     * no activity has been set.
     */
    public void showTips(final String tips){
		if(mActivity!=null){
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(mActivity, tips, Toast.LENGTH_LONG).show();
				}
			});
		}
    }
	
	/**
	 * Needs both the title and content keys. If either is missing, the exception is printed and no
	 * dialog is shown.
	 */
	public void showDialog(JSONObject json){
		try {
			String title = json.getString(KAKAO_DATA_DIALOG_TITLE);
			String content = json.getString(KAKAO_DATA_DIALOG_CONTENT);
			showDialog(title,content);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Skipped when there is no activity or the activity is finishing. The confirm button has no
	 * listener, so pressing it only dismisses the dialog. Prefixing "" makes a null content show
	 * as the text "null".
	 */
	public void showDialog(String title, String content) {
		if(mActivity!=null&&!mActivity.isFinishing()){
			new AlertDialog.Builder(mActivity)
			.setTitle(title)
			.setMessage(""+content)
			.setPositiveButton(I18n.getText("confirm_dialog_positive"), null)
			.create()
			.show();
		}
	}
    
	/**
	 * Records the node number from kakao_MsgData and notifies the third-party manager only the
	 * first time that node is seen. A non-numeric value throws NumberFormatException, which this
	 * catch does not handle; when called through kkMsgCenter, its outer catch absorbs it.
	 */
	public void recordGameProcess(JSONObject json){
		try {
			String gameNodeName =json.getString(KAKAO_MSGDATA);
			L.d("gameNodeName:"+gameNodeName);
			KakaoDataCenter.recordGameProcessNodes(Integer.valueOf(gameNodeName));
			// The count is 1 right after the first recording, so repeated reports of the same node
			// do not produce repeat notices.
			if(KakaoDataCenter.getNumOnGameProcessNodes(Integer.parseInt(gameNodeName))==1)
			ThirdMrg.getInstance().onGameProcessNotice(Integer.parseInt(gameNodeName),getGameDataPackage());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sends the address to the game as kakao_Set_IP_Port, with the port as a JSON number. Failures
	 * are swallowed.
	 */
	public void sendIPAndPort(String IP,int port){
    	try {
        	JSONObject tp = new JSONObject();
			tp.put(KAKAO_PARAM_TYPE, KAKAO_MSGDATA);
			tp.put(KAKAO_DATA_IP, IP);
			tp.put(KAKAO_DATA_PORT, port);
			
			NoticeGame.sendMsgToGame(KAKAO_SET_IP_PORT,tp.toString());
			
    	} catch (Exception e) {
 
		}
	}
	
	/**
	 * Sends an execute-type message that carries no data beyond its type.
	 */
	public void resetGameToLogin(){
    	try {
        	JSONObject tp = new JSONObject();
			tp.put(KAKAO_PARAM_TYPE, KAKAO_EXECUTE);
			
			NoticeGame.sendMsgToGame(KAKAO_RESETGAME_TOLOGIN,tp.toString());
			
    	} catch (Exception e) {
 
		}
	}
	
	/**
	 * Unlike the other outgoing messages, this payload carries no kakao_Param_Type, only the
	 * command under kakao_MsgData.
	 */
	public void sendCMD(String cmd){
	    JSONObject tp = new JSONObject();

	    try {
			tp.put(KAKAO_MSGDATA, cmd);
		    NoticeGame.sendMsgToGame(KAKAO_CMD,tp.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * For example, with "hi" in the list and the node not yet recorded, "hi" returns "" and
	 * "hello" returns unchanged. Once the node is recorded, every input returns unchanged.
	 */
	public String checkInputContent(String content){
		//记录游戏进程节点4之前，屏蔽列表中的内容.
		boolean inputFlag = KakaoDataCenter.isExistOnGameProcessNodes(KakaoDataCenter.PROCESS_PLAYGAME);
		if(!inputFlag){
			for(String item:mInputContentLists){
				if(item.equals(content)){
					content = "";
					break;
				}
			}
		}
		return content;
	}
	
	/**
	 * Lazily creates the shared instance. All instance state except mActivity is static anyway.
	 */
	public static KK getInstance(){
		if(mkk==null){
			mkk = new KK();
		}
		return mkk;
	}
	
	/**
	 * Copies the ten role and server fields from KakaoDataCenter into a new package, so later
	 * changes to the stored values do not alter packages already handed out.
	 */
	private KakaoDataCenter.GameDataPackage getGameDataPackage(){
		KakaoDataCenter.GameDataPackage data = new KakaoDataCenter.GameDataPackage();
		data.gServerId = KakaoDataCenter.getGameServerId();
		data.gServerName = KakaoDataCenter.getGameServerName();
		data.gRoleUUId = KakaoDataCenter.getGameRoleUUId();
		data.gRoleName = KakaoDataCenter.getGameRoleName();
		data.gRoleLv = KakaoDataCenter.getGameRoleLv();
		data.gRoleVIPLv = KakaoDataCenter.getGameRoleVIPLv();
		data.gRoleGuilds = KakaoDataCenter.getGameRoleGuilds();
		data.gRoleGameMoney = KakaoDataCenter.getGameRoleGameMoney();
		data.gRoleGeneralMoney = KakaoDataCenter.getGameRoleGeneralMoney();
		data.gCustomInfo = KakaoDataCenter.getGameCustomInfo();
		return data;
	}
	
	/**
	 * Requires mActivity to be set. The pixel size comes from the activity's resources at the
	 * moment of the call.
	 */
	private void getScreenParameters(){
		DisplayMetrics dm = mActivity.getResources().getDisplayMetrics();
		mWidth = dm.widthPixels;
		mHeight = dm.heightPixels;
		L.d("---->Width:"+mWidth+"  Height:"+mHeight);
	}
	
	/**
	 * First call measures the screen; later calls return the cached value even if the display
	 * changes.
	 */
	public int getWidth(){
		if(mWidth<0)getScreenParameters();
		return mWidth;
	}
	
	public int getHeight(){
		if(mHeight<0)getScreenParameters();
		return mHeight;
	}
	
    /**
     * Falls back to a fixed string when the package lookup fails.
     */
    public static String getVersionName(Context context){
        String versionName;
        try {
            // ---get the package info---
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            versionName = "1.02.00?";
        }
        return versionName;
    }
	
    /**
     * Returns the numeric version code as text, or a fixed fallback string if the lookup fails.
     */
    public static String getVersionCode(Context context){
        String versionCode ;
        try {
            // ---get the package info---
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionCode = String.valueOf(pi.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            versionCode = "10200?";
        }
        return versionCode;
    }
    
    /**
     * Requires mActivity to be set. Returns whatever TelephonyManager.getDeviceId reports, which
     * may be null.
     */
    public String getPhoneImei(){
	    TelephonyManager telephonyManager = (TelephonyManager)mActivity.getSystemService(Context.TELEPHONY_SERVICE);
	    String imei = telephonyManager.getDeviceId();
	    return imei;
    }
    
    /**
     * Turns on the drawing cache of the window's root view and wraps the cached bitmap in a
     * Drawable. The cache stays enabled after the call.
     */
    public Drawable getCurPhoneScreen(Activity tpActivity){
	    DisplayMetrics dm = tpActivity.getResources().getDisplayMetrics();
        //获取当前屏幕的大小
        int width = dm.widthPixels;    
        int height = dm.heightPixels;    
        //生成相同大小的图片
        Bitmap temBitmap = Bitmap.createBitmap( width , height, Bitmap.Config.ARGB_8888 );
        //找到当前页面的根布局
        View  view = tpActivity.getWindow().getDecorView();
        //设置缓存
         view.setDrawingCacheEnabled(true);
        //从缓存中获取当前屏幕的图片
        Bitmap bitmap = view.getDrawingCache();
        Drawable tpDrawable = new BitmapDrawable(bitmap);
        return tpDrawable;
    }
    
    /**
     * All three preference helpers use the same private preferences file of the current activity.
     * The key is removed and committed first, then the new value is written with a second
     * synchronous commit.
     */
    public void writeLocalFile(String key,String value){ 
    	SharedPreferences sp = mActivity.getSharedPreferences("", Context.MODE_PRIVATE);
    	sp.edit().remove(key).commit();
    	SharedPreferences.Editor editor = sp.edit();
    	editor.putString(key, value);
    	editor.commit();
	}
	
	/**
	 * Returns "" when the key has never been written or was removed.
	 */
	public String readLocalFile(String key){
		SharedPreferences sp = mActivity.getSharedPreferences("", Context.MODE_PRIVATE);
	    String res =sp.getString(key, "");
	    return res;
	}
	
	public void removeLocalFile(String key){ 
    	SharedPreferences sp = mActivity.getSharedPreferences("", Context.MODE_PRIVATE);
    	sp.edit().remove(key).commit();
	}
    
    /**
     * Recurses up the parent chain first, so missing ancestor directories exist before the last
     * element is handled. An IOException is logged with the file name instead of being thrown.
     */
    public static void createFile(File file){
        try
        {
            if(!file.getParentFile().exists())createFile(file.getParentFile());
            if(file.isFile())
            {
                if(!file.exists())file.createNewFile();
            }
            else
            {
                if(!file.exists())file.mkdir();
            }
         }catch(IOException e){e.printStackTrace();L.d("createFile is Error:"+file.getName());}
    }
    
    /**
     * Deletes depth first, since a directory can only be deleted once it is empty. A path that is
     * neither a file nor a directory, such as one that does not exist, is left alone.
     */
    public static void deleteFile(File file){
        if(file.isFile())file.delete();
        else if(file.isDirectory())
        {
            File[] childFiles = file.listFiles();
            if(childFiles == null || childFiles.length == 0){file.delete();return;}
            for(int i = 0; i < childFiles.length; i++)deleteFile(childFiles[i]);
            file.delete();
        }
    }
    
    /**
     * Copies only when the source is an existing regular file and the target is not a directory.
     * Returns true only when the stream copy completes.
     */
    public static boolean copyFile(File srcFile, File targetFile){
    	boolean result = false;
    	if(srcFile.exists()&&!srcFile.isDirectory()&&!targetFile.isDirectory()){
    		try{
    			// An existing target is recreated empty before the copy opens it for writing.
    			if(targetFile.exists()){
    				targetFile.delete();
    				targetFile.createNewFile();
    			}
    		}catch(IOException e1){
    			e1.printStackTrace();
    		}
    		try(FileInputStream in = new FileInputStream(srcFile);
    		    FileOutputStream out = new FileOutputStream(targetFile)){
    		    Util.copy(in, out);
    		    result = true;
    		}catch(IOException e){
                e.printStackTrace();
            }
    	}
        return result;
    }
    
    /**
     * Opens the asset by name and overwrites the target if it exists. A missing asset throws
     * IOException, which is printed, and the method returns false.
     */
    public static boolean copyFileFromAssets(Activity tpActivity,String srcName, File targetFile){
    	boolean result = false;
    	if(!targetFile.isDirectory()){
    		try (InputStream in = tpActivity.getAssets().open(srcName)) {
    		if(in==null)return false;
			else{
				if(targetFile.exists()){
    				targetFile.delete();
    			}
				try (FileOutputStream out = new FileOutputStream(targetFile)) {
					Util.copy(in, out);
				}
				result = true;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
    	}
        return result;
    }
    
    /**
     * Reads until end of stream and decodes the bytes with the platform default charset. On an
     * IOException the text read so far is returned, and the streams are then left unclosed.
     */
    public static String readTextFile(InputStream inputStream) {
    	ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int len;
        try {
            while ((len = inputStream.read(buf)) != -1) {
                outputStream.write(buf, 0, len);
            }
            outputStream.close();
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return outputStream.toString();
    }
    
    /**
     * Only when the file already exists under the album path, posts message 1001 with arg1 set to
     * dataType as an int and obj set to kkId, "##", then the full path. For example, kkId "7" and
     * file "p.png" give "7##" followed by the album path and "p.png".
     */
    public void checkNetPictureAtSDCard(Handler tpHandler,String kkId,String dataType,String fileName){
    	File dirFile = new File(ThirdConstDefine.albumPath+fileName);   //打开album下面的文件
        if (dirFile.exists()) {
        	Message tpMsg = new Message();
        	tpMsg.what = 1001;
        	// dataType must be decimal text, otherwise NumberFormatException propagates to the
        	// caller.
        	tpMsg.arg1 = Integer.valueOf(dataType);
    		tpMsg.obj = kkId+"##"+ThirdConstDefine.albumPath+fileName;
    		if(tpHandler!=null)tpHandler.sendMessage(tpMsg);
        } 
    }
    
    /**
     * Downloads the image, scales it with GameView.getNewBitmap at 64 by 64, saves it as PNG under
     * the album path, and once it is saved posts the same 1001 message that checkNetPictureAtSDCard sends.
     */
    public void writeNetPictureToSDCard(Handler tpHandler,String kkId,String netPath,String dataType,String fileName){
    	Bitmap mBitmap = null;
    	try {
    		byte[] data= getImageStream(netPath);
    		// A null download result leaves mBitmap null, so nothing is saved and no message is
    		// posted.
    		if (data != null) {
	    		mBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);  //bitmap 
    		}else L.d("Image error!");
    		
    		L.d("build image is successful~");
    	} catch (Exception e1) {
    		L.d("无法链接网络！");
    		e1.printStackTrace();
    	}
    	
    	if(mBitmap!=null){
            try {
            	File dirFile = new File(ThirdConstDefine.albumPath);   //打开album下面的文件
            	if(!dirFile.exists())dirFile.mkdir();
            	// Scaling uses mActivity, so setCurActivity must have run before this call.
            	mBitmap = GameView.getNewBitmap(mActivity, mBitmap, 64, 64);
            	saveFile(mBitmap, ThirdConstDefine.albumPath,fileName);
            }catch (IOException e) {
            	L.d("写入文件出错！");
                e.printStackTrace();
                // A write failure returns before the message is built, so the handler is never
                // told about an unsaved file.
                return;
            }
            
            Message tpMsg = new Message();
        	tpMsg.what = 1001;
        	tpMsg.arg1 = Integer.valueOf(dataType);
    		tpMsg.obj = kkId+"##"+ThirdConstDefine.albumPath+fileName;
    		if(tpHandler!=null)tpHandler.sendMessage(tpMsg);
        } 
	}
    
	/**
	 * Uses a 5 second connect timeout and returns the body only on HTTP 200, otherwise null. The
	 * input stream is opened before the status check, so error responses that make getInputStream
	 * throw end as exceptions instead of null.
	 */
	private byte[] getImageStream(String path) throws Exception{ 
		URL url = new URL(path); 

		HttpURLConnection conn = (HttpURLConnection) url.openConnection();

		conn.setConnectTimeout(5 * 1000);

		conn.setRequestMethod("GET"); 

		InputStream inStream = conn.getInputStream(); 
		byte[] data= null;
		if(conn.getResponseCode()==200){
			data = readStream(inStream);
			return data;
		}else return null;
	}
    /**
     * Same request as getImageStream, but decodes the body directly. Returns null for a non-200
     * status or bytes that BitmapFactory cannot decode.
     */
    public static Bitmap getImage(String path) throws Exception{ 
    	URL url = new URL(path); 

    	HttpURLConnection conn = (HttpURLConnection) url.openConnection();

    	conn.setConnectTimeout(5 * 1000);

    	conn.setRequestMethod("GET"); 

    	InputStream inStream = conn.getInputStream(); 
    	Bitmap mBitmap = null;
    	if(conn.getResponseCode()==200){
	    	byte[] data = readStream(inStream);
	    	mBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
    	}
    	return mBitmap; 

    }

    /**
     * Collects the whole stream into memory in 1024-byte chunks and closes the input stream.
     */
    private static byte[] readStream(InputStream inStream) throws Exception{ 
	    ByteArrayOutputStream outStream = new ByteArrayOutputStream(); 
	    byte[] buffer = new byte[1024]; 
	    int len = 0; 
	    while((len = inStream.read(buffer)) != -1){ 
	    	outStream.write(buffer, 0, len); 
	    } 
	    outStream.close();
	    inStream.close();
	    return outStream.toByteArray();
   }
    
    /**
     * mkdir creates only the last directory level. The path is built by joining the directory and
     * name directly, so albumPath must end with a separator.
     */
    private void saveFile(Bitmap bm, String albumPath,String fileName) throws IOException {
        File dirFile = new File(albumPath);   //打开album下面的文件
        if (!dirFile.exists()) {
            //文件不存在的话重新创建一个
            dirFile.mkdir();
        }
        File myCaptureFile = new File(albumPath + fileName);
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
        bm.compress(Bitmap.CompressFormat.PNG, 100, bos);
        bos.flush();
        bos.close();
 
    }
    
    /**
     * Joins path and fileName without a separator, so path must end with one. An existing file is
     * left untouched.
     */
    public void createFile(String path,String fileName) throws IOException{
        File dirFile = new File(path);   //打开album下面的文件
        if (!dirFile.exists()) {
            //文件不存在的话重新创建一个
            dirFile.mkdir();
        }
        File myNewFile = new File(path + fileName);
        if(!myNewFile.exists())myNewFile.createNewFile();
    }
    
    /**
     * Returns true only if both the directory and the joined path exist.
     */
    public boolean isExistFile(String path,String fileName){
    	boolean result =false;
    	File dirFile = new File(path);   //打开album下面的文件
        if (dirFile.exists()) {
            File myNewFile = new File(path + fileName);
            if(myNewFile.exists())result = true;
        }
    	return result;
    }
    
    /**
     * Formats the current time as eight digits, year then month then day, using the default time
     * zone and locale.
     */
    public String getCurDate(){  
    	SimpleDateFormat format=new SimpleDateFormat("yyyyMMdd");  
		Date date=new Date(System.currentTimeMillis());  
		
		return format.format(date);  
    } 
    
    public static Bitmap compressPNG(Bitmap tpBitmap){
    	ByteArrayOutputStream bos = new ByteArrayOutputStream();
    	tpBitmap.compress(Bitmap.CompressFormat.PNG, 40, bos); 
    	try {
			bos.flush();
			bos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return tpBitmap;
	}
    
    public static Drawable compressPNG(Drawable tpDrawable){
    	Bitmap tpBitmap =toBitmap(tpDrawable);
    	ByteArrayOutputStream bos = new ByteArrayOutputStream();
    	tpBitmap.compress(Bitmap.CompressFormat.PNG, 40, bos); 
    	try {
    		bos.flush();
    		bos.close();
    	} catch (IOException e) {
    		e.printStackTrace();
    	}
		return toDrawable(tpBitmap);
	}
    
    /**
     * Works only for a BitmapDrawable; any other Drawable throws ClassCastException.
     */
    public static Bitmap toBitmap(Drawable tpDrawable){
    	BitmapDrawable bd=(BitmapDrawable) tpDrawable;
    	Bitmap bm=bd.getBitmap();
		return bm;
	}
    
    /**
     * Wraps the bitmap without scaling it to any display density.
     */
    public static Drawable toDrawable(Bitmap tpBitmap){
    	BitmapDrawable bd = new BitmapDrawable(tpBitmap);
    	return bd;
    }
    
    /**
     * Runs on a new thread. It stores sid as the name with an empty password in GameActivity's
     * static fields. If no GameActivity exists yet it signals VerifyActivity's handler; otherwise
     * it passes name, password and GameActivity.qu to the native view. Exceptions on the thread
     * are only printed.
     */
    public void noticeServer(Activity tpActivity,final String sid){
	    new Thread(new Runnable() {@Override public void run() {
	    	GameActivity.nameP = sid;
	    	GameActivity.pwP = "";
	    	try {
	    		if(GameActivity.getInstance() == null)
	    			VerifyActivity.getInstance().handler.sendEmptyMessage(103);
	    		else
	    			GameActivity.getInstance().view.nativeOnUI(10009, new String[]{GameActivity.nameP,GameActivity.pwP,GameActivity.qu});
			} catch (Exception e) {
				e.printStackTrace();
			}
	    }
	    }).start();
    }
    
    /**
     * Sets no orientation itself. It registers the activity, removes the title, goes full screen
     * and keeps the screen on.
     */
    public void setScreenOrientationLandscape(Activity tpActivity){
        setCurActivity(tpActivity);
		// requestWindowFeature must be called before the activity's content view is set, so this
		// method belongs early in onCreate.
		tpActivity.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉Activity上面的标题
		tpActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);// 去掉信息栏
		tpActivity.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);// 保持屏幕常亮
    }
     
    /**
     * The order matters: activities are finished and the download and unzip workers are stopped
     * before the process is killed.
     */
    public void releaseGameRes(){
    	finishAllActivity();
    	DownloadChecker.finishAll();
		UnzipChecker.finishAll();
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
    }
    
    /**
     * Skips null entries and activities already finishing. Entries are not removed from the list.
     */
    private void finishAllActivity(){
    	for(int i=0;i<mActivityLists.size();i++){
    		if(mActivityLists.get(i)!=null&&!mActivityLists.get(i).isFinishing()){
    			mActivityLists.get(i).finish();
    		}
    	}
    }
    
    private static boolean isEmpty(String str){
  		return str==null||str.equals("");
  	}
}
