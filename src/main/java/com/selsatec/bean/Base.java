/*
 * Serializable root for server reply beans; it declares no members itself.
 */
package com.selsatec.bean;

import java.io.Serializable;

/**
 * 接口返回对象基类
 */
public abstract class Base implements Serializable {
	private static final long serialVersionUID = 1L;
}
