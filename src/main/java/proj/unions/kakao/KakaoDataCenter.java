/*
 * Holds process-wide static state for the game: session and third-party user ids, the current
 * server and role details, the app version name, and a list counting how often each progress node
 * was reached. Setters and getters read and write the static fields directly, with no copying or
 * validation. recordGameProcessNodes restarts the list whenever the server-list node is recorded.
 * getCurGameProcessNode reads the list back to report the highest-ranked node reached.
 */
package proj.unions.kakao;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public class KakaoDataCenter {

	/**
	 * Every string field starts as "", so getters return "" rather than null until a setter stores
	 * another value.
	 */
	private static String m_sid = "";
	private static String m_ThirdUserId = "";
	private static final String m_GameUnionName = "";

	private static String m_GameVersion = "";
	private static String m_GServerId = "";
	private static String m_GServerName = "";
	private static String m_GRoleUUId = "";
	private static String m_GRoleName = "";
	private static String m_GRoleLv = "";
	private static String m_GRoleVIPLv = "";
	private static String m_GRoleGuilds = "";
	private static String m_GRoleGameMoney = "";
	private static String m_GRoleGeneralMoney = "";
	private static String m_GCustomInfo = "";
	
	
	/**
	 * A public, mutable bundle of the same server and role fields, passed to AbsThird's
	 * onRecvGameDataInfo and onGameProcessNotice. This class never builds or reads one.
	 */
	public static class GameDataPackage {
		public String gServerId;
		public String gServerName;
		public String gRoleUUId;
		public String gRoleName;
		public String gRoleLv;
		public String gRoleVIPLv;
		public String gRoleGuilds;
		public String gRoleGameMoney;
		public String gRoleGeneralMoney;
		public String gCustomInfo;
	}
	
	public static final int PROCESS_SERVERLIST = 1;
	public static final int PROCESS_CREATEROLE = 2;
	public static final int PROCESS_SELECTROLE = 3;
	public static final int PROCESS_PLAYGAME = 4;
	/**
	 * One progress record: node is a PROCESS_ constant and num is the number of times it was
	 * recorded since the last reset. Both fields are package-private.
	 */
	public static class KK_GameProcessNodes {
		int node;
		int num;		
	}
	
	/**
	 * Keeps at most one entry per node, because recordGameProcessNodes increments an existing
	 * entry instead of adding another.
	 */
	private static List<KK_GameProcessNodes> m_GameProcessNodes = new ArrayList<KK_GameProcessNodes>();
	
	public static void setSid(String nsid) {
		m_sid = nsid;
	}

	public static String getSid() {
		return m_sid;
	}
	
	public static void setThirdUserId(String nid) {
		m_ThirdUserId = nid;
	}
	
	public static String getThirdUserId() { 
		return m_ThirdUserId;
	}
	
	/**
	 * Re-reads the version name from PackageManager on each call. If that fails, the stack trace
	 * is printed and the last value read, initially "", is returned.
	 */
	public static String getGameVersion(Activity tpActivity) { 
		try {
			PackageManager manager = tpActivity.getPackageManager();
			PackageInfo info = manager.getPackageInfo(tpActivity.getPackageName(), 0);
			m_GameVersion = info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return m_GameVersion;
	}
	
	public static String getGameUnionName() { 
		return m_GameUnionName;
	}
	
	public static void setGameServerId(String value) {
		
		m_GServerId = value;

	}
	
	public static String getGameServerId() {
		
		return m_GServerId;
	}

	public static void setGameServerName(String value) {

		m_GServerName = value;
		
	}
	
	public static String getGameServerName() {
		
		return m_GServerName;
	}
	
	public static void setGameRoleUUId(String value) {
		m_GRoleUUId = value;
	}
	
	public static String getGameRoleUUId() {
		
		return m_GRoleUUId;
	}
	
	public static void setGameRoleName(String value) {
		
		m_GRoleName = value;
		
	}
	
	public static String getGameRoleName() {
		
		return m_GRoleName;
	}
	
	public static void setGameRoleLv(String value) {
		
		m_GRoleLv = value;
		
	}
	
	public static String getGameRoleLv() {
		
		return m_GRoleLv;
	}
	
	public static void setGameRoleGuilds(String value) {
		
		m_GRoleGuilds = value;
		
	}
	
	public static String getGameRoleGuilds() {
		
		return m_GRoleGuilds;
	}
	
	public static void setGameRoleGameMoney(String value) {
		
		m_GRoleGameMoney = value;
		
	}
	
	public static String getGameRoleGameMoney() {
		
		return m_GRoleGameMoney;
	}
	
	public static void setGameRoleGeneralMoney(String value) {
		
		m_GRoleGeneralMoney = value;
		
	}
	
	public static String getGameRoleGeneralMoney() {
		
		return m_GRoleGeneralMoney;
	}
	
	public static void setGameRoleVIPLv(String value) {
		
		m_GRoleVIPLv = value;
		
	}
	
	public static String getGameRoleVIPLv() {
		
		return m_GRoleVIPLv;
	}
	
	public static void setGameCustomInfo(String value) {
		
		m_GCustomInfo = value;
		
	}
	
	public static String getGameCustomInfo() {
		
		return m_GCustomInfo;
	}
	
	public static void clearGameProcessNodes() {
		m_GameProcessNodes.clear();
	}
	
	/**
	 * Returns the live list, not a copy, so changes made by callers alter the recorded progress.
	 */
	public static List<KK_GameProcessNodes> getGameProcessNodes() {
		return m_GameProcessNodes;
	}
	
	public static void recordGameProcessNodes(int gameNodeName) {
		// Recording the server-list node starts a new pass. Recording 1, 2, 2 gives [1×1, 2×2];
		// recording 1 again then leaves only [1×1].
		if(gameNodeName == PROCESS_SERVERLIST) {
			m_GameProcessNodes.clear();
		}
		boolean tpFlag = true;
		for(int i = 0; i < m_GameProcessNodes.size(); i++) {
			if(m_GameProcessNodes.get(i).node == gameNodeName) {
				tpFlag = false;
				m_GameProcessNodes.get(i).num++;
				break;
			}
		}
		if(tpFlag) {
			KK_GameProcessNodes tp = new KK_GameProcessNodes();
			tp.node = gameNodeName;
			tp.num = 1;
			m_GameProcessNodes.add(tp);
		}
	}
	
	public static int getGameProcessNodesSize() {
		return m_GameProcessNodes.size();
	}
	
	public static boolean isExistOnGameProcessNodes(int gameNodeName) {
		boolean tpFlag = false;
		
		for(int i = 0; i < m_GameProcessNodes.size(); i++) {
			if(m_GameProcessNodes.get(i).node == gameNodeName) {
				tpFlag = true;
				break;
				
			}
		}
		return tpFlag;
	}
	
	public static int getNumOnGameProcessNodes(int gameNodeName) {
		int tpNum = 0;
		
		for(int i = 0; i < m_GameProcessNodes.size(); i++) {
			if(m_GameProcessNodes.get(i).node == gameNodeName) {
				tpNum = m_GameProcessNodes.get(i).num;
				break;
				
			}
		}
		return tpNum;
	}
	
	/**
	 * Ranks by a fixed order, not by numeric value: PLAYGAME first, then CREATEROLE before
	 * SELECTROLE, then SERVERLIST. Returns 0 when the list is empty or holds only other values.
	 */
	public static int getCurGameProcessNode() {

		int tpNode = 0;
		
		if(isExistOnGameProcessNodes(PROCESS_PLAYGAME)) {
			tpNode = PROCESS_PLAYGAME;
		} else if(isExistOnGameProcessNodes(PROCESS_CREATEROLE)) {
			tpNode = PROCESS_CREATEROLE;
		} else if(isExistOnGameProcessNodes(PROCESS_SELECTROLE)) {
			tpNode = PROCESS_SELECTROLE;
		} else if(isExistOnGameProcessNodes(PROCESS_SERVERLIST)) {
			tpNode = PROCESS_SERVERLIST;
		} 
		
		return tpNode;
	}

}
