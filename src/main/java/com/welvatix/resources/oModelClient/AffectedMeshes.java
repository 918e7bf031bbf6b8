/*
 * Holds a list of integer mesh categories read from the "men" key and gives it value semantics.
 * Two instances are equal when their lists match element by element, hashCode folds each element
 * in order, and toString prints the elements inside brackets.
 */
package com.welvatix.resources.oModelClient;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class AffectedMeshes {

	@JsonProperty("men")
	private List<Integer> meshCategory;

	/**
	 * The getClass comparison means an instance of a subclass never equals an AffectedMeshes.
	 */
	@Override
	public boolean equals(Object obj) {
		boolean result = false;
		if (this != obj) {
			if (obj != null && obj.getClass() == getClass()) {
				List<Integer> other = ((AffectedMeshes) obj).meshCategory;
				if (meshCategory == null ? other == null : meshCategory.equals(other)) {
					result = true;
				}
			}
		} else {
			result = true;
		}
		return result;
	}

	/**
	 * @return the meshCategory
	 */
	public List<Integer> getMeshCategory() {
		return meshCategory;
	}

	/**
	 * A null list and an empty list both hash to 31; for [1, 2] the fold gives 32, then 994, and
	 * the final multiply gives 30814.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		if (meshCategory != null) {
			for (Integer category : meshCategory) {
				result = result * prime + category.hashCode();
			}
		}
		return result * prime;
	}

	/**
	 * @param meshCategory
	 *            the meshCategory to set
	 */
	public void setMeshCategory(List<Integer> meshCategory) {
		this.meshCategory = meshCategory;
	}
	
	@Override
	public String toString() {
		StringBuilder builder =  new StringBuilder();
		builder.append("[");
		if (meshCategory != null) {
			for (Integer category : meshCategory) {
				// A length above 1 means an element already follows the opening bracket, so the
				// separator goes before every element but the first, giving "[1, 2]".
				if (builder.length() > 1) {
					builder.append(", ");
				}
				builder.append(category.toString());
			}
		}
		builder.append("]");
		return builder.toString();
	}


}
