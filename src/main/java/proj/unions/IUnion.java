/*
 * Shared constants for the union layer: four consecutive message codes, and string keys whose
 * values are each key's own name.
 */
package proj.unions;

public interface IUnion {

	/**
	 * The codes run from 10000 to 10003. AbsThird aliases the first three, and a new code should
	 * stay clear of its 8888 and 9999.
	 */
	public final static int MSG_DEFAULT_SHOW_LOGIN = 10000;
	public final static int MSG_DEFAULT_SHOW_PAYMENT = 10001;
	public final static int MSG_DEFAULT_LOGIN_COMPLETED = 10002;
	public final static int MSG_DEFAULT_PAY_COMPLETED = 10003;
	
	/**
	 * 渠道类型
	 */
	public final static String KEY_UNION_TYPE = "KEY_UNION_TYPE";
	
	public final static String KEY_PAY_TYPE = "KEY_PAY_TYPE";
	
	public final static String KEY_SID = "KEY_SID";
	
	
	/**
	 * 支付相关
	 */
	public final static String KEY_GOODS_ID = "KEY_GOODS_ID";
	/**
	 * These are payment, role and client keys. Each string equals its constant name, so two keys
	 * only collide if two names do.
	 */
	public final static String KEY_GOODS_NAME = "KEY_GOODS_NAME";
	public final static String KEY_GOODS_NUM = "KEY_GOODS_NUM";
	public final static String KEY_GOODS_PRICE = "KEY_GOODS_PRICE";
	public final static String KEY_ORDER_ID = "KEY_ORDER_ID";
	public final static String KEY_COUNT = "KEY_COUNT";
	public final static String KEY_EXTRA_MSG= "KEY_EXTRA_MSG";
	public final static String KEY_MSG_TYPE= "KEY_MSG_TYPE";
	public final static String KEY_EVENTTYPE = "KEY_EVENTTYPE";
	public final static String KEY_EVENTTYPE_ARG = "KEY_EVENTTYPE_ARG";
	public final static String KEY_ROLENAME = "KEY_ROLENAME";
	public final static String KEY_ROLELV = "KEY_ROLELV";
	public final static String KEY_SERVERID = "KEY_SERVERID";
	public final static String KEY_ROLEID = "KEY_ROLEID";
	public final static String KEY_CUSTOMINFO = "KEY_CUSTOMINFO";
	public final static String KEY_CLIENTUUID = "KEY_CLIENTUUID";

}
