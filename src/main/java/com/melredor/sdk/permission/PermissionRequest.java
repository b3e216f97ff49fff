/*
 * Holds one pending permission request: its permissions, its callback and a code drawn from one
 * shared Random in the range 0 to 32767. Equality and hashCode use only the code, so a code-only
 * instance can be used to look up the stored request.
 */
package com.melredor.sdk.permission;

import java.util.ArrayList;
import java.util.Random;

public class PermissionRequest {
	public ArrayList<String> permissions;
	public int requestCode;

	public PermissionCallback callback;

	public static Random random;

	public PermissionRequest(ArrayList<String> permissions, PermissionCallback callback) {
		this.permissions = permissions;
		this.callback = callback;
		if(random == null){
			random = new Random();
		}
		requestCode = random.nextInt(32768);
	}
	
	/**
	 * Builds a lookup key only, and permissions and callback stay null.
	 */
	public PermissionRequest(int requestCode){
		this.requestCode  = requestCode;
	}

	public PermissionCallback getPermissionCallback() {
		return callback;
	}

	public ArrayList<String> getPermissions() {
		return permissions;
	}

	public int getRequestCode() {
		return requestCode;
	}

	@Override
	public boolean equals(Object o) {
		if(o == null){
			return false;
		}
		if(o instanceof  PermissionRequest){
			return ((PermissionRequest) o).requestCode == this.requestCode;
		}
		return false;
	}

	@Override
	public int hashCode() {
		return requestCode;
	}
}
