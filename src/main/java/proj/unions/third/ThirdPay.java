/*
 * Reads the payment fields from the bundle built by OfficialThird.handle and parses the
 * '#'-separated extra message. It then starts an SDK purchase. A new instance is made per payment,
 * while mActivity is static and shared.
 */
package proj.unions.third;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.talnora.os.callback.OnPayListener;
import com.talnora.os.entrance.EfunPlatform;

import proj.unions.IUnion;
import proj.unions.general.L;
import proj.unions.kakao.KK;
import proj.unions.kakao.KakaoDataCenter;

public class ThirdPay{
	private static final String TAG = "ThirdPay";
	private static Activity mActivity = null;
	private String roleID;
	private String roleLV;
	private String roleName;
	private String orderId;
	private String goodsName;
	private String goodsPrice;
	private String goodsID;
	private String goodsNum;
	private String extraMsg;
	private String serverID;

	public void onCreate(Activity tpActivity, Bundle bundle) {
		mActivity = tpActivity;
		// KEY_EXTRA_MSG must be present because it is split below; other missing keys just become
		// null.
		roleID = bundle.getString(IUnion.KEY_ROLEID);
		roleName = bundle.getString(IUnion.KEY_ROLENAME);
		roleLV = bundle.getString(IUnion.KEY_ROLELV);
		serverID = bundle.getString(IUnion.KEY_SERVERID);
		orderId = bundle.getString(IUnion.KEY_ORDER_ID);
		goodsName = bundle.getString(IUnion.KEY_GOODS_NAME);
		goodsPrice = bundle.getString(IUnion.KEY_GOODS_PRICE);
		extraMsg = bundle.getString(IUnion.KEY_EXTRA_MSG);
		// At least 6 fields are needed, and fewer only log. Field 0 is the type, 1 the SKU, 4 the
		// wing parameter and 5 the price, which is sent instead of KEY_GOODS_PRICE. For example,
		// "1#sku#a#b#w#9.99" pays sku with wing w and price 9.99. A non-numeric type throws
		// NumberFormatException.
		String[] data = extraMsg.split("#");
		if (data.length < 6) {
			L.d("chongzhi data is error!");
		} else {
			int type = Integer.valueOf(data[0]);
			// Types 1 and 2 pass the same fields; any other type starts no payment.
			if (type == 1) {
				String paramSku = data[1];
				String paramWing = data[4];
				String newGoodsPrice = data[5];
				// The order id goes in the tpCpParam slot.
				pay(mActivity, roleID, serverID, paramSku, paramWing, newGoodsPrice, roleLV, roleName, orderId);
				
			} else if (type == 2) {
				String paramSku = data[1];
				String paramWing = data[4];
				String newGoodsPrice = data[5];
				pay(mActivity, roleID, serverID, paramSku, paramWing, newGoodsPrice, roleLV, roleName, orderId);
			}
		}

	}
	
	public void pay(Activity tpActivity, String tpRoleId, String tpServerCode, String tpParamSku, String tpParamWing, String tpParamMoney,
					String tpRoleLv, String tpRoleName, String tpCpParam){
		// The sid comes from KakaoDataCenter, which ThirdLogin sets, so login must complete before
		// paying.
		EfunPlatform.getInstance().efunGooglePlay(tpActivity, KakaoDataCenter.getSid(), tpRoleId, tpServerCode, tpParamSku, tpParamWing, tpParamMoney, tpRoleLv, tpRoleName, tpCpParam, new OnPayListener() {
			
			@Override
			public void OnSuccess() {
				L.d("OnSuccess Pay");
				// The toast uses KK's current activity, not the paying one; OnOthers only logs.
				Toast.makeText(KK.getInstance().getCurActivity(), "Top-up success!", Toast.LENGTH_LONG).show();
			}
			
			@Override
			public void OnOthers() {
				L.d("OnOthers Pay");
				
			}
		});
		
	}
}
