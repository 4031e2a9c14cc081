package com.alteto.meip.mms.beans;

import java.io.Serializable;
import java.util.Calendar;

/**
 * 企业发送彩信流量模板(对应表ENP_MMS_CONTROL).
 * <li>EID为主键.
 * <li>e_limit_unit为0表示日,1表示周,2表示月.
 */

public class EnpMmsControlBean implements Serializable,Cloneable{
  /**企业编号(主键)**/
  public String eid=null;

  /**普通彩信限额**/
  public long e_normal_limit=0;

  /**广告彩信限额**/
  public long e_ad_limit=0;

  /**闪烁彩信限额**/
  public long e_2_limit=0;

  /**接收电话号码阀值**/
  public long e_limit_num=0;

  /**限额周期单位**/
  public int e_limit_unit=0;

  /**本周期已发彩信数**/
  public long e_send_count=0;

  /**计费周期起始时间**/
  public Calendar e_count_time=null;

  /**备注**/
  public String remark=null;
  
  
  /*===============以下非数据字段(内存中控制使用)==============*/
  /**彩信限制是否改变,决定是否写内存文件**/
  public boolean dataChanged=false;  
}
