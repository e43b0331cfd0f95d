/*
 * Holds one element of the OBIS list: an int icon plus OBIS name, field name, units and value
 * strings, each with a getter and setter. It has the same fields as the gas list element, minus
 * the timestamp.
 */
package nl.valberen.p1m_monitor;

//Class to define the layout of 1 element of the OBIS list
public class Type_class_OBIS_list_elements {
	/**
	 * Fields are package-private, so the accessors are not the only way in, and no value is
	 * checked or given a default beyond 0 and null.
	 */
	int icon;
	String OBIS_name;
    String Field_name;
    String Field_units;
    String Field_value;
    
	public int getIcon() {
        return icon;
    }
    public void setIcon(int icon) {
        this.icon=icon;
    }
    
    public String get_OBIS_name() {
    	return OBIS_name;
    }
    public void set_OBIS_name(String OBIS_name) {
    	this.OBIS_name=OBIS_name;
    }
    
    public String get_Field_name() {
        return Field_name;
    }
    public void set_Field_name(String Field_name) {
        this.Field_name=Field_name;
    }
    public String get_Field_units() {
        return Field_units;
    }
    public void set_Field_units(String Field_units) {
        this.Field_units=Field_units;
    }
    
    public String get_Field_value() {
    	return Field_value;
    }
    public void set_Field_value(String Field_value) {
    	this.Field_value = Field_value;
    }
}
