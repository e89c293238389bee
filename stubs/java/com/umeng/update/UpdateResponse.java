package com.umeng.update;

/**
 * Stand-in for the Umeng update SDK's UpdateResponse: a newer version's details. The stand-in
 * never finds one, so none is made.
 */
public class UpdateResponse {

	private UpdateResponse() {
	}
}
