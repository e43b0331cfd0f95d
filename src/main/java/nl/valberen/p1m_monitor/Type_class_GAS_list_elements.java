/*
 * Holds one element of the gas list: an int icon and five strings for OBIS name, field name,
 * units, value and timestamp, each set and read through a plain accessor.
 */
package nl.valberen.p1m_monitor;

//Class to define the layout of 1 element of the GAS list
public class Type_class_GAS_list_elements {

	/**
	 * All fields are package-private, so code in this package can also read or write them
	 * directly; unset fields stay 0 or null.
	 */
	int icon;
	String OBIS_name;
	String Field_name;
	String Field_units;
	String Field_value;
	/**
	 * get_Field_timestamp and set_Field_timestamp read and write this field.
	 */
	String Filed_timestamp;
    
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

  public String get_Field_timestamp() {
    return Filed_timestamp;
}
public void set_Field_timestamp(String Field_timestamp) {
    this.Filed_timestamp=Field_timestamp;
}

}
