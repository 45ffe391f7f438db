/*
 * Makes every bean subclass Serializable, so it can go into Intent extras.
 */
package com.selsatec.bean;

import java.io.Serializable;

/**
 * 实体基类
 */
public abstract class Entity implements Serializable {
	private static final long serialVersionUID = 1L;
}
