/*
 * Holds one blood donor's contact details, name, age, gender and blood group, set once through the
 * constructor and read back through getters. With no setters, the values do not change after
 * construction.
 */
package rkr.mobiz.forthepeople.models;

public class BloodDonars {
    String Mobile;
    String Landline;
    String Address;
    String Location;
    String Pincode;
    String Email;
    String Person;
    /**
     * These are boxed Integers, so age, gender and blood group can be null, and the getters return
     * null unchanged.
     */
    Integer Age;
    Integer Gender;
    Integer Bloodgroup;

    /**
     * Stores each argument as given, with no checks.
     */
    public BloodDonars(String mobile, String landline, String address, String location, String pincode, String email, String person, Integer age, Integer gender, Integer bloodgroup) {
        Mobile = mobile;
        Landline = landline;
        Address = address;
        Location = location;
        Pincode = pincode;
        Email = email;
        Person = person;
        Age = age;
        Gender = gender;
        Bloodgroup = bloodgroup;
    }

    public String getMobile() {
        return Mobile;
    }

    public String getLandline() {
        return Landline;
    }

    public String getAddress() {
        return Address;
    }

    public String getLocation() {
        return Location;
    }

    public String getPincode() {
        return Pincode;
    }

    public String getEmail() {
        return Email;
    }

    public String getPerson() {
        return Person;
    }

    public Integer getAge() {
        return Age;
    }

    public Integer getGender() {
        return Gender;
    }

    public Integer getBloodgroup() {
        return Bloodgroup;
    }
}
