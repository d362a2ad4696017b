/*
 * Serializable root for the model classes, each subclass declaring its own serialVersionUID.
 */
package com.norvivel.flycat.model;

import java.io.Serializable;

/**
 * 实体基类，所有数据对象都可序列化（可放入Intent）
 */
public class Base implements Serializable {

	private static final long serialVersionUID = 1L;

}
