package com.alteto.meip.mms.beans;

import java.io.Serializable;

/**
 * 敏感字bean类.
 */

public class SensitiveWordBean implements Serializable,Cloneable{
  /**数据id(因为没有主键,故采用增序号作为对象标示字段)**/
  public int   id=0;

  /**企业编号**/
  public String eid=null;

  /**告警级(1,2,3,4 ,大级别包含小级别)**/
  public int w_layer=0;

  /**管理员姓名**/
  public String supervisor=null;

  /**告警人电话号码**/
  public String warnMobile=null;

  /**敏感字**/
  public String sword=null;

  /**敏感字类型**/
  public int sensitive_id=0;

  /**备注**/
  public String remark=null;
  
  /**操作类型(1:增加,2:修改,3删除)**/
  public int m_type=0;
  
  /**m_type标志修改或删除时对应的原始值**/
  public String m_name=null;
}
