/*
 * Holds one contact record made of five strings and two Integer ids, set together through the
 * constructor and then read or replaced one at a time through the getters and setters; nothing is
 * checked, so any field may be null.
 */
package rkr.mobiz.forthepeople.models;

public class Labours
{
	String SL_name;
	String SL_address;
	String SL_mobile;
	String SL_phnumber;
	String SL_email;
	Integer cat_id;
	Integer SL_id;
	
	/**
	 * Takes the arguments in field order, with the category id before the record's own id, so the
	 * two Integer arguments can be swapped without any error.
	 */
	public Labours(String sL_name, String sL_address, String sL_mobile,
			String sL_phnumber, String sL_email, Integer cat_id, Integer sL_id) {
		super();
		SL_name = sL_name;
		SL_address = sL_address;
		SL_mobile = sL_mobile;
		SL_phnumber = sL_phnumber;
		SL_email = sL_email;
		this.cat_id = cat_id;
		SL_id = sL_id;
	}

	public String getSL_name() {
		return SL_name;
	}

	public void setSL_name(String sL_name) {
		SL_name = sL_name;
	}

	public String getSL_address() {
		return SL_address;
	}

	public void setSL_address(String sL_address) {
		SL_address = sL_address;
	}

	public String getSL_mobile() {
		return SL_mobile;
	}

	public void setSL_mobile(String sL_mobile) {
		SL_mobile = sL_mobile;
	}

	public String getSL_phnumber() {
		return SL_phnumber;
	}

	public void setSL_phnumber(String sL_phnumber) {
		SL_phnumber = sL_phnumber;
	}

	public String getSL_email() {
		return SL_email;
	}

	public void setSL_email(String sL_email) {
		SL_email = sL_email;
	}

	public Integer getCat_id() {
		return cat_id;
	}

	public void setCat_id(Integer cat_id) {
		this.cat_id = cat_id;
	}

	public Integer getSL_id() {
		return SL_id;
	}

	public void setSL_id(Integer sL_id) {
		SL_id = sL_id;
	}

}
