/*
 * Holds one contact's id, display name, alias and phone numbers, and can be handed between Android
 * components as a Parcelable or written with Java serialization.
 */
package com.jalvavik.contacts;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.List;

public class ContactsBean implements Parcelable,Serializable{
	/**
	 * Must stay unchanged, or instances serialized earlier can no longer be deserialized.
	 */
	private  static final long serialVersionUID = -6189497008716270990L;
	private String id;
	private String name;//全名
	private String alias;//别名
	/**
	 * Holds the numbers of this one contact; ContactsLoader stores them with dashes and spaces
	 * removed.
	 */
	private List<String> phoneNumbers;//其实是放一个联系人的号码来着
	
	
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
	public String getAlias() {
		return alias;
	}
	public void setAlias(String alias) {
		this.alias = alias;
	}
	public List<String> getPhoneNumbers() {
		return phoneNumbers;
	}
	public void setPhoneNumbers(List<String> phoneNumbers) {
		this.phoneNumbers = phoneNumbers;
	}
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags){
		dest.writeString(id);
		dest.writeString(name);
		dest.writeString(alias);
		dest.writeStringList(phoneNumbers);
	}
	
	public static final Parcelable.Creator<ContactsBean> CREATOR = new Creator<ContactsBean>()
	{

		@Override
		public ContactsBean createFromParcel(Parcel source){
			return new ContactsBean(source);
		}

		@Override
		public ContactsBean[] newArray(int size){
			return new ContactsBean[size];
		}
	};
	public ContactsBean(){
		
	}
	protected ContactsBean(Parcel in){
		id=in.readString();
		name=in.readString();
		alias=in.readString();
		phoneNumbers=in.createStringArrayList();
	}
	
}
