/*
 * Builds the account login screen at run time from scaled bitmap assets and connects its buttons
 * to an HTTP account service. initUi decodes the images once and sets the scale factors that
 * scaleX and scaleY apply to positions laid out on a 960x640 design. loginMainUi places the fields
 * and buttons, prefills them from the "login_data" preferences through getSaveStr and getSaveInt,
 * and starts worker threads for login and one-click registration. On success, either path stores
 * credentials with save, finishes the activity and hands the account to the game. Every preference
 * call goes through VerifyActivity.getInstance(), so that instance must exist first.
 */
package proj.unions.official;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import proj.core.GameApplication;
import proj.syjt.GameActivity;
import proj.syjt.VerifyActivity;
import proj.util.I18n;
import proj.util.Resources;
import proj.util.Utils;

public class OfficialLoginUI {
	public static void main(String[] args) {
		
	}
	
	
	
	static String sub_login_key = "login_s_"; //登录名必须加上这个前缀,当保存查询时,用来区分去掉无用数据. 
	static Bitmap bg = null;
	static Bitmap go = null;
	static Bitmap manger = null;
	static Bitmap name = null;
	static Bitmap oneReg = null;
	static Bitmap pw = null;
	static Bitmap reg = null;
	static Bitmap remember = null;
	static Bitmap remember2 = null;
	static Bitmap select = null;
	/**
	 * Scale factors from the 960x640 design size to the real screen, set by initUi; both stay 1.0
	 * until it has run.
	 */
	static float fy = 1.0f;
	static float fx = 1.0f;
	static Bitmap regTipf = null;
	/**
	 * Index picked in the history dialog, shared between the list callback and the confirm button
	 * of the same dialog.
	 */
	static int mSelectedItem = 0;
	/**
	 * Decodes and scales every login bitmap on the first call only; since just bg is tested, once
	 * bg is set later calls return at once. Example: a 1920x1080 screen gives fx = 1920/960 = 2.0
	 * and fy = 1080/640 = 1.6875.
	 */
	public static void initUi() {
		if(bg == null) {
			try {
				DisplayMetrics dm = new DisplayMetrics();
				VerifyActivity.getInstance().getWindowManager().getDefaultDisplay().getMetrics(dm);
				//取得窗口属性, 按 960x640 的设计尺寸计算缩放比例
				fy = dm.heightPixels/640f;
				fx = dm.widthPixels/960f; 
				// Every image is resized by the same fx and fy, so it lines up with the positions
				// that loginMainUi scales the same way.
				InputStream is = Resources.getAssetManager().open("login_bg.png");
				bg = Utils.resizeImage(BitmapFactory.decodeStream(is), fx,fy);
				go = Utils.resizeImage(BitmapFactory.decodeStream(Resources.getAssetManager().open("login_go.png")), fx,fy);
				manger = Utils.resizeImage(BitmapFactory.decodeStream(Resources.getAssetManager().open("login_manger.png")), fx,fy);
				name = Utils.resizeImage(BitmapFactory.decodeStream(Resources.getAssetManager().open("reg_name.png")), fx,fy);
				oneReg = Utils.resizeImage(BitmapFactory.decodeStream(Resources.getAssetManager().open("login_one_reg.png")), fx,fy);
				pw = Utils.resizeImage(BitmapFactory.decodeStream(Resources.getAssetManager().open("reg_pw.png")), fx,fy);
				reg = Utils.resizeImage(BitmapFactory.decodeStream(Resources.getAssetManager().open("login_reg.png")), fx,fy);
				remember = Utils.resizeImage(BitmapFactory.decodeStream(Resources.getAssetManager().open("login_remember.png")), fx,fy);
				remember2 = Utils.resizeImage(BitmapFactory.decodeStream(Resources.getAssetManager().open("login_remember2.png")), fx,fy);
				regTipf = Utils.resizeImage(BitmapFactory.decodeStream(Resources.getAssetManager().open("reg_tip.png")), fx,fy);
				
				select = Utils.resizeImage(BitmapFactory.decodeStream(Resources.getAssetManager().open("login_select.png")), fx,fy);
				
				
			} catch (Exception e) {
				// A failed open or decode is only printed, and the bitmaps not yet assigned stay
				// null.
				e.printStackTrace();
			}
		}
	}
	/** Tells the user that the account server could not be reached or gave no readable answer. */
	static void toastNetworkError(final Activity act) {
		// Posted to the UI thread because the callers run on worker threads, and a Toast has to be
		// shown from the UI thread.
		act.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				Toast.makeText(act, I18n.c("confirm_dialog_content_failed_network"), Toast.LENGTH_SHORT).show();
			}
		});
	}
	/**
	 * Converts a design coordinate to pixels and truncates toward zero; with fy 1.6875,
	 * scaleY(316) = (int) 533.25 = 533.
	 */
	public static int scaleY(int xy) {
		return (int) (xy*fy);
	}
	public static int scaleX(int xy) {
		return (int) (xy*fx);
	}
	/**
	 * Replaces the activity's content with the login screen and wires each control. Login and
	 * one-click registration do their network work on new threads and return to the UI thread only
	 * for toasts.
	 */
	public static void loginMainUi(final Activity act) {
		initUi();
		AbsoluteLayout al = new AbsoluteLayout(act);
		al.setBackgroundDrawable(new BitmapDrawable(bg));
		final EditText et = new EditText(al.getContext()); //账号名字
		et.setBackgroundDrawable(new BitmapDrawable(name));
		et.setPadding(scaleY(106), 0, 10, 0);
		al.addView(et, new AbsoluteLayout.LayoutParams(name.getWidth(), name.getHeight(), scaleX(330), scaleY(316)));
		et.setHint("请输入帐号");
		et.setSingleLine(true);
		// Prefilled with the last stored name, or left empty when none is stored.
		et.setText(getSaveStr("name"));
		et.setTypeface(Typeface.SANS_SERIF); //设置 密码字体 不设置则默认字体 密码格式不显示为 圆点.
		final EditText pwet = new EditText(al.getContext());
		pwet.setBackgroundDrawable(new BitmapDrawable(pw));
		pwet.setPadding(scaleY(106), 0, 10, 0); //留出图标位置.
		pwet.setHint("请输入密码");
		pwet.setSingleLine(true);
		pwet.setText(getSaveStr("pw"));
		pwet.setTransformationMethod(PasswordTransformationMethod.getInstance()); //隐藏密码
		pwet.setTypeface(Typeface.SANS_SERIF);
		al.addView(pwet, new AbsoluteLayout.LayoutParams(pw.getWidth(), pw.getHeight(), scaleX(330), scaleY(376)));
		Bitmap rem = remember2;
		// The check image is remember when "needsave" reads 1, and remember2 otherwise, including
		// when the key is absent.
		if(getSaveInt("needsave") == 1) {
			rem = remember;
		}
		final TextView checkremember = new TextView(al.getContext());
		checkremember.setBackgroundDrawable(new BitmapDrawable(rem));
		al.addView(checkremember, new AbsoluteLayout.LayoutParams(rem.getWidth(),
				rem.getHeight(), scaleX(630), scaleY(378)));
		checkremember.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Each tap flips the stored "needsave" between "0" and "1" and swaps the image to
				// match; an absent key reads 0, so the first tap stores "1".
				int temp = getSaveInt("needsave");
				if(temp==0) {
					checkremember.setBackgroundDrawable(new BitmapDrawable(remember));
					save("needsave", "1");
				} else {
					checkremember.setBackgroundDrawable(new BitmapDrawable(remember2));
					save("needsave", "0");
				}
			} 
		});
		
		
	
		final TextView l_select = new TextView(al.getContext());
		l_select.setBackgroundDrawable(new BitmapDrawable(select)); 
		al.addView(l_select, new AbsoluteLayout.LayoutParams(select.getWidth(),
				select.getHeight(), scaleX(592), scaleY(316)));
		l_select.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// History names come from the prefixed keys that successful logins and
				// registrations store.
				final List<String> list = getAllName();
		        AlertDialog.Builder builder = new AlertDialog.Builder(act);
		        String[] str_l = new String[list.size()];
		        for(int i=0;i<list.size();i++) {
		        	str_l[i]=list.get(i);
		        }
		        // Reset so that confirming without tapping a row picks entry 0, the row shown as
		        // checked.
		        mSelectedItem = 0;
		        builder.setSingleChoiceItems(str_l, 0, new DialogInterface.OnClickListener() {
		                    public void onClick(DialogInterface dialog, int which) {
		                    	mSelectedItem = which;
		                    }
		                });
		        builder.setNeutralButton("取消", new android.content.DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.dismiss();
					}
		
		        });
		        builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
		                    @Override
		                    public void onClick(DialogInterface dialog, int which) {
		                        // With no stored accounts the list is empty, and confirming fills
		                        // nothing.
		                        if(list.isEmpty()) {
		                        	return;
		                        }
		                        String str = list.get(mSelectedItem);
		                        et.setText(str);
		                        // The password is stored under the prefixed name; an empty result
		                        // means none was stored, and the password field is then left as it
		                        // is.
		                        String password = getSaveStr(sub_login_key+str);
		                        if(!"".equals(password)) {
		                        	pwet.setText(password);
		                        }
		                        dialog.dismiss();
		                    }
		                });
		        AlertDialog dialog = builder.create();
		        dialog.setTitle("历史账号");
		        dialog.show();
			} 
		});
		
		
		
		
		final TextView tv = new TextView(al.getContext());
		tv.setBackgroundDrawable(new BitmapDrawable(go));
		al.addView(tv, new AbsoluteLayout.LayoutParams(go.getWidth(),
				go.getHeight(),  scaleX(362), scaleY(442)));
		tv.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Copied into GameActivity statics before the thread starts, so the worker and the
				// later hand-off read the same values.
				GameActivity.nameP=et.getText().toString();
				GameActivity.pwP=pwet.getText().toString();
				Toast.makeText(act, "正在登录,请稍后.", Toast.LENGTH_SHORT).show();
				new Thread(new Runnable(){
					@Override
					public void run() {
						try {
							String loginStr = GameApplication.getKey("CHECK_LOGIN");
							
							// Name and password are joined with a backtick, then URL-encoded and
							// appended after "check/"; e.g. name "ab", password "12" gives
							// "ab`12", sent as "ab%6012".
							HttpGet getMethod = new HttpGet(loginStr+"check/"+
									URLEncoder.encode(GameActivity.nameP+"`"+GameActivity.pwP, "UTF-8")); //将路径存入，UTF-8的编码
							HttpClient httpClient = new DefaultHttpClient();
							HttpResponse response = httpClient.execute(getMethod); //绑定响应对象
							String s = EntityUtils.toString(response.getEntity(), "utf-8");
							// A leading UTF-8 byte order mark would make JSONObject reject the
							// text, so it is cut off first.
							if(s != null && s.startsWith("\ufeff")) { //去掉UTF-8的BOM
								s = s.substring(1);
							}
							System.out.println("===request json===="+s);
							JSONObject jsonObj = new JSONObject(s);
							String rescode = jsonObj.getString("rescode");
							// Only rescode "1" counts as a login; any other value shows the
							// wrong-account toast.
							if(rescode.equals("1")) {
									// Credentials are written only when "needsave" reads 0, which
									// is also the case when the key was never set. They go under
									// "name", "pw" and the prefixed history key.
									if(getSaveInt("needsave")==0) {
										save("name", GameActivity.nameP);
										save("pw", GameActivity.pwP);
										save(sub_login_key+GameActivity.nameP, GameActivity.pwP);
									}
									// After finishing, the account goes to GameActivity through
									// nativeOnUI when it exists; otherwise message 103 goes to
									// VerifyActivity's handler.
									act.finish();
									if(GameActivity.getInstance() == null) {
										VerifyActivity.getInstance().handler.sendEmptyMessage(103);
									} else {
										GameActivity.getInstance().view.nativeOnUI(10009, 
												new String[]{GameActivity.nameP,GameActivity.pwP, GameActivity.qu});
									}
							} else {
								act.runOnUiThread(new Runnable(){
									@Override
									public void run() {
										Toast.makeText(act, "密码账号错误.", Toast.LENGTH_SHORT).show();
									}
									 
								});
							}
						} catch (ClientProtocolException e) {
							// A protocol error is only printed and shows no toast. Other failures,
							// such as an I/O error, bad JSON or a missing rescode, also show the
							// network-error toast.
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace(); 
							toastNetworkError(act);
						}
						}
				}).start();
				
		      
			} 
		});  
		
		final TextView tvoneReg = new TextView(al.getContext());
		tvoneReg.setBackgroundDrawable(new BitmapDrawable(oneReg));
		al.addView(tvoneReg, new AbsoluteLayout.LayoutParams(oneReg.getWidth(),
				oneReg.getHeight(), scaleX(790), scaleY(500)));
		tvoneReg.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) { 
				// One-click registration shows no waiting toast and reads no fields; the server
				// returns the new name and password.
				new Thread(new Runnable(){
					@Override
					public void run() {
						try {
							String loginStr = GameApplication.getKey("CHECK_LOGIN");
							
							// Sends two backticks ahead of unionId, using the same separator that
							// the login request puts between name and password.
							HttpGet getMethod = new HttpGet(loginStr+"reg/"+
									URLEncoder.encode("``"+GameActivity.unionId, "UTF-8")); //将路径存入，UTF-8的编码
							HttpClient httpClient = new DefaultHttpClient();
							// The device model goes URL-encoded in a "user_agent" header.
							getMethod.addHeader("user_agent", URLEncoder.encode(Build.MODEL, "utf-8"));
							HttpResponse response = httpClient.execute(getMethod); //绑定响应对象
							String s = EntityUtils.toString(response.getEntity(), "utf-8");
							if(s != null && s.startsWith("\ufeff")) { //去掉UTF-8的BOM
								s = s.substring(1);
							}
							JSONObject jsonObj = new JSONObject(s);
							// Registration succeeds only on rescode "0"; any other code ends the
							// thread silently, with no toast.
							if(!jsonObj.getString("rescode").equals("0")) {
								return;
							}
							String name = jsonObj.getString("name");
							String pw = jsonObj.getString("pw");
							GameActivity.nameP=name;
							GameActivity.pwP=pw;
							// Unlike login, these credentials are stored whatever "needsave"
							// holds, so the generated account shows up in the history list.
							save("name", GameActivity.nameP);
							save("pw", GameActivity.pwP);
							save(sub_login_key+GameActivity.nameP, GameActivity.pwP);
							// Sets qu to "1" before the hand-off, which passes it along with the
							// name and password.
							GameActivity.qu="1";
							act.finish();
							if(GameActivity.getInstance() == null) {
								VerifyActivity.getInstance().handler.sendEmptyMessage(103);
							} else {
								GameActivity.getInstance().view.nativeOnUI(10009, 
										new String[]{GameActivity.nameP,GameActivity.pwP, GameActivity.qu});
							}
						} catch (ClientProtocolException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
							toastNetworkError(act);
						}
					}
				}).start();
			} 
		});  
		
		
		
		final TextView tvReg = new TextView(al.getContext());
		tvReg.setBackgroundDrawable(new BitmapDrawable(reg));
		al.addView(tvReg, new AbsoluteLayout.LayoutParams(reg.getWidth(),
				reg.getHeight(),  scaleX(790), scaleY(561)));
		tvReg.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) { 
				// Opens the registration screen, passing it the same activity.
				RegUI.loginMainUi(act);
			} 
		});  
		
		
		final TextView regTipl = new TextView(al.getContext());
		regTipl.setBackgroundDrawable(new BitmapDrawable(regTipf));
		al.addView(regTipl, new AbsoluteLayout.LayoutParams(regTipf.getWidth(),
				regTipf.getHeight(),   scaleX(221), scaleY(610))); 
		
		
		// The AbsoluteLayout fills the whole activity, matching the screen size that the scale
		// factors came from.
		act.setContentView(al, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
	}
	/**
	 * Every value, "needsave" included, is stored as a string in the private "login_data" file.
	 * commit writes synchronously, and its boolean result is not checked.
	 */
	public static void save(String key, String obj) {
		SharedPreferences.Editor sharedata = VerifyActivity.getInstance().getSharedPreferences("login_data", 0).edit();
        sharedata.putString(key, obj); 
        sharedata.commit();  //必须要提交数据才保存,
	}
	public static String getSaveStr(String key) {
		SharedPreferences share = VerifyActivity.getInstance().getSharedPreferences("login_data", 0);
		String data = share.getString(key,"");
		return data;
	}
	
	/**
	 * A missing or empty value reads as 0; a stored value that is not a number makes
	 * Integer.parseInt throw NumberFormatException.
	 */
	public static int getSaveInt(String key) {
		SharedPreferences share = VerifyActivity.getInstance().getSharedPreferences("login_data", 0);
		String data = share.getString(key,"");
		return (data!=null && !"".equals(data))?Integer.parseInt(data):0;
	}
	/**
	 * Strips the prefix from each matching key, e.g. "login_s_ab" becomes "ab". The list is empty
	 * when no account is stored, and it keeps whatever order the map from getAll returns.
	 */
	public static List<String> getAllName() {
		SharedPreferences share = VerifyActivity.getInstance().getSharedPreferences("login_data", 0);
		List<String> list = new ArrayList<String>();
		for(String k : share.getAll().keySet()) {
			if(k.startsWith(sub_login_key)) {
				list.add(k.substring(sub_login_key.length()));
			}
		}
		return list;
	}
}
