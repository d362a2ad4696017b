/*
 * Unchecked exception that always carries the same built-in message and no cause.
 */
package com.norvivel.core.exception;

public class RestNoDataAvailableRE extends RuntimeException {

	private static final long serialVersionUID = 1L;
	
	public RestNoDataAvailableRE() {
		super("暂时没有数据提供，请稍后更新。");
	}
}
