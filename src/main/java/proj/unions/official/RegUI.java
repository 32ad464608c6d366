/*
 * Builds an account registration screen from asset images scaled to the display, checks the
 * entered account and password, and sends them to a registration server on a background thread.
 * loginMainUi first calls initUi, which loads the bitmaps once into static fields and sets the fx
 * and fy factors that scaleX and scaleY apply to every position. A successful reply stores the
 * credentials in GameActivity and in the "login_data" preferences through save, which getSaveStr
 * and getSaveInt read back.
 */
package proj.unions.official;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.InputStream;
import java.net.URLEncoder;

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
import proj.util.Resources;
import proj.util.Utils;

/**
 * Holds only static state, so every screen built here shares the same decoded images and scale
 * factors.
 */
public class RegUI {
	static Bitmap bg = null;
	static Bitmap back = null;
	static Bitmap go = null;
	static Bitmap name = null;
	static Bitmap pw = null;
	static Bitmap surepw = null;
	static Bitmap regRight = null;
	static Bitmap regTipf = null;
	static Bitmap reg400 = null;
	/**
	 * Scale factors relative to a 960 by 640 design layout; they stay 1 until initUi reads the
	 * display, so scaleX and scaleY called earlier return unscaled values.
	 */
	static float fy = 1;
	static float fx = 1;
	
	/**
	 * Set true while a registration request thread runs, and false once the request finishes or an
	 * Exception is caught.
	 */
	static boolean netbool = false;

