package com.alteto.meip.mms.DB;

import java.sql.Connection;
import java.util.Collection;

public class MMSCDB {

	/**
	 * 功能描述：   插入发送彩信中的文件内容到当期的 MMSC_ 表(与 MMSRCDB 对接收彩信的处理相同)。
	 *
	 * 输入参数：   Collection contents 彩信内容, String mmsId 彩信编号, Connection conn 为null时自行获取并提交
	 */
	public static int append(Collection contents, String mmsId, Connection conn) throws Exception {
		return MMSRCDB.append(contents, mmsId, conn, "MMSC_", "FMMSS_ID");
	}
}
