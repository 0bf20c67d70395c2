/*
 * An empty Serializable base for model types, with a fixed serial version.
 */
package com.selritia.common.model;

import java.io.Serializable;

/**
 * 模型基础
 * 
 *
 */
public class ModelBase implements Serializable{
	private static final long serialVersionUID = 1L;	
}
