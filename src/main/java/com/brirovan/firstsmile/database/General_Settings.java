/*
 * Holds one setting as three strings, a code, a description and a value, each with a getter and
 * setter.
 */
package com.brirovan.firstsmile.database;

public class General_Settings {
    //private variables
    String gen_code;
    String gen_desc;
    String gen_value;

    // Empty constructor
    public General_Settings() {

    }

    // constructor
    public General_Settings(String gen_code, String gen_desc, String gen_value) {
        this.gen_code = gen_code;
        this.gen_desc = gen_desc;
        this.gen_value = gen_value;
    }

    // constructor
    public General_Settings(String gen_desc, String gen_value) {
        // With this constructor gen_code stays null until setGenCode is called.
        this.gen_desc = gen_desc;
        this.gen_value = gen_value;
    }

    // getting code
    public String getGenCode() {
        // Returns null for objects built with the empty or two-argument constructor unless
        // setGenCode was called.
        return this.gen_code;
    }

    // setting code
    public void setGenCode(String gen_code) {
        this.gen_code = gen_code;
    }

    // getting description
    public String getGenDesc() {
        return this.gen_desc;
    }

    // setting description
    public void setGenDesc(String gen_desc) {
        this.gen_desc = gen_desc;
    }

    // getting value
    public String getGenValue() {
        return this.gen_value;
    }

    // setting value
    public void setGenValue(String gen_value) {
        this.gen_value = gen_value;
    }

}
