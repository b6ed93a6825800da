/*
 * Holds six string values for a category (ID, Name, Image, OpView, Block18 and Type), set through
 * the full constructor or the setters and read through the getters, with no checks or conversion.
 */
package com.torrelia.model;

public class Category {
	String ID;
	String Name;
	String Image;
	String OpView;
	String Block18;
	String Type;
	public Category() {
		
	}
	/**
	 * Assigns the arguments in order, while the empty constructor leaves all six fields null until
	 * setters run.
	 */
	public Category(String ID,String Name,String Image,String OpView,String Block18,String Type) {
		this.ID = ID;
		this.Name = Name;
		this.Image = Image;
		this.OpView = OpView;
		this.Block18 = Block18;
		this.Type= Type;
	}
	public String getID() {
		return ID;
	}
	public void setID(String iD) {
		ID = iD;
	}
	public String getName() {
		return Name;
	}
	public void setName(String name) {
		Name = name;
	}
	public String getImage() {
		return Image;
	}
	public void setImage(String image) {
		Image = image;
	}
	public String getOpView() {
		return OpView;
	}
	public void setOpView(String opView) {
		OpView = opView;
	}
	public String getBlock18() {
		return Block18;
	}
	public void setBlock18(String block18) {
		Block18 = block18;
	}
	public String getType() {
		return Type;
	}
	public void setType(String type) {
		Type = type;
	}
	
	
}
