/*
 * Plain holder for an item's id, name and image string, each with a getter and a setter.
 */
package com.torrelia.model2;

public class MediaDetails {
	String id;
	String name;
	String image;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}
}
