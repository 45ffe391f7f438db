/*
 * Wraps failures in a single checked exception tagged as network, HTTP status or parse, which
 * makeToast turns into a short message; only the HTTP kind carries a status code.
 */
package com.selsatec.app;

import android.content.Context;
import android.widget.Toast;

/**
 * 应用程序异常：网络、解析等错误
 */
public class AppException extends Exception {

	private static final long serialVersionUID = 1L;
	public final static byte TYPE_NETWORK = 0x01;
	public final static byte TYPE_HTTP_CODE = 0x02;
	public final static byte TYPE_XML = 0x03;

	private byte type;
	private int code;

	/**
	 * The constructor is private, so the three factories are the only way to create one, and type
	 * is always one of the constants makeToast handles.
	 */
	private AppException(byte type, int code, Exception excp) {
		super(excp);
		this.type = type;
		this.code = code;
	}

	public int getCode() {
		return code;
	}

	public int getType() {
		return type;
	}

	/**
	 * 提示友好的错误信息
	 */
	public void makeToast(Context ctx) {
		switch (type) {
		case TYPE_HTTP_CODE:
			Toast.makeText(ctx, ctx.getString(R.string.http_status_code_error, code),
					Toast.LENGTH_SHORT).show();
			break;
		case TYPE_NETWORK:
			Toast.makeText(ctx, R.string.network_not_connected, Toast.LENGTH_SHORT).show();
			break;
		case TYPE_XML:
			Toast.makeText(ctx, R.string.xml_parser_failed, Toast.LENGTH_SHORT).show();
			break;
		}
	}

	public static AppException http(int code) {
		// No cause is kept; the status, e.g. 404, fills the message format.
		return new AppException(TYPE_HTTP_CODE, code, null);
	}

	public static AppException network(Exception e) {
		return new AppException(TYPE_NETWORK, 0, e);
	}

	public static AppException xml(Exception e) {
		return new AppException(TYPE_XML, 0, e);
	}
}
