/*
 * Wraps the list of AnimationConfig entries stored under the "an" key, set either through the
 * constructor or the setter; the no-argument constructor lets Jackson create an empty instance
 * before filling the field.
 */
package com.welvatix.resources.oModelClient;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.welvatix.resources.omodel.AnimationConfig;

import java.util.List;

public class AnConfig {
	
	public AnConfig(){
		
	}
	
	public AnConfig(List<AnimationConfig> animations) {
		this.animations = animations;
	}

	@JsonProperty("an")
	private List<AnimationConfig> animations;

	/**
	 * @return the animations
	 */
	public List<AnimationConfig> getAnimations() {
		return animations;
	}

	/**
	 * @param animations
	 *            the animations to set
	 */
	public void setAnimations(List<AnimationConfig> animations) {
		this.animations = animations;
	}

}
