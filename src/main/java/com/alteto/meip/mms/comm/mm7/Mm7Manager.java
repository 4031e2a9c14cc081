/*
 * Loads the MM7 settings from Main's configuration, builds an MM7Config from the config XML path
 * and the connection file name, and starts an MMSReceiver bound to it. onTerminal stops that
 * receiver. Until init has run, getMm7Config returns null and onTerminal does nothing.
 */
package com.alteto.meip.mms.comm.mm7;

import com.cmcc.mm7.vasp.conf.MM7Config;
import com.alteto.meip.mms.Main;

/**
 * 网关通信类
 */
public class Mm7Manager {
	/** 各种参数--From Config */
	public String VASP_ID;
	public String VAS_ID;
	public String Service_Code;
	public String ChargedPartyID;
	public byte ChargedParty;
	private int frequency;
	private int resendTimeWhenFail;

	private CommSendThread sendThread = null;

	/** 消息配置 */
	public String MM7_CONFIG_XML;
	public String MM7_CONN_XML;
	private MM7Config mm7Config = null;
	private MMSReceiver myReceiver = null;

	public void init() {

		/** 各种参数--From Config */
		VASP_ID = Main.getCfg().get("comm/mm7/VASP_ID", "");
		VAS_ID = Main.getCfg().get("comm/mm7/VAS_ID", "");
		Service_Code = Main.getCfg().get("comm/mm7/Service_Code", "");
		MM7_CONFIG_XML = Main.getCfg().get("comm/mm7/MM7_CONFIG_XML", "");
		MM7_CONN_XML = Main.getCfg().get("comm/mm7/MM7_CONN_XML", "");
		mm7Config = new MM7Config(MM7_CONFIG_XML);
		mm7Config.setConnConfigName(MM7_CONN_XML);
		ChargedPartyID = Main.getCfg().get("comm/mm7/ChargedPartyID", "");
		// Defaults to 4 when the key is absent; the cast keeps only the low 8 bits, so 260 would
		// become 4.
		ChargedParty = (byte) Main.getCfg().getInt("comm/mm7/ChargedParty", 4);

		/** 初始化监听客户端 */
		myReceiver = new MMSReceiver();
		// The config is attached before start() so the receiver starts with these settings.
		myReceiver.setConfig(mm7Config);
		myReceiver.start();

	}
	
	public void onTerminal(){
		if(myReceiver != null){
			myReceiver.stop();
		}
	}

	public MM7Config getMm7Config() {
		return mm7Config;
	}
}
