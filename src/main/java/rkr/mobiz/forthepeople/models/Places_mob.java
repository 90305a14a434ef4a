/*
 * Holds a place's id, its name and its is_municipality value, all set once by the constructor with
 * no setters; toString returns the name.
 */
package rkr.mobiz.forthepeople.models;

public class Places_mob {

	Integer place_id;
	String place;
	Integer is_municipality;

	public Places_mob(Integer place_id,String place, Integer is_municipality){
		this.place_id = place_id; 
		this.place = place;
		this.is_municipality = is_municipality;
	}


	public Integer getPlace_id() {
		return place_id;
	}

	public String getPlace() {
		return place;
	}

	public Integer getIs_municipality() {
		return is_municipality;
	}
	
	public String toString(){
		return place;
	}

}
