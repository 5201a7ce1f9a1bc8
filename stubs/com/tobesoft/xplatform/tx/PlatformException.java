package com.tobesoft.xplatform.tx;

/**
 * Stand-in for the XPlatform X-API, which can't be had here: data that can't be read or sent.
 */
public class PlatformException extends Exception {
	public PlatformException(String message, Throwable cause) {
		super(message, cause);
	}
}
