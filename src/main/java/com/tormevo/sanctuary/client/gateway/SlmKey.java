/*
 * Builds a map-style key from a lock type, an optional custom lock and an optional info directory,
 * joined by underscores into one text that alone decides equals and hashCode. The shorter
 * constructors fill in the missing parts: a custom lock without a lock type means lock type 6, and
 * no arguments means lock type 1.
 */
package com.tormevo.sanctuary.client.gateway;

import java.io.File;

public final class SlmKey {
	private int lockType;
	private String customLock;
	private File infoDir;
	private StringBuffer buffer;
	private static final String KEY_APPENDER = "_";
	
	public SlmKey(int lockType, String customLock, File infoDir) {
		this.lockType = lockType;
		this.infoDir = infoDir;
		this.customLock = customLock;
		// Lock type 3 with custom lock "abc" and no directory gives the key text "3_abc"; a
		// directory adds "_" and its path.
		this.buffer = new StringBuffer(String.valueOf(this.lockType));
		if (this.customLock!=null) this.buffer.append(KEY_APPENDER).append(this.customLock);
		if(this.infoDir!=null) this.buffer.append(KEY_APPENDER).append(this.infoDir);
		// lock type 6 without a custom lock falls back to lock type 5;
		// the key text keeps the original lock type
		if(this.lockType==6 && this.customLock==null) {
			this.lockType = 5;
		}
	}
	
	public SlmKey(int lockType, File infoDir){
		this(lockType, null, infoDir);
	}
	
	public SlmKey(String customLock, File infoDir) {
		this(6, customLock, infoDir);
	}
	
	public SlmKey(int lockType){
		this(lockType, null, null);
	}
	
	public SlmKey(){
		this(1, null, null);
	}
	
	public int hashCode() {
		return buffer.toString().hashCode();
	}
	
	public boolean equals(Object obj) {
		boolean equals = false;
		if(obj instanceof SlmKey && obj!=null) {
			SlmKey kSlm = (SlmKey)obj;
			equals = kSlm.getBuffer().toString().equals(getBuffer().toString());
		}
		return equals;
	}

	/**
	 * The live buffer is returned, so appending to it changes this key's hashCode and equals.
	 */
	public StringBuffer getBuffer() {
		return buffer;
	}

	public File getInfoDir() {
		return infoDir;
	}

	public int getLockType() {
		return lockType;
	}

	public String getCustomLock() {
		return customLock;
	}
	
	public String toString() {
		return buffer!=null ? buffer.toString() : "";
	}
}
