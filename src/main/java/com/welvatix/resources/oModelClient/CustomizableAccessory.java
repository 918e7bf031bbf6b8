/*
 * Wraps an accessory file name read from the "filename" key. Two instances are equal exactly when
 * their file names are equal, including when both are null.
 */
package com.welvatix.resources.oModelClient;

import com.fasterxml.jackson.annotation.JsonProperty;

public class CustomizableAccessory {

	@JsonProperty("filename")
	private String fileName;

	public CustomizableAccessory() {
	}

	public CustomizableAccessory(String fileName) {
		this.fileName = fileName;
	}

	@Override
	public boolean equals(Object obj) {

		boolean result = false;
		if (this != obj) {
			if (obj != null && obj.getClass() == getClass()) {
				String other = ((CustomizableAccessory) obj).fileName;
				if (fileName == null ? other == null : fileName.equals(other)) {
					result = true;
				}
			}
		} else {
			result = true;
		}
		return result;

	}

	public String getFileName() {
		return fileName;
	}

	@Override
	public int hashCode() {

		// A null name hashes to 31 and any other name to its String hash plus 31, so equal names
		// always give equal hashes.
		if (fileName == null) {
			return (31);
		}
		return fileName.hashCode() + 31;

	}

	/**
	 * @param fileName
	 *            the fileName to set
	 */
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	@Override
	public String toString() {
		return " {  fileName = " + fileName + " } ";
	}

}
