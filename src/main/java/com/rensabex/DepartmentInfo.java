/*
 * Holds one department record, an int id and parentID and three strings, and can be serialized;
 * compareUsers orders two records by id.
 */
package com.rensabex;

import java.io.Serializable;

public class DepartmentInfo implements Serializable {

	public int id;
    public int parentID;
    public String name;
	private String header;
	public String pingyin;
    /**
     * The empty constructor leaves both ids at 0 and all three strings null.
     */
    public DepartmentInfo(){}

    public DepartmentInfo(int id, int parentID, String name) {
        this.id = id;
        this.parentID = parentID;
        this.name = name;
    }


    public String getPingyin() {
		return pingyin;
	}

	public void setPingyin(String pingyin) {
		this.pingyin = pingyin;
	}

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}

    /**
     * Compares by id only and returns 0, 1 or -1, so ids 3 and 7 give -1 and equal ids give 0
     * whatever the names are; if either argument is null the result is -1.
     */
    public static int compareUsers(DepartmentInfo DepartmentA, DepartmentInfo DepartmentB) {
        if (DepartmentA == null || DepartmentB == null){
            return -1;
        } else  {
            int r;
			if (DepartmentA.id == DepartmentB.id) {
				r = 0;
			} else if (DepartmentA.id > DepartmentB.id) {
				r = 1;
			} else {
				r = -1;
			}
            return r;
        }

    }

	@Override
	public String toString() {
		return "DepartmentInfo{" +
				"id=" + id +
				", parentID=" + parentID +
				", name='" + name + '\'' +
				", header='" + header + '\'' +
				", pingyin='" + pingyin + '\'' +
				'}';
	}
}
