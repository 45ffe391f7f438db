/*
 * Holds resource attribute dictionary entries parsed from JSON. Unlike the sibling lists, parse
 * does not use Gson's type binding. It asks JsonUtil for the list of maps under "platEnums" and
 * copies five keys of each map into a PlatEnum by hand, in input order.
 */
package com.selsatec.bean;

import com.selsatec.app.AppException;
import com.selsatec.common.JsonUtil;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 资源属性列表
 */
public class PlatEnums extends Entity {
	private static final long serialVersionUID = 1L;
	/**
	 * Never null after parse: entries are appended to this initial list, not swapped in.
	 */
	private List<PlatEnum> enums = new ArrayList<PlatEnum>();

	/**
	 * 解析Json
	 * 
	 * @param str
	 * @return
	 * @throws IOException
	 * @throws AppException
	 */
	public static PlatEnums parse(String str) throws IOException, AppException {
		PlatEnums list = new PlatEnums();

		try {

			List<Map<String, Object>> platEnums = JsonUtil.getListMap(
					"platEnums", str);

			// A missing or empty "platEnums" list is not an error: the result simply stays empty.
			if (platEnums != null && platEnums.size() > 0) {
				for (Map<String, Object> map : platEnums) {
					PlatEnum enumentity = new PlatEnum();
					// Each map must carry all five keys with non-null values. A missing one throws
					// NullPointerException on toString, which the catch turns into AppException,
					// so one bad entry fails the whole parse. Non-string values are stored in
					// their toString form.
					enumentity.setTypeId(map.get("typeId").toString());
					enumentity.setDictId(map.get("dictId").toString());
					enumentity.setDictVal(map.get("dictVal").toString());
					enumentity.setOrderId(map.get("orderId").toString());
					enumentity.setRemark(map.get("remark").toString());

					list.getEnums().add(enumentity);
				}
			}

		} catch (Exception e) {
			throw AppException.xml(e);
		}

		return list;
	}

	public List<PlatEnum> getEnums() {
		return enums;
	}

	public void setEnums(List<PlatEnum> enums) {
		this.enums = enums;
	}

	/**
	 * 资源属性实体
	 */
	public static class PlatEnum implements Serializable {
		private static final long serialVersionUID = 1L;

		public String typeId; // 类型
		public String dictId; // 字典码
		public String dictVal; // 值
		public String orderId; // 顺序
		public String remark; // 说明

		public String getTypeId() {
			return typeId;
		}

		public void setTypeId(String typeId) {
			this.typeId = typeId;
		}

		public String getDictId() {
			return dictId;
		}

		public void setDictId(String dictId) {
			this.dictId = dictId;
		}

		public String getDictVal() {
			return dictVal;
		}

		public void setDictVal(String dictVal) {
			this.dictVal = dictVal;
		}

		public String getOrderId() {
			return orderId;
		}

		public void setOrderId(String orderId) {
			this.orderId = orderId;
		}

		public String getRemark() {
			return remark;
		}

		public void setRemark(String remark) {
			this.remark = remark;
		}

	}
}
