/*
 * Turns the "result" object of a server reply into an error code and message. The code starts at 0
 * and stays 0 when "result" is missing or empty, so OK() holds only when the server explicitly
 * sent errorCode 1.
 */
package com.selsatec.bean;

import com.selsatec.app.AppException;
import com.selsatec.common.JsonUtil;
import com.selsatec.common.StringUtils;

import java.io.IOException;
import java.util.Map;

/**
 * 通用的返回result解析类
 * 
 */
public class Result extends Base
{
	private int errorCode;// 错误代码
	private String errorMessage;

	public boolean OK()
	{
		// Any code other than 1, including the default 0, counts as failure.
		return errorCode == 1;
	}

	// 解析result
	public static Result parse(String jsonResult) throws IOException,
			AppException
	{
		Result res = new Result();
		res.setErrorCode(0);
		try
		{
			Map<String, String> map = JsonUtil.getObjProperties("result",
					jsonResult);

			if (map == null || map.size() == 0)
			{
				return res;
			}

			// StringUtils.toInt is given 0 as the default for this value.
			res.setErrorCode(StringUtils.toInt(map.get("errorCode"), 0));
			res.setErrorMessage(map.get("errorMessage"));

		} catch (Exception e)
		{
			throw AppException.xml(e);
		}
		return res;
	}

	public int getErrorCode()
	{
		return errorCode;
	}

	public String getErrorMessage()
	{
		return errorMessage;
	}

	public void setErrorCode(int errorCode)
	{
		this.errorCode = errorCode;
	}

	public void setErrorMessage(String errorMessage)
	{
		this.errorMessage = errorMessage;
	}

	@Override
	public String toString()
	{
		// Example: code 1 with no message gives "RESULT: CODE:1,MSG:null".
		return String.format("RESULT: CODE:%d,MSG:%s", errorCode, errorMessage);
	}

}
