/*
 * A checked exception that the fragment lifecycle hooks may throw; GXBaseFragment logs and
 * swallows it.
 */
package com.melbevan.exception;

/**
 * 应用异常基类, 由各生命周期钩子抛出
 */
public class BaseException extends Exception {

	private static final long serialVersionUID = 1L;

}