	public static void initUi() {
		// bg acts as the loaded flag: once it is non-null, later calls skip this block, so the
		// factors and bitmaps are computed only on the first successful pass.
		if (bg == null) {
			try {
				DisplayMetrics dm = new DisplayMetrics();  
				VerifyActivity.getInstance().getWindowManager().getDefaultDisplay().getMetrics(dm);  
			    
				// For a 1920 by 1080 display: fy = 1080 / 640 = 1.6875 and fx = 1920 / 960 = 2.0.
				fy = dm.heightPixels / 640f;  
				fx = dm.widthPixels / 960f;  
				System.out.println(dm.heightPixels+":"+dm.widthPixels+":"+fy+":"+fx);
				
				InputStream is = Resources.getAssetManager().open(
						"login_bg.png");
				bg = BitmapFactory.decodeStream(is);
				// Each image is decoded at asset size and then resized by the same factors, so its
				// width and height match the scaled positions used in loginMainUi.
				bg = Utils.resizeImage(bg, fx,fy);
				go=BitmapFactory.decodeStream(Resources.getAssetManager().open(
						"reg_go.png"));
				go = Utils.resizeImage(go, fx,fy);
				name=BitmapFactory.decodeStream(Resources.getAssetManager().open(
						"reg_name.png"));
				name = Utils.resizeImage(name, fx,fy);
				pw=BitmapFactory.decodeStream(Resources.getAssetManager().open(
						"reg_pw.png"));
				pw = Utils.resizeImage(pw, fx,fy);
				surepw=BitmapFactory.decodeStream(Resources.getAssetManager().open(
						"reg_pwsure.png"));
				surepw = Utils.resizeImage(surepw, fx,fy);

				regRight=BitmapFactory.decodeStream(Resources.getAssetManager().open(
						"reg_right.png"));
				regRight = Utils.resizeImage(regRight, fx,fy);

				back=BitmapFactory.decodeStream(Resources.getAssetManager().open(
						"reg_back.png"));
				back = Utils.resizeImage(back, fx,fy);

				reg400=BitmapFactory.decodeStream(Resources.getAssetManager().open(
						"reg_400.png"));
				reg400 = Utils.resizeImage(reg400, fx,fy);

				regTipf=BitmapFactory.decodeStream(Resources.getAssetManager().open(
						"reg_tip.png"));
				regTipf = Utils.resizeImage(regTipf, fx,fy);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * The cast truncates: with fy 1.6875, scaleY(316) = (int) 533.25 = 533.
	 */
	public static int scaleY(int xy){
		return (int) (xy*fy);
	}
	
	public static int scaleX(int xy){
		return (int) (xy*fx);
	}
	
	/**
	 * Builds the whole form in an AbsoluteLayout, with each control sized by its background bitmap
	 * and placed at scaled design coordinates, then overlays it on act.
	 */
	public static void loginMainUi(final Activity act) {
		initUi();
		AbsoluteLayout al = new AbsoluteLayout(VerifyActivity
				.getInstance());
		al.setBackgroundDrawable(new BitmapDrawable(bg));
        final EditText et=new EditText(al.getContext());
        et.setBackgroundDrawable(new BitmapDrawable(name));
        et.setPadding(scaleY(106), 0, 10, 0);
        et.setHint("请输入帐号");
        et.setSingleLine(true);
        // The size comes from the already-scaled bitmap, so only the position needs scaleX and
        // scaleY.
        al.addView(et, new AbsoluteLayout.LayoutParams(
				name.getWidth(), name.getHeight(), scaleX(330),scaleY(316)));
        
        TextView regTip=new TextView(al.getContext());
        regTip.setText("(6-16位,字母或数字)");
        // The tip sits 5 pixels to the right of the account field at the same height; the 5-pixel
        // gap is not scaled.
        al.addView(regTip, new AbsoluteLayout.LayoutParams(
				name.getWidth(), name.getHeight(), scaleX(330)+name.getWidth()+5,scaleY(316)));
        
        final EditText pwet=new EditText(al.getContext());
        pwet.setBackgroundDrawable(new BitmapDrawable(pw));
        pwet.setPadding(scaleY(106), 0, 10, 0);
        pwet.setHint("请输入密码");
        pwet.setSingleLine(true);
        al.addView(pwet, new AbsoluteLayout.LayoutParams(
				pw.getWidth(), pw.getHeight(), scaleX(330),scaleY(366)));
        
        
        TextView pwTip=new TextView(al.getContext());
        pwTip.setText("(6-16位,字母或数字)");
        al.addView(pwTip, new AbsoluteLayout.LayoutParams(
				pw.getWidth(), pw.getHeight(), scaleX(330)+pw.getWidth()+5,scaleY(366)));
        
        
        // The three input fields are stacked 50 design units apart, at 316, 366 and 416.
        final EditText pwset=new EditText(al.getContext());
        pwset.setSingleLine(true);
        pwset.setBackgroundDrawable(new BitmapDrawable(surepw));
        pwset.setPadding(scaleY(126), 0, 10, 0);
        pwset.setHint("再次输入密码");
        al.addView(pwset, new AbsoluteLayout.LayoutParams(
				surepw.getWidth(), surepw.getHeight(), scaleX(330),scaleY(416)));
        
        final TextView checkremember=new TextView(al.getContext());
        checkremember.setBackgroundDrawable(new BitmapDrawable(regRight));
        al.addView(checkremember, new AbsoluteLayout.LayoutParams(
				regRight.getWidth(), regRight.getHeight(), scaleX(302),scaleY(476)));
        checkremember.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			
				
			}
		});
        
        
        final TextView tv = new TextView(al.getContext());
		tv.setBackgroundDrawable(new BitmapDrawable(go));
		al.addView(tv, new AbsoluteLayout.LayoutParams(
				go.getWidth(), go.getHeight(), scaleX(730),scaleY(560)));
		tv.setOnClickListener(new View.OnClickListener() {
	
			@Override
			public void onClick(View v) {
	
				// Checks stop at the first failure, in this order: empty account, empty password,
				// mismatched confirmation, then account and password length each 6 to 16; for
				// example, account "abc12" with matching passwords fails the account length check.
				// Toast duration 1 is long and 0 is short.
				final String nameP=et.getText().toString();
				final String pwP=pwet.getText().toString();
				String pwP2=pwset.getText().toString();
				if(nameP==null||nameP.equals("")){
					Toast.makeText(VerifyActivity.getInstance(), "帐号不能为空", 1).show();
					return;
				}
				if(pwP==null||pwP.equals("")){
					Toast.makeText(VerifyActivity.getInstance(), "密码不能为空", 1).show();
					return;
				}
				if(!pwP.equals(pwP2)){
					Toast.makeText(VerifyActivity.getInstance(), "确认密码和密码输入不相同", 1).show();
					return;
				}
				if(nameP.length()>16||nameP.length()<6){
					Toast.makeText(VerifyActivity.getInstance(), "帐号必需为6-16位字符", 1).show();
					return;
				}
				if(pwP.length()>16||pwP.length()<6){
					Toast.makeText(VerifyActivity.getInstance(), "密码必需为6-16位字符", 1).show();
					return;
				}
				Toast.makeText(VerifyActivity.getInstance(), "注册中,请稍后..", 0).show();
				
				// The blocking HTTP call runs on its own thread so the UI thread is not stalled;
				// the error toasts are posted back through runOnUiThread.
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						
						try{
							netbool=true;
							
							String loginStr = GameApplication.getKey("CHECK_LOGIN");
							
							// The URL is the CHECK_LOGIN base plus "reg/" plus one path segment:
							// account, password and GameActivity.unionId joined by backticks and
							// URL-encoded together, so each backtick becomes %60.
							HttpGet getMethod = new HttpGet(loginStr+"reg/"+ URLEncoder.encode((nameP
									+ "`" + pwP+"`"+GameActivity.unionId), "UTF-8"));
							HttpClient httpClient = new DefaultHttpClient();
							getMethod.addHeader("user_agent",
									URLEncoder.encode(Build.MODEL, "utf-8"));
							HttpResponse response = httpClient.execute(getMethod); // 发送请求
							String json = EntityUtils.toString(response.getEntity(), "utf-8");
							// Drops a leading byte-order mark, which JSONObject would otherwise
							// reject as the start of the text.
							if (json != null && json.startsWith("\ufeff")) {
								json = json.substring(1);
							}
							System.out.println("===request json===="+json);
							JSONObject json2 = new JSONObject(json);
							final String stutas=json2.getString("rescode");
							// On rescode "0" the calling activity is finished, VerifyActivity's
							// handler gets message 103, and the credentials are kept both in
							// GameActivity's static fields and in preferences.
							if (stutas.equals("0")) {
								act.finish();
								VerifyActivity.getInstance().handler.sendEmptyMessage(103);
								GameActivity.nameP = nameP;
								GameActivity.pwP = pwP;
								save("name", GameActivity.nameP);
								save("pw", GameActivity.pwP);
							}else{
								VerifyActivity.getInstance().runOnUiThread(new Runnable() {
									public void run() 
									{
										// Codes 1, 2 and 4 each get their own toast; any other
										// nonzero code shows nothing.
										if(stutas.equals("1")){
											Toast.makeText(VerifyActivity.getInstance(), "帐号不能为全数字,请重新输入", 1).show();
										}else
										if(stutas.equals("2")){
											Toast.makeText(VerifyActivity.getInstance(), "帐号名不合格 只能是英文字母加数字,请重新输入", 1).show();
										}else
										if(stutas.equals("4")){
											Toast.makeText(VerifyActivity.getInstance(), "帐号已存在,请重新输入", 1).show();
										}
									}
								});
								
							}
								
							} catch (ClientProtocolException e) {
								// Protocol errors are only printed, while any other Exception,
								// including a JSON parse failure or a missing rescode, also shows
								// the network error toast.
								e.printStackTrace();
							} catch (Exception e) {
								e.printStackTrace();
								OfficialLoginUI.toastNetworkError(VerifyActivity.getInstance());
							} 
						netbool=false;
					}
				}).start();
				
			}
		});
	
		// The back button rebuilds the login screen on the same activity through OfficialLoginUI.
		final TextView backv = new TextView(al.getContext());
		backv.setBackgroundDrawable(new BitmapDrawable(back));
		
		al.addView(backv, new AbsoluteLayout.LayoutParams(
				back.getWidth(), back.getHeight(), scaleX(100),scaleY(560)));
		backv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				OfficialLoginUI.loginMainUi(act);
			}
		});
		
		
		// These two views only show images and have no click listener.
		TextView reg40=new TextView(al.getContext());
		reg40.setBackgroundDrawable(new BitmapDrawable(reg400));
		al.addView(reg40, new AbsoluteLayout.LayoutParams(
				reg400.getWidth(), reg400.getHeight(),scaleX(310),scaleY(570)));
		

		TextView regTipl=new TextView(al.getContext());
		regTipl.setBackgroundDrawable(new BitmapDrawable(regTipf));
		al.addView(regTipl, new AbsoluteLayout.LayoutParams(
				regTipf.getWidth(), regTipf.getHeight(),scaleX(221),scaleY(610)));
		
		// addContentView adds the form on top of act's existing content, filling the window.
		act.addContentView(al, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
	}

	

	/**
	 * Writes one string under key into the "login_data" preferences with mode 0 (private); commit
	 * writes synchronously and its boolean result is not checked.
	 */
	public static  void save(String key,String obj) {
		SharedPreferences sharedata = VerifyActivity.getInstance().getSharedPreferences("login_data", 0);
		SharedPreferences.Editor editor = sharedata.edit();
		editor.putString(key, obj);
		editor.commit();
	}
	
	public static String getSaveStr(String key) {
		SharedPreferences sharedata = VerifyActivity.getInstance().getSharedPreferences("login_data", 0);
		// A missing key returns the empty string.
		String data = sharedata.getString(key, "");
		return data;
	}
	public static int getSaveInt(String key) {
		SharedPreferences sharedata = VerifyActivity.getInstance().getSharedPreferences("login_data", 0);
		String data = sharedata.getString(key, "");
		// A missing or empty value gives 0; any other stored string goes to Integer.parseInt,
		// which throws NumberFormatException if it is not a decimal int.
		if(data==""||data.isEmpty())
			return 0;
		return Integer.parseInt(data);
	}
}
